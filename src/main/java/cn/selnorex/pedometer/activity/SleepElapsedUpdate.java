/*
 * Runnable that writes the elapsed sleep time into tv_sleeptime as hours, minutes and seconds.
 */
package cn.selnorex.pedometer.activity;

import java.util.Date;

class SleepElapsedUpdate implements Runnable {

    final SleepElapsedTask task;

    @Override
    public void run() {
        // Hours come from integer division, so 5,430,000 ms gives 1 hr; minutes and seconds come
        // from formatting pastTime as a Date with minuteFormat and secondFormat.
        task.handler.activity.tv_sleeptime
                .setText(task.handler.activity.pastTime / 60 / 60 / 1000 + "hr "
                        + task.handler.activity.minuteFormat.format(new Date(task.handler.activity.pastTime)) + "min "
                        + task.handler.activity.secondFormat.format(new Date(task.handler.activity.pastTime)) + "s ");
    }

    SleepElapsedUpdate(SleepElapsedTask task) {
        this.task = task;
    }
}
