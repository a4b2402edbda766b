/*
 * Stand-in for the watch (a BLE device), for tests and the start under Robolectric. It is not the
 * watch's firmware: it answers the app's L38i frames from its own state, on Robolectric's
 * Bluetooth shadows (the device's GATT-connection interceptor and ShadowBluetoothGatt).
 */
package watch;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Simulates a BLE watch on top of Robolectric's Bluetooth shadows. It registers itself as the GATT
 * connection interceptor for its MAC, then builds the service, characteristics and notification
 * descriptors on each new GATT. It wraps the app's callback so that every characteristic write is
 * passed on and then fed back as a chunk. Chunks go to the older-band and firmware-update targets
 * first. Otherwise they are gathered per channel into whole 0x6F frames and answered from the
 * fields above, sent back as notifications in pieces of at most 20 bytes. Every reply and
 * notification is posted on the main looper, so tests must let that looper run to see them.
 */
public class StandInWatch {
    public static final UUID SERVICE = UUID.fromString("00008000-0000-1000-8000-00805f9b34fb");
    public static final UUID COMMAND_WRITE = UUID.fromString("00008001-0000-1000-8000-00805f9b34fb");
    public static final UUID COMMAND_NOTIFY = UUID.fromString("00008002-0000-1000-8000-00805f9b34fb");
    public static final UUID FUNCTION = UUID.fromString("00008003-0000-1000-8000-00805f9b34fb");
    /** the notification switch descriptor, shared by the watch's services */
    static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final String name;
    public final String mac;
    public final BluetoothDevice device;

    /** step records: {epoch s, steps, distance, calories, active minutes} */
    public final List<long[]> sportRecords = new ArrayList<>();
    /** sleep records: {epoch s, type} */
    public final List<long[]> sleepRecords = new ArrayList<>();
    /** record indexes left out of the next full download */
    public final Set<Integer> leaveOutOnce = new HashSet<>();
    /** command codes the watch refuses (ack 01) */
    public final Set<Integer> refused = new HashSet<>();
    /** command codes the watch does not answer */
    public final Set<Integer> silent = new HashSet<>();
    /** switch bitmap (0x90 query reply) */
    public byte[] switches = {0, 0};
    /** the watch's id: the answer to BindStart (0x93) queries, 4 bytes LE; as decimal text on the older bands' 6E link */
    public int watchId = 4200117;
    /** versions: software, font, all, heart, nordic, touch, kl17 as {major, minor} */
    public int[][] versions = {{1, 0}, {1, 0}, {1, 0}, {1, 0}, {1, 0}, {1, 0}, {1, 0}};
    /** last content set per command code */
    public final Map<Integer, byte[]> settings = new HashMap<>();
    /** every whole frame the phone wrote, in order */
    public final List<byte[]> received = new ArrayList<>();
    /** pushed to it: call texts (0x70) and SMS parts (0x71) by type, counts (0x72) by message type */
    public final Map<Integer, String> call = new HashMap<>();
    public final Map<Integer, String> sms = new HashMap<>();
    public final Map<Integer, List<Integer>> counts = new HashMap<>();
    /** the watch as an older band (6E frames) */
    public final OlderBand older = new OlderBand(this);
    /** the watch's firmware-update service */
    public final DfuTarget dfu = new DfuTarget();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<UUID, ByteArrayOutputStream> partial = new LinkedHashMap<>();
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattService service;

