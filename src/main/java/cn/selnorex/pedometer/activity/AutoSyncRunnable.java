/*
 * Runnable that starts a sync by calling performClick on MainActivity's syn view.
 */
package cn.selnorex.pedometer.activity;

import cn.selnorex.pedometer.protocol.BluetoothUtil;

class AutoSyncRunnable implements Runnable {

    final MainActivity activity;

    public void run() {
        // When getBlueTooth() returns false, the run does nothing.
        if (BluetoothUtil.getInstance().getBlueTooth()) {
            activity.syn.performClick();
        }
    }

    AutoSyncRunnable(MainActivity mainactivity) {
        activity = mainactivity;
    }
}
