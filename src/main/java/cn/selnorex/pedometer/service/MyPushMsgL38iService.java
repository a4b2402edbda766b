package cn.selnorex.pedometer.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.provider.CallLog;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import apps.utils.ConfigHelper;
import apps.utils.Logger;
import apps.utils.PublicData;

import cn.selnorex.pedometer.Contact.ContactUtils;
import cn.selnorex.pedometer.application.GlobalApp;
import cn.selnorex.pedometer.protocol.AboutMsgPush.MsgCountPush;
import cn.selnorex.pedometer.protocol.AboutMsgPush.PhoneNamePush;
import cn.selnorex.pedometer.protocol.AboutMsgPush.SmsPush;
import cn.selnorex.pedometer.protocol.BluetoothUtil;
import cn.selnorex.pedometer.protocol.Commands;
import cn.selnorex.pedometer.protocol.IResultCallback;
import cn.selnorex.pedometer.protocol.Leaf;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Every packet built here passes this service as its IResultCallback, so onSuccess and onFaild
 * below receive the outcome of each packet sent.
 */
public class MyPushMsgL38iService extends Service  implements IResultCallback{

    private static final String TAG ="MyPushMsgL38iService" ;
    /**
     * Last unread SMS/MMS count seen; the observer pushes the newest message only when a fresh
     * count differs from it, and onSuccess sends it to the device as the SMS count.
     */
    private static int unReadsmsNum= 0;
    private TelephonyManager tm;
    private MyCallListener customPhoneListener;	//来电监听
    /**
     * The six switches from here to is_cal_on are loaded by getNotifyStatus and are re-read before
     * each push, so a settings change takes effect without restarting the service.
     */
    private boolean isEnablesms = false;
    private boolean isEnableCall = false;
    private boolean isEnableMiscall = false;
    /**
     * Previous call state, kept across callbacks to spot a missed call as RINGING followed
     * directly by IDLE.
     */
    private static int lastState = TelephonyManager.CALL_STATE_IDLE;
    /**
     * Time of the last handled call-state change; a change arriving within 200 ms of it is
     * ignored.
     */
    private long lastCallstateTimeStamp;

    private boolean is_email_on=false;
    private boolean is_soc_on=false;
    private boolean is_cal_on=false;

    /**
     * Category totals, recomputed only by refreshMsgCount from the per-app counters below.
     */
    private static  int  calMsgCount=0;
    private static  int  mailMsgCount=0;
    private static  int  socMsgCount=0;
    /**
     * Time the timer last started an auto sync; onCreate sets it 50 s in the past, so the first
     * sync can start about 11 s after creation (50 000 + 11 000 ms gives 61 whole seconds, the
     * first value above 60).
     */
    private static  long lastSyncCheckTimeStamp =0;

    /**
     * Set in onCreate and cleared to null in onDestroy, so it is null whenever no instance has
     * been created or the last one is destroyed.
     */
    public static MyPushMsgL38iService myPushMsgL38iService = null;
    /**缓存最后一次来电信息**/
    private String gLastCallNo  = "";
    /**
     * Filled on RINGING and kept until the next ring, so the missed-call push sent on a later IDLE
     * can still name the caller.
     */
    private String gLastName = "";
    /**
     * Last count of new missed calls read from the call log; a fresh count is pushed only when it
     * differs from this one and is above zero.
     */
    private static int missCallNum=0;
    private Timer syncCheckTimer = null;
    /**
     * Compared with whole seconds from integer division using '>', so the real gap is at least 61
     * s.
     */
    private static final int AUTOSYN_INTERVAL = 60;	//秒为单位


    /**
     * Each per-app counter goes up by one for every new notification from its package and drops to
     * 0 when one is removed (see sendOtherMsg); refreshMsgCount sums them into the category
     * totals.
     */
    private static int outlookcount=0;
    private static int qqmailCount=0;
    private static int mail139Count=0;
    private static int sinamailCount=0;
    private static int wpsmailCount=0;
    private static int yahoomailCount=0;
    private static int netmailCount=0;
    private static int gmailCount=0;
    private static int samsungmailCount=0;
    private static int androidCalCount=0;
    private static int gCalCount=0;
    private static int qqLiteCount=0;
    private static int qqCount=0;
    private static int facebCount=0;
    private static int facebMsgCount=0;
    private static int twitterCount=0;
    private static int whatAppCount=0;
    private static int weixiCount=0;
    private static int lineCount=0;
    private static int skype1Count=0;
    private static int skype2Count=0;
    private static int instCount=0;
    private static int viberCount=0;
    private static int snapchatCount=0;
    private static int hangoutsCount=0;
    private static int linkedinCount=0;
    private static int uberCount=0;


    /**
     * Returns null, so clients cannot bind; the service only runs when started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    /**
     * Must run after a per-app counter changes and before a total is sent; sendOtherMsg calls it
     * right before building packets. Totals are cast to byte when sent, so a sum above 127 wraps,
     * e.g. 200 becomes -56.
     */
    private void refreshMsgCount(){
       Logger.i("","refreshMsgCount");
//        邮件个数 算上 outlookcount、qqmailCount、mail139Count、sinamailCount、wpsmailCount、 yahoomailCount、 netmailCount、gmailCount、samsungmailCount
        mailMsgCount=outlookcount+qqmailCount+mail139Count+sinamailCount+wpsmailCount+
                yahoomailCount+netmailCount+gmailCount+samsungmailCount;
//        日历个数 androidCalCount、gCalCount
        calMsgCount=androidCalCount+gCalCount;
//        社交个数 qqLiteCount、qqCount、facebCount、facebMsgCount、twitterCount、lineCount、whatAppCount、weixiCount、skype1Count、skype2Count、instCount、viberCount、snapchatCount、hangoutsCount、linkedinCount、uberCount
        socMsgCount=qqLiteCount+qqCount+facebCount+facebMsgCount+twitterCount+lineCount+whatAppCount+weixiCount+skype1Count+skype2Count
                +instCount+viberCount+snapchatCount+hangoutsCount+linkedinCount+uberCount;
    }