    public StandInWatch(String name, String mac) {
        this.name = name;
        this.mac = mac;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onNewGatt);
    }

    private void onNewGatt(BluetoothGatt newGatt) {
        gatt = newGatt;
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(COMMAND_WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        for (UUID uuid : new UUID[]{COMMAND_NOTIFY, FUNCTION}) {
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid,
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE,
                    BluetoothGattCharacteristic.PERMISSION_WRITE);
            c.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(c);
            shadow.allowCharacteristicNotification(c);
        }
        shadow.addDiscoverableService(service);
        app = shadow.getGattCallback();
        older.attach(shadow, newGatt, app);
        dfu.attach(shadow, newGatt, app);
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                app.onDescriptorWrite(g, d, status);
            }

            @Override
            public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
                app.onMtuChanged(g, mtu, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                byte[] chunk = c.getValue().clone();
                app.onCharacteristicWrite(g, c, status);
                handler.post(() -> receiveChunk(c.getUuid(), chunk));
            }
        });
        handler.post(() -> shadow.notifyConnection(mac));
    }

    private void receiveChunk(UUID channel, byte[] chunk) {
        if (older.receive(channel, chunk) || dfu.receive(channel, chunk)) {
            return;
        }
        ByteArrayOutputStream buf = partial.computeIfAbsent(channel, k -> new ByteArrayOutputStream());
        if (buf.size() == 0 && chunk[0] != 0x6F) {
            return;
        }
        buf.write(chunk, 0, chunk.length);
        byte[] bytes = buf.toByteArray();
        if (bytes.length < 5 || bytes.length < (bytes[3] & 0xff) + ((bytes[4] & 0xff) << 8) + 6) {
            return;
        }
        buf.reset();
        received.add(bytes);
        onFrame(bytes[1] & 0xff, bytes[2] & 0xff, java.util.Arrays.copyOfRange(bytes, 5, bytes.length - 1));
    }

    private void onFrame(int cmd, int action, byte[] content) {
        if (silent.contains(cmd) || cmd == 0xD0 || cmd == 0x01) {
            return; // 0xD0 song state and 0x01 acks get no reply
        }
        if (refused.contains(cmd)) {
            ack(cmd, 1);
            return;
        }
        if (action == 0x71) {
            settings.put(cmd, content);
            if (cmd == 0x90) {
                switches = java.util.Arrays.copyOfRange(content, 1, 3); // 0x90 set: <type> b0 b1
            }
            keepPush(cmd, content);
            ack(cmd, 0);
            return;
        }
        switch (cmd) {
            case 0x90:
                reply(cmd, switches);
                break;
            case 0x03:
                byte[] v = new byte[versions.length * 2];
                for (int i = 0; i < versions.length; i++) {
                    v[2 * i] = (byte) versions[i][0];
                    v[2 * i + 1] = (byte) versions[i][1];
                }
                reply(cmd, v);
                break;
            case 0x93: // BindStart query (0) or unbind (2): the watch's id; unbind forgets the bound user
                if (content[0] == 2) {
                    settings.remove(cmd);
                }
                byte[] id = new byte[4];
                le(id, 0, watchId, 4);
                reply(cmd, id);
                break;
            case 0x54:
                download(cmd, content, sportRecords, 12);
                break;
            case 0x56:
                download(cmd, content, sleepRecords, 5);
                break;
            default:
                byte[] set = settings.get(cmd);
                reply(cmd, set != null ? set : new byte[]{0});
        }
    }

    private void keepPush(int cmd, byte[] content) {
        if (cmd == 0x70 || cmd == 0x71) {
            (cmd == 0x70 ? call : sms).put((int) content[0],
                    new String(content, 1, content.length - 1, java.nio.charset.StandardCharsets.UTF_8));
        } else if (cmd == 0x72) {
            List<Integer> n = new ArrayList<>();
            for (int i = 1; i < content.length; i++) {
                n.add(content[i] & 0xff);
            }
            counts.put((int) content[0], n);
        }
    }

    /** content: mode (1 all, 2 one), index LE16; one frame per record */
    private void download(int cmd, byte[] content, List<long[]> records, int recordLen) {
        int count = records.size();
        if (count == 0) {
            reply(cmd, new byte[]{0, 0});
            return;
        }
        int index = (content[1] & 0xff) | (content[2] & 0xff) << 8;
        boolean all = content[0] == 1;
        for (int i = all ? 0 : index; i < (all ? count : index + 1); i++) {
            if (all && leaveOutOnce.remove(i)) {
                continue;
            }
            byte[] payload = new byte[4 + recordLen];
            le(payload, 0, count, 2);
            le(payload, 2, i, 2);
            long[] r = records.get(i);
            le(payload, 4, r[0], 4);
            if (recordLen == 5) {
                payload[8] = (byte) r[1];
            } else {
                for (int f = 1; f < 5; f++) {
                    le(payload, 4 + 4 + 2 * (f - 1), r[f], 2);
                }
            }
            reply(cmd, payload);
        }
    }

    /** Writes value little-endian in len bytes. */
    static void le(byte[] out, int offset, long value, int len) {
        for (int i = 0; i < len; i++) {
            out[offset + i] = (byte) (value >> (8 * i));
        }
    }

    private void ack(int cmd, int rc) {
        notifyPhone(COMMAND_NOTIFY, new byte[]{0x6F, 0x01, (byte) 0x81, 0x02, 0x00, (byte) cmd, (byte) rc, (byte) 0x8F});
    }

    private void reply(int cmd, byte[] payload) {
        notifyPhone(COMMAND_NOTIFY, frame(cmd, 0x80, payload));
    }

    private static byte[] frame(int cmd, int action, byte[] payload) {
        byte[] f = new byte[payload.length + 6];
        f[0] = 0x6F;
        f[1] = (byte) cmd;
        f[2] = (byte) action;
        le(f, 3, payload.length, 2);
        System.arraycopy(payload, 0, f, 5, payload.length);
        f[f.length - 1] = (byte) 0x8F;
        return f;
    }

    /** The watch starts a function: music key 0-3 (D0), camera shutter (D1), find phone (D2). */
    public void pressMusicKey(int key) {
        notifyPhone(FUNCTION, frame(0xD0, 0x71, new byte[]{(byte) key}));
    }

    public void pressShutter() {
        notifyPhone(FUNCTION, frame(0xD1, 0x71, new byte[]{0}));
    }

    public void findPhone(boolean start) {
        notifyPhone(FUNCTION, frame(0xD2, 0x71, new byte[]{(byte) (start ? 0 : 1)}));
    }

    /** Answers the phone's running LE scans (Robolectric records their callbacks) with this watch and its name. */
    public void answerScan() {
        byte[] record = new byte[name.length() + 2];
        record[0] = (byte) (name.length() + 1);
        record[1] = 0x09; // complete local name
        System.arraycopy(name.getBytes(java.nio.charset.StandardCharsets.US_ASCII), 0, record, 2, name.length());
        for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
            scan.onLeScan(device, -60, record);
        }
    }

    /** Sends a frame in notifications of at most 20 bytes. */
    private void notifyPhone(UUID channel, byte[] frame) {
        BluetoothGattCharacteristic c = service.getCharacteristic(channel);
        for (int i = 0; i < frame.length; i += 20) {
            byte[] chunk = java.util.Arrays.copyOfRange(frame, i, Math.min(frame.length, i + 20));
            handler.post(() -> {
                c.setValue(chunk);
                app.onCharacteristicChanged(gatt, c);
            });
        }
    }
}
