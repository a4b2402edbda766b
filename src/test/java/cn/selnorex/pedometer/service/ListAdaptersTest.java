/*
 * Builds rows from the friend, pending-request, stranger, reminder and workout list adapters and
 * checks each row's texts, its visibility and the views handed to click listeners. Listeners are
 * clicked::add, so a test reads the clicked views and their tags in the order the clicks happened.
 * The first test starts a local HTTP server and sets it as the JVM's HTTP proxy, so every image
 * URL an adapter loads is answered with one small PNG. Each adapter must then show no loaded
 * picture on a row recycled for a person without an icon.
 */
package cn.selnorex.pedometer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.l11.selnorex.pedometer.activity.R;
import cn.selnorex.pedometer.model.RemindNotesData;
import cn.selnorex.pedometer.model.StrangerData;
import cn.selnorex.pedometer.model.WorkoutsData;
import cn.selnorex.pedometer.model.WorkoutsListViewAdpter;
import host.ServiceHost;

@RunWith(RobolectricTestRunner.class)
public class ListAdaptersTest {
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
    /**
     * Every adapter under test inflates its rows with this context.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Shared by every listener passed in; a test clears it before it reads new clicks.
     */
    private final List<View> clicked = new ArrayList<View>();

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static StrangerData person(String name, String accountId, int ddStatus, String rank, String steps) {
        StrangerData p = new StrangerData();
        p.userName = name;
        p.accountId = accountId;
        p.ddStatus = ddStatus;
        p.rank = rank;
        p.sportsStep = steps;
        return p;
    }

    private static Drawable picture(View row) {
        return ((ImageView) row.findViewById(R.id.ci_pic)).getDrawable();
    }

    /** Row 0 asks for its person's picture and is recycled for row 1, who has none, before it arrives. */
    private static View recycledBeforeThePictureArrives(BaseAdapter adapter) throws Exception {
        // Both views are bound to position 0, so "same" starts the same picture load and shows
        // when that load has finished.
        View row = adapter.getView(0, null, null), same = adapter.getView(0, null, null);
        // The first view is recycled for position 1 while its load is still in flight.
        adapter.getView(1, row, null);
        // Waits up to 30 s for the untouched view to get its picture, so by the time this returns
        // the recycled row's load has also had time to finish.
        ServiceHost.waitFor(() -> picture(same) instanceof GlideDrawable, 30000);
        return row;
    }

    @Test
    public void aRecycledRowShowsNoPictureOfItsEarlierPerson() throws Exception {
        // Port 0 gives any free port on the loopback address.
        HttpServer images = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        images.createContext("/", x -> {
            x.sendResponseHeaders(200, PNG.length);
            x.getResponseBody().write(PNG);
            x.close();
        });
        images.start();
        // Plain HTTP requests go through the proxy, so the server answers for any host named in a
        // URL.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(images.getAddress().getPort()));
        try {
            StrangerData ann = person("Ann", "ann@x", 1, "1", "9200");
            List<StrangerData> people = Arrays.asList(ann, person("Bob", "bob@x", 1, "2", "7100"));
            ann.iconUrl = "1.png";
            assertFalse(picture(recycledBeforeThePictureArrives(new FriendAdapter(context, people))) instanceof GlideDrawable);
            ann.iconUrl = "http://images.example/2.png";
            assertFalse(picture(recycledBeforeThePictureArrives(new PendingFriendAdapter(context, people, clicked::add))) instanceof GlideDrawable);
            ann.iconUrl = "http://images.example/3.png";
            assertFalse(picture(recycledBeforeThePictureArrives(new StrangerAdapter(context, "me@x", people, clicked::add))) instanceof GlideDrawable);
        } finally {
            // The server is stopped even when an assertion fails.
            images.stop(0);
        }
    }

