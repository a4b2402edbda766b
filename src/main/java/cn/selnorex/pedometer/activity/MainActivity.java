/*
 * Runs today's summary screen and sends almost every event to MainActivityHandler as a numbered
 * message. These events include taps on sync and sleep, broadcasts from the sync and
 * sleep-download services, changes in the watch link, and goals loaded from the server.
 * reFreshViewValus reads today's records from DBService, writes the totals into the "setting"
 * preferences and sets each ring's value and goal. Background work runs on plain threads or in the
 * two Runnable fields. The handler's queue, the receiver and any sleep timer are released in
 * onDestroy. Which sync and setup classes are used depends on deviceType, which is read again on
 * every resume.
 */
package cn.selnorex.pedometer.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;

import apps.utils.CommonUtil;
import apps.utils.ConfigHelper;
import apps.utils.DialogUtil;
import apps.utils.HttpUtil;
import apps.utils.LeaderBoardUrl;
import apps.utils.Logger;
import apps.utils.PublicData;
import apps.utils.StringUtil;
import cn.l11.selnorex.pedometer.activity.R;
import cn.selnorex.pedometer.UI.AreaChartView;
import cn.selnorex.pedometer.UI.CircleDataView;
import cn.selnorex.pedometer.model.SleepData;
import cn.selnorex.pedometer.model.SleepTime;
import cn.selnorex.pedometer.model.SportsData;
import cn.selnorex.pedometer.protocol.BluetoothUtil;
import cn.selnorex.pedometer.service.BluetoothLeL38IService;
import cn.selnorex.pedometer.service.DBService;
import cn.selnorex.pedometer.service.DataService;
import cn.selnorex.pedometer.service.DownloadSleepDataService;
import cn.selnorex.pedometer.service.HttpResDataService;
import cn.selnorex.pedometer.service.SynBlueToothDataL38iService;
import cn.selnorex.pedometer.service.SynBlueToothDataService;
import cn.selnorex.pedometer.update.UpdateUtils;

/**
 * The main screen: today's totals in rings, the sync control, the manual sleep timer and the
 * watch's link state. Its events go through MainActivityHandler.
 */
public class MainActivity extends Activity {
    private static final String TAG = "MainActivity";
    /** MainActivityHandler's codes, by sender */
    static final int MSG_SLEEP_ON = 111, MSG_SYNC_FAILED = 999, MSG_SYNC_END = 39312, MSG_NO_WATCH = 20170314,
            MSG_BOUND_STATUS = 39314, MSG_SLEEP_DATA_OK = 39315, MSG_GOALS_OK = 39317, MSG_SLEEP_TOGGLED = 39319,
            MSG_SLEEP_SAVE_FAILED = 39320, MSG_SLEEP_NO_WATCH = 39321, MSG_SLEEP_SAVED = 65536,
            MSG_QUERY_LEADERBOARD = 65537, MSG_SYNC_DONE = 20160507, MSG_ASK_BIND = 20160524, MSG_START_SYNC = 20170116;

    View syn;
    CompoundButton tgbt_sleep;
    TextView tv_sleeptime;
    View showProgressBar;
    AnimationDrawable syncAnimation;
    private TextView tv_bound_status, tv_update;
    /**
     * The five rings are in a fixed order: step, calories, distance, activity, sleep. DETAILS and
     * the values in reFreshViewValus use the same index.
     */
    private final CircleDataView[] rings = new CircleDataView[5];
    /** the detail chart of each ring */
    private static final int[] DETAILS = {AreaChartView.VIEW_STEP, AreaChartView.VIEW_CALORIES, AreaChartView.VIEW_DISTANCE,
            AreaChartView.VIEW_ACTIVITY, AreaChartView.VIEW_SLEEP};

    long beginTime, pastTime;
    Timer sleepTimer;
    MainActivityHandler mHandler;
    /**
     * Both use GMT, so formatting a duration in milliseconds gives its minute and second fields
     * with no offset: 125,000 ms gives "02" and "05".
     */
    final SimpleDateFormat minuteFormat = gmt("mm"), secondFormat = gmt("ss");
    ProgressDialog progressDialog;
    Context mContext;
    String remindFlag = "0";
    /**
     * Empty until onResume reads the bound device type. isL38i picks the L38i or the other sync
     * and setup classes by it.
     */
    String deviceType = "";
    HttpUtil httputil;
    private DBService dbService;

