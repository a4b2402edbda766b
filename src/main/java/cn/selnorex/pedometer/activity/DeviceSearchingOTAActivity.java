/*
 * Overrides newHandler so that bind results for this screen go to
 * DeviceSearchingOTAActivityHandler, which receives this typed subclass.
 */
package cn.selnorex.pedometer.activity;

import android.os.Handler;

/**
 * The searching and binding screen with its own handler (DeviceSearchingOTAActivityHandler); the search
 * and the binding are DeviceSearchingActivity's.
 */
public class DeviceSearchingOTAActivity extends DeviceSearchingActivity {
    @Override
    Handler newHandler() {
        return new DeviceSearchingOTAActivityHandler(this);
    }
}
