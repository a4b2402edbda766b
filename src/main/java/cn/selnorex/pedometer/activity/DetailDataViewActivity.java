package cn.selnorex.pedometer.activity;

import android.app.Activity;

import cn.selnorex.pedometer.model.ISetViewVal;

/**
 * Day/week/month detail screen, the host of AreaChartView. So far only the mode the chart reads;
 * the screen comes with its own issue.
 */
public class DetailDataViewActivity extends Activity implements ISetViewVal {
    /** AreaChartView.DATEVIEW_DAY, _WEEK or _MONTH */
    public static int viewDateType;
    /** AreaChartView.VIEW_STEP .. VIEW_HEART */
    public static int viewType;
    public static boolean isOnclickWeek;

    @Override
    public void setTimeDisplay(String timeDisplay) {
    }

    @Override
    public void setCurVal(float value) {
    }

    @Override
    public void setCurIndex(int curIndex) {
    }

    @Override
    public void setSleepRange(String intervalSleep, String totalSleep) {
    }
}
