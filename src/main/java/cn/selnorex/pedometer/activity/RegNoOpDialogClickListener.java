/*
 * Dialog button handler whose click does nothing, for buttons that should only close the dialog.
 */
package cn.selnorex.pedometer.activity;

import android.content.DialogInterface;

class RegNoOpDialogClickListener
    implements android.content.DialogInterface.OnClickListener
{

    RegNoOpDialogClickListener(RegActivity activity)
    {
        super();
        this.activity = activity;
    }

    /**
     * Does nothing; pressing the button still dismisses the dialog.
     */
    public void onClick(DialogInterface dialog, int which)
    {
    }

    /**
     * Kept from the constructor; onClick never reads it.
     */
    final RegActivity activity;
}
