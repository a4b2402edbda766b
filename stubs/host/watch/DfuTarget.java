/*
 * Stand-in for the watch's firmware-update (DFU) service, part of StandInWatch: on the service
 * 00001530-1212-EFDE-1523-785FEABCD123 it takes control-point (0x1531) commands and packets
 * (0x1532) as the app's upgrade queue sends them and answers on the control point: 10 09 01 once
 * the 8-byte total length arrived after 09, 10 01 01 once the 12-byte module length arrived after
 * 01 <type>, after 03 an 11 receipt (bytes so far) per image packet but the last, which gets
 * 10 03 01; 10 04 01 to 04; 05 ends the update; empty commands get nothing. It keeps what it
 * was sent. It is not the watch's bootloader.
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
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothGatt;

public class DfuTarget {
    public static final UUID SERVICE = UUID.fromString("00001530-1212-efde-1523-785feabcd123");
    public static final UUID CONTROL_POINT = UUID.fromString("00001531-1212-efde-1523-785feabcd123");
    public static final UUID PACKET = UUID.fromString("00001532-1212-efde-1523-785feabcd123");

    /** every control-point command, in order */
    public final List<byte[]> controlPoint = new ArrayList<>();
    /** packets that were no length or image (the init data) */
    public final List<byte[]> initPackets = new ArrayList<>();
    /** image received per module type */
    public final Map<Integer, byte[]> images = new LinkedHashMap<>();
    public boolean activated;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ByteArrayOutputStream expected = new ByteArrayOutputStream();
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic cp;
    /** 0x09 / 0x01: a length packet is due; 0x03: image packets; 0 otherwise */
    private int waiting;
    private int module;
    private int moduleLength;

    /** Offers the DFU service on a new connection. */
    void attach(ShadowBluetoothGatt shadow, BluetoothGatt gatt, BluetoothGattCallback app) {
        this.gatt = gatt;
        this.app = app;
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        cp = new BluetoothGattCharacteristic(CONTROL_POINT,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        cp.addDescriptor(new BluetoothGattDescriptor(StandInWatch.CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(cp);
        service.addCharacteristic(new BluetoothGattCharacteristic(PACKET,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadow.allowCharacteristicNotification(cp);
        shadow.addDiscoverableService(service);
    }

    /** Takes a value the phone wrote; false if it is not for this service. */
    boolean receive(UUID channel, byte[] value) {
        if (CONTROL_POINT.equals(channel)) {
            controlPoint.add(value);
            command(value);
            return true;
        }
        if (!PACKET.equals(channel)) {
            return false;
        }
        if (waiting == 0x09 || waiting == 0x01) {
            expected.write(value, 0, value.length);
            int need = waiting == 0x09 ? 8 : 12;
            if (expected.size() >= need) {
                byte[] length = expected.toByteArray();
                if (waiting == 0x01) {
                    moduleLength = (int) le(length, 8);
                }
                notifyPhone(new byte[]{0x10, (byte) waiting, 0x01});
                waiting = 0;
            }
        } else if (waiting == 0x03) {
            expected.write(value, 0, value.length);
            int n = expected.size();
            if (n >= moduleLength) {
                images.put(module, expected.toByteArray());
                waiting = 0;
                notifyPhone(new byte[]{0x10, 0x03, 0x01});
            } else {
                notifyPhone(new byte[]{0x11, (byte) n, (byte) (n >> 8), (byte) (n >> 16), (byte) (n >> 24)});
            }
        } else {
            initPackets.add(value);
        }
        return true;
    }

    private void command(byte[] value) {
        if (value.length == 0) {
            return; // no command
        }
        switch (value[0]) {
            case 0x09:
            case 0x03:
                waiting = value[0];
                expected.reset();
                break;
            case 0x01:
                waiting = 0x01;
                module = value.length > 1 ? value[1] & 0xff : 0;
                expected.reset();
                break;
            case 0x04:
                notifyPhone(new byte[]{0x10, 0x04, 0x01});
                break;
            case 0x05:
                activated = true;
                break;
            default:
                break;
        }
    }

    private static long le(byte[] b, int offset) {
        long v = 0;
        for (int i = 3; i >= 0; i--) {
            v = (v << 8) | (b[offset + i] & 0xff);
        }
        return v;
    }

    /**
     * Posts every answer to the app's callback without checking whether the phone enabled
     * notifications through the control point's descriptor. A GATT server that follows the
     * Bluetooth standard sends notifications only after the client has enabled them there.
     */
    private void notifyPhone(byte[] value) {
        handler.post(() -> {
            cp.setValue(value);
            app.onCharacteristicChanged(gatt, cp);
        });
    }
}
