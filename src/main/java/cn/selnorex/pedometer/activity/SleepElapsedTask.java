/*
 * TimerTask that, on each tick, recomputes the activity's pastTime from beginTime and posts a
 * SleepElapsedUpdate to redraw the label.
 */
package cn.selnorex.pedometer.activity;

import java.util.TimerTask;

class SleepElapsedTask extends TimerTask {

    final MainActivityHandler handler;

    public void run() {
        handler.activity.pastTime = System.currentTimeMillis() - handler.activity.beginTime;
        // Posting sends the TextView write to mHandler instead of doing it on the Timer's
        // background thread.
        handler.activity.mHandler.post(new SleepElapsedUpdate(this));
    }

    SleepElapsedTask(MainActivityHandler mainactivityhandler) {
        handler = mainactivityhandler;
    }
}
