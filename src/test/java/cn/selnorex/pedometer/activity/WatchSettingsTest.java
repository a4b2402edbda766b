package cn.selnorex.pedometer.activity;

import static cn.selnorex.pedometer.activity.OlderBandSettingsTest.progressShowing;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSurfaceView;

import apps.utils.CaremaUtil;
import apps.utils.ConfigHelper;
import cn.l11.selnorex.pedometer.activity.R;
import cn.selnorex.pedometer.protocol.BluetoothUtil;
import cn.selnorex.pedometer.service.BluetoothLeL38IService;
import host.ServiceHost;
import watch.StandInWatch;

/** The L38i settings screens and the remote camera with the stand-in watch. */
@RunWith(RobolectricTestRunner.class)
public class WatchSettingsTest {
    /**
     * Shared prefs live in this application, so stored and the screens read and write the same
     * store.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ServiceHost host = new ServiceHost();
    private StandInWatch watch;

    @Before
    public void connect() {
        // Link state is reset first so that nothing queued by an earlier test leaks into this one.
        ServiceHost.freshLinks();
        watch = new StandInWatch("VIBE", "C0:11:22:33:44:88");
        // The service connects to whatever address is stored under MAC_KEY, so this must be set
        // before the service is bound.
        ConfigHelper.setSharePref(app, "setting", "MAC_KEY", watch.mac);
        host.bindable(BluetoothLeL38IService.class);
        BluetoothUtil.getInstance().startBroadcast();
        host.run();
    }

    /**
     * Builds the screen through onCreate to onResume, then runs the host so that the screen's
     * opening queries are answered before any view is read.
     */
    private <T extends Activity> T open(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        host.run();
        return activity;
    }

    /**
     * The save button only queues commands; the host run delivers them and the watch's replies, so
     * the prefs are settled once this returns.
     */
    private void save(Activity screen) {
        screen.findViewById(R.id.tv_save).performClick();
        host.run();
    }

    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /**
     * Reads an int setting; the cast assumes ConfigHelper returns an Integer for DATA_INT.
     */
    private int stored(String key) {
        return (Integer) ConfigHelper.getSharePref(app, "setting", key, ConfigHelper.DATA_INT);
    }

    @Test
    public void screensShowTheWatchsValuesAndStoreWhatItTakes() {
        // The seek bar must start from the value the watch reports, not from the prefs.
        watch.settings.put(0x10, new byte[]{4});
        VibrationActivity vibration = open(VibrationActivity.class);
        SeekBar strength = vibration.findViewById(R.id.sb_vibration);
        assertEquals(4, strength.getProgress());
        strength.setProgress(7);
        save(vibration);
        assertEquals(7, stored("VIBRATION_KEY"));

        HeartRateActivity heart = open(HeartRateActivity.class);
        type(heart, R.id.et_heart_limit, "170");
        save(heart);
        // The stored byte is signed, so it is masked with 0xff to read 170 back rather than -86.
        assertEquals(170, watch.settings.get(0x5D)[0] & 0xff);
        assertEquals(170, stored("HEART_RATE_LIMIT_KEY"));

        PresetSleepActivity sleep = open(PresetSleepActivity.class);
        type(sleep, R.id.et_sleep_cycle, "2");
        save(sleep);
        // Only the last byte comes from the screen; the other four are what the screen already
        // held for the sleep window.
        assertArrayEquals(new byte[]{22, 0, 7, 0, 2}, watch.settings.get(0x58));
        assertEquals(2, stored("SLEEP_REMIND_CYCLE_KEY"));

        AlertActivity alert = open(AlertActivity.class);
        type(alert, R.id.et_inactivity_start, "08:30");
        save(alert);
        assertEquals(8, watch.settings.get(0x5E)[2]);
        // The pref keeps minutes since midnight (8 * 60 + 30 = 510), while the watch frame carries
        // the hour in byte 2.
        assertEquals(8 * 60 + 30, stored("INACTIVITY_START_KEY"));

        WachFaceActivity face = open(WachFaceActivity.class);
        ((android.view.ViewGroup) face.findViewById(R.id.ll_face_formats)).getChildAt(1).performClick();
        save(face);
        // The second format is sent to the watch as index 1 but stored in the prefs as 2.
        assertEquals(1, watch.settings.get(0x05)[1]);
        assertEquals(2, stored("WATCH_FACE_KEY"));

        NotificationL38iActivity notes = open(NotificationL38iActivity.class);
        notes.findViewById(R.id.noti_all_btn).performClick();
        save(notes);
        // Only the three bits under the mask are checked, so the other switches may take any
        // value.
        assertEquals(0x70, watch.switches[0] & 0x70);
        assertEquals(true, ConfigHelper.getSharePref(app, "setting", "NOTI_ALLSW_ITEM_KEY", ConfigHelper.DATA_BOOLEAN));
        // Once every save has its answer, no progress dialog may remain.
        assertFalse(progressShowing());
    }

