/*
 * Covers the app's entry paths under Robolectric: SplashActivity's permission request leading to
 * LoginActivity, registration followed by login against a VendorServer, a failed login,
 * MainActivity syncing a StandInWatch and toggling auto sleep, the bring-to-front receiver, and
 * the device button choosing a screen by bound model. Each test gets fresh ServiceHost links and a
 * running server, which is stopped afterwards. Screens that start the next screen asynchronously
 * are read through nextStarted(), which waits for an intent before taking it. Screens that start
 * it synchronously are read directly from their shadow.
 */
package cn.selnorex.pedometer.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import apps.utils.ConfigHelper;
import apps.utils.PermissionManager;
import apps.utils.TimesrUtils;
import cn.selnorex.pedometer.receiver.MoveTaskToForntReceiver;
import cn.selnorex.pedometer.service.BluetoothLeL38IService;
import cn.selnorex.pedometer.service.BluetoothLeService;
import host.ServiceHost;
import vendor.VendorServer;
import watch.StandInWatch;

@RunWith(RobolectricTestRunner.class)
public class StartAndMainScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ServiceHost host = new ServiceHost();
    private VendorServer server;

    @Before
    public void setUp() throws Exception {
        ServiceHost.freshLinks();
        server = new VendorServer().start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Peeking waits without consuming the intent; getNextStartedActivity then removes it, so a
     * later call sees the following one.
     */
    private static Intent nextStarted(android.app.Activity activity) throws InterruptedException {
        ServiceHost.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 30000);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void firstLaunchReachesTheLoginScreen() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Lets two seconds of posted main-looper work run before the permission result is
        // delivered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Every permission the splash asks for is granted, and the result array is all zeros,
        // which equals PERMISSION_GRANTED for each entry.
        shadowOf(app).grantPermissions(SplashActivity.permissions());
        splash.onRequestPermissionsResult(SplashActivity.REQUEST_PERMISSIONS, SplashActivity.permissions(), new int[SplashActivity.permissions().length]);
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    /** Asked again with some already granted, only the rest are requested; an interrupted ask is a refusal. */
    @Test
    public void aRepeatedAskRequestsTheMissingAndAnInterruptedOneIsNoGrant() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // CAMERA is already granted and READ_CONTACTS is flagged for a rationale, so only
        // READ_CONTACTS should be requested.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, true);
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS};
        // CHECK_PERMISSONS_REQUEST is the return value when a request had to be made; the shadow
        // records exactly what was asked.
        assertEquals(PermissionManager.CHECK_PERMISSONS_REQUEST, PermissionManager.checkPermissionWithRequest(splash, true, asked, 2, null));
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS}, shadowOf(splash).getLastRequestedPermission().requestedPermissions);

        // Empty name and result arrays are what Android delivers when a request is cut short. The
        // splash answers with the permission_tip toast.
        splash.onRequestPermissionsResult(SplashActivity.REQUEST_PERMISSIONS, new String[0], new int[0]);
        assertEquals(app.getString(cn.l11.selnorex.pedometer.activity.R.string.permission_tip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registeringThenLoggingInReachesTheMainScreen() throws Exception {
        RegActivity reg = Robolectric.buildActivity(RegActivity.class).setup().get();
        reg.<android.widget.EditText>findViewById(cn.l11.selnorex.pedometer.activity.R.id.et_email).setText("ann@example.org");
        reg.<android.widget.EditText>findViewById(cn.l11.selnorex.pedometer.activity.R.id.et_password).setText("pw1");
        reg.<android.widget.EditText>findViewById(cn.l11.selnorex.pedometer.activity.R.id.et_name).setText("Ann");
        // The server-side registration completes asynchronously and then hands over to
        // LoginActivity, hence the wait in nextStarted().
        reg.findViewById(cn.l11.selnorex.pedometer.activity.R.id.btn_register).performClick();
        Intent toLogin = nextStarted(reg);
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

        // The intent that started LoginActivity is passed on, and login reaches MainActivity
        // without anything being typed into the form.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        Intent toMain = nextStarted(login);
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        assertEquals("ann@example.org", ConfigHelper.getSharePref(app, "setting", "CURRENT_EMAIL_ITEM", ConfigHelper.DATA_STRING));
        // After login, YEAR_ITEM reads 1990 even though registration set no year.
        assertEquals(1990, ConfigHelper.getSharePref(app, "setting", "YEAR_ITEM", ConfigHelper.DATA_INT));
        // Only the "token-" prefix of the stored access token is checked.
        assertTrue(((String) ConfigHelper.getSharePref(app, "setting", "access_token_key", ConfigHelper.DATA_STRING)).startsWith("token-"));
    }

    @Test
    public void aWrongPasswordStaysOnLogin() throws Exception {
        // This account exists only with the password "right", so the login below must fail.
        server.addAccount("u1", "right").profile.put("mail", "bob@example.org");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.et_email.setText("bob@example.org");
        login.et_password.setText("wrong");
        login.btn_login.performClick();
        // Waits for a toast because the server reply is asynchronous. No screen is started, and
        // the server's message text is shown as it came.
        ServiceHost.waitFor(() -> ShadowToast.getLatestToast() != null, 30000);
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("wrong email or password", ShadowToast.getTextOfLatestToast());

        // An empty password is rejected with login_empty, and this is checked straight after the
        // click without any wait.
        login.et_password.setText("");
        login.btn_login.performClick();
        assertEquals(app.getString(cn.l11.selnorex.pedometer.activity.R.string.login_empty), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void syncFillsTheRingsAndTheSleepToggleRunsItsTimer() throws Exception {
        StandInWatch watch = new StandInWatch("VIBE", "C0:11:22:33:44:66");
        long morning = TimesrUtils.getTimesMorning(Calendar.getInstance());
        // Both records are stamped shortly after the day's start. Their second fields sum to 2000,
        // the expected cur_steps_total, and their third fields sum to 1500, which appears as 1.5
        // in cur_dis_total.
        watch.sportRecords.add(new long[]{morning + 60, 1500, 1100, 60, 20});
        watch.sportRecords.add(new long[]{morning + 90, 500, 400, 20, 5});
        ConfigHelper.setSharePref(app, "setting", "MAC_KEY", watch.mac);
        ConfigHelper.setSharePref(app, "setting", "CURRENT_BIND_DEVICE_ITEM", "VIBE");
        // BluetoothLeL38IService is made bindable because the stored device is a VIBE.
        host.bindable(BluetoothLeL38IService.class);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        host.run();

        // A sync click followed by a host run pulls both records and writes the day's totals.
        main.syn.performClick();
        host.run();
        assertEquals(2000, ConfigHelper.getSharePref(app, "setting", "cur_steps_total", ConfigHelper.DATA_INT));
        assertEquals(1.5f, (Float) ConfigHelper.getSharePref(app, "setting", "cur_dis_total", ConfigHelper.DATA_FLOAT), 0.001f);

        // The first click turns auto sleep on and creates sleepTimer; the second click clears the
        // timer and stores false.
        main.tgbt_sleep.performClick();
        host.run();
        assertTrue((Boolean) ConfigHelper.getSharePref(app, "setting", "AUTOSLEEP_SW_ITEM_KEY", ConfigHelper.DATA_BOOLEAN));
        assertNotNull(main.sleepTimer);
        main.tgbt_sleep.performClick();
        host.run();
        assertNull(main.sleepTimer);
        assertFalse((Boolean) ConfigHelper.getSharePref(app, "setting", "AUTOSLEEP_SW_ITEM_KEY", ConfigHelper.DATA_BOOLEAN));
        // Destroys the activity so its timer and binding end with the test.
        controller.destroy();
    }

    @Test
    public void theBringToFrontBroadcastWithNoTaskOpensTheMainScreen() {
        // When no task exists, the receiver starts MainActivity itself, which shows up on the
        // application's shadow rather than on an activity's.
        new MoveTaskToForntReceiver().onReceive(app, new Intent(MoveTaskToForntReceiver.class.getName()));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theWatchButtonLeadsToTheBoundModelsSettings() {
        // Both services are made bindable before either MainActivity is built.
        host.bindable(BluetoothLeL38IService.class, BluetoothLeService.class);
        MainActivity unbound = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no MAC_KEY stored, the device button leads to model selection.
        unbound.findViewById(cn.l11.selnorex.pedometer.activity.R.id.btn_device).performClick();
        assertEquals(SelectDeviceActivity.class.getName(), shadowOf(unbound).getNextStartedActivity().getComponent().getClassName());

        // Once a SWIPE is stored as bound, the same button opens SetUpDeviceActivity, and its
        // advanced button then opens AdvancedActivity.
        ConfigHelper.setSharePref(app, "setting", "MAC_KEY", "C0:11:22:33:44:88");
        ConfigHelper.setSharePref(app, "setting", "CURRENT_BIND_DEVICE_ITEM", "SWIPE");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(cn.l11.selnorex.pedometer.activity.R.id.btn_device).performClick();
        Intent setUp = shadowOf(main).getNextStartedActivity();
        assertEquals(SetUpDeviceActivity.class.getName(), setUp.getComponent().getClassName());
        SetUpDeviceActivity older = Robolectric.buildActivity(SetUpDeviceActivity.class, setUp).setup().get();
        older.findViewById(cn.l11.selnorex.pedometer.activity.R.id.btn_advanced).performClick();
        assertEquals(AdvancedActivity.class.getName(), shadowOf(older).getNextStartedActivity().getComponent().getClassName());
    }
}
