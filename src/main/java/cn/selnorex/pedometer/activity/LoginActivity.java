/*
 * Signs an account in with a mail and password. onCreate takes the pair from the launching intent,
 * or from the saved preferences when there is no mail extra. If both are present, it fills the
 * fields and clicks login on a later main-thread turn. login checks the fields and starts signIn
 * on a worker thread, which sends the login request and, on success, asks for the account's token.
 * signIn then returns to the main thread to close the progress dialog and either open MainActivity
 * or show the server's message.
 */
package cn.selnorex.pedometer.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import apps.utils.ConfigHelper;
import apps.utils.DialogUtil;
import apps.utils.HttpUtil;
import apps.utils.PublicData;
import apps.utils.StringUtil;
import cn.l11.selnorex.pedometer.activity.R;
import cn.selnorex.pedometer.service.HttpResDataService;

/**
 * Sign-in against the vendor's API. Fields filled from registration or from the saved account
 * sign in at once (LoginClickRunnable).
 */
public class LoginActivity extends Activity {
    /**
     * Intent extras that let a caller sign in without typing. The password extra counts only when
     * the mail extra is present.
     */
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_PASSWORD = "password";

    EditText et_email, et_password;
    Button btn_login;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        et_email = findViewById(R.id.et_email);
        et_password = findViewById(R.id.et_password);
        btn_login = findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this::login);
        findViewById(R.id.btn_register).setOnClickListener(v -> startActivity(new Intent(this, RegActivity.class)));

        String email = getIntent().getStringExtra(EXTRA_EMAIL);
        String password = getIntent().getStringExtra(EXTRA_PASSWORD);
        // A missing mail extra replaces both values with the saved ones, so a password extra on
        // its own is ignored.
        if (email == null) {
            email = (String) ConfigHelper.getSharePref(this, "setting", "CURRENT_EMAIL_ITEM", ConfigHelper.DATA_STRING);
            password = (String) ConfigHelper.getSharePref(this, "setting", "current_password_item_key", ConfigHelper.DATA_STRING);
        }
        if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(password)) {
            et_email.setText(email);
            et_password.setText(password);
            // Posted rather than called, so the click runs after onCreate has returned.
            btn_login.post(new LoginClickRunnable(this));
        }
    }

    private void login(View v) {
        final String email = et_email.getText().toString().trim();
        // The mail is trimmed but the password is not, so spaces in a password are kept.
        final String password = et_password.getText().toString();
        if (email.isEmpty() || password.isEmpty()) {
            Toast.makeText(this, R.string.login_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // Kept so that signIn's main-thread step can dismiss it. That step allows for showMsg
        // giving null.
        progressDialog = DialogUtil.showMsg(this, getString(R.string.login));
        new Thread(() -> signIn(email, password)).start();
    }

    /** Worker thread: the login, then the account's token. */
    private void signIn(String email, String password) {
        HttpUtil http = new HttpUtil(this);
        // Both values are URL-encoded into the GET query.
        http.httpGetReq(StringUtil.getLoginStr(this) + "?mail=" + Uri.encode(email) + "&password=" + Uri.encode(password));
        String body = http.httpResponseResult;
        HttpResDataService parser = new HttpResDataService(this);
        // Success needs a non-empty body, commonParse returning 0 for busi "2", and a resultCode
        // of "0". The chain stops early, so an empty body is never parsed.
        boolean ok = body.length() > 0 && parser.commonParse(0, body, "2") == 0 && "0".equals(parser.resultCode);
        if (ok) {
            // PublicData.userId is read only after the login answer parsed successfully.
            String userId = PublicData.userId(this);
            http.httpGetReq(StringUtil.getTokenStr(this) + "?userId=" + Uri.encode(userId) + "&password=" + Uri.encode(password));
            // The token answer's parse result is not checked, and sign-in counts as successful
            // either way.
            new HttpResDataService(this).commonParse(0, http.httpResponseResult, "8");
        }
        // An empty body means a network error. Otherwise the parser's message is used, and it is
        // shown only on failure.
        final String message = body.length() == 0 ? getString(R.string.NetWorkError) : parser.message;
        runOnUiThread(() -> {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (ok) {
                // finish takes the login screen off the back stack, so going back from the main
                // screen does not return here.
                startActivity(new Intent(this, MainActivity.class));
                finish();
            } else {
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
        });
    }
}
