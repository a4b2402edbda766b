/*
 * Lets the soft keyboard's search key act like FindFriendsActivity's search button. The listener
 * holds the activity and reads its et_search and btn_search fields. On the search action it hides
 * the keyboard first and then calls the activity's own onClick.
 */
package cn.selnorex.pedometer.activity;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/**
 * Keyboard search action: hides the soft keyboard, then runs the same handler as the search
 * button.
 */
class SearchEditorActionListener implements TextView.OnEditorActionListener
{
    final FindFriendsActivity activity;

    SearchEditorActionListener(FindFriendsActivity activity)
    {
        this.activity = activity;
    }

    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        // Stays false for any action other than search, and that value is returned.
        boolean handled = false;
        // Other actions return false so the default handling applies.
        if (actionId == EditorInfo.IME_ACTION_SEARCH)
        {
            ((InputMethodManager)activity.et_search.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            // Reuses the button's click path, so keyboard and button searches run exactly the same
            // code.
            activity.onClick(activity.btn_search);
            // Returning true tells the editor that the search key was consumed.
            handled = true;
        }
        return handled;
    }
}
