/*
 * Robolectric tests of the L38i push path with a bound TX_81 watch: call states, a new SMS, app
 * notifications and the auto-sync check. Setup runs in a fixed order: phone providers and the
 * Alice contact, fresh link singletons, the watch and its enabled switches, the bound model in
 * prefs and PublicData, BluetoothLeL38IService made bindable, and the push service started and
 * run, all before BluetoothUtil.startBroadcast(). Each test then drives one event through
 * ServiceHost and reads what the watch recorded. That record is kept in watch.call, watch.sms and
 * watch.counts, and the counts are indexed by the Commands.MSGPUSHTYPE_* values.
 */
package cn.selnorex.pedometer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

import apps.utils.ConfigHelper;
import apps.utils.PublicData;
import cn.selnorex.pedometer.application.GlobalApp;
import cn.selnorex.pedometer.protocol.BluetoothUtil;
import cn.selnorex.pedometer.protocol.Commands;
import host.PhoneProviders;
import host.ServiceHost;
import watch.StandInWatch;

@RunWith(RobolectricTestRunner.class)
public class PushToWatchTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ServiceHost host = new ServiceHost();
    private StandInWatch watch;
    private ShadowTelephonyManager phoneState;

    @Before
    public void startWithABoundWatch() {
        PhoneProviders.install();
        ContentValues alice = new ContentValues();
        alice.put("display_name", "Alice");
        alice.put("number", "5551234");
        app.getContentResolver().insert(Uri.parse("content://com.android.contacts/data"), alice);
        // Creates fresh BluetoothUtil and OtherFunctionUtil instances before anything binds, so
        // link state from an earlier test does not leak in.
        ServiceHost.freshLinks();
        watch = new StandInWatch("TX_81", "C0:11:22:33:44:55");
        watch.switches = new byte[]{(byte) 0xF0, 0}; // incoming call, missed call, SMS, social
        ConfigHelper.setSharePref(app, "setting", "MAC_KEY", watch.mac);
        ConfigHelper.setSharePref(app, "setting", "CURRENT_BIND_DEVICE_ITEM", "TX_81");
        PublicData.selectDeviceName = "TX_81";
        // Must precede startPushService, so that the service's bind reaches a live
        // BluetoothLeL38IService.
        host.bindable(BluetoothLeL38IService.class);
        GlobalApp.startPushService(app);
        host.run(); // started before the link is up, so the first call state (idle) is not pushed
        // Called only once the push service is running, as the comment on host.run() above
        // requires.
        BluetoothUtil.getInstance().startBroadcast();
        host.run();
        // The shadow lets callState() set the phone state that the service's listener receives.
        phoneState = shadowOf(app.getSystemService(TelephonyManager.class));
    }

    @After
    public void stop() {
        // Stopping the service and then running the host destroys it through ServiceHost before
        // the next test.
        app.stopService(new Intent(app, MyPushMsgL38iService.class));
        host.run();
    }

    private void callState(int state, String number) throws InterruptedException {
        Thread.sleep(250); // the service skips call states closer than 200 ms
        phoneState.setCallState(state, number);
        host.run();
    }

    @Test
    public void aRingingCallShowsTheCallerAndAnAnsweredOneIsNotMissed() throws Exception {
        callState(TelephonyManager.CALL_STATE_RINGING, "5551234");
        // Index 0 of watch.call holds the caller's name, which the contact row resolves from
        // 5551234.
        assertEquals("Alice", watch.call.get(0));
        assertEquals(Arrays.asList(1), watch.counts.get((int) Commands.MSGPUSHTYPE_INCOMECALL));
        // No off-call count is sent while the phone is only ringing.
        assertNull(watch.counts.get((int) Commands.MSGPUSHTYPE_OFFCALL));
        callState(TelephonyManager.CALL_STATE_OFFHOOK, null);
        // The call is answered (OFFHOOK) and then ends (IDLE), which counts as an ended call, not
        // a missed one.
        callState(TelephonyManager.CALL_STATE_IDLE, null);
        assertEquals(Arrays.asList(1), watch.counts.get((int) Commands.MSGPUSHTYPE_OFFCALL));
        // Index 2 holds the number of a missed call, as the VIBE test shows, so null here means no
        // missed call was sent.
        assertNull(watch.call.get(2));
    }

    @Test
    public void aMissedCallOnVibeSendsTheNumberTheTimeAndTheCount() throws Exception {
        // Only PublicData changes; the prefs still name TX_81.
        PublicData.selectDeviceName = "VIBE";
        callState(TelephonyManager.CALL_STATE_RINGING, "5550000");
        // Going from ringing straight to idle, with no OFFHOOK in between, is the missed-call
        // case.
        callState(TelephonyManager.CALL_STATE_IDLE, null);
        assertEquals("5550000", watch.call.get(2));
        // The time uses the same yyyyMMdd'T'HHmmss form that the SMS test formats.
        assertTrue(watch.call.get(3).matches("\\d{8}T\\d{6}"));
        assertEquals(Arrays.asList(1), watch.counts.get((int) Commands.MSGPUSHTYPE_MISSCALL));
    }

    @Test
    public void aNewSmsSendsSenderBodyTimeAndTheUnreadCount() {
        long now = System.currentTimeMillis();
        ContentValues sms = new ContentValues();
        sms.put("address", "5551234");
        sms.put("body", "See you at 8");
        sms.put("date", now);
        sms.put("type", 1);
        sms.put("read", 0);
        app.getContentResolver().insert(Uri.parse("content://sms/inbox"), sms);
        // The provider's insert notifies the service's observer, and host.run() idles the looper
        // so the push goes out.
        host.run();
        assertEquals("Alice", watch.sms.get(0));
        assertEquals("See you at 8", watch.sms.get(1));
        // The time sent is the SMS's own date field, not the time it was pushed.
        assertEquals(new SimpleDateFormat("yyyyMMdd'T'HHmmss").format(new Date(now)), watch.sms.get(2));
        assertEquals(Arrays.asList(1), watch.counts.get((int) Commands.MSGPUSHTYPE_SMS));
    }

    @Test
    public void withAutoSyncOnAnIdleLinkStartsASyncRun() throws Exception {
        ConfigHelper.setSharePref(app, "setting", "AUTO_SYNC_KEY", true);
        ConfigHelper.setSharePref(app, "setting", PublicData.CURRENT_BIND_ID_ITEM, "SN1");
        PublicData.isSynningSportData = false;
        // Together with the switch, the bound id and isSynningSportData false, this sets up an
        // idle link on which the sync check can fire.
        BluetoothLeL38IService.lastSendCommandTime = 0; // no command for over a minute
        // A private static field, so setLong takes null as its target.
        Field checked = MyPushMsgL38iService.class.getDeclaredField("lastSyncCheckTimeStamp");
        checked.setAccessible(true);
        checked.setLong(null, 0); // nor a check
        // Polls for up to 20 s, idling the main looper every 20 ms, until some service has been
        // started.
        ServiceHost.waitFor(() -> shadowOf(app).peekNextStartedService() != null, 20000);
        assertEquals(SynBlueToothDataL38iService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void aWhatsAppNotificationRaisesItsCountAndTheSocialTotal() {
        NotificationMonitorService listener = Robolectric.setupService(NotificationMonitorService.class);
        Notification n = new Notification.Builder(app, "chat").setContentTitle("Bob").setContentText("hi").build();
        // Built once and posted twice, so both posts share a package, id 1 and a null tag.
        StatusBarNotification sbn = new StatusBarNotification("com.whatsapp", "com.whatsapp", 1, null, 0, 0, n,
                Process.myUserHandle(), null, 0);
        listener.onNotificationPosted(sbn);
        listener.onNotificationPosted(sbn); // the same message posted again counts once
        host.run();
        // Two values are recorded for the WhatsApp type, which the test's name calls its count and
        // the social total; both are 1 after the repeated post.
        assertEquals(Arrays.asList(1, 1), watch.counts.get((int) Commands.MSGPUSHTYPE_WHATSAPP));
        listener.onNotificationRemoved(sbn);
        host.run();
        // Removing the notification brings both values back to 0.
        assertEquals(Arrays.asList(0, 0), watch.counts.get((int) Commands.MSGPUSHTYPE_WHATSAPP));
    }

    @Test
    public void anEmailWithTheEmailSwitchOffSendsNoCount() {
        app.sendBroadcast(new Intent("com.selnorex.new_notification_l28h").putExtra("event", "com.google.android.gm"));
        host.run();
        // The email switch is never set in this class, so no email count is recorded at all.
        assertNull(watch.counts.get((int) Commands.MSGPUSHTYPE_EMAIL));
    }
}
