package cn.selnorex.pedometer.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Placeholder so that the firmware update code compiles; the firmware issue fills it in.
 */
public class DFUUpdateService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
