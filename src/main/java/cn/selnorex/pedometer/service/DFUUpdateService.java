package cn.selnorex.pedometer.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Placeholder so that the firmware update code compiles; the firmware issue fills it in.
 */
public class DFUUpdateService extends Service {

    /** Control point (true) or packet (false) write; the firmware issue fills it in. */
    public void sendDataToPedometer(byte[] data, boolean is1531Flag) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
