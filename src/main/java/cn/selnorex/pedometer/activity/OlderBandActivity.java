/*
 * Holds one BluetoothLeService binding and one link receiver for an older band's settings screen;
 * both are set up in onCreate and released in onDestroy. send opens the progress dialog and builds
 * the setting frame. If the link is up, it writes the frame at once; otherwise it asks the service
 * to connect and holds the frame in pending until ACTION_GATT_SERVICES_DISCOVERED arrives. Each
 * ACTION_DATA_AVAILABLE frame is checked against pendingCmd, and the first match goes to answered.
 */
package cn.selnorex.pedometer.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import java.util.Random;

import apps.utils.DialogUtil;
import cn.l11.selnorex.pedometer.activity.R;
import cn.selnorex.pedometer.service.BluetoothLeService;

/**
 * The older bands' settings screens (AdvancedActivity, NotificationActivity): a change is one
 * setting frame of BluetoothLeService, written once the link is up; the band's answer to it goes
 * to answered(rc) with the request's Randomcode.
 */
abstract class OlderBandActivity extends Activity implements ServiceConnection {
    /** how long a change waits for the band's answer */
    static final long NO_ANSWER_MS = 10000;

    /**
     * isAlreadyReturn starts true, so a timeout before any send reports nothing; send clears it.
     * Randomcode is drawn anew by each send.
     */
    boolean mIsBind, isAlreadyReturn = true, IsSyning;
    int Randomcode;
    BluetoothLeService mBluetoothLeService;
    private ProgressDialog progressDialog;
    private final BroadcastReceiver linkReceiver = new LinkReceiver();
    /**
     * pending holds the frame until the link can take it and is null once written. pendingCmd is
     * -1 while no answer is awaited.
     */
    private byte[] pending;
    private int pendingCmd = -1;

    /** The band's answer to the last change: 0 taken, else refused. */
    abstract void answered(int rc);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The filter covers the service's broadcasts, which both release a held frame and carry
        // the band's answers.
        registerReceiver(linkReceiver, BluetoothLeService.makeGattUpdateIntentFilter());
        bindService(new Intent(this, BluetoothLeService.class), this, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        mIsBind = false; // the handlers' answers and timeouts are for a live screen only
        unregisterReceiver(linkReceiver);
        unbindService(this);
        super.onDestroy();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
        mIsBind = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        mIsBind = false;
    }

    /** Sends setting cmd with its values, connecting to the bound band first when needed. */
    void send(int cmd, int... values) {
        // Each send replaces any earlier pending frame and command, so only the latest change is
        // written and matched.
        Randomcode = new Random().nextInt();
        isAlreadyReturn = false;
        IsSyning = true;
        progressDialog = DialogUtil.showMsg(this, getString(R.string.syncing));
        pendingCmd = cmd;
        pending = BluetoothLeService.settingFrame(cmd, values);
        if (BluetoothLeService.isConnected) {
            write();
        } else {
            // While not connected, the frame waits in pending, and LinkReceiver writes it on the
            // services-discovered broadcast.
            mBluetoothLeService.connect("", getApplicationContext(), false);
        }
    }

    void closeProgressDiag() {
        // progressDialog is null until the first send.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void write() {
        mBluetoothLeService.sendDataToPedometer(pending);
        // Cleared so that a later services-discovered broadcast does not write the same frame
        // again.
        pending = null;
    }

    private class LinkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED.equals(intent.getAction()) && pending != null) {
                write();
            } else if (BluetoothLeService.ACTION_DATA_AVAILABLE.equals(intent.getAction())) {
                int rc = BluetoothLeService.settingAnswer(intent.getByteArrayExtra(BluetoothLeService.EXTRA_DATA), pendingCmd);
                // Only a non-negative rc counts as the answer. pendingCmd is reset before answered
                // runs, so it no longer names an awaited command.
                if (rc >= 0) {
                    pendingCmd = -1;
                    answered(rc);
                }
            }
        }
    }
}
