/*
 * Runs a device firmware upgrade in stages. It reads the band's module versions over Bluetooth and
 * stores them, then asks a version server whether newer builds exist, downloads the upgrade zip,
 * unpacks it, and turns each module image into an ordered queue of commands that a DFU service
 * sends one at a time. One shared instance holds the activity, handler, progress dialog, download
 * URL and command queue, so setContext must run before the network and file steps, and
 * startUpgrade must run before sending. Version checks and downloads run on background threads and
 * report back through a Handler message or by starting DfuL42UpdateActivity. Each device reply
 * passed to parseRevDatas removes the head of the queue and sends the next command.
 */
package cn.selnorex.pedometer.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import apps.utils.ConfigHelper;
import apps.utils.HttpUtil;
import apps.utils.Logger;
import apps.utils.NumberUtils;
import apps.utils.PropertiesUtil;
import apps.utils.PublicData;
import apps.utils.StringUtil;

import cn.selnorex.pedometer.activity.DfuL42UpdateActivity;
import cn.selnorex.pedometer.application.GlobalApp;
import cn.selnorex.pedometer.interfaces.IAboutUpgrade;
import cn.selnorex.pedometer.model.UpgradeInfo;
import cn.selnorex.pedometer.protocol.AboutSetting.DeviceVersion;
import cn.selnorex.pedometer.protocol.BluetoothUtil;
import cn.selnorex.pedometer.protocol.GlobalVar;
import cn.selnorex.pedometer.protocol.IResultCallback;
import cn.selnorex.pedometer.protocol.Leaf;
import cn.selnorex.pedometer.protocol.ParseUtil;
import cn.selnorex.pedometer.service.DFUUpdateService;
import cn.l11.selnorex.pedometer.activity.R;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.newrelic.agent.android.instrumentation.URLConnectionInstrumentation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IResultCallback so the DeviceVersion request built in checkVersion can report its
 * reply back through onSuccess or onFaild.
 */
public class UpdateUtils implements IResultCallback {

    /**
     * The message "what" posted to mHandler when at least one module has a newer server version;
     * the receiving Handler must test for the same number.
     */
    private static final int CHECKUPDATEOK = 2222;

    /**
     * Request code passed to startActivityForResult when DfuL42UpdateActivity is launched, so the
     * result comes back to mContext's onActivityResult under this code.
     */
    private final int UPDATESUCCESS = 5555;

    /**
     * The activity used for dialogs, toasts, the files directory and starting activities; most
     * methods dereference it without a null check, so setContext or startUpgrade must set it
     * first.
     */
    private Activity mContext = null;
    /**
     * Only startUpgrade sets this field, and sendDatasToDevice uses it, so commands can only be
     * sent after startUpgrade has been called with a non-null service.
     */
    private DFUUpdateService dfuUpdateService;
    /**
     * Optional receiver for CHECKUPDATEOK; while it is null, a positive server check is simply
     * dropped.
     */
    private Handler mHandler;

    // 升级的类名
    public static UpdateUtils updateUtils = new UpdateUtils();

    // 升级进度弹框
    private ProgressDialog progressDialog;

    /**
     * Returns the instance created eagerly in the static field, so every caller shares the same
     * context, queue and dialog state.
     */
    public static UpdateUtils getInstance() {
        return updateUtils;
    }

    public void setContext(Activity context) {
        this.mContext = context;
    }

