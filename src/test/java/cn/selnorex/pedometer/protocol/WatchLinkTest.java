package cn.selnorex.pedometer.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import apps.utils.ConfigHelper;
import cn.selnorex.pedometer.model.SleepData;
import cn.selnorex.pedometer.protocol.AboutSetting.UpgradeMode;
import cn.selnorex.pedometer.protocol.AboutSetting.VibrationIntensionSetting;
import cn.selnorex.pedometer.protocol.AboutSportSleep.AutoSleep;
import cn.selnorex.pedometer.service.BluetoothLeL38IService;
import cn.selnorex.pedometer.service.DBService;
import cn.selnorex.pedometer.service.SynBlueToothDataL38iService;
import host.ServiceHost;
import watch.StandInWatch;

@RunWith(RobolectricTestRunner.class)
public class WatchLinkTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ServiceHost host = new ServiceHost();
    /**
     * Each entry is "ok" or "failed" followed by the decimal command code, in the order the
     * callbacks ran.
     */
    private final List<String> results = new ArrayList<>();
    private StandInWatch watch;

    private final IResultCallback callback = new IResultCallback() {
        @Override
        public void onSuccess(Leaf leaf) {
            // On success the link is told to send the next queued command; without this call every
            // later command in the queue would stay unsent.
            BluetoothUtil.getInstance().continueSend();
            results.add("ok " + leaf.getCommandCode());
        }

        @Override
        public void onFaild(Leaf leaf) {
            results.add("failed " + leaf.getCommandCode());
        }
    };

    @Before
    public void connect() {
        ServiceHost.freshLinks();
        watch = new StandInWatch("VIBE", "C0:11:22:33:44:55");
        watch.switches = new byte[]{(byte) 0x5A, 0x02}; // autoSync, sleepState, incoming, sms; calendar
        ConfigHelper.setSharePref(app, "setting", "MAC_KEY", watch.mac);
        host.bindable(BluetoothLeL38IService.class);
        BluetoothUtil.getInstance().startBroadcast();
        host.run();
    }

    /** Chunks as the link broadcasts the watch's notifications; a null chunk carries no data. */
    private void fromWatch(String action, byte[]... chunks) {
        for (byte[] chunk : chunks) {
            app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()).putExtra(BluetoothLeL38IService.EXTRA_DATA, chunk));
        }
        // A single host run after all chunks lets the link see them as one sequence, so a chunk
        // can complete or overrun the frame begun by the one before.
        host.run();
    }

    /** The first 20 bytes of a frame of cmd and action that says it carries 16 bytes. */
    private static byte[] longFrameStart(int cmd, int action) {
        // The header takes 5 bytes, so a frame claiming 16 payload bytes is 22 bytes with its end
        // byte; the 15 payload bytes here fit in one 20-byte chunk, and any further 20-byte chunk
        // overruns it.
        byte[] start = new byte[20];
        start[0] = 0x6F;
        start[1] = (byte) cmd;
        start[2] = (byte) action;
        start[3] = 16;
        return start;
    }

    @Test
    public void onConnectTheSwitchesLandInThePrefs() {
        // The link counts as connected once the handshake in connect is done.
        assertTrue(BluetoothUtil.getInstance().getConnStatus());
        assertEquals(true, ConfigHelper.getSharePref(app, "setting", "NOTI_CALLSW_ITEM_KEY", ConfigHelper.DATA_BOOLEAN));
        assertEquals(true, ConfigHelper.getSharePref(app, "setting", "AUTOSLEEP_KEY", ConfigHelper.DATA_BOOLEAN));
        assertEquals(true, ConfigHelper.getSharePref(app, "setting", "NOTI_CALSW_ITEM_KEY", ConfigHelper.DATA_BOOLEAN));
        // The missed-call switch is the one whose bit is clear in the first switch byte, so it
        // reads false.
        assertEquals(false, ConfigHelper.getSharePref(app, "setting", "NOTI_MISCALLSW_ITEM_KEY", ConfigHelper.DATA_BOOLEAN));
    }

    @Test
    public void settingsReachTheWatchAndARefusalDoesNotBlockTheQueue() {
        // Command 0x10, which is 16 in the results, is refused by the watch.
        watch.refused.add(0x10);
        BluetoothUtil.getInstance().send(new VibrationIntensionSetting(callback, 1, 3));
        BluetoothUtil.getInstance().send(new AutoSleep(callback, 5, (byte) 22, (byte) 30, (byte) 7, (byte) 0, (byte) 1));
        host.run();
        // Only the refusal is reported; the queued auto-sleep command gets no callback at all.
        assertEquals("[failed 16]", results.toString());
        // a refusal clears what was queued behind it; the next command goes out
        BluetoothUtil.getInstance().send(new AutoSleep(callback, 5, (byte) 22, (byte) 30, (byte) 7, (byte) 0, (byte) 1));
        host.run();
        // 88 is 0x58, the auto-sleep command.
        assertEquals("[failed 16, ok 88]", results.toString());
        assertEquals(22, watch.settings.get(0x58)[0]);
        // a query reads back what the watch holds
        BluetoothUtil.getInstance().send(new AutoSleep(callback, 1, 0));
        host.run();
        // The query's reply sets the global wake-up hour to the 7 the earlier command stored.
        assertEquals(7, GlobalVar.quitSleepHour);
    }

    @Test
    public void syncMovesRecordsIntoTheStoreAndAsksForMissingOnes() {
        // Record times fall about 20000 s in the past, so each one is a past time for the sync.
        long t = System.currentTimeMillis() / 1000 - 20000;
        for (int i = 0; i < 4; i++) {
            // Sport record i has 100 + i steps, so the four records total 100 + 101 + 102 + 103 =
            // 406.
            watch.sportRecords.add(new long[]{t + 600L * i, 100 + i, 70, 5, 10});
            watch.sleepRecords.add(new long[]{t + 900L * i, i % 3});
        }
        // The watch leaves out record 1 the first time it is asked, so the sync must notice the
        // gap and ask again to end with four of each.
        watch.leaveOutOnce.add(1);
        app.startService(new Intent(app, SynBlueToothDataL38iService.class));
        host.run();

        DBService db = new DBService(app);
        assertEquals(4, db.getSportsDataCount());
        int steps = 0;
        for (cn.selnorex.pedometer.model.SportsData d : db.getAllSportsDataList()) {
            steps += d.sport_steps;
        }
        assertEquals(406, steps);
        List<SleepData> sleep = db.getSleepDataList();
        assertEquals(4, sleep.size());
        // Sleep times go in as seconds and come back as milliseconds.
        assertEquals((t + 900) * 1000, sleep.get(1).sleep_time_stamp);
        // The last broadcast sent must be the sync-finished one, and it must report success.
        Intent finished = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(SynBlueToothDataL38iService.ACTION_SYNC_FINISHED, finished.getAction());
        assertTrue(finished.getBooleanExtra(SynBlueToothDataL38iService.EXTRA_SUCCESS, false));
    }

    @Test
    public void watchKeysReachThePhone() {
        // Key 3 must become the "next" music command.
        watch.pressMusicKey(3);
        host.run();
        Intent music = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("com.android.music.musicservicecommand".equals(i.getAction())) {
                music = i;
            }
        }
        assertEquals("next", music.getStringExtra("command"));

        // the phone's alarm sound
        Uri alarmSound = Uri.parse("content://media/internal/audio/media/1");
        RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM, alarmSound);
        // The media shadow needs info for the alarm URI before the alarm sound can be prepared.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, alarmSound), new ShadowMediaPlayer.MediaInfo(1000, 0));
        Robolectric.buildActivity(Activity.class).setup();
        // Finding the phone opens an alert dialog, and stopping the search dismisses the same
        // dialog.
        watch.findPhone(true);
        host.run();
        AlertDialog alarm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alarm.isShowing());
        watch.findPhone(false);
        host.run();
        assertFalse(alarm.isShowing());
    }

    @Test
    public void aBrokenOrEmptyReplyDoesNotStopTheLink() {
        // a reply longer than it says is dropped
        fromWatch(BluetoothLeL38IService.ACTION_DATA_AVAILABLE, longFrameStart(0x10, 0x80), new byte[20]);
        // This command succeeds, which shows that the overrunning reply was dropped without
        // blocking the queue.
        BluetoothUtil.getInstance().send(new VibrationIntensionSetting(callback, 1, 3));
        host.run();
        assertEquals("[ok 16]", results.toString());
        // an empty answer to the upgrade-mode query is a failure
        watch.settings.put(0x0E, new byte[0]);
        BluetoothUtil.getInstance().send(new UpgradeMode(callback, 1, 0));
        host.run();
        assertEquals("[ok 16, failed 14]", results.toString());
    }

    @Test
    public void watchFramesAfterABrokenOneStillWork() {
        AudioManager audio = app.getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        String function = BluetoothLeL38IService.ACTION_DATA_OTHER_FUNCTION_AVAILABLE;
        // no data, a short frame, then a frame longer than it says: all dropped
        fromWatch(function, null, new byte[]{0x6F, (byte) 0x8F}, longFrameStart(0xD0, 0x71), new byte[20]);
        // the watch sets the volume to 2 %
        fromWatch(function, new byte[]{0x6F, (byte) 0xD0, 0x71, 0x02, 0x00, 0x04, 0x02, (byte) 0x8F});
        watch.pressMusicKey(3);
        host.run();
        // The well-formed volume frame still takes effect after the broken ones, and the music
        // volume starts at 7 and drops to 0.
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        List<String> commands = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("com.android.music.musicservicecommand".equals(i.getAction())) {
                commands.add(i.getStringExtra("command"));
            }
        }
        // Exactly one music command is broadcast, so the broken frames caused no key events.
        assertEquals("[next]", commands.toString());
    }
}
