/*
 * Draws a progress card for one daily metric. The card has a colored title bar showing the goal, a
 * background circle with a colored arc for progress toward that goal, an icon, the current value
 * and a caption. The four-argument constructor picks the colors, icon and captions from the view
 * type, and the setters store new values and call invalidate to schedule a redraw. onDraw reads
 * the heart-rate limits and the distance unit from the "setting" shared preferences on every pass.
 * It lays everything out from the canvas size: a 30dp header band on top and the ring filling the
 * height below it.
 */
package cn.selnorex.pedometer.UI;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import apps.utils.ConfigHelper;
import apps.utils.Logger;
import apps.utils.NumberUtils;

import cn.l11.selnorex.pedometer.activity.R;

import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.Locale;

@Instrumented
public class CircleDataView extends View {

    /**
     * View type codes. They select the colors and captions in the constructor, the fallback goals
     * in setGoalval and the number formatting in onDraw.
     */
    final static public int STEP_VIEW = 0;
    final static public int CALORIES_VIEW = 1;
    final static public int DISTANS_VIEW = 2;
    final static public int ACTIVITY_VIEW = 3;
    final static public int SLEEP_VIEW = 4;
    final static public int HEARTRATE_VIEW = 5;
    private final static String TAG = "CircleDataView";

    /**
     * Used for resources, preferences and display metrics; onDraw also casts it to Activity, so
     * the view must be created with an Activity context.
     */
    private Context context;
    /**
     * Raw ints passed to Paint.setColor as ARGB; the four-argument constructor replaces
     * titlecolor, bgcolor and drawcolor but never desccolor.
     */
    private int titlecolor = 2009166;
    private int bgcolor = 10526875;
    private int desccolor = -6250341;
    private int drawcolor = 6207305;
    private int titleico = R.drawable.step_ico;

    private String titleDesc = "goal:";
    private String buttomDesc = "STEPS TAKEN";

    /**
     * Units depend on the type: sleep values are minutes, split into hours and minutes when drawn.
     */
    private float goalval;
    private float curval;
    private int viewType = STEP_VIEW;
    private int unit = 0;
    /**
     * One Paint is reused for every step in onDraw, so each step sets its own color, style and
     * text settings before drawing.
     */
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleDataView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Only this constructor sets the per-type colors, icon and captions; a view built otherwise
     * starts with the step ring's icon and captions and takes the rest from the setters.
     */
    public CircleDataView(Context context, float curval, float goalval, int vtype) {
        super(context);
        Logger.d("dd", "Create DataView");
        this.context = context;
        this.goalval = goalval;
        this.curval = curval;
        this.viewType = vtype;
        paint = new Paint();
        paint.setAntiAlias(true);
        switch (vtype) {
            case STEP_VIEW:
                titlecolor = -14768050;
                bgcolor = getResources().getColor(R.color.gray5);
                drawcolor = -10569911;
                titleico = R.drawable.step_ico;
                titleDesc = context.getString(R.string.goal);
                buttomDesc = context.getString(R.string.bar_title_steps);
                break;
            case CALORIES_VIEW:
                titlecolor = -1753845;
                bgcolor = getResources().getColor(R.color.gray5);
                drawcolor = -1622261;
                titleico = R.drawable.calu_ico;
                titleDesc = context.getString(R.string.goal);
                buttomDesc = context.getString(R.string.bar_title_calories);
                break;
            case DISTANS_VIEW:
                titlecolor = -14108494;
                bgcolor = getResources().getColor(R.color.gray5);
                drawcolor = -13454669;
                titleico = R.drawable.distan_ico;
                titleDesc = context.getString(R.string.goal);

                // A null preference is treated as "1", which picks the feet/miles caption; any
                // other value picks km, and the caption is upper-cased.
                String unit = (String) ConfigHelper.getSharePref(context, "setting", "UNIT_KEY", ConfigHelper.DATA_STRING);
                if (unit == null) {
                    unit = "1";
                }
                Logger.i(TAG, "--->CircleDataView(): viewType = DISTANS_VIEW：" + " unit = " + unit);
                buttomDesc = context.getString(unit.equals("1") ? R.string.feetmiles : R.string.km).toUpperCase();
                break;
            case ACTIVITY_VIEW:
                titlecolor = -1404672;
                bgcolor = getResources().getColor(R.color.gray5);
                drawcolor = -1338624;
                titleico = R.drawable.clock_ico;
                titleDesc = context.getString(R.string.goal);
                buttomDesc = context.getString(R.string.minutes);
                break;
            case SLEEP_VIEW:
                titlecolor = -6204258;
                bgcolor = getResources().getColor(R.color.gray5);
                drawcolor = -6139233;
                titleico = R.drawable.bedm_ico;
                titleDesc = context.getString(R.string.goal);
                buttomDesc = context.getString(R.string.bar_title_sleep);
                break;
            case HEARTRATE_VIEW:
                titlecolor = getResources().getColor(R.color.red3);
                bgcolor = getResources().getColor(R.color.gray5);
                drawcolor = -4454875;
                titleico = R.drawable.heart_ico;
                // Heart rate shows a range caption in the header instead of a goal, and its bottom
                // caption is a literal rather than a resource.
                titleDesc = context.getString(R.string.range);
                buttomDesc = "BPM";
                break;
        }

    }

