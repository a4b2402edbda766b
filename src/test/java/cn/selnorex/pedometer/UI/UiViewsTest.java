package cn.selnorex.pedometer.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import apps.utils.ParseUtil;
import apps.utils.PublicData;
import apps.utils.TimesrUtils;
import cn.l11.selnorex.pedometer.activity.R;
import cn.selnorex.pedometer.activity.DetailDataViewActivity;
import cn.selnorex.pedometer.model.HeartRateData;
import cn.selnorex.pedometer.model.ISetViewVal;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class UiViewsTest {

    /** Hosts a chart as the detail screens will: takes the value the chart hands over. */
    public static class Host extends Activity implements ISetViewVal {
        float cur = -1;

        public void setTimeDisplay(String timeDisplay) {
        }

        public void setCurVal(float value) {
            cur = value;
        }

        public void setCurIndex(int curIndex) {
        }

        public void setSleepRange(String intervalSleep, String totalSleep) {
        }
    }

    private final Host host = Robolectric.buildActivity(Host.class).setup().get();

    private void show(View view) {
        host.setContentView(view);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Bitmap draw(View view, int w, int h) {
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(view.getLeft(), view.getTop(), view.getLeft() + w, view.getTop() + h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void weekOfStepsWithGoalLineAndTapHandsPointValue() {
        DetailDataViewActivity.viewDateType = AreaChartView.DATEVIEW_WEEK;
        DetailDataViewActivity.viewType = AreaChartView.VIEW_STEP;
        AreaChartView chart = new AreaChartView(host);
        show(chart);
        float[] week = {3000, 8000, 5000, 12000, 7000, 9000, 4000};
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        chart.setData(week.clone(), 10000);
        assertEquals(week[today], host.cur, 0);

        int w = chart.getWidth(), h = chart.getHeight();
        Bitmap bitmap = draw(chart, w, h);
        int[] pad = chart.getBarLnDefaultSpadding();
        float bottom = h - pad[3], plotH = bottom - pad[1], axisMax = 12000 + 10000;
        int goalY = Math.round(bottom - plotH * 10000 / axisMax), white = 0;
        for (int x = pad[0]; x < w - pad[2]; x++) if (bitmap.getPixel(x, goalY) == Color.WHITE) white++;
        assertTrue("dashed goal line", white > (w - pad[0] - pad[2]) / 3);
        int under = bitmap.getPixel(pad[0] + (w - pad[0] - pad[2]) / 2, (int) bottom - 5);
        assertTrue("area under the data", Color.alpha(under) > 100 && Color.red(under) > 200 && Color.blue(under) < 60);

        int i = (today + 3) % 7;
        float x = pad[0] + i * (w - pad[0] - pad[2]) / 6f, y = bottom - plotH * week[i] / axisMax;
        touch(chart, MotionEvent.ACTION_DOWN, x + 3, y - 3);
        touch(chart, MotionEvent.ACTION_UP, x + 3, y - 3);
        assertEquals(week[i], host.cur, 0);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing() && popup.getWidth() != 0);
        assertEquals(Double.toString(week[i]), ((TextView) popup.getContentView().findViewById(R.id.valueTextView)).getText().toString());
    }

    @Test
    public void dayOfHeartRateAndTouchNearSampleReportsItsBpm() {
        HeartRateChartView chart = new HeartRateChartView(host);
        chart.initLength();
        show(chart);
        Calendar day = Calendar.getInstance();
        long morning = TimesrUtils.getTimesMorning(day);
        List<HeartRateData> samples = new ArrayList<HeartRateData>();
        for (int hour = 0; hour < 24; hour++) samples.add(new HeartRateData(morning + hour * 3600 + 1800, 60 + hour * 3));
        chart.setData(samples, day);

        int w = chart.getWidth(), h = chart.getHeight(), band = Math.round(68 * host.getResources().getDisplayMetrics().density);
        Bitmap bitmap = draw(chart, w, h);
        assertEquals(Color.parseColor("#027586"), bitmap.getPixel(w / 2, h - 2));
        // the sample of 06:30, 78 bpm, where the curve passes
        int x = (int) ((6 * 3600 + 1800) * (w / (float) (86399 + 4 * 3600))) + ParseUtil.px2dip(320);
        int y = (int) ((230 - 78) * ((h - band) / 210f));
        assertEquals(Color.WHITE, bitmap.getPixel(x, y));

        touch(chart, MotionEvent.ACTION_DOWN, x + 4, y);
        assertFalse(PublicData.isScrollable);
        draw(chart, w, h);
        assertEquals(78, host.cur, 0);
        touch(chart, MotionEvent.ACTION_UP, x + 4, y);
        assertTrue(PublicData.isScrollable);
    }

    @Test
    public void ringsDrawValueAgainstGoalForStepsAndSleep() {
        int w = 600, h = 690;
        // steps: half of the goal, sweep from 12 o'clock to 6; sleep in minutes: a quarter, to 3
        CircleDataView steps = new CircleDataView(host, 5000, 10000, CircleDataView.STEP_VIEW);
        CircleDataView sleep = new CircleDataView(host, 120, 480, CircleDataView.SLEEP_VIEW);
        Object[][] cases = {{steps, -10569911, 60, 240}, {sleep, -6139233, 45, 135}};
        for (Object[] c : cases) {
            CircleDataView ring = (CircleDataView) c[0];
            Bitmap bitmap = draw(ring, w, h);
            int top = ring.dp2px(30), cx = w / 2, cy = (h - top) / 2 + top, r = (h - top) / 2 - ring.dp2px(5);
            double on = Math.toRadians((Integer) c[2]), off = Math.toRadians((Integer) c[3]);
            assertEquals(c[1], bitmap.getPixel(cx + (int) (r * Math.sin(on)), cy - (int) (r * Math.cos(on))));
            assertEquals(host.getResources().getColor(R.color.gray5), bitmap.getPixel(cx + (int) (r * Math.sin(off)), cy - (int) (r * Math.cos(off))));
            if (ring == steps) {
                int icon = (int) (r * 0.55), ix = (w - icon) / 2 + icon / 2, iy = top + icon / 3 + icon / 2;
                assertEquals(Color.rgb(0x2E, 0x7D, 0x32), bitmap.getPixel(ix, iy));
            }
        }
    }

    @Test
    public void birthdayWheelsLimitFebruaryOfLeapYearTo29Days() {
        String[] years = {"2019", "2020"}, months = new String[12], days = new String[31];
        for (int i = 0; i < 31; i++) days[i] = String.valueOf(i + 1);
        for (int i = 0; i < 12; i++) months[i] = String.valueOf(i + 1);
        final BirthdayWheelPopupWindow[] popup = new BirthdayWheelPopupWindow[1];
        final int[] clicked = new int[1];
        // as the profile screen will: a new year or month updates the days
        OnWheelScrollListener caller = new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView wheel) {
            }

            public void onScrollingFinished(WheelView wheel) {
                if (wheel.getId() != 3) popup[0].updateDays();
            }
        };
        popup[0] = new BirthdayWheelPopupWindow(host, years, 0, months, 0, days, 30, 5, caller, v -> clicked[0] = v.getId());
        popup[0].showAtLocation(host.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        View root = popup[0].getContentView();
        WheelView year = root.findViewById(1), month = root.findViewById(2), day = root.findViewById(3);
        assertTrue(popup[0].isShowing() && year.isShown() && month.isShown() && day.isShown());
        assertEquals(30, day.getCurrentItem());

        year.setCurrentItem(1, true);
        month.setCurrentItem(1, true);
        assertEquals(28, day.getCurrentItem());
        root.findViewById(R.id.WheelDone).performClick();
        assertEquals(R.id.WheelDone, clicked[0]);
    }
}
