/*
 * Links a Bluetooth LE device to the phone's music playback, media volume and a find-phone alarm.
 * startBroadcast registers three receivers: device data broadcasts, stock music-player metadata
 * broadcasts and media volume changes. endBroadcast unregisters them. Incoming device packets are
 * either single frames or chunked big packets, framed by 0x6F … 0x8F with a little-endian payload
 * length. receiveBytesArray reassembles them and parseBytesArray dispatches them to music commands
 * or the alarm. Replies carrying song name, play state and volume are sent back through
 * BluetoothUtil. The playing, songName and isSendSongName fields are shared between device
 * commands and player broadcasts, and a 500 ms throttle limits how often song-name updates go out.
 */
package cn.selnorex.pedometer.protocol;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.text.TextUtils;

import apps.utils.ConfigHelper;
import apps.utils.HTagUtils;
import apps.utils.Logger;
import apps.utils.NumberUtils;
import apps.utils.PublicData;

import cn.selnorex.pedometer.application.GlobalApp;
import cn.selnorex.pedometer.protocol.AboutSetting.SendSong;
import cn.selnorex.pedometer.protocol.AboutSetting.SendSongVolume;
import cn.selnorex.pedometer.service.BluetoothLeL38IService;
import cn.l11.selnorex.pedometer.activity.R;

import java.util.LinkedList;
import java.util.List;

/**
 * 各种功能的广播接收、服务开启、发送数据
 */
public class OtherFunctionUtil {

    private static final String TAG = "OtherFunctionUtil";

    /**
     * Eager singleton, built when the class is first loaded, so the constructor runs on whichever
     * thread touches the class first.
     */
    private static OtherFunctionUtil otherFunctionUtil = new OtherFunctionUtil();
    private AudioManager            mAudioManager;
    /**
     * Taken from GlobalApp at instance creation, so GlobalApp.globalApp must already be set when
     * the class loads.
     */
    private Context                 context         = GlobalApp.globalApp.getApplicationContext();
    private Intent                  intent;
    /**
     * True while the three receivers are registered; it keeps startBroadcast from registering them
     * twice.
     */
    private boolean                 mIsBind         = false;
    private AlertDialog dialog;
    private MediaPlayer mediaPlayer = null;
    /**
     * True while the alarm ringtone is looping; a repeated find-phone command then only re-shows
     * the dialog instead of starting a second player.
     */
    private boolean     isPlayRingFlag = false;
    private boolean                               isCameraFlag  = false;
    /**
     * FIFO of raw outgoing frames; each realSend call sends at most the head element.
     */
    private LinkedList<byte[]>                    sendDatas     = new LinkedList();
    /**
     * Time of the last song-name send, used by the 500 ms throttle in sendSongName.
     */
    private long                                  lastSendTimeStamp = 0;
    private MyOnAudioFocusChangeListener          mListener;
    private Context                               mContext      = null;
    private Handler                               mhander;
    private MyVolumeReceiver                      mVolumeReceiver;