    @Test
    public void friendRequestAndStrangerRows() {
        List<StrangerData> friends = Arrays.asList(person("Ann", "ann@x", 2, "1", "9200"), person("Bob", "bob@x", 2, "2", "7100"));
        FriendAdapter board = new FriendAdapter(context, friends);
        for (int i = 0; i < friends.size(); i++) {
            View row = board.getView(i, null, null);
            assertEquals(friends.get(i).rank + friends.get(i).userName + friends.get(i).sportsStep,
                    text(row, R.id.tv_ranking) + text(row, R.id.tv_name) + text(row, R.id.tv_step));
            // no avatar URL: the default icon stands in
            assertEquals(View.VISIBLE, row.findViewById(R.id.iv_account_icon).getVisibility());
        }

        PendingFriendAdapter requests = new PendingFriendAdapter(context, friends, clicked::add);
        View second = requests.getView(1, null, null);
        assertEquals("Bob", text(second, R.id.tv_name));
        second.findViewById(R.id.btn_accept).performClick();
        second.findViewById(R.id.btn_refuse).performClick();
        assertEquals(R.id.btn_accept, clicked.get(0).getId());
        assertEquals(R.id.btn_refuse, clicked.get(1).getId());
        // Both buttons carry the row's person as their tag, so the listener knows whom to accept
        // or refuse.
        assertSame(friends.get(1), clicked.get(0).getTag());
        assertSame(friends.get(1), clicked.get(1).getTag());

        clicked.clear();
        List<StrangerData> found = Arrays.asList(person("Ann", "ann@x", 2, "", ""), person("Cid", "cid@x", 0, "", ""));
        StrangerAdapter search = new StrangerAdapter(context, "me@x", found, clicked::add);
        View added = search.getView(0, null, null), toAdd = search.getView(1, null, null);
        // Status 2 marks an existing friend, so the row shows the added text and its check mark.
        assertEquals(context.getString(R.string.added_friend), text(added, R.id.tv_addFriend));
        assertEquals(View.VISIBLE, added.findViewById(R.id.iv_added).getVisibility());
        assertEquals("cid@x", text(toAdd, R.id.tv_mail));
        assertEquals(context.getString(R.string.add_friend), text(toAdd, R.id.tv_addFriend));
        // Status 0 shows the add text, with the check mark invisible but still taking its space.
        assertEquals(View.INVISIBLE, toAdd.findViewById(R.id.iv_added).getVisibility());
        added.findViewById(R.id.tv_addFriend).performClick();
        toAdd.findViewById(R.id.tv_addFriend).performClick();
        // Only the row still to be added passes its click to the listener.
        assertEquals(1, clicked.size());
        assertSame(found.get(1), clicked.get(0).getTag());
    }

    @Test
    public void reminderRowsShowTimeWeekAndSwitch() {
        // The week pattern with only its last digit set shows as Monday, and a pattern of all ones
        // shows as every day.
        RemindNotesData monday = new RemindNotesData(5, 1, "walk", 13, 5, "0000001", 1);
        RemindNotesData daily = new RemindNotesData(6, 2, "sleep", 8, 30, "1111111", 0);
        RemindNotesData midnight = new RemindNotesData(7, 4, "pill", 0, 15, "1111111", 1);
        RemindNotesAdapter adapter = new RemindNotesAdapter(context, Arrays.asList(monday, daily, midnight), clicked::add, clicked::add, false);
        View first = adapter.getView(0, null, null), second = adapter.getView(1, null, null);
        // 13:05 shows as 1:05 pm, without a leading zero.
        assertEquals("1:05 pm " + context.getString(R.string.monday), text(first, R.id.textview_remind_time) + " " + text(first, R.id.textview_remind_week));
        // The morning time keeps its leading zero.
        assertEquals("08:30 am " + context.getString(R.string.every_day), text(second, R.id.textview_remind_time) + " " + text(second, R.id.textview_remind_week));
        assertTrue(((ToggleButton) first.findViewById(R.id.togglebutton)).isChecked());
        assertEquals(false, ((ToggleButton) second.findViewById(R.id.togglebutton)).isChecked());
        // The item id is the record's own id (6), not its list position.
        assertEquals(6, adapter.getItemId(1));
        assertEquals("12:15 am", text(adapter.getView(2, null, null), R.id.textview_remind_time));
        // Hour 0 shows as 12 am, and formatting leaves the model's hour at 0.
        assertEquals(0, midnight.remind_time_hours);

        adapter.setRemindNotesAdapterDelButton(true);
        // Rebinding the recycled view in delete mode hides the switch.
        View deleting = adapter.getView(1, second, null);
        assertEquals(View.GONE, deleting.findViewById(R.id.togglebutton).getVisibility());
        deleting.findViewById(R.id.imagebutton_del).performClick();
        // The delete button carries the record as its tag.
        assertSame(daily, clicked.get(0).getTag());
    }

    @Test
    public void workoutRowsAndNoDataRow() {
        LinkedList<WorkoutsData> list = new LinkedList<WorkoutsData>();
        // Distance 5000 shows as 5.0 and 180000 as 180, each divided by 1000; 95 and 40 show as
        // given.
        list.add(new WorkoutsData(1, 0, 1700000000L, 4200, 5000, 180000, 95, 40)); // 06:13 at GMT+8
        WorkoutsData none = new WorkoutsData();
        // Steps of -100 mark a row that has no data.
        none.sport_steps = -100;
        list.add(none);
        WorkoutsListViewAdpter adapter = new WorkoutsListViewAdpter(context, list);
        View row = adapter.getView(0, null, null);
        // The time shown depends on the default time zone, which the inline note gives.
        assertEquals("11/15/2023 06:13 AM|4200|180|5.0|40|95", text(row, R.id.tv_work_time) + "|" + text(row, R.id.tv_workouts_step) + "|"
                + text(row, R.id.tv_workouts_cal) + "|" + text(row, R.id.tv_workouts_distance) + "|" + text(row, R.id.tv_workouts_timer) + "|" + text(row, R.id.tv_workouts_heart));
        View empty = adapter.getView(1, null, null);
        // The no-data row hides the data block and shows the no-data text.
        assertEquals(View.GONE, empty.findViewById(R.id.rl_workouts_data).getVisibility());
        assertEquals(View.VISIBLE, empty.findViewById(R.id.tv_workouts_no_data).getVisibility());
    }
}
