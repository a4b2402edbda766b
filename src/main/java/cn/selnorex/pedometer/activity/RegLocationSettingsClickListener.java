/*
 * Dialog button handler for RegActivity that opens the system location-source settings screen for
 * a result, so RegActivity gets a callback when the user comes back from it.
 */
package cn.selnorex.pedometer.activity;

import android.content.DialogInterface;
import android.content.Intent;

class RegLocationSettingsClickListener
    implements android.content.DialogInterface.OnClickListener
{

    RegLocationSettingsClickListener(RegActivity activity)
    {
        super();
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        // The action string is the platform's standard location-source settings action.
        Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
        // Request code 2 identifies this return in onActivityResult.
        activity.startActivityForResult(intent, 2);
    }

    final RegActivity activity;
}
