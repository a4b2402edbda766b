/*
 * Connects to one watch through GattLink and pairs each outgoing command frame with a reply timer.
 * sendLargeBytes either starts a five-second timeout or, for frames that get no reply, marks the
 * frame so onWritten releases the command queue once its last chunk is written. A reply on the
 * command notify characteristic cancels the timer. Notifications are sorted into watch-started
 * functions and command replies and sent out as separate broadcasts. scanStatus, SendTimeOut and
 * lastSendCommandTime are static, so other classes can read them without a service reference.
 */
package cn.selnorex.pedometer.service;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;

import java.util.UUID;

import apps.utils.Logger;
import apps.utils.NumberUtils;
import cn.selnorex.pedometer.protocol.BluetoothUtil;

/**
 * The GATT link to a TX_81 / VIBE watch. Frames go out in chunks of at most 20 bytes, one write at
 * a time; the watch's notifications come back as broadcasts.
 */
public class BluetoothLeL38IService extends GattLink {
    private static final String TAG = "BluetoothLeL38IService";
    public static final String ACTION_DATA_OTHER_FUNCTION_AVAILABLE = "cn.threeplus.selnorex.pedometer.service.ACTION_DATA_OTHER_FUNCTION_AVAILABLE";

    public static final UUID SERVICE_UUID = UUID.fromString("00008000-0000-1000-8000-00805f9b34fb");
    /** command frames, phone to watch */
    public static final UUID COMMAND_WRITE_UUID = UUID.fromString("00008001-0000-1000-8000-00805f9b34fb");
    /** command replies, watch to phone */
    public static final UUID COMMAND_NOTIFY_UUID = UUID.fromString("00008002-0000-1000-8000-00805f9b34fb");
    /** "8003": the functions the watch starts (music, camera, find phone), both ways */
    public static final UUID FUNCTION_UUID = UUID.fromString("00008003-0000-1000-8000-00805f9b34fb");

    private static final int CHUNK = 20;
    /** how long a command waits for its reply */
    private static final long REPLY_TIMEOUT_MS = 5000;

    /** 0 idle, 1 while a connection is being made */
    public static int scanStatus = 0;
    /**
     * Only the reply timer sets this, and every reply-expecting frame clears it; nothing here
     * reads it.
     */
    public static boolean SendTimeOut = false;
    /**
     * Stamped on every write, including writes made through writeDataToDevice outside
     * sendLargeBytes.
     */
    public static long lastSendCommandTime = 0;

    private final IBinder binder = new LocalBinder();
    /** set while the frame being written gets no reply */
    private boolean replyLessPending = false;

    public class LocalBinder extends Binder {
        public BluetoothLeL38IService getService() {
            return BluetoothLeL38IService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Unbinding tears down the GATT connection, the pending writes and the reply timer.
        close();
        return super.onUnbind(intent);
    }

    public static IntentFilter makeGattUpdateIntentFilter() {
        // Builds on the base filter, so a receiver using this one also gets the watch-started
        // functions.
        IntentFilter filter = GattLink.makeGattUpdateIntentFilter();
        filter.addAction(ACTION_DATA_OTHER_FUNCTION_AVAILABLE);
        return filter;
    }

    /**
     * Fires REPLY_TIMEOUT_MS after a reply-expecting frame is sent, unless onNotified removes it
     * first. It then flags the timeout and calls deleteFirst, as onWritten does for reply-less
     * frames.
     */
    private final Runnable replyTimeout = () -> {
        Logger.w(TAG, "no reply in time");
        SendTimeOut = true;
        BluetoothUtil.getInstance().deleteFirst();
    };

    /**
     * Starts a connection to mac; "" means the stored MAC_KEY. True if the attempt started.
     */
    public boolean connect(String mac) {
        // open calls close first, and close sets scanStatus to 0, so the flag must be set after
        // open returns. It stays 1 while the attempt runs, until onConnected or close resets it.
        boolean started = open(mac, this, false);
        scanStatus = started ? 1 : 0;
        return started;
    }

    @Override
    public void close() {
        // The timer is removed before the connection goes, so a timeout cannot fire for a frame
        // sent on a link that no longer exists.
        closeConnectRun();
        super.close();
        scanStatus = 0;
    }