    /**
     * Reads from the "setting" preference file through the application context; each caller casts
     * the returned Object to the type it asked for.
     */
    private Object getSharePref(String key,int type){
        return ConfigHelper.getSharePref(GlobalApp.globalApp.getApplicationContext(), "setting", key, type);
    }
    /**
     * Called from onCreate, the SMS observer, the call listener and sendOtherMsg, so every push
     * decision uses the current switch values.
     */
    private void getNotifyStatus(){
       Logger.i("","getNotifyStatus");
        isEnableCall = (boolean) getSharePref("NOTI_CALLSW_ITEM_KEY", ConfigHelper.DATA_BOOLEAN);
        isEnableMiscall = (boolean) getSharePref("NOTI_MISCALLSW_ITEM_KEY", ConfigHelper.DATA_BOOLEAN);
        isEnablesms = (boolean) getSharePref("NOTI_SMSSW_ITEM_KEY", ConfigHelper.DATA_BOOLEAN);
        is_email_on = (boolean) getSharePref("NOTI_EMAILSW_ITEM_KEY", ConfigHelper.DATA_BOOLEAN);
        is_soc_on = (boolean) getSharePref("NOTI_SOCSW_ITEM_KEY", ConfigHelper.DATA_BOOLEAN);
        is_cal_on = (boolean) getSharePref("NOTI_CALSW_ITEM_KEY", ConfigHelper.DATA_BOOLEAN);
        Logger.i(TAG, "通知设置状态 "+
                "来电("+isEnableCall+")"+" "+
                "未接来电("+isEnableMiscall+")"+" "+
                "短信("+isEnablesms+")"+" "+
                "社交("+is_soc_on+")"+" "+
                "邮件("+is_email_on+")"+" "+
                "日历("+is_cal_on+")");
    }

    /**
     * The same instance must be passed to register and unregister, so it is created once with the
     * service.
     */
    private final ContentObserver mSmsMmsObserver = new SmsMmsContentObserver();

