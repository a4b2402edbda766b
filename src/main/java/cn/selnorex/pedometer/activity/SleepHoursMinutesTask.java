/*
 * TimerTask that, on each tick, recomputes pastTime from beginTime and posts a
 * SleepHoursMinutesUpdate for the label.
 */
package cn.selnorex.pedometer.activity;

import java.util.TimerTask;

class SleepHoursMinutesTask extends TimerTask {

    final MainActivityHandler handler;

    public void run() {
        handler.activity.pastTime = System.currentTimeMillis() - handler.activity.beginTime;
        // Posting sends the TextView write to mHandler instead of doing it on the Timer's
        // background thread.
        handler.activity.mHandler.post(new SleepHoursMinutesUpdate(this));
    }

    SleepHoursMinutesTask(MainActivityHandler mainactivityhandler) {
        handler = mainactivityhandler;
    }
}