    @Test
    public void aRefusingOrSilentWatchLeavesTheOldValue() {
        VibrationActivity vibration = open(VibrationActivity.class);
        // The refusal is set after the screen opens, so the opening query still succeeds and only
        // the save is refused.
        watch.refused.add(0x10);
        ((SeekBar) vibration.findViewById(R.id.sb_vibration)).setProgress(9);
        save(vibration);
        // The pref is never written, so it still reads -1, and the bar goes back to 0 rather than
        // staying at 9.
        assertEquals(-1, stored("VIBRATION_KEY"));
        assertEquals(0, ((SeekBar) vibration.findViewById(R.id.sb_vibration)).getProgress());
        assertFalse(progressShowing());

        NotificationL38iActivity notes = open(NotificationL38iActivity.class);
        watch.silent.add(0x90);
        CompoundButton sms = notes.findViewById(R.id.noti_sms_btn);
        sms.performClick();
        save(notes);
        // With no reply, the progress dialog stays up until the screen's own timeout elapses.
        assertTrue(progressShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(WatchSettingsActivity.NO_ANSWER_MS));
        assertFalse(progressShowing());
        // After the timeout the switch is unchecked again and the pref stays false.
        assertFalse(sms.isChecked());
        assertEquals(false, ConfigHelper.getSharePref(app, "setting", "NOTI_SMSSW_ITEM_KEY", ConfigHelper.DATA_BOOLEAN));

        watch.silent.clear(); // the change given up on never reaches the watch; the next one goes at once
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(WatchSettingsActivity.NO_ANSWER_MS));
        // The command given up on must not have been sent late once the watch stopped staying
        // silent.
        assertFalse(watch.settings.containsKey(0x90));
        sms.performClick();
        save(notes);
        assertEquals(true, ConfigHelper.getSharePref(app, "setting", "NOTI_SMSSW_ITEM_KEY", ConfigHelper.DATA_BOOLEAN));
    }

    @Test
    public void theWatchsShutterSavesAPicture() {
        CameraActivity camera = open(CameraActivity.class);
        // The fake holder does not report surface events by itself, so every registered callback
        // is called by hand.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) camera.findViewById(R.id.sv_preview)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        watch.pressShutter();
        // Main-looper tasks run one at a time until the picture has a path, so the test stops
        // before any later message runs.
        while (camera.filePath == null) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceDestroyed(holder); // the screen leaves before the saved picture's message runs
        }
        host.run();
        // The key spelling is the one the camera code writes.
        String path = (String) ConfigHelper.getSharePref(app, "setting", "PICTURE_FILE_PATh", ConfigHelper.DATA_STRING);
        assertTrue(new File(path).isFile());
        // The last frame sent to the watch must be this exact one, even though the surface is
        // already gone when the message runs.
        assertArrayEquals(new byte[]{0x6F, 0x01, (byte) 0x81, 0x02, 0x00, (byte) 0xD1, 0x00, (byte) 0x8F},
                watch.received.get(watch.received.size() - 1));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPhotoComesBackAsItsImageText() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // The picture is written where showPic reads it from.
        try (FileOutputStream out = new FileOutputStream(CaremaUtil.getImgPath())) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        byte[] image = Base64.decode(CaremaUtil.showPic(screen, null, new ImageView(screen)), Base64.NO_WRAP);
        // The 16-pixel source comes back 4 pixels wide, since 16 / 4 = 4.
        assertEquals(4, BitmapFactory.decodeByteArray(image, 0, image.length).getWidth()); // a quarter a side
    }
}
