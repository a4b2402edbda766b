/*
 * Robolectric tests of the app's server calls against a VendorServer on loopback, which the app's
 * own URLs reach through the JVM proxy that start() sets. Before each test an account u1 exists
 * and is saved as the current user, so routes that look up userId find it. downloadSleep()
 * triggers the sleep download through DBService and runs the download service it starts, then
 * returns the action of the first broadcast. get() makes a plain HTTP GET with userId=u1 and hands
 * the raw reply to HttpResDataService.commonParse, whose result 0 the tests expect.
 */
package cn.selnorex.pedometer.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apps.utils.ConfigHelper;
import apps.utils.HttpUtil;
import apps.utils.StringUtil;
import cn.selnorex.pedometer.model.RemindNotesData;
import host.ServiceHost;
import vendor.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class ServerDataTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private VendorServer server;

    @Before
    public void start() throws Exception {
        server = new VendorServer().start();
        server.addAccount("u1", "pw");
        // Must match the server account; an unknown userId gets result "1" from the routes.
        ConfigHelper.setCommonSharePref(app, "setting", "CURRENT_USERID_ITEM", "u1");
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Asks for days not yet local, runs the download service so started, returns its broadcast. */
    private String downloadSleep() throws Exception {
        new DBService(app).getSleepCacheDataList("2024-01-01", "2024-01-02", new int[1]);
        Intent started = shadowOf(app).getNextStartedService();
        // The service is built by hand rather than through ServiceHost, so the test keeps the
        // instance for its isStoppedBySelf check.
        DownloadSleepDataService service = Robolectric.buildService(DownloadSleepDataService.class, started).create().startCommand(0, 1).get();
        // a failure broadcasts at once; the OK goes out 100 ms after the service stops itself
        ServiceHost.waitFor(() -> shadowOf(service).isStoppedBySelf() || !shadowOf(app).getBroadcastIntents().isEmpty(), 30000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Only the first broadcast is read, whether it is the fail action or the OK one.
        return shadowOf(app).getBroadcastIntents().get(0).getAction();
    }

    private String get(String url) {
        HttpUtil http = new HttpUtil(app);
        http.httpGetReq(url + "?userId=u1");
        return http.httpResponseResult;
    }

    @Test
    public void serverErrorBroadcastsFail() throws Exception {
        // An HTTP 500 on the sleep route, so the download is expected to broadcast
        // DOWNLOAD_DATA_FAIL.
        server.failRoute("/selnorex/api/sleep/total", 500);
        assertEquals(DownloadSleepDataService.DOWNLOAD_DATA_FAIL, downloadSleep());
    }

    @Test
    public void goalsFromTheServerAreStored() {
        server.setGoals("u1", 7, 9000, 6, 45, 400);
        assertEquals(0, new HttpResDataService(app).commonParse(0, get(StringUtil.getGogalStr(app)), "6"));
        // The server's steps goal of 9000 and sleep goal of 7 are expected in these pref keys; the
        // other goals are not checked.
        assertEquals(9000, ConfigHelper.getSharePref(app, "setting", "total_target_steps_key", ConfigHelper.DATA_INT));
        assertEquals(7, ConfigHelper.getSharePref(app, "setting", "total_target_sleep_key", ConfigHelper.DATA_INT));
    }

    @Test
    public void remindersFromTheServerAreStored() {
        int id = server.addReminder("u1", "00000011", "22:30", "1100000", "bed", true);
        assertEquals(0, new HttpResDataService(app).commonParse(0, get(StringUtil.getRemindStr(app)), "10"));
        RemindNotesData r = new DBService(app).getRemindNotesList().get(0);
        // The expected row stores the repeat string reversed (1100000 becomes 0000011), the type
        // code as 2, the time split into hours and minutes, and status on as 1.
        assertEquals(id + ",2,22:30,0000011,1", r.remind_id + "," + r.remind_type + "," + r.remind_time_hours
                + ":" + r.remind_time_minutes + "," + r.remind_week + "," + r.remind_set_ok);
    }
}