    public CircleDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

    }

    /**
     * Only stores the type, with no redraw and no color change; call it before setGoalval so the
     * fallback goal matches the type.
     */
    public void setViewType(int v) {

        viewType = v;
    }

    /**
     * A zero or negative goal is replaced by the type's default, e.g. setGoalval(0) on a step view
     * stores 7000; HEARTRATE_VIEW has no case, so its value is stored as given.
     */
    public void setGoalval(float goalval) {
        if (goalval <= 0)
            switch (viewType) {
                case STEP_VIEW:
                    goalval = 7000;
                    break;
                case CALORIES_VIEW:
                    goalval = 350;
                    break;
                case DISTANS_VIEW:
                    goalval = 5;
                    break;
                case ACTIVITY_VIEW:
                    goalval = 60;
                    break;
                case SLEEP_VIEW:
                    goalval = 60;
                    break;
            }
        this.goalval = goalval;
        invalidate();
    }

    public void setCurval(float curval) {
        // Negative values are clamped to 0 so the arc sweep in onDraw cannot go negative.
        this.curval = curval < 0 ? 0 : curval;
        invalidate();
    }

    public void setDrawcolor(int dc) {
        drawcolor = dc;
        invalidate();
    }

    public void setTitleico(int tico) {
        titleico = tico;
        invalidate();
    }

    public void setTitleDesc(String text) {
        titleDesc = text;
        invalidate();
    }

    public void setButtomDesc(String text) {
        buttomDesc = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Read on every draw; the cast assumes the helper returns an Integer for DATA_INT. If
        // either limit is non-positive, both reset to 50 and 180.
        int heartratelowlimite = (Integer) ConfigHelper.getSharePref(context, "setting",
                "HEART_RATE_LOW_LIMIT", ConfigHelper.DATA_INT);
        int heartratehighlimite = (Integer) ConfigHelper.getSharePref(context, "setting",
                "HEART_RATE_HIGH_LIMIT", ConfigHelper.DATA_INT);
        if (heartratelowlimite <= 0 || heartratehighlimite <= 0) {
            heartratelowlimite = 50;
            heartratehighlimite = 180;
        }

        // Header band runs 5dp in from each side, from 2dp down to 30dp; the ring area starts
        // below 30dp.
        Rect rect = new Rect(dp2px(5),
                dp2px(2),
                (canvas.getWidth() - dp2px(5)),
                dp2px(30));

        paint.setColor(titlecolor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(rect, paint);
        Logger.d(TAG, "draw rect:,l:" + rect.left + "t,:" + rect.top + ",w:" + rect.width()
                + ",h:" + rect.height());
        paint.setTypeface(Typeface.DEFAULT);
        paint.setTextSize(dp2px(14));
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);

        // Header value per type: distance 5 gives "5.0", sleep 450 minutes gives "7h 30m", heart
        // rate gives "50-180", and others truncate to an integer. Locale.ENGLISH keeps the dot as
        // decimal separator.
        String Desctext = null;
        if (viewType == DISTANS_VIEW) {
            Desctext = String.format(Locale.ENGLISH, "%.1f", goalval);
        } else if (viewType == SLEEP_VIEW) {
            Desctext = String.format(Locale.ENGLISH, "%d", (int) goalval / 60) + "h "
                    + String.format(Locale.ENGLISH, "%d", (int) goalval % 60) + "m";
        } else if (viewType == HEARTRATE_VIEW) {
            Desctext = String.format(Locale.ENGLISH, "%d", heartratelowlimite);
            Desctext += "-" + String.format(Locale.ENGLISH, "%d", heartratehighlimite);
        } else {
            Desctext = String.format(Locale.ENGLISH, "%d", (int) goalval);
        }

        // Centered at (width - 5dp) / 2 with its baseline at 18dp, inside the 30dp band.
        canvas.drawText(titleDesc + ": " + Desctext, (canvas.getWidth() - dp2px(5)) / 2, dp2px(18), paint);

        int stroke_w_s = 6;

        paint.setColor(bgcolor);
        paint.setStyle(Paint.Style.STROKE);
        // Saved so the stroke width can be restored before the value text is drawn.
        float raw_width = paint.getStrokeWidth();
        paint.setStrokeWidth(dp2px(stroke_w_s));

        // The center sits midway in the space below the header. The radius is half that height
        // minus 5dp, so the 6dp stroke, half of which lies outside the radius, stays inside the
        // view. For example, 230dp of height leaves 200dp, giving y = 130dp and radius = 95dp. The
        // radius depends on height alone.
        int x = canvas.getWidth() / 2;
        int y = (canvas.getHeight() - dp2px(30)) / 2 + dp2px(30);
        int radiu = (canvas.getHeight() - dp2px(30)) / 2 - dp2px(stroke_w_s - 1);

        canvas.drawCircle(x, y, radiu, paint);

        RectF cir_rect = new RectF(x - radiu,
                y - radiu,
                x + radiu,
                y + radiu);

        // The arc starts at -90 degrees (12 o'clock) and sweeps clockwise, e.g. 3500 of 7000 steps
        // sweeps 180 degrees. Heart rate divides by the high limit instead, so 90 bpm with a limit
        // of 180 also sweeps 180 degrees. The full-ring test compares with goalval for every type.
        paint.setColor(drawcolor);
        if (curval >= goalval) {
            canvas.drawArc(cir_rect, 0, 360, false, paint);
        } else {
            if (viewType == HEARTRATE_VIEW) {
                canvas.drawArc(cir_rect, -90, (curval / heartratehighlimite) * 360, false, paint);
            } else {
                canvas.drawArc(cir_rect, -90, (curval / goalval) * 360, false, paint);
            }
        }
        // The icon is decoded on each draw and scaled into a square 55% of the radius, centered
        // horizontally. Its top sits a third of its size below the header, e.g. a radius of 200px
        // gives a 110px icon starting about 36px below the band.
        Bitmap bitmap = BitmapFactoryInstrumentation.decodeResource(context.getResources(), titleico);
        int item_size = (int) (radiu * 0.55);
        int item_x = (canvas.getWidth() - item_size) / 2;
        int item_y = dp2px(30) + item_size / 3;
        Rect dst = new Rect(item_x, item_y, item_x + item_size, item_y + item_size);
        Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        canvas.drawBitmap(bitmap, src, dst, paint);

        int x_step = canvas.getWidth() / 2;
        // Value baseline is 2dp below the ring center.
        int y_step = (canvas.getHeight() - dp2px(30)) / 2 + dp2px(30 + 2);

        paint.setColor(Color.BLACK);
        // Restores the stroke width saved before the ring was drawn.
        paint.setStrokeWidth(raw_width);
        paint.setTextSize(dp2px(24));
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextAlign(Paint.Align.CENTER);
        // Minutes are split as hours plus rounded remaining minutes, e.g. 125.4 becomes "2h 5m"
        // because 125.4 % 60 = 5.4 prints as "5".
        if (viewType == SLEEP_VIEW) {
            String curtext = String.format(Locale.ENGLISH, "%d", (int) curval / 60) + "h "
                    + String.format(Locale.ENGLISH, "%.0f", curval % 60) + "m";
            Logger.i(TAG, "===>>((int) curval) / 60) = " + (int) (curval) / 60);
            canvas.drawText(curtext, x_step, y_step, paint);
        } else if (viewType == DISTANS_VIEW) {
            String unit = (String) ConfigHelper.getSharePref(context, "setting", "UNIT_KEY", ConfigHelper.DATA_STRING);
            Logger.e(TAG, "**aa==>>unit: " + unit + "/curval=" + curval);
            if (unit != null && unit.equals("")) {
            }

            // Distances below 0.01 show "0"; otherwise the shown text comes from
            // NumberUtils.getFormatData applied to the float's string form.
            if (curval < 0.01) {
                canvas.drawText("0", x_step, y_step, paint);
            } else {
                String str = String.format("%.2f", curval);
                str = NumberUtils.getFormatData(String.valueOf(curval));
                Logger.e(TAG, "km++dis=" + str);
                canvas.drawText(str.substring(0, str.length()), x_step, y_step, paint);
            }
        } else {
            // Other types truncate, e.g. 1234.9 steps shows "1234".
            canvas.drawText(String.format("%d", (int) curval), x_step, y_step, paint);
        }

        int x_dis = canvas.getWidth() / 2;
        // Caption baseline is 25dp below the value baseline.
        int y_dis = y_step + dp2px(25);

        paint.setColor(desccolor);
        float fontSize = 12.5f;
        // Screen width comes from the Activity's default display; a non-Activity context would
        // throw ClassCastException here.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // smaller caption on narrow screens
        if (dm.widthPixels <= 480) {
            fontSize = 10;
        }
        paint.setTextSize(dp2px(fontSize));
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(buttomDesc, x_dis, y_dis, paint);

        super.onDraw(canvas);

    }

    /**
     * Multiplies by the display density and adds 0.5 before truncating, which rounds positive
     * values to the nearest pixel, e.g. 30dp at density 2.75 gives 82.5 + 0.5 = 83px.
     */
    public int dp2px(float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;

        return (int) (dpValue * scale + 0.5f);
    }

}
