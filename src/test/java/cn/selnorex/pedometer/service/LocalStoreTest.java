/*
 * Checks that DBService keeps step, sleep and heart records, replaces a step record that has the
 * same time stamp, and that DataService turns a day of sleep-state changes into span totals. Sleep
 * times are stored in seconds and read back in milliseconds. A span runs from one state change to
 * the next, and the totals sum the spans of each kind.
 */
package cn.selnorex.pedometer.service;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.selnorex.pedometer.model.HeartData;
import cn.selnorex.pedometer.model.HeartRateData;
import cn.selnorex.pedometer.model.SleepData;
import cn.selnorex.pedometer.model.SleepTime;
import cn.selnorex.pedometer.model.SportsData;

@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void storeKeepsStepSleepAndHeartRecords() {
        DBService db = new DBService(context);
        long now = System.currentTimeMillis() / 1000;
        // Steps are 1200 and 800, so the two records sum to 2000.
        db.saveSportsDataList(new ArrayList<SportsData>(Arrays.asList(
                new SportsData(0, now - 7200, 1200, 900, 50, 20),
                new SportsData(0, now - 3600, 800, 600, 30, 15))));
        db.saveSleepData(new SleepData(0, 1, now - 30000));
        db.saveSleepData(new SleepData(1, 0, now - 28000));
        HeartRateData heart = new HeartRateData();
        heart.heartRate_time_stamp = now;
        heart.heartRate_value = 72;
        db.saveHeartRateData(heart);

        List<SportsData> steps = db.getAllSportsDataList();
        assertEquals(2, steps.size());
        assertEquals(2000, steps.get(0).sport_steps + steps.get(1).sport_steps);
        List<SleepData> sleep = db.getSleepDataList();
        assertEquals(2, sleep.size());
        assertEquals((now - 30000) * 1000, sleep.get(0).sleep_time_stamp);
        assertEquals(0, sleep.get(1).sleep_type);
        // One heart-rate record saved on its own reads back its value.
        assertEquals(72, db.getHeartRateDataList().get(0).heartRate_value);
        db.saveHeartDataList(Arrays.asList(new HeartData(4, 80, now + 60)));
        // After a heart record from the list is saved, the first heart-rate entry reads 80.
        assertEquals(80, db.getHeartRateDataList().get(0).heartRate_value);

        // a record with the same time stamp replaces the first
        db.saveSportsData(new SportsData(0, now - 7200, 1500, 900, 50, 20));
        assertEquals(2, db.getSportsDataCount());
        steps = db.getAllSportsDataList();
        assertEquals(1500 + 800, steps.get(0).sport_steps + steps.get(1).sport_steps);
        // getBookmark of the last record's id returns that same id.
        assertEquals(steps.get(1).sport_id, db.getBookmark(steps.get(1).sport_id));
    }

    @Test
    public void dayOfSleepRecordsGivesSpanTotals() {
        long t = 1_700_000_000L;
        List<SleepData> day = Arrays.asList(
                new SleepData(0, 1, t),            // light
                new SleepData(1, 0, t + 3600),     // deep after 1 h light
                new SleepData(2, 2, t + 9000),     // awake after 1.5 h deep
                new SleepData(3, 1, t + 9600),     // light after 10 min awake
                new SleepData(4, 2, t + 12000));   // awake after 40 min light
        // The records are the sleep-state changes of a single day, in time order.
        Map<String, List<SleepTime>> spans = DataService.getOneDaySleepTimeListlocal(day);
        // each total also holds the one-minute filler added at the end
        assertEquals(3600 + 2400 + 60, DataService.totalLightSleep(spans));
        // Deep runs from 3600 to 9000 = 5400 s, plus 60.
        assertEquals(5400 + 60, DataService.totalDeepSleep(spans));
        assertEquals(600 + 60, DataService.totalAwakeTime(spans));
        // A single record gives no span, so the result is null.
        assertEquals(null, DataService.getOneDaySleepTimeListlocal(day.subList(0, 1)));
    }
}
