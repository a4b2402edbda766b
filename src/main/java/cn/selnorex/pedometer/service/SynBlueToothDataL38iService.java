/*
 * Runs one download through the shared BluetoothUtil command queue, driven entirely by the
 * IResultCallback answers of its two commands. The step command's success saves
 * GlobalVar.sportsDatas and queues the sleep command, and the sleep command's success saves
 * GlobalVar.sleepDatas and ends the run. Both running and PublicData.isSynningSportData mark a run
 * in progress: the first lets repeated start requests and late callbacks be ignored, the second is
 * shared with other code.
 */
package cn.selnorex.pedometer.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;

import apps.utils.Logger;
import apps.utils.PublicData;
import cn.selnorex.pedometer.model.SleepData;
import cn.selnorex.pedometer.model.SportsData;
import cn.selnorex.pedometer.protocol.BluetoothUtil;
import cn.selnorex.pedometer.protocol.GlobalVar;
import cn.selnorex.pedometer.protocol.IResultCallback;
import cn.selnorex.pedometer.protocol.Leaf;
import cn.selnorex.pedometer.protocol.RecordDownload;
import cn.selnorex.pedometer.protocol.AboutSportSleep.GetSleepData;
import cn.selnorex.pedometer.protocol.AboutSportSleep.GetSportData;

/**
 * One sync run with a TX_81 / VIBE watch: its step records, then its sleep records, into the
 * store; ACTION_SYNC_FINISHED when done (extra "success").
 */
public class SynBlueToothDataL38iService extends Service implements IResultCallback {
    private static final String TAG = "SynBlueToothDataL38i";
    public static final String ACTION_SYNC_FINISHED = "cn.threeplus.selnorex.pedometer.service.ACTION_SYNC_FINISHED";
    public static final String EXTRA_SUCCESS = "success";

    private DBService dbService;
    /**
     * Set only by onStartCommand and cleared by finish and onDestroy; callbacks seen while it is
     * false change nothing.
     */
    private boolean running = false;

    @Override
    public void onCreate() {
        super.onCreate();
        dbService = new DBService(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!running) {
            running = true;
            PublicData.isSynningSportData = true;
            Logger.i(TAG, "sync start");
            // MODE_ALL with zero bounds; nothing else is sent from here, the rest of the run
            // follows from the callbacks.
            BluetoothUtil.getInstance().send(new GetSportData(this, RecordDownload.MODE_ALL, 0, 0));
        }
        // START_NOT_STICKY: a run cut short by the process dying is not restarted by the system.
        return START_NOT_STICKY;
    }

    @Override
    public void onSuccess(Leaf leaf) {
        // Called on every success before any check, so the queue is continued even for callbacks
        // the run then ignores.
        BluetoothUtil.getInstance().continueSend();
        if (!running || !GlobalVar.indexsResendCommand.isEmpty()) {
            return; // records asked for again are still coming
        }
        if (leaf instanceof GetSportData) {
            // The shared list is copied first, so the store gets a snapshot that the next
            // command's records cannot alter.
            dbService.saveSportsDataList(new ArrayList<SportsData>(GlobalVar.sportsDatas));
            BluetoothUtil.getInstance().send(new GetSleepData(this, RecordDownload.MODE_ALL, 0, 0));
        } else if (leaf instanceof GetSleepData) {
            dbService.saveSleepDataList(new ArrayList<SleepData>(GlobalVar.sleepDatas));
            finish(true);
        }
    }

    @Override
    public void onFaild(Leaf leaf) {
        // Any failure of either command ends the run; step records already saved before a sleep
        // failure stay in the store.
        finish(false);
    }

    private void finish(boolean success) {
        Logger.i(TAG, "sync finished: " + success);
        running = false;
        PublicData.isSynningSportData = false;
        Intent intent = new Intent(ACTION_SYNC_FINISHED);
        intent.setPackage(getPackageName());
        intent.putExtra(EXTRA_SUCCESS, success);
        sendBroadcast(intent);
        stopSelf();
    }

    @Override
    public void onDestroy() {
        running = false;
        // Clears the shared flag too when the service is stopped from outside before finish ran.
        PublicData.isSynningSportData = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
