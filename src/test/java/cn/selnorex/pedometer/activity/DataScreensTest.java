/*
 * Drives the step detail, distance chart, heart-rate and sleep screens against records saved in
 * the local store or served by a VendorServer, and checks shown text and pixels of charts drawn
 * into bitmaps. Each test gets fresh ServiceHost links, a server with account u1 and u1 as the
 * current user, and the server stops afterwards. DetailDataViewActivity's static viewType and
 * viewDateType choose what the next detail screen shows, so they are set before building it.
 */
package cn.selnorex.pedometer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import apps.utils.ConfigHelper;
import apps.utils.ParseUtil;
import apps.utils.PublicData;
import apps.utils.TimesrUtils;
import cn.l11.selnorex.pedometer.activity.R;
import cn.selnorex.pedometer.UI.AreaChartView;
import cn.selnorex.pedometer.UI.HeartRateChartView;
import cn.selnorex.pedometer.model.HeartRateData;
import cn.selnorex.pedometer.model.SleepData;
import cn.selnorex.pedometer.model.SportsData;
import cn.selnorex.pedometer.service.BluetoothLeL38IService;
import cn.selnorex.pedometer.service.DBService;
import host.ServiceHost;
import vendor.VendorServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class DataScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final DBService db = new DBService(app);
    /**
     * Chart margins below are in dp and are turned into pixels with this factor; xxhdpi makes it
     * 3.
     */
    private final float density = app.getResources().getDisplayMetrics().density;
    private VendorServer server;

    @Before
    public void setUp() throws Exception {
        ServiceHost.freshLinks();
        server = new VendorServer().start();
        server.addAccount("u1", "pw");
        ConfigHelper.setCommonSharePref(app, "setting", "CURRENT_USERID_ITEM", "u1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Unlike UiViewsTest, it draws at the size the activity's layout already gave the view.
     */
    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static String text(Object screen, int id) {
        return ((TextView) ((android.app.Activity) screen).findViewById(id)).getText().toString();
    }

    private DetailDataViewActivity sleepDay() {
        DetailDataViewActivity.viewType = AreaChartView.VIEW_SLEEP;
        DetailDataViewActivity.viewDateType = AreaChartView.DATEVIEW_DAY;
        return Robolectric.buildActivity(DetailDataViewActivity.class).setup().get();
    }

    /**
     * Each phase lasts from its record to the next record, and the last record adds nothing. In
     * sleepDayKeptOnThePhoneShowsItsPhases, light 1.0–2.0 h and 4.0–5.0 h gives 120, deep 2.0–4.0
     * h gives 120, awake 5.0–5.5 h gives 30.
     */
    private void assertPhases(DetailDataViewActivity screen, int deep, int light, int awake) {
        assertEquals(app.getString(R.string.sleep_deep, deep), text(screen, R.id.tv_deep));
        assertEquals(app.getString(R.string.sleep_light, light), text(screen, R.id.tv_light));
        assertEquals(app.getString(R.string.sleep_awake, awake), text(screen, R.id.tv_awake));
    }

    @Test
    public void stepRingOpensTheDetailWhoseWeekShowsDailySumsAndTheTappedDay() {
        Calendar day = Calendar.getInstance();
        // Moves back to this week's Sunday: on a Wednesday (4), SUNDAY − 4 adds −3 days.
        day.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - day.get(Calendar.DAY_OF_WEEK));
        float[] sums = new float[7];
        List<SportsData> records = new ArrayList<SportsData>();
        for (int i = 0; i < 7; i++, day.add(Calendar.DAY_OF_MONTH, 1)) {
            long morning = TimesrUtils.getTimesMorning(day);
            records.add(new SportsData(0, morning + 3600, 1000 * i + 500, 0, 0, 0));
            records.add(new SportsData(0, morning + 7200, 300 * i, 0, 0, 0));
            // Two records a day sum to 1000i + 500 + 300i; day 3 gives 4400.
            sums[i] = 1300 * i + 500;
        }
        db.saveSportsDataList(records);
        ConfigHelper.setSharePref(app, "setting", "total_target_steps_key", 10000);
        // Lets MainActivity's bind to the L38I service succeed.
        new ServiceHost().bindable(BluetoothLeL38IService.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.ll_rings)).getChildAt(0).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(AreaChartView.VIEW_STEP, DetailDataViewActivity.viewType);

        DetailDataViewActivity detail = Robolectric.buildActivity(DetailDataViewActivity.class, open).setup().get();
        detail.findViewById(R.id.btn_week).performClick();
        // Runs the work the week button posted before reading the value text.
        shadowOf(Looper.getMainLooper()).idle();
        // Sunday is 0, matching the index i used for sums.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        assertEquals(String.valueOf((int) sums[today]), text(detail, R.id.tv_cur_val));

        View chart = ((ViewGroup) detail.findViewById(R.id.fl_chart)).getChildAt(0);
        Bitmap bitmap = draw(chart);
        // Plot edges inside the chart: 40 dp left, 60 dp top, 40 dp bottom and 20 dp right,
        // truncated to whole pixels as the chart does.
        float left = (int) (40 * density), top = (int) (60 * density), bottom = chart.getHeight() - (int) (40 * density);
        // The value axis tops out at the largest day plus the goal: 1300·6 + 500 + 10000 = 18300.
        float right = chart.getWidth() - (int) (20 * density), axisMax = sums[6] + 10000;
        int goalY = Math.round(bottom - (bottom - top) * 10000 / axisMax), white = 0;
        // The goal line is dashed, so the test only asks that more than a third of its row be
        // white.
        for (int x = (int) left; x < right; x++) if (bitmap.getPixel(x, goalY) == Color.WHITE) white++;
        assertTrue("dashed goal line", white > (right - left) / 3);
        // Five pixels above the base line, mid-chart, must be the filled area: fairly opaque,
        // strong red and little blue.
        int under = bitmap.getPixel((int) (left + right) / 2, (int) bottom - 5);
        assertTrue("area under the data", Color.alpha(under) > 100 && Color.red(under) > 200 && Color.blue(under) < 60);

        // Picks a day other than today, for example Saturday when today is Wednesday; seven points
        // spread over six gaps.
        int i = (today + 3) % 7;
        float x = left + i * (right - left) / 6f;
        float y = bottom - (bottom - top) * sums[i] / axisMax;
        long now = SystemClock.uptimeMillis();
        // A tap 3 px off the point selects that day.
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x + 3, y - 3, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x + 3, y - 3, 0));
        assertEquals(String.valueOf((int) sums[i]), text(detail, R.id.tv_cur_val));
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing() && popup.getWidth() != 0);
        // The popup shows the value as a float string, for example "8300.0".
        assertEquals(Double.toString(sums[i]), ((TextView) popup.getContentView().findViewById(R.id.valueTextView)).getText().toString());
    }

    @Test
    public void chartBuiltFromALayoutReportsTodayAndPlotsDistanceInTheSetUnit() {
        DetailDataViewActivity.viewType = AreaChartView.VIEW_DISTANCE;
        DetailDataViewActivity.viewDateType = AreaChartView.DATEVIEW_WEEK;
        ConfigHelper.setSharePref(app, "setting", "UNIT_KEY", "0");
        DetailDataViewActivity detail = Robolectric.buildActivity(DetailDataViewActivity.class).setup().get();
        // Built from bare attributes, the chart still writes the screen's value text.
        AreaChartView chart = new AreaChartView(detail, Robolectric.buildAttributeSet().build());
        float[] metres = {1000, 2000, 3000, 4000, 5000, 6000, 7000};
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        chart.setData(metres, 5);
        assertEquals(String.valueOf((today + 1) * 1000), text(detail, R.id.tv_cur_val));
        // setData scales the caller's array in place, so after the call it no longer holds metres,
        // while the value text kept metres.
        assertEquals((today + 1) * 100f, metres[today], 0.01f); // in km, 1000 m is plotted as 100
    }

    @Test
    public void heartRateViewDrawsTodaysSamplesFromTheServer() throws Exception {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        int[] bpm = {72, 95, 64};
        for (int i = 0; i < 3; i++) {
            String at = String.format("%s %02d:00:00", today, 6 + 6 * i);
            // Samples at 06:00, 12:00 and 18:00 today, each with min and max 10 below and above
            // its bpm.
            server.putHeartRate("u1", at, at, bpm[i] - 10, bpm[i] + 10, bpm[i]);
        }
        // A sample from another day; only today's three may be listed.
        server.putHeartRate("u1", "2001-01-01 12:00:00", "2001-01-01 12:10:00", 50, 60, 55);
        HeartDataViewActivity screen = Robolectric.buildActivity(HeartDataViewActivity.class).setup().get();
        ServiceHost.waitFor(() -> !screen.heartRateDataList.isEmpty(), 30000);
        assertEquals(3, screen.heartRateDataList.size());
        long morning = TimesrUtils.getTimesMorning(Calendar.getInstance());
        // The server's local time string for 12:00 becomes local epoch seconds of today's midnight
        // plus 12 h.
        assertEquals(morning + 12 * 3600, screen.heartRateDataList.get(1).heartRate_time_stamp);
        assertEquals(3, db.getHeartRateCacheDataByTime(today + " 00:00:00", today + " 23:59:59", true).size());

        HeartRateChartView chart = screen.heartRateChartView;
        int w = chart.getWidth(), h = chart.getHeight(), band = Math.round(68 * density);
        // The x axis spreads a day plus 4 hours over the width, shifted by ParseUtil.px2dip(320);
        // the sample sits 12 h in.
        int x = (int) (12 * 3600 * (w / (float) (86399 + 4 * 3600))) + ParseUtil.px2dip(320);
        // The y axis counts down from 230 bpm at the top with (h − band)/210 pixels per bpm, so 95
        // bpm is 135 units down.
        int y = (int) ((230 - 95) * ((h - band) / 210f));
        Bitmap bitmap = draw(chart);
        assertEquals(Color.WHITE, bitmap.getPixel(x, y));
        assertEquals(Color.parseColor("#027586"), bitmap.getPixel(w / 2, h - 2));

        long now = SystemClock.uptimeMillis(); // a touch near the sample of 12:00 reports its bpm
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x + 4, y, 0));
        // A press on the chart clears the shared scroll flag; release sets it again.
        assertFalse(PublicData.isScrollable);
        draw(chart);
        // The value text is updated during drawing, so the test draws once after the press before
        // reading it.
        assertEquals(screen.getString(R.string.bpm, 95), text(screen, R.id.tv_cur_val));
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x + 4, y, 0));
        assertTrue(PublicData.isScrollable);

        // yesterday's samples are placed in yesterday's window; drawing leaves the given day as it was
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        long yesterdayMorning = TimesrUtils.getTimesMorning(yesterday);
        List<HeartRateData> earlier = new ArrayList<HeartRateData>();
        for (int i = 0; i < 3; i++) {
            HeartRateData sample = new HeartRateData();
            sample.heartRate_time_stamp = yesterdayMorning + (6 + 6 * i) * 3600;
            sample.heartRate_value = bpm[i];
            earlier.add(sample);
        }
        // Samples placed against yesterday's midnight land at the same pixel as today's did;
        // drawing twice tests the repeat, and yesterday's Calendar stays unmoved.
        chart.setData(earlier, yesterday);
        draw(chart);
        assertEquals(Color.WHITE, draw(chart).getPixel(x, y));
        assertEquals(yesterdayMorning, TimesrUtils.getTimesMorning(yesterday));
    }

    @Test
    public void sleepDayKeptOnThePhoneShowsItsPhases() {
        long morning = TimesrUtils.getTimesMorning(Calendar.getInstance());
        int[] type = {1, 0, 1, 2, 1};
        int[] hourTenths = {10, 20, 40, 50, 55};
        List<SleepData> night = new ArrayList<SleepData>();
        for (int i = 0; i < type.length; i++) {
            night.add(new SleepData(-1, type[i], morning + hourTenths[i] * 360));
        }
        db.saveSleepDataList(night);
        assertPhases(sleepDay(), 120, 120, 30);
    }

    @Test
    public void sleepDayOnlyOnTheServerIsDownloadedThenShown() throws Exception {
        // one night across midnight: light 23:00, deep 00:30, light 02:30, awake 04:00, light 04:20, awake 06:10
        long morning = TimesrUtils.getTimesMorning(Calendar.getInstance());
        int[] type = {1, 0, 1, 2, 1, 2}, minute = {-60, 30, 150, 240, 260, 370};
        long[] at = new long[type.length];
        List<SleepData> kept = new ArrayList<SleepData>();
        for (int i = 0; i < type.length; i++) {
            // The server takes milliseconds with the default zone's raw offset added, while the
            // phone's copy in kept holds plain epoch seconds.
            at[i] = (morning + minute[i] * 60) * 1000L + TimeZone.getDefault().getRawOffset();
            kept.add(new SleepData(-1, type[i], morning + minute[i] * 60));
        }
        server.putSleepRecord("u1", type, at);
        server.putSleepRecord("u1", new int[] {16, 1}, new long[] {at[0] - 90 * 86400000L, at[0] - 89 * 86400000L});
        DetailDataViewActivity screen = sleepDay();
        // Nothing is downloaded before ServiceHost runs, so every phase is 0.
        assertPhases(screen, 0, 0, 0);
        new ServiceHost().run();
        ServiceHost.waitFor(() -> !db.getAllSleepCacheDataList().isEmpty(), 30000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the download's OK goes out 100 ms later
        // Light 90 + 90 + 110 = 290 minutes, deep 30–150 gives 120, awake 240–260 gives 20; the
        // night from 23:00 counts for today.
        assertPhases(screen, 120, 290, 20);
        // a start marker 16 is added; the night 90 days back is outside the 64 days asked for
        List<SleepData> cache = db.getAllSleepCacheDataList();
        assertEquals(type.length + 1, cache.size());
        // The start marker carries the server's time of the first record, not the phone's seconds.
        assertTrue(cache.stream().anyMatch(d -> d.sleep_type == 16 && d.sleep_time_stamp == at[0]));
        db.saveSleepDataList(kept); // the same night kept on the phone
        // Saving the same night on the phone does not double the totals.
        assertPhases(sleepDay(), 120, 290, 20);
    }
}
