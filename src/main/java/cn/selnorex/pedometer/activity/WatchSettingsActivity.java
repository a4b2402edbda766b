/*
 * Base of the watch settings screens. Subclasses move values between views and prefs (showStored,
 * store) and from parsed replies to views (showWatch), and this class runs the exchange. send
 * shows a progress dialog, arms a timeout runnable and hands the Leaf to BluetoothUtil. The answer
 * returns through onSuccess or onFaild, split by whether the Leaf's action is QUERY.
 * isAlreadyReturn records whether the current send was answered, and endProgress only rolls the
 * views back and flushes the send queue while it is false.
 */
package cn.selnorex.pedometer.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import apps.utils.ConfigHelper;
import apps.utils.DialogUtil;
import cn.l11.selnorex.pedometer.activity.R;
import cn.selnorex.pedometer.protocol.BluetoothUtil;
import cn.selnorex.pedometer.protocol.IResultCallback;
import cn.selnorex.pedometer.protocol.Leaf;

/**
 * The L38i settings screens (TX_81, VIBE): they show the stored values, then ask the watch for its
 * own (the query form of the screen's command); a change goes to the watch and is stored once the
 * watch takes it. Each screen's runnable ends the progress when the watch does not answer.
 */
abstract class WatchSettingsActivity extends Activity implements IResultCallback {
    /**
     * Delay before the screen's closer runnable fires: 10 seconds.
     */
    static final long NO_ANSWER_MS = 10000;
    private static final byte QUERY = 0x70;

    final Handler handler = new Handler(Looper.getMainLooper());
    AlertDialog.Builder builder;
    /**
     * True while nothing is waiting for an answer. send clears it, and an answer or endProgress
     * sets it back.
     */
    boolean isAlreadyReturn = true;
    private ProgressDialog progressDialog;
    private Runnable noAnswer;

    /** The stored values to the views. */
    abstract void showStored();

    /** The watch's values (GlobalVar, from the query) to the views. */
    abstract void showWatch();

    /** The values the watch took, from the views to the prefs. */
    void store() {
    }

    /** Sends a query or a change; closer ends the progress if no answer comes. */
    void send(Leaf leaf, Runnable closer) {
        isAlreadyReturn = false;
        // Only the latest closer is kept, so endProgress can cancel just the timeout of the most
        // recent send.
        noAnswer = closer;
        progressDialog = DialogUtil.showMsg(this, getString(R.string.syncing));
        handler.postDelayed(closer, NO_ANSWER_MS);
        BluetoothUtil.getInstance().send(leaf);
    }

    @Override
    protected void onDestroy() {
        // Removes every pending closer so none runs after the screen is gone.
        handler.removeCallbacksAndMessages(null);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /** The screens' runnables end the progress with this when the watch does not answer. */
    void CloseProgressDiag() {
        endProgress();
    }

    /**
     * Ends the progress; without an answer the views go back to the stored values and the command
     * given up on leaves the send queue, so it never reaches the watch and the next one goes at once.
     */
    void endProgress() {
        handler.removeCallbacks(noAnswer);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (!isAlreadyReturn) {
            isAlreadyReturn = true;
            BluetoothUtil.getInstance().clearSendDatas();
            BluetoothUtil.getInstance().enableSendDataFlag();
            showStored();
        }
    }

    @Override
    public void onSuccess(Leaf leaf) {
        BluetoothUtil.getInstance().continueSend();
        if (leaf.getAction() == QUERY) {
            // Set before endProgress so the rollback is skipped; otherwise showStored would run
            // and showWatch would follow it with the watch's values.
            isAlreadyReturn = true;
            endProgress();
            showWatch();
        } else {
            changed();
        }
    }

    @Override
    public void onFaild(Leaf leaf) {
        // A failed query leaves isAlreadyReturn false, so endProgress restores the stored values
        // and clears the queue.
        if (leaf.getAction() == QUERY) {
            endProgress();
        } else {
            // A rejected change also rolls back to the stored values, then shows the failure
            // dialog.
            refused();
        }
    }

    void changed() {
        // Set first so endProgress keeps the views as they are. store then writes exactly what the
        // watch accepted.
        isAlreadyReturn = true;
        endProgress();
        store();
        dialog(R.string.success);
    }

    void refused() {
        endProgress();
        dialog(R.string.setting_failed);
    }

    /** An int pref, def while none is stored. */
    int number(String key, int def) {
        int value = (Integer) ConfigHelper.getSharePref(this, "setting", key, ConfigHelper.DATA_INT);
        // A negative stored value counts as absent: for example, -1 returns def.
        return value < 0 ? def : value;
    }

    boolean flag(String key) {
        // The cast assumes getSharePref returns a Boolean for DATA_BOOLEAN.
        return (Boolean) ConfigHelper.getSharePref(this, "setting", key, ConfigHelper.DATA_BOOLEAN);
    }

    /** The number typed in a view; NumberFormatException when there is none. */
    static int value(TextView view) {
        return Integer.parseInt(view.getText().toString().trim());
    }

    void put(String key, Object value) {
        ConfigHelper.setSharePref(this, "setting", key, value);
    }

    void dialog(int message) {
        // A fresh builder for each dialog, kept in the field; OK only closes it.
        builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle(R.string.app_name);
        builder.setMessage(message);
        builder.setPositiveButton(getString(android.R.string.ok), null);
        builder.show();
    }
}
