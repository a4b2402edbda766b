/*
 * Firmware check screen for the bound watch. onCreate reads the stored model and, only when
 * PublicData.isL38i accepts it, sends a DeviceVersion request through the shared BluetoothUtil.
 * onSuccess shows the version that came back and asks the server on a worker thread. A different
 * server version is kept in PublicData.updateUrl and the version field, and 554563 prompts the
 * user. GetUpdateFileRunnable then saves the file, records its name and posts 554562.
 * SetUpDeviceActivity1Handler handles both messages on the main thread.
 */
package cn.selnorex.pedometer.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import apps.utils.ConfigHelper;
import apps.utils.HttpUtil;
import apps.utils.Logger;
import apps.utils.PublicData;
import apps.utils.StringUtil;
import cn.l11.selnorex.pedometer.activity.R;
import cn.selnorex.pedometer.protocol.AboutSetting.DeviceVersion;
import cn.selnorex.pedometer.protocol.BluetoothUtil;
import cn.selnorex.pedometer.protocol.GlobalVar;
import cn.selnorex.pedometer.protocol.IResultCallback;
import cn.selnorex.pedometer.protocol.Leaf;

/**
 * The bound TX_81 / VIBE's firmware: the watch's version (DeviceVersion), the server's newest
 * (get_firmware_info); a different one is offered (554563) and downloaded on yes
 * (GetUpdateFileRunnable, then 554562: a TX_81 goes on to DfuUpdateFirmware).
 */
public class SetUpDeviceActivity1 extends Activity implements IResultCallback {
    private static final String TAG = "SetUpDeviceActivity1";
    /**
     * version holds the server's firmware version for the prompt and stays empty until a differing
     * one is found.
     */
    String deviceType, version = "";
    /**
     * Dismissed when a download ends, successful or not, if it has been set.
     */
    ProgressDialog progressDialog;
    /**
     * A Runnable, so the download can be handed to a thread; it runs getUpdateFile.
     */
    final Runnable GetUpdateFileRunnable = this::getUpdateFile;
    /**
     * The handler is created during construction, so it posts to the main thread.
     */
    private final Handler mHandler = new SetUpDeviceActivity1Handler(this);
    private TextView tv_version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_up_device1);
        tv_version = findViewById(R.id.tv_version);
        deviceType = (String) ConfigHelper.getSharePref(this, "setting", "CURRENT_BIND_DEVICE_ITEM", ConfigHelper.DATA_STRING);
        // For other models no request is sent, so onSuccess never fires and only the layout shows.
        if (PublicData.isL38i(deviceType)) {
            BluetoothUtil.getInstance().send(new DeviceVersion(this, 1, 1));
        }
    }

    @Override
    public void onSuccess(Leaf leaf) {
        // continueSend is called for every reply, whatever its type, before the reply is examined.
        BluetoothUtil.getInstance().continueSend();
        if (leaf instanceof DeviceVersion) {
            tv_version.setText(deviceType + " " + GlobalVar.allVersion);
            // The server check does network I/O, so it runs on its own thread.
            new Thread(this::checkFirmware).start();
        }
    }

    @Override
    public void onFaild(Leaf leaf) {
    }

    /** Worker thread: the server's newest firmware for the model; offered when it differs from the watch's. */
    private void checkFirmware() {
        String current = GlobalVar.allVersion;
        HttpUtil http = new HttpUtil(this);
        http.httpGetReq(StringUtil.getCheckFirewareStr(this) + "?deviceType=" + Uri.encode(deviceType) + "&version=" + Uri.encode(current));
        try {
            // An empty or non-JSON answer, or a missing "data" object or field, throws
            // JSONException and is only logged, so no prompt appears.
            JSONObject answer = new JSONObject(http.httpResponseResult);
            JSONObject data = answer.getJSONObject("data");
            // Any difference counts, including an older server version; for example, watch "1.2"
            // with server "1.3" or "1.1" is offered, but "1.2" is not.
            if ("0".equals(answer.getString("result")) && !data.getString("firmwareVersion").equals(current)) {
                // The URL is stored before the message is posted, so it is set by the time the
                // user answers.
                PublicData.updateUrl = data.getString("url");
                version = data.getString("firmwareVersion");
                mHandler.sendEmptyMessage(554563);
            }
        } catch (JSONException e) {
            Logger.w(TAG, "no firmware answer: " + e);
        }
    }

    /** Worker thread: PublicData.updateUrl into the app's files (PublicData.nordicZipName), then 554562. */
    private void getUpdateFile() {
        // The file name is whatever follows the last '/'; ".../fw/app.zip" gives "app.zip", and a
        // URL with no '/' is used whole because lastIndexOf returns -1.
        String name = PublicData.updateUrl.substring(PublicData.updateUrl.lastIndexOf('/') + 1);
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(PublicData.updateUrl).openConnection();
            // Both streams are closed by try-with-resources before the inner finally runs;
            // FileOutputStream overwrites an existing file of the same name.
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(new File(getFilesDir(), name))) {
                byte[] buf = new byte[4096];
                int n;
                // read returns -1 at the end of the stream, and the loop stops on anything not
                // above 0.
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            } finally {
                conn.disconnect();
            }
            // The name is recorded, and 554562 sent, only after a full copy; an IOException skips
            // both.
            PublicData.nordicZipName = name;
            mHandler.sendEmptyMessage(554562);
        } catch (IOException e) {
            Logger.w(TAG, "firmware download failed: " + e);
        } finally {
            // Runs on success and on failure, so the dialog never outlives the download.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }
}
