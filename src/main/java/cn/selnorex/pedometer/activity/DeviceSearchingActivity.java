/*
 * Runs one bind attempt at a time. startSearch resets the state, stamps a random randomCode,
 * starts the scan and arms a timeout. found stops the scan at the first device of the chosen
 * model, arms the second timeout and starts reading the id. The id arrives either as a band frame
 * through GattReceiver and onBandFrame or as a BindStart answer in onSuccess; both hand off to
 * worker threads that ask the server. Every outcome, each timeout included, reaches
 * DeviceSearchingActivityHandler as a message whose arg1 carries the attempt's randomCode.
 */
package cn.selnorex.pedometer.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.nio.charset.StandardCharsets;
import java.util.Random;

import apps.utils.ConfigHelper;
import apps.utils.DialogUtil;
import apps.utils.HttpUtil;
import apps.utils.Logger;
import apps.utils.PublicData;
import apps.utils.StringUtil;
import cn.l11.selnorex.pedometer.activity.R;
import cn.selnorex.pedometer.application.GlobalApp;
import cn.selnorex.pedometer.protocol.AboutState.BindStart;
import cn.selnorex.pedometer.protocol.BluetoothUtil;
import cn.selnorex.pedometer.protocol.GlobalVar;
import cn.selnorex.pedometer.protocol.IResultCallback;
import cn.selnorex.pedometer.protocol.Leaf;
import cn.selnorex.pedometer.protocol.ParseUtil;
import cn.selnorex.pedometer.service.BluetoothLeService;
import cn.selnorex.pedometer.service.DBService;
import cn.selnorex.pedometer.service.HttpResDataService;

/**
 * Finds a watch of the model chosen on the model list (PublicData.selectDeviceName) by an LE scan,
 * reads its id into Sn, checks it on the server, binds it on the watch and on the server; the
 * handler (DeviceSearchingActivityHandler) gets each outcome. The older bands go through
 * BluetoothLeService (6E frames: DEVICE_INFO, BIND); TX_81 and VIBE speak only the L38i frames, so
 * after the scan they go through the L38i link (BluetoothUtil: BindStart query for the id, then
 * BindStart bind). Search (bind step 2) ends with 2823 when nothing is found in SEARCH_MS; binding
 * the watch found (step 1) with 2824 after BIND_MS.
 */
public class DeviceSearchingActivity extends Activity implements ServiceConnection, IResultCallback {
    private static final String TAG = "DeviceSearchingActivity";
    static final long SEARCH_MS = 20000, BIND_MS = 60000;
    /** a code the handler does not list: the server refused otherwise or did not answer */
    private static final int NO_ANSWER = 2822;
    /** the server's result codes: the watch is bound to another account; a watch of the model is bound */
    static final String HELD_ELSEWHERE = "7786", SAME_TYPE_BOUND = "7787";
    private static final int[] STATUS_TEXT = {R.string.search_watch, R.string.bind_done, R.string.bind_failed, R.string.bind_confirm};

    /**
     * Static, so it outlives this instance; it is set when a scan starts and cleared in onDestroy.
     */
    static boolean mBinding;
    /**
     * Static; written from the band's DEVICE_INFO frame and read by query.
     */
    static int firmWareMainVersion, firmWareSubVersion;

    /**
     * AlreadyReturn is reset by each startSearch and, once set, makes onSuccess and onFaild ignore
     * the link's answers.
     */
    boolean mIsBind, AlreadyReturn, mScanning, IsFindDevice, DisMissH1, Needresponse, isShow, is_showupdatefirm,
            CanContinueBind, isNeedConnect, NotReConnect;
    int randomCode, curBindStep, orderType;
    String mDeviceAddress = "", Sn = "", serverFWVer = "";
    final Runnable UploadFwVerRunnable = this::uploadFwVer;
    DBService dbService;
    BluetoothAdapter mBluetoothAdapter;
    /**
     * One callback instance, so stopLeScan is given the same object that startLeScan registered.
     */
    final BluetoothAdapter.LeScanCallback mLeScanCallback = this::onLeScan;
    BluetoothLeService mBluetoothLeService;

    private Handler mHandler;
    private ProgressDialog progressDialog;
    private TextView tv_status;
    private View btn_search, btn_done;
    private final BroadcastReceiver gattReceiver = new GattReceiver();