    /** Stores the sleep start or end as a record of the day (3 fell asleep, 2 awake). */
    final Runnable SetSleepTimeRunnable = () -> {
        try {
            // The switch preference picks the record kind at the moment of saving. The time is in
            // seconds since the epoch.
            boolean on = (Boolean) getSharePref("AUTOSLEEP_SW_ITEM_KEY", ConfigHelper.DATA_BOOLEAN);
            dbService.saveSleepData(new SleepData(-1, on ? 3 : 2, System.currentTimeMillis() / 1000));
        } catch (RuntimeException e) {
            Logger.e(TAG, "sleep time not saved: " + e);
            mHandler.sendEmptyMessage(MSG_SLEEP_SAVE_FAILED);
        }
    };

    /** Uploads today's steps to the leaderboard (its accounts are mails); the board read back is kept for the friends screen. */
    final Runnable queryLeaderBoardRunnable = () -> {
        String user = Uri.encode((String) getSharePref("CURRENT_EMAIL_ITEM", ConfigHelper.DATA_STRING));
        // This is the total that reFreshViewValus wrote, appended as it is.
        Object steps = getSharePref("cur_steps_total", ConfigHelper.DATA_INT);
        HttpUtil http = new HttpUtil(this);
        // The upload's answer is not read. Only the second request's body is kept.
        http.httpGetReq(LeaderBoardUrl.url_uploadLeaderBoard + "?accountId=" + user + "&step=" + steps);
        http.httpGetReq(LeaderBoardUrl.url_queryLeaderBoard + "?accountId=" + user);
        // Whatever came back, even an empty body, replaces the saved board. FindFriendsActivity
        // shows it until its own request answers.
        ConfigHelper.setSharePref(this, "setting", "LEADERBOARD_ITEM", http.httpResponseResult);
    };

    private final BroadcastReceiver receiver = new MainReceiver();

    private static SimpleDateFormat gmt(String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mContext = this;
        mHandler = new MainActivityHandler(this);
        httputil = new HttpUtil(this);
        dbService = new DBService(this);
        syn = findViewById(R.id.syn);
        // The sync view's background must be an AnimationDrawable, or this cast throws.
        syncAnimation = (AnimationDrawable) syn.getBackground();
        showProgressBar = findViewById(R.id.showProgressBar);
        tgbt_sleep = findViewById(R.id.tgbt_sleep);
        tv_sleeptime = findViewById(R.id.tv_sleeptime);
        tv_bound_status = findViewById(R.id.tv_bound_status);
        tv_update = findViewById(R.id.tv_update);
        LinearLayout ringBox = findViewById(R.id.ll_rings);
        int[] types = {CircleDataView.STEP_VIEW, CircleDataView.CALORIES_VIEW, CircleDataView.DISTANS_VIEW,
                CircleDataView.ACTIVITY_VIEW, CircleDataView.SLEEP_VIEW};
        for (int i = 0; i < rings.length; i++) {
            // reFreshViewValus at the end of onCreate gives the rings their first values and
            // goals.
            rings[i] = new CircleDataView(this, 0, 0, types[i]);
            ringBox.addView(rings[i], new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    (int) (220 * getResources().getDisplayMetrics().density)));
            // Copied into a local so each lambda captures its own ring's chart type, since i is
            // not effectively final.
            int detail = DETAILS[i];
            rings[i].setOnClickListener(v -> openDetail(detail));
        }
        findViewById(R.id.btn_heart).setOnClickListener(v -> startActivity(new Intent(this, HeartDataViewActivity.class)));
        findViewById(R.id.btn_friends).setOnClickListener(v -> startActivity(new Intent(this, FindFriendsActivity.class)));
        // With no watch bound, device selection opens. Otherwise the setup screen for the bound
        // type opens, L38i or not.
        findViewById(R.id.btn_device).setOnClickListener(v -> startActivity(new Intent(this, !isBound() ? SelectDeviceActivity.class
                : PublicData.isL38i(deviceType) ? SetUpDeviceL38iActivity.class : SetUpDeviceActivity.class)));

        // The bound state is checked again on every tap.
        syn.setOnClickListener(v -> mHandler.sendEmptyMessage(isBound() ? MSG_START_SYNC : MSG_ASK_BIND));
        tgbt_sleep.setOnClickListener(v -> onSleepToggled());
        // When the stored sleep switch is on, the handler gets MSG_SLEEP_ON straight away.
        if ((Boolean) getSharePref("AUTOSLEEP_SW_ITEM_KEY", ConfigHelper.DATA_BOOLEAN)) {
            mHandler.sendEmptyMessage(MSG_SLEEP_ON);
        }

