/*
 * Settings screen for a bound TX_81 or VIBE. It shows the stored watch, keeps the auto-sync switch
 * in step with its preference, links to the per-feature screens and runs a two-stage unbind.
 * unbind shows a progress dialog, arms a WATCH_MS timeout and queues BindStart on the shared
 * BluetoothUtil. onSuccess, onFaild and watchSilent each check and clear unbinding, so after one
 * of them has acted the others do nothing. On success a worker thread calls
 * SetUpDeviceActivity.unbindOnServer and posts its code, with 200 after 4820, to
 * SetUpDeviceL38iActivityHandler.
 */
package cn.selnorex.pedometer.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.CompoundButton;
import android.widget.TextView;

import apps.utils.ConfigHelper;
import apps.utils.DialogUtil;
import cn.l11.selnorex.pedometer.activity.R;
import cn.selnorex.pedometer.protocol.AboutState.BindStart;
import cn.selnorex.pedometer.protocol.BluetoothUtil;
import cn.selnorex.pedometer.protocol.IResultCallback;
import cn.selnorex.pedometer.protocol.Leaf;
import cn.selnorex.pedometer.service.BluetoothLeL38IService;

/**
 * The bound TX_81 / VIBE: the auto-sync switch (AUTO_SYNC_KEY, read by MyPushMsgL38iService) and
 * unbinding, first on the watch through the L38i link (BindStart unbind; -200 when it refuses or
 * does not answer in WATCH_MS), then on the server (4820 unbound, then 200 to the model list;
 * 4821 refused; 4822 no answer).
 */
public class SetUpDeviceL38iActivity extends Activity implements IResultCallback {
    /**
     * 15000 ms: the watch has 15 seconds to answer the unbind before -200 is reported.
     */
    private static final long WATCH_MS = 15000;
    ProgressDialog loginProgressDialog;
    AlertDialog.Builder builder;
    Intent intent;
    BluetoothLeL38IService mBluetoothLeService;
    /**
     * Created with the activity, so both the timeout and the worker results run on the main
     * thread.
     */
    private final Handler mHandler = new SetUpDeviceL38iActivityHandler(this);
    private final Runnable watchTimeout = this::watchSilent;
    /**
     * True only between unbind and the first outcome; it filters out stray BindStart replies and a
     * late timeout.
     */
    private boolean unbinding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_up_device_l38i);
        ((TextView) findViewById(R.id.tv_device)).setText(SetUpDeviceActivity.boundWatch(this));
        CompoundButton sw_auto_sync = findViewById(R.id.sw_auto_sync);
        // The switch starts from the stored value, so it shows what MyPushMsgL38iService will
        // read.
        sw_auto_sync.setChecked((Boolean) ConfigHelper.getSharePref(this, "setting", "AUTO_SYNC_KEY", ConfigHelper.DATA_BOOLEAN));
        // Each toggle is written at once; there is no separate save step.
        sw_auto_sync.setOnCheckedChangeListener((button, on) -> ConfigHelper.setSharePref(this, "setting", "AUTO_SYNC_KEY", on));
        findViewById(R.id.btn_unbind).setOnClickListener(v -> unbind());
        SetUpDeviceActivity.opens(this, R.id.btn_notifications, NotificationL38iActivity.class);
        SetUpDeviceActivity.opens(this, R.id.btn_heart_rate, HeartRateActivity.class);
        SetUpDeviceActivity.opens(this, R.id.btn_sleep, PresetSleepActivity.class);
        SetUpDeviceActivity.opens(this, R.id.btn_vibration, VibrationActivity.class);
        SetUpDeviceActivity.opens(this, R.id.btn_inactivity, AlertActivity.class);
        SetUpDeviceActivity.opens(this, R.id.btn_watch_face, WachFaceActivity.class);
        SetUpDeviceActivity.opens(this, R.id.btn_camera, CameraActivity.class);
        SetUpDeviceActivity.opens(this, R.id.btn_firmware, SetUpDeviceActivity1.class);
    }

    private void unbind() {
        loginProgressDialog = DialogUtil.showMsg(this, getString(R.string.unbinding));
        unbinding = true;
        // Posted on mHandler, so the timeout runs on the main thread unless onSuccess or onFaild
        // removes it first.
        mHandler.postDelayed(watchTimeout, WATCH_MS);
        BluetoothUtil.getInstance().send(new BindStart(this, 1, BindStart.UNBIND));
    }

    @Override
    public void onSuccess(Leaf leaf) {
        BluetoothUtil.getInstance().continueSend();
        // Other reply types, or a BindStart that arrives when no unbind is pending, only resume
        // the queue.
        if (!(leaf instanceof BindStart) || !unbinding) {
            return;
        }
        unbinding = false;
        mHandler.removeCallbacks(watchTimeout);
        // Taken here, so the handler can close the link after the server answers.
        mBluetoothLeService = BluetoothUtil.getInstance().getBluetoothLeService();
        new Thread(() -> {
            int what = SetUpDeviceActivity.unbindOnServer(this);
            // On failure the dialog is dismissed from the worker; on 4820 it is left for the 200
            // case.
            if (what != 4820 && loginProgressDialog != null) {
                loginProgressDialog.dismiss();
            }
            // 4820 is posted before 200 on the same handler, so the stored state is wiped before
            // the model list opens.
            mHandler.sendEmptyMessage(what);
            if (what == 4820) {
                mHandler.sendEmptyMessage(200);
            }
        }).start();
    }

    @Override
    public void onFaild(Leaf leaf) {
        // A failure that arrives after the timeout has fired is ignored.
        if (unbinding) {
            unbinding = false;
            mHandler.removeCallbacks(watchTimeout);
            mHandler.sendEmptyMessage(-200);
        }
    }

    /** The watch did not answer the unbind: it is dropped from the link's queue. */
    private void watchSilent() {
        if (unbinding) {
            unbinding = false;
            BluetoothUtil.getInstance().clearSendDatas();
            BluetoothUtil.getInstance().enableSendDataFlag();
            mHandler.sendEmptyMessage(-200);
        }
    }
}
