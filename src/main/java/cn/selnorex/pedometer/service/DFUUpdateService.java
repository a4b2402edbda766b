/*
 * Connects to the watch's DFU service through GattLink and raises the MTU before enabling
 * control-point notifications, so a frame of up to 200 bytes fits in one write. Each frame that
 * sendDataToPedometer queues is written whole: control-point writes wait for a response, packet
 * writes do not. Every completed write and every control-point notification goes to
 * UpdateUtils.parseRevDatas, on the main looper.
 */
package cn.selnorex.pedometer.service;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import java.util.UUID;

import apps.utils.Logger;
import apps.utils.NumberUtils;
import cn.selnorex.pedometer.update.UpdateUtils;

/**
 * The GATT link to the watch's DFU service for UpdateUtils' upgrade queue: each value goes to the
 * control point (0x1531) or the packet characteristic (0x1532), one write at a time; each write
 * done is reported to UpdateUtils.parseRevDatas as null and each control-point notification with
 * its bytes.
 */
public class DFUUpdateService extends GattLink {
    private static final String TAG = "DFUUpdateService";
    public static final UUID DFU_SERVICE_UUID = UUID.fromString("00001530-1212-efde-1523-785feabcd123");
    public static final UUID CONTROL_POINT_UUID = UUID.fromString("00001531-1212-efde-1523-785feabcd123");
    public static final UUID PACKET_UUID = UUID.fromString("00001532-1212-efde-1523-785feabcd123");
    /** UpdateUtils sends frames of up to 200 bytes, written whole */
    private static final int MTU = 247;

    private final IBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        public DFUUpdateService getService() {
            return DFUUpdateService.this;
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

    /** Connects to mac; "" means the bound watch (MAC_KEY). True if the attempt started. */
    public boolean connect(String mac) {
        return open(mac, this, false);
    }

    /** Queues a write: the control point if is1531Flag, else the packet characteristic. */
    public void sendDataToPedometer(byte[] data, boolean is1531Flag) {
        // The piece size equals the frame length, so each frame is one write; max(1, …) turns an
        // empty frame into a single empty write.
        queueWrite(is1531Flag ? CONTROL_POINT_UUID : PACKET_UUID, data, Math.max(1, data.length));
    }

    @Override
    protected int writeType(UUID characteristic) {
        // Both write types still end in onCharacteristicWrite, so GattLink's one-at-a-time queue
        // also advances after packet writes.
        return CONTROL_POINT_UUID.equals(characteristic) ? BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
                : BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE;
    }

    @Override
    protected void onServicesFound(BluetoothGatt g) {
        // requestMtu does not exist before Lollipop. If it is unavailable or refused,
        // notifications are enabled at once; otherwise onMtuSet enables them when the new MTU is
        // reported. An MTU of 247 leaves 244 bytes of payload per write.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || !g.requestMtu(MTU)) {
            enableNotifications();
        }
    }

    @Override
    protected void onMtuSet() {
        enableNotifications();
    }

    @Override
    protected UUID serviceUuid() {
        return DFU_SERVICE_UUID;
    }

    @Override
    protected UUID[] notifyUuids() {
        return new UUID[]{CONTROL_POINT_UUID};
    }

    @Override
    protected void onDisconnected() {
        // Only the queue is dropped; unlike the other links, the GATT object stays open. GattLink
        // has already cleared linkReady, so new writes wait.
        clearWrites();
    }

    /**
     * No broadcast is sent when the link becomes ready.
     */
    @Override
    protected void onLinkReady() {
    }

    @Override
    protected void onWritten(boolean queueEmpty) {
        // Called after every single write, not only when the queue is empty. null tells
        // parseRevDatas that a write finished, as opposed to data arriving.
        UpdateUtils.getInstance().parseRevDatas(null);
    }

    @Override
    protected void onNotified(UUID characteristic, byte[] value) {
        // Notifications are enabled only on the control point, so this check just guards against
        // any other characteristic.
        if (CONTROL_POINT_UUID.equals(characteristic)) {
            Logger.d(TAG, "control point: " + NumberUtils.binaryToHexString(value));
            UpdateUtils.getInstance().parseRevDatas(value);
        }
    }
}