    Handler newHandler() {
        return new DeviceSearchingActivityHandler(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_searching);
        tv_status = findViewById(R.id.tv_status);
        btn_search = findViewById(R.id.btn_search);
        btn_done = findViewById(R.id.btn_done);
        btn_search.setOnClickListener(v -> startSearch());
        btn_done.setOnClickListener(v -> {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        });
        mHandler = newHandler();
        dbService = new DBService(this);
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = manager == null ? null : manager.getAdapter();
        registerReceiver(gattReceiver, BluetoothLeService.makeGattUpdateIntentFilter());
        // mIsBind records whether the bind call succeeded, so onDestroy unbinds only in that case.
        mIsBind = bindService(new Intent(this, BluetoothLeService.class), this, BIND_AUTO_CREATE);
        // The search starts at once; mBluetoothLeService stays null until onServiceConnected, and
        // until then found skips the older band's connect.
        startSearch();
    }

    @Override
    protected void onDestroy() {
        // Drops pending timeouts and results so none reach the handler after the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
        if (mScanning) {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
        unregisterReceiver(gattReceiver);
        if (mIsBind) {
            unbindService(this);
            mIsBind = false;
        }
        // a TX_81 / VIBE that did not get bound keeps no link
        if (isL38i() && TextUtils.isEmpty((String) ConfigHelper.getSharePref(this, "setting", "MAC_KEY", ConfigHelper.DATA_STRING))) {
            BluetoothUtil.getInstance().endBroadcast();
        }
        mBinding = false;
        super.onDestroy();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        mBluetoothLeService = null;
    }

    /** A new attempt, told apart from earlier ones by randomCode. */
    void startSearch() {
        // Each message of this attempt carries the code in arg1.
        randomCode = new Random().nextInt();
        AlreadyReturn = false;
        IsFindDevice = false;
        isShow = false;
        CanContinueBind = false;
        Sn = "";
        // Step 2 is the search; found moves the attempt to step 1, binding.
        curBindStep = 2;
        Set_DisplayStatus(0);
        // Without an adapter, or with Bluetooth off, no scan starts and no timeout is armed; the
        // screen shows the failed state with the search button.
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            Toast.makeText(this, R.string.open_bluetooth_device, Toast.LENGTH_LONG).show();
            Set_DisplayStatus(2);
            return;
        }
        mBinding = true;
        progressDialog = DialogUtil.showMsg(this, getString(R.string.search_watch));
        // mScanning holds startLeScan's result, so if the scan did not start, found ignores every
        // device while the timeout still fires.
        mScanning = mBluetoothAdapter.startLeScan(mLeScanCallback);
        // Search timeout: 2823 after SEARCH_MS, which is 20 s; found removes it.
        mHandler.sendMessageDelayed(mHandler.obtainMessage(2823, randomCode, 0), SEARCH_MS);
    }

