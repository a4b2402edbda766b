/*
 * Tests binding and unbinding a watch. Binding starts from a model chosen in SelectDeviceActivity;
 * DeviceSearchingActivity then scans for a StandInWatch and registers it with the VendorServer.
 * The cases cover refusal when another account owns the watch, a scan that times out, and the
 * unbind buttons on both setup screens. Both Bluetooth services are bindable in every test, the
 * static isConnected is reset, and two accounts exist with u1 as the current user. Binding results
 * are read from the status text. bound() seeds the preferences and server entry a finished bind
 * leaves, so assertUnbound() can check that unbinding cleared them.
 */
package cn.selnorex.pedometer.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import apps.utils.ConfigHelper;
import apps.utils.PublicData;
import cn.l11.selnorex.pedometer.activity.R;
import cn.selnorex.pedometer.protocol.BluetoothUtil;
import cn.selnorex.pedometer.service.BluetoothLeL38IService;
import cn.selnorex.pedometer.service.BluetoothLeService;
import cn.selnorex.pedometer.service.MyPushMsgL38iService;
import cn.selnorex.pedometer.service.MyPushMsgService;
import host.ServiceHost;
import vendor.VendorServer;
import watch.StandInWatch;

@RunWith(RobolectricTestRunner.class)
public class WatchBindingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set in a field initialiser, so both services are bindable before setUp runs for each test.
     */
    private final ServiceHost host = new ServiceHost().bindable(BluetoothLeService.class, BluetoothLeL38IService.class);
    private final VendorServer vendor = new VendorServer();

    @Before
    public void setUp() throws Exception {
        ServiceHost.freshLinks();
        BluetoothLeService.isConnected = false;
        vendor.start();
        vendor.addAccount("u1", "pw");
        vendor.addAccount("u2", "pw");
        // The user id is stored with setCommonSharePref, unlike the other keys, which use
        // setSharePref.
        ConfigHelper.setCommonSharePref(app, "setting", "CURRENT_USERID_ITEM", "u1");
    }

    @After
    public void tearDown() {
        vendor.stop();
    }

    private Object pref(String key, int type) {
        return ConfigHelper.getSharePref(app, "setting", key, type);
    }

    private String status(DeviceSearchingActivity screen) {
        return ((TextView) screen.findViewById(R.id.tv_status)).getText().toString();
    }

    @Test
    public void choosingVibeAndFindingItBindsIt() throws Exception {
        StandInWatch watch = new StandInWatch("VIBE", "C0:11:22:33:44:55");
        // Steps and target are seeded so the bind's changes can be seen: steps reset to 0 and the
        // target becomes 7000.
        ConfigHelper.setSharePref(app, "setting", "cur_steps_total", 4321);
        ConfigHelper.setSharePref(app, "setting", "total_target_steps_key", 9000);
        DeviceSearchingActivity.firmWareMainVersion = 1; // an older band's, bound before
        SelectDeviceActivity list = Robolectric.buildActivity(SelectDeviceActivity.class).setup().get();
        // Clicking row 1 of the model list leads to a VIBE bind, which is what the stored device
        // name then shows.
        shadowOf((ListView) list.findViewById(R.id.lv_device)).performItemClick(1);
        Intent search = shadowOf(list).getNextStartedActivity();
        DeviceSearchingActivity screen = Robolectric.buildActivity(DeviceSearchingActivity.class, search).setup().get();
        // The watch answers the scan only after the search screen is set up.
        watch.answerScan();
        // A status of bind_done marks the end of the asynchronous bind.
        ServiceHost.waitFor(() -> screen.getString(R.string.bind_done).equals(status(screen)), 30000);

        String id = String.valueOf(watch.watchId);
        assertEquals(watch.mac, pref("MAC_KEY", ConfigHelper.DATA_STRING));
        assertEquals(id, pref(PublicData.CURRENT_BIND_ID_ITEM, ConfigHelper.DATA_STRING));
        assertEquals("VIBE", pref("CURRENT_BIND_DEVICE_ITEM", ConfigHelper.DATA_STRING));
        assertEquals(0, pref("cur_steps_total", ConfigHelper.DATA_INT));
        assertEquals(7000, pref("total_target_steps_key", ConfigHelper.DATA_INT));
        assertEquals("u1", vendor.watches.get(id)[0]);
        // No firmware version is recorded on the server for the new id.
        assertNull(vendor.watchVersions.get(id));
        assertTrue(watch.settings.containsKey(0x93)); // the watch holds the user
        // A VIBE bind starts MyPushMsgL38iService, while the older-band test below expects
        // MyPushMsgService.
        assertTrue(shadowOf(app).getAllStartedServices().stream()
                .anyMatch(i -> i.getComponent().getClassName().equals(MyPushMsgL38iService.class.getName())));
    }

    @Test
    public void anOlderBandBindsOverItsOwnLink() throws Exception {
        StandInWatch band = new StandInWatch("SWIPE", "C0:11:22:33:44:99");
        // selectDeviceName is static and set directly, which skips the model list.
        PublicData.selectDeviceName = "SWIPE";
        DeviceSearchingActivity screen = Robolectric.buildActivity(DeviceSearchingActivity.class).setup().get();
        band.answerScan();
        ServiceHost.waitFor(() -> screen.getString(R.string.bind_done).equals(status(screen)), 30000);

        assertEquals(band.mac, pref("MAC_KEY", ConfigHelper.DATA_STRING));
        assertEquals("SWIPE", pref("CURRENT_BIND_DEVICE_ITEM", ConfigHelper.DATA_STRING));
        assertEquals("u1", vendor.watches.get(String.valueOf(band.watchId))[0]);
        // Among the frames the band received is one that is five bytes long, with BIND at index 2
        // and 1 at index 3.
        assertTrue(band.received.stream().anyMatch(f -> f.length == 5 && f[2] == BluetoothLeService.BIND && f[3] == 1));
        assertTrue(shadowOf(app).getAllStartedServices().stream()
                .anyMatch(i -> i.getComponent().getClassName().equals(MyPushMsgService.class.getName())));
    }

    @Test
    public void aWatchOfAnotherAccountShowsTheAlreadyBoundDialogAndStoresNothing() throws Exception {
        StandInWatch watch = new StandInWatch("TOUCH", "C0:11:22:33:44:66");
        String id = String.valueOf(watch.watchId);
        // The server already maps this id to u2, so the bind for u1 must fail.
        vendor.watches.put(id, new String[]{"u2", "TOUCH"});
        PublicData.selectDeviceName = "TOUCH";
        DeviceSearchingActivity screen = Robolectric.buildActivity(DeviceSearchingActivity.class).setup().get();
        watch.answerScan();
        ServiceHost.waitFor(() -> screen.getString(R.string.bind_failed).equals(status(screen)), 30000);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The dialog message is ZefitAlreadyBind with the watch id appended.
        assertEquals(screen.getString(R.string.ZefitAlreadyBind) + id, shadowOf(dialog).getMessage().toString());
        assertEquals("", pref("MAC_KEY", ConfigHelper.DATA_STRING));
        assertEquals("", pref(PublicData.CURRENT_BIND_ID_ITEM, ConfigHelper.DATA_STRING));
        assertEquals("u2", vendor.watches.get(id)[0]);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // contact support: a mail app chosen
        // Idles the main looper so work posted by the click runs and starts the chooser.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(screen).getNextStartedActivity().getAction());
    }

    @Test
    public void aSearchThatFindsNothingEndsInTheRetryState() {
        new StandInWatch("VIBE", "C0:11:22:33:44:77").answerScan(); // another model does not count
        PublicData.selectDeviceName = "TIME";
        DeviceSearchingActivity screen = Robolectric.buildActivity(DeviceSearchingActivity.class).setup().get();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Exactly one LE scan callback is registered while the search runs.
        assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());
        // After SEARCH_MS the status is bind_failed, the search button is shown again for a retry,
        // and the scan callback has been removed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DeviceSearchingActivity.SEARCH_MS));

        assertEquals(screen.getString(R.string.bind_failed), status(screen));
        assertTrue(screen.findViewById(R.id.btn_search).isShown());
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
    }

    /**
     * Seeds what a finished bind leaves behind: the mac, watch id and model preferences, auto sync
     * on, and a u1 entry on the server for the watch id.
     */
    private StandInWatch bound(String model, String mac) {
        StandInWatch watch = new StandInWatch(model, mac);
        ConfigHelper.setSharePref(app, "setting", "MAC_KEY", mac);
        ConfigHelper.setSharePref(app, "setting", PublicData.CURRENT_BIND_ID_ITEM, String.valueOf(watch.watchId));
        ConfigHelper.setSharePref(app, "setting", "CURRENT_BIND_DEVICE_ITEM", model);
        ConfigHelper.setSharePref(app, "setting", "AUTO_SYNC_KEY", true);
        vendor.watches.put(String.valueOf(watch.watchId), new String[]{"u1", model});
        return watch;
    }

    /**
     * startedNext differs by model: SelectDeviceActivity after a VIBE, MainActivity after an older
     * band.
     */
    private void assertUnbound(String startedNext, android.app.Activity screen) {
        assertEquals("", pref("MAC_KEY", ConfigHelper.DATA_STRING));
        assertEquals("", pref(PublicData.CURRENT_BIND_ID_ITEM, ConfigHelper.DATA_STRING));
        assertTrue(vendor.watches.isEmpty());
        assertEquals(startedNext, shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unbindingAVibeClearsItDisconnectsAndReturnsToTheModelList() throws Exception {
        StandInWatch watch = bound("VIBE", "C0:11:22:33:44:88");
        // Starts the BluetoothUtil broadcast and runs the host before the setup screen is opened.
        BluetoothUtil.getInstance().startBroadcast();
        host.run();
        SetUpDeviceL38iActivity screen = Robolectric.buildActivity(SetUpDeviceL38iActivity.class).setup().get();
        screen.findViewById(R.id.btn_unbind).performClick();
        // The screen finishes once unbinding is done, so waiting on isFinishing covers the
        // asynchronous server call.
        ServiceHost.waitFor(screen::isFinishing, 30000);

        assertUnbound(SelectDeviceActivity.class.getName(), screen);
        // Unbinding a VIBE also turns auto sync off, leaves BluetoothUtil reporting no connection
        // and removes key 0x93 from the watch.
        assertEquals(false, pref("AUTO_SYNC_KEY", ConfigHelper.DATA_BOOLEAN));
        assertFalse(BluetoothUtil.getInstance().getConnStatus());
        assertFalse(watch.settings.containsKey(0x93));
    }

    @Test
    public void unbindingAnOlderBandClearsItDisconnectsAndOpensTheMainScreen() throws Exception {
        StandInWatch watch = bound("SWIPE", "C0:11:22:33:44:99");
        SetUpDeviceActivity screen = Robolectric.buildActivity(SetUpDeviceActivity.class).setup().get();
        // Unbind is clicked only after BluetoothLeService reports a connection to the band.
        ServiceHost.waitFor(() -> BluetoothLeService.isConnected, 30000);
        screen.findViewById(R.id.btn_unbind).performClick();
        ServiceHost.waitFor(screen::isFinishing, 30000);

        assertUnbound(MainActivity.class.getName(), screen);
        assertFalse(BluetoothLeService.isConnected);
        // The last frame the band received must be exactly these five bytes.
        assertArrayEquals(new byte[]{0x6E, 1, 0x3B, 0, (byte) 0x8F}, watch.received.get(watch.received.size() - 1));
    }
}
