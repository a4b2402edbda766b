package cn.selnorex.pedometer.activity;

import android.content.DialogInterface;

/**
 * Cancel button of the already-bound dialog; the dialog closes itself, so nothing else is done.
 */
class DeviceSearchingOTAActivity$1$1 implements DialogInterface.OnClickListener
{
    final DeviceSearchingOTAActivity$1 handler;

    DeviceSearchingOTAActivity$1$1(DeviceSearchingOTAActivity$1 handler)
    {
        this.handler = handler;
    }

    public void onClick(DialogInterface dialog, int id)
    {}
}
