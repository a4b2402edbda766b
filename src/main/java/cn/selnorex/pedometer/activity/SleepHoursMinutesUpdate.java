/*
 * Runnable that shows pastTime in tv_sleeptime, working out hours and minutes arithmetically and
 * formatting only the seconds.
 */
package cn.selnorex.pedometer.activity;

import java.util.Date;

class SleepHoursMinutesUpdate implements Runnable {

    final SleepHoursMinutesTask task;

    @Override
    public void run() {
        // Minutes are the remainder after whole hours: 5,430,000 ms gives 1 hr, then 5,430,000 −
        // 3,600,000 = 1,830,000 ms, and 1,830,000 / 60,000 = 30 min.
        task.handler.activity.tv_sleeptime
                .setText((task.handler.activity.pastTime / 60 / 60 / 1000)
                        + "hr "
                        + (task.handler.activity.pastTime - task.handler.activity.pastTime / 3600 / 1000 * 3600 * 1000)
                        / 1000 / 60 + "min "
                        + task.handler.activity.secondFormat.format(new Date(task.handler.activity.pastTime)) + "s ");
    }

    SleepHoursMinutesUpdate(SleepHoursMinutesTask sleephoursminutestask) {
        task = sleephoursminutestask;
    }
}
