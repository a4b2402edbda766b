/*
 * Opens the user's mail app with a support request that names the app in its subject and carries
 * the activity's Sn as the device number, offered through a chooser so the user picks the client.
 */
package cn.selnorex.pedometer.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.tencent.bugly.crashreport.R;

/**
 * Contact-support button: opens a mail composer with the app name in the subject and the device
 * serial Sn in the body.
 */
class ContactSupportClickListener implements DialogInterface.OnClickListener
{
    final DeviceSearchingOTAActivityHandler handler;

    ContactSupportClickListener(DeviceSearchingOTAActivityHandler handler)
    {
        this.handler = handler;
    }

    public void onClick(DialogInterface dialog, int id)
    {
        Uri uri = Uri.parse("mailto:support@mail.example");
        // SENDTO with a mailto URI limits the handlers to mail apps.
        Intent intent = new Intent("android.intent.action.SENDTO", uri);
        intent.putExtra("android.intent.extra.SUBJECT", "[" + handler.activity.getString(R.string.app_name) + " Android APP]Help request");
        intent.putExtra("android.intent.extra.TEXT", "DN:" + handler.activity.Sn);
        // The chooser is shown on every click, even when a default mail app is set.
        handler.activity.startActivity(Intent.createChooser(intent, "Choose Email Client"));
    }
}
