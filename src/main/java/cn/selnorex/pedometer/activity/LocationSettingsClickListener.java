/*
 * Dialog button listener for MainActivity that opens the system location source settings screen.
 */
package cn.selnorex.pedometer.activity;

import android.content.DialogInterface;
import android.content.Intent;

class LocationSettingsClickListener implements android.content.DialogInterface.OnClickListener {

    final MainActivity activity;

    public void onClick(DialogInterface dialog, int which) {
        // startActivityForResult makes MainActivity get a result callback with this code once the
        // user leaves the settings screen.
        Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
        // The request code is 2.
        activity.startActivityForResult(intent, 2);
    }

    LocationSettingsClickListener(MainActivity mainactivity) {
        activity = mainactivity;
    }
}
