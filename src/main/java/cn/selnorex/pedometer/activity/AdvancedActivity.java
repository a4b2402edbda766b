package cn.selnorex.pedometer.activity;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.TextView;

import apps.utils.ConfigHelper;
import cn.l11.selnorex.pedometer.activity.R;
import cn.selnorex.pedometer.service.BluetoothLeService;

/**
 * Advanced settings of the older bands: time format, call and SMS push, brightness, the auto-sleep
 * window, the inactivity reminder and unbinding. Each change goes to the band; its answer, or
 * none, reaches AdvancedActivityHandler as the codes below, which store the prefs.
 */
public class AdvancedActivity extends OlderBandActivity {
    static final String TAG = "AdvancedActivity";
    /** per setting: the band's command, then the handler's codes for taken, refused, no answer */
    private static final int[] TIME_FORMAT = {BluetoothLeService.SET_TIME_FORMAT, 4641, 4642, 4643};
    private static final int[] PUSH = {BluetoothLeService.SET_PUSH, 4644, 4645, 4646};
    private static final int[] BRIGHTNESS = {BluetoothLeService.SET_BRIGHTNESS, 4648, 4673, 4661};
    private static final int[] SLEEP_SWITCH = {BluetoothLeService.SET_AUTO_SLEEP, 4649, 4657, 4659};
    private static final int[] SLEEP_WINDOW = {BluetoothLeService.SET_AUTO_SLEEP, 4649, 4662, 4661};
    private static final int[] INACTIVITY = {BluetoothLeService.SET_INACTIVITY, 4663, 4662, 4661};
    private static final int[] UNBIND = {BluetoothLeService.BIND, 0, 1, 1};
    private static final int BRIGHTNESS_LEVELS = 3;

    static int brinessValue, sleep_24_awakeTimeH, sleep_awakeTimeM, sleep_24_bedTimeH, sleep_bedTimeM;

