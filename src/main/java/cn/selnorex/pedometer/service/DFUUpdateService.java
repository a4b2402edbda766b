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
import cn.selnorex.pedometer.update.UpdateUtils;

/**
 * The GATT link to the watch's DFU service for UpdateUtils' upgrade queue: each value goes to the
 * control point (0x1531) or the packet characteristic (0x1532), one write at a time; each write
 * done is reported to UpdateUtils.parseRevDatas as null and each control-point notification with
 * its bytes.
 */
public class DFUUpdateService extends Service {
    private static final String TAG = "DFUUpdateService";
    public static final UUID DFU_SERVICE_UUID = UUID.fromString("00001530-1212-efde-1523-785feabcd123");
    public static final UUID CONTROL_POINT_UUID = UUID.fromString("00001531-1212-efde-1523-785feabcd123");
    public static final UUID PACKET_UUID = UUID.fromString("00001532-1212-efde-1523-785feabcd123");
    private static final UUID CCC_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** UpdateUtils sends frames of up to 200 bytes, written whole */
    private static final int MTU = 247;

    private final IBinder binder = new LocalBinder();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LinkedList<byte[]> values = new LinkedList<byte[]>();
    private final LinkedList<Boolean> toControlPoint = new LinkedList<Boolean>();
    private BluetoothGatt gatt;
    private boolean ready = false;
    private boolean writing = false;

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
        if (TextUtils.isEmpty(mac)) {
            mac = (String) ConfigHelper.getSharePref(this, "setting", "MAC_KEY", ConfigHelper.DATA_STRING);
        }
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        if (adapter == null || !adapter.isEnabled() || TextUtils.isEmpty(mac) || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            return false;
        }
        close();
        gatt = adapter.getRemoteDevice(mac).connectGatt(this, false, gattCallback);
        return gatt != null;
    }

    public void close() {
        ready = false;
        writing = false;
        values.clear();
        toControlPoint.clear();
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
    }

    /** Queues a write: the control point if is1531Flag, else the packet characteristic. */
    public void sendDataToPedometer(byte[] data, boolean is1531Flag) {
        values.add(data);
        toControlPoint.add(is1531Flag);
        writeNext();
    }

    private void writeNext() {
        if (!ready || writing || values.isEmpty()) {
            return;
        }
        boolean controlPoint = toControlPoint.poll();
        byte[] value = values.poll();
        BluetoothGattCharacteristic c = characteristic(controlPoint ? CONTROL_POINT_UUID : PACKET_UUID);
        if (c == null) {
            Logger.w(TAG, "no DFU service, dropping " + NumberUtils.binaryToHexString(value));
            return;
        }
        writing = true;
        c.setValue(value);
        c.setWriteType(controlPoint ? BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
                : BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        if (!gatt.writeCharacteristic(c)) {
            Logger.w(TAG, "write refused: " + NumberUtils.binaryToHexString(value));
            writing = false;
        }
    }

    private BluetoothGattCharacteristic characteristic(UUID uuid) {
        BluetoothGattService service = gatt == null ? null : gatt.getService(DFU_SERVICE_UUID);
        return service == null ? null : service.getCharacteristic(uuid);
    }

    private void onReady() {
        ready = true;
        writeNext();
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
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        g.discoverServices();
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        ready = false;
                        writing = false;
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (g == gatt && !g.requestMtu(MTU)) {
                        onMtuChanged(g, 23, BluetoothGatt.GATT_FAILURE);
                    }
                }
            });
        }

        @Override
        public void onMtuChanged(final BluetoothGatt g, int mtu, int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    BluetoothGattCharacteristic cp = characteristic(CONTROL_POINT_UUID);
                    if (g != gatt || cp == null) {
                        return;
                    }
                    BluetoothGattDescriptor ccc = cp.getDescriptor(CCC_UUID);
                    if (!g.setCharacteristicNotification(cp, true) || ccc == null) {
                        onReady();
                        return;
                    }
                    ccc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    if (!g.writeDescriptor(ccc)) {
                        onReady();
                    }
                }
            });
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (g == gatt) {
                        onReady();
                    }
                }
            });
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (g != gatt) {
                        return;
                    }
                    writing = false;
                    UpdateUtils.getInstance().parseRevDatas(null);
                    writeNext();
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            onControlPoint(characteristic, characteristic.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            onControlPoint(characteristic, value);
        }
    };

    private void onControlPoint(BluetoothGattCharacteristic characteristic, final byte[] value) {
        if (!CONTROL_POINT_UUID.equals(characteristic.getUuid())) {
            return;
        }
        final byte[] copy = value.clone();
        handler.post(new Runnable() {
            @Override
            public void run() {
                Logger.d(TAG, "control point: " + NumberUtils.binaryToHexString(copy));
                UpdateUtils.getInstance().parseRevDatas(copy);
            }
        });
    }
}
