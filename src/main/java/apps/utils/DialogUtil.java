package apps.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;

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

    /** With location off the watch cannot be found: a dialog offering its settings. */
    public static void checkLocation(Activity activity, DialogInterface.OnClickListener settings, DialogInterface.OnClickListener cancel) {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (lm != null && !lm.isProviderEnabled(LocationManager.GPS_PROVIDER) && !lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            new AlertDialog.Builder(activity).setMessage(R.string.location_off)
                    .setPositiveButton(R.string.settings, settings)
                    .setNegativeButton(android.R.string.cancel, cancel).show();
        }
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
