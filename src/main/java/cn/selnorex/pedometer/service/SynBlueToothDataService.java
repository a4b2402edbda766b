/*
 * Drives one download over BluetoothLeService: it binds to that service and listens for its GATT
 * broadcasts, and the kind field works as the state (0 idle, then steps, then sleep). request() is
 * tried from the start command, on binding and on service discovery, sending only once the band is
 * bound and connected. Each accepted frame appends a record and restarts a ten-second watchdog on
 * the main looper. The last frame of a kind saves that kind's list and moves on, and finish or the
 * watchdog ends the run and stops the service.
 */
package cn.selnorex.pedometer.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import apps.utils.Logger;
import cn.selnorex.pedometer.model.SleepData;
import cn.selnorex.pedometer.model.SportsData;
import cn.selnorex.pedometer.protocol.AboutSportSleep.GetSleepData;
import cn.selnorex.pedometer.protocol.AboutSportSleep.GetSportData;

/**
 * One sync run with an older band (TOUCH, SWIPE, LITE, TIME, LITE WWW): its step records, then its
 * sleep records, into the store; ACTION_SYNC_FINISHED (extra "success") when done or when the band
 * stops answering. The phone asks 6E 01 31 <kind> 8F (kind 1 steps, 2 sleep); the band answers one
 * frame a record, 6E 01 31 <kind> <count> <index> <record> 8F, or 6E 01 31 <kind> 00 00 8F when it
 * holds none. Records as the L38i watch's: steps time(4, epoch s) steps(2) distance(2) calories(2)
 * active time(2); sleep time(4) type(1), little-endian.
 */
public class SynBlueToothDataService extends Service {
    private static final String TAG = "SynBlueToothDataService";
    /**
     * Same action as the L38i sync, so one receiver hears the end of either kind of run.
     */
    public static final String ACTION_SYNC_FINISHED = SynBlueToothDataL38iService.ACTION_SYNC_FINISHED;
    private static final byte RECORDS = 0x31;
    private static final int KIND_SPORT = 1;
    private static final int KIND_SLEEP = 2;
    /**
     * Bytes before a record: 6E 01 31 kind count index; with the closing 8F, a frame carries
     * HEADER + 1 bytes besides its record.
     */
    private static final int HEADER = 6;
    /** how long the band may stay silent */
    private static final long TIMEOUT_MS = 10000;

    public static boolean isSyncing = false;

    /**
     * Main-looper handler: the watchdog runs on the same thread as the receiver, so kind and the
     * lists are never touched concurrently.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<SportsData> sports = new ArrayList<SportsData>();
    private final List<SleepData> sleeps = new ArrayList<SleepData>();
    private DBService dbService;
    private BluetoothLeService bluetoothLeService;
    /** the records being read, 0 when no run */
    private int kind = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        dbService = new DBService(getApplicationContext());
        registerReceiver(receiver, BluetoothLeService.makeGattUpdateIntentFilter());
        // Binding completes later, so the first request() from onStartCommand may find no service;
        // it still arms the watchdog, and onServiceConnected calls request() again.
        bindService(new Intent(this, BluetoothLeService.class), connection, BIND_AUTO_CREATE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start request during a run is ignored.
        if (kind == 0) {
            Logger.i(TAG, "sync start");
            isSyncing = true;
            kind = KIND_SPORT;
            request();
        }
        return START_NOT_STICKY;
    }

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            bluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            // With no run yet, kind is 0 and request() returns at once.
            request();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            bluetoothLeService = null;
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED.equals(intent.getAction())) {
                // A connection started by request() reports here once services are found; this
                // sends the pending query.
                request();
            } else if (BluetoothLeService.ACTION_DATA_AVAILABLE.equals(intent.getAction())) {
                onFrame(intent.getByteArrayExtra(BluetoothLeService.EXTRA_DATA));
            }
        }
    };

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            Logger.w(TAG, "no answer from the band");
            finish(false);
        }
    };

    /** Asks for the current kind of records, connecting first if needed. */
    private void request() {
        if (kind == 0) {
            return;
        }
        // Armed before the sends are attempted, so a band that never binds, connects or answers
        // still ends the run as failed after TIMEOUT_MS.
        handler.removeCallbacks(timeout);
        handler.postDelayed(timeout, TIMEOUT_MS);
        if (bluetoothLeService == null) {
            return;
        }
        if (!BluetoothLeService.isConnected) {
            // Only starts connecting; the query is sent when ACTION_GATT_SERVICES_DISCOVERED calls
            // request() again.
            bluetoothLeService.connect("", this, false);
            return;
        }
        (kind == KIND_SPORT ? sports : sleeps).clear();
        bluetoothLeService.sendDataToPedometer(new byte[]{0x6E, 0x01, RECORDS, (byte) kind, (byte) 0x8F});
    }

    private void onFrame(byte[] f) {
        // Frames for the other kind, frames with no run, and frames shorter than seven bytes are
        // ignored; f[1] and the closing byte are not checked.
        if (kind == 0 || f == null || f.length < HEADER + 1 || f[0] != 0x6E || f[2] != RECORDS || f[3] != kind) {
            return;
        }
        handler.removeCallbacks(timeout);
        handler.postDelayed(timeout, TIMEOUT_MS);
        // Masked to 0..255, since count and index are unsigned on the wire.
        int count = f[4] & 0xff;
        int index = f[5] & 0xff;
        // Record length without the closing byte; for example, a 19-byte frame leaves 12.
        int len = f.length - HEADER - 1;
        // A record shorter than RECORD_LEN is not stored, but its frame still counts towards the
        // end of the kind below.
        if (count > 0 && kind == KIND_SPORT && len >= GetSportData.RECORD_LEN) {
            sports.add(GetSportData.record(f, HEADER));
        } else if (count > 0 && kind == KIND_SLEEP && len >= GetSleepData.RECORD_LEN) {
            sleeps.add(GetSleepData.record(index, f, HEADER));
        }
        // Ends the kind on an empty answer (count 0) or on the last index: with count 3, indices 0
        // and 1 return here and index 2 falls through. A lost last frame leaves the end to the
        // watchdog.
        if (count > 0 && index < count - 1) {
            return;
        }
        if (kind == KIND_SPORT) {
            dbService.saveSportsDataList(new ArrayList<SportsData>(sports));
            // Moves to sleep before request(), which needs the new kind to build and clear the
            // right query and list.
            kind = KIND_SLEEP;
            request();
        } else {
            dbService.saveSleepDataList(new ArrayList<SleepData>(sleeps));
            finish(true);
        }
    }

    private void finish(boolean success) {
        Logger.i(TAG, "sync finished: " + success);
        handler.removeCallbacks(timeout);
        // Zero turns later frames and request() calls into no-ops until the next start.
        kind = 0;
        isSyncing = false;
        Intent intent = new Intent(ACTION_SYNC_FINISHED);
        intent.setPackage(getPackageName());
        intent.putExtra(SynBlueToothDataL38iService.EXTRA_SUCCESS, success);
        sendBroadcast(intent);
        stopSelf();
    }

    @Override
    public void onDestroy() {
        // The same reset as finish, for a stop that comes from outside the run.
        handler.removeCallbacks(timeout);
        kind = 0;
        isSyncing = false;
        unregisterReceiver(receiver);
        unbindService(connection);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
