/*
 * Registers an account with the server, then hands the new email and password to LoginActivity.
 * The birthday is kept as three wheel indices, which BirthdayWheelPopupWindow reports through
 * onScrollingFinished and birthDate turns into yyyy-MM-dd. onClick serves both the popup's gender
 * button and its done button. register checks the fields, builds a GET URL and runs the request on
 * a worker thread, returning to the UI thread for the result. Location is checked at start and
 * again when its settings screen (request 2) returns.
 */
package cn.selnorex.pedometer.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Locale;

import apps.utils.DialogUtil;
import apps.utils.HttpUtil;
import apps.utils.StringUtil;
import cn.l11.selnorex.pedometer.activity.R;
import cn.selnorex.pedometer.UI.BirthdayWheelPopupWindow;
import cn.selnorex.pedometer.service.HttpResDataService;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

/**
 * Registration: email, password, name, birthday (wheel popup, with the gender button) on the
 * vendor's API; then the login screen signs in with the new account.
 */
public class RegActivity extends Activity implements OnWheelScrollListener, View.OnClickListener {
    private static final int FIRST_YEAR = 1920;
    private EditText et_email, et_password, et_name;
    private Button btn_birthday;
    private BirthdayWheelPopupWindow birthdayWindow;
    /**
     * These are wheel indices, not dates: the year minus 1920, the month minus 1 and the day minus
     * 1. The default is 1990-01-01.
     */
    private final int[] birthday = {1990 - FIRST_YEAR, 0, 0};
    /** "0" male, "1" female, as the server's gender */
    private String gender = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg);
        et_email = findViewById(R.id.et_email);
        et_password = findViewById(R.id.et_password);
        et_name = findViewById(R.id.et_name);
        btn_birthday = findViewById(R.id.btn_birthday);
        btn_birthday.setOnClickListener(v -> showBirthday());
        findViewById(R.id.btn_register).setOnClickListener(v -> register());
        checkLocation();
    }

    /** Finding the watch needs location on: offer its settings (RegLocationSettingsClickListener, request 2). */
    private void checkLocation() {
        DialogUtil.checkLocation(this, new RegLocationSettingsClickListener(this), new RegNoOpDialogClickListener(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            checkLocation();
        }
    }

    private void showBirthday() {
        // One entry per year from 1920 to the current year inclusive, so index i is year 1920 + i,
        // matching birthday[0].
        String[] years = new String[Calendar.getInstance().get(Calendar.YEAR) - FIRST_YEAR + 1];
        for (int i = 0; i < years.length; i++) {
            years[i] = String.valueOf(FIRST_YEAR + i);
        }
        String[] months = new String[12];
        for (int i = 0; i < 12; i++) {
            months[i] = String.valueOf(i + 1);
        }
        // Always 31 entries; the popup's updateDays is called after the year or month wheel moves.
        String[] days = new String[31];
        for (int i = 0; i < 31; i++) {
            days[i] = String.valueOf(i + 1);
        }
        // This activity serves as both the popup's scroll listener and its click listener.
        birthdayWindow = new BirthdayWheelPopupWindow(this, years, birthday[0], months, birthday[1], days, birthday[2], 5, this, this);
        birthdayWindow.showAtLocation((View) findViewById(R.id.reg_root), Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onScrollingStarted(WheelView wheel) {
    }

    @Override
    public void onScrollingFinished(WheelView wheel) {
        // Wheel ids 1, 2 and 3 map to birthday[0], [1] and [2]; an id outside 1 to 3 would index
        // out of range.
        birthday[wheel.getId() - 1] = wheel.getCurrentItem();
        if (wheel.getId() != 3) {
            birthdayWindow.updateDays();
        }
    }

    /** WheelDone keeps the birthday; WheelGender switches the gender. */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.WheelGender) {
            gender = "0".equals(gender) ? "1" : "0";
            ((Button) v).setText("0".equals(gender) ? R.string.male : R.string.female);
        } else {
            // Any click other than WheelGender is taken as done: the button shows the date and the
            // popup closes.
            btn_birthday.setText(birthDate());
            birthdayWindow.dismiss();
        }
    }

    private String birthDate() {
        // For example, {70, 0, 0} gives 1990-01-01 and {85, 11, 30} gives 2005-12-31. Locale.US
        // keeps the digits ASCII.
        return String.format(Locale.US, "%04d-%02d-%02d", FIRST_YEAR + birthday[0], birthday[1] + 1, birthday[2] + 1);
    }

    private void register() {
        // Email and name are trimmed; the password is taken exactly as typed.
        final String email = et_email.getText().toString().trim();
        final String password = et_password.getText().toString();
        final String name = et_name.getText().toString().trim();
        if (email.isEmpty() || password.isEmpty() || name.isEmpty()) {
            Toast.makeText(this, R.string.reg_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // The user's text is percent-encoded. birthDate and gender contain only digits and dashes,
        // so they go in as they are.
        final String url = StringUtil.getRegStr(this) + "?mail=" + Uri.encode(email) + "&password=" + Uri.encode(password)
                + "&userName=" + Uri.encode(name) + "&birthDate=" + birthDate() + "&gender=" + gender;
        // The request runs off the main thread, and all view work goes through runOnUiThread.
        new Thread(() -> {
            HttpUtil http = new HttpUtil(this);
            http.httpGetReq(url);
            String body = http.httpResponseResult;
            HttpResDataService parser = new HttpResDataService(this);
            // Success needs a non-empty body, commonParse returning 0 and a resultCode of "0". An
            // empty body counts as a network error; any other failure shows the server's message.
            boolean ok = body.length() > 0 && parser.commonParse(0, body, "1") == 0 && "0".equals(parser.resultCode);
            String message = body.length() == 0 ? getString(R.string.NetWorkError) : parser.message;
            runOnUiThread(() -> {
                if (ok) {
                    // The login screen receives the same email and password, and finish removes
                    // registration from the back stack.
                    startActivity(new Intent(this, LoginActivity.class)
                            .putExtra(LoginActivity.EXTRA_EMAIL, email).putExtra(LoginActivity.EXTRA_PASSWORD, password));
                    finish();
                } else {
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                }
            });
        }).start();
    }
}
