package cn.selnorex.pedometer.activity;

import android.view.KeyEvent;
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
        boolean flag = false;
        // 3 is EditorInfo.IME_ACTION_SEARCH. Other actions return false so the default handling
        // applies.
        if (actionId == 3)
        {
            ((InputMethodManager)activity.et_search.getContext().getSystemService("input_method")).hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 2);
            activity.onClick(activity.btn_search);
            flag = true;
        }
        return flag;
    }
}
