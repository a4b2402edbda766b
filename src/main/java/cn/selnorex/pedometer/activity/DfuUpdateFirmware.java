/*
 * Flashes a chosen watch instead of only the bound one. onCreate sets PublicData.nordicUpVersion
 * before the parent prepares the update data, then titles the screen with DEVICE_NAME when it is
 * present.
 */
package cn.selnorex.pedometer.activity;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.text.TextUtils;

import apps.utils.PublicData;

/**
 * Flashes the downloaded Nordic zip (filesDir/PublicData.nordicZipName) as DfuL42UpdateActivity
 * does. Started with extras DEVICE_NAME, DEVICE_MAC, DEVICE (UploadUtil), for result 5555
 * (MainActivity) or plainly (the setup screen); without extras it flashes the bound watch.
 */
public class DfuUpdateFirmware extends DfuL42UpdateActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // this screen flashes the Nordic application in the zip
        PublicData.nordicUpVersion = true;
        super.onCreate(savedInstanceState);
        String name = getIntent().getStringExtra("DEVICE_NAME");
        if (!TextUtils.isEmpty(name)) {
            setTitle(name);
        }
    }

    @Override
    String deviceMac() {
        // The DEVICE parcelable wins over DEVICE_MAC. With neither extra, this returns the same
        // empty string as the parent.
        BluetoothDevice device = getIntent().getParcelableExtra("DEVICE");
        if (device != null) {
            return device.getAddress();
        }
        String mac = getIntent().getStringExtra("DEVICE_MAC");
        return mac == null ? "" : mac;
    }
}
