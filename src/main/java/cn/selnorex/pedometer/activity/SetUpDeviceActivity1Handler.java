/*
 * Main-thread handler for SetUpDeviceActivity1 that turns the worker threads' codes into UI.
 * 554563 asks whether to install the version in activity.version. 554562, posted after the file is
 * saved, moves a TX_81 to DfuUpdateFirmware and closes this screen. Two other codes only show a
 * toast.
 */
package cn.selnorex.pedometer.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import apps.utils.Logger;

class SetUpDeviceActivity1Handler extends Handler
{

    SetUpDeviceActivity1Handler(SetUpDeviceActivity1 activity)
    {
        // Handler() uses the creating thread's looper, and the activity builds this handler during
        // construction on the main thread.
        super();
        this.activity = activity;
    }

    /**
     * Every message, known or not, is passed on to super.handleMessage at the end.
     */
    public void handleMessage(Message msg)
    {
        switch(msg.what)
        {
        case 554553:
            Toast.makeText(activity, "ReWrite WatchID Success!", Toast.LENGTH_LONG).show();
            break;
        case 554560:
            Toast.makeText(activity, "ReWrite WatchID FAIL!", Toast.LENGTH_LONG).show();
            break;
        // Firmware download finished
        case 554562:
            Logger.i("test_up", "DOWN_SUCCESS" + activity.deviceType);
            // Only the "TX_81" type goes on to DfuUpdateFirmware; deviceType must not be null
            // here.
            if(!activity.deviceType.equals("LITE WWW") && activity.deviceType.equals("TX_81"))
            {
                // finish follows the start, so Back from the update screen does not return here.
                activity.startActivity(new Intent(activity, DfuUpdateFirmware.class));
                activity.finish();
            }
            // For any other model the download ends here with nothing more shown.
            break;
        // New firmware version available: ask whether to update
        case 554563:
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
            // The prompt is the update_tip text with the server version appended, for example the
            // tip followed by "1.3".
            builder.setMessage(activity.getString(cn.l11.selnorex.pedometer.activity.R.string.update_tip) + activity.version);
            builder.setNegativeButton(activity.getString(android.R.string.no), null);
            // Yes starts the firmware download through FirmwareDownloadClickListener.
            builder.setPositiveButton(activity.getString(android.R.string.yes), new FirmwareDownloadClickListener(this));
            builder.setNegativeButton(activity.getString(android.R.string.no), null);
            builder.show();
            break;
        default:
            break;
        }
        super.handleMessage(msg);
    }

    final SetUpDeviceActivity1 activity;

}
