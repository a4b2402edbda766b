/*
 * Keeps three lists of StrangerData, each bound to its own ListView adapter, and refills them from
 * the leaderboard service with plain GET requests. Every request runs on a new thread, and the
 * answer is parsed back on the main thread by show, so the lists are only changed on the main
 * thread. All taps arrive at onClick. After an add the search runs again, and after an accept or
 * refuse both the request list and the board reload. Each board answer also rebuilds the avatar
 * and rank header in showMe.
 */
package cn.selnorex.pedometer.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import apps.utils.ConfigHelper;
import apps.utils.HttpUtil;
import apps.utils.LeaderBoardUrl;
import apps.utils.Logger;
import apps.utils.PictureUtil;
import cn.l11.selnorex.pedometer.activity.R;
import cn.selnorex.pedometer.model.StrangerData;
import cn.selnorex.pedometer.service.FriendAdapter;
import cn.selnorex.pedometer.service.PendingFriendAdapter;
import cn.selnorex.pedometer.service.StrangerAdapter;

/**
 * Friends on the leaderboard service, by account (the mail): search strangers by name and ask
 * one, accept or refuse the requests made to this account, and the board of this account and
 * its friends in step order, with this account's framed avatar and rank on top.
 */
public class FindFriendsActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "FindFriendsActivity";

    EditText et_search;
    View btn_search;
    private ViewGroup ll_my_pic;
    private TextView tv_my_rank;
    private String accountId;
    /**
     * Each list is handed to its adapter in onCreate, and show clears and refills that same
     * instance, so the adapter keeps seeing the current rows.
     */
    private final List<StrangerData> strangers = new ArrayList<StrangerData>();
    private final List<StrangerData> pending = new ArrayList<StrangerData>();
    private final List<StrangerData> friends = new ArrayList<StrangerData>();
    private StrangerAdapter strangerAdapter;
    private PendingFriendAdapter pendingAdapter;
    private FriendAdapter friendAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_friends);
        // The signed-in mail. Every request URL carries it as accountId, and showMe matches board
        // rows against it.
        accountId = (String) ConfigHelper.getSharePref(this, "setting", "CURRENT_EMAIL_ITEM", ConfigHelper.DATA_STRING);
        et_search = findViewById(R.id.et_search);
        btn_search = findViewById(R.id.btn_search);
        ll_my_pic = findViewById(R.id.ll_my_pic);
        tv_my_rank = findViewById(R.id.tv_my_rank);
        // The stranger and request adapters get this activity as their click listener. onClick
        // expects their row buttons to carry the row's StrangerData as the view tag.
        strangerAdapter = new StrangerAdapter(this, accountId, strangers, this);
        pendingAdapter = new PendingFriendAdapter(this, pending, this);
        friendAdapter = new FriendAdapter(this, friends);
        ((ListView) findViewById(R.id.lv_stranger)).setAdapter(strangerAdapter);
        ((ListView) findViewById(R.id.lv_pending)).setAdapter(pendingAdapter);
        ((ListView) findViewById(R.id.lv_friend)).setAdapter(friendAdapter);
        et_search.setOnEditorActionListener(new SearchEditorActionListener(this));
        btn_search.setOnClickListener(this);
        // the board the main screen fetched after its last sync, until this screen's own answer
        show(friends, friendAdapter, (String) ConfigHelper.getSharePref(this, "setting", "LEADERBOARD_ITEM", ConfigHelper.DATA_STRING));
        // The request list and the board are then fetched fresh, and the board's answer replaces
        // the saved copy shown above.
        loadFriends();
    }

    /** Search, add (a stranger row's tag), accept or refuse (a request row's tag). */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Uri.encode keeps characters such as '@' or '+' in the mail from breaking the query
        // string.
        String me = "?accountId=" + Uri.encode(accountId);
        if (id == R.id.btn_search) {
            // The typed name is trimmed and encoded. The answer replaces the stranger list whole,
            // so an empty or failed answer empties it.
            load(LeaderBoardUrl.url_queryJoin + me + "&userName=" + Uri.encode(et_search.getText().toString().trim()), strangers, strangerAdapter);
        } else if (id == R.id.btn_addFriend || id == R.id.tv_addFriend) {
            StrangerData stranger = (StrangerData) v.getTag();
            // The request's own answer is not read. Once it returns, onClick is entered again with
            // the search button, so the stranger list is searched anew.
            send(LeaderBoardUrl.url_joinFriend + me + "&friendId=" + Uri.encode(stranger.accountId), () -> onClick(btn_search));
        } else if (id == R.id.btn_accept || id == R.id.btn_refuse) {
            StrangerData asking = (StrangerData) v.getTag();
            // type is "1" for accept and "0" for refuse. Either way, the request list and the
            // board both reload afterwards.
            send(LeaderBoardUrl.url_handlerFriend + me + "&friendId=" + Uri.encode(asking.accountId)
                    + "&type=" + (id == R.id.btn_accept ? "1" : "0"), this::loadFriends);
        }
    }

    private void loadFriends() {
        String me = "?accountId=" + Uri.encode(accountId);
        load(LeaderBoardUrl.url_getPendingFriend + me, pending, pendingAdapter);
        load(LeaderBoardUrl.url_queryLeaderBoard + me, friends, friendAdapter);
    }

    /** GET off the main thread; the accounts answered fill the list. */
    private void load(String url, List<StrangerData> into, BaseAdapter adapter) {
        // A new thread runs per call, so two loads of the same list can finish in either order,
        // and the later answer wins.
        new Thread(() -> {
            HttpUtil http = new HttpUtil(this);
            http.httpGetReq(url);
            String body = http.httpResponseResult;
            // The body is read on the worker thread and handed to show on the main thread, where
            // the list and adapter change.
            runOnUiThread(() -> show(into, adapter, body));
        }).start();
    }

    /** GET off the main thread, then the next step on the main thread. */
    private void send(String url, Runnable then) {
        new Thread(() -> {
            // The response is ignored, and then runs on the main thread whether or not the request
            // succeeded.
            new HttpUtil(this).httpGetReq(url);
            runOnUiThread(then);
        }).start();
    }

    private void show(List<StrangerData> into, BaseAdapter adapter, String body) {
        // The list is cleared before parsing. A body without a data array leaves it empty, and a
        // bad element stops the loop with the earlier rows kept. optString gives "" and optInt 0
        // for a missing key, so an incomplete row is still added.
        into.clear();
        try {
            JSONArray data = new JSONObject(body).getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.getJSONObject(i);
                StrangerData s = new StrangerData();
                s.accountId = item.optString("accountId");
                s.userName = item.optString("userName");
                s.iconUrl = item.optString("iconUrl");
                s.ddStatus = item.optInt("ddStatus");
                s.rank = item.optString("rank");
                s.sportsStep = item.optString("sportsStep");
                s.timeStr = item.optString("timeStr");
                into.add(s);
            }
        } catch (JSONException e) {
            Logger.e(TAG, "no accounts in the answer: " + e);
        }
        // The adapter is notified even after a failure, so an emptied list is redrawn.
        adapter.notifyDataSetChanged();
        // Identity is compared, not equals. With equals, two lists of equal rows, or two empty
        // lists, would match and the header would be rebuilt for the wrong list.
        if (into == friends) {
            showMe();
        }
    }

    /** This account's place on the board, with its framed avatar. */
    private void showMe() {
        // The header is cleared first, so if this account is not on the board, no avatar or rank
        // shows.
        ll_my_pic.removeAllViews();
        tv_my_rank.setText("");
        for (StrangerData s : friends) {
            // The row's accountId comes from optString and is never null. If the stored account is
            // null, the comparison is just false.
            if (s.accountId.equals(accountId)) {
                PictureUtil picture = new PictureUtil(this);
                picture.isSelft = true;
                // A new PictureUtil is made for each match. If the account appeared twice, two
                // avatars would be added, and the rank would come from the last match.
                ll_my_pic.addView(picture.getCombinedImage(null, PictureUtil.UPSIDE));
                // The rank and steps are passed as the strings the server sent.
                tv_my_rank.setText(getString(R.string.my_rank, s.rank, s.sportsStep));
            }
        }
    }
}
