/*
 * Draws the app's custom views into bitmaps on a 411×731 dp xxhdpi screen and tests chosen pixels.
 * CircleDataView rings must colour the arc up to value/goal, clockwise from twelve o'clock, and
 * leave the rest gray. The birthday popup's wheels must clamp the day when a leap-year February is
 * chosen, and pass the Done click on.
 */
package cn.selnorex.pedometer.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import cn.l11.selnorex.pedometer.activity.R;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class UiViewsTest {

    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Lays the view out at exactly w×h at its current position before drawing, since a view not
     * held by a laid-out window has no size.
     */
    private static Bitmap draw(View view, int w, int h) {
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(view.getLeft(), view.getTop(), view.getLeft() + w, view.getTop() + h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void ringsDrawValueAgainstGoalForStepsAndSleep() {
        int w = 600, h = 690;
        // steps: half of the goal, sweep from 12 o'clock to 6; sleep in minutes: a quarter, to 3
        CircleDataView steps = new CircleDataView(host, 5000, 10000, CircleDataView.STEP_VIEW);
        CircleDataView sleep = new CircleDataView(host, 120, 480, CircleDataView.SLEEP_VIEW);
        // Each case: ring, expected arc colour, an angle inside the arc, and an angle past its end
        // in degrees from twelve o'clock.
        Object[][] cases = {{steps, -10569911, 60, 240}, {sleep, -6139233, 45, 135}};
        for (Object[] c : cases) {
            CircleDataView ring = (CircleDataView) c[0];
            Bitmap bitmap = draw(ring, w, h);
            // Ring geometry as the test expects it: the top dp2px(30) is left free, and the circle
            // sits centred below with radius half the rest less dp2px(5). For example, if these
            // give 90 and 15, the centre is (300, 390) and the radius 285.
            int top = ring.dp2px(30), cx = w / 2, cy = (h - top) / 2 + top, r = (h - top) / 2 - ring.dp2px(5);
            double on = Math.toRadians((Integer) c[2]), off = Math.toRadians((Integer) c[3]);
            // Clockwise from twelve o'clock: x grows with the sine and y shrinks with the cosine,
            // so 60° is up and to the right of the centre.
            assertEquals(c[1], bitmap.getPixel(cx + (int) (r * Math.sin(on)), cy - (int) (r * Math.cos(on))));
            assertEquals(host.getResources().getColor(R.color.gray5), bitmap.getPixel(cx + (int) (r * Math.sin(off)), cy - (int) (r * Math.cos(off))));
        }
        // as a layout builds it: the arc comes from the setters, the icon is the step ring's
        CircleDataView inflated = new CircleDataView(host, Robolectric.buildAttributeSet().build());
        inflated.setDrawcolor(-10569911);
        inflated.setGoalval(10000);
        inflated.setCurval(5000);
        Bitmap bitmap = draw(inflated, w, h);
        int top = inflated.dp2px(30), r = (h - top) / 2 - inflated.dp2px(5);
        // A half-way sweep passes three o'clock, the point directly right of the centre at the
        // full radius.
        assertEquals(-10569911, bitmap.getPixel(w / 2 + r, (h - top) / 2 + top));
    }

    @Test
    public void birthdayWheelsLimitFebruaryOfLeapYearTo29Days() {
        // 2020 is a leap year, so its February has 29 days; days list 1 to 31.
        String[] years = {"2019", "2020"}, months = new String[12], days = new String[31];
        for (int i = 0; i < 31; i++) days[i] = String.valueOf(i + 1);
        for (int i = 0; i < 12; i++) months[i] = String.valueOf(i + 1);
        final BirthdayWheelPopupWindow[] popup = new BirthdayWheelPopupWindow[1];
        final int[] clicked = new int[1];
        // as RegActivity's listener: a new year or month updates the days
        OnWheelScrollListener caller = new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView wheel) {
            }

            public void onScrollingFinished(WheelView wheel) {
                // The wheels carry ids 1, 2, 3 for year, month and day; a finished scroll of year
                // or month recomputes the days.
                if (wheel.getId() != 3) popup[0].updateDays();
            }
        };
        // Starts at 2019, January, day index 30 (the 31st); the click listener records which view
        // was clicked.
        popup[0] = new BirthdayWheelPopupWindow(host, years, 0, months, 0, days, 30, 5, caller, v -> clicked[0] = v.getId());
        popup[0].showAtLocation(host.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        View root = popup[0].getContentView();
        WheelView year = root.findViewById(1), month = root.findViewById(2), day = root.findViewById(3);
        assertTrue(popup[0].isShowing() && year.isShown() && month.isShown() && day.isShown());
        assertEquals(30, day.getCurrentItem());

        year.setCurrentItem(1, true);
        month.setCurrentItem(1, true);
        // February 2020 keeps 29 days, so the selected 31st is clamped to index 28, the 29th.
        assertEquals(28, day.getCurrentItem());
        root.findViewById(R.id.WheelDone).performClick();
        assertEquals(R.id.WheelDone, clicked[0]);
    }
}
