/*
 * Runs a firmware flash for a watch. onCreate asks UpdateUtils to prepare its data and finishes
 * with RESULT_CANCELED if that fails; otherwise it binds DFUUpdateService. Once the service
 * connects, it is pointed at deviceMac() and passed, with this activity as listener, to
 * UpdateUtils.startUpgrade. That call reports back through curUpgradeProgress, and the activity
 * finishes with RESULT_OK when current reaches all. Subclasses override deviceMac to pick a
 * different target.
 */
package cn.selnorex.pedometer.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.ProgressBar;

import cn.l11.selnorex.pedometer.activity.R;
import cn.selnorex.pedometer.interfaces.IAboutUpgrade;
import cn.selnorex.pedometer.service.DFUUpdateService;
import cn.selnorex.pedometer.update.UpdateUtils;

/**
 * Flashes the downloaded update (UpdateUtils, request 5555): readyDate() builds the queue from the
 * zip, DFUUpdateService carries it to the watch; the progress is shown and, once all is sent,
 * RESULT_OK goes back to the caller.
 */
public class DfuL42UpdateActivity extends Activity implements IAboutUpgrade {
    ProgressBar pb_upgrade;
    DFUUpdateService dfuUpdateService;
    /**
     * bound records whether bindService succeeded, so onDestroy unbinds only a real binding. It
     * stays false when onCreate returns early.
     */
    private boolean bound;
    private final ServiceConnection connection = new DfuConnection();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dfu);
        pb_upgrade = findViewById(R.id.pb_upgrade);
        UpdateUtils.getInstance().setContext(this);
        if (!UpdateUtils.getInstance().readyDate()) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        bound = bindService(new Intent(this, DFUUpdateService.class), connection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        if (bound) {
            unbindService(connection);
        }
        super.onDestroy();
    }

    /** The watch to flash; "" is the bound one. */
    String deviceMac() {
        return "";
    }

    @Override
    public void theNewVersion(String version, String filePath) {
        // not called by UpdateUtils
    }

    @Override
    public void messageCode(int msgCode) {
        // not called by UpdateUtils
    }

    @Override
    public void curUpgradeProgress(int all, int current) {
        // The maximum is reset on every report, so all may change between calls. Because the test
        // is current >= all, a report of (0, 0) also finishes with RESULT_OK.
        pb_upgrade.setMax(all);
        pb_upgrade.setProgress(current);
        if (current >= all) {
            setResult(RESULT_OK);
            finish();
        }
    }

    private class DfuConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            dfuUpdateService = ((DFUUpdateService.LocalBinder) service).getService();
            // connect runs before startUpgrade, so the service already targets deviceMac() when
            // the upgrade starts.
            dfuUpdateService.connect(deviceMac());
            UpdateUtils.getInstance().startUpgrade(DfuL42UpdateActivity.this, dfuUpdateService);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the reference is cleared. bound stays true, so onDestroy still unbinds.
            dfuUpdateService = null;
        }
    }
}
