/*
 * Fills DetailDataViewActivity's screen with stored data for the static kind and period that
 * activity names. show picks the view: a sleep day shows three minute totals from daySleep, and
 * every other pair feeds AreaChartView an array of buckets plus the goal from the settings. Sport
 * buckets sum the records per hour or per day, while sleep buckets come from the store's per-day
 * sleep records. The receiver registered in onCreateView reruns show when a sleep download
 * finishes, so a day that daySleep had to fetch appears once it lands.
 */
package cn.selnorex.pedometer.activity;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import apps.utils.ConfigHelper;
import cn.l11.selnorex.pedometer.activity.R;
import cn.selnorex.pedometer.UI.AreaChartView;
import cn.selnorex.pedometer.model.AllSleepRecordData;
import cn.selnorex.pedometer.model.SleepData;
import cn.selnorex.pedometer.model.SleepTime;
import cn.selnorex.pedometer.model.SportsData;
import cn.selnorex.pedometer.service.DBService;
import cn.selnorex.pedometer.service.DataService;
import cn.selnorex.pedometer.service.DownloadSleepDataService;

/**
 * The data of DetailDataViewActivity's kind and period from the store: the chart (24 hours, the
 * week from Sunday, the month), or a day's deep/light/awake sleep. A sleep day not on the phone
 * is downloaded; its OK broadcast shows it.
 */
public class DataViewFragment extends Fragment {
    /** goal prefs by AreaChartView kind, from VIEW_STEP on */
    static final String[] GOALS = {"total_target_steps_key", "total_target_calories_key",
            "total_target_distance_key", "total_target_sleep_key", "total_target_active_minutes_key"};

    /**
     * Used only to post show from the download receiver, so the redraw runs after onReceive
     * returns.
     */
    private final DataViewFragmentHandler mHandler = new DataViewFragmentHandler(this);
    private final BroadcastReceiver receiver = new DownloadReceiver();
    private DBService dbService;
    private AreaChartView chart;
    private View ll_sleep;
    private TextView tv_deep, tv_light, tv_awake;

