/*
 * Fetches sleep records from the cloud for a time window chosen by the "GETTYPE" intent extra,
 * turns the JSON reply into SleepData entries and saves them to the local sleep cache.
 * onStartCommand builds the window and a main-thread Handler, and getCloundSleepData asks
 * CloudDataService for the records; the reply comes back to that Handler as a message. On MSG_OK
 * the handler copies the body, parses and stores it, records the synced day range, broadcasts
 * DOWNLOAD_DATA_OK after a short delay and stops the service. Any other message broadcasts
 * DOWNLOAD_DATA_FAIL instead. Receivers can listen for both actions with the filter from
 * makeGattUpdateIntentFilter.
 */
package cn.selnorex.pedometer.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import apps.utils.CommonUtil;
import apps.utils.Logger;
import apps.utils.PublicData;
import apps.utils.TimesrUtils;

import cn.selnorex.pedometer.model.SleepData;
import cn.selnorex.pedometer.model.SportDataCache;

import com.newrelic.agent.android.instrumentation.Instrumented;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class DownloadSleepDataService extends Service {
	private String respondBody = "";
	public final static String TAG = DownloadSleepDataService.class.getSimpleName();
	private CloudDataService cloudDataService = null;
	private List pkList = new ArrayList();
	private List<SportDataCache> mSportDataCacheList;
	private boolean isSportSave = false;
	private DBService dbService;
	/**
	 * SynDate_Begin and SynDate_End are day values from TimesrUtils.getUnixDate, set only for
	 * GETTYPE 1 and other types. The success handler writes them out, so a type 0 fetch stores
	 * whatever range an earlier command left, or 0 on the first run.
	 */
	private long SynDate_End = 0,SynDate_Begin=0,serverCurDate=0;
	private long CurTimeMs=0;

    /**
     * Returns true at the first connected entry from getAllNetworkInfo; a null manager or null
     * array yields false.
     */
    private boolean isNetConnected(){
       boolean isNet = false;
       ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
       NetworkInfo[] ns=null;
       if (cm != null) {
           ns = cm.getAllNetworkInfo();
           if (ns != null) {
	           for (NetworkInfo netInfo: ns) {
	        	   if (netInfo.isConnected()) {
	        		   isNet = true;
	        		   Logger.d(TAG, "NetWork is OK....");
	        		   break;
	        	   }
	           }
           }
       }
       return isNet;
    }
    
    /**
     * The intent carries only the action, so receivers learn the outcome but get no data.
     */
    private void broadcastUpdate(final String action) {
		final Intent intent = new Intent(action);
		this.sendBroadcast(intent);
		return;
	}

	public final static String DOWNLOAD_DATA_OK = "cn.selnorex.pedometer.service.DOWNLOADSLEEP_DATA_OK";
	private Handler mHandler = null;

	public final static String DOWNLOAD_DATA_FAIL = "cn.selnorex.pedometer.service.DOWNLOADSLEEP_DATA_FAIL";
	
	public static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction(DOWNLOAD_DATA_FAIL);
        intentfilter.addAction(DOWNLOAD_DATA_OK);
        return intentfilter;
    }

	/**
	 * Created in onCreate and cleared at the start of every parse, so each save holds only the
	 * latest reply.
	 */
	private List<SleepData> mSleepDataList = null;
	
	@Override
	public void onStart(Intent intent, int startId) {
		Logger.d(TAG, "Download Service start");
		super.onStart(intent, startId);
	}
	
	@SuppressLint("HandlerLeak")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.d(TAG, "Download Service startCommand");
		// Built once per service instance and reused by later start commands. It is also the
		// handler given to CloudDataService when that is first created, so fetch replies land
		// here.
		if (mHandler == null) {
			mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
						case CloudDataService.MSG_OK:
							Logger.d("new-test", "Download Sleep  data success\n");
							// The body is copied into this service's field before parsing, and
							// parseData reads that copy.
							respondBody = cloudDataService.respondBody;
							parseData(respondBody);
							CommonUtil.setSynSleepDateToLocal(PublicData.appContext2,
									SynDate_Begin, SynDate_End,  serverCurDate);

							// The OK broadcast goes out 100 ms after the data is saved, and
							// stopSelf is requested without waiting for it.
							mHandler.postDelayed(new Runnable() {
		                        public void run() {
		                        	broadcastUpdate(DOWNLOAD_DATA_OK);
		                        }
		                    }, 100);
							DownloadSleepDataService.this.stopSelf();
							break;
						// Every message other than MSG_OK counts as a failure, and the service is
						// not stopped on this path.
						default:
							Logger.d("new-test", "Download Sleep  data Fail\n");
							broadcastUpdate(DOWNLOAD_DATA_FAIL);
							break;
					}
				}
			};
		}
		// A missing extras bundle or a non-Integer value throws inside the try and leaves getType
		// at 0, so a plain start fetches today's window.
		int getType=0;
		try {
			getType=(Integer)intent.getExtras().get("GETTYPE");
		}catch (Exception e) {
		}

		// Adding the raw offset shifts the times to local wall-clock values; getRawOffset does not
		// include daylight saving.
		int offset = TimeZone.getDefault().getRawOffset();
		// Type 0 asks for exactly one day: from local midnight to 86,400,000 ms later.
		// getTimesMorning is used as a seconds value.
		if (getType==0) {
			Calendar c = Calendar.getInstance();
			long startTimeL = (TimesrUtils.getTimesMorning(c)*1000L + offset);
			long endTimeL = ((TimesrUtils.getTimesMorning(c)+86400) * 1000L + offset);
			Logger.i(TAG, "===>>start time: " + startTimeL + ", end time: " + endTimeL);
			getCloundSleepData(startTimeL, endTimeL);
		}else  if (getType==1) {
			long start;

			// With no stored begin day, the window is the 64 days ending now.
			if (PublicData.synSleep_date_begin<=0) {
				CurTimeMs=System.currentTimeMillis() + offset;
				start=CurTimeMs-64L*24L*3600L*1000L;
				SynDate_Begin=TimesrUtils.getUnixDate(start/1000L);
				SynDate_End=TimesrUtils.getUnixDate(CurTimeMs/1000L);
				Logger.d(TAG, "" + start + "," + CurTimeMs);
				getCloundSleepData(start, CurTimeMs);
			}else{
				// The stored value is used as days since the epoch, without the offset. For
				// example, 19000 gives an end of 1,641,600,000,000 ms and a start of
				// 1,636,070,400,000 ms, 64 days earlier.
				CurTimeMs=PublicData.synSleep_date_begin * 24L * 3600L*1000L;
				start=CurTimeMs-64L*24L*3600L*1000L;
				Logger.d(TAG, "" + start + "," + CurTimeMs);

				SynDate_Begin=TimesrUtils.getUnixDate(start/1000L);
				SynDate_End=TimesrUtils.getUnixDate(CurTimeMs/1000L);
				getCloundSleepData(start, CurTimeMs);
			}

		}else {
			CurTimeMs=System.currentTimeMillis() + offset;
			long start=CurTimeMs-64L*24L*3600L*1000L;
			Logger.d(TAG, "" + start + "," + CurTimeMs);
			SynDate_Begin=TimesrUtils.getUnixDate(start/1000L);
			SynDate_End=TimesrUtils.getUnixDate(CurTimeMs/1000L);
			// Formatting in GMT keeps the offset already added to the times, so the log shows
			// local wall-clock times.
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sdf1.setTimeZone(TimeZone.getTimeZone("GMT"));
			Logger.d(TAG,"donnload time region is :"+sdf1.format(new Date(start))+","+sdf1.format(new Date(CurTimeMs)));
			getCloundSleepData(start, CurTimeMs);
		}
		
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * With no connection nothing is requested and no broadcast follows.
	 */
	private void getCloundSleepData(long startTime, long endTime) {
		if (isNetConnected()) {
			// Created on the first request and kept, so it holds the mHandler that existed at that
			// moment.
			if (cloudDataService == null) {
				cloudDataService = new CloudDataService(getApplicationContext(), mHandler);
			}
			cloudDataService.setData();
			cloudDataService.getCloudSleepRecordData(startTime, endTime);
			try {
				Logger.d(TAG, "download sleep serivcie get date regon is "+startTime+"  -- "+endTime);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Service On Create.
	 */
	@Override
	public void onCreate() {
		Logger.i(TAG, "DownloadService onCreate().");
		super.onCreate();
		// dbService and the list must exist before a reply arrives, since parseData uses both.
		dbService = new DBService(getApplicationContext());
		mSleepDataList = new ArrayList<SleepData>();
	}

	/**
	 * Get Binder for service.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * Service on Destroy.
	 */
	@Override
	public void onDestroy() {
		Logger.i(TAG, "onDestroy().");
		super.onDestroy();
	}

	/**
	 * Only a body that contains the three keys and has result "0" is stored. Each record's details
	 * are appended in order. If no detail has status 16, one entry with id -1 and the first
	 * detail's timestamp goes in front. For example, statuses [2,3] at times t1,t2 become
	 * (-1,16,t1),(id,2,t1),(id,3,t2). A JSONException anywhere ends the parse before anything is
	 * saved.
	 */
	private void parseData(String respondBody) {
		try {
			mSleepDataList.clear();
			int id;
			int sleep_type;
			long sleep_time_stamp;
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            sdf1.setTimeZone(TimeZone.getTimeZone("GMT"));
			// The cached list is read only to log its size.
			List<SleepData> cachedSleepDataList=dbService.getAllSleepCacheDataList();
			Logger.d(TAG, "before add sleep data,count is "+cachedSleepDataList.size());

		    // A cheap substring check before the real parse; a body missing any of the keys is
		    // only logged.
		    if (respondBody.indexOf("\"result\"") != -1 && respondBody.indexOf("\"message\"") != -1 && respondBody.indexOf("\"data\"") != -1) {
                JSONObject jsonObj = new JSONObject(respondBody);
 			    String result = jsonObj.getString("result");
 			    if("0".equals(result)) {
 			    	JSONArray jsonArray = jsonObj.getJSONArray("data");
                    Logger.d(TAG, ">>jsonArray Length:" + jsonArray.length());
                    if (jsonArray != null && !"".equals(jsonArray) && jsonArray.length()>0) {
                  	  for (int i = 0; i < jsonArray.length(); i++) {
                   	        JSONObject json =jsonArray.getJSONObject(i);
                            JSONArray jsonArray2 = json.getJSONArray("details");
                           if (jsonArray2 != null && !"".equals(jsonArray2) && jsonArray2.length()>0) {
                        	// a start marker (type 16) is added only when the record has none
                        	boolean needAdd16flag=true;
                        	// The first pass looks at every detail, so a status 16 anywhere in the
                        	// record suppresses the extra entry.
                        	for (int j = 0; j < jsonArray2.length(); j++) {
                           	   	JSONObject json2 =jsonArray2.getJSONObject(j);
                           	   	sleep_type = json2.getInt("status");
								if (sleep_type==16) {
									needAdd16flag=false;
								}
                        	}
                        	for (int j = 0; j < jsonArray2.length(); j++) {
                        	   	JSONObject json2 =jsonArray2.getJSONObject(j);
                         	   	id = json2.getInt("id");
                            	sleep_type = json2.getInt("status");
                            	// Converts the server's milliseconds to the seconds that SleepData
                            	// holds.
                            	sleep_time_stamp = json2.getLong("startTime")/1000L;

								if (needAdd16flag) {
                                    SleepData mData = new SleepData(-1, 16, sleep_time_stamp);
									// Cleared after one insertion, so each record gets at most one
									// added entry.
									needAdd16flag = false;
									Logger.i(TAG,"getSleep mData.type="+mData.sleep_type+"date"+sdf1.format(new Date(sleep_time_stamp*1000L)));
                                    mSleepDataList.add(mData);
								}
                            	SleepData mData = new SleepData(id, sleep_type, sleep_time_stamp);
								Logger.i(TAG,"getSleep mData.type="+mData.sleep_type+"date"+sdf1.format(new Date(sleep_time_stamp*1000L)));
                            	mSleepDataList.add(mData);
                        	}
                    }
                	}
        }
                   // Runs whenever result is "0", even when no entries were collected.
                   DataService.getOneDaySleepTimeListByDate(mSleepDataList);
           			dbService.saveSleepCacheDataList(mSleepDataList);
        }
		} else {
		Logger.d(TAG, "==>Parse sleep data Fail!");
		}
	} catch (JSONException e) {
		e.printStackTrace();
	}
}
}
