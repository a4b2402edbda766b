package cn.selnorex.pedometer.activity;

import android.content.DialogInterface;
import android.content.Intent;

class LocationSettingsClickListener implements android.content.DialogInterface.OnClickListener {

    final MainActivity activity;

    public void onClick(DialogInterface dialoginterface, int i) {
        Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
        // 0x10000000 is Intent.FLAG_ACTIVITY_NEW_TASK. The request code is 2.
        intent.addFlags(0x10000000);
        activity.startActivityForResult(intent, 2);
    }

    LocationSettingsClickListener(MainActivity mainactivity) {
        activity = mainactivity;
    }
}
