/*
 * Builds the older bands' 6E 01 ... 8F frames and sends them through GattLink's one-at-a-time
 * write queue on characteristic 1. Depending on the send method, each frame is split into
 * MAX_PACKET_SIZE pieces, 20-byte pieces, or written whole. settingFrame and timeFrame build the
 * fixed-layout commands, settingAnswer reads their acknowledgements, and sendText spreads
 * notification text over numbered packets. The static isConnected follows the link: it turns true
 * once notifications are on and false on close or disconnect. Every notification on the single
 * notify characteristic is rebroadcast unparsed as ACTION_DATA_AVAILABLE.
 */
package cn.selnorex.pedometer.service;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.UUID;

import apps.utils.Logger;
import apps.utils.NumberUtils;

/**
 * The GATT link to the older bands (TOUCH, SWIPE, LITE, TIME, LITE WWW); the binding screens use it
 * for every model. Frames are 6E 01 <cmd> ... 8F, written one packet at a time on characteristic 1;
 * the band's notifications come back as broadcasts.
 */
public class BluetoothLeService extends GattLink {
    private static final String TAG = "BluetoothLeService";

    public static final UUID SERVICE_UUID = UUID.fromString("00006e00-0000-1000-8000-00805f9b34fb");
    /** characteristic 1: the phone's frames */
    public static final UUID WRITE_UUID = UUID.fromString("00006e01-0000-1000-8000-00805f9b34fb");
    /** the band's answers */
    public static final UUID NOTIFY_UUID = UUID.fromString("00006e02-0000-1000-8000-00805f9b34fb");

    /**
     * TOUCH text frames, 12 bytes of UTF-8 text a packet, at most 8 packets:
     * 6E 01 <cmd> <type> <packet 1..n> <n> <len> <text> 8F.
     */
    private static final int TOUCH_CALL = 0x60;
    private static final int TOUCH_MISSED_CALL = 0x61;
    private static final int TOUCH_SMS_NAME = 0x62;
    private static final int TOUCH_SMS_BODY = 0x63;
    /** 6E 01 64 <year-2000> <month> <day> <hour> <minute> <second> 8F */
    private static final int TOUCH_SMS_TIME = 0x64;
    /** counts: 6E 01 1D <type> <category> <count> 8F, as MyPushMsgService builds them for TOUCH/SWIPE */
    private static final int COUNTS = 0x1D;
    /** the band's id and firmware: 6E 01 3A 8F, answered 6E 01 3A <major> <minor> <n> <id, n ASCII bytes> 8F */
    public static final int DEVICE_INFO = 0x3A;
    /** 6E 01 3B <1 bind, 0 unbind> 8F, acked 6E 01 01 3B 00 8F */
    public static final int BIND = 0x3B;
    /** 6E 01 3C <year-2000> <month> <day> <hour> <minute> <second> 8F, acked */
    private static final int SET_TIME = 0x3C;
    private static final int TEXT_PER_PACKET = 12;
    private static final int MAX_PACKETS = 8;
    private static final int L28T_PACKET_SIZE = 20;

    /**
     * Settings (AdvancedActivity, NotificationActivity): 6E 01 <cmd> <values> 8F, one byte a value;
     * the band answers 6E 01 01 <cmd> <rc> 8F, rc 00 taken, else refused.
     */
    /** <24 h> <date shown> <date type> <battery shown> */
    public static final int SET_TIME_FORMAT = 0x40;
    /** <1 call, 2 SMS> <on> */
    public static final int SET_PUSH = 0x41;
    /** <level 0-2> */
    public static final int SET_BRIGHTNESS = 0x42;
    /** <on> <bed hour> <bed minute> <awake hour> <awake minute> */
    public static final int SET_AUTO_SLEEP = 0x43;
    /** <on> <interval min> <start hour> <start minute> <end hour> <end minute> <days: bit 6 Monday .. bit 0 Sunday> */
    public static final int SET_INACTIVITY = 0x44;
    /** <bits 0-6: call, missed call, SMS, email, social, calendar, anti-lost> */
    public static final int SET_NOTIFICATIONS = 0x46;