    boolean isSynPushData, isShowDate, is24H, isShowBattery, isSynTimeFormatSuccess, is_callpush, is_smspush;
    int gpush_type, showdateType;
    int inactivity_interval, inactivity_start, inactivity_end, inactivity_weeks;
    AlertDialog.Builder builder;
    CompoundButton tog_24h, tog_date, tog_date_type, tog_battery, tog_callpush, tog_smspush, cbxSleepSW, cbx_inactivitysw;
    TextView tv_save;
    private TextView tv_brightness, tv_bedtime, tv_awaketime;
    private InactivityInputs inactivity;
    private final AdvancedActivityHandler mHandler = new AdvancedActivityHandler(this);
    private int[] codes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advanced);
        tog_24h = findViewById(R.id.tog_24h);
        tog_date = findViewById(R.id.tog_date);
        tog_date_type = findViewById(R.id.tog_date_type);
        tog_battery = findViewById(R.id.tog_battery);
        tog_callpush = findViewById(R.id.tog_callpush);
        tog_smspush = findViewById(R.id.tog_smspush);
        tv_brightness = findViewById(R.id.tv_brightness);
        cbxSleepSW = findViewById(R.id.cbxSleepSW);
        tv_bedtime = findViewById(R.id.tv_bedtime);
        tv_awaketime = findViewById(R.id.tv_awaketime);
        tv_save = findViewById(R.id.tv_save);
        inactivity = new InactivityInputs(this);
        cbx_inactivitysw = inactivity.sw;

        initTimeFormat();
        is_callpush = (Boolean) pref("is_call_push", ConfigHelper.DATA_BOOLEAN);
        is_smspush = (Boolean) pref("is_sms_push", ConfigHelper.DATA_BOOLEAN);
        tog_callpush.setChecked(is_callpush);
        tog_smspush.setChecked(is_smspush);
        brinessValue = number("BRIGHTNESS_ITEM_KEY", 0);
        setBrightnessStaus(brinessValue);
        loadSleepWindow();
        setTvAwakeTime(sleep_24_awakeTimeH, sleep_awakeTimeM, sleep_24_bedTimeH, sleep_bedTimeM);
        setAutoSleepSw((Boolean) pref("AUTOSLEEP_SW_ITEM_KEY", ConfigHelper.DATA_BOOLEAN));
        inactivity.show((Boolean) pref("INACTIVITY_SW_KEY", ConfigHelper.DATA_BOOLEAN), number("INACTIVITY_INTERVAL_KEY", 60),
                number("INACTIVITY_START_KEY", 9 * 60), number("INACTIVITY_END_KEY", 18 * 60), number("INACTIVITY_WEEKS_KEY", 0x7C));
        setClickAble(false);

        tog_24h.setOnClickListener(v -> sendTimeFormat());
        tog_date.setOnClickListener(v -> sendTimeFormat());
        tog_date_type.setOnClickListener(v -> sendTimeFormat());
        tog_battery.setOnClickListener(v -> sendTimeFormat());
        tog_callpush.setOnClickListener(v -> sendPush(1, tog_callpush));
        tog_smspush.setOnClickListener(v -> sendPush(2, tog_smspush));
        tv_brightness.setOnClickListener(v -> {
            brinessValue = (number("BRIGHTNESS_ITEM_KEY", 0) + 1) % BRIGHTNESS_LEVELS;
            send(BRIGHTNESS, brinessValue);
        });
        cbxSleepSW.setOnClickListener(v -> {
            loadSleepWindow();
            sendSleep(SLEEP_SWITCH);
        });
        tv_bedtime.setOnClickListener(v -> pickTime(true));
        tv_awaketime.setOnClickListener(v -> pickTime(false));
        tv_save.setOnClickListener(v -> editOrSaveInactivity());
        findViewById(R.id.btn_unbind).setOnClickListener(v -> send(UNBIND, 0));
    }

    /** The time format shown from time_format_key ("12"/"24", "_d" date, "_b" battery). */
    void initTimeFormat() {
        String format = (String) pref("time_format_key", ConfigHelper.DATA_STRING);
        is24H = format.startsWith("24");
        isShowDate = format.contains("_d");
        isShowBattery = format.endsWith("_b");
        showdateType = number("DATE_TYPE_ITEM_KEY", 0);
        tog_24h.setChecked(is24H);
        tog_date.setChecked(isShowDate);
        tog_date_type.setChecked(showdateType == 1);
        tog_battery.setChecked(isShowBattery);
    }

    void setBrightnessStaus(int value) {
        tv_brightness.setText(getString(R.string.brightness_level, value + 1));
    }

    void setTvAwakeTime(int awakeH, int awakeM, int bedH, int bedM) {
        tv_awaketime.setText(String.format("%02d:%02d", awakeH, awakeM));
        tv_bedtime.setText(String.format("%02d:%02d", bedH, bedM));
    }

    void setAutoSleepSw(boolean on) {
        cbxSleepSW.setChecked(on);
    }

    /** The inactivity inputs can be edited (tv_save then saves them). */
    void setClickAble(boolean clickable) {
        inactivity.setEnabled(clickable);
        tv_save.setText(clickable ? R.string.save : R.string.edit);
    }

    private void sendTimeFormat() {
        is24H = tog_24h.isChecked();
        isShowDate = tog_date.isChecked();
        showdateType = tog_date_type.isChecked() ? 1 : 0;
        isShowBattery = tog_battery.isChecked();
        send(TIME_FORMAT, is24H ? 1 : 0, isShowDate ? 1 : 0, showdateType, isShowBattery ? 1 : 0);
    }

    private void sendPush(int type, CompoundButton toggle) {
        gpush_type = type;
        isSynPushData = true;
        send(PUSH, type, toggle.isChecked() ? 1 : 0);
    }

    private void loadSleepWindow() {
        sleep_24_bedTimeH = number("SLEEP_BEDTIMEH_KEY", 22);
        sleep_bedTimeM = number("SLEEP_BEDTIMEM_KEY", 0);
        sleep_24_awakeTimeH = number("SLEEP_AWAKETIMEH_KEY", 7);
        sleep_awakeTimeM = number("SLEEP_AWAKETIMEM_KEY", 0);
    }

    /** A new bed (or awake) time for the stored window; a refusal leaves the switch alone. */
    private void pickTime(boolean bed) {
        loadSleepWindow();
        new TimePickerDialog(this, (picker, h, m) -> {
            if (bed) {
                sleep_24_bedTimeH = h;
                sleep_bedTimeM = m;
            } else {
                sleep_24_awakeTimeH = h;
                sleep_awakeTimeM = m;
            }
            sendSleep(SLEEP_WINDOW);
        }, bed ? sleep_24_bedTimeH : sleep_24_awakeTimeH, bed ? sleep_bedTimeM : sleep_awakeTimeM, true).show();
    }

    private void sendSleep(int[] codes) {
        send(codes, cbxSleepSW.isChecked() ? 1 : 0, sleep_24_bedTimeH, sleep_bedTimeM, sleep_24_awakeTimeH, sleep_awakeTimeM);
    }

    private void editOrSaveInactivity() {
        if (!cbx_inactivitysw.isEnabled()) {
            setClickAble(true);
            return;
        }
        try {
            inactivity_interval = inactivity.interval();
            inactivity_start = inactivity.start();
            inactivity_end = inactivity.end();
        } catch (NumberFormatException e) {
            return;
        }
        inactivity_weeks = inactivity.weeks();
        send(INACTIVITY, cbx_inactivitysw.isChecked() ? 1 : 0, inactivity_interval, inactivity_start / 60,
                inactivity_start % 60, inactivity_end / 60, inactivity_end % 60, inactivity_weeks);
    }

    private void send(int[] setting, int... values) {
        codes = setting;
        send(setting[0], values);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(setting[3], Randomcode, 0), NO_ANSWER_MS);
    }

    @Override
    void answered(int rc) {
        mHandler.removeMessages(codes[3]);
        if (codes == UNBIND && rc == 0) {
            // the band let go: now the server, while the bound id is still stored
            new Thread(() -> {
                boolean unbound = SetUpDeviceActivity.unbindOnServer(this) == 4820;
                if (unbound) {
                    mHandler.sendEmptyMessage(666);
                }
                mHandler.obtainMessage(unbound ? UNBIND[1] : UNBIND[2], Randomcode, 0).sendToTarget();
            }).start();
            return;
        }
        if (rc == 0 && codes[1] == SLEEP_WINDOW[1]) {
            closeProgressDiag(); // the handler's 4649 stores the sleep window but leaves the progress open
        }
        mHandler.obtainMessage(rc == 0 ? codes[1] : codes[2], Randomcode, 0).sendToTarget();
    }

    private Object pref(String key, int type) {
        return ConfigHelper.getSharePref(this, "setting", key, type);
    }

    /** An int pref, def while none is stored. */
    private int number(String key, int def) {
        int value = (Integer) pref(key, ConfigHelper.DATA_INT);
        return value < 0 ? def : value;
    }
}
