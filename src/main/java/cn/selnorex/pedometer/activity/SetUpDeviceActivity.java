/*
 * Settings screen for an older bound band: it shows the stored model and id, links to the
 * notification and advanced screens, and unbinds. onCreate binds to BluetoothLeService,
 * onServiceConnected keeps the service and connects if no link is up, and onDestroy unbinds again.
 * Unbinding tells the band through the service when it is held. A worker thread then asks the
 * server and posts the code to SetUpDeviceActivityHandler, which acts on the main thread. The
 * static helpers unbindOnServer, opens and boundWatch are also used by SetUpDeviceL38iActivity.
 */
package cn.selnorex.pedometer.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.TextView;

import apps.utils.ConfigHelper;
import apps.utils.HttpUtil;
import apps.utils.Logger;
import apps.utils.PublicData;
import apps.utils.StringUtil;
import cn.l11.selnorex.pedometer.activity.R;
import cn.selnorex.pedometer.service.BluetoothLeService;
import cn.selnorex.pedometer.service.HttpResDataService;

/**
 * The bound older band (TOUCH, SWIPE, LITE, TIME, LITE WWW): unbinding tells the band (BIND 0)
 * and the server; SetUpDeviceActivityHandler gets the server's answer (4820 unbound, 4821 refused,
 * 4822 no answer).
 */
public class SetUpDeviceActivity extends Activity implements ServiceConnection {
    BluetoothLeService mBluetoothLeService;
    AlertDialog.Builder builder;
    /**
     * Handler() binds to the looper of the creating thread; this field is set while the activity
     * is built, so results from worker threads are handled on the main thread.
     */
    private final Handler mHandler = new SetUpDeviceActivityHandler(this);
    private View btn_unbind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_up_device);
        ((TextView) findViewById(R.id.tv_device)).setText(boundWatch(this));
        btn_unbind = findViewById(R.id.btn_unbind);
        btn_unbind.setOnClickListener(v -> unbind());
        opens(this, R.id.btn_notifications, NotificationActivity.class);
        opens(this, R.id.btn_advanced, AdvancedActivity.class);
        // The service reference arrives later in onServiceConnected; until then
        // mBluetoothLeService stays null.
        bindService(new Intent(this, BluetoothLeService.class), this, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        // Pairs with bindService in onCreate.
        unbindService(this);
        super.onDestroy();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
        // Connects only when the shared static flag says no link is up, so reopening the screen
        // does not start a second connection.
        if (!BluetoothLeService.isConnected) {
            mBluetoothLeService.connect("", this, false);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        mBluetoothLeService = null;
    }

    private void unbind() {
        // Null when the service has not connected yet or has gone away; the band is then not told,
        // but the server is still asked.
        if (mBluetoothLeService != null) {
            mBluetoothLeService.bindDevice(false);
        }
        // The network call runs off the main thread, and its result code (4820, 4821 or 4822) goes
        // to mHandler.
        new Thread(() -> mHandler.sendEmptyMessage(unbindOnServer(this))).start();
    }

    /** Called once the binding flags are cleared: the unbind button follows them. */
    void testBinding() {
        Logger.d("SetUpDeviceActivity", "bound: " + PublicData.BindingPedometer + ", before: " + BluetoothLeService.isBindedBefore);
        // After a successful unbind the handler has set BindingPedometer to false, so the button
        // is disabled.
        btn_unbind.setEnabled(PublicData.BindingPedometer);
    }

    /** Worker thread: unbinds the bound watch on the server; 4820 done, 4821 refused, 4822 no answer. */
    static int unbindOnServer(Context context) {
        HttpUtil http = new HttpUtil(context);
        // Both values are Uri.encode'd, so an id with a space or '&' cannot break the query; for
        // example, "a b" is sent as "a%20b".
        http.httpGetReq(StringUtil.getUnBindStr(context) + "?userId=" + Uri.encode(PublicData.userId(context))
                + "&watchId=" + Uri.encode(ConfigHelper.GetBind_DN(context)));
        // An empty response body is taken as no answer from the server.
        if (http.httpResponseResult.isEmpty()) {
            return 4822;
        }
        // A commonParse result of 0 counts as a successful unbind; any other value counts as a
        // refusal.
        return new HttpResDataService(context).commonParse(0, http.httpResponseResult, "") == 0 ? 4820 : 4821;
    }

    /** A button of activity that opens screen. */
    static void opens(Activity activity, int button, Class<? extends Activity> screen) {
        // Each click starts a new instance of screen, with activity as the starting context.
        activity.findViewById(button).setOnClickListener(v -> activity.startActivity(new Intent(activity, screen)));
    }

    /** The bound watch's model and id. */
    static String boundWatch(Context context) {
        // The stored model name, a space, then the bound id; for example, model "TOUCH" with id
        // "X1" gives "TOUCH X1".
        return ConfigHelper.getSharePref(context, "setting", "CURRENT_BIND_DEVICE_ITEM", ConfigHelper.DATA_STRING) + " "
                + ConfigHelper.GetBind_DN(context);
    }
}
