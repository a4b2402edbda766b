/*
 * Main-thread handler that CloudDataService posts to. Code 0 means a heart-rate answer is waiting
 * in the service's respondBody. Each entry of its data array becomes one cache row, saved through
 * DBService, and one HeartRateData point for the chart. The points then go to the chart together
 * with the current time. Any other code is only logged.
 */
package cn.selnorex.pedometer.activity;

import android.os.Handler;
import android.os.Message;

import apps.utils.Logger;

import cn.selnorex.pedometer.model.HearRateDataCache;
import cn.selnorex.pedometer.model.HeartRateData;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * On code 0, parses the heart-rate response held by cloudDataService and feeds the cache and the
 * chart.
 */
@Instrumented
class HeartDataViewActivityHandler extends Handler
{
    /**
     * The activity's package-visible fields are read and written directly.
     */
    final HeartDataViewActivity activity;

    HeartDataViewActivityHandler(HeartDataViewActivity activity)
    {
        this.activity = activity;
    }

    public void handleMessage(Message msg)
    {
        Logger.i("test_test", "code : " + msg.what);
        switch (msg.what)
        {
        case 0:
            // The body is copied onto the activity before parsing, so it stays there even if
            // parsing fails.
            activity.respondBody = activity.cloudDataService.respondBody;
            Logger.d("", ">>\u7ED3\u679C\uFF1A" + activity.respondBody);
            // If parsing throws, the chart is not updated, though the lists may already be
            // cleared.
            try{
            // The object is built through the monitoring library's wrapper. A missing data array
            // or servertime throws here, before either list is cleared, so the old contents stay.
            JSONObject jsonObject = JSONObjectInstrumentation.init(activity.respondBody);
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            String servertime = jsonObject.getString("servertime");
            // Both lists are cleared first, so an empty data array leaves the chart with no
            // points.
            activity.hearRateDataCaches.clear();
            activity.heartRateDataList.clear();
            if(null != jsonArray && !"".equals(jsonArray) && jsonArray.length() > 0)
            {
                for(int i = 0; i < jsonArray.length(); i++)
                {
                    JSONObject json = jsonArray.getJSONObject(i);
                    // getInt and getString throw on a missing key. One incomplete entry then ends
                    // the handling, with the earlier entries in the lists but nothing saved or
                    // drawn.
                    int avg = json.getInt("heartAvg");
                    String start = json.getString("startTime");
                    String end = json.getString("endTime");
                    int min = json.getInt("heartMin");
                    int max = json.getInt("heartMax");
                    Logger.i("", "avg=" + avg + "start=" + start + "end=" + end + "min=" + min + "max=" + max);
                    // The cache entry keeps min, max and average together with the server time.
                    activity.hearRateDataCaches.add(new HearRateDataCache(null, avg, servertime, min, max, avg, start, end));
                    // A new formatter is made per entry. A startTime in any other layout throws
                    // ParseException and ends the handling like any other error.
                    Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(start);
                    HeartRateData heartRateData = new HeartRateData();
                    // Averages below 30 are drawn as 30. For example, 25 becomes 30 and 72 stays
                    // 72.
                    heartRateData.heartRate_value = avg>=30?avg:30;
                    // startTime is read as yyyy-MM-dd HH:mm:ss in the default time zone and stored
                    // in seconds, not milliseconds.
                    heartRateData.heartRate_time_stamp = date.getTime()/ 1000L;
                    Logger.e("", "aaaa:" + heartRateData.heartRate_time_stamp);
                    activity.heartRateDataList.add(heartRateData);
                }

                // The cache is saved only when the data array had at least one entry.
                activity.dbService.saveHearRateCacheData(activity.hearRateDataCaches, true);
            } else
            {
                Logger.i("", "---------------heartRateDatas");
            }
            Logger.i("", "---------------heartRateDatas" + activity.heartRateDataList.toString());
            // The chart gets the current moment as its reference, the same day loadToday asked
            // for.
            activity.heartRateChartView.setData(activity.heartRateDataList, Calendar.getInstance());
            }catch (Exception e)
            {
                // Nothing is logged when handling ends here.
                return;
            }
            break;
        default:
            break;
        }
    }
}
