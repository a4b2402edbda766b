/*
 * Drives the friend-finding flow end to end under Robolectric, against a VendorServer that holds
 * three accounts. First, two users post step totals through MainActivity's leaderboard runnable.
 * Then one user searches for the other and sends a request, the other accepts, and both see a
 * shared board. Each FindFriendsActivity is built right after the current mail preference is
 * written, so the order of as() calls decides whose view is checked. The helpers read the ListView
 * adapter again on every call because the lists fill asynchronously and are polled with
 * ServiceHost.waitFor.
 */
package cn.selnorex.pedometer.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apps.utils.ConfigHelper;
import cn.l11.selnorex.pedometer.activity.R;
import cn.selnorex.pedometer.model.StrangerData;
import cn.selnorex.pedometer.service.BluetoothLeL38IService;
import host.ServiceHost;
import vendor.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class FriendsScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private VendorServer server;

    @Before
    public void setUp() throws Exception {
        ServiceHost.freshLinks();
        server = new VendorServer().start();
        // Each row holds an account id, a mail and a display name. The mail is what as() signs in
        // with, and the name is what names() reads back as userName.
        String[][] people = {{"u1", "ann@x.org", "Ann"}, {"u2", "bob@x.org", "Bob"}, {"u3", "cy@x.org", "Cy"}};
        for (String[] p : people) {
            server.addAccount(p[0], "pw").profile.put("mail", p[1]).put("userName", p[2]);
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The adapter is looked up afresh on each call, so a later call sees whatever adapter the list
     * holds at that moment.
     */
    private static ListAdapter list(FindFriendsActivity screen, int id) {
        return ((ListView) screen.findViewById(id)).getAdapter();
    }

    /**
     * Waits up to 30 s for at least one row, then joins the userName of every StrangerData row
     * with commas, in adapter order.
     */
    private static String names(FindFriendsActivity screen, int id) throws Exception {
        List<String> names = new ArrayList<String>();
        ServiceHost.waitFor(() -> list(screen, id).getCount() > 0, 30000);
        for (int i = 0; i < list(screen, id).getCount(); i++) {
            names.add(((StrangerData) list(screen, id).getItem(i)).userName);
        }
        return String.join(",", names);
    }

    /**
     * Builds row i without a recycled view and with the ListView as parent, so its buttons can be
     * clicked and its texts read.
     */
    private static View row(FindFriendsActivity screen, int id, int i) {
        return list(screen, id).getView(i, null, (ListView) screen.findViewById(id));
    }

    /**
     * The mail is stored as the current account before the activity is built and set up, so the
     * screen is created as that user.
     */
    private FindFriendsActivity as(String mail) {
        ConfigHelper.setSharePref(app, "setting", "CURRENT_EMAIL_ITEM", mail);
        return Robolectric.buildActivity(FindFriendsActivity.class).setup().get();
    }

    @Test
    public void searchAskAcceptThenBothSeeTheBoardInStepOrder() throws Exception {
        new ServiceHost().bindable(BluetoothLeL38IService.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Posts 5000 steps for the first mail and 3000 for the second. It does this by switching
        // the current-account preferences and running the leaderboard query directly. These totals
        // later give the rank of 1 and the 3000 shown in the second friend row.
        for (String[] sent : new String[][] {{"ann@x.org", "5000"}, {"bob@x.org", "3000"}}) {
            ConfigHelper.setSharePref(app, "setting", "CURRENT_EMAIL_ITEM", sent[0]);
            ConfigHelper.setSharePref(app, "setting", "cur_steps_total", Integer.valueOf(sent[1]));
            main.queryLeaderBoardRunnable.run();
        }

        FindFriendsActivity ann = as("ann@x.org");
        // The query is upper case, yet only the second account must match. So the search ignores
        // case and leaves out both the searcher and the third account.
        ann.et_search.setText("BO");
        ann.et_search.requestFocus();
        // The shadow's current focus is also set to the search field, so code that reads the
        // activity's focused view finds it before the search action is sent.
        shadowOf(ann).setCurrentFocus(ann.et_search);
        ann.et_search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("Bob", names(ann, R.id.lv_stranger));
        row(ann, R.id.lv_stranger, 0).findViewById(R.id.btn_addFriend).performClick();
        // The button text is compared with Pending only after the first row's ddStatus has become
        // 1.
        ServiceHost.waitFor(() -> ((StrangerData) list(ann, R.id.lv_stranger).getItem(0)).ddStatus == 1, 30000);
        assertEquals(app.getString(R.string.Pending), ((TextView) row(ann, R.id.lv_stranger, 0).findViewById(R.id.btn_addFriend)).getText());

        FindFriendsActivity bob = as("bob@x.org");
        // Opening the screen as the requested user shows the requester in the pending list.
        assertEquals("Ann", names(bob, R.id.lv_pending));
        row(bob, R.id.lv_pending, 0).findViewById(R.id.btn_accept).performClick();
        // Both conditions are awaited together: the friend list holds two rows (the user and the
        // new friend) and the pending list is empty.
        ServiceHost.waitFor(() -> list(bob, R.id.lv_friend).getCount() == 2 && list(bob, R.id.lv_pending).getCount() == 0, 30000);
        assertEquals(0, list(bob, R.id.lv_pending).getCount());
        assertEquals("Ann,Bob", names(bob, R.id.lv_friend));
        FindFriendsActivity annAgain = as("ann@x.org");
        ServiceHost.waitFor(() -> list(annAgain, R.id.lv_friend).getCount() == 2, 30000);
        assertEquals("Ann,Bob", names(annAgain, R.id.lv_friend));
        // Rows follow step order, so row 1 is the 3000-step entry and row 0 would be the 5000 one.
        assertEquals("3000", ((TextView) row(annAgain, R.id.lv_friend, 1).findViewById(R.id.tv_step)).getText().toString());
        // my_rank is formatted with rank "1" and 5000 steps, because this user's 5000 beats the
        // friend's 3000.
        assertEquals(app.getString(R.string.my_rank, "1", "5000"), ((TextView) annAgain.findViewById(R.id.tv_my_rank)).getText().toString());
    }
}
