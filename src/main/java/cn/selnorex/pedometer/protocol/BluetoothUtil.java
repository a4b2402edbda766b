/*
 * Keeps one shared queue of Leaf commands for a Bluetooth LE band, drives BluetoothLeL38IService
 * through a bound connection, and turns the service's broadcasts into replies for the queued
 * commands. send, sendSecond and send(List) add to sendDatas and call realSend. realSend checks
 * the adapter, binds or reconnects when needed, and once services are discovered writes only the
 * head Leaf and sets isSendDataFlag. The broadcast receiver passes data chunks to
 * receiveBytesArray, which rebuilds 0x6F…0x8F frames. parseBytesArray lets the head Leaf parse the
 * frame, and callBack removes that Leaf and notifies its IResultCallback. The class is also its
 * own callback, saving GlobalVar values to preferences when one of its own commands succeeds.
 */
package cn.selnorex.pedometer.protocol;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import apps.utils.ActiivtyStack;
import apps.utils.ConfigHelper;
import apps.utils.HTagUtils;
import apps.utils.Logger;
import apps.utils.NumberUtils;

import cn.selnorex.pedometer.application.GlobalApp;
import cn.selnorex.pedometer.protocol.AboutSportSleep.GetSleepData;
import cn.selnorex.pedometer.protocol.AboutSportSleep.GetSportData;
import cn.selnorex.pedometer.protocol.AboutState.RemindSetting;
import cn.selnorex.pedometer.protocol.AboutState.SwitchSetting;
import cn.selnorex.pedometer.service.BluetoothLeL38IService;
import cn.selnorex.pedometer.service.MyPushMsgL38iService;
import cn.selnorex.pedometer.service.SynBlueToothDataL38iService;
import cn.l11.selnorex.pedometer.activity.R;

import java.util.LinkedList;
import java.util.List;

/**
 * 执行蓝牙命令的工具类
 */
public class BluetoothUtil implements IResultCallback {
    private final static String TAG = "BluetoothUtil";
    /**
     * Eager singleton built when the class loads; the constructor is private, so every caller
     * shares this queue and these flags through getInstance.
     */
    private static BluetoothUtil bluetoothUtil = new BluetoothUtil();
    // 代表蓝牙的序列
    private LinkedList<Leaf> sendDatas = new LinkedList<Leaf>();
    // 代表是否已经连接蓝牙
    private boolean mConnectBlueTooth = false;
    // 代表服务是否已经开启
    private boolean mConnectService = false;
    // 代表蓝牙是否已经发现
    private boolean mDiscoverBlueTooth = false

    , connStatus = false
            , isStartEnableNotificationFlag = false; //是否正在开启Notification

    // 代表启动该服务时是否已经绑定服务
    public boolean mIsBind = false;
    /**
     * Counts GATT disconnect broadcasts and is only ever incremented, so from the fourth
     * disconnect onward each disconnect fails any pending head command.
     */
    private int total = 0;
    // 代表蓝牙的mac地址
    private String mDeviceAddress = "";
    /**
     * Application context, used for binding, receiver registration and the "setting" preferences;
     * it is read once, when the singleton is built.
     */
    private Context context = GlobalApp.globalApp;
    private MediaPlayer mediaPlayer = null;
    private boolean playing = false;
    private String songName = "";

    private boolean isSendSongName = false;
    private long lastSendTimeStamp = 0;

//------------------------------------------------------------------

    private Handler mHandler = new Handler();

    /**
     * 返回发送数据的序列
     *
     * @return 返回list形式的序列数据
     */
    public LinkedList<Leaf> getSendDatas() {
        // Returns the live queue rather than a copy, so callers that change it change what
        // realSend writes next.
        return sendDatas;
    }

    /**
     * Binding callback: when the service comes up it marks mConnectService and tries a connect
     * with the current MAC; realSend refuses to write until this has run.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.i(TAG, "BluetoothLeL38IService服务开启成功...,准备连接...");

            mBluetoothLeL38IService = ((BluetoothLeL38IService.LocalBinder) service).getService();
            mConnectService = true;

            // getmDeviceAddress reloads the MAC from preferences first; if both are empty the
            // service stays bound but idle until connectByNewMAC or a later connect.
            if (!TextUtils.isEmpty(getmDeviceAddress())) {
                mBluetoothLeL38IService.connect(getmDeviceAddress());
            } else {
                Logger.i(TAG, "mac为空，不能连接...");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.i(TAG, "BluetoothLeL38IService服务开启失败...");

            // With mConnectService false, the next realSend calls bindLeService again; that call
            // does nothing while mIsBind is still true.
            mConnectService = false;
            mBluetoothLeL38IService = null;
        }
    };

    private BluetoothLeL38IService mBluetoothLeL38IService;

    /**
     * 获取BluetoothLeService服务
     *
     * @return
     */
    public BluetoothLeL38IService getBluetoothLeService() {
        return mBluetoothLeL38IService;
    }

    /**
     * 绑定服务
     */
    public void startBroadcast() {
        Logger.i(TAG, "BluetoothUtil 绑定BluetoothLeL38IService服务...");

        // Does nothing if already bound, because bindLeService checks mIsBind.
        bindLeService();
    }