    /**
     * The no-argument Handler constructor needs a Looper on the current thread, so one is prepared
     * if missing. Every message, whatever its what value, clears isCameraFlag.
     */
    private OtherFunctionUtil() {
        //初始化handler，否则出错
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        mhander = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        isCameraFlag = false;
                        break;
                    default:
                        isCameraFlag = false;
                        break;
                }
            }
        };
    }

    public static OtherFunctionUtil getInstance() {
        return otherFunctionUtil;
    }

    //开始广播
    public void startBroadcast() {
        // Later calls are no-ops until endBroadcast clears mIsBind.
        if (!mIsBind) {
            Logger.i(TAG, "开启OtherFunction...");
            mIsBind = true;
            IntentFilter intentFilter = BluetoothLeL38IService.makeGattUpdateIntentFilter();
            // Priority only affects ordered broadcasts, where this receiver is placed high in the
            // order.
            intentFilter.setPriority(1000);
            context.registerReceiver(mGattUpdateReceiver, intentFilter);
            registerMusicReceiver();
            registerVolumeReceiver();
            // mAudioManager and intent are first set here; play, pause, volume handling and
            // checkMusicStatus dereference them, so this must run before any device command is
            // parsed.
            mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

            // A single Intent is reused for every player command; each control method overwrites
            // its "command" extra before broadcasting it.
            intent=new Intent("com.android.music.musicservicecommand");
        }
    }

    /**
     * Stock music-player broadcasts; musicControlBroadcastReceiver turns them into song-name and
     * state updates for the device.
     */
    private void registerMusicReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.android.music.metachanged");
        intentFilter.addAction("com.android.music.queuechanged");
        intentFilter.addAction("com.android.music.playbackcomplete");
        intentFilter.addAction("com.android.music.playstatechanged");
        context.registerReceiver(musicControlBroadcastReceiver, intentFilter);
    }

    private void registerVolumeReceiver(){
        mVolumeReceiver = new MyVolumeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        context.registerReceiver(mVolumeReceiver, filter);
    }

    //结束广播
    public void endBroadcast() {
        Logger.i(TAG, "结束OtherFunction");
        // Unregisters only while bound and clears mIsBind, so startBroadcast can register again
        // afterwards.
        if (mGattUpdateReceiver != null && mIsBind) {
            mIsBind = false;
            context.unregisterReceiver(mGattUpdateReceiver);
            context.unregisterReceiver(musicControlBroadcastReceiver);
            context.unregisterReceiver(mVolumeReceiver);
        }
    }

    //分包发送
    private void send(byte[] data) {
        // If the link is down, the frame stays queued and goes out on a later send call, which
        // again removes only the head.
        sendDatas.addLast(data);
        realSend();

    }

    // 调用本方法唯一的地方就在这个类里面
    private void realSend() {
        boolean isConnect = BluetoothUtil.getInstance().getConnStatus();
        if (isConnect) {
            if (sendDatas.size() > 0) {
                // Sends the oldest queued frame through the BLE service; the second argument is
                // passed as it stands.
                BluetoothUtil.getInstance().getBluetoothLeService().sendLargeBytes(sendDatas.removeFirst(), 2);
            }
        } else {
            Logger.i(TAG, "还不能发送数据,没有发现服务...");
        }
    }

    /**
     * Handles only the other-function data action and hands its EXTRA_DATA byte array to the
     * reassembly logic.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("cn.threeplus.selnorex.pedometer.service.ACTION_DATA_OTHER_FUNCTION_AVAILABLE".equals(action)) {
                byte[] bytes = intent.getByteArrayExtra("cn.threeplus.selnorex.pedometer.service.EXTRA_DATA");
                receiveBytesArray(bytes);
            }
        }
    };


    /**
     * Set by preMusic and nextMusic, cleared when the player reports a forced skip.
     */
    boolean isNext = false;
    /**
     * Reassembly state for a chunked packet: the buffer, the next write offset and the expected
     * total length.
     */
    private byte[] bigBytes = null;
    private int pos = 0;
    private int bigBytesLen = 0;
    //是否开始接收一个大包的标志
    private boolean isBigBytesStartFlag = false;
    /**
     * Classifies each chunk. A complete frame (0x6F start, 0x8F end, declared length matching) is
     * parsed at once. Any other 0x6F chunk starts a big packet, and later chunks are appended
     * until pos reaches the expected length. Example: 0x6F first chunk with bytes[3]=0x10 and
     * bytes[4]=0x00 expects 16+6=22 bytes. Chunks of 20 and 2 bytes fill it, and it is parsed if
     * its last byte is 0x8F. Empty or null input is ignored.
     */
    private void receiveBytesArray(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return;
        }
        boolean isSingleCommand = false;
        //标志一个大包开始，但是先判断是否在该次大包收到最后一条跳变0
        if (bytes != null) {
            // A chunk with command 0xD2 and a zero second-to-last byte cancels any big packet in
            // progress, so it can be taken as a fresh single frame.
            boolean isContainLastFlag = (bytes.length > 2 && bytes[1] == (byte)0xd2 && bytes[bytes.length - 2] == 0x00);
            if (isContainLastFlag) {
                isBigBytesStartFlag = false;
            }
        }

        //首先判断是不是单条命令
        if (bytes[0] == (byte) 0x6F && bytes[bytes.length - 1] == (byte) 0x8F && !isBigBytesStartFlag
                && IsSingleCommandByByDataLen(bytes)) {
            Logger.i(TAG, "单条命令解析...");
            isSingleCommand = true;
            parseBytesArray(bytes);

        }

        if (!isSingleCommand) {
            //不是单条命令，判断是不是大包或者子包
            //大包,开始命令
            if (bytes[0] == 0x6F && !isBigBytesStartFlag) {
                try {
                    pos = 0;
                    // Declared payload length (little-endian, bytes 3–4) plus 6 framing bytes: 5
                    // header bytes and the trailing 0x8F.
                    bigBytesLen = (bytes[3] & 0xFF) + ((bytes[4] & 0xFF) << 8) + 6;
                    int maxBigBytesLen = 140;
                    // Capped at 140; a longer packet overflows the buffer on a later chunk and is
                    // dropped through the catch below.
                    bigBytesLen = (bigBytesLen <= maxBigBytesLen ? bigBytesLen : maxBigBytesLen);
                    bigBytes = new byte[bigBytesLen];
                    // A first chunk longer than the buffer throws here and is dropped before
                    // isBigBytesStartFlag is set.
                    System.arraycopy(bytes, 0, bigBytes, pos, bytes.length);
                    pos += bytes.length;
                    isBigBytesStartFlag = true;
                    // The return keeps the partial buffer; the trailing reset, or a chunk that
                    // overflows it, discards it.
                    return;
                } catch ( ArrayIndexOutOfBoundsException e ) {
                    return;
                }
            }

            //大包合并
            if (isBigBytesStartFlag) {
                try {
                    Logger.i(TAG, "指针位置pos : " + pos +
                            " 此条数组长度bytes.len : " + bytes.length +
                            " 总长度totallen : " + bigBytesLen);

                    // A chunk that would run past bigBytesLen throws here, and the whole packet is
                    // abandoned.
                    System.arraycopy(bytes, 0, bigBytes, pos, bytes.length);
                    pos += bytes.length;

                    //还没收满，继续等待后续子包
                    if (pos != bigBytesLen) {
                        return;
                    }

                    // A filled buffer without the 0x8F trailer falls through to the reset and is
                    // discarded unparsed.
                    if (bytes[bytes.length - 1] == (byte) 0x8F) {
                        parseBytesArray(bigBytes);
                    }
                } catch ( ArrayIndexOutOfBoundsException e ) {
                    isBigBytesStartFlag = false;
                    return;
                }
            }
        }

        //收完后初始化
        isBigBytesStartFlag = false;
        pos = 0;
        bigBytesLen = 0;
        bigBytes = null;
    }

    //是否是单条命令: 通过数据长度判断
    private boolean IsSingleCommandByByDataLen(byte[] bytes) {
        // Fewer than 6 bytes cannot hold the header and trailer.
        if (bytes.length < 6) {
            return false;
        }
        // Example: bytes[3]=0x02, bytes[4]=0x00 on an 8-byte frame gives 2 == 8-6, so it is a
        // single command.
        int bytesLen = (bytes[3] & 0xFF) + ((bytes[4] & 0xFF) << 8);
        int realLen = bytes.length - 6;
        if (bytesLen != realLen) {
            Logger.i(TAG, "该命令虽然以0x6F开始,0x8F结束,但不是单条命令!!!");
        }
        if (bytesLen == realLen) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Frame layout relied on here: bytes[1] is the command, bytes[2] the action, payload from
     * bytes[5], and bytes[length-2] the last payload byte.
     */
    private void parseBytesArray(byte[] bytes) {
        byte commandCode = bytes[1];
        byte action = bytes[2];
        byte content = bytes[bytes.length - 2];
        Logger.e(TAG, "bytes="+ NumberUtils.binaryToHexString(bytes));
        switch (commandCode) {
            case (byte) 0xD0:
                //查询指令[D0 70]
                if (action == (byte) 0x70) {

                    Logger.i(TAG, "设备查询音乐状态" + mAudioManager.isMusicActive() + " content : " + content);
                    // Only a zero query byte triggers the status reply.
                    if (content == 0) {
                        checkMusicStatus();
                    }
                } else if (action == (byte) 0x71) {
                    //设置指令[D0 71]
                    Logger.i(TAG, "设备设置音乐状态");
                    // The first payload byte is the key (0-3), or 04 for a volume set whose
                    // percentage follows it.
                    switch (bytes[5]) {
                        case 00:
                            play();
                            break;
                        case 01:
                            pause();
                            break;
                        case 02:
                            preMusic();
                            break;
                        case 03:
                            nextMusic();
                            break;

                        default:
                            //音量设置指令[D0 71 04 , num]
                            if (bytes[bytes.length - 3] == 0x04) {
                                int vol = bytes[bytes.length - 2] & 0xFF;
                                Logger.e(TAG, "设备的音量值:" + vol);
                                int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                                int streamVolume = (int) ((float) vol * maxVolume / 100 + 0.5f);
                                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, streamVolume, 0);
                            }
                            break;
                    }
                }
                break;
            case (byte) 0xD2:
                // Find-phone commands are ignored unless a MAC is stored under MAC_KEY in the
                // "setting" preferences.
                String securityMac = (String)ConfigHelper.getSharePref(context, "setting", "MAC_KEY", ConfigHelper.DATA_STRING);
                if (TextUtils.isEmpty(securityMac)){
                    HTagUtils.w("当前本地没有MAC地址，不弹出窗口！");
                    break;
                }
                Logger.i(TAG, "寻找手机... action : " + action + " content : " + content);
                if (action == (byte) 0x71) {
                    // Last payload byte 0 starts the alarm and 1 stops it.
                    if (content == 00) {
                        startVibratorAlarm();
                    } else if (content == 01) {
                        stopVibratorAlarm();
                    }
                }
                break;
            default:
                // Unknown command codes are dropped without a reply.
                return;
        }
    }

    /**
     * Leaf objects go through BluetoothUtil.sendSecond and do not use the raw-frame queue above.
     */
    private void send(Leaf leaf) {
        BluetoothUtil.getInstance().sendSecond(leaf);
    }


    private void sendSMS(String phoneNum, String smsBody) {
        SmsManager smsManager = SmsManager.getDefault();
        smsManager.sendTextMessage(phoneNum, null, smsBody, null, null);
    }


    /**
     * 7.其他 ： 查电话号码
     */
    public String getContactsNumberByName(String num) {
        // Substring match on contact display name via SQL LIKE, so a "%" or "_" in the argument
        // also acts as a wildcard. Returns the first matching row's number, or null when nothing
        // matches or the query throws. The cursor is always closed.
        String number = null;
        Cursor phones = null;
        try {
            phones = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " like ?",
                    new String[]{"%" + num + "%"}, null);
            if (phones != null && phones.getCount() > 0) {
                final int phoneNumberIndex = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                if (phones.moveToNext()) {
                    number = phones.getString(phoneNumberIndex);
                    Logger.i(TAG, "phoneNumber=" + number);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            number = null;
        } finally {
            if (phones != null) {
                phones.close();
            }
        }
        return number;
    }

    /**
     * Returns the uppercased first character if it is A–Z, otherwise "#"; null or blank also gives
     * "#". "alice" gives "A", "9lives" gives "#".
     */
    private static String getSortKey(String sortKeyString) {
        String key;
        if (sortKeyString == null) {
            key = "#";
        } else if (sortKeyString.trim().length() == 0) {
            key = "#";
        } else {
            key = sortKeyString.substring(0, 1).toUpperCase();
            if (!key.matches("[A-Z]")) {
                key = "#";
            }
        }

        return key;
    }
    /**
     * stop alarm and dismiss alert dialog when click the yes button.
     */
    public void stopVibratorAlarm() {
        // Clearing isPlayRingFlag first lets the next start command create a fresh player. The
        // player is released and nulled so it is not reused.
        try {
            isPlayRingFlag = false;
            if (mediaPlayer != null){
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            if(dialog!=null){
                dialog.cancel();
            }
        } catch ( Exception e ) {
            HTagUtils.e("搜索手机出现异常 --> " + e.getMessage());
            e.printStackTrace();
        }
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    /**
     * Each call brings the app's task forward and vibrates for 1.5 s. Only the first call while
     * not ringing starts the looping alarm ringtone and builds a dialog on the current activity.
     * If GlobalApp.getActivity() is null, no dialog is shown and the ringtone keeps looping until
     * stopVibratorAlarm runs.
     */
    private void startVibratorAlarm() {
        try {
            moveTaskToFront();

            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(1500);

            if(!isPlayRingFlag){
                isPlayRingFlag = true;
                Uri alert = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM);
                mediaPlayer = MediaPlayer.create(GlobalApp.globalApp.getApplicationContext(),alert);
                mediaPlayer.setLooping(true);
                mediaPlayer.start();

                mContext = GlobalApp.getActivity();
                if(mContext != null){
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage(R.string.find_phone_tip);
                    // The yes button runs the same stop path as the device's stop command.
                    builder.setPositiveButton(context.getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            stopVibratorAlarm();
                        }
                    });
                    dialog = builder.create();
                    dialog.show();
                }
            }else{
                // Repeat commands while ringing re-show the existing dialog if one was built.
                if(dialog != null){
                    dialog.show();
                }
            }

        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }


    /**
     * 手机在后台时或者锁屏是，用户点击上面的按钮，界面回到最上，把自己的界面显示到第一个去。
     */
    private void moveTaskToFront(){
        // Scans up to 100 running tasks and moves the first one whose top activity belongs to this
        // package to the front. Since Android 5.0, getRunningTasks returns only the caller's own
        // tasks.
        ActivityManager mAm = (ActivityManager)context.getSystemService(context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskList = mAm.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo rti : taskList) {
            Logger.i("", "rti.getPackageName="+rti.topActivity.getPackageName());
            Logger.i("", "context.getPackageName()="+context.getPackageName());
            if(rti.topActivity.getPackageName().equals(context.getPackageName())){
                Logger.i(TAG, "在后台,移到前台...");
                mAm.moveTaskToFront(rti.id, 0);
                return;
            }
        }
        Logger.i(TAG, "在前台，不需要。。。");
    }


    /**
     * Reacts only when the selected device is "VIBE", and sendVolume(false) sends only if the
     * level differs from the last one sent.
     */
    private class MyVolumeReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            //媒体音量改变才通知.
            if(intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION") && "VIBE".equals(PublicData.selectDeviceName))
                sendVolume(false);
        }
    }

    private class MyOnAudioFocusChangeListener implements AudioManager.OnAudioFocusChangeListener{
        @Override
        public void onAudioFocusChange(int focusChange) {
            Logger.i(TAG, "focusChange=" + focusChange);
        }
    }
    /**
     * Media stream level last sent to the device, compared against by sendVolume.
     */
    private int tempVolume = 0;
    /**
     * Answers a device status query. With no known song, it either pauses or sends a single 0xFF
     * status byte. With a known song, it forces a song-name send, which is still subject to the
     * 500 ms throttle. "VIBE" devices also always get the current volume.
     */
    private void checkMusicStatus(){
        //检测音乐状态
        playing = mAudioManager.isMusicActive();
        if(TextUtils.isEmpty(songName)){
            if(playing){
                pause();
            }else{
                byte[] content = {-1};
                // Little-endian length 1, matching the single content byte.
                byte[] contentlen = {1, 0};
                send(new SendSong(contentlen,content));
            }
        }else{
            isSendSongName = true;
            sendSongName();
        }

        //查询音量带回去
        if("VIBE".equals(PublicData.selectDeviceName))
            sendVolume(true);
    }

    /**
     * isCheck forces a send even when the level is unchanged. The percent is truncated: level 7 of
     * 15 gives 46.
     */
    private void sendVolume(boolean isCheck){
        int nowVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        Logger.i(TAG, "上次发送音量"+tempVolume+"stream音量"+nowVolume);
        if (tempVolume != nowVolume || isCheck){
            int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            byte percent = (byte) ((float) nowVolume / maxVolume * 100);
            tempVolume = nowVolume;
            // Payload is 2 followed by the percentage, as SendSongVolume expects it here.
            send(new SendSongVolume(new byte[]{2,percent}));
        }
    }

    //播放
    private void play(){
        Logger.i(TAG, "播放音乐...");

        isSendSongName = true;
        if(playing && songName != ""){
            Logger.i(TAG, "播放器目前的状态是:播放，可能发送广播播放无效，现在单独发送播放状态...!!!");
            sendSongName();
        }
        intent.putExtra("command","play");
        Logger.i(TAG, "设备控制--->播放");
        context.sendBroadcast(intent);
    }

    //暂停
    private void pause(){
        // Mirror of play: when already paused, the state is pushed directly because the pause
        // broadcast may not trigger a player update.
        Logger.i(TAG, "暂停音乐...");

        isSendSongName = true;
        if(!playing && songName != ""){
            Logger.i(TAG, "播放器目前的状态是:暂停，可能发送广播暂停无效，现在单独发送暂停状态...!!!");
            sendSongName();
        }
        intent.putExtra("command","pause");
        Logger.i(TAG, "设备控制--->暂停");
        context.sendBroadcast(intent);
    }
    //上一首
    private void preMusic(){
        // Sets isSendSongName so the player's next metadata broadcast is forwarded to the device.
        isSendSongName = true;
        intent.putExtra("command","previous");
        Logger.i(TAG, "设备控制--->上一首");
        isNext = true;
        context.sendBroadcast(intent);
    }
    //下一首
    private void nextMusic(){
        isSendSongName = true;
        intent.putExtra("command","next");
        Logger.i(TAG, "设备控制--->下一首");
        isNext = true;
        context.sendBroadcast(intent);
    }

    private boolean playing = false;
    private String songName = "";
    private boolean isSendSongName = false;
    /**
     * Runs only while the device is connected and blocks the receiving thread for 200 ms before
     * reading the broadcast.
     */
    private BroadcastReceiver musicControlBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                boolean isConnect = BluetoothUtil.getInstance().getConnStatus();
                if (isConnect){
                    SystemClock.sleep(200);
                    onMusicChanged(intent);
                }
            } catch ( Exception e ) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Broadcasts without a track name are ignored. An isForcedNextSkip extra is treated as playing
     * and clears isNext. playing is set from the broadcast here but is overwritten from
     * isMusicActive inside sendSongName.
     */
    private void onMusicChanged(Intent intent){
        Logger.e(TAG, "onMusicChanged--");
        String track = intent.getStringExtra("track");
        boolean playFlag = intent.getBooleanExtra("playing",false);
        Logger.i(TAG, "接收到广播，广播内容:"+intent.getExtras().toString());
        Logger.i("", "playFlag="+playFlag);
        if (!TextUtils.isEmpty(track)){
            isSendSongName = true;

            Logger.i("", "isForcedNextSkip="+intent.hasExtra("isForcedNextSkip"));
            Logger.i("", "isNext="+isNext);
            if(intent.hasExtra("isForcedNextSkip")){
                Logger.e(TAG, "执行上一首或下一首动作");
                isNext = false;
                playFlag = true;
            }
            {
                playing = playFlag;
                songName = track;
                Logger.i("", "playing="+playing);
                sendSongName();
            }
        }
    }


    /**
     * Sends only when isSendSongName is set and more than 500 ms have passed; Math.abs keeps a
     * backwards clock change from blocking sends. Content is one status byte (0 playing, 1 paused)
     * followed by the name bytes in the platform default charset. Example: "Song" gives content
     * {00,'S','o','n','g'} and length {5,0}.
     */
    private void sendSongName(){
        long elapsed = Math.abs(System.currentTimeMillis() - lastSendTimeStamp);//毫秒
        if (isSendSongName && elapsed > 500) {
            lastSendTimeStamp = System.currentTimeMillis();
            isSendSongName = false;
            playing = mAudioManager.isMusicActive();
            Logger.i(TAG, "发送歌曲名 : " + songName +
                    " 歌名长度 : " + songName.getBytes().length +
                    " isplaying : " + playing);

            // Names longer than MSGPUSHTYPE_MAXNAMELEN bytes are cut to that many bytes.
            int nameLen = (songName.getBytes().length > Commands.MSGPUSHTYPE_MAXNAMELEN) ? Commands.MSGPUSHTYPE_MAXNAMELEN : songName.getBytes().length;
            byte[] contentlen = ParseUtil.intToByteArray(nameLen + 1, 2);

            byte[] content = new byte[nameLen + 1];
            content[0] = playing ? (byte) 0x00/*播放*/ : (byte) 0x01/*暂停*/;

            System.arraycopy(songName.getBytes(), 0, content, 1, content.length - 1);
            send(new SendSong(contentlen,content));
        }
    }
}
