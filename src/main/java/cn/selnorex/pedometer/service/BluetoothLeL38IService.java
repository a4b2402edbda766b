package cn.selnorex.pedometer.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import java.util.LinkedList;
import java.util.UUID;

import apps.utils.ConfigHelper;
import apps.utils.Logger;
import apps.utils.NumberUtils;
import cn.selnorex.pedometer.protocol.BluetoothUtil;

/**
 * The GATT link to a TX_81 / VIBE watch. Frames go out in chunks of at most 20 bytes, one write at
 * a time; the watch's notifications come back as broadcasts.
 */
public class BluetoothLeL38IService extends Service {
    private static final String TAG = "BluetoothLeL38IService";
    private static final String PREFIX = "cn.threeplus.selnorex.pedometer.service.";
    public static final String ACTION_GATT_CONNECTED = PREFIX + "ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = PREFIX + "ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = PREFIX + "ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_DATA_AVAILABLE = PREFIX + "ACTION_DATA_AVAILABLE";
    public static final String ACTION_DATA_OTHER_FUNCTION_AVAILABLE = PREFIX + "ACTION_DATA_OTHER_FUNCTION_AVAILABLE";
    public static final String EXTRA_DATA = PREFIX + "EXTRA_DATA";

    public static final UUID SERVICE_UUID = UUID.fromString("00008000-0000-1000-8000-00805f9b34fb");
    /** command frames, phone to watch */
    public static final UUID COMMAND_WRITE_UUID = UUID.fromString("00008001-0000-1000-8000-00805f9b34fb");
    /** command replies, watch to phone */
    public static final UUID COMMAND_NOTIFY_UUID = UUID.fromString("00008002-0000-1000-8000-00805f9b34fb");
    /** "8003": the functions the watch starts (music, camera, find phone), both ways */
    public static final UUID FUNCTION_UUID = UUID.fromString("00008003-0000-1000-8000-00805f9b34fb");
    public static final UUID CCC_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static final int CHUNK = 20;
    /** how long a command waits for its reply */
    private static final long REPLY_TIMEOUT_MS = 5000;

    /** 0 idle, 1 while a connection is being made */
    public static int scanStatus = 0;
    public static boolean SendTimeOut = false;
    public static long lastSendCommandTime = 0;

