package cn.selnorex.pedometer.activity;

import android.app.Activity;

/**
 * Placeholder so that the screens that open this one compile; its own issue fills it in.
 */
public class SetUpDeviceL38iActivity extends Activity {
}