    public static boolean isBindedBefore = false;
    public static boolean NeedSynTime = false;
    public static boolean SendTimeOut = false;
    /** true once the band's notifications are on and frames can be written */
    public static boolean isConnected = false;
    public static boolean isUpdateFirmware = false;
    /** bytes per write of sendDataToPedometer */
    public static int MAX_PACKET_SIZE = 20;

    private final IBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Destroying the service closes the GATT connection. Unlike the other links, this one does
        // not close on unbind.
        close();
        super.onDestroy();
    }

    /**
     * Starts a connection to mac ("" means the stored MAC_KEY); context and autoConnect go to
     * connectGatt. True if the attempt started.
     */
    public boolean connect(String mac, Context context, boolean autoConnect) {
        // Unlike the other links, the caller chooses the Context and the autoConnect flag passed
        // to connectGatt.
        return open(mac, context, autoConnect);
    }

    @Override
    public void close() {
        super.close();
        // Cleared after super.close, so isConnected turns false only once the queue and the GATT
        // object are gone.
        isConnected = false;
    }

    public void real_close() {
        close();
        stopSelf();
    }

    public void sendDataToPedometer(byte[] bytes) {
        // Each frame is cut into MAX_PACKET_SIZE pieces when it is queued. With the default 20, a
        // 27-byte frame goes out as a 20-byte and a 7-byte write.
        write(bytes, MAX_PACKET_SIZE);
    }

    /** LITE: 20-byte packets whatever MAX_PACKET_SIZE is. */
    public void sendDataToPedometerl28T(byte[] bytes) {
        write(bytes, L28T_PACKET_SIZE);
    }

    /** The whole frame in one write. */
    public void writeDataToCharateristic1(byte[] bytes) {
        write(bytes, bytes.length);
    }

    public void inCallOrRecallData(int type, String name) {
        // type goes unchanged into byte 3 of every packet; the other text senders always put 0
        // there.
        sendText(TOUCH_CALL, type, name);
    }

    public void missCallOrNameData(String name) {
        sendText(TOUCH_MISSED_CALL, 0, name);
    }

    public void missSmsOrNameData(String name) {
        sendText(TOUCH_SMS_NAME, 0, name);
    }

    public void sendMisSmsData(String body) {
        sendText(TOUCH_SMS_BODY, 0, body);
    }

    public void sendMisTime(long ms) {
        sendDataToPedometer(timeFrame(TOUCH_SMS_TIME, ms));
    }

    /** type 01 count; category 01 email, 02 missed call, 04 calendar, 08 SMS, 20 social */
    public void otherMsgRemind(int type, int category, int count) {
        // Each int is cast to a byte, so only the low 8 bits are sent: a count of 300 arrives as
        // 44.
        sendDataToPedometer(new byte[]{0x6E, 0x01, COUNTS, (byte) type, (byte) category, (byte) count, (byte) 0x8F});
    }

    /**
     * The frame is values.length + 4 bytes: three header bytes, one byte per value, then 8F.
     * settingFrame(BIND, 1) gives 6E 01 3B 01 8F, and settingFrame(DEVICE_INFO) with no values
     * gives 6E 01 3A 8F.
     */
    public static byte[] settingFrame(int cmd, int... values) {
        byte[] frame = new byte[values.length + 4];
        frame[0] = 0x6E;
        frame[1] = 0x01;
        frame[2] = (byte) cmd;
        for (int i = 0; i < values.length; i++) {
            frame[3 + i] = (byte) values[i];
        }
        frame[frame.length - 1] = (byte) 0x8F;
        return frame;
    }

    /** The rc of the band's answer to setting cmd; -1 if the frame is not that answer. */
    public static int settingAnswer(byte[] f, int cmd) {
        // Only a 6-byte frame with header 6E 01 01 and the echoed command counts. Masking with
        // 0xff lets commands and rc codes above 0x7F compare and return as 0 to 255. For 6E 01 01
        // 42 00 8F and cmd SET_BRIGHTNESS, the result is 0.
        if (f == null || f.length != 6 || f[0] != 0x6E || f[1] != 0x01 || f[2] != 0x01 || (f[3] & 0xff) != cmd) {
            return -1;
        }
        return f[4] & 0xff;
    }

    public void readDeviceInfo() {
        sendDataToPedometer(settingFrame(DEVICE_INFO));
    }

    public void bindDevice(boolean bind) {
        sendDataToPedometer(settingFrame(BIND, bind ? 1 : 0));
    }

    /** Sets the band's clock to the phone's. */
    public void setDeviceTime() {
        sendDataToPedometer(timeFrame(SET_TIME, System.currentTimeMillis()));
    }

    /** 6E 01 <cmd> <year-2000> <month> <day> <hour> <minute> <second> 8F */
    private static byte[] timeFrame(int cmd, long ms) {
        // Calendar.getInstance uses the default time zone, so the band gets the phone's local
        // wall-clock time.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ms);
        // Calendar months start at 0, hence the +1: March (2) is sent as 3. Years are sent as an
        // offset from 2000 so they fit in one byte.
        return settingFrame(cmd, c.get(Calendar.YEAR) - 2000, c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
    }

    private void sendText(int cmd, int type, String text) {
        // Null text is sent the same way as empty text.
        byte[] bytes = text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
        // At most 12 × 8 = 96 bytes of text are sent; anything beyond that is cut off.
        int len = Math.min(bytes.length, TEXT_PER_PACKET * MAX_PACKETS);
        // There is always at least one packet, even for empty text. For example, 19 bytes of text
        // give (19 + 11) / 12 = 2 packets.
        int count = Math.max(1, (len + TEXT_PER_PACKET - 1) / TEXT_PER_PACKET);
        for (int p = 0; p < count; p++) {
            // Text bytes in this packet: in the 19-byte example, 12 in packet 1 and 19 - 12 = 7 in
            // packet 2. Empty text gives 0.
            int n = Math.max(0, Math.min(TEXT_PER_PACKET, len - p * TEXT_PER_PACKET));
            // Seven header bytes, n text bytes and the closing 8F: 20 bytes for a full packet, 8
            // for an empty one.
            byte[] frame = new byte[8 + n];
            frame[0] = 0x6E;
            frame[1] = 0x01;
            frame[2] = (byte) cmd;
            frame[3] = (byte) type;
            frame[4] = (byte) (p + 1);
            frame[5] = (byte) count;
            frame[6] = (byte) n;
            System.arraycopy(bytes, p * TEXT_PER_PACKET, frame, 7, n);
            frame[frame.length - 1] = (byte) 0x8F;
            // Each packet is queued as its own frame, so the band receives them in order 1..count.
            // With MAX_PACKET_SIZE at 20, a full packet is a single write.
            sendDataToPedometer(frame);
        }
    }

    private void write(byte[] frame, int packetSize) {
        Logger.d(TAG, "send " + NumberUtils.bytes2HexString(frame));
        // All frames share characteristic 1 and one queue, so frames from different send methods
        // go out in call order.
        queueWrite(WRITE_UUID, frame, packetSize);
    }

    @Override
    protected UUID serviceUuid() {
        return SERVICE_UUID;
    }

    @Override
    protected UUID[] notifyUuids() {
        return new UUID[]{NOTIFY_UUID};
    }

    @Override
    protected void onConnected() {
        broadcast(ACTION_GATT_CONNECTED, null);
    }

    @Override
    protected void onDisconnected() {
        // close clears isConnected and the queue before receivers hear about the disconnect.
        close();
        broadcast(ACTION_GATT_DISCONNECTED, null);
    }

    @Override
    protected void onLinkReady() {
        // Set before the broadcast, so receivers of ACTION_GATT_SERVICES_DISCOVERED already see
        // isConnected as true. GattLink then flushes frames queued while connecting.
        isConnected = true;
        broadcast(ACTION_GATT_SERVICES_DISCOVERED, null);
    }

    @Override
    protected void onNotified(UUID characteristic, byte[] value) {
        // Frames are not parsed here; receivers read EXTRA_DATA themselves, for example with
        // settingAnswer.
        broadcast(ACTION_DATA_AVAILABLE, value);
    }
}
