/*
 * Shows one kind of data for a day, week or month. The kind and period live in static fields that
 * are set before the activity starts and changed by its buttons. Each period button stores the new
 * period, clears the shown value and asks the fragment to redraw. The chart reports a value
 * through setCurVal, the only ISetViewVal callback here that updates the screen.
 */
package cn.selnorex.pedometer.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.text.DecimalFormat;

import cn.l11.selnorex.pedometer.activity.R;
import cn.selnorex.pedometer.UI.AreaChartView;
import cn.selnorex.pedometer.model.ISetViewVal;

/**
 * Day/week/month detail of one kind (steps, calories, distance, sleep, active time), opened from
 * the main screen's rings. The statics say what to show; DataViewFragment shows it, and the value
 * the chart hands over (today's, or the one tapped) goes to tv_cur_val.
 */
public class DetailDataViewActivity extends Activity implements ISetViewVal {
    /** AreaChartView.DATEVIEW_DAY, _WEEK or _MONTH */
    public static int viewDateType;
    /** AreaChartView.VIEW_STEP .. VIEW_HEART */
    public static int viewType;
    /**
     * True only while the week period is selected; it is rewritten with each period change.
     */
    public static boolean isOnclickWeek;

    /** titles of VIEW_STEP .. VIEW_ACTIVITY */
    private static final int[] TITLES = {R.string.steps, R.string.calories, R.string.distance, R.string.sleep, R.string.activity_time};

    TextView tv_cur_val;
    private DataViewFragment dataView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_data_view);
        // viewType is offset from VIEW_STEP into TITLES, so it must be one of the five listed
        // kinds before onCreate runs.
        setTitle(TITLES[viewType - AreaChartView.VIEW_STEP]);
        tv_cur_val = findViewById(R.id.tv_cur_val);
        dataView = (DataViewFragment) getFragmentManager().findFragmentById(R.id.data_view);
        findViewById(R.id.btn_day).setOnClickListener(v -> showPeriod(AreaChartView.DATEVIEW_DAY));
        findViewById(R.id.btn_week).setOnClickListener(v -> showPeriod(AreaChartView.DATEVIEW_WEEK));
        findViewById(R.id.btn_month).setOnClickListener(v -> showPeriod(AreaChartView.DATEVIEW_MONTH));
    }

    private void showPeriod(int dateType) {
        viewDateType = dateType;
        isOnclickWeek = dateType == AreaChartView.DATEVIEW_WEEK;
        // Cleared so the old period's value is not shown until the chart reports a new one.
        tv_cur_val.setText("");
        dataView.show();
    }

    @Override
    public void setTimeDisplay(String timeDisplay) {
    }

    @Override
    public void setCurVal(float value) {
        // Up to two decimals with no trailing zeros: 12.5 shows as 12.5, 3.456 as 3.46 and 7.0 as
        // 7.
        tv_cur_val.setText(new DecimalFormat("#0.##").format(value));
    }

    @Override
    public void setCurIndex(int curIndex) {
    }

    @Override
    public void setSleepRange(String intervalSleep, String totalSleep) {
    }
}
