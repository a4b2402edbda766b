/*
 * Shows today's heart rate as a chart. onCreate builds the chart, adds it to the layout and gives
 * CloudDataService a HeartDataViewActivityHandler. Once the chart is laid out, loadToday asks the
 * service for the whole day, and the handler later reads the service's respondBody and fills the
 * two lists and the chart. Of the ISetViewVal callbacks, only setCurVal does anything.
 */
package cn.selnorex.pedometer.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import cn.l11.selnorex.pedometer.activity.R;
import cn.selnorex.pedometer.UI.HeartRateChartView;
import cn.selnorex.pedometer.model.HearRateDataCache;
import cn.selnorex.pedometer.model.HeartRateData;
import cn.selnorex.pedometer.model.ISetViewVal;
import cn.selnorex.pedometer.service.CloudDataService;
import cn.selnorex.pedometer.service.DBService;

/**
 * Today's heart rate as the server holds it: HeartDataViewActivityHandler takes the answer into the
 * cache and the chart; a touched sample's bpm goes to tv_cur_val.
 */
public class HeartDataViewActivity extends Activity implements ISetViewVal {
    /**
     * Copied from cloudDataService by the handler on each answer.
     */
    String respondBody;
    CloudDataService cloudDataService;
    /**
     * Shared with the handler, which clears and refills both lists on every answer. They are
     * final, so the handler always works on these same instances.
     */
    final List<HearRateDataCache> hearRateDataCaches = new ArrayList<HearRateDataCache>();
    final List<HeartRateData> heartRateDataList = new ArrayList<HeartRateData>();
    DBService dbService;
    HeartRateChartView heartRateChartView;
    private TextView tv_cur_val;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heart_data_view);
        tv_cur_val = findViewById(R.id.tv_cur_val);
        dbService = new DBService(this);
        heartRateChartView = new HeartRateChartView(this);
        heartRateChartView.initLength();
        ((ViewGroup) findViewById(R.id.fl_heart_chart)).addView(heartRateChartView);
        cloudDataService = new CloudDataService(this, new HeartDataViewActivityHandler(this));
        // the chart drops data given before its first layout, so ask once it has been laid out
        heartRateChartView.post(this::loadToday);
    }

    private void loadToday() {
        // Locale.US keeps the digits ASCII whatever the device language. The default time zone
        // decides which date counts as today.
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        cloudDataService.setData();
        // The range covers that date from its first to its last second, both inclusive.
        cloudDataService.getCloudHeartRateData(day + " 00:00:00", day + " 23:59:59");
    }

    @Override
    public void setTimeDisplay(String timeDisplay) {
    }

    @Override
    public void setCurVal(float value) {
        // The value is truncated, not rounded, so 72.9 shows as 72 bpm.
        tv_cur_val.setText(getString(R.string.bpm, (int) value));
    }

    @Override
    public void setCurIndex(int curIndex) {
    }

    @Override
    public void setSleepRange(String intervalSleep, String totalSleep) {
    }
}
