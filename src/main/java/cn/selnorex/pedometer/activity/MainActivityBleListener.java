/*
 * Connection-state listener for BluetoothUtil, bound to MainActivity; its isServiceDiscovered is
 * empty, so discovery causes no action here.
 */
package cn.selnorex.pedometer.activity;

import cn.selnorex.pedometer.protocol.BluetoothUtil;

class MainActivityBleListener implements BluetoothUtil.BleConnectStateListener {

    final MainActivity activity;

    @Override
    public void isServiceDiscovered() {
    }

    MainActivityBleListener(MainActivity activity) {
        this.activity = activity;
    }
}
