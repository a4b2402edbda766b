/*
 * Dialog click listener for MainActivity whose onClick does nothing, for buttons where the click
 * needs no handling.
 */
package cn.selnorex.pedometer.activity;

import android.content.DialogInterface;

class NoOpDialogClickListener implements android.content.DialogInterface.OnClickListener {

    final MainActivity activity;

    public void onClick(DialogInterface dialog, int which) {
    }

    NoOpDialogClickListener(MainActivity mainactivity) {
        activity = mainactivity;
    }
}