    /** Stops the pending writes' bookkeeping and the reply timer. */
    public void closeConnectRun() {
        handler.removeCallbacks(replyTimeout);
        replyLessPending = false;
    }

    public void real_close() {
        close();
        stopSelf();
    }

    /**
     * Writes a whole frame; type 1 on the command characteristic, 2 on "8003".
     */
    public void sendLargeBytes(byte[] frame, int type) {
        // Byte 1 holds the command. A frame of 0 or 1 bytes is always treated as expecting a
        // reply.
        if (frame.length > 1 && isReplyLess(frame[1])) {
            replyLessPending = true;
        } else {
            SendTimeOut = false;
            // Removing before posting leaves only one timer pending, and it is measured from this
            // frame.
            handler.removeCallbacks(replyTimeout);
            handler.postDelayed(replyTimeout, REPLY_TIMEOUT_MS);
        }
        writeDataToDevice(frame, type);
    }

    /** Writes bytes outside the command queue; type as for sendLargeBytes. */
    public void writeDataToDevice(byte[] bytes, int type) {
        lastSendCommandTime = System.currentTimeMillis();
        // GattLink splits the frame into 20-byte writes and sends the next only after the previous
        // one completes. A 45-byte frame goes out as 20, 20 and 5 bytes.
        queueWrite(type == 2 ? FUNCTION_UUID : COMMAND_WRITE_UUID, bytes, CHUNK);
    }

    private static boolean isReplyLess(byte cmd) {
        // Compared as bytes, so the 0xD0 to 0xD2 values match the signed frame[1] passed in from
        // sendLargeBytes.
        return cmd == (byte) 0xD0 || cmd == (byte) 0xD1 || cmd == (byte) 0xD2 || cmd == 0x01;
    }

    /** A frame that gets no reply is done once written: the next command may go. */
    @Override
    protected void onWritten(boolean queueEmpty) {
        // Waiting for queueEmpty means a chunked frame counts as done only after its last chunk.
        // Writes queued by writeDataToDevice in the meantime also keep the queue from being empty.
        if (queueEmpty && replyLessPending) {
            replyLessPending = false;
            BluetoothUtil.getInstance().deleteFirst();
        }
    }

    @Override
    protected UUID serviceUuid() {
        return SERVICE_UUID;
    }

    @Override
    protected UUID[] notifyUuids() {
        return new UUID[]{COMMAND_NOTIFY_UUID, FUNCTION_UUID};
    }

    @Override
    protected void onConnected() {
        // Resets the connecting flag that connect set to 1.
        scanStatus = 0;
        broadcast(ACTION_GATT_CONNECTED, null);
    }

    @Override
    protected void onDisconnected() {
        // close drops the GATT object, the queue and the timer. Because gatt becomes null,
        // GattLink.post ignores later callbacks from the old connection.
        close();
        broadcast(ACTION_GATT_DISCONNECTED, null);
    }

    @Override
    protected void onLinkReady() {
        broadcast(ACTION_GATT_SERVICES_DISCOVERED, null);
    }

    @Override
    protected void onNotified(UUID characteristic, byte[] value) {
        Logger.d(TAG, "notified: " + NumberUtils.binaryToHexString(value));
        // Everything on 8003 counts as a watch-started function. So do command-channel frames that
        // start with 6F followed by D0, D1 or D2. These neither cancel the reply timer nor reach
        // ACTION_DATA_AVAILABLE receivers.
        boolean watchStarted = FUNCTION_UUID.equals(characteristic)
                || (value.length > 1 && value[0] == 0x6F && (value[1] == (byte) 0xD0 || value[1] == (byte) 0xD1 || value[1] == (byte) 0xD2));
        if (watchStarted) {
            broadcast(ACTION_DATA_OTHER_FUNCTION_AVAILABLE, value);
        } else {
            // Any other notification is taken as the reply to the pending command, so the timer
            // stops.
            handler.removeCallbacks(replyTimeout);
            broadcast(ACTION_DATA_AVAILABLE, value);
        }
    }
}
