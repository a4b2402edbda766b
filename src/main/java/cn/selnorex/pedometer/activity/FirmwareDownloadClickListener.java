/*
 * Dialog button handler that puts a progress message on SetUpDeviceActivity1Handler's activity and
 * starts that activity's GetUpdateFileRunnable on a new thread.
 */
package cn.selnorex.pedometer.activity;

import android.content.DialogInterface;

import apps.utils.DialogUtil;

class FirmwareDownloadClickListener
    implements android.content.DialogInterface.OnClickListener
{

    FirmwareDownloadClickListener(SetUpDeviceActivity1Handler handler)
    {
        super();
        this.handler = handler;
    }

    /**
     * Shows a progress dialog, then downloads the update file on a new thread so the main thread
     * is not blocked.
     */
    public void onClick(DialogInterface dialog, int which)
    {
        // The dialog is stored in the activity's progressDialog field, replacing any dialog held
        // there before.
        handler.activity.progressDialog = DialogUtil.showMsg(handler.activity, handler.activity.getString(cn.l11.selnorex.pedometer.activity.R.string.get_firversioning));
        // showMsg may return null; the download starts either way.
        if(handler.activity.progressDialog != null)
            handler.activity.progressDialog.show();
        (new Thread(handler.activity.GetUpdateFileRunnable)).start();
    }

    /**
     * Used only to reach its activity's fields.
     */
    final SetUpDeviceActivity1Handler handler;
}
