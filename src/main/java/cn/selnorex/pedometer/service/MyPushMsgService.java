package cn.selnorex.pedometer.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import apps.utils.ConfigHelper;
import apps.utils.Logger;
import apps.utils.NumberUtils;
import apps.utils.PublicData;

import cn.selnorex.pedometer.Contact.ContactUtils;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyPushMsgService extends Service {
    private static final String TAG = "MyPushMsgService";
    private static String CallingName;
    private static String callingNO;
    private static final int AUTOSYN_INTERVAL = 60;
    int contentLen = 0;
    public static boolean isTwoPackage = false;
    public static boolean isPushingMsg = false;

    private static int misCallnum = 0;
    private static int unReadsmsNum = 0;
    private static final int PUSH_TIME = 30 * 1000;
    private Timer pushTimer;
    private boolean isSendingSms = false;
    private List<Msginfo> smsList = null;
    private String gLastCallNo = "";
    private String gLastName = "";

    private final static int NO_RESPOND = -3;
    private final ContentObserver mSmsMmsObserver = new SmsMmsContentObserver();
    private TelephonyManager tm;
    private MyCallListener customPhoneListener;
    private BluetoothLeService mBluetoothLeService;
    private static int subversion = 0;
    public static String lastSendMsgContent;
    public static long lastSendMsgTime;
    private Handler mhander = new Handler();
    private String mDeviceAddress = "";
    private String pullContents;
    private boolean isFirstEntry = true;

    private static int sendOrderIndex = NO_RESPOND;
    private static int lastetState = 0; // 最近的电话状态
    private Msginfo curMsg = new Msginfo();
    private int sendOrderType = 0; // 要发的Order的类型，1：来电，2：短信呼叫，3：可以发送通知（包含邮件、社交信息、日历通知）
    private boolean Needresponse = true;

    private static int mailMsgCount = 0;
    private static int calMsgCount = 0;
    private static int socMsgCount = 0;

    private static int gmailCount = 0;
    private static int outlookcount = 0;
    private static int qqmailCount = 0;

    private static int androidCalCount = 0;
    private static int gCalCount = 0;

    private static int qqLiteCount = 0;
    private static int qqCount = 0;
    private static int facebCount = 0;
    private static int twitterCount = 0;
    private static int lineCount = 0;
    private static int whatAppCount = 0;
    private static int kakaoCount = 0;
    private static int weixiCount = 0;
    private static int skype1Count = 0;
    private static int skype2Count = 0;
    private static int instCount = 0;
    private static boolean showDebugToast = false; // /!\开发调试用，正式版请为false

    private int isEnablesms = 0;
    private int isEnableCall = 0;
    private int isEnableMiscall = 0;
    private int isEnableemail = 0;
    private int isEnableschedule = 0;
    private int isEnablesocial = 0;

    private static long lastSyncCheckTimeStamp = 0;
    private static long lastCallstateTimeStamp = 0;
    private boolean isNeedConnect = false;
    private boolean mConnected = false;
    private int orderType = -1;
    private String deviceType = "";

    private long recentSetTime = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void refreshMsgCount() {
        mailMsgCount = gmailCount + outlookcount + qqmailCount;
        calMsgCount = androidCalCount + gCalCount;
        socMsgCount = qqLiteCount + qqCount + facebCount + twitterCount + lineCount
                + whatAppCount + kakaoCount + weixiCount + skype1Count + skype2Count + instCount;
    }

    // 只允许拉丁字母、ASCII字符和空白（\\s 可匹配一些不常见的空格）
    private boolean isAlphaNum(String str) {
            if (str == null){
                return false;
            }else{
                Pattern p = Pattern.compile("^[À-ſ\u0000-\u007FA-Z0-9a-z\\s]+$");
                Matcher m = p.matcher(str);
                return m.matches();
            }
    }

    // 获取通知状态
    private void getPhoneStatus() {
        try {
            isEnableCall = (Boolean) ConfigHelper.getSharePref(getApplicationContext(), "setting", "NOTI_CALLSW_ITEM_KEY", ConfigHelper.DATA_BOOLEAN) ? 1 : 0;
            isEnableMiscall = (Boolean) ConfigHelper.getSharePref(getApplicationContext(), "setting", "NOTI_MISCALLSW_ITEM_KEY", ConfigHelper.DATA_BOOLEAN) ? 1 : 0;
            isEnablesms = (Boolean) ConfigHelper.getSharePref(getApplicationContext(), "setting", "NOTI_SMSSW_ITEM_KEY", ConfigHelper.DATA_BOOLEAN) ? 1 : 0;
            Logger.d(TAG, "isEnableCall,isEnableMiscall:" + isEnableCall + "," + isEnableMiscall);
        } catch (Exception e) {
            isEnableMiscall = 1;
            isEnablesms = 1;
            isEnableCall = 1;
        }
    }

    private void parseBytesArray(byte[] bytes) {
        Logger.v(TAG, "要返回的命令" + NumberUtils.bytes2HexString(bytes));
        Logger.e(TAG, "parseBytesArray+++");
        // 设备对推送消息的应答
        if (bytes.length == 6 && ((bytes[0] & 0xff) == 0x6e) && ((bytes[2] & 0xff) == 0x01) && ((bytes[3] & 0xff) == 0x1d || (bytes[3] & 0xff) == 0xb1 || (bytes[3] & 0xff) == 42)) {
            isSendingSms = false;
            if (smsList == null || smsList.size() == 0) {
                Logger.e(TAG, "===>>队列无未发短信");
            } else {
                isPushingMsg = true;
                Logger.e(TAG, "===>>队列还有短信未推送，设置正在发送短信");

                if (pushTimer != null) {
                    pushTimer.cancel();
                }
                pushTimer = new Timer();
                pushTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        isPushingMsg = false;
                        isSendingSms = false;
                        Logger.e(TAG, "===>>队列短信全发送完");

                    }
                }, PUSH_TIME);


                curMsg = smsList.remove(0);
                if (showDebugToast)
                    Toast.makeText(getApplicationContext(), "  新短信数：" + mNum + "," + curMsg.content, Toast.LENGTH_LONG).show();

                sendOrderType = 2;
                setSendIndex(5);
                if (mBluetoothLeService != null) {
                    isNeedConnect = true;
                    Needresponse = true;
                    String mDeviceAddress = (String) ConfigHelper.getSharePref(getApplicationContext(), "setting", "MAC_KEY", ConfigHelper.DATA_STRING);
                    mBluetoothLeService.NeedSynTime = false;
                    if (mBluetoothLeService.isConnected) {// 已连接则直接发送
                        Logger.d(TAG, "already connected ...");
                        sendOrderToDevice(sendOrderIndex);
                        isPushingMsg = true;
                    } else {// 若没有连接，则开始连接设备
                        Logger.d(TAG, "need connected ...");
                        mBluetoothLeService.NeedSynTime = false;
                        mBluetoothLeService.connect(mDeviceAddress, getApplicationContext(), false);
                    }
                }

                Logger.e(TAG, "===>>发送了一条队列中的短信");
                Logger.e(TAG, "===>>未读短信: " + mNum + ", 已存短信: " + unReadsmsNum);
                unReadsmsNum = mNum;
            }
        }

        // 类型一：表盘收到6e 01 01 b6 00命令 要发的命令是类型二
        Logger.e(TAG, ">>>>>>>>>>>>bytes.length=" + bytes.length + "/bytes[3]=" + NumberUtils.bytes2HexString(bytes));
        if (bytes.length == 6 && (bytes[0] & 0xff) == 0x6e && (bytes[1] & 0xff) == 0x01 && (bytes[2] & 0xff) == 0x01 && (bytes[3] & 0xff) == 0xb6 && (bytes[4] & 0xff) == 0x00) {
            Logger.e(TAG, "++++++++++++++++++isTwoPackage=" + isTwoPackage);
            // 类型二：收到6e 01 01 b6 00之后 再发二包数据
            if (isTwoPackage) {
                bytes = secondPackageBytes(contentLen);
                orderType = -1;
                isTwoPackage = false;
                if (bytes != null) {
                    mBluetoothLeService.sendDataToPedometer(bytes);
                    Logger.w(TAG, "要发送的命令是=" + NumberUtils.bytes2HexString(bytes));
                }
            } else {// 只有一包数据的情况不处理直接发送成功！！！
                Logger.e(TAG, "只有一包数据,且发送成功.");
                orderType = -1;
            }
        }

        if (bytes.length == 6 && (bytes[0] & 0xff) == 0x6e && (bytes[1] & 0xff) == 0x01 && (bytes[2] & 0xff) == 0x01 && (bytes[3] & 0xff) == 0xb2 && (bytes[4] & 0xff) == 0x00) {
            Logger.e(TAG, "lastetState=" + lastetState);
            deviceType = (String) ConfigHelper.getSharePref(MyPushMsgService.this, "setting", "CURRENT_BIND_DEVICE_ITEM", ConfigHelper.DATA_STRING);
        }
    }

    /**
     * 获取固件头版本主版本号
     */
    private int getMajorVer() {
        return (Integer) ConfigHelper.getSharePref(this, "setting", "CURRENT_VER_MAJOR_ITEM", ConfigHelper.DATA_INT);
    }

    /**
     * 延时向设备发送指定类型的命令
     *
     * @param orderType
     */
    public void sendOrderToDevice(final int orderType) {
        Logger.d(TAG, "sendorderData----" + orderType);
        Logger.d(TAG, "SynBlueToothDataService.isSyncing:" + SynBlueToothDataService.isSyncing);
        if (BluetoothLeService.isUpdateFirmware) {///!!!!!!OTA升级
            Logger.i("OTA_test", "升级中,不能发送通知...!!!");
        } else if (SynBlueToothDataService.isSyncing) {
            this.orderType = orderType;
        } else {
            if (pushTimer != null) {
                pushTimer.cancel();
            }
            pushTimer = new Timer();
            pushTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    isPushingMsg = false;
                    Logger.e(TAG, "isPushingMsg false");
                }
            }, PUSH_TIME);


            mhander.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger.d(TAG, "sendorderData delay 2s");
                    if (mBluetoothLeService != null) {
                    	if("".equals(deviceType)){
                    		deviceType = PublicData.selectDeviceName;
                    	}
                        byte[] bytes = null;
                        switch (orderType) {
                            case 0:
                                bytes = getCallNameBytes();
                                Logger.i("test-mypush", "发送来电:" + (bytes != null));
                                break;
                            case 12:
                                bytes = new byte[]{110, 1, 29, 2, 64, 0, -113};
                                if (deviceType.equals("TIME") || deviceType.equals("LITE")
                                        || deviceType.equals("LITE WWW")) {
                                    bytes = new byte[]{110, 1, -77, 2, 64, 0, -113};
                                }
                                Logger.i("test-mypush", "发送挂断:" + (bytes != null));
                                break;
                            case 2:
                                bytes = getMisCallNameBytes();
                                mNum = ContactUtils.UpdateUnAnsweredCalls(getApplicationContext());
                                Logger.e(TAG, "===>>未接来电数量：" + mNum);
                                if(deviceType.equals("LITE") || deviceType.equals("TIME")) {
                                    bytes = new byte[]{110, 1, -77, 1, 2, (byte) mNum, -113};
                                }
                                if (deviceType.equals("LITE WWW")) {
                                    BluetoothLeService.MAX_PACKET_SIZE = 50;
                                    String sendName;
                                    if(gLastName!=null&&gLastName.length()!=0&&!gLastName.equals("")){
                                        sendName = gLastName;
                                    }else{
                                        sendName = gLastCallNo;
                                    }
                                    
                                    Logger.i(TAG, "===>>gLastName: " + gLastName);
                                    Logger.i(TAG, "===>>sendName: " + sendName);
                                    int len = sendName.getBytes().length;
                                    if(len > 40) {
                                        len = 40;
                                    }
                                    bytes = new byte[44];
                                    bytes[0] = (byte)0x6e;
                                    bytes[1] = (byte)0x01;
                                    bytes[2] = (byte)0xba;
                                    bytes[3] = (byte)len;
                                    System.arraycopy(sendName.getBytes(),0,bytes,4,len);
                                    bytes[bytes.length-1] = (byte)0x8f;
                                }
                                Logger.i("test-mypush", "发送未接来电:" + (bytes != null));
                                break;
                            case 9:
                                mNum = mailMsgCount;
                                if (deviceType.equals("TIME") || deviceType.equals("LITE")
                                        || deviceType.equals("LITE WWW")) {
                                    bytes = new byte[]{110, 1, -77, 1, 1, (byte) mNum, -113};
                                } else if (deviceType.equals("TOUCH") || deviceType.equals("SWIPE")) {
                                    bytes = new byte[]{110, 1, 29, 1, 1, (byte) mNum, -113};
                                } else {
                                    break;
                                }
                                break;
                            case 10:
                                mNum = calMsgCount;
                                if (deviceType.equals("TIME") || deviceType.equals("LITE")
                                        || deviceType.equals("LITE WWW")) {
                                    bytes = new byte[]{110, 1, -77, 1, 4, (byte) mNum, -113};
                                } else if (deviceType.equals("TOUCH") || deviceType.equals("SWIPE")  ) {
                                    bytes = new byte[]{110, 1, 29, 1, 4, (byte) mNum, -113};
                                } else {
                                    break;
                                }
                                break;
                            case 11:
                                Logger.v(TAG, "发送社交信息");
                                mNum = socMsgCount;
                                Logger.e(TAG, "Test" +deviceType);
                                if("".equals(deviceType)){
                                	deviceType = PublicData.selectDeviceName;
                                }
                                if (deviceType.equals("TIME") || deviceType.equals("LITE")
                                        || deviceType.equals("LITE WWW")) {
                                    bytes = new byte[]{110, 1, -77, 1, 32, (byte) mNum, -113};
                                } else if (deviceType.equals("TOUCH") || deviceType.equals("SWIPE")) {
                                    bytes = new byte[]{110, 1, 29, 1, 32, (byte) mNum, -113};
                                } else {
                                    break;
                                }
                                break;
                            case 5:
                                Logger.w(TAG, "发送短信内容");

                                // 计算未读短信
                                mNum = ContactUtils.UpdateUnreadMmsSms(getApplicationContext());
                                Logger.e(TAG, "==>>ContactUtils.UpdateUnreadMmsSms: " + mNum);
                                deviceType = (String) ConfigHelper.getSharePref(MyPushMsgService.this, "setting", "CURRENT_BIND_DEVICE_ITEM", ConfigHelper.DATA_STRING);
                                Logger.e(TAG, "==>>deviceType: " + deviceType);
                                if (deviceType.equals("TOUCH")) {
                                    if(curMsg == null) {
                                        break;
                                    }
                                    mBluetoothLeService.missSmsOrNameData(curMsg.name!=null?curMsg.name:curMsg.phoneNo);

                                    int delay_name = 4;
                                    int delay_content = 6;
                                    int delay_time = 2;
                                    try {
                                        delay_name = (curMsg.name!=null?curMsg.name:curMsg.phoneNo).getBytes("utf-8").length/12 + 1;
                                        if(delay_name > 8 ) {
                                            delay_name = 8;
                                        }
                                        delay_content = curMsg.content.getBytes("utf-8").length/12 + 1;
                                        if(delay_content > 8) {
                                            delay_content = 8;
                                        }
                                        Logger.i("test-data222:", "delay_name, delay_content, delay_time: "+delay_name+", "+delay_content+", "+delay_time);
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                    mhander.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            mBluetoothLeService.sendMisSmsData(curMsg.content);
                                        }
                                    }, delay_name * 1500);
                                    mhander.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            mBluetoothLeService.sendMisTime(curMsg.recvTimeMs);
                                        }
                                    },(delay_name + delay_content) *1500);
                                    mhander.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            mBluetoothLeService.otherMsgRemind(0x01, 0x08, mNum);
                                        }
                                    }, (delay_name + delay_content + delay_time) * 1500);
                                } else if(deviceType.equals("LITE")) {
                                    Logger.w(TAG, "发送短信内容L28T--");
                                    if(curMsg == null) {
                                        break;
                                    }
                                    if(curMsg.content == null) {
                                        Logger.w(TAG, "要发送短信未接条数" + mNum);
                                        break;
                                    }
                                    if(curMsg.name != null) {
                                        pullContents = curMsg.name + ": " + curMsg.content;
                                    } else{
                                        pullContents = curMsg.phoneNo + ": " + curMsg.content;
                                    }
                                    byte[] bytesMsg = new byte[59];
                                    bytesMsg[0] = (byte) 0x6e;
                                    bytesMsg[1] = (byte) 0x01;
                                    bytesMsg[2] = (byte) 0xb5;
                                    bytesMsg[3] = (byte) 0x01;
                                    bytesMsg[4] = (byte) 0x08;
                                    bytesMsg[5] = (byte) 0x01;
                                    bytesMsg[bytesMsg.length-1] = (byte) 0x8f;
                                    try {
                                        byte[] abytes = pullContents.getBytes("utf-8");
                                        if(abytes.length > 52) {
                                            System.arraycopy(abytes, 0, bytesMsg, 6, 52);
                                        } else {
                                            System.arraycopy(abytes, 0, bytesMsg, 6, abytes.length);
                                        }
                                        Logger.w(TAG, "要发送的命令是短信内容" + NumberUtils.bytes2HexString(bytesMsg));
                                        mBluetoothLeService.sendDataToPedometerl28T(bytesMsg);
                                        pullContents = null;
                                        break;
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                        Logger.e(TAG, "要发送短信未接条数");
                                    }
                                    Logger.w(TAG, "要发送短信未接条数" + mNum);
                                    break;
                                } else if(deviceType.equals("TIME")) {
                                    bytes = new byte[]{110, 1, -79, (byte)mNum, -113};
                                } else if(deviceType.equals("LITE WWW")) {
                                    Logger.w(TAG, "发送短信内容L39--SWIPE HR");
                                    try {
                                        if(curMsg == null || curMsg.content == null) {
                                            Logger.e("test-sms", "短信内容为空");
                                            Logger.e(TAG, "短信内容为空");
                                            return;
                                        }
                                        contentLen = curMsg.content.getBytes("utf-8").length;
                                        Logger.e(TAG, "contentLen=" + contentLen);
                                        BluetoothLeService.MAX_PACKET_SIZE = 90;
                                        if (contentLen < 40) {
                                            isTwoPackage = false;
                                            bytes = firstPackageBytes(contentLen);
                                        } else {
                                            isTwoPackage = true;
                                            bytes = firstPackageBytes(contentLen);
                                            if (bytes != null) {
                                                mBluetoothLeService.sendDataToPedometer(bytes);
                                                Logger.w(TAG, "要发送的命令是=" + NumberUtils.bytes2HexString(bytes));
                                            }
                                            Thread.sleep(500);
                                            return;
                                        }
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    if(curMsg == null) {
                                        break;
                                    }
                                    String sendName;
                                    if(curMsg.name != null && curMsg.name.length() > 0) {
                                        sendName = curMsg.name;
                                    } else {
                                        sendName = curMsg.phoneNo;
                                    }

                                    // 姓名加短信内容超过87个字节时，超过30个字节的姓名只发前30个字节
                                    int sendNameLen = sendName.getBytes().length > 30 && sendName.getBytes().length
                                            + curMsg.content.getBytes().length > 87 ? 30 : sendName.getBytes().length;
                                    int sendSize = sendNameLen +8 + curMsg.content.getBytes().length;
                                    if(curMsg.content.getBytes().length > 95){
                                        sendSize = sendNameLen + 8 + 95;
                                        Logger.e(TAG,"--->msg.length > 95");
                                    }
                                    bytes = new byte[sendSize];
                                    bytes[0] = 110;
                                    bytes[1] = 1;
                                    bytes[2] = (byte)0x2a;
                                    bytes[3] = (byte)(sendSize - 5);
                                    bytes[sendNameLen+4] = 32;
                                    bytes[sendNameLen+5] = 2;
                                    bytes[sendNameLen+6] = 58;
                                    bytes[sendSize - 1] = -113;

                                    int nameLen = sendName.getBytes().length;
                                    int contentLen = curMsg.content.getBytes().length;
                                    if (nameLen + contentLen > 87) {//姓名加短信内容超过87个字节时需截断
                                        if(nameLen > 30){
                                            System.arraycopy(sendName.getBytes(), 0, bytes, 4, 30);
                                            System.arraycopy(curMsg.content.getBytes(),0,bytes,4+ 30 + 3,Math.min(57, contentLen));
                                        }else{
                                            System.arraycopy(sendName.getBytes(), 0, bytes, 4, nameLen);
                                            System.arraycopy(curMsg.content.getBytes(), 0, bytes, nameLen + 7, 87 - nameLen);
                                        }

                                    } else {
                                        System.arraycopy(sendName.getBytes(), 0, bytes, 4, nameLen);
                                        System.arraycopy(curMsg.content.getBytes(), 0, bytes, nameLen + 7, contentLen);
                                    }

                                    Logger.e(TAG, "--->sendSize = "+ bytes.length);
                                }
                                break;
                            default:
                                break;
                        }

                        MyPushMsgService.this.orderType = -1;
                        if (bytes != null) {
                            if(orderType == 5 && curMsg != null) {
                                Logger.e(TAG, "111 时间:"+curMsg.recvTimeMs+" 内容:"+curMsg.content);
                                Logger.e(TAG, "222 时间:"+lastSendMsgTime+" 内容:"+lastSendMsgContent);
                                if(curMsg.recvTimeMs == lastSendMsgTime && curMsg.content.equals(lastSendMsgContent)) {
                                    Logger.e(TAG, "++++++++++++aa");
                                    return;
                                }
                            }
                            mBluetoothLeService.sendDataToPedometer(bytes);
                            if(orderType == 5 && curMsg != null) {
                                Logger.d(TAG,"orderType = 5/");
                                lastSendMsgTime = curMsg.recvTimeMs;
                                lastSendMsgContent = curMsg.content;
                            }
                        }
                    }
                }
            }, 1000);
        }
    }

    public void setPushCallName(String name) {
        byte[] bytes = new byte[56];
        bytes[0] = (byte) 0x6e;
        bytes[1] = (byte) 0x01;
        bytes[2] = (byte) 0xb2;
        bytes[bytes.length - 1] = (byte) 0x8f;
        byte[] abytes = name.getBytes();

        if (abytes.length < 52) {
            System.arraycopy(abytes, 0, bytes, 3, abytes.length);
        } else {
            System.arraycopy(abytes, 0, bytes, 3, 52);
        }
    }

    private byte[] firstPackageBytes(int contentLen) {
        int contenLen1;
        if(!isTwoPackage) {
            if(contentLen > 39) {
                contenLen1 = 39;
            } else {
                contenLen1 = contentLen;
            }
        } else {
            if(contentLen > 120){
                contenLen1 = 120;
            } else {
                contenLen1 = contentLen;
            }
        }

        byte[] bytes = new byte[85];
        try {
            String sendName;
            if(curMsg.name != null && curMsg.name.length() > 0) {
                sendName = curMsg.name;
            } else {
                sendName = curMsg.phoneNo;
            }

            int nameLen = sendName.getBytes("utf-8").length;
            if(nameLen > 40) {
                nameLen = 40;
            }
            bytes[0] = (byte) 0x6e;
            bytes[1] = (byte) 0x01;
            bytes[2] = (byte) 0xb6;
            if(isTwoPackage) {
                bytes[3] = (byte) 0x01;
            } else {
                bytes[3] = (byte) 0x81;
            }
            System.arraycopy(sendName.getBytes(),0,bytes,4,nameLen);
            bytes[44] = (byte) contenLen1;
            int i = contenLen1;
            if(isTwoPackage) {
                if(contenLen1 > 39){
                    i = 39;
                }
            }
            System.arraycopy(curMsg.content.getBytes("utf-8"),0,bytes,45,i);
            bytes[bytes.length-1] = (byte) 0x8f;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return bytes;
    }

    private byte[] secondPackageBytes(int contentLen) {
        int contentLen2 = contentLen-39; //第一包已发送39个字节的短信内容，所以要减去39
        if(contentLen2 <= 80) {
            contentLen2 = contentLen2;
        } else {
            contentLen2 = 80;
        }
        Logger.e(TAG, "contenLen2=" + contentLen2);

        byte[] bytes = new byte[85];
        try {
            bytes[0] = (byte) 0x6e;
            bytes[1] = (byte) 0x01;
            bytes[2] = (byte) 0xb6;
            bytes[3] = (byte)0x82;
            System.arraycopy(curMsg.content.getBytes("utf-8"),39,bytes,4,contentLen2);
            bytes[bytes.length-1] = (byte) 0x8f;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return bytes;
    }

    private byte[] getCallNameBytes() {
        Logger.d(TAG, "--->getCallNameBytes()");
        byte[] bytes = null;
        String sendName;
        if(gLastName!=null&&gLastName.length()!=0&&!gLastName.equals("")){
            sendName = gLastName;
        }else{
            sendName = gLastCallNo;
        }
        Logger.i(TAG, "===>>gLastName: " + gLastName);
        Logger.i(TAG, "===>>sendName: " + sendName);
        deviceType = (String) ConfigHelper.getSharePref(MyPushMsgService.this, "setting", "CURRENT_BIND_DEVICE_ITEM", ConfigHelper.DATA_STRING);
        Logger.e(TAG, "==>>deviceType: " + deviceType);
        if (deviceType.equals("TOUCH")) {
            if(gLastName == null) {
                return bytes;
            }
            mBluetoothLeService.inCallOrRecallData(0, sendName);
        } else if(deviceType.equals("LITE") || deviceType.equals("TIME")
                || deviceType.equals("LITE WWW")) {

            bytes = new byte[56];
            bytes [0] = (byte)0x6e;
            bytes [1] = (byte)0x01;
            bytes [2] = (byte)0xb2;
            int len = sendName.getBytes().length;
            byte[] nameBytes = sendName.getBytes();
            if(len>52) {
                len = 52;
            }
            System.arraycopy(nameBytes,0,bytes,3,len);
            bytes[bytes.length-1] = (byte)0x8f;
            mBluetoothLeService.writeDataToCharateristic1(bytes);
            bytes = null;
        } else {
            bytes = new byte[sendName.getBytes().length+5];
            bytes[0] = 110;
            bytes[1] = 1;
            bytes[2] = 28;
            bytes[3] = (byte)sendName.getBytes().length;
            bytes[bytes.length-1] = -113;
            System.arraycopy(sendName.getBytes(), 0, bytes, 4, sendName.getBytes().length);
        }
        return bytes;
    }

    private byte[] getMisCallNameBytes() {
        Logger.d(TAG, "--->getMisCallNameBytes()");
        byte[] bytes;
        String sendName;
        if(gLastName != null && !gLastName.equals("") && gLastName.length()!=0){
            sendName = gLastName;
        }else{
            sendName = gLastCallNo;
        }

        deviceType = (String) ConfigHelper.getSharePref(MyPushMsgService.this, "setting", "CURRENT_BIND_DEVICE_ITEM", ConfigHelper.DATA_STRING);
        Logger.e(TAG, "==>>deviceType: " + deviceType);
        if (deviceType.equals("TOUCH")) {
            int delay_name = 4;
            try {
                delay_name = sendName.getBytes("utf-8").length/12 + 1;
                if(delay_name > 8) {
                    delay_name = 8;
                }
                Logger.i("test-data222:", "delay_name :"+delay_name);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            mBluetoothLeService.missCallOrNameData(sendName);
            mhander.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBluetoothLeService.otherMsgRemind(0x01, 0x02, 1);
                }
            }, delay_name*1200+1000);
            bytes = null;
        } else {
            if(deviceType.equals("LITE") || deviceType.equals("TIME")
                    || deviceType.equals("LITE WWW")) {
                sendName = gLastCallNo;
            }
            Logger.i(TAG, "===>>gLastName: " + gLastName);
            Logger.i(TAG, "===>>sendName: " + sendName);
            bytes = new byte[sendName.getBytes().length+5];
            bytes[0] = 110;
            bytes[1] = 1;
            if(deviceType.equals("LITE") || deviceType.equals("TIME")
                    || deviceType.equals("LITE WWW")) {
                bytes[2] = (byte)0xb5;
            } else {
                bytes[2] = 40;
            }
            bytes[3] = (byte)sendName.getBytes().length;

            bytes[bytes.length-1] = -113;
            System.arraycopy(sendName.getBytes(), 0, bytes, 4, sendName.getBytes().length);
        }
        return bytes;
    }

    // 绑定蓝牙service
    public void bindLeService() {
        Intent gattServiceIntent = new Intent(getApplicationContext(), BluetoothLeService.class);
        bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
        final IntentFilter filter = BluetoothLeService.makeGattUpdateIntentFilter();
        filter.addAction("com.selnorex.new_notification_l28h");
        filter.addAction("com.selnorex.del_notification_l28h");
        registerReceiver(mGattUpdateReceiver, filter);
    }

    // 管理service的生命周期
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            Logger.i(TAG, "onServiceConnected()-->mBluetoothLeService=" + mBluetoothLeService);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBluetoothLeService = null;
            Logger.i(TAG, "Service DISCONNECT...");
        }
    };

    private final BroadcastReceiver mSyncFinishedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.i(TAG, "mSyncFinishedReceiver.action=" + action);
            if ("cn.threeplus.selnorex.pedometer.service.ACTION_SYNC_FINISHED".equals(action)) {
                sendOrderToDevice(orderType);
            }
        }
    };

    private BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	if (!PublicData.isSynningSportData || PublicData.isSynningSportData) {
        		String action = intent.getAction();
                Logger.i(TAG, "BroadcastReceiver.action=" + action);
        		
        		if ("cn.threeplus.selnorex.pedometer.service.ACTION_GATT_CONNECTED".equals(action)) {
        			Logger.d(TAG, "Connected......................");
        			mConnected = true;
        		} else if ("cn.threeplus.selnorex.pedometer.service.ACTION_GATT_DISCONNECTED".equals(action)) {
        			Logger.d(TAG, "DisConnected......................");
        			mConnected = false;

        			Logger.d(TAG, "need connected ...");
        			mBluetoothLeService.connect(mDeviceAddress, getApplicationContext(), false);
        		} else if ("cn.threeplus.selnorex.pedometer.service.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
        			Logger.d(TAG, "DISCOVERD......................");

        			Logger.d(TAG, "<<<==isNeedConnect:" + isNeedConnect);
        			if (isNeedConnect) {
        				isNeedConnect = false;
        				isPushingMsg = true;
        				sendOrderToDevice(sendOrderIndex);
        			}
        		} else if ("cn.threeplus.selnorex.pedometer.service.ACTION_DATA_AVAILABLE".equals(action)) {
        			if (!Needresponse) {
        				Logger.d(TAG, "--Not Need Response");
        			} else {
        				byte[] bytes = intent.getByteArrayExtra("cn.threeplus.selnorex.pedometer.service.EXTRA_DATA");
        				Logger.e(TAG, "+++获取到的数据2：" + NumberUtils.bytes2HexString(bytes));
        				parseBytesArray(bytes);
        			}
        		} else if (intent.getAction().equals("com.selnorex.new_notification_l28h")) {
                    String pkgName = intent.getStringExtra("event");
                    if(pkgName == null) {
                        return;
                    }
                    Logger.d("new-test3", "get event :" + pkgName);

                    if (pkgName.toLowerCase().contains("com.google.android.gm")) {
                        gmailCount++;
                        setSendIndex(9);
                      }
                      else if (pkgName.contains("com.outlook.Z7")) {
                        outlookcount++;
                        setSendIndex(9);
                      }
                      else if (pkgName.toLowerCase().contains("com.tencent.androidqqmail")) {
                        qqmailCount++;
                        setSendIndex(9);
                      }
                    
                    
                      else if (pkgName.toLowerCase().contains("com.android.calendar") ||
                              pkgName.toLowerCase().contains("com.bbk.calendar")  ||
                              pkgName.toLowerCase().contains("com.htc.calendar")  ||
                              pkgName.toLowerCase().contains("com.samsung.android.calendar") ||
                              pkgName.toLowerCase().contains("cn.nubia.calendar.preset")) {
                        androidCalCount++;
                        setSendIndex(10);
                      }
                      else if (pkgName.toLowerCase().contains("com.google.android.calendar")) {
                        gCalCount++;
                        setSendIndex(10);
                      }
                    
                    
                      else if (pkgName.toLowerCase().contains("com.tencent.qqlite")) {
                        qqLiteCount++;
                        setSendIndex(11);
                      }
                      else if (pkgName.toLowerCase().contains("com.tencent.mobileqq")) {
                        qqCount++;
                        setSendIndex(11);
                      }
                      else if (pkgName.toLowerCase().contains("com.facebook.katana") ||
                              pkgName.toLowerCase().contains("com.facebook.orca")) {
                        facebCount++;
                        setSendIndex(11);
                      }
                      else if (pkgName.toLowerCase().contains("com.twitter.android")) {
                        twitterCount++;
                        setSendIndex(11);
                      }
                      else if (pkgName.toLowerCase().contains("com.whatsapp")) {
                        whatAppCount++;
                        setSendIndex(11);
                      }
                      else if (pkgName.toLowerCase().contains("com.kakao.talk")) {
                        kakaoCount++;
                        setSendIndex(11);
                      }
                      else if (pkgName.toLowerCase().contains("com.tencent.mm")) {
                        weixiCount++;
                        setSendIndex(11);
                      }
                      else if (pkgName.toLowerCase().contains("jp.naver.line.android")) {
                        lineCount++;
                        setSendIndex(11);
                      }
                    
                      else if (pkgName.toLowerCase().contains("com.skype.android.verizon")) {
                        skype1Count++;
                        setSendIndex(11);
                      }
                      else if (pkgName.toLowerCase().contains("com.skype.polaris") ||
                              pkgName.toLowerCase().contains("com.skype.rover")  ||
                              pkgName.toLowerCase().contains("com.skype.raider")) {
                        skype2Count++;
                        setSendIndex(11);
                      }
                      else if (pkgName.toLowerCase().contains("com.instagram.android")) {
                        instCount++;
                        setSendIndex(11);
                      }
                    
                      if (sendOrderIndex >= -1) {
                        sendOrderType = 3;
                        refreshMsgCount();
                        Logger.d("new-test3", "add noti:  :" + pkgName + ":sendindex :" + sendOrderIndex);
                        
                        boolean is_email_on = false;
                        boolean is_soc_on = false;
                        boolean is_cal_on = false;
                        try{
                          is_email_on = (Boolean) ConfigHelper.getSharePref(getApplicationContext(), "setting", "NOTI_EMAILSW_ITEM_KEY", ConfigHelper.DATA_BOOLEAN);
                          is_soc_on = (Boolean) ConfigHelper.getSharePref(getApplicationContext(), "setting", "NOTI_SOCSW_ITEM_KEY", ConfigHelper.DATA_BOOLEAN);
                          is_cal_on = (Boolean) ConfigHelper.getSharePref(getApplicationContext(), "setting", "NOTI_CALSW_ITEM_KEY", ConfigHelper.DATA_BOOLEAN);
                          Logger.i(TAG, "===>>is_email: " + is_email_on + ", is_soc_on: "+is_soc_on+", is_cal_on: "+is_cal_on);
                        }catch(Exception e){
                          
                        }
                        
                        if((sendOrderIndex == 9  && is_email_on == true) || 
                            (sendOrderIndex == 10 && is_cal_on == true) || 
                            (sendOrderIndex == 11 && is_soc_on == true)) {
                        
                          isNeedConnect = true;
                          Needresponse = true;
                          mDeviceAddress = (String) ConfigHelper.getSharePref(getApplicationContext(), "setting", "MAC_KEY", ConfigHelper.DATA_STRING);

                          mBluetoothLeService.NeedSynTime = false;
                          mDeviceAddress = (String) ConfigHelper.getSharePref(getApplicationContext(), "setting", "MAC_KEY", ConfigHelper.DATA_STRING);

                          if (mBluetoothLeService.isConnected) {// 已连接则直接发送
                            Logger.d(TAG, "already connected ...");
                            isPushingMsg = true;
                            sendOrderToDevice(sendOrderIndex);
                          } else {// 若没有连接，则开始连接设备
                            Logger.d(TAG, "need connected ...");
                            mBluetoothLeService.connect(mDeviceAddress, getApplicationContext(), false);
                          }
                        }
                      }
                } else if (intent.getAction().equals("com.selnorex.del_notification_l28h")) {
                    String pkgName = intent.getStringExtra("event");
                    if(pkgName == null) {
                        return;
                    }
                    
                  if (pkgName.toLowerCase().contains("com.google.android.gm")) {
                    gmailCount = 0;
                  }
                  else if (pkgName.contains("com.outlook.Z7")) {
                    outlookcount = 0;
                  }
                  else if (pkgName.toLowerCase().contains("com.tencent.androidqqmail")) {
                    qqmailCount = 0;
                  }
                
                  else if (pkgName.toLowerCase().contains("com.android.calendar") ||
                          pkgName.toLowerCase().contains("com.bbk.calendar")  ||
                          pkgName.toLowerCase().contains("com.htc.calendar")  ||
                          pkgName.toLowerCase().contains("com.samsung.android.calendar") ||
                          pkgName.toLowerCase().contains("cn.nubia.calendar.preset")) {
                    androidCalCount = 0;
                  }
                  else if (pkgName.toLowerCase().contains("com.google.android.calendar")) {
                    gCalCount = 0;
                  }
                
                
                  else if (pkgName.toLowerCase().contains("com.tencent.qqlite")) {
                    qqLiteCount = 0;
                  }
                  else if (pkgName.toLowerCase().contains("com.tencent.mobileqq")) {
                    qqCount = 0;
                  }
                  else if (pkgName.toLowerCase().contains("com.facebook.katana") ||
                          pkgName.toLowerCase().contains("com.facebook.orca")) {
                    facebCount = 0;
                  }
                  else if (pkgName.toLowerCase().contains("com.twitter.android")) {
                    twitterCount = 0;
                  }
                  else if (pkgName.toLowerCase().contains("com.whatsapp")) {
                    whatAppCount = 0;
                  }
                  else if (pkgName.toLowerCase().contains("com.kakao.talk")) {
                    kakaoCount = 0;
                  }
                  else if (pkgName.toLowerCase().contains("com.tencent.mm")) {
                    weixiCount = 0;
                  }
                  else if (pkgName.toLowerCase().contains("jp.naver.line.android")) {
                    lineCount = 0;
                  }
                
                  else if (pkgName.toLowerCase().contains("com.skype.android.verizon")) {
                    skype1Count = 0 ;
                  }
                  else if (pkgName.toLowerCase().contains("com.skype.polaris") ||
                          pkgName.toLowerCase().contains("com.skype.rover")  ||
                          pkgName.toLowerCase().contains("com.skype.raider")) {
                    skype2Count = 0;
                  }
                  else if (pkgName.toLowerCase().contains("com.instagram.android")) {
                    instCount = 0;
                  }
                
                    if (sendOrderIndex >= -1) {
                      Logger.d("new-test3", "add noti:  :" + pkgName + ":sendindex :" + sendOrderIndex);
                      Logger.d("new-test3", "remove noti: " + pkgName);
                    }
                }
        	}
        }
    };

    // 隐藏来电图标
    private void hideCallingICON() {
        Logger.e(TAG, "==>>hideCallingICON");
        isPushingMsg = true;
        Logger.e(TAG, "==>>isPushingMsg:2 " + isPushingMsg);

        if (pushTimer != null) {
            pushTimer.cancel();
        }
        pushTimer = new Timer();
        pushTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                isPushingMsg = false;
                Logger.e(TAG, "isPushingMsg(call) false");
            }
        }, PUSH_TIME);

        try {
            boolean is_callpush = (Boolean) ConfigHelper.getSharePref(getApplicationContext(), "setting", "NOTI_CALLSW_ITEM_KEY", ConfigHelper.DATA_BOOLEAN);
            if (!is_callpush) {
                Logger.d(TAG, "call notification disable");
            } else {
                isNeedConnect = true;
                Needresponse = true;
                String mDeviceAddress = (String) ConfigHelper.getSharePref(getApplicationContext(), "setting", "MAC_KEY", ConfigHelper.DATA_STRING);
                mBluetoothLeService.NeedSynTime = false;
                setSendIndex(12);
                if (mBluetoothLeService.isConnected) {// 已连接则直接发送
                    Logger.d(TAG, "already connected ...");
                    sendOrderToDevice(sendOrderIndex);
                    isPushingMsg = true;
                } else {// 若没有连接，则开始连接设备
                    Logger.d(TAG, "need connected ...");
                    mBluetoothLeService.connect(mDeviceAddress, getApplicationContext(), false);
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }


    int mNum=0;
    private Uri SMS_INBOX = Uri.parse("content://sms/inbox");

    public Msginfo getSmsFromPhone() {
        Msginfo msg = null;
        try {
            msg = new Msginfo();
            ContentResolver cr = getContentResolver();
            String[] projection = new String[]{"address", "person", "body", "date"};
            String where = " type = 1 and read = 0 and  date >  "
                    + (System.currentTimeMillis() - 30 * 1000);
            Cursor cur = cr.query(SMS_INBOX, projection, where, null, "date desc");
            if (null == cur){
                return null;
            }else {
                String number = null;
                String name  = null;
                String body = null;
                if (cur.moveToNext()) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                    number = cur.getString(cur.getColumnIndex("address"));//手机号
                    name = "1";
                    try {
                        name = getContactNameByNumber(getApplicationContext(), number);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    body = cur.getString(cur.getColumnIndex("body"));
                    Date date = new Date(cur.getLong(cur.getColumnIndex("date")));//时间
                    String time = sdf.format(date);
                    msg.name = name;
                    msg.phoneNo = number;
                    msg.content = body;
                    msg.recvTimeMs = cur.getLong(cur.getColumnIndex("date"));
                    msg.contentindex = 1;
                    msg.nameindex = 1;
                    if (name == null) {//No name
                        msg.namePacketCount = 1;
                    } else {
                        if (name.getBytes().length > 57) {//either One packet or Two packets
                            msg.namePacketCount = 2;
                        } else {
                            msg.namePacketCount = 1;
                        }
                    }
                    if (body == null) {//No body
                        msg.contentPacketCount = 1;
                    } else {
                        if (body.getBytes().length > 57) {//either One packet or Two packets
                            msg.contentPacketCount = 2;
                        } else {
                            msg.contentPacketCount = 1;
                        }
                    }
                }else {
                    msg = null;
                }
                cur.close();
            }
        } catch (Exception e) {
            msg = null;
        }

        return msg;
    }

    class Msginfo {
        public String name;
        public String phoneNo;
        public String content;
        public long recvTimeMs;

        public int nameindex = 1;
        public int namePacketCount = 1;
        public int contentindex = 1;
        public int contentPacketCount = 1;

        @Override
        public String toString() {
            return "name: " + name + ", phoneNo: " + phoneNo + ", content: " + content + ", recvTimeMs; " + recvTimeMs + "(" + NumberUtils.timeStamp2format(recvTimeMs / 1000) + ")";
        }
    }

    /*
     * path经常用到/contacts/phones/filter/要查询的电话号码
     */
    private String getContactNameByNumber(Context context, String number)
            throws Exception {
        try {
            Uri personUri = Uri.parse("content://com.android.contacts/"
                    + "data/phones/filter/" + number);
            
            ContentResolver cr = context.getContentResolver();
            Cursor cursor = cr.query(personUri, new String[]{
                    android.provider.ContactsContract.PhoneLookup.DISPLAY_NAME}, null,
                    null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String name = cursor.getString(0);
                Logger.i(TAG, name);
                if (name != null) {
                    cursor.close();
                    return name;
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {

        }
        return null;

    }

    private String bytes2HexString(byte[] b) {
        String ret = "";
        if (b != null) {
            for (int i = 0; i < b.length; i++) {
                String hex = Integer.toHexString(b[i] & 0xFF);

                if (hex.length() == 1) {
                    hex = '0' + hex;
                }
                ret += hex.toUpperCase();
            }
        }

        return ret;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.e(TAG, "===>>MyPushMsgService Create.............");

        lastSyncCheckTimeStamp = System.currentTimeMillis() - 50000;

        deviceType = (String) ConfigHelper.getSharePref(MyPushMsgService.this, "setting", "CURRENT_BIND_DEVICE_ITEM", ConfigHelper.DATA_STRING);
        Logger.e(TAG, "==>>deviceType: " + deviceType);

        smsList = new ArrayList<Msginfo>();

        getPhoneStatus();
        registerObserver();
        bindLeService();


        unReadsmsNum = ContactUtils.UpdateUnreadMmsSms(getApplicationContext());
        Logger.e("", "未读短信===" + unReadsmsNum);


        tm = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
        customPhoneListener = new MyCallListener(this);
        tm.listen(customPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);

        initReceiver();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.e(TAG, "===>>MyPushMsgService: timer.schedule");
        if (syncCheckTimer != null) {
            syncCheckTimer.cancel();
        }

        syncCheckTimer = new Timer();
        syncCheckTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                if (System.currentTimeMillis() - recentSetTime > 8000) {
                    sendOrderIndex = NO_RESPOND;
                }
                if (PublicData.isSynningSportData) {
                    return;
                } else  if (PublicData.isScreenOn && (!isPushingMsg)) {
                    lastSyncCheckTimeStamp = System.currentTimeMillis();

                    boolean isAwaysOn = true; // 24小时连接：所有型号默认都是true

                    String sn = (String) ConfigHelper.getSharePref(PublicData.appContext2, "setting", PublicData.CURRENT_BIND_ID_ITEM, ConfigHelper.DATA_STRING);
                    boolean isBinded = (sn == null || "".equals(sn)) ? false : true;

                    Logger.d(TAG, "===>>isBinded:" + isBinded + "  isAwaysOn:" + isAwaysOn);
                }
            }
        }, 1000, AUTOSYN_INTERVAL * 1000);

        // 注册步数同步完毕广播接收器
        IntentFilter filter = new IntentFilter("cn.threeplus.selnorex.pedometer.service.ACTION_SYNC_FINISHED");
        registerReceiver(mSyncFinishedReceiver, filter);

        return START_STICKY;
    }
    private void setSendIndex(int i) {
        recentSetTime = System.currentTimeMillis();
        sendOrderIndex = i;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterObserver();
        tm.listen(customPhoneListener, PhoneStateListener.LISTEN_NONE);
        unReceiver();
        BluetoothLeService.isConnected = false;
        unbindService(mServiceConnection);
        if (mBluetoothLeService != null) {
            mBluetoothLeService.real_close();
        }
        unregisterReceiver(mGattUpdateReceiver);
        unregisterReceiver(mSyncFinishedReceiver);

        Logger.e(TAG, "===>>MyPushMsgService: timer.cancel");
        syncCheckTimer.cancel();
        syncCheckTimer = null;
    }

    private void unregisterObserver() {
        getContentResolver().unregisterContentObserver(
                mSmsMmsObserver);
    }

    private void registerObserver() {
        getContentResolver()
                .registerContentObserver(
                        Uri.parse("content://sms"),
                        true,
                        mSmsMmsObserver);
    }

    private class SmsMmsContentObserver extends ContentObserver {

        public SmsMmsContentObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {

            Logger.e(TAG, "===>>回调onChange" + selfChange);
            getPhoneStatus();
            if (isEnablesms == 0) {
                return;
            } else {
                int mNum = ContactUtils.UpdateUnreadMmsSms(getApplicationContext());
                Logger.e(TAG, "===>>未读短信: " + mNum + ", 已存: " + unReadsmsNum);
                if (mNum < unReadsmsNum) {
                    unReadsmsNum = mNum; // 未读数减少不是新短信，已存数改为当前未读数
                    Logger.e(TAG, "===>>重置已存: " + unReadsmsNum);
                }

                if(deviceType.equals("LITE WWW") || mNum != unReadsmsNum) {
                    Msginfo msg = getSmsFromPhone();

                    if (mNum > 0 && mNum >= unReadsmsNum) {
                        Logger.e(TAG, "===>>新短信: " + msg);
                        if (isSendingSms) {// 如正在发送短信，则将未读短信存入队列
                            smsList.add(msg);
                            Logger.e(TAG, "===>>正在发送短信， 存入队列: " + msg);
                            if (!deviceType.equals("LITE")&&!deviceType.equals("LITE WWW")) {
                                unReadsmsNum = mNum;
                                return;
                            }
                        }
                        isSendingSms = true;
                        isPushingMsg = true;
                        Logger.e(TAG, "==>>isPushingMsg:5 " + isPushingMsg);


                        if (pushTimer != null) {
                            pushTimer.cancel();
                        }
                        pushTimer = new Timer();
                        pushTimer.schedule(new TimerTask() {

                            @Override
                            public void run() {
                                isPushingMsg = false;
                                isSendingSms = false;

                                Logger.e(TAG, "===>>短信全发送完");
                            }
                        }, PUSH_TIME);


                        curMsg = getSmsFromPhone();
                        if (showDebugToast)
                            Toast.makeText(getApplicationContext(), "  新短信数：" + mNum + "," + curMsg.content, Toast.LENGTH_LONG).show();


                        sendOrderType = 2;
                        setSendIndex(5);
                        if (mBluetoothLeService != null) {
                            isNeedConnect = true;
                            Needresponse = true;
                            String mDeviceAddress = (String) ConfigHelper.getSharePref(getApplicationContext(), "setting", "MAC_KEY", ConfigHelper.DATA_STRING);
                            mBluetoothLeService.NeedSynTime = false;
                            if (mBluetoothLeService.isConnected) {// 已连接则直接发送
                                Logger.d(TAG, "already connected ...");
                                sendOrderToDevice(sendOrderIndex);
                                isPushingMsg = true;
                            } else {// 若没有连接，则开始连接设备
                                Logger.d(TAG, "need connected ...");
                                mBluetoothLeService.NeedSynTime = false;
                                mBluetoothLeService.connect(mDeviceAddress, getApplicationContext(), false);
                            }
                        }

                    } else if (mNum < unReadsmsNum) {
                        if (showDebugToast)
                            Toast.makeText(getApplicationContext(), "未读短信数：" + mNum, Toast.LENGTH_SHORT).show();
                    }
                    Logger.e(TAG, "===>>发完一条，未读短信: " + mNum + ", 已存: " + unReadsmsNum);
                    unReadsmsNum = mNum;
                    super.onChange(selfChange);
                }
            }
        }
    }

    private void unReceiver() {

    }

    private void initReceiver() {

    }

    class MyCallListener extends PhoneStateListener {
        private static final String TAG = "MyCallListener";
        private Context context;
        private String lastCallNo;

        public MyCallListener(Context context) {
            this.context = context;
        }

        @Override
        public void onCallStateChanged(int state, final String incomingNumber) {
            Logger.d(TAG, "--->onCallStateChanged()");
            if (Math.abs(System.currentTimeMillis() - lastCallstateTimeStamp) < 500) {
                Logger.d(TAG, "state change interval too fast, Skip...");
                Logger.d("test-mypush", "state change interval too fast, Skip...");
                return;
            } else {
                lastCallstateTimeStamp = System.currentTimeMillis();
            }
            Logger.v(TAG, "<<==CallListener call state changed : " + incomingNumber);
            getPhoneStatus();
            Logger.d(TAG, "<<==state:" + state + "  " + lastCallNo);

            // 检测到挂机，发送未接来电
            if (lastetState == TelephonyManager.CALL_STATE_RINGING &&
                    state == TelephonyManager.CALL_STATE_IDLE) {
                String name = "";
                try {
                    name = getContactNameByNumber(context, lastCallNo);// 获取联系人姓名
                    Logger.d(TAG, "===>>0name: " + name);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (showDebugToast)
                    Toast.makeText(context, "：未接号码:" + lastCallNo + "   " + name, Toast.LENGTH_SHORT).show();
                lastetState = state;  /*当检测到挂机时把状态改为空闲，以防重复发送未接来电*/
                if (isEnableMiscall == 1) {
                    mhander.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mBluetoothLeService == null) {
                                Logger.d(TAG, "xxxxxxxmBlueToothService is Null");
                            } else {
                                isNeedConnect = true;
                                Needresponse = true;
                                mDeviceAddress = (String) ConfigHelper.getSharePref(getApplicationContext(), "setting", "MAC_KEY", ConfigHelper.DATA_STRING);
                                mBluetoothLeService.NeedSynTime = false;
                                setSendIndex(2);
                                if (mBluetoothLeService.isConnected) {// 已连接则直接发送
                                    Logger.d(TAG, "already connected ...");
                                    sendOrderToDevice(sendOrderIndex);
                                    isPushingMsg = true;
                                } else {// 若没有连接，则开始连接设备
                                    Logger.d(TAG, "need connected ...");
                                    mBluetoothLeService.connect(mDeviceAddress, getApplicationContext(), false);
                                }
                            }
                        }

                    }, 1000);
                }
            }

            lastetState = state;
            switch (state) {
                // 响铃状态
                case TelephonyManager.CALL_STATE_RINGING:
                    if (deviceType.equals("TOUCH")) {
                        ConfigHelper.setSharePref(context, "setting", "NOTI_CALLSW_ITEM_KEY", true);
                    }
                    Logger.w(TAG, "来电Number" + incomingNumber);

                    if (incomingNumber != null) {
                        lastCallNo = incomingNumber;
                    }

                    String name = "";
                    try {
                        name = getContactNameByNumber(context, lastCallNo);// 获取联系人姓名
                        Logger.d(TAG, "===>>1name: " + name);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // 来电号码为空时使用默认号码
                    if (lastCallNo == null || lastCallNo.length() <= 2)
                        lastCallNo = "00000000000";

                    if (lastCallNo != null && lastCallNo.length() > 2) {
                        gLastCallNo = lastCallNo;
                        gLastName = name;

                        boolean is_callpush = (Boolean) ConfigHelper.getSharePref(context, "setting", "NOTI_CALLSW_ITEM_KEY", ConfigHelper.DATA_BOOLEAN);
                        if (!is_callpush) {
                            Logger.d(TAG, "call notification disable");
                            break;
                        } else {
                            Logger.d(TAG, "incoming call" + incomingNumber + " , now connect bluetooth device..");
                            gLastCallNo = lastCallNo;
                            if (name != null && name.length() > 0) {
                                gLastName = name;
                                Logger.d(TAG, "incoming name is " + gLastName);
                            } else {
                                name = "";
                            }

                            gLastName = name;
                            isNeedConnect = true;
                            Needresponse = true;
                            String mDeviceAddress = (String) ConfigHelper.getSharePref(context, "setting", "MAC_KEY", ConfigHelper.DATA_STRING);
                            mBluetoothLeService.NeedSynTime = false;
                            setSendIndex(0);
                            if (mBluetoothLeService.isConnected) {// 已连接则直接发送
                                Logger.d(TAG, "already connected ...");
                                sendOrderToDevice(sendOrderIndex);
                                isPushingMsg = true;
                            } else {// 若没有连接，则开始连接设备
                                Logger.d(TAG, "need connected ...");
                                mBluetoothLeService.connect(mDeviceAddress,
                                        getApplicationContext(), false);
                            }
                        }
                        Logger.d(TAG, "<<==RINGING");
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    if (isFirstEntry) {
                        isFirstEntry = false;
                    } else {
                        if (deviceType.equals("SWIPE") || deviceType.equals("TIME") || deviceType.equals("LITE") || deviceType.equals("LITE WWW")) {
                            hideCallingICON();
                        }
                    }
                    Logger.d(TAG, "call notification     IDLE");
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Logger.d(TAG, "call notification    OOFHOK");
                    if (deviceType.equals("SWIPE") || deviceType.equals("TIME") || deviceType.equals("LITE") || deviceType.equals("LITE WWW")) {
                        hideCallingICON();
                    }
                    Logger.d(TAG, "<<==OFFHOOK");
                    break;
            }
        }
    }

    private Timer syncCheckTimer = null;


    class UnAnsCall {
        public String name = "";
        public String callNo = "";
        public int namePacketCount = 1;
        public int nameIndex = 1;
        public UnAnsCall() { }
    }
}