    /**
     * One day's sleep phases: the watch's records kept on the phone, else the nights downloaded
     * from the server. A day not downloaded yet starts the download and gives null. Both are led by
     * the last record before the day, so a night across midnight keeps its evening.
     */
    static Map<String, List<SleepTime>> daySleep(DBService db, Calendar day) {
        // The phone's own records are tried first; only a null result falls through to the
        // downloaded cache.
        Map<String, List<SleepTime>> spans = DataService.getOneDaySleepTimeListlocal(db.getSleepDataList(day));
        if (spans == null) {
            // Locale.US keeps the date keys in ASCII digits whatever the phone's language.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            String date = format.format(day.getTime());
            List<SleepData> night = db.getSleepCacheDataList(date, date, new int[1]);
            Calendar eve = (Calendar) day.clone();
            eve.add(Calendar.DAY_OF_MONTH, -1);
            String before = format.format(eve.getTime());
            // The previous day is read only when the day itself came back, since its lead records
            // are prepended to that list.
            List<SleepData> evening = night == null ? null : db.getSleepCacheDataList(before, before, new int[1]);
            if (evening != null && !evening.isEmpty()) {
                // the records at the evening's last time: a download's start marker shares it
                long last = evening.get(evening.size() - 1).sleep_time_stamp;
                List<SleepData> lead = new ArrayList<>();
                for (SleepData d : evening) {
                    if (d.sleep_time_stamp == last) {
                        lead.add(d);
                    }
                }
                // Inserted at index 0 so the evening's records come before the night's in the list
                // given to getOneDaySleepTimeList2.
                night.addAll(0, lead);
            }
            spans = DataService.getOneDaySleepTimeList2(night);
        }
        return spans;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_data_view, container, false);
        dbService = new DBService(getActivity());
        chart = new AreaChartView(getActivity());
        ((ViewGroup) root.findViewById(R.id.fl_chart)).addView(chart);
        ll_sleep = root.findViewById(R.id.ll_sleep);
        tv_deep = root.findViewById(R.id.tv_deep);
        tv_light = root.findViewById(R.id.tv_light);
        tv_awake = root.findViewById(R.id.tv_awake);
        getActivity().registerReceiver(receiver, DownloadSleepDataService.makeGattUpdateIntentFilter());
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        show();
    }

    @Override
    public void onDestroyView() {
        getActivity().unregisterReceiver(receiver);
        super.onDestroyView();
    }

    /** Shows the kind and period DetailDataViewActivity's statics name. */
    void show() {
        boolean sleepDay = DetailDataViewActivity.viewType == AreaChartView.VIEW_SLEEP
                && DetailDataViewActivity.viewDateType == AreaChartView.DATEVIEW_DAY;
        ll_sleep.setVisibility(sleepDay ? View.VISIBLE : View.GONE);
        chart.setVisibility(sleepDay ? View.GONE : View.VISIBLE);
        if (sleepDay) {
            // Always today: the sleep-day view does not follow a tapped date.
            Map<String, List<SleepTime>> spans = daySleep(dbService, Calendar.getInstance());
            // The totals are divided by 60000, so they are milliseconds shown as whole minutes,
            // truncated; for example, 5400000 ms shows as 90.
            tv_deep.setText(getString(R.string.sleep_deep, DataService.totalDeepSleep(spans) / 60000));
            tv_light.setText(getString(R.string.sleep_light, DataService.totalLightSleep(spans) / 60000));
            tv_awake.setText(getString(R.string.sleep_awake, DataService.totalAwakeTime(spans) / 60000));
            return;
        }
        // Sleep in week or month uses the per-day records; a sleep day never reaches here because
        // of the return above.
        float[] data = DetailDataViewActivity.viewType == AreaChartView.VIEW_SLEEP ? sleepHours() : sportValues();
        // The kind is offset from VIEW_STEP to index GOALS, so viewType must lie between VIEW_STEP
        // and VIEW_ACTIVITY.
        String key = GOALS[DetailDataViewActivity.viewType - AreaChartView.VIEW_STEP];
        // Math.max turns a negative stored goal into 0 before it reaches the chart.
        int goal = Math.max(0, (Integer) ConfigHelper.getSharePref(getActivity(), "setting", key, ConfigHelper.DATA_INT));
        chart.setData(data, goal);
    }

    /** The kind's amount in one record: steps, kcal, metres or active minutes. */
    private static float amount(SportsData d) {
        switch (DetailDataViewActivity.viewType) {
            case AreaChartView.VIEW_CALORIES:
                return d.sport_cal;
            case AreaChartView.VIEW_DISTANCE:
                // Distance is read from sport_energy; VIEW_STEP and any kind not listed fall
                // through to steps.
                return d.sport_energy;
            case AreaChartView.VIEW_ACTIVITY:
                return d.sport_timeTotal;
            default:
                return d.sport_steps;
        }
    }

    /** Today's 24 hours, or each day of this week (from Sunday) or month. */
    private float[] sportValues() {
        Calendar day = Calendar.getInstance(), at = Calendar.getInstance();
        if (DetailDataViewActivity.viewDateType == AreaChartView.DATEVIEW_DAY) {
            float[] hours = new float[24];
            for (SportsData d : dbService.getSportsDataList(day)) {
                // The stamp is in seconds, hence the factor of 1000; a record stamped at 09:40
                // adds to hours[9].
                at.setTimeInMillis(d.sport_time_stamp * 1000L);
                hours[at.get(Calendar.HOUR_OF_DAY)] += amount(d);
            }
            return hours;
        }
        float[] days;
        if (DetailDataViewActivity.viewDateType == AreaChartView.DATEVIEW_WEEK) {
            days = new float[7];
            // Moves back to this week's Sunday: on a Wednesday DAY_OF_WEEK is 4 and SUNDAY is 1,
            // so the date goes back three days.
            day.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - day.get(Calendar.DAY_OF_WEEK));
        } else {
            // One bucket per day of the current month, counted from the 1st; April gives 30.
            days = new float[day.getActualMaximum(Calendar.DAY_OF_MONTH)];
            day.set(Calendar.DAY_OF_MONTH, 1);
        }
        // The calendar moves on one day with each bucket, so each query reads the next date.
        for (int i = 0; i < days.length; i++, day.add(Calendar.DAY_OF_MONTH, 1)) {
            for (SportsData d : dbService.getSportsDataList(day)) {
                days[i] += amount(d);
            }
        }
        return days;
    }

    /** Hours slept each day of this week (from Sunday, as the steps) or month. */
    private float[] sleepHours() {
        if (DetailDataViewActivity.viewDateType == AreaChartView.DATEVIEW_WEEK) {
            Calendar sunday = Calendar.getInstance();
            sunday.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - sunday.get(Calendar.DAY_OF_WEEK));
            Calendar monday = (Calendar) sunday.clone();
            monday.add(Calendar.DAY_OF_MONTH, 1);
            // the store's weeks run Monday to Sunday: this week's Sunday ends the one before
            List<AllSleepRecordData> before = dbService.getAllSleepRecordDataList(0, 7, sunday.getTime());
            List<AllSleepRecordData> after = dbService.getAllSleepRecordDataList(0, 7, monday.getTime());
            float[] week = new float[7];
            // This week's Sunday is the last entry (index 6) of the store's week that ends on it;
            // Monday to Saturday are the first six entries of the following week.
            week[0] = before.get(6).hours;
            for (int i = 1; i < 7; i++) {
                week[i] = after.get(i - 1).hours;
            }
            return week;
        }
        // The month's length comes from today's calendar, but the array is sized by however many
        // records the store returns.
        List<AllSleepRecordData> days = dbService.getAllMonthSleepRecordDataList(0, Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH), null);
        float[] month = new float[days.size()];
        for (int i = 0; i < month.length; i++) {
            month[i] = days.get(i).hours;
        }
        return month;
    }

    /** A downloaded sleep day: shown once the service says so. */
    private class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Other actions in the service's filter are ignored.
            if (DownloadSleepDataService.DOWNLOAD_DATA_OK.equals(intent.getAction())) {
                mHandler.post(DataViewFragment.this::show);
            }
        }
    }
}
