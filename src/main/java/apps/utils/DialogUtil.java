package apps.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;

import cn.l11.selnorex.pedometer.activity.R;

/**
 * The app's plain dialogs.
 */
public class DialogUtil {

    /** A spinning progress dialog with the message; null when the screen is closing. */
    public static ProgressDialog showMsg(Activity activity, String msg) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(msg);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    /** The firmware download's progress dialog (0-100). */
    public static ProgressDialog updateing(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMessage(activity.getString(R.string.updateing));
        dialog.setMax(100);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    /** A message with an OK button. */
    public static void commonDialog(Activity activity, String title, String msg) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