        // One receiver serves four actions. MainReceiver treats every action other than the sync
        // and sleep ones as a link change.
        IntentFilter filter = new IntentFilter(SynBlueToothDataL38iService.ACTION_SYNC_FINISHED);
        filter.addAction(BluetoothLeL38IService.ACTION_GATT_CONNECTED);
        filter.addAction(BluetoothLeL38IService.ACTION_GATT_DISCONNECTED);
        filter.addAction(DownloadSleepDataService.DOWNLOAD_DATA_OK);
        registerReceiver(receiver, filter);

        BluetoothUtil.getInstance().setBleConnectStateListener(new MainActivityBleListener(this));
        BluetoothUtil.getInstance().startBroadcast();
        UpdateUtils.getInstance().setContext(this);
        UpdateUtils.getInstance().setHandler(mHandler);
        checkLocation();
        reFreshViewValus();
        // Goals are fetched after the rings are first drawn from local data. MSG_GOALS_OK then
        // reaches the handler from this worker thread.
        new Thread(this::loadGoals).start();
    }

    /** The account's goals from the server (busi 6), then the rings again. */
    private void loadGoals() {
        HttpUtil http = new HttpUtil(this);
        http.httpGetReq(StringUtil.getGogalStr(this) + "?userId="
                + Uri.encode(PublicData.userId(this)));
        // Only a 0 parse result for busi 6 posts MSG_GOALS_OK. A failure is silent, and the rings
        // keep the goals already stored.
        if (new HttpResDataService(this).commonParse(0, http.httpResponseResult, "6") == 0) {
            mHandler.sendEmptyMessage(MSG_GOALS_OK);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // a watch may have been bound or unbound meanwhile
        deviceType = (String) getSharePref("CURRENT_BIND_DEVICE_ITEM", ConfigHelper.DATA_STRING);
        // Auto sync waits one second after each resume and is scheduled on every resume while the
        // preference is on.
        if ((Boolean) getSharePref("AUTO_SYNC_KEY", ConfigHelper.DATA_BOOLEAN)) {
            mHandler.postDelayed(new AutoSyncRunnable(this), 1000);
        }
    }

    @Override
    protected void onDestroy() {
        // Removing everything pending keeps queued messages and the delayed auto sync from
        // reaching a destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
        // Pairs with the single registerReceiver in onCreate.
        unregisterReceiver(receiver);
        if (sleepTimer != null) {
            sleepTimer.cancel();
        }
        super.onDestroy();
    }

    /** A ring's detail: that kind, today first. */
    private void openDetail(int viewType) {
        // The choice travels in static fields rather than the intent, so the last openDetail call
        // wins.
        DetailDataViewActivity.viewType = viewType;
        DetailDataViewActivity.viewDateType = AreaChartView.DATEVIEW_DAY;
        startActivity(new Intent(this, DetailDataViewActivity.class));
    }

    private boolean isBound() {
        return PublicData.isBindingPedometer(this, false);
    }

    private void onSleepToggled() {
        if (!isBound()) {
            mHandler.sendEmptyMessage(MSG_SLEEP_NO_WATCH);
            // The click has already flipped the toggle, so without a watch it is put back to its
            // state before the tap.
            tgbt_sleep.setChecked(!tgbt_sleep.isChecked());
            return;
        }
        // Turning the switch off stops and drops a running sleep timer. Turning it on starts
        // nothing here.
        if (!tgbt_sleep.isChecked() && sleepTimer != null) {
            sleepTimer.cancel();
            sleepTimer = null;
        }
        // MSG_SLEEP_SAVED is queued before MSG_SLEEP_TOGGLED, and the handler receives them in
        // that order.
        mHandler.sendEmptyMessage(MSG_SLEEP_SAVED);
        mHandler.sendEmptyMessage(MSG_SLEEP_TOGGLED);
    }

    /** Finding the watch needs location on: offer its settings (request 2). */
    private void checkLocation() {
        DialogUtil.checkLocation(this, new LocationSettingsClickListener(this), new NoOpDialogClickListener(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            // Coming back from the location settings runs the check again.
            checkLocation();
        } else if (requestCode == 5555) {
            UpdateUtils.getInstance().setContext(this); // the flash screen had it
            // The rings are recomputed from the store on return.
            reFreshViewValus();
        }
    }

    void setSharePref(String key, Object value) {
        // Every preference on this screen lives in the "setting" file, the same file the other
        // screens read.
        ConfigHelper.setSharePref(this, "setting", key, value);
    }

    Object getSharePref(String key, int type) {
        return ConfigHelper.getSharePref(this, "setting", key, type);
    }

    void startSyncService() {
        showProgressBar.setVisibility(View.VISIBLE);
        syncAnimation.start();
        // Uses the deviceType read on the last resume.
        startService(new Intent(this, PublicData.isL38i(deviceType) ? SynBlueToothDataL38iService.class : SynBlueToothDataService.class));
    }

    void askBindOrNot() {
        new AlertDialog.Builder(this).setMessage(R.string.bind_ask)
                .setPositiveButton(android.R.string.ok, (d, w) -> startActivity(new Intent(this, SelectDeviceActivity.class)))
                .setNegativeButton(android.R.string.cancel, null).show();
        // MSG_NO_WATCH is sent as soon as the dialog shows, not after the user answers.
        mHandler.sendEmptyMessage(MSG_NO_WATCH);
    }

    void showBoundStatus(int connected) {
        // Any value other than 1 shows disconnected. MainReceiver puts 1 or 0 in arg1.
        tv_bound_status.setText(connected == 1 ? R.string.connected : R.string.disconnected);
    }

    void checkUpDevice(boolean show) {
        UpdateUtils.getInstance().checkUpDevice(show);
    }

    void showUpdateAvailable() {
        tv_update.setVisibility(View.VISIBLE);
    }

    /** Today's totals from the store into the prefs and the rings. */
    void reFreshViewValus() {
        Calendar today = Calendar.getInstance();
        int steps = 0, cal = 0, metres = 0, minutes = 0;
        for (SportsData d : dbService.getSportsDataList(today)) {
            steps += d.sport_steps;
            cal += d.sport_cal;
            // The sum is treated as metres and divided by 1000 below, so 2,500 becomes 2.5 km.
            metres += d.sport_energy;
            minutes += d.sport_timeTotal;
        }
        setSharePref("cur_steps_total", steps);
        setSharePref("cur_calories_total", cal);
        // The stored distance is always in km, even when the ring below shows miles.
        setSharePref("cur_dis_total", metres / 1000f);
        setSharePref("cur_sporttime_total", minutes);
        Map<String, List<SleepTime>> spans = DataViewFragment.daySleep(dbService, today);
        // Light plus deep sleep in milliseconds, shown in minutes: 27,000,000 ms is 450 minutes.
        long sleepMs = DataService.totalLightSleep(spans) + DataService.totalDeepSleep(spans);
        float km = metres / 1000f;
        // A UNIT_KEY of "1" switches the ring to miles. Any other value, including a missing one,
        // keeps km.
        float distance = "1".equals(getSharePref("UNIT_KEY", ConfigHelper.DATA_STRING)) ? (float) CommonUtil.KM2Mile(km) : km;
        float[] values = {steps, cal, distance, minutes, sleepMs / 60000f};
        for (int i = 0; i < rings.length; i++) {
            rings[i].setCurval(values[i]);
            // GOALS is indexed by chart type minus VIEW_STEP, so its keys must follow the order of
            // the VIEW_ constants starting at VIEW_STEP.
            int goal = (Integer) getSharePref(DataViewFragment.GOALS[DETAILS[i] - AreaChartView.VIEW_STEP], ConfigHelper.DATA_INT);
            // The sleep goal is treated as hours against a value in minutes, so a goal of 8
            // becomes 480. A goal of 0 or less is passed unchanged.
            rings[i].setGoalval(i == 4 && goal > 0 ? goal * 60 : goal);
        }
    }

    /** Sync results, the link state and downloaded sleep days. */
    private class MainReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (SynBlueToothDataL38iService.ACTION_SYNC_FINISHED.equals(action)) {
                boolean ok = intent.getBooleanExtra(SynBlueToothDataL38iService.EXTRA_SUCCESS, false);
                // A missing success extra counts as a failed sync.
                mHandler.sendEmptyMessage(ok ? MSG_SYNC_DONE : MSG_SYNC_FAILED);
                if (ok) {
                    // On success two more messages follow in order: MSG_SYNC_END, then
                    // MSG_QUERY_LEADERBOARD.
                    mHandler.sendEmptyMessage(MSG_SYNC_END);
                    mHandler.sendEmptyMessage(MSG_QUERY_LEADERBOARD);
                }
            } else if (DownloadSleepDataService.DOWNLOAD_DATA_OK.equals(action)) {
                mHandler.sendEmptyMessage(MSG_SLEEP_DATA_OK);
            } else {
                // Both connect and disconnect land here. The connect action sends arg1 as 1, and
                // any other action sends 0.
                mHandler.obtainMessage(MSG_BOUND_STATUS, BluetoothLeL38IService.ACTION_GATT_CONNECTED.equals(action) ? 1 : 0, 0).sendToTarget();
            }
        }
    }
}