    private final IBinder binder = new LocalBinder();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LinkedList<byte[]> chunks = new LinkedList<byte[]>();
    private final LinkedList<UUID> chunkTargets = new LinkedList<UUID>();
    private final LinkedList<BluetoothGattDescriptor> pendingDescriptors = new LinkedList<BluetoothGattDescriptor>();
    private boolean writing = false;
    /** set for the last chunk of a frame that the watch does not answer */
    private boolean replyLessPending = false;
    private BluetoothGatt gatt;
    private String address = "";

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
        close();
        return super.onUnbind(intent);
    }

    public static IntentFilter makeGattUpdateIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_GATT_CONNECTED);
        filter.addAction(ACTION_GATT_DISCONNECTED);
        filter.addAction(ACTION_GATT_SERVICES_DISCOVERED);
        filter.addAction(ACTION_DATA_AVAILABLE);
        filter.addAction(ACTION_DATA_OTHER_FUNCTION_AVAILABLE);
        return filter;
    }

    private final Runnable replyTimeout = new Runnable() {
        @Override
        public void run() {
            Logger.w(TAG, "no reply in time");
            SendTimeOut = true;
            BluetoothUtil.getInstance().deleteFirst();
        }
    };

    /**
     * Starts a connection to mac; "" means the stored MAC_KEY. True if the attempt started.
     */
    public boolean connect(String mac) {
        if (TextUtils.isEmpty(mac)) {
            mac = (String) ConfigHelper.getSharePref(this, "setting", "MAC_KEY", ConfigHelper.DATA_STRING);
        }
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        if (adapter == null || !adapter.isEnabled() || TextUtils.isEmpty(mac) || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            return false;
        }
        close();
        address = mac;
        scanStatus = 1;
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        gatt = device.connectGatt(this, false, gattCallback);
        if (gatt == null) {
            scanStatus = 0;
            return false;
        }
        return true;
    }

    public void disconnect() {
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    public void close() {
        closeConnectRun();
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
        scanStatus = 0;
    }

    /** Stops the pending writes and the reply timer. */
    public void closeConnectRun() {
        handler.removeCallbacks(replyTimeout);
        chunks.clear();
        chunkTargets.clear();
        writing = false;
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
        lastSendCommandTime = System.currentTimeMillis();
        boolean replyLess = frame.length > 1 && isReplyLess(frame[1]);
        enqueue(frame, type);
        if (replyLess) {
            replyLessPending = true;
        } else {
            SendTimeOut = false;
            handler.removeCallbacks(replyTimeout);
            handler.postDelayed(replyTimeout, REPLY_TIMEOUT_MS);
        }
        writeNext();
    }

    /** Writes bytes outside the command queue; type as for sendLargeBytes. */
    public void writeDataToDevice(byte[] bytes, int type) {
        lastSendCommandTime = System.currentTimeMillis();
        enqueue(bytes, type);
        writeNext();
    }

    private static boolean isReplyLess(byte cmd) {
        return cmd == (byte) 0xD0 || cmd == (byte) 0xD1 || cmd == (byte) 0xD2 || cmd == 0x01;
    }

    private void enqueue(byte[] frame, int type) {
        UUID target = type == 2 ? FUNCTION_UUID : COMMAND_WRITE_UUID;
        for (int i = 0; i < frame.length; i += CHUNK) {
            byte[] chunk = new byte[Math.min(CHUNK, frame.length - i)];
            System.arraycopy(frame, i, chunk, 0, chunk.length);
            chunks.add(chunk);
            chunkTargets.add(target);
        }
    }

    private void writeNext() {
        if (writing) {
            return;
        }
        if (chunks.isEmpty()) {
            if (replyLessPending) {
                replyLessPending = false;
                BluetoothUtil.getInstance().deleteFirst();
            }
            return;
        }
        BluetoothGattCharacteristic characteristic = characteristic(chunkTargets.peek());
        if (gatt == null || characteristic == null) {
            Logger.w(TAG, "not connected, dropping " + chunks.size() + " chunks");
            closeConnectRun();
            return;
        }
        byte[] chunk = chunks.poll();
        chunkTargets.poll();
        writing = true;
        characteristic.setValue(chunk);
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        if (!gatt.writeCharacteristic(characteristic)) {
            Logger.w(TAG, "write refused: " + NumberUtils.binaryToHexString(chunk));
            writing = false;
            closeConnectRun();
        }
    }

    private BluetoothGattCharacteristic characteristic(UUID uuid) {
        BluetoothGattService service = gatt == null ? null : gatt.getService(SERVICE_UUID);
        return service == null ? null : service.getCharacteristic(uuid);
    }

    private void broadcast(String action, byte[] data) {
        Intent intent = new Intent(action);
        intent.setPackage(getPackageName());
        if (data != null) {
            intent.putExtra(EXTRA_DATA, data);
        }
        sendBroadcast(intent);
    }

    private void onNotification(BluetoothGattCharacteristic characteristic, byte[] value) {
        Logger.d(TAG, "notified: " + NumberUtils.binaryToHexString(value));
        boolean watchStarted = FUNCTION_UUID.equals(characteristic.getUuid())
                || (value.length > 1 && value[0] == 0x6F && (value[1] == (byte) 0xD0 || value[1] == (byte) 0xD1 || value[1] == (byte) 0xD2));
        if (watchStarted) {
            broadcast(ACTION_DATA_OTHER_FUNCTION_AVAILABLE, value);
        } else {
            handler.removeCallbacks(replyTimeout);
            broadcast(ACTION_DATA_AVAILABLE, value);
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt g, int status, final int newState) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (g != gatt) {
                        return;
                    }
                    scanStatus = 0;
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        broadcast(ACTION_GATT_CONNECTED, null);
                        g.discoverServices();
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        closeConnectRun();
                        gatt.close();
                        gatt = null;
                        broadcast(ACTION_GATT_DISCONNECTED, null);
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (g != gatt) {
                        return;
                    }
                    pendingDescriptors.clear();
                    for (UUID uuid : new UUID[]{COMMAND_NOTIFY_UUID, FUNCTION_UUID}) {
                        BluetoothGattCharacteristic c = characteristic(uuid);
                        if (c != null && g.setCharacteristicNotification(c, true) && c.getDescriptor(CCC_UUID) != null) {
                            pendingDescriptors.add(c.getDescriptor(CCC_UUID));
                        }
                    }
                    writeNextDescriptor();
                }
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    writeNextDescriptor();
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    writing = false;
                    writeNext();
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, final BluetoothGattCharacteristic characteristic) {
            final byte[] value = characteristic.getValue();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onNotification(characteristic, value);
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, final BluetoothGattCharacteristic characteristic, final byte[] value) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onNotification(characteristic, value);
                }
            });
        }
    };

    /** Notifications are on once every CCC descriptor is written; then the link is ready. */
    private void writeNextDescriptor() {
        if (gatt == null) {
            return;
        }
        BluetoothGattDescriptor descriptor = pendingDescriptors.poll();
        if (descriptor == null) {
            broadcast(ACTION_GATT_SERVICES_DISCOVERED, null);
            return;
        }
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        if (!gatt.writeDescriptor(descriptor)) {
            writeNextDescriptor();
        }
    }
}
