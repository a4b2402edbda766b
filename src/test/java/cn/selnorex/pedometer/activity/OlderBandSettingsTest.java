/*
 * Verifies that each toggle on AdvancedActivity and NotificationActivity reaches a StandInWatch
 * acting as a SWIPE band, and that the matching preference is written only when the band accepts.
 * setUp marks BluetoothLeService as disconnected, stores the watch's mac under MAC_KEY and makes
 * the service bindable. open() and click() then run the ServiceHost after every action, so the
 * band's reply is handled before any assertion. The watch's refused and silent sets make it reject
 * or ignore chosen commands. progressShowing() reports whether a wait dialog is still up.
 */
package cn.selnorex.pedometer.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.ViewGroup;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import apps.utils.ConfigHelper;
import apps.utils.PublicData;
import cn.l11.selnorex.pedometer.activity.R;
import cn.selnorex.pedometer.service.BluetoothLeService;
import host.ServiceHost;
import vendor.VendorServer;
import watch.StandInWatch;

/** AdvancedActivity and NotificationActivity with the stand-in watch as an older band. */
@RunWith(RobolectricTestRunner.class)
public class OlderBandSettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ServiceHost host = new ServiceHost();
    private StandInWatch watch;

    @Before
    public void setUp() {
        // isConnected is a static field, so it keeps its value between tests and is reset here
        // before the service is bound.
        BluetoothLeService.isConnected = false;
        watch = new StandInWatch("SWIPE", "C0:11:22:33:44:77");
        ConfigHelper.setSharePref(app, "setting", "MAC_KEY", watch.mac);
        host.bindable(BluetoothLeService.class);
    }

    /**
     * Builds and sets up the activity, then runs the host so work started during setup is handled
     * before the test acts.
     */
    private <T extends Activity> T open(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        host.run();
        return activity;
    }

    private void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        host.run();
    }

    /**
     * The type argument picks which kind of value ConfigHelper reads from the "setting" store, for
     * example DATA_BOOLEAN for switches.
     */
    private Object pref(String key, int type) {
        return ConfigHelper.getSharePref(app, "setting", key, type);
    }

    /**
     * Looks through every dialog shown so far and returns true only if one of them is a
     * ProgressDialog that is still showing; dismissed ones don't count.
     */
    static boolean progressShowing() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressDialog && d.isShowing()) {
                return true;
            }
        }
        return false;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as on a phone
    public void advancedChangesReachTheBandAndAreStored() throws Exception {
        AdvancedActivity screen = open(AdvancedActivity.class);
        ViewGroup days = screen.findViewById(R.id.ll_inactivity_days);
        for (int i = 0; i < 7; i++) { // all seven days whole on the 320 dp screen
            assertTrue(days.getChildAt(i).getWidth() > 0 && days.getChildAt(i).getRight() <= days.getWidth());
        }
        // After the call-push toggle, the band holds bytes 1,1 under SET_PUSH and is_call_push
        // reads true.
        click(screen, R.id.tog_callpush);
        assertArrayEquals(new byte[]{1, 1}, watch.older.settings.get(BluetoothLeService.SET_PUSH));
        assertEquals(true, pref("is_call_push", ConfigHelper.DATA_BOOLEAN));
        // The 24-hour and date toggles together produce a single time_format_key value, "24_d".
        click(screen, R.id.tog_24h);
        click(screen, R.id.tog_date);
        assertEquals("24_d", pref("time_format_key", ConfigHelper.DATA_STRING));
        click(screen, R.id.cbxSleepSW);
        assertEquals(true, pref("AUTOSLEEP_SW_ITEM_KEY", ConfigHelper.DATA_BOOLEAN));
        // Commands the band answered leave no wait dialog behind.
        assertFalse(progressShowing());

        // A server is started only for the unbind step. It has account u1 owning watch id 77, so
        // the server-side delete has an entry to remove.
        VendorServer server = new VendorServer().start();
        server.addAccount("u1", "pw");
        server.watches.put("77", new String[]{"u1", "SWIPE"});
        ConfigHelper.setCommonSharePref(app, "setting", "CURRENT_USERID_ITEM", "u1");
        ConfigHelper.setSharePref(app, "setting", PublicData.CURRENT_BIND_ID_ITEM, "77");
        click(screen, R.id.btn_unbind);
        // Unbinding is asynchronous. The test polls until MAC_KEY is emptied, then stops the
        // server before checking that its watch table is empty.
        ServiceHost.waitFor(() -> "".equals(pref("MAC_KEY", ConfigHelper.DATA_STRING)), 30000);
        server.stop();
        assertTrue(server.watches.isEmpty());
        assertEquals("", pref("MAC_KEY", ConfigHelper.DATA_STRING));
        // After unbinding, the screen opens SelectDeviceActivity and finishes itself.
        assertEquals(SelectDeviceActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aRefusingOrSilentBandLeavesTheAdvancedValues() {
        // Auto sleep starts on, so a refused toggle can be seen to leave it on.
        ConfigHelper.setSharePref(app, "setting", "AUTOSLEEP_SW_ITEM_KEY", true);
        AdvancedActivity screen = open(AdvancedActivity.class);
        // SET_AUTO_SLEEP is refused only after the screen is open, so setup is unaffected and only
        // this command gets a no.
        watch.refused.add(BluetoothLeService.SET_AUTO_SLEEP);
        click(screen, R.id.cbxSleepSW);
        // The checkbox stays checked and the stored value stays true. A refusal also leaves no
        // wait dialog, without any timeout.
        assertTrue(screen.cbxSleepSW.isChecked());
        assertEquals(true, pref("AUTOSLEEP_SW_ITEM_KEY", ConfigHelper.DATA_BOOLEAN));
        assertFalse(progressShowing());

        // The band never answers SET_BRIGHTNESS, so the wait dialog stays up until NO_ANSWER_MS
        // has passed on the main looper.
        watch.silent.add(BluetoothLeService.SET_BRIGHTNESS);
        click(screen, R.id.tv_brightness);
        assertTrue(progressShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(OlderBandActivity.NO_ANSWER_MS));
        assertFalse(progressShowing());
        // The brightness preference still reads -1, unchanged by the command that timed out.
        assertEquals(-1, pref("BRIGHTNESS_ITEM_KEY", ConfigHelper.DATA_INT));
    }

    @Test
    public void notificationSwitchesAreStoredOnlyWhenTheBandTakesThem() {
        NotificationActivity screen = open(NotificationActivity.class);
        click(screen, R.id.noti_call_btn);
        // After the call switch, the first byte the band holds under SET_NOTIFICATIONS is 0x01.
        assertEquals(0x01, watch.older.settings.get(BluetoothLeService.SET_NOTIFICATIONS)[0]);
        assertEquals(true, pref("NOTI_CALLSW_ITEM_KEY", ConfigHelper.DATA_BOOLEAN));

        // With SET_NOTIFICATIONS refused, the SMS switch falls back to off and no dialog stays up.
        watch.refused.add(BluetoothLeService.SET_NOTIFICATIONS);
        click(screen, R.id.noti_sms_btn);
        assertFalse(screen.noti_sms_btn.isChecked());
        assertFalse(progressShowing());

        // Refusals are cleared and silence is added to test the timeout path: once NO_ANSWER_MS
        // has passed, the email switch is back off.
        watch.refused.clear();
        watch.silent.add(BluetoothLeService.SET_NOTIFICATIONS);
        click(screen, R.id.noti_email_btn);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(OlderBandActivity.NO_ANSWER_MS));
        assertFalse(screen.noti_email_btn.isChecked());
        assertFalse(progressShowing());
        // Neither the refused SMS switch nor the timed-out email switch was stored.
        assertEquals(false, pref("NOTI_SMSSW_ITEM_KEY", ConfigHelper.DATA_BOOLEAN));
        assertEquals(false, pref("NOTI_EMAILSW_ITEM_KEY", ConfigHelper.DATA_BOOLEAN));
    }
}
