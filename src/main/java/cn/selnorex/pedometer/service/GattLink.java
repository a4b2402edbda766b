/*
 * Base service for the GATT links. open connects to an address; discovery leads to
 * onServicesFound, which enables the subclass's notify characteristics one CCC descriptor at a
 * time. Only after that is the link marked ready and the queued writes released. Writes go through
 * a single FIFO of values and target characteristics: one write is sent, and its callback is
 * awaited before the next. All callback work is posted to the main looper and dropped if it comes
 * from a connection other than the current gatt, so events from a closed connection never reach
 * the new one.
 */
package cn.selnorex.pedometer.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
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
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.LinkedList;
import java.util.UUID;

import apps.utils.ConfigHelper;
import apps.utils.Logger;
import apps.utils.NumberUtils;

/**
 * What the app's GATT links share: connecting to a watch, turning its notifications on, and writing
 * one value at a time. Every GATT event is handled on the main looper.
 */
public abstract class GattLink extends Service {
    private static final String PREFIX = "cn.threeplus.selnorex.pedometer.service.";
    public static final String ACTION_GATT_CONNECTED = PREFIX + "ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = PREFIX + "ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = PREFIX + "ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_DATA_AVAILABLE = PREFIX + "ACTION_DATA_AVAILABLE";
    public static final String EXTRA_DATA = PREFIX + "EXTRA_DATA";
    static final UUID CCC_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final String tag = getClass().getSimpleName();
    /**
     * Every GATT callback, and the subclasses' reply timers, run through this main-looper handler.
     */
    protected final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * values and targets are parallel lists: entry i of one belongs with entry i of the other, so
     * they are always added and polled together.
     */
    private final LinkedList<byte[]> values = new LinkedList<byte[]>();
    private final LinkedList<UUID> targets = new LinkedList<UUID>();
    /**
     * CCC descriptors still to be written while notifications are being enabled.
     */
    private final LinkedList<BluetoothGattDescriptor> pendingDescriptors = new LinkedList<BluetoothGattDescriptor>();
    /**
     * True from the moment a characteristic write is issued until its callback; writeNext does
     * nothing in the meantime.
     */
    private boolean writing = false;
    /**
     * False until every CCC descriptor has been written. While gatt is set and this is false,
     * queued writes wait.
     */
    private boolean linkReady = false;
    protected BluetoothGatt gatt;