    private void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // The scan callback is not guaranteed to run on the main thread, so found is moved to the
        // UI thread, where mScanning is read and written.
        runOnUiThread(() -> found(device));
    }

    /** The first watch of the chosen model ends the search. */
    private void found(BluetoothDevice device) {
        // Devices are matched by advertised name only, and a device with no name is skipped.
        // Clearing mScanning below also drops callbacks already queued after the first match.
        if (!mScanning || !PublicData.selectDeviceName.equals(device.getName())) {
            return;
        }
        mScanning = false;
        mBluetoothAdapter.stopLeScan(mLeScanCallback);
        IsFindDevice = true;
        mDeviceAddress = device.getAddress();
        mHandler.removeMessages(2823);
        curBindStep = 1;
        // Bind timeout: 2824 after BIND_MS, which is 60 s, armed before any connection is made.
        mHandler.sendMessageDelayed(mHandler.obtainMessage(2824, randomCode, 0), BIND_MS);
        Needresponse = true;
        if (isL38i()) {
            // The L38i path connects and queues the BindStart query straight away; its answer
            // comes to onSuccess.
            BluetoothUtil.getInstance().connectByNewMAC(mDeviceAddress);
            BluetoothUtil.getInstance().send(new BindStart(this, 1, BindStart.QUERY));
        } else if (mBluetoothLeService != null) {
            // orderType 1 makes discovered services lead to readDeviceInfo and lets onBandFrame
            // accept one DEVICE_INFO frame.
            orderType = 1;
            isNeedConnect = true;
            mBluetoothLeService.connect(mDeviceAddress, this, false);
        }
    }

    static boolean isL38i() {
        return PublicData.isL38i(PublicData.selectDeviceName);
    }

    /** BluetoothLeService's broadcasts; the L38i link sends the same actions, so TX_81 / VIBE skip them. */
    private class GattReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Also skips broadcasts until the service is bound.
            if (isL38i() || mBluetoothLeService == null) {
                return;
            }
            // isNeedConnect lets each connect act on only one services-discovered broadcast;
            // orderType 2 asks the band to bind instead of reading its info.
            if (BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED.equals(action) && isNeedConnect) {
                isNeedConnect = false;
                if (orderType == 2) {
                    mBluetoothLeService.bindDevice(true);
                } else {
                    mBluetoothLeService.readDeviceInfo();
                }
            } else if (BluetoothLeService.ACTION_DATA_AVAILABLE.equals(action) && Needresponse) {
                onBandFrame(intent.getByteArrayExtra(BluetoothLeService.EXTRA_DATA));
            }
        }
    }

    /** The band's id and firmware version (then the server's check), or its ack of the bind (then the server's bind). */
    private void onBandFrame(byte[] f) {
        // At least six bytes and the 0x6E header are required before any field is read.
        if (f == null || f.length < 6 || f[0] != 0x6E) {
            return;
        }
        // Byte 5 gives the id's length and the id starts at byte 6, so an 8-byte id needs a frame
        // of at least 15 bytes.
        if (f[2] == BluetoothLeService.DEVICE_INFO && orderType == 1 && f.length >= 7 + (f[5] & 0xff)) {
            // orderType drops to 0, so a repeated DEVICE_INFO frame does not start a second server
            // check.
            orderType = 0;
            firmWareMainVersion = f[3] & 0xff;
            firmWareSubVersion = f[4] & 0xff;
            Sn = new String(f, 6, f[5] & 0xff, StandardCharsets.US_ASCII);
            new Thread(this::checkOnServer).start();
        } else if (f[2] == 0x01 && f[3] == BluetoothLeService.BIND && f[4] == 0 && CanContinueBind) {
            CanContinueBind = false;
            new Thread(this::bindOnServer).start();
        }
    }

    /** The L38i link's answers: the watch's id (BindStart query), then its ack of the bind. */
    @Override
    public void onSuccess(Leaf leaf) {
        // The link's queue moves on for every answer, even one this activity then ignores.
        BluetoothUtil.getInstance().continueSend();
        if (!(leaf instanceof BindStart) || AlreadyReturn) {
            return;
        }
        // Action 112 is taken as the query's answer, with the id in GlobalVar.binUid; any other
        // BindStart answer counts as the watch's ack of the bind.
        if (leaf.getAction() == 112) {
            Sn = GlobalVar.binUid;
            new Thread(this::checkOnServer).start();
        } else {
            new Thread(this::bindOnServer).start();
        }
    }

    @Override
    public void onFaild(Leaf leaf) {
        if (!AlreadyReturn) {
            // Every failed frame sends the same code to the handler, whatever the frame was.
            mHandler.sendEmptyMessage(2016052401);
        }
    }

    /**
     * Worker thread: is Sn free on the server? Then the server's firmware version for the model
     * (serverFWVer) and on: 2839 (reconnect and bind an older band) or 2840 (TX_81 / VIBE: the bind
     * goes to the watch now, confirmed there).
     */
    private void checkOnServer() {
        // ask has already sent 2820, 2821 or NO_ANSWER when it returns false.
        if (!ask(StringUtil.getCheckBindStr(this))) {
            return;
        }
        HttpUtil http = new HttpUtil(this);
        http.httpGetReq(StringUtil.getDownloadFwVerStr(this) + query());
        // serverFWVer keeps its old value when the version request fails; on success it joins the
        // two version settings, so major 2 and minor 5 give 2.5.
        if (new HttpResDataService(this).commonParse(0, http.httpResponseResult, "20") == 0) {
            serverFWVer = ConfigHelper.getSharePref(this, "setting", "CURRENT_VER_MAJOR_ITEM", ConfigHelper.DATA_INT) + "."
                    + ConfigHelper.getSharePref(this, "setting", "CURRENT_VER_MINOR_ITEM", ConfigHelper.DATA_INT);
        }
        if (isL38i()) {
            // The bind carries four bytes of the user id's String hashCode, so the same user
            // always sends the same bytes.
            byte[] uid = ParseUtil.intToByteArray(PublicData.userId(this).hashCode(), 4);
            // The L38i link is driven from the UI thread, so the send is posted there from this
            // worker thread.
            runOnUiThread(() -> BluetoothUtil.getInstance().send(new BindStart(this, 5, BindStart.BIND, uid)));
        }
        // 2839 goes out for older bands and 2840 for TX_81 / VIBE, each stamped with this
        // attempt's randomCode.
        mHandler.obtainMessage(isL38i() ? 2840 : 2839, randomCode, 0).sendToTarget();
    }

    private void bindOnServer() {
        if (ask(StringUtil.getBindStr(this))) {
            // Success goes as 2819 with the object "bound"; ask has already reported any refusal.
            mHandler.obtainMessage(2819, randomCode, 0, "bound").sendToTarget();
        }
    }

    /** Worker thread: true if the server accepts; else the handler gets 2820, 2821 or NO_ANSWER. */
    private boolean ask(String url) {
        HttpUtil http = new HttpUtil(this);
        http.httpGetReq(url + query());
        HttpResDataService answer = new HttpResDataService(this);
        // 0 means accepted; 1 means the server answered with a result code and message; any other
        // value is treated as no usable answer.
        int status = answer.commonParse(0, http.httpResponseResult, "");
        if (status == 0) {
            return true;
        }
        String code = status == 1 ? answer.getResultCode() : "";
        // Status 1 with code 7786 gives 2820; status 1 with any other code, or any status other
        // than 0 and 1, gives NO_ANSWER.
        int what = HELD_ELSEWHERE.equals(code) ? 2820 : SAME_TYPE_BOUND.equals(code) ? 2821 : NO_ANSWER;
        mHandler.obtainMessage(what, randomCode, 0, status == 1 ? answer.getMessage() : "no answer").sendToTarget();
        return false;
    }

    /** The watch's ids; the version only for an older band, whose DEVICE_INFO gave it (a TX_81 / VIBE sends none). */
    private String query() {
        // Every value is URL-encoded; an empty Sn still sends watchId with no value.
        String query = "?userId=" + Uri.encode(PublicData.userId(this)) + "&watchId=" + Uri.encode(Sn) + "&deviceType="
                + Uri.encode(PublicData.selectDeviceName);
        // For example, main 1 and sub 12 send version=1.12.
        return isL38i() ? query : query + "&version=" + firmWareMainVersion + "." + firmWareSubVersion;
    }

    /** The bound watch's firmware version to the server. */
    private void uploadFwVer() {
        HttpUtil http = new HttpUtil(this);
        http.httpGetReq(StringUtil.getUploadFwVerStr(this) + query());
        Logger.d(TAG, "firmware version uploaded: " + http.httpResponseResult);
    }

    /** After a bind: the bound watch's push service, and the goals just reset go to the server. */
    void uploadInfoToServer() {
        GlobalApp.startPushService(this);
        String url = StringUtil.getSetGogalStr(this) + "?userId=" + Uri.encode(PublicData.userId(this))
                + "&steps_target=" + goal("total_target_steps_key") + "&distance_target=" + goal("total_target_distance_key")
                + "&calories_target=" + goal("total_target_calories_key") + "&sleep_target=" + goal("total_target_sleep_key");
        // The goal upload runs on its own thread and its response is never read.
        new Thread(() -> new HttpUtil(this).httpGetReq(url)).start();
    }

    private Object goal(String key) {
        // Returned as Object because its value only goes into the URL by string concatenation.
        return ConfigHelper.getSharePref(this, "setting", key, ConfigHelper.DATA_INT);
    }

    /** LITE WWW: the band's clock to the phone's. */
    void initDeviceTime() {
        if (mBluetoothLeService != null) {
            // Nothing is set while the service is not bound.
            mBluetoothLeService.setDeviceTime();
        }
    }

    void closeProgressDiag() {
        // Does nothing when no dialog was created or it is already closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /** 0 searching, 1 bound, 2 failed (search again), 3 confirm the binding on the watch */
    void Set_DisplayStatus(int status) {
        // status indexes STATUS_TEXT, so only 0 to 3 are valid; only the bound state swaps the
        // search button for the done button.
        tv_status.setText(STATUS_TEXT[status]);
        btn_search.setVisibility(status == 1 ? View.GONE : View.VISIBLE);
        btn_done.setVisibility(status == 1 ? View.VISIBLE : View.GONE);
    }
}
