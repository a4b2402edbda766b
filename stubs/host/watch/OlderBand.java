/*
 * Stand-in for the watch as one of the older bands (TOUCH, SWIPE, LITE, TIME, LITE WWW), part of
 * StandInWatch: on its own GATT service it takes the phone's 6E 01 <cmd> ... 8F frames, acks each
 * with 6E 01 01 <cmd> 00 8F (01 for the refused ones), keeps the last message of each kind and the
 * settings it took, serves the watch's records and answers 6E 01 3A with its id and firmware version.
 * It is not the band's firmware.
 */
package watch;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothGatt;

public class OlderBand {
    public static final UUID SERVICE = UUID.fromString("00006e00-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE = UUID.fromString("00006e01-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY = UUID.fromString("00006e02-0000-1000-8000-00805f9b34fb");

    /** the caller shown now; null once the call is over */
    public String callName;
    public String missedCall;
    /** last SMS as "name: body" */
    public String sms;
    /** last count by category: 01 email, 02 missed call, 04 calendar, 08 SMS, 20 social */
    public final Map<Integer, Integer> counts = new HashMap<>();
    /** last values of each setting (6E 01 <cmd> <values> 8F) it took */
    public final Map<Integer, byte[]> settings = new HashMap<>();

    private final StandInWatch watch;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ByteArrayOutputStream partial = new ByteArrayOutputStream();
    private final Map<Integer, String> texts = new HashMap<>();
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notify;

    OlderBand(StandInWatch watch) {
        this.watch = watch;
    }

    /** Offers the older bands' service on a new connection. */
    void attach(ShadowBluetoothGatt shadow, BluetoothGatt gatt, BluetoothGattCallback app) {
        this.gatt = gatt;
        this.app = app;
        partial.reset();
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(StandInWatch.CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        shadow.allowCharacteristicNotification(notify);
        shadow.addDiscoverableService(service);
    }

    /** Takes a packet the phone wrote; false if it is not for this service. */
    boolean receive(UUID channel, byte[] packet) {
        if (!WRITE.equals(channel)) {
            return false;
        }
        if (partial.size() == 0 && packet[0] != 0x6E) {
            return true;
        }
        partial.write(packet, 0, packet.length);
        byte[] f = partial.toByteArray();
        if (f.length < 4 || f.length < length(f)) {
            return true;
        }
        partial.reset();
        watch.received.add(f);
        onFrame(f);
        return true;
    }

    /** Whole length of the frames that take more than one packet; 0 for the rest. */
    private static int length(byte[] f) {
        switch (f[2] & 0xff) {
            case 0x1C: case 0x28: case 0x2A: return (f[3] & 0xff) + 5;
            case 0xB2: return 56;
            case 0xB5: return 59;
            case 0xB6: return 85;
            case 0xBA: return 44;
            default: return 0;
        }
    }

    private void onFrame(byte[] f) {
        int cmd = f[2] & 0xff;
        if (watch.silent.contains(cmd)) {
            return;
        }
        if (watch.refused.contains(cmd)) {
            notifyPhone(new byte[]{0x6E, 0x01, 0x01, (byte) cmd, 0x01, (byte) 0x8F});
            return;
        }
        switch (cmd) {
            case 0x31:
                records(f[3], f[3] == 1 ? watch.sportRecords : watch.sleepRecords);
                return;
            case 0x3A: // 6E 01 3A <major> <minor> <n> <id> 8F
                byte[] id = String.valueOf(watch.watchId).getBytes(StandardCharsets.US_ASCII);
                byte[] info = new byte[id.length + 7];
                info[0] = 0x6E;
                info[1] = 0x01;
                info[2] = 0x3A;
                info[3] = (byte) watch.versions[0][0];
                info[4] = (byte) watch.versions[0][1];
                info[5] = (byte) id.length;
                System.arraycopy(id, 0, info, 6, id.length);
                info[info.length - 1] = (byte) 0x8F;
                notifyPhone(info);
                return;
            case 0x1C: callName = text(f, 4, f[3] & 0xff); break;
            case 0xB2: callName = text(f, 3, 52); break;
            case 0x28: case 0xBA: missedCall = text(f, 4, f[3] & 0xff); break;
            case 0xB5: sms = text(f, 6, 52); break;
            case 0x2A: sms = text(f, 4, f.length).replace(" \u0002:", ": "); break;
            case 0xB6: sms = f[3] == (byte) 0x82 ? sms + text(f, 4, 80)
                    : text(f, 4, 40) + ": " + text(f, 45, Math.min(39, f[44] & 0xff)); break;
            case 0xB1: counts.put(0x08, f[3] & 0xff); break;
            case 0x1D: case 0xB3:
                if (f[3] == 2) {
                    callName = null; // 02 40 00: the call is over
                } else {
                    counts.put(f[4] & 0xff, f[5] & 0xff);
                }
                break;
            case 0x60: case 0x61: case 0x62: case 0x63:
                String t = texts.getOrDefault(cmd, "") + text(f, 7, f[6] & 0xff);
                texts.put(cmd, f[4] == f[5] ? "" : t); // packet n of n ends the text
                if (f[4] != f[5]) {
                    break;
                } else if (cmd == 0x60) {
                    callName = t;
                } else if (cmd == 0x61) {
                    missedCall = t;
                } else if (cmd == 0x62) {
                    sms = t;
                } else {
                    sms = sms + ": " + t;
                }
                break;
            default:
                settings.put(cmd, java.util.Arrays.copyOfRange(f, 3, f.length - 1));
        }
        notifyPhone(new byte[]{0x6E, 0x01, 0x01, (byte) cmd, 0x00, (byte) 0x8F});
    }

    /** Text up to max bytes from offset, ending at the first zero byte or the frame's end. */
    private static String text(byte[] f, int offset, int max) {
        int end = offset;
        while (end < Math.min(f.length - 1, offset + max) && f[end] != 0) {
            end++;
        }
        return new String(f, offset, end - offset, StandardCharsets.UTF_8);
    }

    /** One frame a record: 6E 01 31 kind count index record 8F; 6E 01 31 kind 00 00 8F when none. */
    private void records(int kind, List<long[]> list) {
        int count = Math.min(list.size(), 255);
        if (count == 0) {
            notifyPhone(new byte[]{0x6E, 0x01, 0x31, (byte) kind, 0, 0, (byte) 0x8F});
        }
        for (int i = 0; i < count; i++) {
            long[] r = list.get(i);
            byte[] f = new byte[kind == 1 ? 19 : 12];
            f[0] = 0x6E;
            f[1] = 0x01;
            f[2] = 0x31;
            f[3] = (byte) kind;
            f[4] = (byte) count;
            f[5] = (byte) i;
            StandInWatch.le(f, 6, r[0], 4);
            if (kind == 1) {
                for (int k = 1; k < 5; k++) {
                    StandInWatch.le(f, 8 + 2 * k, r[k], 2);
                }
            } else {
                f[10] = (byte) r[1];
            }
            f[f.length - 1] = (byte) 0x8F;
            notifyPhone(f);
        }
    }

    private void notifyPhone(byte[] frame) {
        handler.post(() -> {
            notify.setValue(frame);
            app.onCharacteristicChanged(gatt, notify);
        });
    }
}