    /** A new filter for the link's broadcasts, each call. */
    public static IntentFilter makeGattUpdateIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_GATT_CONNECTED);
        filter.addAction(ACTION_GATT_DISCONNECTED);
        filter.addAction(ACTION_GATT_SERVICES_DISCOVERED);
        filter.addAction(ACTION_DATA_AVAILABLE);
        return filter;
    }

    /** the watch's GATT service */
    protected abstract UUID serviceUuid();

    /** the characteristics whose notifications are turned on */
    protected abstract UUID[] notifyUuids();

    /** each notification, on the main looper */
    protected abstract void onNotified(UUID characteristic, byte[] value);

    protected void onConnected() {
    }

    protected void onDisconnected() {
    }

    /** notifications are on: frames can be written */
    protected abstract void onLinkReady();

    /** a value was written; queueEmpty when nothing more waits */
    protected void onWritten(boolean queueEmpty) {
    }

    /** write type per characteristic; with response unless overridden */
    protected int writeType(UUID characteristic) {
        return BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT;
    }

    /** The MTU the link asked for is set (Android also reports it on connecting). */
    protected void onMtuSet() {
    }

    /** After discovery; the DFU link asks for a larger MTU first. */
    protected void onServicesFound(BluetoothGatt g) {
        enableNotifications();
    }

    /**
     * Starts a connection to mac ("" means the stored MAC_KEY). True if the attempt started.
     */
    protected boolean open(String mac, Context context, boolean autoConnect) {
        if (TextUtils.isEmpty(mac)) {
            // An empty address falls back to the one stored under MAC_KEY in the setting
            // preferences.
            mac = (String) ConfigHelper.getSharePref(this, "setting", "MAC_KEY", ConfigHelper.DATA_STRING);
        }
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        // Returns false without touching the current connection if Bluetooth is off or the address
        // is missing or malformed.
        if (adapter == null || !adapter.isEnabled() || TextUtils.isEmpty(mac) || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            return false;
        }
        // Any previous connection and its queued writes are dropped first. close is overridable,
        // so subclass state is reset as well.
        close();
        gatt = adapter.getRemoteDevice(mac).connectGatt(context, autoConnect, callback);
        return gatt != null;
    }

    public void disconnect() {
        if (gatt != null) {
            // Only disconnects: gatt stays set until close, so the disconnect callback still
            // passes the post check.
            gatt.disconnect();
        }
    }

    /**
     * Setting gatt to null makes post drop every later callback from this connection.
     */
    public void close() {
        clearWrites();
        linkReady = false;
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
    }

    /**
     * Leaves pendingDescriptors and linkReady untouched.
     */
    protected void clearWrites() {
        values.clear();
        targets.clear();
        writing = false;
    }

    /**
     * Queues value for characteristic, split in pieces of at most pieceSize bytes (an empty value is
     * one empty write). Writes wait while the link is being made.
     */
    protected void queueWrite(UUID characteristic, byte[] value, int pieceSize) {
        int i = 0;
        // The do/while gives an empty value one empty write. A 45-byte value with pieceSize 20
        // becomes pieces of 20, 20 and 5; max(1, pieceSize) keeps i advancing.
        do {
            byte[] piece = new byte[Math.min(pieceSize, value.length - i)];
            System.arraycopy(value, i, piece, 0, piece.length);
            values.add(piece);
            targets.add(characteristic);
            i += Math.max(1, pieceSize);
        } while (i < value.length);
        // Starts writing if nothing is in flight; otherwise the next write callback picks the
        // queue up.
        writeNext();
    }

    private void writeNext() {
        // Waits while a write is in flight, the queue is empty, or a connection exists but its
        // notifications are not yet on. With no gatt at all it falls through, and the queue is
        // dropped below.
        if (writing || values.isEmpty() || (gatt != null && !linkReady)) {
            return;
        }
        BluetoothGattCharacteristic c = characteristic(targets.peek());
        // With no connection or no such characteristic, the whole queue is discarded, not just
        // this write.
        if (c == null) {
            Logger.w(tag, "not connected, dropping " + values.size() + " writes");
            clearWrites();
            return;
        }
        // Polled only after the characteristic is found, so values and targets stay in step.
        targets.poll();
        byte[] value = values.poll();
        writing = true;
        c.setValue(value);
        // Chosen per characteristic through writeType, so one link can mix write types.
        c.setWriteType(writeType(c.getUuid()));
        // A refused write gets no callback, so writing would stay true forever. Clearing resets it
        // and drops the rest of the queue.
        if (!gatt.writeCharacteristic(c)) {
            Logger.w(tag, "write refused: " + NumberUtils.binaryToHexString(value));
            clearWrites();
        }
    }

    protected BluetoothGattCharacteristic characteristic(UUID uuid) {
        BluetoothGattService service = gatt == null ? null : gatt.getService(serviceUuid());
        return service == null ? null : service.getCharacteristic(uuid);
    }

    protected void broadcast(String action, byte[] data) {
        Intent intent = new Intent(action);
        // Limited to this app's package, so only its own receivers get the frames.
        intent.setPackage(getPackageName());
        if (data != null) {
            // Null data means no extra, so receivers of connection events find no EXTRA_DATA.
            intent.putExtra(EXTRA_DATA, data);
        }
        sendBroadcast(intent);
    }

    /** Writes each notification's CCC descriptor in turn, then the link is ready. */
    protected void enableNotifications() {
        // Starts fresh in case an earlier enable was cut short.
        pendingDescriptors.clear();
        for (UUID uuid : notifyUuids()) {
            BluetoothGattCharacteristic c = characteristic(uuid);
            // Only characteristics that exist, accept notification locally and have a CCC
            // descriptor are queued; any others are skipped silently.
            if (c != null && gatt.setCharacteristicNotification(c, true) && c.getDescriptor(CCC_UUID) != null) {
                pendingDescriptors.add(c.getDescriptor(CCC_UUID));
            }
        }
        // Descriptors are written one at a time; each onDescriptorWrite calls writeNextDescriptor
        // for the next one.
        writeNextDescriptor();
    }

    private void writeNextDescriptor() {
        // Stops if the link was closed while descriptors were being written.
        if (gatt == null) {
            return;
        }
        BluetoothGattDescriptor descriptor = pendingDescriptors.poll();
        if (descriptor == null) {
            // When no descriptor is left, or there were none at all, the link becomes ready, the
            // subclass is told, and writes queued while connecting start.
            linkReady = true;
            onLinkReady();
            writeNext();
            return;
        }
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        if (!gatt.writeDescriptor(descriptor)) {
            // A refused write gets no callback, so the chain moves on at once.
            writeNextDescriptor();
        }
    }

    /** Runs r on the main looper if g is still this link's connection. */
    protected void post(final BluetoothGatt g, final Runnable r) {
        handler.post(() -> {
            // Events from a closed or replaced connection are dropped here.
            if (g == gatt) {
                r.run();
            }
        });
    }

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt g, int status, final int newState) {
            post(g, () -> {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    onConnected();
                    // Discovery starts right after the subclass hears of the connection; its
                    // result arrives in onServicesDiscovered.
                    g.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // From here on, queued writes wait instead of going to a lost link, unless the
                    // subclass closes it.
                    linkReady = false;
                    onDisconnected();
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, int status) {
            // status is not checked: onServicesFound runs either way, and enableNotifications
            // skips characteristics that were not found.
            post(g, () -> onServicesFound(g));
        }

        @Override
        public void onMtuChanged(final BluetoothGatt g, int mtu, int status) {
            // Every MTU report, including one made while connecting, calls onMtuSet.
            post(g, GattLink.this::onMtuSet);
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            post(g, GattLink.this::writeNextDescriptor);
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            post(g, () -> {
                // onWritten runs before the next write starts, so queueEmpty reflects the queue as
                // it stood when this write finished.
                writing = false;
                onWritten(values.isEmpty());
                writeNext();
            });
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt g, final BluetoothGattCharacteristic characteristic) {
            // The characteristic's value can change before the posted task runs, so it is copied
            // now.
            final byte[] value = characteristic.getValue().clone();
            post(g, () -> onNotified(characteristic.getUuid(), value));
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt g, final BluetoothGattCharacteristic characteristic, final byte[] value) {
            final byte[] copy = value.clone();
            post(g, () -> onNotified(characteristic.getUuid(), copy));
        }
    };
}
