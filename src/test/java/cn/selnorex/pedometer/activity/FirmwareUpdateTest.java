/*
 * Runs the firmware update flows against a VendorServer and a StandInWatch. UploadUtil compares
 * the stored SOFT_VERSION with the server's firmware version: when the watch is older, it
 * downloads the zip into the app's files and opens the flashing screen for result; when it is
 * current, it shows a toast. The L42 path goes through MainActivity, UpdateUtils and
 * DfuL42UpdateActivity. setUp resets the static PublicData update URL and flags so no test sees
 * another's results, and stores the watch's name and MAC as the bound device.
 */
package cn.selnorex.pedometer.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import apps.utils.ConfigHelper;
import apps.utils.PublicData;
import apps.utils.UploadUtil;
import cn.l11.selnorex.pedometer.activity.R;
import cn.selnorex.pedometer.service.BluetoothLeL38IService;
import cn.selnorex.pedometer.service.DFUUpdateService;
import cn.selnorex.pedometer.update.UpdateUtils;
import host.ServiceHost;
import vendor.VendorServer;
import watch.StandInWatch;

@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ServiceHost host = new ServiceHost();
    private final File zip = new File(app.getFilesDir(), "L38ITX_Nordic.zip");
    private VendorServer server;
    private StandInWatch watch;

    @Before
    public void setUp() throws Exception {
        ServiceHost.freshLinks();
        PublicData.updateUrl = "";
        PublicData.nordicUpVersion = PublicData.resMapUpVersion = PublicData.heartrateUpVersion = false;
        server = new VendorServer().start();
        // Against this string, the tests treat SOFT_VERSION 1.0 as older and 1.1 as current.
        server.firmwareVersion = "N1.1R1.0H1.0";
        watch = new StandInWatch("TX_81", "C0:11:22:33:44:77");
        ConfigHelper.setSharePref(app, "setting", "MAC_KEY", watch.mac);
        ConfigHelper.setSharePref(app, "setting", "CURRENT_BIND_DEVICE_ITEM", "TX_81");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Waits up to 30 s for an activity started for result, then takes it off the shadow's list.
     */
    private static ShadowActivity.IntentForResult nextStarted(Activity activity) throws InterruptedException {
        ServiceHost.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null, 30000);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void anOlderWatchGetsTheZipAndTheFlashScreenWithItsDevice() throws Exception {
        ConfigHelper.setSharePref(app, "setting", "SOFT_VERSION", "1.0");
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // Passing the watch's name, MAC and device lets the flashing intent carry them through.
        new UploadUtil(screen, "TX_81", watch.mac, watch.device).startUpdate();

        ShadowActivity.IntentForResult flash = nextStarted(screen);
        assertEquals(DfuUpdateFirmware.class.getName(), flash.intent.getComponent().getClassName());
        assertEquals(5555, flash.requestCode);
        assertEquals("TX_81", flash.intent.getStringExtra("DEVICE_NAME"));
        assertEquals(watch.mac, flash.intent.getStringExtra("DEVICE_MAC"));
        assertEquals(watch.device, flash.intent.getParcelableExtra("DEVICE"));
        // The zip in app files must be byte for byte the server's.
        assertArrayEquals(VendorServer.firmwareZip(), Files.readAllBytes(zip.toPath()));
    }

    @Test
    public void aCurrentWatchIsToldSoAndNothingIsDownloaded() throws Exception {
        ConfigHelper.setSharePref(app, "setting", "SOFT_VERSION", "1.1");
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // No device given; a current version must stop before any download.
        new UploadUtil(screen).startUpdate();
        ServiceHost.waitFor(() -> ShadowToast.getLatestToast() != null, 30000);
        assertEquals(app.getString(R.string.the_new_version), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        // Neither the flashing screen nor the file may appear.
        assertFalse(zip.exists());
    }

    /**
     * The L42 path: the watch's versions go to the check server; the blank version markers stop it
     * there (and throw on the check's thread; no screen calls checkVersion, so this test does). From
     * 2222 on (sent here by hand): ask, download, flash screen, DFU link, where the blank note test
     * stops the queue after the first command.
     */
    @Test
    public void theL42PathRunsUpToItsBlankLiterals() throws Exception {
        // The watch reports these numbers, which reach the server as "2.3".
        watch.versions[2] = new int[]{2, 3};
        host.bindable(BluetoothLeL38IService.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs pending service work so MainActivity's binding and first exchanges with the watch
        // complete.
        host.run();
        UpdateUtils.getInstance().checkVersion();
        host.run();
        // the check's end: the server asked and no thread left in UpdateUtils
        ServiceHost.waitFor(() -> !server.firmwareChecks.isEmpty()
                && Thread.getAllStackTraces().values().stream().noneMatch(s -> Arrays.toString(s).contains("UpdateUtils")), 30000);
        host.run();
        assertEquals("1.0", ConfigHelper.getSharePref(app, "setting", "SOFT_VERSION", ConfigHelper.DATA_STRING));
        // Exactly one check, carrying the watch's joined version.
        assertEquals(List.of("2.3"), server.firmwareChecks);
        assertEquals(VendorServer.FIRMWARE_URL, PublicData.updateUrl);
        assertEquals("1", PublicData.remindFlag);
        // indexOf("") slices nothing: no versions compared, no 2222
        assertEquals(View.GONE, main.findViewById(R.id.tv_update).getVisibility());

        PublicData.nordicUpVersion = true; // what the comparison would have set
        // Sends MainActivity's handler the message that shows the update notice.
        main.mHandler.sendEmptyMessage(2222);
        host.run();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_update).getVisibility());
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowActivity.IntentForResult flash = nextStarted(main);
        assertEquals(DfuL42UpdateActivity.class.getName(), flash.intent.getComponent().getClassName());
        assertEquals(5555, flash.requestCode);

        host.bindable(DFUUpdateService.class); // the host answers every bind with the last one
        DfuL42UpdateActivity dfu = Robolectric.buildActivity(DfuL42UpdateActivity.class, flash.intent).setup().get();
        // Runs the bind to DFUUpdateService and the first control-point exchange with the watch.
        host.run();
        // 09, total, 01 04, length, 3 blank commands, init, 03, 3 frames of 446 bytes, 04, 05
        assertEquals(14, dfu.pb_upgrade.getMax());
        // No step has completed, so the progress bar stays at 0.
        assertEquals(0, dfu.pb_upgrade.getProgress());
        // the write of 09 is done, but note.endsWith("") holds it at the head: no packet follows
        assertEquals(1, watch.dfu.controlPoint.size());
        assertArrayEquals(new byte[]{9}, watch.dfu.controlPoint.get(0));
        assertTrue(watch.dfu.initPackets.isEmpty());
    }
}
