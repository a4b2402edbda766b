/*
 * Fetches sleep and heart-rate records with an HTTP GET on a new thread per request, stores the
 * body in the shared respondBody, then signals the handler. The user id and the time strings are
 * URL-encoded; the numeric sleep times are appended as plain numbers.
 */
package cn.selnorex.pedometer.service;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import apps.utils.HttpUtil;
import apps.utils.PublicData;
import apps.utils.StringUtil;

/**
 * Requests to the vendor's data API off the main thread. The answer is left in respondBody and
 * the handler gets what 0 on success, 1 on failure.
 */
public class CloudDataService {
    public static final int MSG_OK = 0;
    public static final int MSG_FAIL = 1;

    private final Context context;
    private final Handler handler;
    public String respondBody = "";

    public CloudDataService(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /** Clears the last answer before a new request. */
    public void setData() {
        respondBody = "";
    }

    /** Sleep records between startMs and endMs (ms, local wall clock as UTC). */
    public void getCloudSleepRecordData(long startMs, long endMs) {
        request(StringUtil.getSleepDataStr(context) + "?userId=" + Uri.encode(PublicData.userId(context)) + "&startTime=" + startMs + "&endTime=" + endMs);
    }

    /** Heart-rate samples starting between two local times, "yyyy-MM-dd HH:mm:ss". */
    public void getCloudHeartRateData(String startTime, String endTime) {
        request(StringUtil.domain + "/selnorex/api/heart/total?userId=" + Uri.encode(PublicData.userId(context)) + "&startTime=" + Uri.encode(startTime) + "&endTime=" + Uri.encode(endTime));
    }

    private void request(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpUtil http = new HttpUtil(context);
                http.httpGetReq(url);
                respondBody = http.httpResponseResult;
                // An empty body counts as a failure. respondBody is assigned before the message is
                // sent, but a second request finishing in between can replace it before the
                // handler reads it.
                handler.sendEmptyMessage(respondBody.length() > 0 ? MSG_OK : MSG_FAIL);
            }
        }).start();
    }
}