    /** The network error toast, on the UI thread: the download runs on its own thread. */
    private void showNetWorkError() {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, mContext.getString(R.string.NetWorkError), Toast
                        .LENGTH_SHORT).show();
            }
        });
    }

    public void setHandler(Handler handler) {
        this.mHandler = handler;
    }

    //-------------------------------   第一步 检查可以升级的内容  版本信息 --------------------------------//

    /**
     * 检测版本的方法
     */
    public void checkVersion() {
        // Passes this object as the callback, so the device's version reply arrives later and
        // asynchronously in onSuccess, not in this method.
        BluetoothUtil.getInstance().send(new DeviceVersion(this, 1, 1));
    }

    /**
     * Handles the device's reply to the version request. It copies the module versions from
     * GlobalVar into the "setting" preferences and into PublicData, then compares them with the
     * server versions. It calls equals on the PublicData server fields, so those must not be null
     * when a version reply arrives.
     */
    public void onSuccess(Leaf leaf) {
        // Called before the command code is checked, so the Bluetooth send queue moves on after
        // any successful reply, not only after a version reply.
        BluetoothUtil.getInstance().continueSend();
        if (leaf.getCommandCode() == 3) {
            Logger.i("CrashHandler", "获取版本信息成功:");
            Logger.i("CrashHandler", "DeviceVersion" + GlobalVar.softVersion);
            // Persisting these values lets CheckNewFirmWare later read ALL_VERSION back from
            // preferences when it builds the server query.
            ConfigHelper.setSharePref(
                    GlobalApp.globalApp.getApplicationContext(), "setting", "FONT_VERSION",
                    GlobalVar.fontVersion);
            ConfigHelper.setSharePref(
                    GlobalApp.globalApp.getApplicationContext(), "setting", "ALL_VERSION",
                    GlobalVar.allVersion);

            ConfigHelper.setSharePref(
                    GlobalApp.globalApp.getApplicationContext(), "setting", "HEART_VERSION",
                    GlobalVar.heartVersion);

            // The SOFT_VERSION key stores GlobalVar.nodicVersion, which is the same value placed
            // in PublicData.softVersion just below.
            ConfigHelper.setSharePref(
                    GlobalApp.globalApp.getApplicationContext(), "setting", "SOFT_VERSION",
                    GlobalVar.nodicVersion);

            ConfigHelper.setSharePref(
                    GlobalApp.globalApp.getApplicationContext(), "setting", "TOUCH_VERSION",
                    GlobalVar.touchVersion);

            ConfigHelper.setSharePref(
                    GlobalApp.globalApp.getApplicationContext(), "setting", "KL17_VERSION",
                    GlobalVar.kl17Version);
            // 更换成全局的变量
            PublicData.softVersion = GlobalVar.nodicVersion;
            PublicData.resMapVersion = GlobalVar.fontVersion;
            PublicData.heartrateVersion = GlobalVar.heartVersion;
            PublicData.touchVersion = GlobalVar.touchVersion;
            PublicData.kl17Version = GlobalVar.kl17Version;
            Logger.i("CrashHandler", "DeviceVersion" + PublicData.softVersion);
            Logger.i("CrashHandler", "DeviceVersion" + PublicData.resMapVersion);
            Logger.i("CrashHandler", "DeviceVersion" + PublicData.heartrateVersion);
            Logger.i("CrashHandler", "DeviceVersion" + PublicData.touchVersion);
            Logger.i("CrashHandler", "DeviceVersion" + PublicData.kl17Version);
            // The server is asked again only when at least one of the five device versions
            // differs, as a string, from the last known server value; if all five match, no
            // network request is made.
            if (!(PublicData.serverNordicVersion.equals(PublicData.softVersion)
                    && PublicData.serverResMapVersion.equals(PublicData.resMapVersion)
                    && PublicData.serverHeartrateVersion.equals(PublicData.heartrateVersion)
                    && PublicData.serverKl17Version.equals(PublicData.kl17Version) &&
                    PublicData.serverTouchVersion.equals(PublicData.touchVersion))) {
                new Thread(CheckNewFirmWare).start();
            }
        }
    }

    /**
     * A failed version read is ignored: no retry, no toast and no server check.
     */
    public void onFaild(Leaf leaf) {
    }

    //-------------------------------   第二步 检查 是否需要升级  --------------------------------//

    /**
     * 请求服务器确认是否有最新版本
     */
    public void openCheckNewFirmWare() {
        // Runs the same server check as onSuccess but skips the device read, so it compares
        // against whatever device versions PublicData already holds.
        new Thread(CheckNewFirmWare).start();
    }

    /**
     * 校验 是否需要升级
     *
     * @param show
     */
    public void checkUpDevice(boolean show) {
        // Does nothing when show is false. It creates dialogs, so it must be called on the UI
        // thread. The progressDialog made here is replaced by the one that downloadFile creates.
        if (show) {
            progressDialog = new ProgressDialog(mContext);
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

            builder.setMessage(mContext.getString(R.string.download_it_now));
            // The positive button carries the "no" label and a null listener, so it only closes
            // the dialog; the upgrade action is on the negative button.
            builder.setPositiveButton(mContext.getString(android.R.string.no), null);
            builder.setNegativeButton(
                    mContext.getString(R.string.upgrade),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 对蓝牙进行一次判断
                            final BluetoothManager bluetoothManager = (BluetoothManager)
                                    mContext.getSystemService(Context.BLUETOOTH_SERVICE);
                            // If the device has no Bluetooth hardware, the adapter is null, which
                            // the first branch below turns into a toast.
                            BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();

                            // ---------是否支持蓝牙 如果不支持 则提示
                            if (mBluetoothAdapter == null) {
                                // The download starts only from the final else branch, so a
                                // missing or switched-off adapter shows a toast and leaves the
                                // upgrade untouched.
                                if (mContext != null) {
                                    Toast.makeText(mContext,
                                            R.string.error_bluetooth_not_supported,
                                            Toast.LENGTH_SHORT)
                                            .show();
                                }
                            }
                            // --------- 蓝牙是否打开  如果没有，则提示
                            else if (!mBluetoothAdapter.isEnabled()) {
                                Toast.makeText(mContext, R.string.open_bluetooth_device,
                                        Toast.LENGTH_SHORT)
                                        .show();
                            } else {
                                // 开始进行下载
                                downloadFile();
                            }
                        }
                    });
            // Not cancelable, so the user must choose one of the two buttons to close the prompt.
            builder.setCancelable(false);
            builder.show();
        }
    }

    /**
     * 下载nordic的包
     */
    public void downloadFile() {
        // Creates and shows a dialog, so it must run on the UI thread; the network transfer itself
        // runs on a new thread.
        progressDialog = new ProgressDialog(mContext);
        String title = "" + mContext.getResources().getString(com.tencent.bugly.crashreport.R.string.app_name);
        String message = "" + mContext.getResources().getString(R.string.updateing);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setIcon(R.drawable.ic_launcher);
        progressDialog.setCancelable(true);
        // This second call overrides the true set just above, so the spinner cannot be dismissed
        // with the back key; only the failure paths in GetNordicZip dismiss it.
        progressDialog.setCancelable(false);
        if (progressDialog != null) {
            progressDialog.show();
        }
        // Copies the URL that CheckNewFirmWare stored in PublicData into the field read by the
        // download thread.
        updateUrl = PublicData.updateUrl;
        new Thread(GetNordicZip).start();
    }

    //-------------------------------   第三步 下载升级包  --------------------------------//

    private String updateUrl;

    /**
     * 下载nordic的zip包
     */
    Runnable GetNordicZip = new Runnable() {
        @Override
        public void run() {
            // Downloads the upgrade zip into the app's private files directory and, once it is
            // complete, opens the upgrade activity. Every failure path dismisses the spinner.
            Logger.e("CrashHandler", "serverNordicUrl" + "=" + updateUrl);

            // Requires a non-empty URL that contains a slash; otherwise it falls through to the
            // same network error handling as a non-200 reply.
            if (!("".equals(updateUrl)) && ((updateUrl.lastIndexOf("/")) != -1)) {
                // Takes the last path segment, leading slash included; for a URL ending in
                // /fw/fw_2.zip the result is /fw_2.zip.
                PublicData.nordicZipName = updateUrl.substring(updateUrl.lastIndexOf("/"));
                Logger.i("CrashHandler", "下载nordic的url : " + updateUrl + "" + PublicData.nordicZipName);

                // A segment that contains the expected text only has its leading slash removed;
                // any other name, such as /fw_2.zip, is replaced by the fixed fallback name, and
                // readyDate later unzips under whatever name is stored here.
                if (!TextUtils.isEmpty(PublicData.nordicZipName) && PublicData
                        .nordicZipName.contains("Nordic")) {
                    PublicData.nordicZipName =
                            PublicData.nordicZipName.substring(0, 1).equals("/") ?
                                    PublicData.nordicZipName.substring(1) :
                                    PublicData.nordicZipName;
                } else {
                    PublicData.nordicZipName = "Nordic.zip";
                }

                Logger.i("CrashHandler", "下载nordic的url : " + updateUrl + "" + PublicData.nordicZipName);
                URL url;
                try {
                    url = new URL(updateUrl);
                    HttpURLConnection conn =
                            (HttpURLConnection) URLConnectionInstrumentation.openConnection(url.openConnection());
                    conn.connect();
                    // Only HTTP 200 continues to the file write; any other status code is reported
                    // to the user as a network error.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        // Saved under nordicZipName in the files directory, the same path that
                        // readyDate later passes to NumberUtils.unZip.
                        File zipfile = new File(
                                mContext.getApplicationContext().getFilesDir(),
                                PublicData.nordicZipName);
                        // 如果zip文件已存在
                        if (zipfile.exists()) {
                            // 删除之
                            zipfile.delete();
                        }
                        InputStream input = conn.getInputStream();

                        // The old copy is deleted first so that a new, empty file is created; the
                        // return value of createNewFile is only logged.
                        boolean isCreateSuc = zipfile.createNewFile();
                        OutputStream output = new FileOutputStream(zipfile);
                        Logger.i("CrashHandler", "" + isCreateSuc + "-----" + zipfile.getPath());
                        byte buffer[] = new byte[1024];
                        Logger.i("CrashHandler", "" + PublicData.nordicZipName + "");
                        int readSize = 0;
                        // Copies in 1024-byte chunks until read returns -1 at the end of the
                        // stream; each write uses readSize so that a partly filled last chunk adds
                        // no stale bytes.
                        while ((readSize = input.read(buffer)) != -1) {
                            output.write(buffer, 0, readSize);
                        }

                        Logger.i("CrashHandler", "" + PublicData.nordicZipName + "");
                        // Flushes and closes both streams before the activity starts, so the zip
                        // is complete on disk when readyDate opens it.
                        output.flush();
                        output.close();
                        input.close();
                        conn.disconnect();
                        Logger.i("CrashHandler", "" + PublicData.nordicZipName + "");

                        if (mContext != null) {
                            Intent intent = new Intent(
                                    mContext, DfuL42UpdateActivity.class);
                            // On success the spinner stays shown, and the started activity's
                            // result returns under UPDATESUCCESS.
                            mContext.startActivityForResult(intent, UPDATESUCCESS);
                        }
                    } else {
                        // On a non-200 reply the spinner is closed, the stored zip name is cleared
                        // and the error toast is posted on the UI thread.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }

                        PublicData.nordicZipName = "";
                        if (mContext != null) {
                            showNetWorkError();
                        }
                    }
                } catch (MalformedURLException e) {
                    // A malformed URL only closes the spinner: no toast is shown, and
                    // nordicZipName keeps the name derived above.
                    e.printStackTrace();
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    // I/O and other runtime failures are handled like a malformed URL: logged,
                    // spinner closed, no toast.
                    e.printStackTrace();
                    Logger.i("", "Exception" + e.getMessage());
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            } else {
                // This is reached when the URL is empty or has no slash; it behaves exactly like a
                // non-200 reply.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                PublicData.nordicZipName = "";
                if (mContext != null) {
                    showNetWorkError();
                }
            }
        }
    };

    /**
     * 请求服务器进行一次版本校验 判断是否需要升级
     */
    Runnable CheckNewFirmWare = new Runnable() {

        @Override
        public void run() {

            // Asks the version server for the newest firmware and stores the download URL and the
            // per-module server versions. It posts CHECKUPDATEOK when any module is newer on the
            // server.
            Logger.d("CrashHandler", "---CheckNewFireWareL42---");

            StringUtil.getCheckVersionStr(GlobalApp.globalApp
                    .getApplicationContext());

            String server_newver = null;
            PropertiesUtil pu = new PropertiesUtil();
            // The server endpoint comes from the raw resource R.raw.server under the key
            // server.upload, with the given default used when the key is missing.
            pu.initResRawPropFile(mContext, R.raw.server);
            Properties props = pu.getPropsObj();

            String serverNewVerUrl = props.getProperty(
                    "server.upload", "http://test.pedometer.example/common/api/check_version");
            // The query sends ALL_VERSION, which onSuccess stored from the device, together with a
            // fixed device name and type.
            String mVersion = (String) ConfigHelper.getSharePref(
                    GlobalApp.globalApp.getApplicationContext(), "setting",
                    "ALL_VERSION", ConfigHelper.DATA_STRING);
            String url = serverNewVerUrl + "?deviceName=L38ITX&deviceType=L38ITX&version=" + mVersion;
            Logger.d("CrashHandler", "" + url);
            String respondBody = "";
            HttpUtil mHttpUtil = new HttpUtil(
                    GlobalApp.globalApp.getApplicationContext());
            // The body is read from httpResponseResult immediately after this call returns.
            mHttpUtil.httpGetReq(url);
            respondBody = mHttpUtil.httpResponseResult;

            String result;

            JSONObject data;
            Logger.d("CrashHandler", "" + respondBody);
            try {
                // The body is parsed only when all three quoted keys appear in it; otherwise the
                // thread ends quietly and no message is posted.
                if (respondBody.indexOf("\"result\"") != -1 && respondBody.indexOf("\"message\"") != -1
                        && respondBody.indexOf("\"data\"") != -1) {
                    JSONObject tempobj = JSONObjectInstrumentation.init(respondBody);
                    result = tempobj.getString("result");
                    Logger.e("CrashHandler", "11111111111111>>result" + ":" + result);

                    // Only a result of "0" is treated as success; any other value ends the check
                    // with no effect.
                    if ("0".equals(result)) {
                        data = tempobj.getJSONObject("data");
                        String version = data.getString("version");
                        // 下载地址
                        updateUrl = data.getString("updateurl");

                        PublicData.updateUrl = updateUrl;

                        remindFlag = data.getString("remindFlag");
                        PublicData.remindFlag = remindFlag;
                        Logger.i("CrashHandler", "data" + data);
                        Logger.i("CrashHandler", "server_newver" + version);

                        server_newver = version;

                        // The server's combined version string replaces GlobalVar.allVersion.
                        GlobalVar.allVersion = server_newver;

                        // Marker positions used to cut the combined version string into five
                        // module parts; each part runs from one past its marker up to another
                        // marker, and the heartrate part runs to the end of the string.
                        int nIndex = version.trim().indexOf("");
                        int rIndex = version.trim().indexOf("");
                        int hIndex = version.trim().indexOf("");
                        int tIndex = version.trim().indexOf("");
                        int kIndex = version.trim().indexOf("");

                        String nordicStr = version.trim().substring(nIndex + 1, rIndex);
                        String kl17Str = version.trim().substring(kIndex + 1, rIndex);
                        String resMapStr = version.trim().substring(rIndex + 1, hIndex);
                        String touchStr = version.trim().substring(tIndex + 1, hIndex);
                        String heartrateStr = version.trim().substring(hIndex + 1,
                                version.trim().length());

                        Logger.i("CrashHandler", "" + nordicStr);
                        Logger.i("CrashHandler", "" + resMapStr);
                        Logger.i("CrashHandler", "" + heartrateStr);
                        Logger.i("CrashHandler", "" + kl17Str);
                        Logger.i("CrashHandler", "" + touchStr);

                        // onSuccess compares the device versions with these server values to
                        // decide whether to run this check again.
                        PublicData.serverNordicVersion = nordicStr;
                        PublicData.serverHeartrateVersion = heartrateStr;
                        PublicData.serverResMapVersion = resMapStr;
                        PublicData.serverKl17Version = kl17Str;
                        PublicData.serverTouchVersion = touchStr;

                        /**
                         * 版本比较 服务器数值返回相差是否大于0
                         */
                        if (PublicData.softVersion != "" && PublicData.resMapVersion != "" && PublicData
                                .kl17Version != "" && PublicData.touchVersion != "") {
                            Logger.i("CrashHandler", "" + heartrateStr);
                            // Every part is parsed as a float; a part that is not a number throws
                            // NumberFormatException, which the JSONException catch below does not
                            // handle.
                            float softVersion = Float.parseFloat(PublicData.softVersion);
                            float resMapVersion = Float.parseFloat(PublicData.resMapVersion);
                            float heartrateVersion = Float.parseFloat(PublicData.heartrateVersion);
                            float kl17Version = Float.parseFloat(PublicData.kl17Version);
                            float touchVersion = Float.parseFloat(PublicData.touchVersion);
                            float serverNordicVersion = Float.parseFloat(PublicData
                                    .serverNordicVersion);
                            float serverResMapVersion = Float.parseFloat(PublicData
                                    .serverResMapVersion);
                            float serverHeartrateVersion = Float.parseFloat(PublicData
                                    .serverHeartrateVersion);
                            float serverKl17Version = Float.parseFloat(PublicData
                                    .serverKl17Version);
                            float serverTouchVersion = Float.parseFloat(PublicData
                                    .serverTouchVersion);

                            // A module is flagged only when the server value is strictly greater.
                            // For example, server 1.3 against device 1.2 gives 0.1 > 0, so it is
                            // flagged. Because these are floats, "1.10" parses as 1.1, and against
                            // a device value of "1.9" that gives a negative difference, so it is
                            // not flagged.
                            PublicData.nordicUpVersion = serverNordicVersion - softVersion <= 0f ?
                                    false :
                                    true;
                            PublicData.resMapUpVersion = serverResMapVersion - resMapVersion <= 0f ?
                                    false :
                                    true;
                            PublicData.heartrateUpVersion = serverHeartrateVersion - heartrateVersion
                                    <= 0f ? false : true;
                            PublicData.kl17UpVersion = serverKl17Version - kl17Version <= 0f ?
                                    false :
                                    true;
                            PublicData.touchUpVersion = serverTouchVersion - touchVersion <= 0f ?
                                    false :
                                    true;

                            Logger.i("CrashHandler", "serverNordicVersion" + serverNordicVersion + "," + softVersion);
                            Logger.i("CrashHandler", "serverResMapVersion" + serverResMapVersion + "," + resMapVersion);
                            Logger.i("CrashHandler", "serverHeartrateVersion" + serverHeartrateVersion + "," + heartrateVersion);
                            Logger.i("CrashHandler", "serverHeartrateVersion" + serverTouchVersion + "," + touchVersion);
                            Logger.i("CrashHandler", "serverHeartrateVersion" + serverKl17Version + "," + kl17Version);

                            // One flagged module is enough for the handler to be told that an
                            // upgrade is available.
                            if (PublicData.nordicUpVersion || PublicData.resMapUpVersion
                                    || PublicData.kl17UpVersion || PublicData
                                    .touchUpVersion
                                    || PublicData.heartrateUpVersion) {//有一项不同即为需要升级
                                Logger.i("CrashHandler", "" + heartrateStr);
                                if (mHandler != null) {
                                    mHandler.sendEmptyMessage(CHECKUPDATEOK);
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
            }
        }
    };
    /**
     * Defaults to "0" and is overwritten with the server's remindFlag on each successful check.
     */
    private String remindFlag = "0";

    //-------------------------------   第五步 将所有的命令按照顺序装配--------------------------------//
    // 准备好的二进制内容 分割成每包发送的格式
    private byte[] binContents = null;
    /**
     * binContents, crcCheck, binLength and binTotalLength are the outputs of readFile. Each call
     * overwrites them, so readyDate copies them into an UpgradeInfo right after each successful
     * read.
     */
    private byte[] crcCheck = null;
    private byte[] binLength = null;
    private byte[] binTotalLength = null;
    private byte[] binLengths = null;
    private byte[] resMapLengths = null;
    private int fileLens = 0;

    /**
     * FIFO of commands to send. The head is the command currently sent and waiting for its reply.
     * proOrders fills the queue, sendDatasToDevice sends the head, and parseRevDatas removes it.
     */
    LinkedList<OrderInfo> sendOrders = new LinkedList<OrderInfo>();
    private final byte SEND_PACKAGE_COUNT = 10;

    /**
     * The status codes that parseRevDatas returns.
     */
    public static final int UPDATE_SUCCESS = 0;
    public static final int UPDATE_ING = 1;
    public static final int UPDATE_FAILD = 2;

    /**
     * 解压升级包 读取各模块的文件并生成升级指令
     */
    public boolean readyDate() {

        // Unzips the downloaded package, then reads the image of each module whose flag is set.
        // Modules are added in the order application, picture, heartrate, kl17, touch, and that
        // order becomes the send order. It returns false when no image could be read, and in that
        // case the queue is not rebuilt.
        Logger.i("", "readyDate");
        NumberUtils.unZip(mContext, (mContext.getFilesDir() + "/" + PublicData.nordicZipName));
        boolean flag = false;
        ArrayList<UpgradeInfo> upgradeInfos = new ArrayList<UpgradeInfo>();
        // nordic升级
        if (PublicData.nordicUpVersion) {
            // The application module comes as a nested application.zip and needs both its .bin
            // image and its .dat file.
            NumberUtils.unZip(mContext, (mContext.getFilesDir() + "/application.zip"));
            if (readFile("application.bin", "application.dat")) {
                Logger.i("", "nordicUpVersion");
                upgradeInfos.add(new UpgradeInfo(binTotalLength, binLength, crcCheck, binContents,
                        (byte) 0x04));
                flag = true;
            }
        }

        // font 字库升级
        if ((PublicData.resMapUpVersion) && readFile("Picture.bin", null)) {
            // Because of short-circuit evaluation, readFile runs only for flagged modules, so
            // images in the zip for modules that are not flagged are never read.
            Logger.i("", "resMapUpVersion");
            upgradeInfos.add(new UpgradeInfo(binTotalLength, binLength, crcCheck, binContents,
                    (byte) 0x40));
            flag = true;
        }

        // heartrate 心率模块升级
        if ((PublicData.heartrateUpVersion) && readFile("Heartrate.bin", null)) {
            Logger.i("", "heartrateUpVersion");
            upgradeInfos.add(
                    new UpgradeInfo(binTotalLength, binLength, crcCheck, binContents, (byte) 0x20));
            flag = true;
        }

        // kl17 升级
        if ((PublicData.kl17UpVersion) && readFile("kl17.bin", null)) {
            Logger.i("", "kl17UpVersion");
            upgradeInfos.add(
                    new UpgradeInfo(binTotalLength, binLength, crcCheck, binContents, (byte) 0x08));
            flag = true;
        }
        // touch panel 升级
        if ((PublicData.touchUpVersion) && readFile("TouchPanel.bin", null)) {
            Logger.i("", "touchUpVersion");
            upgradeInfos.add(new UpgradeInfo(binTotalLength, binLength, crcCheck, binContents,
                    (byte) 0x10));
            flag = true;
        }

        if (flag) {
            // Built only when at least one module was read; the returned flag does not show
            // whether proOrders then failed with -1.
            proOrders(upgradeInfos);
        }

        return flag;
    }

    /**
     * The number of queued commands after the last proOrders, or -1 before that; the progress
     * reports use it as the total.
     */
    private int max = -1;

    public int getMax() {
        return max;
    }

    /**
     * 升级服务
     */
    public boolean startUpgrade(Activity mContext, DFUUpdateService dfuUpdateService) {
        // Stores the activity and service, then sends the first queued command. readyDate must
        // already have filled the queue; an empty queue sends nothing, yet the method still
        // returns true.
        if (mContext != null && dfuUpdateService != null) {
            this.mContext = mContext;
            this.dfuUpdateService = dfuUpdateService;
            sendDatasToDevice();
            return true;
        } else {
            return false;
        }
    }

    /**
     * 发送 sendOrders 集合中的第一个 OrderInfo 到设备
     */
    private void sendDatasToDevice() {
        // Sends the head of the queue without removing it; parseRevDatas removes it once a
        // matching reply arrives. Progress is max minus the remaining count, so with max 120 and
        // 30 commands left it reports 90.
        if (sendOrders.size() > 0) {
            dfuUpdateService.sendDataToPedometer(sendOrders.getFirst().content, sendOrders.getFirst().is1531Flag);
            if (mContext instanceof IAboutUpgrade) {
                if (max > 0) {
                    ((IAboutUpgrade) mContext).curUpgradeProgress(max, max - sendOrders.size());
                }
            }
        }
    }

    /**
     * 读取升级所需的 各种BIN文件
     *
     * @param binName 文件名
     * @param datName 文件名
     * @return 是否读取文件成功
     */
    private boolean readFile(String binName, String datName) {
        // The four outputs are cleared first, so a missing image leaves them null and the method
        // returns false.
        Logger.i("CrashHandler", "读取文件中,请稍等...!");

        Logger.e("CrashHandler", "binName=" + binName + "" + datName);

        binContents = null;
        crcCheck = null;
        binLength = null;
        binTotalLength = null;

        File file = new File(mContext.getFilesDir(), binName);
        if (file.exists()) {
            FileInputStream fis;
            try {
                // The whole file is read into an array sized to the file's length.
                binContents = new byte[(int) file.length()];
                fis = new FileInputStream(file);
                fis.read(binContents);
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            int fileLen = (int) file.length();
            Logger.i("CrashHandler", "fileLen=" + fileLen);

            // Keeps the untrimmed array, because binTotalLength takes its first four bytes from
            // the file header.
            byte[] originalContents = binContents;

            // 根据不同的模块 截取文件头
            if (binName.toLowerCase().contains("") ||
                    binName.toLowerCase().contains("") ||
                    binName.toLowerCase().contains("") ||
                    binName.toLowerCase().contains("picture")) {
                // 去掉文件头4个字节
                binContents = Arrays.copyOfRange(binContents, 4, binContents.length);
                // The first branch strips 4 header bytes and the second strips 5, depending on
                // which listed name the lower-cased file name contains. fileLen follows the trim,
                // so a 1004-byte file cut by 4 gives a length of 1000 for the payload that is
                // actually sent.
                fileLen -= 4;
            } else if (binName.toLowerCase().contains("") ||
                    binName.toLowerCase().contains("touchpanel") ||
                    binName.toLowerCase().contains("heartrate")) {
                // 去掉文件头5个字节
                binContents = Arrays.copyOfRange(binContents, 5, binContents.length);
                fileLen -= 5;
            }

            int len = fileLen;
            // binLength 的后4个字节为文件长度
            binLength = new byte[12];
            // Only bytes 8 to 11 of the 12 are set, little-endian, and the first eight stay zero;
            // a length of 1000 (0x3E8) gives E8 03 00 00.
            for (int i = 0; i < 4; i++) {
                binLength[i + 8] = (byte) ((len >> (i * 8)) & 0xff);
            }
            // binTotalLength 前4个字节为文件长度，后4个字节为原文件的前4个字节
            binTotalLength = new byte[8];
            // Bytes 0 to 3 hold the trimmed length little-endian and bytes 4 to 7 copy the first
            // four bytes of the untrimmed file, so the image must be at least four bytes long.
            for (int i = 0; i < 4; i++) {
                binTotalLength[i] = (byte) ((len >> (i * 8)) & 0xff);
                binTotalLength[i + 4] = originalContents[i];
            }

        }

        // With a .dat name, the check block is the .dat file's full contents, used as-is.
        if (datName != null) {  // 使用了 datName 就直接拷贝数据
            File file2 = new File(mContext.getFilesDir(), datName);
            if (file2.exists()) {
                FileInputStream fis2;
                try {
                    fis2 = new FileInputStream(file2);
                    crcCheck = new byte[(int) file2.length()];
                    fis2.read(crcCheck);
                    fis2.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        } else {
            // 如果 datName为null  则使用crc校验
            if (binContents != null) {
                // Without a .dat file, a 14-byte block is built in which only the last two bytes
                // are set, to the CRC16 of the trimmed payload; the first twelve stay zero.
                crcCheck = new byte[14];
                byte[] crc = NumberUtils.crc16(binContents);
                crcCheck[crcCheck.length - 2] = crc[0];
                crcCheck[crcCheck.length - 1] = crc[1];
            }
        }

        Logger.e("CrashHandler", "binTotalLength=" + (binTotalLength == null));

        // binTotalLength is not part of this test; proOrders checks it instead.
        return (binContents != null) && (binLength != null) && (crcCheck != null) ? true : false;
    }


    /**
     * 处理需要编辑的升级列表
     *
     * @param upgradeInfos
     * @return 总共要发送多少条指令
     */
    public int proOrders(ArrayList<UpgradeInfo> upgradeInfos) {

        // Rebuilds the queue from scratch. If any module lacks binTotalLength, it returns -1,
        // leaving the queue empty and max unchanged.
        sendOrders.clear();
        int totalLen = 0;
        int i = 0;
        byte[] combinedTotalLength = new byte[8];
        for (UpgradeInfo upgradeInfo : upgradeInfos) {
            if (upgradeInfo.binTotalLength == null) {
                return -1;
            }
            // 计算出总共发送数据的长度
            totalLen += ParseUtil.bytesToLong(upgradeInfo.binTotalLength, 0, 3);
            // Only the picture module (order code 0x40) copies its header bytes into bytes 4 to 7
            // of the combined block; without that module they stay zero.
            if (upgradeInfo.orderCode == 0x40) {  // resMapUpVersion ，才会执行到这里
                // 字库模块升级 在拷贝
                System.arraycopy(upgradeInfo.binTotalLength, 4, combinedTotalLength, 4, 4);
            }
        }
        // 格式化数据
        for (i = 0; i < 4; i++) {
            // Writes the sum of all module lengths little-endian; modules of 1000 and 500 bytes
            // give 1500 (0x5DC), which is DC 05 00 00.
            combinedTotalLength[i] = (byte) ((totalLen >> (i * 8)) & 0xff);
        }

        // The first module gets the start commands and the last gets the end command; a single
        // module gets both.
        for (i = 0; i < upgradeInfos.size(); i++) {
            UpgradeInfo upgradeInfo = upgradeInfos.get(i);
            baseOrders(combinedTotalLength, upgradeInfo.binLength, upgradeInfo.crcCheck,
                    upgradeInfo.binContents, upgradeInfo.orderCode, i == 0,
                    i == upgradeInfos.size() - 1);
        }

        max = sendOrders.size();

        return max;
    }

    /**
     * 将各个模块的升级指令 加入到 orders 集合中
     *
     * @param binTotalLength
     * @param binLength
     * @param crcCheck
     * @param binContents
     * @param orderCode
     * @param isStartFlag
     * @param isEndFlag
     */
    private void baseOrders(byte[] binTotalLength, byte[] binLength, byte[] crcCheck,
            byte[] binContents, byte orderCode, boolean isStartFlag, boolean isEndFlag) {
        // 是否升级起始
        if (isStartFlag) {
            // The session opens once, with command {9} followed by the combined length block that
            // parseRevDatas matches as BIN_TOTAL_LENGTH.
            sendOrders.addLast(new OrderInfo(new byte[]{9}, true, ""));
            sendOrders.addLast(new OrderInfo(binTotalLength, false, "BIN_TOTAL_LENGTH"));
        }

        // 升级待开始，不同模块 对应不同的指令码
        sendOrders.addLast(new OrderInfo(new byte[]{1, orderCode}, true, ""));
        // Each module is queued as {1, orderCode}, its length block, an empty command, its check
        // block, two empty commands and {3}, then its payload frames and {4}; the notes here are
        // what parseRevDatas matches replies against.
        sendOrders.addLast(new OrderInfo(binLength, false, "BIN_LENGTH"));
        sendOrders.addLast(new OrderInfo(new byte[]{}, true, ""));
        sendOrders.addLast(new OrderInfo(crcCheck, false, ""));
        sendOrders.addLast(new OrderInfo(new byte[]{}, true, ""));
        sendOrders.addLast(new OrderInfo(new byte[]{}, true, ""));
        sendOrders.addLast(new OrderInfo(new byte[]{3}, true, ""));

        // 把升级所需的数据拆成n个数据格式，循环加入到 sendOrders
        if (binContents != null) {
            int len = binContents.length;
            int frameLen = 200;  // 一帧的长度
            int num;
            // Rounds up to whole frames: 1000 bytes gives 5 frames of 200, and 1050 gives 6, the
            // last one holding 50.
            if ((len % frameLen) == 0) {
                num = (len / frameLen);// 把升级所需的内容 拆成num个包
            } else {
                num = (len / frameLen) + 1;
            }
            Log.i("CrashHandler",
                    "内容总长度为:" + len + "   每包发送的最大长度为:" + frameLen + "" + num);
            int currLen = 0;
            for (int i = 0; i < num; i++) {  // 循环每一包
                currLen = frameLen;  // 一帧的长度
                if ((i + 1) == num) {  // 最后一包 则计算剩余长度
                    // For the last frame, currLen is the remainder; with 1050 bytes and i = 5 that
                    // is 1050 - 1000 = 50.
                    currLen = len - (frameLen * i);
                }
                byte[] binContent = new byte[currLen];
                System.arraycopy(binContents, frameLen * i, binContent, 0,
                        currLen);// 起始位置为frameLen * i
                // Frames are tagged BIN_CONTENT, so a null reply leaves them waiting at the head
                // instead of removing them.
                sendOrders.addLast(new OrderInfo(binContent, false, "BIN_CONTENT"));
            }
        }

        // {4} closes every module's data; {5} is added only after the last module and ends the
        // session.
        sendOrders.addLast(new OrderInfo(new byte[]{4}, true, ""));

        // 是否升级结束
        if (isEndFlag) {
            sendOrders.addLast(new OrderInfo(new byte[]{5}, true, ""));
        }
    }

    /**
     * 解析设备返回的应答数据，并发送下一条指令
     *
     * @param datas 设备返回的数据
     * @return 升级成功UPDATE_SUCCESS；升级中UPDATE_ING；升级失败UPDATE_FAILD
     */
    public int parseRevDatas(byte[] datas) {
        // Handles one device reply, or null, for the head command. It removes the head and sends
        // the next command when the reply fits, and returns SUCCESS, ING or FAILD.
        int status = UPDATE_SUCCESS;  // 当前状态：升级中；升级成功；升级失败
        if (sendOrders.size() > 0) {
            String note = sendOrders.getFirst().note;
            byte[] content = sendOrders.getFirst().content;
            // For a null reply, the first test lists the data notes, and when it matches the head
            // is left waiting. A lone {5} ends the session. Any other head is removed and the next
            // command is sent.
            if (datas == null) {
                if (note.equals("BIN_TOTAL_LENGTH") ||
                        note.equals("BIN_LENGTH") ||
                        note.equals("BIN_CONTENT") ||
                        note.endsWith("")) {
                    // 不做处理
                } else if ((content.length == 1) && (content[0] == 5)) {
                    // The queue is cleared before the progress report, so the report shows max -
                    // 0, which is full progress.
                    sendOrders.clear();
                    if (mContext instanceof IAboutUpgrade) {
                        if (max > 0) {
                            ((IAboutUpgrade) mContext)
                                    .curUpgradeProgress(max, max - sendOrders.size());
                        }
                    }
                    Logger.i("CrashHandler", "");
                    return status;
                } else {
                    Logger.i("CrashHandler", "");
                    sendOrders.removeFirst();
                    sendDatasToDevice();
                }
            } else if ((datas.length == 3) && (datas[0] == 0x10) && (datas[2] == 1)) {
                if ((datas[1] == 1) && (note.equals("BIN_LENGTH")) ||
                        (datas[1] == 9) && (note.equals("BIN_TOTAL_LENGTH")) ||
                        (datas[1] == 3) ||
                        (datas[1] == 4) && (note.equals(""))) {
                    Logger.e("CrashHandler", "sendorders is1 " + (sendOrders == null));
                    sendOrders.removeFirst();
                    sendDatasToDevice();
                }
            } else if (datas[0] == 0x11) {
                sendOrders.removeFirst();
                sendDatasToDevice();
            } else {
                // Any other reply returns UPDATE_FAILD at once and leaves the queue as it is.
                status = UPDATE_FAILD;
                return status;
            }
            // Returned after any removal or wait, even when the removal has just emptied the
            // queue.
            status = UPDATE_ING;
        } else {
            // An empty queue on entry counts as failure.
            status = UPDATE_FAILD;
        }
        return status;
    }

    /**
     * One queued command: the bytes to send, the flag passed as the second argument of
     * sendDataToPedometer, and a note that parseRevDatas matches replies against; control commands
     * carry an empty note.
     */
    class OrderInfo {
        public byte[] content;
        public boolean is1531Flag;
        public String note;

        public OrderInfo(byte[] content, boolean is1531Flag, String note) {
            this.content = content;
            this.is1531Flag = is1531Flag;
            this.note = note;
        }
    }

}