    /**
     * 根据连接状态准备重新开启广播
     */
    public void isActiveStopBroadcast() {

        // Rebinds only if the service was believed to be connected, so a stop after endBroadcast
        // (which already cleared the flag) is left alone.
        if (mConnectService) {
            HTagUtils.e("被动断开服务，准备再次启动！！");

            restartBroadcast();
        }
    }

    /**
     * 重新开启广播
     */
    public void restartBroadcast() {
        // A full teardown comes first, so every queued command is dropped without a callback
        // before the new bind.
        endBroadcast();
        bindLeService();
    }

    public boolean ismConnectService() {
        return mConnectService;
    }


    public void setmConnectService(boolean mConnectService) {
        this.mConnectService = mConnectService;
    }

    /**
     * 关闭连接，解绑服务
     */
    public void endBroadcast() {
        Logger.i(TAG, "BluetoothUtil \u670d\u52a1\u5173\u95ed");
        // The address is wiped here, but bindLeService reloads it from preferences through
        // getmDeviceAddress.
        mDeviceAddress = "";
        mConnectBlueTooth = false;
        mConnectService = false;
        mDiscoverBlueTooth = false;
        Intent intent = new Intent(context, SynBlueToothDataL38iService.class);
        context.stopService(intent);
        // Clearing the flag and the queue together leaves no command waiting for a reply; the
        // pending Leafs get no onFaild.
        isSendDataFlag = false;

        if (sendDatas.size() > 0) {
            sendDatas.clear();
        }
        // The unbind and unregister are paired with the bindService and registerReceiver in
        // bindLeService, and both are guarded by mIsBind; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        if (mIsBind) {//关闭连接
            context.unbindService(mServiceConnection);
            context.unregisterReceiver(mGattUpdateReceiver);
            disConnect();
            if (this.mBluetoothLeL38IService != null) {
                mBluetoothLeL38IService.close();
            }
            mBluetoothLeL38IService = null;
            mIsBind = false;
        }
    }

    /**
     * 断开连接
     */
    public void disConnect() {
        // Does nothing when unbound; otherwise it stops the service's connect runnable before
        // disconnecting.
        if (null != mBluetoothLeL38IService) {
            mBluetoothLeL38IService.closeConnectRun();
            mBluetoothLeL38IService.disconnect();
        }
    }

    private BluetoothUtil() {
    }


    public static BluetoothUtil getInstance() {
        return bluetoothUtil;
    }


    /**
     * 设置mac地址
     *
     * @param macAddress
     */
    public void setmDeviceAddress(String macAddress) {
        Logger.i(TAG, "设置 mac : " + macAddress);
        // Only stores the address; no connection attempt is made here.
        this.mDeviceAddress = macAddress;
    }

    /**
     * 通过新的mac地址进行连接蓝牙
     *
     * @param macAddress
     */
    public void connectByNewMAC(String macAddress) {
        Logger.i(TAG, "设置 mac : " + macAddress + " 并进行连接...!!!");
        this.mDeviceAddress = macAddress;
        // Connects at once only if the service is bound; otherwise onServiceConnected connects
        // later. In both paths getmDeviceAddress may replace the address with a non-empty stored
        // preference.
        if (mBluetoothLeL38IService != null) {
            connectDevice(macAddress);
        }
    }

    /**
     * 服务是否在运行
     *
     * @param mContext
     * @param serviceName
     * @return
     */
    public boolean isServiceWork(Context mContext, String serviceName) {
        boolean isWork = false;
        ActivityManager myManager = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 40 running services are checked, and only by exact class name; an empty
        // list gives false.
        List<ActivityManager.RunningServiceInfo> myList = myManager.getRunningServices(40);
        if (myList.size() > 0) {
            for (int i = 0; i < myList.size(); i++) {
                String mName = myList.get(i).service.getClassName();
                if (mName.equals(serviceName)) {
                    isWork = true;
                    break;
                }
            }
            return isWork;
        } else {
            return false;
        }
    }


    /**
     * 绑定服务
     */
    private void bindLeService() {
        Logger.i(TAG, "上次BluetoothUtil 服务开启状态 : " + mIsBind);
        if (!mIsBind) {
            // The flag is set before the asynchronous bindService, so repeated calls before
            // onServiceConnected do not bind or register twice.
            mIsBind = true;
            // The return value is ignored; the call refreshes mDeviceAddress from preferences so
            // the length check below sees the stored MAC.
            getmDeviceAddress();//保证第一时间能得到最新的MAC地址
            Intent gattServiceIntent = new Intent(context, BluetoothLeL38IService.class);
            context.bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
            IntentFilter mIntentFilter = BluetoothLeL38IService.makeGattUpdateIntentFilter();

            //蓝牙开关监听
            mIntentFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
            // Registers for the service's GATT actions plus adapter on/off changes; endBroadcast
            // unregisters this only while mIsBind is true.
            context.registerReceiver(mGattUpdateReceiver, mIntentFilter);

            Logger.i("", "Logger-" + mDeviceAddress.length());
            if (mDeviceAddress.length() > 0) {
                // With a known MAC, a SwitchSetting command with this class as callback is queued.
                // Its realSend finds mConnectService still false and calls bindLeService, which
                // now does nothing, so the command waits for service discovery.
                BluetoothUtil.getInstance().send(new SwitchSetting(BluetoothUtil.this, 1, 0));
            }
        }
    }

    public boolean getConnStatus() {
        // Reports whether services were discovered (the point where writes are allowed), not the
        // connStatus field.
        return mDiscoverBlueTooth;
    }

    /**
     * 获取蓝牙的mac地址
     *
     * @return
     */
    private String getmDeviceAddress() {
        String tempMac = (String) ConfigHelper.getSharePref(context, "setting", "MAC_KEY", ConfigHelper.DATA_STRING);
        Log.w("BLE_TAG", "tempMac: " + tempMac);
        Logger.i("", "tempMac" + tempMac);
        // An empty preference keeps whatever address is in memory, so a MAC set by
        // setmDeviceAddress survives until one is stored.
        if (!TextUtils.isEmpty(tempMac) && tempMac.length() > 0) {
            mDeviceAddress = tempMac;
        }

        Logger.i("", "tempMac" + mDeviceAddress);
        return mDeviceAddress;
    }

    public void sendOne(Leaf leaf) {
        // The teardown clears the queue, so after this the queue holds only this leaf; it is
        // written once the new binding reaches service discovery.
        getInstance().endBroadcast();
        sendDatas.addLast(leaf);
        bindLeService();
    }

    /**
     * 蓝牙广播接收
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            Logger.i(TAG, "----------------------蓝牙消息 : " + action + "----------------------");
            if ("cn.threeplus.selnorex.pedometer.service.ACTION_GATT_CONNECTED".equals(action)) {
                // A connection alone does not allow writes; mDiscoverBlueTooth stays false until
                // ACTION_GATT_SERVICES_DISCOVERED arrives.
                mConnectBlueTooth = true;
                mDiscoverBlueTooth = false;
            } else if (intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)) {
                Logger.e("LocaleChangeReceiver", "Language change");
                // A locale change closes every activity on the app's stack.
                ActiivtyStack.getScreenManager().clearAllActivity();
            } else if ("cn.threeplus.selnorex.pedometer.service.ACTION_GATT_DISCONNECTED".equals(action)) {

                mConnectBlueTooth = false;

                //关闭震动报警
                OtherFunctionUtil.getInstance().stopVibratorAlarm();
                // Example: the fourth disconnect gives total 4 > 3, so a non-empty queue has its
                // head failed by callBack(1), which also clears the rest of the queue.
                total++;
                Logger.d(TAG, "蓝牙断开" + total + "次...");
                if (total > 3) {
                    if (sendDatas.size() > 0) {
                        callBack(1);
                    }
                }
                mDiscoverBlueTooth = false;
                Logger.d(TAG, "蓝牙断开重新连接");
                {
                    if (null != mBluetoothLeL38IService) {
                        // Reconnects through connectDevice with an empty argument; connectDevice
                        // still needs a MAC in memory or in preferences.
                        connectDevice("");
                    }
                }
            } else if ("cn.threeplus.selnorex.pedometer.service.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                Logger.d(TAG, "发现蓝牙," + (mConnectBlueTooth ? "可以发送数据了!!!" : "还没有连接,还不可以发送数据!!!"));
                // Discovery without a prior connect broadcast counts as an inconsistent state and
                // triggers restartBroadcast, which drops the queue.
                if (mConnectBlueTooth) {//已连接则可以发送数据
                    //发送数据
                    mConnectBlueTooth = true;
                    mDiscoverBlueTooth = true;
                    // Clearing the in-flight flag means the realSend below writes the current head
                    // again instead of waiting for a reply to a write from before the link
                    // dropped.
                    isSendDataFlag = false;

                    if (bleConnectStateListener != null)
                        bleConnectStateListener.isServiceDiscovered();

                    BluetoothLeL38IService.SendTimeOut = true;
                    OtherFunctionUtil.getInstance().startBroadcast();

                    realSend();


                } else {
                    mDiscoverBlueTooth = false;
                    restartBroadcast();
                }
            } else if ("cn.threeplus.selnorex.pedometer.service.ACTION_DATA_AVAILABLE".equals(action)) {

                // Incoming data implies a live, discovered link, so both flags are forced true
                // before the bytes go to frame reassembly.
                mConnectBlueTooth = true;
                mDiscoverBlueTooth = true;

                byte[] bytesArray = intent.getByteArrayExtra("cn.threeplus.selnorex.pedometer.service.EXTRA_DATA");

                Logger.d(TAG, "接收到蓝牙过来的数据..." + NumberUtils.binaryToHexString(bytesArray));
                receiveBytesArray(bytesArray);
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                //BluetoothAdapter.ACTION_STATE_CHANGED-->return 10 - 蓝牙关闭,12 - 蓝牙打开
                Logger.i(TAG, "蓝牙消息...!");
                // Bluetooth off: scanStatus is reset to 0 because realSend only starts a connect
                // when it is 0, and a command waiting for a reply is failed, which clears the
                // queue.
                if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF) {
                    Logger.i(TAG, "关闭了蓝牙,因为关闭蓝牙后会有断开广播,这里不需要做任何处理...!!!");
                    BluetoothLeL38IService.scanStatus = 0;//扫描状态置0
                    OtherFunctionUtil.getInstance().stopVibratorAlarm();

                    if (isSendDataFlag) {
                        callBack(1);
                    }

                } else if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON) {
                    Logger.i(TAG, "打开了蓝牙,准备尝试连接...!!!");
                    BluetoothLeL38IService.scanStatus = 0;//扫描状态置0
                    // Bluetooth on: scanStatus is reset and a reconnect is tried; queued commands
                    // go out after services are discovered.
                    connectDevice("");//重新连接
                }
            } else if (intent.getAction().equals("com.selnorex.new_notification_l28h")) {
                Logger.i("", "我进来了");
                // The "event" extra holds a package name; a null extra is ignored.
                String pkgName = intent.getStringExtra("event");
                if (pkgName != null) {
                    MyPushMsgL38iService mMyPushMsgL38iService = new MyPushMsgL38iService();
                    if (MyPushMsgL38iService.myPushMsgL38iService != null) {
                        Logger.i("", "我进来了" + pkgName);
                        Logger.i("", "我进来了" + MyPushMsgL38iService.myPushMsgL38iService);
                        mMyPushMsgL38iService.sendOtherMsg(0, pkgName);
                    }
                }

            } else if (intent.getAction().equals("com.selnorex.del_notification_l28h")) {
                String pkgName = intent.getStringExtra("event");

                if (pkgName != null) {
                    if (MyPushMsgL38iService.myPushMsgL38iService != null) {
                        // Removal notices go through the static service instance with code 1;
                        // nothing is sent while that instance is null.
                        MyPushMsgL38iService.myPushMsgL38iService.sendOtherMsg(1, pkgName);
                    }
                }


            } else {
                Logger.d(TAG, "其他蓝牙消息...");
                intent.getByteArrayExtra("cn.threeplus.selnorex.pedometer.service.EXTRA_DATA");
            }
        }
    };


    /**
     * 发送一条指令，并连接服务
     *
     * @param leaf
     */
    public void send(Leaf leaf) {
        Logger.i(TAG, "已注册蓝牙消息..." + sendDatas.size());
        // The new leaf goes to the tail; only the head is ever written, so it waits until every
        // earlier command has been answered.
        sendDatas.addLast(leaf);
        realSend();
    }


    /**
     * 将序列插到第二个
     *
     * @param leaf
     */
    public synchronized void sendSecond(Leaf leaf) {
        // With two or more queued, index 0 is the command in flight and stays put. A leaf whose
        // content[0] is 2 replaces the first later entry with the same content[0]. Example: queue
        // [A,B,C] where C.content[0]==2 becomes [A,B,leaf]; if no entry matches, the leaf is not
        // added. Any other leaf is inserted at index 1, next in line. With fewer than two queued,
        // it is appended.
        if (sendDatas.size() > 1) {
            if (leaf.getContent()[0] == 2) {
                for (int i = 1; i < sendDatas.size(); i++) {
                    if (sendDatas.get(i).getContent()[0] == leaf.getContent()[0]) {
                        sendDatas.remove(i);
                        sendDatas.add(i, leaf);
                        break;
                    }
                }
            } else {
                sendDatas.add(1, leaf);
            }
        } else {
            sendDatas.addLast(leaf);
        }
        realSend();
    }

    /**
     * 发送一串指令
     *
     * @param leafs
     */
    public void send(List<Leaf> leafs) {
        // Keeps the list order at the tail of the queue.
        sendDatas.addAll(leafs);
        realSend();
    }

    /**
     * 清空发送数据
     */
    public void clearSendDatas() {
        // Drops commands without callbacks and leaves isSendDataFlag unchanged.
        if (sendDatas.size() > 0)
            sendDatas.clear();
    }

    /**
     * 发送数据
     */
    public void continueSend() {
        realSend();
    }


    /**
     * 发送队列中的第一条指令，未连接时尝试连接
     */
    private synchronized void realSend() {
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
        Logger.e(TAG, "==>>firstSync mBluetoothAdapter.isEnabled(): " + (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()));
        // No adapter or adapter off leads to callBack(-1), which fails the head and clears the
        // whole queue; an empty queue is left untouched.
        if (mBluetoothAdapter == null) {
            // Device does not support Bluetooth
            callBack(-1);
        } else {
            if (!mBluetoothAdapter.isEnabled()) {
                Toast.makeText(context, context.getResources().getString(R.string.open_bluetooth_device), Toast.LENGTH_LONG).show();
                callBack(-1);
            } else {
                // Three states: not bound, so bind; bound but not discovered, so try to connect;
                // discovered, so write the head if nothing is in flight.
                if (mConnectService) {
                    Logger.i(TAG, "已注册蓝牙消息..." + mDiscoverBlueTooth);

                    if (!mDiscoverBlueTooth) {
                        Logger.i(TAG, "还不可以发送数据...connStatus : " + connStatus + " scanStatus : " + BluetoothLeL38IService.scanStatus);
                        // A new connect starts only if the last connect call did not return true
                        // and the service is not scanning (scanStatus 0).
                        if (!connStatus && BluetoothLeL38IService.scanStatus == 0) { //过程标识-未发现服务和未连接-尝试调用connect连接
                            connectDevice("");
                        }
                    } else {

                        Logger.i(TAG, "是否处于发送数据状态 : " + isSendDataFlag + " isStartEnableNotificationFlag : " + isStartEnableNotificationFlag);
                        // Only one command is outstanding at a time. isSendDataFlag is set below
                        // and cleared by callBack, deleteFirst, a short or unexpected frame, or a
                        // new service discovery.
                        if (!isSendDataFlag && !isStartEnableNotificationFlag) {//正在发送了,等待响应,处于开启NOTIFICATION状态,不去发送数据
                            Logger.i(TAG, "可以发送数据了...sendDatas.size() = " + sendDatas.size());
                            if (sendDatas.size() > 0) {
                                isSendDataFlag = true;
                                // The head stays in the queue while it waits; callBack removes it
                                // once its reply has been handled.
                                sendDatas.getFirst().sendOrderToDevice(mBluetoothLeL38IService);
                            } else {//没有数据发送
                                isSendDataFlag = false;
                            }
                        }
                    }
                } else {
                    bindLeService();
                }
            }
        }
    }

    public void sendData8003(byte[] bytes) {
        // Writes raw bytes on channel 2 outside the queue and without checking isSendDataFlag; the
        // service must be bound, because the field is null otherwise.
        mBluetoothLeL38IService.writeDataToDevice(bytes, 2); //发送8003的服务
    }

    //相机 8003
    public void sendCamereaData8003() {
        byte[] bytes = {(byte) 0x6F, (byte) 0x01, (byte) 0x81, (byte) 0x02, (byte) 0x00, (byte) 0xD1, (byte) 0x00, (byte) 0x8F};
        // Sends this fixed frame on the same channel 2, also outside the queue.
        mBluetoothLeL38IService.writeDataToDevice(bytes, 2); //发送8003的服务
    }

    /**
     * 连接蓝牙设备
     */
    private void connectDevice(String mac) {
        // Needs a MAC in memory or in preferences, but passes the mac argument to the service; the
        // result is kept in connStatus, and while it is true realSend starts no further connect.
        // Exceptions, such as from an unbound service, are only logged.
        if (!(TextUtils.isEmpty(getmDeviceAddress()))) {//mac不为空
            Logger.i(TAG, "mac不为空，不能连接...");
            try {
                connStatus = mBluetoothLeL38IService.connect(mac);//蓝牙连接
            } catch (Exception e) {
                Logger.i(TAG, "mac和watch都为空，不能连接..." + e);
            }
        } else {
            Logger.i(TAG, "mac和watch都为空，不能连接...");
        }
    }

    /**
     * 重发指令
     */
    private void sendIndexsCommand() {
        // For head codes 84, 86 and -110 with indexes waiting in GlobalVar.indexsResendCommand,
        // the head is replaced by one request per index, each using the head's callback. addFirst
        // reverses the order: indexes [3,5] give [5-request, 3-request, …].
        int commandCode = sendDatas.getFirst().getCommandCode();
        if (GlobalVar.indexsResendCommand.size() > 0) {
            if (commandCode == 84 || commandCode == 86 || commandCode == -110) {
                Leaf delLeaf = sendDatas.removeFirst();
                for (Integer index : GlobalVar.indexsResendCommand) {
                    if (commandCode == 84) {
                        sendDatas.addFirst(new GetSportData(delLeaf.getiResultCallback(), RecordDownload.MODE_ONE, index, GlobalVar.sportCount));
                    } else if (commandCode == 86) {
                        sendDatas.addFirst(new GetSleepData(delLeaf.getiResultCallback(), RecordDownload.MODE_ONE, index, GlobalVar.sleepCount));
                    } else if (commandCode == -110) {
                        sendDatas.addFirst(new RemindSetting(delLeaf.getiResultCallback(), RecordDownload.MODE_ONE, index, GlobalVar.remindCount));
                    } else {
                        break;
                    }
                }
            }
        } else {
            // With no indexes left to resend, the head is failed and the queue cleared.
            callBack(1);
        }

        Logger.i(TAG, "数据接收不完整，重新发送命令获取剩余的!!!");
    }

    /**
     * 判断是否为单一命令的数据
     *
     * @param bytesArray
     * @return
     */
    private boolean IsSingleCommandByByDataLen(byte[] bytesArray) {

        // Six bytes is the frame overhead: five header bytes plus one trailer byte.
        if (bytesArray.length < 6) {
            return false;
        }

        // Little-endian length: byte 3 is low and byte 4 is high. Example: 0x34,0x01 gives 308, so
        // a single frame must be exactly 314 bytes.
        int totalDataLen = (bytesArray[3] & 0xff) + ((bytesArray[4] & 0xff) << 8);//截取真实的长度

        int realDataLen = bytesArray.length - 6;

        if (totalDataLen != realDataLen)
            Logger.i(TAG, "该命令虽然以0x6F开始,0x8F结束,但不是单条命令!!!");

        return totalDataLen == realDataLen;
    }

    /**
     * 清空该条数据
     */
    private void clearSportSleepRemindDatas() {
        // Uses the head's code to pick which GlobalVar buffer to clear after a malformed frame;
        // the head stays queued and isSendDataFlag is not changed here.
        byte commandCode = sendDatas.isEmpty() ? 0 : sendDatas.getFirst().getCommandCode();//获取指令
        if (commandCode == 84) {
            if (GlobalVar.sportsDatas != null)
                GlobalVar.sportsDatas.clear();
            if (GlobalVar.indexsResendCommand != null)
                GlobalVar.indexsResendCommand.clear();
        } else if (commandCode == 86) {
            if (GlobalVar.sleepDatas != null)
                GlobalVar.sleepDatas.clear();
            if (GlobalVar.indexsResendCommand != null)
                GlobalVar.indexsResendCommand.clear();
        } else if (commandCode == -110) {
            if (GlobalVar.remindNotesDatas != null)
                GlobalVar.remindNotesDatas.clear();
        } else if (commandCode == 103) {
            if (GlobalVar.workoutsDatas != null)
                GlobalVar.workoutsDatas.clear();
        }

        Logger.i(TAG, "接收时发生丢包造成异常，需重新获取!!!");

        // Lets realSend go on with whatever the queue and flags now allow.
        continueSend();//之后下一个新的指令
    }

    public void enableSendDataFlag() {
        // Despite the name, this clears the in-flight flag so that realSend may write the head
        // again.
        isSendDataFlag = false;
    }

    /**
     * 删除集合中的第一个（仅限特定的设置指令），然后继续发送
     */
    public void deleteFirst() {
        // Only heads with codes -48, -47, -46 and 1 are removed; any other head stays first and is
        // written again by the realSend below.
        isSendDataFlag = false;
        if (sendDatas.size() > 0) {
            byte commandCode = sendDatas.getFirst().getCommandCode();//获取指令包类型
            switch (commandCode) {
                case -48:
                case -47:
                case -46:
                case 1:
                    sendDatas.removeFirst();
                    break;
            }
        }

        realSend();
    }

    /**
     * Upper bound for a reassembled frame; a larger declared length is cut to this size.
     */
    private static final int PACK_MAX_LEN = 140;//最大包长

    /**
     * True from the moment a head command is written until its reply is handled; while it is true,
     * realSend writes nothing.
     */
    private boolean isSendDataFlag = false;
    /**
     * Reassembly state carried across notifications: the buffer, the next write offset and the
     * expected total size; all are reset at the end of receiveBytesArray.
     */
    private byte[] bigBytes = null;
    private int pos = 0 //包所在位置信息
            , bigBytesLen = 0; //实际包长度

    private boolean isBigBytesStartFlag = false; //大包接收标识 FALSE-未开始 TRUE-开始

    /**
     * 接收蓝牙数据
     *
     * @param bytesArray 蓝牙返回数据
     */
    private void receiveBytesArray(byte[] bytesArray) {
        // Empty input is ignored and leaves any partial frame untouched.
        if (bytesArray == null || bytesArray.length == 0) {
            return;
        }
        // Fast path: the chunk is a whole frame with a 0x6F start, a 0x8F end and a matching
        // declared length, and no reassembly is running.
        if (bytesArray[0] == 0x6F
                && bytesArray[bytesArray.length - 1] == (byte) 0x8F
                && !isBigBytesStartFlag
                && IsSingleCommandByByDataLen(bytesArray)) {//若为0x6F开始并以0x8F结束,并且长度相等,该数组即为单一命令所有的数据
            Logger.i(TAG, "单条命令解析...");
            parseBytesArray(bytesArray);
        } else { //buffer缓冲解析
            // Start of a frame split over several notifications: the buffer is sized from the
            // header and the first chunk is copied in.
            if (bytesArray[0] == 0x6F && !isBigBytesStartFlag) { //从0x6f开始大字节重组
                Logger.i(TAG, "大字节数组:开始接收(" + NumberUtils.binaryToHexString(bytesArray) + ")...");
                try {
                    pos = 0; //当前位置
                    // Example: bytes 3–4 of 0x64,0x00 give 100 + 6 = 106 bytes; a declared 150
                    // would give 156, which is cut to 140.
                    bigBytesLen = (bytesArray[3] & 0xff) + ((bytesArray[4] & 0xff) << 8) + 6; //计算数组长度(包括6位头和尾)
                    bigBytesLen = (bigBytesLen <= PACK_MAX_LEN ? bigBytesLen : PACK_MAX_LEN); //兼容脏包问题
                    bigBytes = new byte[bigBytesLen]; //最大长度140
                    System.arraycopy(bytesArray, 0, bigBytes, pos, bytesArray.length);
                    pos += bytesArray.length; //指针累加,为下一次作好准备
                    isBigBytesStartFlag = true;
                    // Returns before the reset at the end so the partial frame survives until the
                    // next notification.
                    return;
                } catch (ArrayIndexOutOfBoundsException e) {
                    // A first chunk longer than the buffer throws here; the matching GlobalVar
                    // data is then cleared and reassembly never starts.
                    clearSportSleepRemindDatas();//解决数组越界问题
                    return;
                }
            } else if (isBigBytesStartFlag) {
                try {
                    Logger.i(TAG, "指针位置pos : " + pos + " 此条数组长度bytes.len : " + bytesArray.length + " 总长度totallen : " + bigBytesLen);
                    System.arraycopy(bytesArray, 0, bigBytes, pos, bytesArray.length);
                    pos += bytesArray.length; //指针累加,为下一次作好准备
                    // Waits for an exact fill. Example: a 106-byte frame in chunks of 20 completes
                    // after five chunks plus a 6-byte chunk; any overshoot throws and resets the
                    // state.
                    if (pos != bigBytesLen) {
                        return;
                    }
                    // A completed frame must end with 0x8F. For head command -77 a missing trailer
                    // is added in a buffer one byte longer; otherwise callBack(-2) fails the head
                    // and clears the queue.
                    if (bytesArray[bytesArray.length - 1] == (byte) 0x8F) {
                        parseBytesArray(bigBytes);
                    } else if (!sendDatas.isEmpty() && sendDatas.getFirst().getCommandCode() == -77) {
                        // 补上结束符后再解析
                        byte[] total = new byte[bigBytesLen + 1];
                        total[bigBytesLen] = (byte) 0x8F;
                        System.arraycopy(bigBytes, 0, total, 0, bigBytesLen);
                        parseBytesArray(total);
                    } else {
                        callBack(-2);
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    isBigBytesStartFlag = false;
                    clearSportSleepRemindDatas();//解决数组越界问题
                    return;
                }
            }
        }
        // Reached after a single-frame parse or a finished reassembly. A chunk that neither starts
        // a frame nor continues one also ends here and is dropped.
        isBigBytesStartFlag = false;//将大字节数组标识符置FALSE
        pos = 0;
        bigBytesLen = 0;
        bigBytes = null;
    }

    /**
     * 分析接收的数组数据
     *
     * @param bytesArray
     */
    private void parseBytesArray(byte[] bytesArray) {
        Logger.e(TAG, "解析到的数据 : " + NumberUtils.binaryToHexString(bytesArray));
        int ret = -1;
        // Too short to hold a header and trailer: the in-flight flag is cleared, but the head
        // stays queued.
        if (bytesArray == null || bytesArray.length < 6) {
            enableSendDataFlag();
            return;
        }
        if (sendDatas.size() > 0) {
            Leaf leaf = sendDatas.getFirst();
            byte commandCode = bytesArray[1];
            byte actionCode = bytesArray[2];
            // A reply belongs to the head if byte 1 equals its code, or if byte 1 is 1 and the
            // first payload byte (index 5) carries the head's code.
            if ((commandCode == leaf.getCommandCode()) || (commandCode == 1 && bytesArray[5] == leaf.getCommandCode())) {
                try {
                    if (actionCode == (byte) 0x80) {//收到80的应答后
                        Logger.e(TAG, "解析到的数据 : ");
                        int dataLen = (bytesArray[3] & 0xff) + ((bytesArray[4] & 0xff) << 8); //截取真实的长度
                        // Checks that the declared payload fits between the header and the end of
                        // the array before copying.
                        if (dataLen > bytesArray.length - 5) {
                            throw new ArrayIndexOutOfBoundsException(dataLen);
                        }
                        byte[] content = new byte[dataLen];
                        System.arraycopy(bytesArray, 5, content, 0, dataLen);
                        Logger.e(TAG, "解析到的数据 : ");
                        // The Leaf's return value chooses what happens next in the block below.
                        ret = leaf.parse80BytesArray(dataLen, content);//解析80应答数据
                        Logger.e(TAG, "解析到的数据 : ");
                    } else
                        //收到81的应答后(设置的)
                        if (actionCode == (byte) 0x81 &&
                                bytesArray.length == Commands.ACTION_SET_RESPONSE_LEN) {//设置的
                            // A set-type 0x81 reply counts only at exactly
                            // Commands.ACTION_SET_RESPONSE_LEN bytes; its byte 6 is handed to the
                            // Leaf.
                            ret = leaf.parse81BytesArray(bytesArray[6]);
                        }
                } catch (ArrayIndexOutOfBoundsException e) {
                    clearSportSleepRemindDatas();//解决数组越界问题
                    return;
                }
            }
            {
                Logger.i(TAG, "ret : " + ret);
                // ret 3 keeps the head and the in-flight flag and waits for more frames. 4 and 5
                // continue without callBack. Any other value, including -1 from a reply that does
                // not match the head, goes to callBack, and every value except 0 there clears the
                // queue.
                if (ret == 3) {
                    Logger.i(TAG, "数据还没有接收完，继续接收数据...");
                } else {

                    if (ret == 4) {//重发指令
                        sendIndexsCommand();
                        continueSend();
                    } else if (ret == 5) {
                        continueSend();
                    } else {
                        callBack(ret);
                    }
                }
            }
        } else {//如果没有数据时
            enableSendDataFlag();//更新开关
        }
    }

    /**
     * 接收结果回调
     *
     * @param result
     */
    private void callBack(int result) {
        if (sendDatas.size() > 0) {
            // The head is removed and the in-flight flag cleared before dispatch, so the next
            // realSend writes the following command.
            Leaf leaf = sendDatas.removeFirst();
            IResultCallback iResultCallback = leaf.getiResultCallback();
            enableSendDataFlag();


            // 发送完数据，删除第一条数据
            if (leaf == null) {
                Logger.i(TAG, "没有数据!!!" + "-------");
                sendDatas.clear();
            }
            // 0 calls onSuccess and keeps the rest of the queue. -2, -1, 1, 2 and 6 clear the
            // queue and then call onFaild. Other values remove the head without notifying anyone.
            // Exceptions from the callback, including from a null callback, are only logged.
            switch (result) {
                case -2:
                    try {
                        Logger.i(TAG, "大字节数组接收错误,准备回调!!!");
                        sendDatas.clear();
                        iResultCallback.onFaild(leaf);
                    } catch (Exception e) {
                        Logger.i(TAG, "没有数据!!!");
                    }
                    break;
                case -1:
                    try {
                        Logger.i(TAG, "错误,准备回调!!!");
                        sendDatas.clear();
                        iResultCallback.onFaild(leaf);
                    } catch (Exception e) {
                        Logger.i(TAG, "没有数据!!!");
                    }
                    break;
                case 0:
                    try {
                        Logger.i(TAG, "成功,准备回调!!!");
                        iResultCallback.onSuccess(leaf);
                    } catch (Exception e) {
                        Logger.i(TAG, "没有数据!!!");
                    }
                    break;
                case 1:
                    try {
                        Logger.i(TAG, "失败,准备回调!!!");
                        sendDatas.clear();
                        iResultCallback.onFaild(leaf);
                    } catch (Exception e) {
                        Logger.i(TAG, "没有数据!!!");
                    }
                    break;
                case 2:
                    try {
                        Logger.i(TAG, "协议解析错误,准备回调!!!");
                        sendDatas.clear();
                        iResultCallback.onFaild(leaf);
                    } catch (Exception e) {
                        Logger.i(TAG, "没有数据!!!");
                    }
                    break;
                case 6:
                    try {
                        Logger.i(TAG, "蓝牙失败,准备回调!!!");
                        sendDatas.clear();
                        iResultCallback.onFaild(leaf);
                    } catch (Exception e) {
                        Logger.i(TAG, "没有数据!!!");
                    }
                    break;
            }
        }
    }

    /**
     * 设置值
     *
     * @param key
     * @param value
     * @return true成功，false失败
     */
    private boolean setSharePref(String key, Object value) {
        // Writes to the same "setting" preferences file that getmDeviceAddress reads the MAC from.
        return ConfigHelper.setSharePref(context, "setting", key, value);
    }


    /**
     * 指令成功回调
     */
    @Override
    public void onSuccess(Leaf leaf) {
        // Runs for commands queued with this class as callback. The queue is advanced first, and
        // the values saved below come from GlobalVar, which the Leaf's parse has just filled in.
        getInstance().continueSend();
        byte commandCode = leaf.getCommandCode();
        if (commandCode == 80) {
            Logger.i(TAG, "首次连接服务，获取手环目标值...");
            HTagUtils.d("首次连接服务，获取手环目标值...步数-->" + GlobalVar.stepGoalsValue);

            setSharePref("total_target_steps_key", GlobalVar.stepGoalsValue);
            setSharePref("total_target_calories_key", GlobalVar.calorieGoalsValue);
            setSharePref("total_target_distance_key", GlobalVar.distanceGoalsValue);
            setSharePref("total_target_sleep_key", GlobalVar.sleepGoalsValue);

            continueSend();
        } else if (commandCode == 12) {
            Logger.i(TAG, "首次连接服务，获取手环单位值，单位是:" + GlobalVar.unit);
            // A unit of 0 is stored as "0"; any other value is stored as "1".
            setSharePref("UNIT_KEY", GlobalVar.unit == 0 ? "0" : "1");
            continueSend();
        } else if (commandCode == -112) {
            Logger.i(TAG, "首次连接服务，获取手环开关");
            setSharePref("AUTOSLEEP_KEY", GlobalVar.sleepStateSwitch);
            setSharePref("NOTI_CALLSW_ITEM_KEY", GlobalVar.incomePhoneSwitch);
            setSharePref("NOTI_MISCALLSW_ITEM_KEY", GlobalVar.missPhoneSwitch);
            setSharePref("NOTI_SMSSW_ITEM_KEY", GlobalVar.smsSwitch);
            setSharePref("NOTI_EMAILSW_ITEM_KEY", GlobalVar.mailSwitch);
            setSharePref("NOTI_SOCSW_ITEM_KEY", GlobalVar.socialSwitch);
            setSharePref("NOTI_CALSW_ITEM_KEY", GlobalVar.calendarSwitch);
            setSharePref("NOTI_ANTILOST_SW_ITEM_KEY", GlobalVar.antiLostSwitch);

            setSharePref("QUICK_VIEW_KEY", GlobalVar.quickViewSwitch);
        }
    }

    /**
     * 蓝牙失败回调
     */
    @Override
    public void onFaild(Leaf leaf) {
    }

    public boolean getBlueTooth() {
        // True from the GATT connect broadcast onward, which can be before services are discovered
        // and writes are allowed.
        return mConnectBlueTooth;
    }

    public void setBleConnectStateListener(BleConnectStateListener bleConnectState) {
        // Holds a single listener; each call replaces the last one.
        this.bleConnectStateListener = bleConnectState;
    }

    private BleConnectStateListener bleConnectStateListener = null;

    /**
     * Called from the receiver only when service discovery follows a connect, just before queued
     * sending resumes.
     */
    public interface BleConnectStateListener {
        void isServiceDiscovered(); //发现服务回调
    }
}
