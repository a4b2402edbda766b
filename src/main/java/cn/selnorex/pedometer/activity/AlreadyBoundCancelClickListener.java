/*
 * Handles the cancel button of the dialog that reports a watch as already bound; it keeps the
 * handler it is given but does nothing when clicked.
 */
package cn.selnorex.pedometer.activity;

import android.content.DialogInterface;

/**
 * Cancel button of the already-bound dialog; the dialog closes itself, so nothing else is done.
 */
class AlreadyBoundCancelClickListener implements DialogInterface.OnClickListener
{
    final DeviceSearchingOTAActivityHandler handler;

    AlreadyBoundCancelClickListener(DeviceSearchingOTAActivityHandler handler)
    {
        this.handler = handler;
    }

    public void onClick(DialogInterface dialog, int id)
    {}
}
