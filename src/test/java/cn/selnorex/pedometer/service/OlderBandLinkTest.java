/*
 * Robolectric tests that bind one band model at a time (SWIPE, TOUCH, LITE, TIME) and check what
 * reaches it from phone call states, the SMS inbox and a notification broadcast, plus one test of
 * a data sync. setUp installs the phone providers, adds the contact Alice at 5551234, creates a
 * StandInWatch and saves its MAC as the bound address, and makes BluetoothLeService bindable. Each
 * test then calls bind(), which stores the model and the chosen switches before starting the push
 * service. Tests call later() after each phone event so the service's delayed pushes run, then
 * read the results from the OlderBand that bind() returns.
 */
package cn.selnorex.pedometer.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

import apps.utils.ConfigHelper;
import apps.utils.PublicData;
import cn.selnorex.pedometer.application.GlobalApp;
import host.PhoneProviders;
import host.ServiceHost;
import watch.OlderBand;
import watch.StandInWatch;

@RunWith(RobolectricTestRunner.class)
public class OlderBandLinkTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ServiceHost host = new ServiceHost();
    private StandInWatch watch;

    @Before
    public void setUp() {
        // A static flag; it is reset here so that a link left up by an earlier test in the same
        // JVM does not carry over.
        BluetoothLeService.isConnected = false;
        PhoneProviders.install();
        ContentValues alice = new ContentValues();
        alice.put("display_name", "Alice");
        alice.put("number", "5551234");
        // The insert is expected to turn the number 5551234 into "Alice" wherever the app looks up
        // a caller or SMS sender.
        app.getContentResolver().insert(Uri.parse("content://com.android.contacts/data"), alice);
        watch = new StandInWatch("SWIPE", "C0:11:22:33:44:66");
        // Stores the watch's MAC as the bound address, so the app's link aims at this watch.
        ConfigHelper.setSharePref(app, "setting", "MAC_KEY", watch.mac);
        // This has to run before the push service starts, so that its bindService call reaches a
        // live BluetoothLeService instance.
        host.bindable(BluetoothLeService.class);
    }

    @After
    public void stopPushing() {
        // Stopping the service and then running the host lets ServiceHost destroy it, so the next
        // test starts with no push service running.
        app.stopService(new Intent(app, MyPushMsgService.class));
        host.run();
    }

    /**
     * The model goes into prefs and PublicData.selectDeviceName, and each named switch is set to
     * true, all before the push service starts, so they are in place when it runs; host.run() then
     * creates the service and runs its start.
     */
    private OlderBand bind(String model, String... switchesOn) {
        ConfigHelper.setSharePref(app, "setting", "CURRENT_BIND_DEVICE_ITEM", model);
        PublicData.selectDeviceName = model;
        // With no names given, no switch is set; the Gmail test relies on this to begin with every
        // switch off.
        for (String key : switchesOn) {
            ConfigHelper.setSharePref(app, "setting", key, true);
        }
        GlobalApp.startPushService(app);
        host.run();
        return watch.older;
    }

    /** MyPushMsgService waits 1 s before a push and skips call states less than 0.5 s apart. */
    private void later() throws InterruptedException {
        // A real 600 ms sleep clears the 0.5 s call-state spacing. Then 2 s of main-looper time
        // covers the 1 s push delay, and host.run() handles any service starts or stops that this
        // causes.
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        host.run();
    }

    private void sms(String body) throws InterruptedException {
        // Defaults to Alice's number and the current time.
        sms("5551234", body, System.currentTimeMillis());
    }

    private void sms(String address, String body, long date) throws InterruptedException {
        ContentValues sms = new ContentValues();
        sms.put("address", address);
        sms.put("body", body);
        sms.put("date", date);
        // Type 1 is Telephony's inbox message type, and read 0 marks the message unread.
        sms.put("type", 1);
        sms.put("read", 0);
        // PhoneProviders.insert notifies observers of the inbox URI, and later() then gives the
        // app time to react.
        app.getContentResolver().insert(Uri.parse("content://sms/inbox"), sms);
        later();
    }

    @Test
    public void aCallOnASwipeShowsTheCallerUntilHangUp() throws InterruptedException {
        OlderBand band = bind("SWIPE", "NOTI_CALLSW_ITEM_KEY");
        ShadowTelephonyManager phone = shadowOf(app.getSystemService(TelephonyManager.class));
        // Waits once before ringing, so the initial idle state and the ringing state are more than
        // 0.5 s apart and neither is skipped.
        later();
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "5551234");
        later();
        assertEquals("Alice", band.callName);
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        later();
        // Going idle after ringing clears the caller shown on the band.
        assertNull(band.callName);
        // The last frame the watch received must equal these exact bytes.
        assertArrayEquals(new byte[]{0x6E, 1, 0x1D, 2, 0x40, 0, (byte) 0x8F}, watch.received.get(watch.received.size() - 1));
    }

    @Test
    public void aCallFromANumberNotInContactsShowsTheNumberOnATouch() throws InterruptedException {
        OlderBand band = bind("TOUCH", "NOTI_CALLSW_ITEM_KEY");
        later();
        // 5550000 has no contact row, so the test expects the bare number in place of a name.
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550000");
        later();
        assertEquals("5550000", band.callName);
    }

    @Test
    public void anUnreadSmsReachesALiteAsItsText() throws InterruptedException {
        OlderBand band = bind("LITE", "NOTI_SMSSW_ITEM_KEY");
        sms("Running late");
        // The text is the sender's contact name, then ": ", then the body.
        assertEquals("Alice: Running late", band.sms);
    }

    @Test
    public void readingTheNewestOfTwoUnreadSmsPushesNothingAgain() throws InterruptedException {
        OlderBand band = bind("LITE", "NOTI_SMSSW_ITEM_KEY");
        // "First" is dated 2 s earlier, so "Second" is the newest unread message.
        sms("5551234", "First", System.currentTimeMillis() - 2000);
        sms("Second");
        ContentValues read = new ContentValues();
        read.put("read", 1);
        app.getContentResolver().update(Uri.parse("content://sms/inbox"), read, "body = ?", new String[]{"Second"});
        // PhoneProviders.update sends no change notice, so the test notifies observers itself.
        app.getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
        later();
        // The band still holds "Second" after it was read, although "First" is still unread: no
        // older message is pushed in its place.
        assertEquals("Alice: Second", band.sms);
    }

    @Test
    public void anSmsOnASwipeCutsALongSenderNameTo30Bytes() throws InterruptedException {
        // The name is all ASCII, so 30 bytes is 30 characters, and substring(0, 30) ends at
        // "Bartholom".
        String name = "Maximilian Alexander Bartholomew Fitzgerald-Wright";
        ContentValues max = new ContentValues();
        max.put("display_name", name);
        max.put("number", "5556789");
        app.getContentResolver().insert(Uri.parse("content://com.android.contacts/data"), max);
        OlderBand band = bind("SWIPE", "NOTI_SMSSW_ITEM_KEY");
        sms("5556789", "Dinner is at eight tonight, bring the dessert", System.currentTimeMillis());
        // Only the sender is cut; the body arrives whole.
        assertEquals(name.substring(0, 30) + ": Dinner is at eight tonight, bring the dessert", band.sms);
    }

    @Test
    public void anUnreadSmsOlderThan30SecondsSendsNothingToASwipe() throws InterruptedException {
        OlderBand band = bind("SWIPE", "NOTI_SMSSW_ITEM_KEY");
        // Dated 60 s ago, which is past the 30 s age limit, so the test expects nothing on the
        // band.
        sms("5551234", "Sent a minute ago", System.currentTimeMillis() - 60000);
        assertNull(band.sms);
    }

    @Test
    public void anUnreadSmsReachesATimeAsTheUnreadCount() throws InterruptedException {
        OlderBand band = bind("TIME", "NOTI_SMSSW_ITEM_KEY");
        sms("On my way");
        // A TIME band gets a count rather than text: one unread message, stored under key 0x08.
        assertEquals(Integer.valueOf(1), band.counts.get(0x08));
    }

    @Test
    public void aGmailNotificationRaisesTheEmailCountOnlyWhenItsSwitchIsOn() throws InterruptedException {
        OlderBand band = bind("TOUCH");
        // The broadcast's "event" extra carries the Gmail package name.
        Intent posted = new Intent("com.selnorex.new_notification_l28h").putExtra("event", "com.google.android.gm");
        app.sendBroadcast(posted);
        later();
        // With the email switch off, the watch received no frame at all.
        assertTrue(watch.received.isEmpty());
        ConfigHelper.setSharePref(app, "setting", "NOTI_EMAILSW_ITEM_KEY", true);
        app.sendBroadcast(posted);
        later();
        // Expects 2 even though only the second broadcast was sent with the switch on.
        assertEquals(Integer.valueOf(2), band.counts.get(0x01));
    }

    @Test
    public void aSyncStoresTheBandsRecordsAndSaysSo() {
        // t is in seconds, 20000 s back, so all three records of each kind lie in the past.
        long t = System.currentTimeMillis() / 1000 - 20000;
        for (int i = 0; i < 3; i++) {
            // Sport records start 600 s apart and sleep records 900 s apart; i % 3 gives the sleep
            // values 0, 1 and 2.
            watch.sportRecords.add(new long[]{t + 600L * i, 100 + i, 70, 5, 10});
            watch.sleepRecords.add(new long[]{t + 900L * i, i % 3});
        }
        // The sync service is started directly; host.run() creates it and delivers its start.
        app.startService(new Intent(app, SynBlueToothDataService.class));
        host.run();

        DBService db = new DBService(app);
        assertEquals(3, db.getSportsDataCount());
        assertEquals(3, db.getSleepDataList().size());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the last broadcast is checked: it must be the sync-finished action with success
        // true, and isSyncing must be false again once it is sent.
        Intent finished = sent.get(sent.size() - 1);
        assertEquals(SynBlueToothDataService.ACTION_SYNC_FINISHED, finished.getAction());
        assertTrue(finished.getBooleanExtra("success", false));
        assertFalse(SynBlueToothDataService.isSyncing);
    }
}