    /**
     * Steps run in order: sync timestamp, static instance, switches, SMS observer, unread-SMS and
     * missed-call baselines, call listener, sync timer, then the broadcast receiver.
     */
    @Override
    public void onCreate() {
        super.onCreate();
         Logger.i("","MyNotiPushService  Create.............");
        lastSyncCheckTimeStamp = System.currentTimeMillis() - 50 * 1000;
        myPushMsgL38iService=this;
        getNotifyStatus();
        //注册短信内容观察者
        getContentResolver().registerContentObserver(Uri.parse("content://sms"), true, mSmsMmsObserver);
        // Baseline for the observer; without it the first change of any kind would look like a new
        // message.
        unReadsmsNum = ContactUtils.UpdateUnreadMmsSms(getApplicationContext());
        // Baseline for missed-call comparisons in onSuccess and sendCallAndSMS.
        missCallNum = getMissCallCount(getApplicationContext());
        tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        customPhoneListener = new MyCallListener();
        tm.listen(customPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);	//注册来电监听
        //每秒轮询一次，距上次检测超过60秒则检查是否需要同步数据
        syncCheckTimer = new Timer();
        // First tick after 1 s, then one every second, each on the Timer's own background thread.
        syncCheckTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                // All three must hold: no command sent through BluetoothLeL38IService for over 60
                // s, over 60 whole seconds since the last auto sync, and no sport sync in
                // progress; Math.abs keeps a backward clock change from blocking the check.
                if (Math.abs(System.currentTimeMillis() - BluetoothLeL38IService.lastSendCommandTime) > 60 * 1000
                        && Math.abs(System.currentTimeMillis() - lastSyncCheckTimeStamp) / 1000 > AUTOSYN_INTERVAL
                        && !PublicData.isSynningSportData ) {
                    // The auto-sync switch is read through PublicData.appContext2, not through
                    // getSharePref.
                    boolean  isAwaysOn = (boolean) ConfigHelper.getSharePref(PublicData.appContext2, "setting", "AUTO_SYNC_KEY", ConfigHelper.DATA_BOOLEAN);
                    if(isAwaysOn){
                        // Stamped before the bound-device check, so with no bound device the timer
                        // still waits another 61 s before checking again.
                        lastSyncCheckTimeStamp = System.currentTimeMillis();
                        // An empty bound-device id means no device is bound, and no sync is
                        // started.
                        String sn = (String) getSharePref(PublicData.CURRENT_BIND_ID_ITEM, ConfigHelper.DATA_STRING);
                        if (!TextUtils.isEmpty(sn)) {
                            Intent intent =new Intent(getApplicationContext(), SynBlueToothDataL38iService.class);
                            stopService(intent);
                            try {
                                // Pauses between stopping and restarting the sync service; it
                                // sleeps the Timer thread, so only later ticks are delayed.
                                Thread.sleep(500);
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }
                            Logger.d(TAG, "自动同步开始...");
                            startService(intent);
                        }
                    }

                }
            }
        }, 1000, 1000);

        // Besides the GATT update actions, the receiver listens for the two notification actions;
        // onReceive acts only on those two.
        IntentFilter filter = BluetoothLeL38IService.makeGattUpdateIntentFilter();
        filter.addAction("com.selnorex.new_notification_l28h");
        filter.addAction("com.selnorex.del_notification_l28h");
        registerReceiver(mGattUpdateReceiver, filter);
    }

    @Override
    public void onDestroy() {
        // Tears down what onCreate set up: the receiver, the SMS observer, the timer and the phone
        // listener.
        super.onDestroy();
       Logger.i("","MyPushMsgL38iService 服务已销毁");
        myPushMsgL38iService = null;
        unregisterReceiver(mGattUpdateReceiver);

        //注销短信内容观察者
        getContentResolver().unregisterContentObserver(mSmsMmsObserver);
        //停止自动同步轮询和来电监听
        syncCheckTimer.cancel();
        // LISTEN_NONE detaches the listener so onCallStateChanged stops firing.
        tm.listen(customPhoneListener, PhoneStateListener.LISTEN_NONE);
    }


    /**
     * 根据电话号码获取联系人姓名
     * @param phoneNumber
     * @return
     */
    private String getContactNameByNumber(String phoneNumber){
        // Appends the number to the contacts phone-filter URI as given and returns display_name of
        // the first match; it returns null on no match, a null name, a null cursor or any
        // exception. A null number is concatenated as the text "null".
        try{
            Uri uri = Uri.parse("content://com.android.contacts/data/phones/filter/"+phoneNumber);
            Cursor cursor = getContentResolver().query(uri, new String[]{"display_name"}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String userName = cursor.getString(0);
                Logger.i( TAG ,userName);
                //关闭cursor
                if(userName!=null) {
                    cursor.close();
                    return userName;
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        }catch (Exception e){
            // Any failure, including a query the provider rejects, ends as null, so callers fall
            // back to the phone number.
            return null;
        }
        return null;
    }


    /**
     * Returns the newest unread inbox message received in the last 30 s as a CallSMSInfo with
     * number, contact name (null if none found), body and receive time; it returns null when the
     * query gives no cursor or no row, or when anything throws.
     */
    public CallSMSInfo getLastSMS()
    {
        CallSMSInfo smsInfo;
        try {
            smsInfo = new CallSMSInfo();
            String SMS_URI_INBOX  = "content://sms/inbox";    //收件箱

            Uri uri = Uri.parse(SMS_URI_INBOX);
            String[] projection = new String[] { "address","person", "body", "date" };    //发件人，发件人名字，内容，日期
            // type = 1 selects received messages and read = 0 unread ones; the cutoff is fixed at
            // call time, e.g. now 1 000 000 ms gives date > 970000.
            String where = " type = 1 and read = 0 and  date >  "    //获取30秒之内的未读短信
                    + (System.currentTimeMillis() - 30 * 1000);
            Cursor cur = getContentResolver().query(uri, projection, where, null,
                    "date desc");

            if (cur == null)
                return null;
            // On a fresh cursor this moves to the first row, which with "date desc" is the newest
            // message.
            if (cur.moveToNext())
            {
                String number = cur.getString(cur.getColumnIndex("address"));
                // Overwritten by the contact lookup, which can return null; sendCallAndSMS then
                // sends the number instead.
                String name = "1";
                try
                {
                    name = getContactNameByNumber(number);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                String body = cur.getString(cur.getColumnIndex("body"));
                smsInfo.name = name;
                smsInfo.phoneNo = number;
                smsInfo.content = body;    //短信内容
                smsInfo.recvTime = cur.getLong(cur.getColumnIndex("date"));    //接收时间
            }
            else
            {
                smsInfo = null;
            }
            cur.close();
        } catch (Exception e)
        {
            smsInfo = null;
        }
        return smsInfo;
    }


    /**
     * Handler() binds to the looper of the thread that creates the service, so onChange runs on
     * that thread.
     */
    private class SmsMmsContentObserver extends  ContentObserver{

        public SmsMmsContentObserver() {
            super(new Handler());

        }
        @Override
        public void onChange(boolean selfChange) {
            Logger.i("","SmsMmsContentObserver");
            getNotifyStatus();
            int mNum = ContactUtils.UpdateUnreadMmsSms(getApplicationContext());	//更新实时未读数据
            // With the switch off, unReadsmsNum is left as it was, so after turning the switch on
            // the first change that differs from that old value triggers a push.
            if(isEnablesms) {
                Logger.i("","mNum="+mNum+".unReadsmsNum="+unReadsmsNum);
                if (mNum != unReadsmsNum) //未读短信数与上次不同，则推送最新短信
                {
                    sendCallAndSMS(1,getLastSMS());
                    unReadsmsNum = mNum;
                    super.onChange(selfChange);
                    return;
                }
            }
        }


    }
    class MyCallListener extends PhoneStateListener
    {
        /**
         * Set on each ring and read only by the log line.
         */
        private String lastCallNo;
        public MyCallListener(){
        }
        //电话状态改变会回调
        @Override
        public void onCallStateChanged(int state, String incomingNumber)
        {
            Logger.d(TAG, "来电的状态 = " + state + ",来电号码 = " + incomingNumber + ",lastState = " + lastState);
            Logger.d(TAG, "--->onCallStateChanged()");
            // lastCallstateTimeStamp moves only for handled events, so a skipped event neither
            // resets the 200 ms window nor updates lastState.
            if(Math.abs(System.currentTimeMillis() -lastCallstateTimeStamp) < 200){    //两次状态变化间隔太短则跳过
               Logger.d(TAG, "两次电话状态变化太快，跳过...");
            }else {
                // Returns before lastState is updated, so state changes while the device is
                // disconnected are not remembered.
                if (!BluetoothUtil.getInstance().getBlueTooth()) {
                    Logger.i(TAG, "还没有连接设备,来电不处理...!!!");
                    return;
                }
                getNotifyStatus();    //读取通知开关
                // With both call switches off, the event is dropped and lastState is left
                // unchanged.
                if (isEnableCall || isEnableMiscall) {
                    lastCallstateTimeStamp=System.currentTimeMillis();
                    switch (state)
                    {
                        case TelephonyManager.CALL_STATE_IDLE:    //空闲状态(结束)
                            // IDLE and OFFHOOK both send the same MSGPUSHTYPE_OFFCALL count packet
                            // with value 1.
                            BluetoothUtil.getInstance().send(new MsgCountPush(MyPushMsgL38iService.this,2, Commands.MSGPUSHTYPE_OFFCALL, (byte) 0x01));
                            break;
                        case TelephonyManager.CALL_STATE_RINGING:    //振铃(来电)
                            // The lookup runs before the number check, so a null number is looked
                            // up as the text "null".
                            String name = getContactNameByNumber(incomingNumber);
                            // A null number or one of two characters or fewer, e.g. "12", is
                            // replaced by "00000000000".
                            if (incomingNumber == null || incomingNumber.length() <= 2)
                                incomingNumber = "00000000000";
                            gLastCallNo = incomingNumber;
                            gLastName = TextUtils.isEmpty(name) ? "" : name;
                            lastCallNo = incomingNumber;
                            // With only the missed-call switch on, RINGING is still recorded here,
                            // so a later IDLE can push the missed call.
                            if (!isEnableCall) {    //如果来电提醒开关是关闭的则跳过
                                lastState = state;
                                return;
                            }
                            Logger.i( TAG ,"来电.............姓名:"+name+"   号码:"+ lastCallNo);
                            gLastName = TextUtils.isEmpty(name) ? "" : name;
                            // Type 0x0 marks an incoming call; after this name packet succeeds,
                            // onSuccess sends the INCOMECALL count.
                            sendCallAndSMS(0,new CallSMSInfo(gLastName,gLastCallNo, (byte) 0x0));
                            break;
                        case TelephonyManager.CALL_STATE_OFFHOOK:    //摘机(接听或拨打)
                            BluetoothUtil.getInstance().send(new MsgCountPush(MyPushMsgL38iService.this,2, Commands.MSGPUSHTYPE_OFFCALL, (byte) 0x01));
                            break;
                    }
                    Logger.i("", "lastState" + lastState +","+ state);
                    // An answered call goes RINGING, OFFHOOK, IDLE, so lastState is OFFHOOK at
                    // IDLE and nothing is pushed; RINGING straight to IDLE sends a type 0x02
                    // missed-call push.
                    if (lastState == TelephonyManager.CALL_STATE_RINGING && state == TelephonyManager.CALL_STATE_IDLE && isEnableMiscall) //如果空闲状态前一刻是来电状态，则为未接听状态
                    {
                        // The 500 ms sleep runs on the listener's thread; lastState is set before
                        // sending, so a repeated IDLE does not push again.
                        try {Thread.sleep(500);} catch (InterruptedException  e) {e.printStackTrace();}
                        lastState = state;
                        sendCallAndSMS(0,new CallSMSInfo(gLastName,gLastCallNo, (byte) 0x02));
                    }
                    lastState = state; //更新状态
                }
            }
        }
    }

    /**
     * type 0 counts a new notification and any other value resets that app's counter to 0.
     * Branches stop at the first package substring that matches, so their order decides the
     * counter when names overlap.
     */
    public void sendOtherMsg(int type,String pkgName){

        // Stays -1 for unknown packages, and then no counter changes and nothing is sent.
        byte msgType=-1;
       Logger.i("","pkgName"+pkgName+"，type"+type);

        if(pkgName.toLowerCase().contains("com.google.android.gm"))
        {
           Logger.i("","pkgName"+pkgName+"，type"+type);
            gmailCount=type==0?gmailCount+1:0;
            msgType=Commands.MSGPUSHTYPE_EMAIL;
           Logger.i("","gmailCount="+gmailCount+"，mailMsgCount="+mailMsgCount+",msgType="+msgType);
        }
        else   //邮件
        if(pkgName.contains("com.outlook.Z7") || pkgName.contains("com.microsoft.office.outlook"))
        {
            outlookcount=type==0?outlookcount+1:0;
            msgType=Commands.MSGPUSHTYPE_EMAIL;
        }
        else        if(pkgName.toLowerCase().contains("com.tencent.androidqqmail"))
        {
            qqmailCount=type==0?qqmailCount+1:0;
            msgType=Commands.MSGPUSHTYPE_EMAIL;
        }
        else  if(pkgName.toLowerCase().contains("cn.cj.pe"))
        {
            mail139Count=type==0?mail139Count+1:0;
            msgType=Commands.MSGPUSHTYPE_EMAIL;
        }
        else if(pkgName.toLowerCase().contains("com.netease.mobimail"))
        {
            netmailCount=type==0?netmailCount+1:0;
            msgType=Commands.MSGPUSHTYPE_EMAIL;
        }
        else   if(pkgName.toLowerCase().contains("com.sina.mail"))
        {
            sinamailCount=type==0?sinamailCount+1:0;
            msgType=Commands.MSGPUSHTYPE_EMAIL;
        }
        else  if(pkgName.toLowerCase().contains("com.kingsoft.email"))
        {
            wpsmailCount=type==0?wpsmailCount+1:0;
            msgType=Commands.MSGPUSHTYPE_EMAIL;
        }
        else  if(pkgName.toLowerCase().contains("com.yahoo.mobile.client.android.mail"))
        {
            yahoomailCount=type==0?yahoomailCount+1:0;
            msgType=Commands.MSGPUSHTYPE_EMAIL;
        }
        else  if(pkgName.toLowerCase().contains("com.samsung.android.email.provider"))
        {
            samsungmailCount=type==0?samsungmailCount+1:0;
            msgType=Commands.MSGPUSHTYPE_EMAIL;
        }
        else    //日历
        if( pkgName.toLowerCase().contains("com.android.calendar") || pkgName.toLowerCase().contains("com.bbk.calendar")
                || pkgName.toLowerCase().contains("com.htc.calendar") || pkgName.toLowerCase().contains("com.samsung.android.calendar")
                || pkgName.toLowerCase().contains("cn.nubia.calendar.preset"))
        {
            androidCalCount=type==0?androidCalCount+1:0;
            msgType=Commands.MSGPUSHTYPE_CALENDAR;
        }
        else
        if( pkgName.toLowerCase().contains("com.google.android.calendar"))
        {
            gCalCount=type==0?gCalCount+1:0;
            msgType=Commands.MSGPUSHTYPE_CALENDAR;
        }
        else   //社交-QQ
        if(pkgName.toLowerCase().contains("com.tencent.qqlite"))
        {
            qqLiteCount=type==0?qqLiteCount+1:0;
            msgType=Commands.MSGPUSHTYPE_QQ;
        }
        else  if(pkgName.toLowerCase().contains("com.tencent.mobileqq"))
        {
            qqCount=type==0?qqCount+1:0;
            msgType=Commands.MSGPUSHTYPE_QQ;
        }
        else   //Facebook
        if( pkgName.toLowerCase().contains("com.facebook.katana"))
        {
            facebCount=type==0?facebCount+1:0;
            msgType=Commands.MSGPUSHTYPE_FACEBOOK;
        }
        else if( pkgName.toLowerCase().contains("com.facebook.orca"))
        {
            facebMsgCount=type==0?facebMsgCount+1:0;
            msgType=Commands.MSGPUSHTYPE_MESSENGER;
        }
        else   //twitter
        if( pkgName.toLowerCase().contains("com.twitter.android"))
        {
            twitterCount=type==0?twitterCount+1:0;
            msgType=Commands.MSGPUSHTYPE_TWITTER;
        }
        else
        if( pkgName.toLowerCase().contains("com.whatsapp"))
        {
            whatAppCount=type==0?whatAppCount+1:0;
            msgType=Commands.MSGPUSHTYPE_WHATSAPP;
        }
        else if( pkgName.toLowerCase().contains("com.tencent.mm"))
        {
            weixiCount=type==0?weixiCount+1:0;
            msgType=Commands.MSGPUSHTYPE_WECHAT;
        }
        else
        if( pkgName.toLowerCase().contains("jp.naver.line.android"))
        {
            lineCount=type==0?lineCount+1:0;
            msgType=Commands.MSGPUSHTYPE_LINE;
        }
        else //Skype
        if( pkgName.toLowerCase().contains("com.skype.android.verizon"))
        {
            skype1Count=type==0?skype1Count+1:0;
            msgType=Commands.MSGPUSHTYPE_SKYPE;
        }
        else if( pkgName.toLowerCase().contains("com.skype.polaris") || pkgName.toLowerCase().contains("com.skype.rover")
                || pkgName.toLowerCase().contains("com.skype.raider"))
        {
            skype2Count=type==0?skype2Count+1:0;
            msgType=Commands.MSGPUSHTYPE_SKYPE;
        }
        else if( pkgName.toLowerCase().contains("com.instagram.android"))
        {
            instCount=type==0?instCount+1:0;
            msgType=Commands.MSGPUSHTYPE_INSTAGRAM;
        }
        else if( pkgName.toLowerCase().contains("com.viber.voip"))
        {
            viberCount=type==0?viberCount+1:0;
            msgType=Commands.MSGPUSHTYPE_VIBER;
        }
        else if( pkgName.toLowerCase().contains("com.snapchat.android"))
        {
            snapchatCount=type==0?snapchatCount+1:0;
            msgType=Commands.MSGPUSHTYPE_SNAPCHAT;
        }
        else if( pkgName.toLowerCase().contains("com.google.android.talk"))
        {
            hangoutsCount=type==0?hangoutsCount+1:0;
            msgType=Commands.MSGPUSHTYPE_HANGOUTS;
        }
        else if( pkgName.toLowerCase().contains("com.linkedin.android"))
        {
            linkedinCount=type==0?linkedinCount+1:0;
            msgType=Commands.MSGPUSHTYPE_LINKEDIN;
        }
        else if( pkgName.toLowerCase().contains("com.ubercab"))
        {
            uberCount=type==0?uberCount+1:0;
            msgType=Commands.MSGPUSHTYPE_UBER;
        }

        if(msgType!=-1) {
            // Totals are recomputed before sending so they include the change just made.
            refreshMsgCount();
            getNotifyStatus();
            // Nothing is sent while the email, calendar or social switch of the message's kind
            // is off; the counter above still changes.
            if (msgType == Commands.MSGPUSHTYPE_EMAIL ? !is_email_on
                    : msgType == Commands.MSGPUSHTYPE_CALENDAR ? !is_cal_on : !is_soc_on) {
                return;
            }
            // Social apps send a two-byte payload of the app's own count then the social total,
            // with length 3; email and calendar send one total byte with length 2. Example: 3
            // WhatsApp and 2 WeChat pending, one more WhatsApp gives {4, 6}.
            byte[] bytes = new byte[2];
            if (msgType == Commands.MSGPUSHTYPE_SOCIAL) {
                BluetoothUtil.getInstance().send(new MsgCountPush(MyPushMsgL38iService.this, 2, msgType, (byte) socMsgCount));
            } else if (msgType == Commands.MSGPUSHTYPE_EMAIL) {
                Logger.i("","mailMsgCount="+mailMsgCount);
                BluetoothUtil.getInstance().send(new MsgCountPush(MyPushMsgL38iService.this, 2, msgType, (byte) mailMsgCount));
            } else if (msgType == Commands.MSGPUSHTYPE_CALENDAR) {
                BluetoothUtil.getInstance().send(new MsgCountPush(MyPushMsgL38iService.this, 2, msgType, (byte) calMsgCount));
            } else if (msgType == Commands.MSGPUSHTYPE_WECHAT) {
                bytes[0] = (byte) weixiCount;
                bytes[1] = (byte) socMsgCount;
                BluetoothUtil.getInstance().send(new MsgCountPush(MyPushMsgL38iService.this, 3, msgType, bytes));
            } else if (msgType == Commands.MSGPUSHTYPE_VIBER) {
                bytes[0] = (byte) viberCount;
                bytes[1] = (byte) socMsgCount;
                BluetoothUtil.getInstance().send(new MsgCountPush(MyPushMsgL38iService.this, 3, msgType, bytes));
            } else if (msgType == Commands.MSGPUSHTYPE_SNAPCHAT) {
                bytes[0] = (byte) snapchatCount;
                bytes[1] = (byte) socMsgCount;
                BluetoothUtil.getInstance().send(new MsgCountPush(MyPushMsgL38iService.this, 3, msgType, bytes));
            } else if (msgType == Commands.MSGPUSHTYPE_WHATSAPP) {
                bytes[0] = (byte) whatAppCount;
                bytes[1] = (byte) socMsgCount;
                BluetoothUtil.getInstance().send(new MsgCountPush(MyPushMsgL38iService.this, 3, msgType, bytes));
            } else if (msgType == Commands.MSGPUSHTYPE_QQ) {
                // Both QQ packages are reported as one count.
                bytes[0] = (byte) (qqLiteCount + qqCount);
                bytes[1] = (byte) socMsgCount;
                BluetoothUtil.getInstance().send(new MsgCountPush(MyPushMsgL38iService.this, 3, msgType, bytes));
            } else if (msgType == Commands.MSGPUSHTYPE_FACEBOOK) {
                bytes[0] = (byte) (facebCount);
                bytes[1] = (byte) socMsgCount;
                BluetoothUtil.getInstance().send(new MsgCountPush(MyPushMsgL38iService.this, 3, msgType, bytes));
            } else if (msgType == Commands.MSGPUSHTYPE_HANGOUTS) {
                bytes[0] = (byte) (hangoutsCount);
                bytes[1] = (byte) socMsgCount;
                BluetoothUtil.getInstance().send(new MsgCountPush(MyPushMsgL38iService.this, 3, msgType, bytes));
            } else if (msgType == Commands.MSGPUSHTYPE_MESSENGER) {
                bytes[0] = (byte) (facebMsgCount);
                bytes[1] = (byte) socMsgCount;
                BluetoothUtil.getInstance().send(new MsgCountPush(MyPushMsgL38iService.this, 3, msgType, bytes));
            } else if (msgType == Commands.MSGPUSHTYPE_INSTAGRAM) {
                bytes[0] = (byte) (instCount);
                bytes[1] = (byte) socMsgCount;
                BluetoothUtil.getInstance().send(new MsgCountPush(MyPushMsgL38iService.this, 3, msgType, bytes));
            } else if (msgType == Commands.MSGPUSHTYPE_TWITTER) {
                bytes[0] = (byte) (twitterCount);
                bytes[1] = (byte) socMsgCount;
                BluetoothUtil.getInstance().send(new MsgCountPush(MyPushMsgL38iService.this, 3, msgType, bytes));
            } else if (msgType == Commands.MSGPUSHTYPE_LINKEDIN) {
                bytes[0] = (byte) (linkedinCount);
                bytes[1] = (byte) socMsgCount;
                BluetoothUtil.getInstance().send(new MsgCountPush(MyPushMsgL38iService.this, 3, msgType, bytes));
            } else if (msgType == Commands.MSGPUSHTYPE_UBER) {
                bytes[0] = (byte) (uberCount);
                bytes[1] = (byte) socMsgCount;
                BluetoothUtil.getInstance().send(new MsgCountPush(MyPushMsgL38iService.this, 3, msgType, bytes));
            } else if (msgType == Commands.MSGPUSHTYPE_LINE) {
                bytes[0] = (byte) (lineCount);
                bytes[1] = (byte) socMsgCount;
                BluetoothUtil.getInstance().send(new MsgCountPush(MyPushMsgL38iService.this, 3, msgType, bytes));
            } else if (msgType == Commands.MSGPUSHTYPE_SKYPE) {
                // Both Skype counters are reported as one count.
                bytes[0] = (byte) (skype1Count + skype2Count);
                bytes[1] = (byte) socMsgCount;
                BluetoothUtil.getInstance().send(new MsgCountPush(MyPushMsgL38iService.this, 3, msgType, bytes));
            }
        }

    }

    /**
     * type 0 is a call and type 1 an SMS. callSMSInfo.type selects the call packet: 0 incoming, 2
     * missed. Any exception inside drops the push and is logged.
     */
    public void sendCallAndSMS(int type,CallSMSInfo callSMSInfo)
    {
        // A null info, e.g. from getLastSMS finding no recent unread message, sends nothing. If
        // the name is empty and the number is null, the NPE that follows is caught below and only
        // logged.
        if (callSMSInfo == null)return;
        try{
            String sSendDatas;
            // The contact name is sent when present; a null or empty name falls back to the
            // number.
            if(TextUtils.isEmpty(callSMSInfo.name)){
                sSendDatas=callSMSInfo.phoneNo;
            }else{
                sSendDatas=callSMSInfo.name;
            }
            // Byte length in the default charset, capped at MAXNAMELEN; len holds that count plus
            // one and is passed as the packet length, while the payload copies len-1 bytes.
            // Example: "Anna" gives 4 bytes, len 5. The cap can cut a multi-byte character.
            int len=sSendDatas.getBytes().length>Commands.MSGPUSHTYPE_MAXNAMELEN? Commands.MSGPUSHTYPE_MAXNAMELEN:sSendDatas.getBytes().length;
            len=len+1;
            Logger.i("","type"+type);
            Logger.i("","callSMSInfo"+callSMSInfo.type);
            Logger.i("","callSMSInfo"+callSMSInfo.toString());
            if(type==0)//电话
            {
                byte[] bSendDatas;
                // For a "VIBE" device the name, and for a missed call also the time and a
                // missed-call count of 1, go out as one list. Other devices get only the name
                // packet, and onSuccess then sends the real missed count.
                if(PublicData.selectDeviceName.equals("VIBE")){
                    bSendDatas=new byte[len-1];
                    System.arraycopy(sSendDatas.getBytes(), 0, bSendDatas, 0, len-1);
                    Logger.i( TAG ,((callSMSInfo.type==0)?"来电":"未接来电")+" 整理要发送的姓名:"+sSendDatas);
                    LinkedList<Leaf> leafs=new LinkedList<>();
                    leafs.addLast(new PhoneNamePush(MyPushMsgL38iService.this,len,callSMSInfo.type,bSendDatas));//来电命令发送

                    if(callSMSInfo.type==2){     //如果是未接来电多发送时间和未接数量命令
                        //发送时间
                         len = 16;
                        try
                        {
                            // Gives 8 date digits, 'T' and 6 time digits, 15 ASCII bytes, matching
                            // len 16 under the bytes-plus-one rule above.
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
                            sSendDatas = dateFormat.format(new Date());
                            bSendDatas = sSendDatas.getBytes("US-ASCII");
                            Logger.i( TAG ,"电话 整理要发送的时间("+sSendDatas+")");
                            leafs.addLast(new PhoneNamePush(MyPushMsgL38iService.this,len,(byte)0x03,bSendDatas));//未接来电命令发送
                        }catch (UnsupportedEncodingException e)
                        {
                            e.printStackTrace();
                        }

                        //发送未接来电数量命令
                        int mNum=getMissCallCount(getApplicationContext());
                        Logger.i( TAG ,"数据库未接来电数量:"+mNum+" 本地未读来电数量:"+missCallNum);
                        leafs.addLast(new MsgCountPush(MyPushMsgL38iService.this,2, Commands.MSGPUSHTYPE_MISSCALL, (byte) 0x01));
                        // The baseline is updated here so onSuccess (which skips "VIBE" anyway)
                        // and later calls compare against the current call-log count.
                        missCallNum=mNum;
                        Logger.i( TAG ,"更新本地未读来电数量:"+ missCallNum);
                    }
                    BluetoothUtil.getInstance().send(leafs);
                }
                else {
                    bSendDatas=new byte[len-1];
                    System.arraycopy(sSendDatas.getBytes(), 0, bSendDatas, 0, len-1);
                    Logger.i( TAG ,((callSMSInfo.type==0)?"来电":"未接来电")+" 整理要发送的姓名:"+sSendDatas);
                    BluetoothUtil.getInstance().send(new PhoneNamePush(MyPushMsgL38iService.this,len,callSMSInfo.type,bSendDatas));//来电命令发送
                }
            }
            else if(type==1)//短信
            {
                // Three SmsPush packets are sent in order as subtypes 0 name, 1 content and 2
                // time; once subtype 1 succeeds, onSuccess sends the unread-SMS count.
                LinkedList<Leaf> leafs=new LinkedList<>();
                byte[] bSendDatas=new byte[len-1];    //有名字优先发名字，否则发电话号码
                System.arraycopy(sSendDatas.getBytes(), 0, bSendDatas, 0, len-1);
                Logger.i( TAG ,"短信 整理要发送的姓名("+sSendDatas+")");
                leafs.add(new SmsPush(MyPushMsgL38iService.this,len,(byte)0x00,bSendDatas));

                //发送内容
                sSendDatas=callSMSInfo.content;
                // Content is capped at MAXCONTENTLEN bytes under the same bytes-plus-one rule; a
                // null body throws and is caught below.
                len=sSendDatas.getBytes().length>Commands.MSGPUSHTYPE_MAXCONTENTLEN?Commands.MSGPUSHTYPE_MAXCONTENTLEN:sSendDatas.getBytes().length;
                len=len+1;
                bSendDatas=new byte[len-1];
                System.arraycopy(sSendDatas.getBytes(), 0, bSendDatas, 0, len-1);
                Logger.i( TAG ,"短信 整理要发送的内容("+sSendDatas+")");
                leafs.add(new SmsPush(MyPushMsgL38iService.this,len,(byte)0x01,bSendDatas));

                //发送时间
                 len = 16;
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
                // Uses the message's receive time, not the current time as the missed-call path
                // does.
                sSendDatas = dateFormat.format(new Date(callSMSInfo.recvTime));
                bSendDatas = sSendDatas.getBytes("US-ASCII");
                Logger.i( TAG ,"短信 整理要发送的时间("+sSendDatas+")");
                leafs.add(new SmsPush(MyPushMsgL38iService.this,len,(byte)0x02,bSendDatas));
                BluetoothUtil.getInstance().send(leafs);
            }


        }catch (Exception e){
            Logger.e(TAG, "推送来电/短信失败: " + e);
        }


    }
    //L42发送
    private void sendCallL42(int type,CallSMSInfo callSMSInfo)
    {
        // Builds the same name, time and count list as the "VIBE" branch, but adds the count
        // packet only when the call-log count changed and is above zero, carrying that count; any
        // exception here is dropped without logging.
        if (callSMSInfo == null)return;
        try{
            String sSendDatas;
            if(TextUtils.isEmpty(callSMSInfo.name)){
                sSendDatas=callSMSInfo.phoneNo;
            }else{
                sSendDatas=callSMSInfo.name;
            }
            int len=sSendDatas.getBytes().length>Commands.MSGPUSHTYPE_MAXNAMELEN? Commands.MSGPUSHTYPE_MAXNAMELEN:sSendDatas.getBytes().length;
            len=len+1;
            Logger.i("","type"+type);
            Logger.i("","callSMSInfo"+callSMSInfo.type);
            if(type==0)//电话
            {
                byte[] bSendDatas=new byte[len-1];
                System.arraycopy(sSendDatas.getBytes(), 0, bSendDatas, 0, len-1);
                Logger.i( TAG ,((callSMSInfo.type==0)?"来电":"未接来电")+" 整理要发送的姓名:"+sSendDatas);
                LinkedList<Leaf> leafs=new LinkedList<>();
                leafs.addLast(new PhoneNamePush(MyPushMsgL38iService.this,len,callSMSInfo.type,bSendDatas));//来电命令发送


                if(callSMSInfo.type==2){     //如果是未接来电多发送时间和未接数量命令
                    //发送时间
                    len = 16;
                    try
                    {
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
                        sSendDatas = dateFormat.format(new Date());
                        bSendDatas = sSendDatas.getBytes("US-ASCII");
                        Logger.i( TAG ,"电话 整理要发送的时间("+sSendDatas+")");
                        leafs.addLast(new PhoneNamePush(MyPushMsgL38iService.this,len,(byte)0x03,bSendDatas));//未接来电命令发送
                    }catch (UnsupportedEncodingException e)
                    {
                        e.printStackTrace();
                    }

                    //发送未接来电数量命令
                    int mNum=getMissCallCount(getApplicationContext());
                    Logger.i( TAG ,"数据库未接来电数量:"+mNum+" 本地未读来电数量:"+missCallNum);
                    // Example: baseline 1 and call log 2 sends a count of 2; call log 0 sends
                    // nothing and resets the baseline to 0.
                    if(mNum!=missCallNum&&mNum>0)
                    {
                        leafs.addLast(new MsgCountPush(MyPushMsgL38iService.this,2, Commands.MSGPUSHTYPE_MISSCALL, (byte) mNum));
                    }
                    missCallNum=mNum;
                    Logger.i( TAG ,"更新本地未读来电数量:"+ missCallNum);
                }
                BluetoothUtil.getInstance().send(leafs);
            }
        }catch (Exception e){

        }

    }
    /**
     * Counts call-log rows of MISSED_TYPE with new = 1. A null cursor or an exception, such as a
     * SecurityException without call-log permission, gives 0, and the cursor is closed in finally
     * even after returning the count.
     */
    public static int getMissCallCount(Context context)
    {
        Cursor cur = null;
        try {
            cur = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, "type = " + CallLog.Calls.MISSED_TYPE + " and new = 1", null, null);
            if (cur != null) {
                return cur.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null) cur.close();
        }
        return 0;
    }

    /**
     * For calls, type is 0 for incoming or 2 for missed; the SMS path uses the no-argument
     * constructor and fills content and recvTime, leaving type 0.
     */
    class CallSMSInfo   //来电/短信 信息类
    {
        public String name;
        public String content;
        public long recvTime;
        public String phoneNo;
        public byte type;

        public CallSMSInfo(){}
        public CallSMSInfo(String name,String phoneNo,byte type)
        {
            this.name=name;
            this.phoneNo=phoneNo;
            this.type=type;
        }
    }

    /**
     * The "event" extra carries a package name; a null one is ignored. GATT actions match neither
     * branch and do nothing here.
     */
    private BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(android.content.Context context, Intent intent) {
            Logger.i("","intent.getAction()"+intent.getAction());
            if (intent.getAction().equals("com.selnorex.new_notification_l28h"))
            {
                Logger.i("","我进来了"+intent.getDataString());
                String pkgName=intent.getStringExtra("event");
                if(pkgName!=null) {
                    Logger.i("","我进来了"+pkgName);
                    sendOtherMsg(0, pkgName);
                }
            }
            else if (intent.getAction().equals("com.selnorex.del_notification_l28h"))
            {
                String pkgName=intent.getStringExtra("event");
                Logger.i("","我进来了"+pkgName);
                if(pkgName!=null) {
                    sendOtherMsg(1,pkgName);
                }
            }
        }
    };

    /**
     * continueSend runs first so the queue advances before any follow-up is sent. Follow-ups are
     * chosen by command code (112 call, 113 SMS) and the first content byte, which is the packet
     * subtype, so the content must hold at least one byte.
     */
    @Override
    public void onSuccess(Leaf leaf) {
        BluetoothUtil.getInstance().continueSend();

        byte commandCode = leaf.getCommandCode();
       byte type=leaf.getContent()[0];
        if(commandCode==112)    //来电
        {
            // After an incoming-call name packet, the INCOMECALL count packet with value 1
            // follows.
            if(type==0)//来电名称发送完之后发送来电状态
            {
                BluetoothUtil.getInstance().send(new MsgCountPush(MyPushMsgL38iService.this,2, Commands.MSGPUSHTYPE_INCOMECALL, (byte) 0x01));
            }
            //发送未接来电显示
            else if(type==2&&!PublicData.selectDeviceName.equals("VIBE"))
            {
                Logger.i( "" ," 发送未接来电显示提醒");
                int mNum=getMissCallCount(getApplicationContext());
                Logger.i( TAG ,"数据库未接来电数量:"+mNum+" 本地未读来电数量:"+missCallNum);
                // Sends only when the call-log count changed and is above zero, then takes it as
                // the new baseline.
                if(mNum!=missCallNum&&mNum>0)
                {
                    BluetoothUtil.getInstance().send(new MsgCountPush(MyPushMsgL38iService.this,2, Commands.MSGPUSHTYPE_MISSCALL, (byte) mNum));
                }
                missCallNum=mNum;
            }
        }
        else if(commandCode==113)    //短信
        {
            if(type==0)
            {
                Logger.i("MyPushMsgL38iService", "发送短信姓名成功,准备发送短信时间...");
            }
            else if(type==1)
            {
                Logger.i("MyPushMsgL38iService", "发送短信内容成功,准备发送让设备显示!!!短信条数" + unReadsmsNum);
                BluetoothUtil.getInstance().send(new MsgCountPush(MyPushMsgL38iService.this, 2, Commands.MSGPUSHTYPE_SMS, (byte) unReadsmsNum));
            }
            else if(type==2)
                Logger.i( "MyPushMsgL38iService" ,"发送短信时间成功,准备发送短信内容...");
        }
    }


    /**
     * A failed packet gets no handling here: continueSend is not called and no follow-up packet is
     * sent.
     */
    @Override
    public void onFaild(Leaf leaf) {
    }

}
