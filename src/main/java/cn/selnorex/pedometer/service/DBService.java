/*
 * Stores and reads the pedometer app's local data in SQLite: step caches, sport and workout
 * records, medals, raw and cached sleep records, heart-rate records and caches, and reminder
 * notes. Every database method first takes a writable handle from dbOpenHelper, runs its
 * statements through the SQLiteInstrumentation wrappers, and closes the handle before returning;
 * no handle is kept between calls. Writes run inside a transaction that rolls back unless
 * setTransactionSuccessful was reached. Most methods are synchronized on the instance, and the
 * read paths that are not synchronized can run alongside a write. Sleep and sport timestamps are
 * stored in seconds, and the sleep readers turn them into milliseconds.
 */
package cn.selnorex.pedometer.service;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import apps.utils.CommonUtil;
import apps.utils.ConfigHelper;
import apps.utils.HTagUtils;
import apps.utils.Logger;
import apps.utils.PublicData;
import apps.utils.TimesrUtils;

import cn.selnorex.pedometer.model.AllRecordData;
import cn.selnorex.pedometer.model.AllSleepRecordData;
import cn.selnorex.pedometer.model.HearRateDataCache;
import cn.selnorex.pedometer.model.HeartData;
import cn.selnorex.pedometer.model.HeartRateData;
import cn.selnorex.pedometer.model.Medal;
import cn.selnorex.pedometer.model.RemindNotesData;
import cn.selnorex.pedometer.model.SleepData;
import cn.selnorex.pedometer.model.SleepDataCache;
import cn.selnorex.pedometer.model.SleepTime;
import cn.selnorex.pedometer.model.SportDataCache;
import cn.selnorex.pedometer.model.SportsData;
import cn.selnorex.pedometer.model.WorkoutsData;
import cn.l11.selnorex.pedometer.activity.R;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * The synchronized methods lock on this object, so they only exclude one another within a single
 * DBService; two instances built over the same Context do not block each other.
 */
@Instrumented
public class DBService {
    private static final String TAG = DBService.class.getSimpleName();
    /**
     * Supplies the database handle for every query and write; it is set only by the Context
     * constructor.
     */
    private             DBOpenHelper    dbOpenHelper;
    /**
     * Needed to load the weekday labels, to start the sleep download service, and to reset the
     * sync preferences when a cache table is cleared.
     */
    private Context      mContext;
    private Calendar     mCalendar = Calendar.getInstance();
    /**
     * Written into re[0] by getSleepCacheDataList when the requested start date lies within the
     * locally synced sleep range.
     */
    public static final int DATA_IN_LOCAL     = 1000;
    /**
     * Written into re[0] when the requested sleep range starts before the synced range or nothing
     * has been synced yet; the method then returns null and starts a download.
     */
    public static final int DATA_NOT_IN_LOCAL = 2000;

    /**
     * Leaves dbOpenHelper and mContext null, so the database methods can only be used on an
     * instance made with the Context constructor.
     */
    public DBService () {

    }

    /**
     * The helper is built once here and reused by every method, which each open and close their
     * own handle from it.
     */
    public DBService (Context context) {
        dbOpenHelper = new DBOpenHelper(context);
        mContext = context;
    }

    /**
     * 更新缓存计步数据接口，如果在数据库中存在此条数据，则更新，否则新增加一条数据
     */
    synchronized public void saveSportsCacheData (List<SportDataCache> mSportDataCacheList) {
        // Accumulates rather than overwrites: each entry is matched on its cache_date and
        // cache_hour, and a matching row gets the entry's steps, distance and calories added to
        // its stored values. For example, a stored hour with 120 steps plus an entry of 30 steps
        // becomes 150. Entries with no matching row are inserted as new rows.
        Logger.d(TAG, "saveSportsCacheData");
        // A null list writes nothing and never opens the database.
        if (mSportDataCacheList != null) {
            // These locals carry over between iterations, so the first log line in a loop pass
            // prints the values from the previous matched row.
            int mid, mstep, mCal;
            float mDis;
            mid = mstep = mCal = 0;
            mDis = 0;
            SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
            try {
                db.beginTransaction();
                for (SportDataCache mSportDataCache : mSportDataCacheList) {
                    // The date and hour are concatenated into the SQL text, so they must be
                    // numeric values for the statement to parse.
                    String idSql = "select * from  tb_sports_cache_data where cache_date="
                            + String.valueOf(mSportDataCache.sportDataDate) + " and cache_hour=" + mSportDataCache.sportDataHour;
                    Cursor cursor = SQLiteInstrumentation.rawQuery(db, idSql, null);
                    // If several rows share the same date and hour, only the first one returned is
                    // updated.
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        Logger.d(TAG, "mid,mstep,mDis,mCal" + mid + ",," + mstep + "," + mDis + "," + mCal);
                        // Column positions follow the insert order used below: 0 is the key, 1 the
                        // date, 2 the hour, 3 steps, 4 distance and 5 calories.
                        mid = cursor.getInt(0);
                        mstep = cursor.getInt(3) + mSportDataCache.sportDataSteps;
                        mDis = cursor.getFloat(4) + mSportDataCache.sportDataDis;
                        mCal = cursor.getInt(5) + mSportDataCache.sportDataCal;
                        Logger.d(TAG, "atfer mid,mstep,mDis,mCal" + mid + ",," + mstep + "," + mDis + "," + mCal);
                        // The update is keyed on the primary key read from column 0, so it touches
                        // exactly the matched row.
                        idSql = "update tb_sports_cache_data set cache_steps=?,cache_dis=?,cache_cal=? where cache_data_key_pk_id=?";
                        SQLiteInstrumentation.execSQL(db, idSql, new Object[]{mstep, mDis, mCal, mid});
                        Logger.d(TAG, "update a record success!");
                        // The cursor is closed in both branches before the next entry is queried,
                        // so no cursor outlives its iteration.
                        cursor.close();
                    } else {
                        cursor.close();
                        // A null key lets SQLite assign a new one; the five values must stay in
                        // the table's column order: date, hour, steps, distance, calories.
                        idSql = "insert  into tb_sports_cache_data values(null, ? , ? , ? ,? , ?)";
                        Object[] args = new Object[]{mSportDataCache.sportDataDate, mSportDataCache.sportDataHour,
                                mSportDataCache.sportDataSteps, mSportDataCache.sportDataDis,mSportDataCache.sportDataCal};
                        SQLiteInstrumentation.execSQL(db, idSql, args);
                        Logger.d(TAG, "insert a record success! date: " + mSportDataCache);
                    }
                }
                // Reached only when every entry was written; an exception skips it, and the
                // endTransaction below then rolls back the whole batch.
                db.setTransactionSuccessful();
                Logger.d("data-cache", "save list finish ,clean list!");
                // Cleared only once the writes are to commit; a statement that throws leaves the
                // caller's list as it was.
                mSportDataCacheList.clear();
            } finally {
                // Ends the transaction whether or not the loop succeeded, committing only if it
                // was marked successful.
                db.endTransaction();
            }
            db.close();
        }
    }

    /**
     * 插入提醒列表的接口方法
     */
    synchronized public void saveRemindNotesDataList (List<RemindNotesData> mRemindNotesDatas) {
        // Adds every note as a new row in one transaction; a failing statement rolls back all
        // notes in the list.
        Logger.d(TAG, "saveRemindNotesDataList");
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (RemindNotesData mRemindNotesData : mRemindNotesDatas) {
                // The null first value lets SQLite assign the key, and the six remaining values
                // follow the table's column order from type to the set flag.
                String idSql = "insert or replace into tb_remind_notes values(null, ? , ? , ? ,? , ?, ?)";
                Object[] args = new Object[]{mRemindNotesData.remind_type, mRemindNotesData.remind_text, mRemindNotesData.remind_time_hours, mRemindNotesData.remind_time_minutes, mRemindNotesData.remind_week, mRemindNotesData.remind_set_ok};
                SQLiteInstrumentation.execSQL(db, idSql, args);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        db.close();
    }
    /**
     * 更新缓存计步数据接口，如果在数据库中存在此条数据，则更新，否则新增加一条数据
     */
    synchronized public void saveSportsCacheDataEx (List<SportDataCache> mSportDataCacheList) {

        // Keeps one row per date and overwrites it: an entry matching a stored cache_date replaces
        // that row's hour, steps, distance and calories instead of adding to them. For example, a
        // stored row with hour 9 and 150 steps, given an entry with hour 10 and 200 steps, becomes
        // hour 10 with 200 steps.
        Logger.d(TAG, "saveSportsCacheDataEx");
        // A null list is ignored, as in saveSportsCacheData.
        if (mSportDataCacheList != null) {
            SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
            try {
                db.beginTransaction();
                for (SportDataCache mSportDataCache : mSportDataCacheList) {
                    String sql = "select * from  tb_sports_cache_data where cache_date="
                            + String.valueOf(mSportDataCache.sportDataDate);
                    Cursor cursor = SQLiteInstrumentation.rawQuery(db, sql, null);
                    // When rows from saveSportsCacheData hold several hours for the same date,
                    // only the first row returned is overwritten and the others stay as they were.
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        int mid = cursor.getInt(0);
                        sql = "update tb_sports_cache_data set cache_hour=?,cache_steps=?,cache_dis=?,cache_cal=? where cache_data_key_pk_id=?";
                        //更新一笔步数和热量缓存数据
                        SQLiteInstrumentation.execSQL(db, sql, new Object[]{mSportDataCache.sportDataHour, mSportDataCache.sportDataSteps, mSportDataCache.sportDataDis, mSportDataCache.sportDataCal, mid});
                        Logger.d(TAG, "更新一笔运动本地缓存数据: 步数:" + mSportDataCache.sportDataSteps);
                        Logger.d(TAG, "更新一笔运动本地缓存数据: 步数:" + mSportDataCache.sportDataHour);
                        Logger.d(TAG, "更新一笔运动本地缓存数据: 步数:" + mSportDataCache.toString());
                        cursor.close();
                    } else {
                        cursor.close();
                        sql = "insert  into tb_sports_cache_data values(null, ? , ? , ? ,? , ?)";
                        Object[] args = new Object[]{mSportDataCache.sportDataDate, mSportDataCache.sportDataHour, mSportDataCache.sportDataSteps, mSportDataCache.sportDataDis, mSportDataCache.sportDataCal};
                        SQLiteInstrumentation.execSQL(db, sql, args);
                        Logger.d(TAG, "新增一笔运动本地缓存数据");
                    }
                }
                db.setTransactionSuccessful();
                Logger.d("data-cache", "save list finish ,clean list!");
                // The list is emptied only after every row was written and the transaction marked
                // successful; a statement that throws leaves it untouched.
                mSportDataCacheList.clear();
            } finally {
                db.endTransaction();
            }
            db.close();
        }
    }


    /**
     * 删除指定日期段内缓存表数据
     */
    synchronized public void delSportsCacheData (String startDate, String endDate) {
        // Deletes the step-cache rows whose cache_date falls between the two dates, both ends
        // included. An unparseable date makes the method log and return before the database is
        // opened.
        Logger.d(TAG, "delSportsCacheData");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // Parsing in GMT fixes each date at UTC midnight whatever the device time zone, so two
        // strings one day apart give epoch seconds 86400 apart before TimesrUtils.getUnixDate
        // converts them.
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        long mStartDate;
        long mEndDate;
        try {
            mStartDate = TimesrUtils.getUnixDate(format.parse(startDate).getTime() / 1000);
            mEndDate = TimesrUtils.getUnixDate(format.parse(endDate).getTime() / 1000);
        } catch (ParseException e) {
            Logger.d(TAG, "parse date error");
            return;
        }
        Logger.d(TAG, "startDate,endDate   " + startDate + "," + endDate + "," + mStartDate + "," + mEndDate);
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        //删除 cache
        Logger.d(TAG, "delete cache table data");
        try {
            db.beginTransaction();
            // BETWEEN includes both bounds, so rows dated exactly at the start or end value are
            // removed too.
            String idSql = "delete from  tb_sports_cache_data where cache_date between " + mStartDate + " and " + mEndDate;
            SQLiteInstrumentation.execSQL(db, idSql);
            db.setTransactionSuccessful();
            Logger.d(TAG, "delete from  tb_sports_cache_data where cache_date between " + mStartDate + " and " + mEndDate);
        } finally {
            db.endTransaction();
        }
        db.close();
    }

    /**
     * 更新指定日期段内的数据
     */
    synchronized public void upDateSportsCacheData (List<SportDataCache> mSportDataCacheList, String startDate, String endDate) {
        // Replaces a date range of the step cache: it deletes the rows dated between the converted
        // start and end, then passes the list to saveSportsCacheData. Because the range is empty
        // when the save runs, the entries in it are written as given, except that list entries
        // sharing a date and hour are summed into one row.
        Logger.d(TAG, "delete from  tb_sports_cache_data where cache_date between ");
        // A null list skips both the delete and the save, so the range is left untouched.
        if (mSportDataCacheList != null) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            long mStartDate;
            long mEndDate;
            try {
                mStartDate = TimesrUtils.getUnixDate(format.parse(startDate).getTime() / 1000);
                mEndDate = TimesrUtils.getUnixDate(format.parse(endDate).getTime() / 1000);
            } catch (ParseException e) {
                Logger.d(TAG, "parse date error");
                return;
            }
            Logger.d(TAG, "startDate,endDate   " + startDate + "," + endDate + "," + mStartDate + "," + mEndDate);
            SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
            //删除 cache
            Logger.d(TAG, "delete cache table data");
            try {
                // The delete is committed in its own transaction and the handle closed before
                // saving begins, so the save runs as a separate transaction.
                db.beginTransaction();
                String idSql = "delete from  tb_sports_cache_data where cache_date between " + mStartDate + " and " + mEndDate;
                SQLiteInstrumentation.execSQL(db, idSql);
                db.setTransactionSuccessful();
                Logger.d(TAG, "delete from  tb_sports_cache_data where cache_date between " + mStartDate + " and " + mEndDate);
            } finally {
                db.endTransaction();
            }
            db.close();
            Logger.d(TAG, "now update data ......");
            // The call re-enters the lock this method already holds, which Java permits for the
            // same thread; that call also clears the list.
            saveSportsCacheData(mSportDataCacheList);
        }
    }


    /**
     * 更新运动数据接口
     */
    synchronized public void saveSportsData (SportsData mSportsData) {
        // Adds a single sports record; the null key means each call creates a new row.
        Logger.d(TAG, "saveSportsData");
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            String sql = "insert or replace into tb_sports_data values(null, ? , ? , ? ,? , ?, ? )";
            Object[] args = new Object[]{mSportsData.sport_type, mSportsData.sport_time_stamp, mSportsData.sport_steps, mSportsData.sport_energy, mSportsData.sport_cal, mSportsData.sport_timeTotal};
            SQLiteInstrumentation.execSQL(db, sql, args);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        db.close();
    }

    /**
     * 更新列表运动数据接口
     */
    synchronized public void saveSportsDataList (List<SportsData> mSportsDataList) {
        // Writes all records in one transaction. A failure on any row is logged, the transaction
        // is left unmarked so the whole batch rolls back, and the caller gets no exception.
        Logger.d(TAG, "saveSportsDataList");
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            mSportsDataList.toArray();
            for (SportsData mSportsData : mSportsDataList) {
                Logger.i("test-db", "保存运动数据到服务器:" + mSportsData.toString());
                // Six values after the null key, in order: type, timestamp, steps, energy,
                // calories, total time.
                String sql = "insert or replace into tb_sports_data values(null, ? , ? , ? ,? , ?, ? )";
                Object[] args = new Object[]{mSportsData.sport_type, mSportsData.sport_time_stamp, mSportsData.sport_steps, mSportsData.sport_energy, mSportsData.sport_cal, mSportsData.sport_timeTotal};
                SQLiteInstrumentation.execSQL(db, sql, args);
                Logger.d(TAG, "saveSportsDataList-->mSportsData=" + mSportsData);
            }
            db.setTransactionSuccessful();
        } catch (Exception e){
            Logger.i("test-db", "保存运动数据到服务器失败:");
        } finally {
            db.endTransaction();
        }
        db.close();
    }

    /**
     * Same batch pattern as saveSportsDataList, but for tb_workouts_data, whose rows also hold
     * distance and heart rate; any failing row rolls back the batch and is only logged.
     */
    synchronized public void saveWorkoutsDataList (List<WorkoutsData> mWorkoutsDataList) {
        Logger.d(TAG, "saveSportsDataList");
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            mWorkoutsDataList.toArray();
            for (WorkoutsData mWorkoutsData : mWorkoutsDataList) {
                Logger.i("test-db", "保存运动数据到服务器:" + mWorkoutsData.toString());
                // Seven values after the null key: type, timestamp, steps, distance, calories,
                // heart rate, total time.
                String sql = "insert or replace into tb_workouts_data values(null, ? , ? , ? ,? , ?, ?, ? )";
                Object[] args = new Object[]{mWorkoutsData.sport_type, mWorkoutsData.sport_time_stamp, mWorkoutsData.sport_steps, mWorkoutsData.sport_distance, mWorkoutsData.sport_cal, mWorkoutsData.sport_heart, mWorkoutsData.sport_timeTotal};
                SQLiteInstrumentation.execSQL(db, sql, args);
                Logger.d(TAG, "saveWorkoutsDataList-->mWorkoutsData=" + mWorkoutsData);
            }
            db.setTransactionSuccessful();
        } catch (Exception e){
            Logger.i("test-db", "保存运动数据到服务器失败:");
        } finally {
            db.endTransaction();
        }
        db.close();
    }


    /**
     * Stores medal summaries in one transaction; any exception is logged with its message and
     * rolls back every medal in the list.
     */
    synchronized public void saveMedalDataList (List<Medal> mMedalList) {
        Logger.d(TAG, "saveSportsDataList");
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (Medal mMedalData : mMedalList) {
                Logger.i("test-db", "保存奖牌数据到服务器:" + mMedalData.toString());
                // Ten values after the null key: person id, total, the four medal counts and then
                // the four medal dates, in that order.
                String sql = "insert or replace into tb_medal values(null, ? , ? , ? ,? , ?, ? , ? , ? , ? , ? )";
                Object[] args = new Object[]{mMedalData.personId, mMedalData.total, mMedalData.diamondSum,mMedalData.goldSum,mMedalData.silverSum,mMedalData.bronzeSum, mMedalData.diamondDate,mMedalData.goldDate,mMedalData.silverDate,mMedalData.bronzeDate};
                SQLiteInstrumentation.execSQL(db, sql, args);
                Logger.d(TAG, "saveWorkoutsDataList-->mWorkoutsData=" + mMedalData.toString());
            }
            db.setTransactionSuccessful();
        } catch (Exception e){
            Logger.i("test-db", "保存奖牌数据到服务器失败:"+e.getMessage());
        } finally {
            db.endTransaction();
        }
        db.close();
    }

    /**
     * 删除运动数据接口
     *
     * @param id 需要删除的
     */
    synchronized public void deleteSportsData (int id) {
        // Removes the sports row with the given primary key; an id with no row deletes nothing and
        // raises no error.
        Logger.d(TAG, "deleteSportsData");
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            String sql = "delete from tb_sports_data where sports_key_pk_id = ?";
            Object[] args = new Object[]{id};
            SQLiteInstrumentation.execSQL(db, sql, args);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        db.close();
    }

    /*
    删除所有运动记录
     */
    synchronized public void deleteSportsData () {
        // Empties tb_sports_data completely inside a transaction.
        Logger.d(TAG, "deleteSportsData");
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            String sql = "delete from tb_sports_data";
            Object[] args = new Object[]{};
            SQLiteInstrumentation.execSQL(db, sql, args);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        db.close();
    }

    /*
    删除所有运动记录
     */
    synchronized public void deleteWorkoutsData () {
        // Empties tb_workouts_data completely inside a transaction.
        Logger.d(TAG, "deleteSportsData");
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            String sql = "delete from tb_workouts_data";
            Object[] args = new Object[]{};
            SQLiteInstrumentation.execSQL(db, sql, args);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        db.close();
    }

    /**
     * 获取缓存计步数据
     */
    public List<SportDataCache> getSportsDataCacheListByTime (long stime, long etime) {
        // Returns the step-cache rows whose cache_date lies between stime and etime, both ends
        // included, in whatever order SQLite returns them. This method is not synchronized.
        Logger.d(TAG, "getSportsDataCacheListByTime");

        Logger.i("test-test", "要查询的stime : " + stime + " etime : " + etime);
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        String sql = "select * from tb_sports_cache_data where ? <= cache_date and cache_date <= ?";
        // Both bounds are bound as strings rather than concatenated into the SQL.
        String[] args = new String[]{"" + stime, "" + etime };
        Cursor cursor = SQLiteInstrumentation.rawQuery(db, sql, args);
        List<SportDataCache> sportDataCaches = new ArrayList<>();
        Logger.i("test-test", "查询到的条数:" + cursor.getCount());
        while (cursor.moveToNext()) {
            long time =  cursor.getLong(cursor.getColumnIndex("cache_date"));
            int steps =  cursor.getInt(cursor.getColumnIndex("cache_steps"));
            float dis =  cursor.getFloat(cursor.getColumnIndex("cache_dis"));
            int cal =  cursor.getInt(cursor.getColumnIndex("cache_cal"));
            int sportTime = cursor.getInt(cursor.getColumnIndex("cache_hour"));

            Logger.i("test-test", "step : " + steps
                             + " dis : " + dis
            + " cal : " + cal
            + " sportTime : " + sportTime);

            // The constructor takes calories before distance, unlike the column order used when
            // the rows are saved.
            sportDataCaches.add(new SportDataCache(time,sportTime,steps,cal,dis));
        }
        cursor.close();
        db.close();
        return sportDataCaches;
    }


    //获取所有未同步的记步数据
    public List<SportsData> getSportsDataList () {
        // Returns at most the 500 sports rows with the highest keys, newest first; rows beyond
        // that are not read in this call.
        Logger.d(TAG, "getSportsDataList");
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        String sql =
                "select * from  tb_sports_data ORDER BY sports_key_pk_id desc limit 500";
        Cursor cursor = SQLiteInstrumentation.rawQuery(db, sql, null);

        List<SportsData> mDatas = new ArrayList<>();
        Logger.d(TAG, ">>获取到的所有待上传的运动数据条数：" + cursor.getCount());
        while (cursor.moveToNext()) {
            // Columns are looked up by name here, so a change in the table's column order does not
            // affect these reads.
            int pkid = cursor.getInt(cursor.getColumnIndex("sports_key_pk_id"));
            int sport_type = cursor.getInt(cursor.getColumnIndex("sport_type"));
            long sport_time = cursor.getLong(cursor.getColumnIndex("sport_time_stamp"));
            int sport_steps = cursor.getInt(cursor.getColumnIndex("sport_steps"));
            int sport_energy = cursor.getInt(cursor.getColumnIndex("sport_energy"));
            int sport_cal = cursor.getInt(cursor.getColumnIndex("sport_cal"));
            int sport_totaltime = cursor.getInt(cursor.getColumnIndex("sport_totaltime"));
            SportsData mSportsData = new SportsData(pkid,sport_type,sport_time,sport_steps,sport_energy,sport_cal,sport_totaltime);
            Logger.d(TAG, "getSportsDataList->mSportsData=" + mSportsData);

            mDatas.add(mSportsData);
        }
        cursor.close();
        db.close();
        return mDatas;
    }

    //根据数据id获取本地数据
    public SportsData getSportsData (int id){
        // Returns the sports row with the given key, or null when none exists.
        Logger.d(TAG, "getSportsData");
        SportsData sportsData = null;
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        String sql =
                "select * from  tb_sports_data where sports_key_pk_id=?";
        String[] args = new String[]{id + ""};
        Cursor cursor = SQLiteInstrumentation.rawQuery(db, sql, args);


        // Only the first row is read; the key lookup matches at most one row if it is the primary
        // key.
        if (cursor.moveToNext()) {
            int pkid = cursor.getInt(cursor.getColumnIndex("sports_key_pk_id"));
            int sport_type = cursor.getInt(cursor.getColumnIndex("sport_type"));
            long sport_time = cursor.getLong(cursor.getColumnIndex("sport_time_stamp"));
            int sport_steps = cursor.getInt(cursor.getColumnIndex("sport_steps"));
            int sport_energy = cursor.getInt(cursor.getColumnIndex("sport_energy"));
            int sport_cal = cursor.getInt(cursor.getColumnIndex("sport_cal"));
            int sport_totaltime = cursor.getInt(cursor.getColumnIndex("sport_totaltime"));
            sportsData = new SportsData(pkid, sport_type, sport_time, sport_steps, sport_energy, sport_cal, sport_totaltime);
        }
        cursor.close();
        db.close();
        return sportsData;
    }

    //获取所有本地运动数据
    public List<SportsData> getAllSportsDataList () {
        // Returns every sports row, newest key first, with no limit, unlike getSportsDataList.
        Logger.d(TAG, "getAllSportsDataList");
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        String sql =
                "select * from  tb_sports_data ORDER BY sports_key_pk_id desc ";
        Cursor cursor = SQLiteInstrumentation.rawQuery(db, sql, null);

        List<SportsData> mDatas = new ArrayList<>();
        Logger.d(TAG, ">>获取到的所有待上传的运动数据条数：" + cursor.getCount());
        while (cursor.moveToNext()) {
            int pkid = cursor.getInt(cursor.getColumnIndex("sports_key_pk_id"));
            int sport_type = cursor.getInt(cursor.getColumnIndex("sport_type"));
            long sport_time = cursor.getLong(cursor.getColumnIndex("sport_time_stamp"));
            int sport_steps = cursor.getInt(cursor.getColumnIndex("sport_steps"));
            int sport_energy = cursor.getInt(cursor.getColumnIndex("sport_energy"));
            int sport_cal = cursor.getInt(cursor.getColumnIndex("sport_cal"));
            int sport_totaltime = cursor.getInt(cursor.getColumnIndex("sport_totaltime"));
            SportsData mSportsData = new SportsData(pkid,sport_type,sport_time,sport_steps,sport_energy,sport_cal,sport_totaltime);
            Logger.d(TAG, "getSportsDataList->mSportsData=" + mSportsData);

            mDatas.add(mSportsData);
        }
        cursor.close();
        db.close();
        return mDatas;
    }

    /**
     * Returns the medal row for the person id, or null when there is no row or any exception
     * happens while reading. The cursor and handle are closed in the finally block either way.
     */
    public Medal getMedalData (String id){
        Logger.d(TAG, "getSportsData");
        Medal medalData = null;
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        String sql =
                "select * from  tb_medal where medal_person_id=?";
        String[] args = new String[]{id + ""};
        // Starts as null so that the finally block can tell whether the query ran before closing
        // the cursor.
        Cursor cursor = null;
        try {
            cursor = SQLiteInstrumentation.rawQuery(db, sql, args);


            if (cursor.moveToNext()) {
                String personId =  cursor.getString(cursor.getColumnIndex("medal_person_id"));
                int total =cursor.getInt(cursor.getColumnIndex("medal_total"));
                int diamondSum =cursor.getInt(cursor.getColumnIndex("medal_diamond"));
                int goldSum =cursor.getInt(cursor.getColumnIndex("medal_gold"));
                int silverSum =cursor.getInt(cursor.getColumnIndex("medal_silver"));
                int  bronzeSum = cursor.getInt(cursor.getColumnIndex("medal_bronze"));
                String diamondDate = cursor.getString(cursor.getColumnIndex("medal_diamond_date"));
                String goldDate = cursor.getString(cursor.getColumnIndex("medal_gold_date"));
                String silverDate = cursor.getString(cursor.getColumnIndex("medal_silver_date"));
                String bronzeDate = cursor.getString(cursor.getColumnIndex("medal_bronze_date"));

                medalData = new Medal(personId,total,diamondSum, goldSum, silverSum, bronzeSum, diamondDate, goldDate, silverDate, bronzeDate);
            }

        } catch (Exception e) {

        }finally {
            if(cursor!=null){
                cursor.close();
            }
            db.close();
        }

        return medalData;
    }


    //获取最近5条本地运动数据
    public LinkedList<WorkoutsData> getAllWorkoutsDataList () {
        // Returns at most the five workouts with the highest keys, newest first.
        Logger.d(TAG, "getAllWorkoutsDataList");
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        String sql =
                "select * from  tb_workouts_data ORDER BY workouts_key_pk_id desc";
        Cursor cursor = SQLiteInstrumentation.rawQuery(db, sql, null);

        LinkedList<WorkoutsData> mDatas = new LinkedList<>();
        Logger.d(TAG, ">>获取到的所有待上传的运动数据条数：" + cursor.getCount());
        int i = 0;
        // The cursor moves before the counter is checked: with eight rows, the sixth move succeeds
        // but ++i makes 6, the loop stops, and five workouts are returned.
        while (cursor.moveToNext() && ++i <= 5) {
            int pkid = cursor.getInt(cursor.getColumnIndex("workouts_key_pk_id"));
            int sport_type = cursor.getInt(cursor.getColumnIndex("workouts_type"));
            long sport_time = cursor.getLong(cursor.getColumnIndex("workouts_time_stamp"));
            int sport_steps = cursor.getInt(cursor.getColumnIndex("workouts_steps"));
            int sport_energy = cursor.getInt(cursor.getColumnIndex("workouts_energy"));
            int sport_cal = cursor.getInt(cursor.getColumnIndex("workouts_cal"));
            int sport_heart = cursor.getInt(cursor.getColumnIndex("workouts_heart"));
            int sport_totaltime = cursor.getInt(cursor.getColumnIndex("workouts_totaltime"));
            WorkoutsData mWorkoutsData = new WorkoutsData(pkid,sport_type,sport_time,sport_steps,sport_energy,sport_cal,sport_heart,sport_totaltime);
            Logger.d(TAG, "getSportsDataList->mSportsData=" + mWorkoutsData);

            mDatas.addLast(mWorkoutsData);
        }
        cursor.close();
        db.close();
        return mDatas;
    }

    //获取某天的运动数据
    synchronized public List<SportsData> getSportsDataList (Calendar cal) {
        // Returns the sports rows of one day, newest key first, with no primary key set on the
        // returned objects. A null Calendar leaves out the WHERE clause, so every row is returned.
        Logger.d(TAG, "getSportsDataList");
        String whereStr= "";
        if (cal != null) {
            int currentDayFirst = TimesrUtils.getTimesMorning(cal);
            // The window is half-open: with a morning value M in seconds it covers M up to but not
            // including M + 86400.
            whereStr = "where " + currentDayFirst + " <= sport_time_stamp AND sport_time_stamp < " + (currentDayFirst + 24 * 60 * 60);
        }
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        String sql =
                "select * from  tb_sports_data "+whereStr+" ORDER BY sports_key_pk_id desc";
        Cursor cursor = SQLiteInstrumentation.rawQuery(db, sql, null);

        List<SportsData> mDatas = new ArrayList<>();
        while (cursor.moveToNext()) {
            int sport_type = cursor.getInt(cursor.getColumnIndex("sport_type"));
            long sport_time = cursor.getLong(cursor.getColumnIndex("sport_time_stamp"));
            int sport_steps = cursor.getInt(cursor.getColumnIndex("sport_steps"));
            int sport_energy = cursor.getInt(cursor.getColumnIndex("sport_energy"));
            int sport_cal = cursor.getInt(cursor.getColumnIndex("sport_cal"));
            int sport_totaltime = cursor.getInt(cursor.getColumnIndex("sport_totaltime"));
            SportsData mSportsData = new SportsData(sport_type,sport_time,sport_steps,sport_energy,sport_cal,sport_totaltime);
            Logger.d(TAG, "getSportsDataList->mSportsData=" + mSportsData);

            mDatas.add(mSportsData);
        }
        cursor.close();
        db.close();
        return mDatas;
    }

    //获取最近若干天的历史记录
    synchronized public List<AllRecordData> getAllRecordDataList (int startDays, int afterDays) {
        // Builds one step total per day for afterDays days, oldest first, ending at a boundary
        // taken from TimesrUtils.getTimesNight on today shifted back startDays days. Each day
        // opens and closes its own handle and runs one SUM query.
        Logger.i(TAG, "getAllRecordDataList:startDays=" + startDays + " afterDays=" + afterDays);
        Calendar calendar = Calendar.getInstance();
        List<AllRecordData> mDatas = new ArrayList<>();
        // Labels use the device's default time zone and show month and day without a leading zero
        // on the month.
        DateFormat dateFormat2 = new SimpleDateFormat("M/dd");
        calendar.add(Calendar.DAY_OF_MONTH, startDays * -1);
        int currentDayFirst = TimesrUtils.getTimesNight(calendar);

        // Counting down makes the list chronological: with afterDays 3 and boundary B, the windows
        // are B-259200 to B-172800, then B-172800 to B-86400, then B-86400 to B.
        for (int i = afterDays; i > 0; i--) {
            int steps = 0;
            // Each window includes its start and excludes its end, so a record exactly on a
            // boundary is counted only in the later day.
            String whereStr = "where " + (currentDayFirst - 24 * 60 * 60 * i) + " <= sport_time_stamp AND sport_time_stamp < " + (currentDayFirst - 24 * 60 * 60 * (i - 1));
            SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
            String sql = "select sum(sport_steps) from  tb_sports_data " + whereStr + " ORDER BY sports_key_pk_id desc";
            Cursor cursor = SQLiteInstrumentation.rawQuery(db, sql, null);
            // An aggregate query without GROUP BY returns exactly one row, so the loop body runs
            // once and steps holds that sum.
            while (cursor.moveToNext()) {
                steps = cursor.getInt(0);
            }
            cursor.close();
            db.close();
            // The seconds value is computed in int and then multiplied by 1000L, so the
            // millisecond result is a long and cannot overflow int.
            AllRecordData mData = new AllRecordData(steps, dateFormat2.format((currentDayFirst - 24 * 60 * 60 * i) * 1000L));
            Logger.i(TAG, "getAllRecordDataList=" + mData);
            mDatas.add(mData);
        }
        return mDatas;
    }


    //获取计步数据的条数
    synchronized public int getSportsDataCount () {
        // count(*) always returns a single row, so moveToFirst succeeds even on an empty table and
        // the result is 0 there.
        Logger.d(TAG, "getSportsDataCount");
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        String sql =
                "select count( * ) from  tb_sports_data where 1=1";
        Cursor cursor = SQLiteInstrumentation.rawQuery(db, sql, null);
        cursor.moveToFirst();
        int x = cursor.getInt(0);
        cursor.close();
        db.close();
        return x;
    }

    /**
     * Counts all rows in tb_sleep; count(*) returns a single row even when the table is empty.
     */
    synchronized public int getSleepDataCount () {
        Logger.d(TAG, "getSleepDataCount");
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        String sql =
                "select count( * ) from  tb_sleep where 1=1";

        Cursor cursor = SQLiteInstrumentation.rawQuery(db, sql, null);
        cursor.moveToFirst();
        int x = cursor.getInt(0);
        cursor.close();
        db.close();
        return x;
    }

    /**
     * Counts all rows in tb_heart_data, with the same single-row count behaviour.
     */
    synchronized public int getHeartRateDataCount () {
        Logger.d(TAG, "getHeartRateDataCount");
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        String sql =
                "select count( * ) from  tb_heart_data where 1=1";

        Cursor cursor = SQLiteInstrumentation.rawQuery(db, sql, null);
        cursor.moveToFirst();
        int x = cursor.getInt(0);
        cursor.close();
        db.close();
        return x;
    }

    //插入新睡眠数据
    synchronized public void saveSleepData (SleepData mData) {
        // Stores one sleep record as given; the readers multiply sleep_time_stamp by 1000, so
        // callers are expected to pass seconds.
        Logger.d(TAG, "saveSleepData");
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            String sql = "insert or replace into tb_sleep values(null, ? , ? )";
            Object[] args = new Object[]{mData.sleep_type, mData.sleep_time_stamp};
            SQLiteInstrumentation.execSQL(db, sql, args);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        db.close();
    }

    //插入新睡眠数据
    synchronized public void saveSleepDataList (List<SleepData> mDataList) {
        // Inserts every sleep record in one transaction; one failing statement rolls back the
        // whole list, and the exception reaches the caller.
        Logger.d(TAG, "--->saveSleepDataList()");
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (SleepData mData : mDataList) {
                Logger.i(TAG, "--->saveSleepDataList(): type = " + mData.sleep_type);
                String sql = "insert or replace into tb_sleep values(null, ? , ? )";
                Object[] args = new Object[]{mData.sleep_type, mData.sleep_time_stamp};
                SQLiteInstrumentation.execSQL(db, sql, args);
            }
            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
        }
        db.close();
    }

    //删除睡眠所有数据
    synchronized public void deleteSleepData () {
        // Empties tb_sleep completely.
        Logger.d(TAG, "deleteSleepData");
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            String sql = "delete from tb_sleep";
            Object[] args = new Object[]{};
            SQLiteInstrumentation.execSQL(db, sql, args);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        db.close();
    }

    //获取所有未同步的睡眠数据
    public List<SleepData> getSleepDataList () {
        // Returns every raw sleep record in insertion key order, with timestamps converted from
        // seconds to milliseconds.
        Logger.d(TAG, "--->getSleepDataList()");
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        String sql =
                "select * from  tb_sleep ORDER BY sleep_key_pk_id asc";
        Cursor cursor = SQLiteInstrumentation.rawQuery(db, sql, null);

        List<SleepData> mDatas = new ArrayList<>();
        Logger.d(TAG, ">>获取到的所有待上传的睡眠数据条数：" + cursor.getCount());
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex("sleep_key_pk_id"));
            int sleep_type = cursor.getInt(cursor.getColumnIndex("sleep_type"));
            // The 1000L makes the multiplication long, so timestamps in seconds become
            // milliseconds without int overflow.
            long sleep_time_stamp = cursor.getLong(cursor.getColumnIndex("sleep_time_stamp"))* 1000L;

            SleepData mData = new SleepData(id,sleep_type,sleep_time_stamp);
            mDatas.add(mData);
            Logger.i(TAG, "--->getSleepDataList(): type = " + sleep_type);
        }
        cursor.close();
        db.close();
        return mDatas;
    }

    //删除现在已经同步更新的睡眠数据
    synchronized public void deleteSleepData (int id) {
        // Removes one raw sleep record by key, used after that record has been synced.
        Logger.d(TAG, "deleteSleepData");
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            String sql = "delete from tb_sleep where sleep_key_pk_id = ?";
            Object[] args = new Object[]{id};
            SQLiteInstrumentation.execSQL(db, sql, args);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        db.close();
    }

    //获取某天的睡眠数据（含当天零点前的最后一条）
    synchronized public List<SleepData> getSleepDataList (Calendar cal) {
        // Returns the latest record before the day starts, if any, followed by that day's records
        // in ascending time; all timestamps are converted to milliseconds. For example, with
        // morning M and records at M-600, M+100 and M+5000 seconds, the list is M-600, M+100,
        // M+5000, each times 1000.
        Logger.d(TAG, "getSleepDataList");
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        List<SleepData> mDatas = new ArrayList<>();

        // The first query takes the single latest record before the day's start. That record
        // leads the list, ahead of the day's own records.
        String sql0 =
                "select * from  tb_sleep where sleep_time_stamp <" + TimesrUtils.getTimesMorning(cal) + " ORDER BY sleep_time_stamp DESC limit 0,1";
        Cursor cursor0 = SQLiteInstrumentation.rawQuery(db, sql0, null);
        // Both queries share the same open handle, which is closed only after the second cursor.
        Logger.i(TAG, "cursor0=" + sql0);
        Logger.i(TAG, "cursor0.count="+cursor0.getCount());
        while (cursor0.moveToNext()) {
            int id = cursor0.getInt(cursor0.getColumnIndex("sleep_key_pk_id"));
            int sleep_type = cursor0.getInt(cursor0.getColumnIndex("sleep_type"));
            long sleep_time_stamp = cursor0.getLong(cursor0.getColumnIndex("sleep_time_stamp"))* 1000L;
            SleepData mData = new SleepData(id,sleep_type,sleep_time_stamp);
            Logger.i(TAG, "getSleepDataList->mData0=" + mData);
            mDatas.add(mData);
        }
        cursor0.close();

        String whereStr = "";
        if (cal != null) {
            int currentDayFirst = TimesrUtils.getTimesMorning(cal);
            // Same half-open window as in the sports day query: from M up to but not including M +
            // 86400.
            whereStr = "where " + currentDayFirst + " <= sleep_time_stamp AND sleep_time_stamp < " + (currentDayFirst + 24 * 60 * 60);
        }

        // Ordering by timestamp rather than by key keeps the day's records in time order even when
        // they were inserted out of order.
        String sql1 = "select * from  tb_sleep "+whereStr+" ORDER BY sleep_time_stamp ASC";
        Cursor cursor = SQLiteInstrumentation.rawQuery(db, sql1, null);
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex("sleep_key_pk_id"));
            int sleep_type = cursor.getInt(cursor.getColumnIndex("sleep_type"));
            long sleep_time_stamp = cursor.getLong(cursor.getColumnIndex("sleep_time_stamp"))* 1000L;
            SleepData mData = new SleepData(id,sleep_type,sleep_time_stamp);
            Logger.i(TAG, "getSleepDataList->mData=" + mData);
            mDatas.add(mData);
        }
        cursor.close();
        db.close();
        return mDatas;
    }

    //获取睡眠所有本地数据
    synchronized public List<AllSleepRecordData> getAllSleepRecordDataList (int startDays, int afterDays, Date firstDayOfWeek) {
        // Builds up to seven daily sleep totals for the Monday-to-Sunday week containing
        // firstDayOfWeek, labelled with localized weekday names. A null date means the current
        // week. Each day is read through getSleepDataList and summed by DataService.
        Logger.d(TAG, "getAllSleepRecordDataList");
        Logger.i(TAG, ">>>getAllSleepRecordDataList:startDays=" + startDays + " afterDays=" + afterDays + "|date:" + firstDayOfWeek);
        Calendar calendar = Calendar.getInstance();

        String week = "";
        if (firstDayOfWeek == null) {
            firstDayOfWeek = new Date();
        }

        DateFormat dateFormat2 = new SimpleDateFormat("M/dd");
        List<AllSleepRecordData> mDatas = new ArrayList<>();
        TimesrUtils.getTimesNight(calendar);
        Calendar c = Calendar.getInstance();
        for (int i = 0; i < afterDays; i++) {
            // Only indices 0 to 6 have a branch; a later index keeps the previous c and label, so
            // it repeats Sunday.
            if (i == 0) {
                week = mContext.getString(R.string.reminder_mon);
                // Setting Monday as the first day before setting DAY_OF_WEEK makes the weekday
                // resolve inside a Monday-start week: a date falling on a Sunday gives the Monday
                // six days earlier for index 0.
                c.setFirstDayOfWeek(Calendar.MONDAY);//一周的第一天
                c.setTime(firstDayOfWeek);
                c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            } else if (i == 1) {
                week = mContext.getString(R.string.reminder_tues);
                c.setFirstDayOfWeek(Calendar.MONDAY);//一周的第一天
                c.setTime(firstDayOfWeek);
                c.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
            } else if (i == 2) {
                week = mContext.getString(R.string.reminder_wed);
                c.setFirstDayOfWeek(Calendar.MONDAY);//一周的第一天
                c.setTime(firstDayOfWeek);
                c.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
            } else if (i == 3) {
                week = mContext.getString(R.string.reminder_thu);
                c.setFirstDayOfWeek(Calendar.MONDAY);//一周的第一天
                c.setTime(firstDayOfWeek);
                c.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
            } else if (i == 4) {
                week = mContext.getString(R.string.reminder_fri);
                c.setFirstDayOfWeek(Calendar.MONDAY);//一周的第一天
                c.setTime(firstDayOfWeek);
                c.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
            } else if (i == 5) {
                week = mContext.getString(R.string.reminder_sat);
                c.setFirstDayOfWeek(Calendar.MONDAY);//一周的第一天
                c.setTime(firstDayOfWeek);
                c.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
            } else if (i == 6) {
                week = mContext.getString(R.string.reminder_sun);
                c.setFirstDayOfWeek(Calendar.MONDAY);//一周的第一天
                c.setTime(firstDayOfWeek);
                c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
            }
            // This re-enters the instance lock already held, which is allowed for the same thread,
            // and it opens and closes its own handle for each day.
            List<SleepData> mSleepDataList = getSleepDataList(c);
            Map<String, List<SleepTime>> mMapOneDaySleepTime = DataService.getOneDaySleepTimeListlocal(mSleepDataList);
            // Dividing by 1000 and then by 3600 and 60 treats the DataService totals as
            // milliseconds.
            long intLightSleep = DataService.totalLightSleep(mMapOneDaySleepTime) / 1000;
            long intDeepSleep = DataService.totalDeepSleep(mMapOneDaySleepTime) / 1000;

            // The cast applies to the sum before the division, so whole hours are truncated: 27000
            // seconds gives 7 hours and 30 minutes.
            int hours2 = (int) (intLightSleep + intDeepSleep) / 3600;
            int mins2 = (int) (intLightSleep + intDeepSleep) / 60 % 60;
            String hours = hours2 + "." + mins2 * 100 / 60;

            Logger.d(TAG, ">>>>>>>>>>>>>>>>hours:" + hours2 + "|mins:" +mins2);
            Logger.d(TAG, ">>>>>>date:"+dateFormat2.format(c.getTime()));
            // Only the whole hours go into the record, so 7 hours 30 minutes is stored as 7.
            AllSleepRecordData mData = new AllSleepRecordData(hours2, week);
            Logger.i(TAG, "getAllSleepRecordDataList=" + mData);
            mDatas.add(mData);
        }
        return mDatas;
    }

    //获取睡眠所有本地数据
    synchronized public List<AllSleepRecordData> getAllMonthSleepRecordDataList (int startDays, int afterDays, Date firstDayOfMonth) {
        // Builds one daily sleep total for each of the first afterDays days of the month
        // containing firstDayOfMonth, with empty labels. A null date means the current month.
        Logger.i(TAG, ">>>>getAllMonthSleepRecordDataList:startDays=" + startDays + " afterDays=" + afterDays + "|firstDayOfMonth:" + firstDayOfMonth);
        Calendar calendar = Calendar.getInstance();

        if (firstDayOfMonth == null) {
            // Only the day of month is moved to 1; the time of day stays, which does not matter
            // because only the year and month are formatted.
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            firstDayOfMonth = calendar.getTime();
            Logger.d(TAG, ">>>>>>>firstDayOfMonth:" + firstDayOfMonth);
        }
        DateFormat sdf = new SimpleDateFormat("yyyy-MM");
        DateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
        DateFormat dateFormat2 = new SimpleDateFormat("M/dd");
        String year_month = sdf.format(firstDayOfMonth);
        List<AllSleepRecordData> mDatas = new ArrayList<>();
        TimesrUtils.getTimesNight(calendar);
        Calendar c = Calendar.getInstance();
        for (int i = 1; i <= afterDays; i++) {
            // The day is not zero-padded, for example "-5", which the default lenient parser still
            // reads as day 5.
            String currentDate = year_month + "-" + i;
            Date date = null;
            try {
                // Lenient parsing rolls an overflowing day into the next month: day 31 in a 30-day
                // month becomes the first of the following month.
                date = sdf2.parse(currentDate);
                Logger.i(TAG, ">>>>>>date" + i + ":" + date);

            } catch (ParseException e) {
                e.printStackTrace();
                // An unparseable string falls back to today, so that entry shows today's sleep.
                date = new Date();
            }
            c.setTime(date);


            List<SleepData> mSleepDataList = getSleepDataList(c);

            Map<String, List<SleepTime>> mMapOneDaySleepTime = DataService.getOneDaySleepTimeListlocal(mSleepDataList);
            long intLightSleep = DataService.totalLightSleep(mMapOneDaySleepTime) / 1000;
            long intDeepSleep = DataService.totalDeepSleep(mMapOneDaySleepTime) / 1000;
            // Same truncation as the weekly method: only whole hours go into the record.
            int hours2 = (int) (intLightSleep + intDeepSleep) / 3600;
            int mins2 = (int) (intLightSleep + intDeepSleep) / 60 % 60;
            String hours = hours2 + "." + mins2 * 100 / 60;

            Logger.d(TAG, ">>>>>>>>>>>>>>>>hours:" + hours2 + "|mins:" +mins2);
            Logger.d(TAG, ">>>>>>date:"+dateFormat2.format(c.getTime()));
            AllSleepRecordData mData = new AllSleepRecordData(hours2, "");
            Logger.i(TAG, "getAllSleepRecordDataList=" + mData);
            mDatas.add(mData);
        }
        return mDatas;
    }

    /**
     * 更新缓存心率数据接口，如果在数据库中存在此条数据，则更新，否则新增加一条数据
     */
    synchronized public void saveHearRateCacheData (List<HearRateDataCache> hearRateDataCaches, boolean type) {
        // Upserts heart-rate cache rows in one transaction. When type is true a row matches on its
        // stimestamp and etimestamp pair, otherwise on countDate. A match has all eight data
        // columns overwritten; no match inserts a new row.
        Logger.d(TAG, "saveHearRateCacheData");
        String idSql = "";
        Object[] args;
        int id;
        Cursor cursor;
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            Logger.i("test-test", "进来...");
            for (HearRateDataCache hearRateDataCache : hearRateDataCaches) {
                // The two match keys correspond to the two query modes of
                // getHeartRateCacheDataByTime, so the same type should be used for saving and
                // reading.
                if (type) {
                    idSql = "select * from tb_heart_cache_data where stimestamp=? and etimestamp=?";
                    String[] args1 = new String[]{hearRateDataCache.stimestamp, hearRateDataCache.etimestamp};
                    cursor = SQLiteInstrumentation.rawQuery(db, idSql, args1);
                } else {
                    idSql = "select * from tb_heart_cache_data where countDate=?";
                    String[] args1 = new String[]{hearRateDataCache.countDate};
                    cursor = SQLiteInstrumentation.rawQuery(db, idSql, args1);
                }
                Logger.i("test-test", "找到条数:" + cursor.getCount() + "  准备操作的数据是:" + hearRateDataCache.toString());
                // When several rows match, only the first returned is updated.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // Column 0 is the row key used by the update's WHERE clause.
                    id = cursor.getInt(0);
                    idSql = "update tb_heart_cache_data set deviceId=?,heartRate=?,countDate=?,min=?,max=?,avg=?,stimestamp=?,etimestamp=? where heart_key_pk_id=?";
                    args = new Object[]{hearRateDataCache.deviceId, hearRateDataCache.heartRate,
                            hearRateDataCache.countDate, hearRateDataCache.min ,
                            hearRateDataCache.max, hearRateDataCache.avg, hearRateDataCache.stimestamp,
                            hearRateDataCache.etimestamp,id};
                    SQLiteInstrumentation.execSQL(db, idSql, args);
                    Logger.i("test-test", "更新一笔心率本地缓存数据");
                    cursor.close();
                } else {
                    cursor.close();
                    // The null key lets SQLite assign one; the eight values follow the same order
                    // as the update's SET list.
                    idSql = "insert into tb_heart_cache_data values(null,?,?,?,?,?,?,?,?)";
                    args = new Object[]{hearRateDataCache.deviceId, hearRateDataCache.heartRate,
                            hearRateDataCache.countDate, hearRateDataCache.min ,
                            hearRateDataCache.max, hearRateDataCache.avg, hearRateDataCache.stimestamp,
                            hearRateDataCache.etimestamp};
                    SQLiteInstrumentation.execSQL(db, idSql, args);
                    Logger.i("test-test", "新增一笔心率本地缓存数据");
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        db.close();
    }

    //更新心率数据接口
    synchronized public void saveHeartRateData (HeartRateData heartRateData) {
        // Adds one heart-rate record with its mode, timestamps, value, min, max, average and
        // index; the null key makes every call a new row.
        Logger.i(TAG, "saveHeartRateData-->heartRateData=" + heartRateData);
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            String sql = "insert or replace into tb_heart_data values(null, ? , ? , ?,  ?, ?, ?, ?, ? ,?)";
            Object[] args = new Object[]{heartRateData.heartRate_mode, heartRateData.heartRate_time_stamp, heartRateData.heartRate_value, heartRateData.heartRate_min,
                    heartRateData.heartRate_max, heartRateData.heartRate_avg, heartRateData.heartRate_start_time_stamp, heartRateData.heartRate_end_time_stamp, heartRateData.heartRate_index};
            SQLiteInstrumentation.execSQL(db, sql, args);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        db.close();
    }

    //更新心率数据接口
    synchronized public void saveHeartRateDataList (List<HeartRateData> heartRateDataList) {
        // Inserts every record in one transaction; one failure rolls back the list and the
        // exception reaches the caller.
        Logger.i(TAG, "saveHeartRateDataList-->heartRateDataList=" + heartRateDataList);
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (HeartRateData heartRateData : heartRateDataList) {
                String sql = "insert or replace into tb_heart_data values(null, ? , ? , ?, ?, ?, ?, ?, ? ,?)";
                Object[] args = new Object[]{heartRateData.heartRate_mode, heartRateData.heartRate_time_stamp, heartRateData.heartRate_value, heartRateData.heartRate_min,
                        heartRateData.heartRate_max, heartRateData.heartRate_avg, heartRateData.heartRate_start_time_stamp, heartRateData.heartRate_end_time_stamp, heartRateData.heartRate_index};
                SQLiteInstrumentation.execSQL(db, sql, args);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        db.close();
    }

    //更新心率数据接口
    synchronized public void saveHeartDataList (List<HeartData> heartRateDataList) {
        // Writes only value, timestamp and index for each item; the other columns of tb_heart_data
        // take whatever defaults the table defines.
        Logger.i(TAG, "saveHeartRateDataList-->heartRateDataList=" + heartRateDataList);
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (HeartData heartData : heartRateDataList) {
                String sql = "insert or replace into tb_heart_data (heart_value, heart_time_stamp, heart_index) values(? , ? , ?)";
                // The item's heart_id is stored in the heart_index column.
                Object[] args = new Object[]{heartData.heart_value, heartData.heart_time_stamp, heartData.heart_id};
                SQLiteInstrumentation.execSQL(db, sql, args);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        db.close();
    }

    /*
        删除某一条心率记录
         */
    synchronized public void deleteHeartRateData (int id) {
        // Removes one heart-rate row by key; an unknown id deletes nothing.
        Logger.d(TAG, "deleteHeartRateData");
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            String sql = "delete from tb_heart_data where heart_key_pk_id = ?";
            Object[] args = new Object[]{id};
            SQLiteInstrumentation.execSQL(db, sql, args);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        db.close();
    }

    /*
    删除所有心率记录
     */
    synchronized public void deleteHeartRateData () {
        // Empties tb_heart_data completely.
        Logger.d(TAG, "deleteHeartRateData");
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            String sql = "delete from tb_heart_data";
            Object[] args = new Object[]{};
            SQLiteInstrumentation.execSQL(db, sql, args);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        db.close();
    }

    /**
     * Returns at most the 500 heart-rate rows with the highest keys, newest first.
     */
    public List<HeartRateData> getHeartRateDataList () {
        Logger.d(TAG, "getHeartRateDataList");
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        String sql =
                "select * from  tb_heart_data ORDER BY heart_key_pk_id desc limit 500";
        Cursor cursor = SQLiteInstrumentation.rawQuery(db, sql, null);

        List<HeartRateData> mDatas = new ArrayList<>();
        Logger.d(TAG, ">>获取到的所有待上传的心率数据条数：" + cursor.getCount());
        while (cursor.moveToNext()) {
            int pkid = cursor.getInt(cursor.getColumnIndex("heart_key_pk_id"));
            int heart_mode = cursor.getInt(cursor.getColumnIndex("heart_mode"));
            long heart_time_stamp = cursor.getLong(cursor.getColumnIndex("heart_time_stamp"));
            int heart_value = cursor.getInt(cursor.getColumnIndex("heart_value"));
            int heart_min_value = cursor.getInt(cursor.getColumnIndex("heart_min_value"));
            int heart_max_value = cursor.getInt(cursor.getColumnIndex("heart_max_value"));
            int heart_avg_value = cursor.getInt(cursor.getColumnIndex("heart_avg_value"));
            long heart_start_time_stamp = cursor.getLong(cursor.getColumnIndex("heart_start_time_stamp"));
            long heart_end_time_stamp = cursor.getLong(cursor.getColumnIndex("heart_end_time_stamp"));
            int heart_index = cursor.getInt(cursor.getColumnIndex("heart_index"));
            // The constructor takes the index before min, max and average, unlike the column order
            // in the table.
            HeartRateData heartRateData = new HeartRateData(pkid, heart_mode, heart_time_stamp, heart_value, heart_index, heart_min_value, heart_max_value, heart_avg_value, heart_start_time_stamp, heart_end_time_stamp);
            mDatas.add(heartRateData);
        }
        cursor.close();
        db.close();
        return mDatas;
    }

    /**
     * 更新一笔提醒数据接口
     */
    synchronized public void saveRemindNotesData (RemindNotesData mRemindNotesData) {
        // A remind_id of -1 marks a new note, which gets a key from SQLite; any other id is
        // written into the key column, so when a row with that key exists the replace overwrites
        // it and the note keeps its id.
        Logger.d(TAG, "saveRemindNotesData");
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        // The transaction is opened before the branch, and each branch ends it in its own finally
        // block, so exactly one endTransaction follows.
        db.beginTransaction();
        if (mRemindNotesData.remind_id == -1) {
            try {
                String sql = "insert or replace into tb_remind_notes values(null, ? , ? , ? ,? , ?, ?)";
                Object[] args0 = new Object[]{mRemindNotesData.remind_type, mRemindNotesData.remind_text, mRemindNotesData.remind_time_hours, mRemindNotesData.remind_time_minutes, mRemindNotesData.remind_week, mRemindNotesData.remind_set_ok};
                SQLiteInstrumentation.execSQL(db, sql, args0);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } else {

            try {
                String sql = "insert or replace into tb_remind_notes values(?, ? , ? , ? ,? , ?, ?)";
                Object[] args0 = new Object[]{mRemindNotesData.remind_id, mRemindNotesData.remind_type, mRemindNotesData.remind_text, mRemindNotesData.remind_time_hours, mRemindNotesData.remind_time_minutes, mRemindNotesData.remind_week, mRemindNotesData.remind_set_ok};
                SQLiteInstrumentation.execSQL(db, sql, args0);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        db.close();
    }

    /**
     * Returns all reminder notes, newest key first.
     */
    synchronized public List<RemindNotesData> getRemindNotesList () {
        Logger.d(TAG, "getRemindNotesList");
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        String sql = "select * from  tb_remind_notes  ORDER BY remind_key_pk_id desc";

        Cursor cursor = SQLiteInstrumentation.rawQuery(db, sql, null);

        List<RemindNotesData> mDatas = new ArrayList<>();
        while (cursor.moveToNext()) {
            int remind_id = cursor.getInt(cursor.getColumnIndex("remind_key_pk_id"));
            int remind_type = cursor.getInt(cursor.getColumnIndex("remind_type"));
            String remind_text = cursor.getString(cursor.getColumnIndex("remind_text"));
            int remind_time_hours = cursor.getInt(cursor.getColumnIndex("remind_time_hours"));
            int remind_time_minutes = cursor.getInt(cursor.getColumnIndex("remind_time_minutes"));
            String remind_week = cursor.getString(cursor.getColumnIndex("remind_week"));
            int remind_set_ok = cursor.getInt(cursor.getColumnIndex("remind_set_ok"));
            RemindNotesData mData = new RemindNotesData(remind_id, remind_type, remind_text, remind_time_hours, remind_time_minutes, remind_week, remind_set_ok);
            Logger.i(TAG, "getRemindNotesList->mData=" + mData);
            mDatas.add(mData);
        }
        cursor.close();
        db.close();
        return mDatas;
    }

    /**
     * Returns 1 when any other note has the same hour and minute, and -1 when none does. The note
     * whose key is outID is left out, so an edited note does not match itself.
     */
    synchronized public int findSameTimesID (int hours, int minutes, int outID) {
        Logger.d(TAG, "findSameTimesID");
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        String sql = "select remind_key_pk_id from  tb_remind_notes where remind_time_hours=? AND remind_time_minutes=? AND remind_key_pk_id!=?";
        // All three values are bound as strings; a caller with a new note can pass an id no row
        // has, so that nothing is excluded.
        String[] args = new String[]{"" + hours, "" + minutes,"" + outID};
        Cursor cursor = SQLiteInstrumentation.rawQuery(db, sql, args);
        int x = -1;
        if(cursor.getCount()>0){
            x=1;
        }
        cursor.close();
        db.close();
        return x;
    }
    /**
     * Collects the week strings of every note set at this hour and minute, including any note
     * being edited.
     */
    synchronized public ArrayList<String> findSameTimes (int hours, int minutes) {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        String sql = "select * from tb_remind_notes where remind_time_hours=? AND remind_time_minutes=? ";
        String[] args = new String[]{"" + hours, "" + minutes};
        Cursor cursor = SQLiteInstrumentation.rawQuery(db, sql, args);
        ArrayList<String> weeks = new ArrayList<>();
        HTagUtils.d("时间相同的提醒个数 --> " + cursor.getCount());
        while (cursor.moveToNext()) {
            String remind_week =  cursor.getString(cursor.getColumnIndex("remind_week"));
            weeks.add(remind_week);
            HTagUtils.d("获取到的是 --> " + remind_week);
        }
        cursor.close();
        db.close();
        return weeks;
    }
    /**
     * Same as the two-argument form, but the note whose key equals outID is left out of the
     * result.
     */
    synchronized public ArrayList<String> findSameTimes (int hours, int minutes,int outID) {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        String sql = "select * from tb_remind_notes where remind_time_hours=? AND remind_time_minutes=? AND remind_key_pk_id!=?";
        String[] args = new String[]{"" + hours, "" + minutes,"" + outID};
        Cursor cursor = SQLiteInstrumentation.rawQuery(db, sql, args);
        ArrayList<String> weeks = new ArrayList<>();
        HTagUtils.d("时间相同的提醒个数 --> " + cursor.getCount());
        while (cursor.moveToNext()) {
            String remind_week =  cursor.getString(cursor.getColumnIndex("remind_week"));
            weeks.add(remind_week);
            HTagUtils.d("获取到的是 --> " + remind_week);
        }
        cursor.close();
        db.close();
        return weeks;
    }

    /**
     * Returns the full notes at this hour and minute; the query filters only on the time.
     */
    synchronized public List<RemindNotesData> findSameWeekID (int hours, int minutes, int outID) {
        Logger.d(TAG, "findSameTimesID");
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        String sql = "select * from  tb_remind_notes  where remind_time_hours=? AND remind_time_minutes=?  ";
        String[] args = new String[]{"" + hours, "" + minutes};
        Cursor cursor = SQLiteInstrumentation.rawQuery(db, sql, args);
        List<RemindNotesData> mDatas = new ArrayList<>();
        while (cursor.moveToNext()) {
            int remind_id = cursor.getInt(cursor.getColumnIndex("remind_key_pk_id"));
            int remind_type = cursor.getInt(cursor.getColumnIndex("remind_type"));
            String remind_text = cursor.getString(cursor.getColumnIndex("remind_text"));
            int remind_time_hours = cursor.getInt(cursor.getColumnIndex("remind_time_hours"));
            int remind_time_minutes = cursor.getInt(cursor.getColumnIndex("remind_time_minutes"));
            String remind_week = cursor.getString(cursor.getColumnIndex("remind_week"));
            int remind_set_ok = cursor.getInt(cursor.getColumnIndex("remind_set_ok"));
            RemindNotesData mData = new RemindNotesData(remind_id, remind_type, remind_text, remind_time_hours, remind_time_minutes, remind_week, remind_set_ok);
            Logger.i(TAG, "getRemindNotesList->mData=" + mData);
            mDatas.add(mData);
        }
        cursor.close();
        db.close();
        return mDatas;
    }

    /**
     * Counts the reminder notes; count(*) yields one row even for an empty table.
     */
    synchronized public int getRemindNotesCount () {
        Logger.d(TAG, "getRemindNotesCount");
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        String sql =
                "select count( * ) from  tb_remind_notes where 1=1";
        Cursor cursor = SQLiteInstrumentation.rawQuery(db, sql, null);
        cursor.moveToFirst();
        int x = cursor.getInt(0);
        cursor.close();
        db.close();
        return x;
    }

    /**
     * Deletes every reminder note in one transaction.
     */
    synchronized public void deleteRemindNotesTableData () {
        Logger.d(TAG, "deleteRemindNotesTableData");
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            String sql = "DELETE FROM tb_remind_notes ";
            Object[] args = new Object[]{};
            SQLiteInstrumentation.execSQL(db, sql, args);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        db.close();
    }
    /**
     * Deletes the note with this key; an unknown id deletes nothing.
     */
    synchronized public void deleteRemindNoteByID (int id) {
        Logger.d(TAG, "deleteRemindNoteByID");
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            String sql = "DELETE FROM tb_remind_notes WHERE remind_key_pk_id = ?";
            Object[] args = new Object[]{id};
            SQLiteInstrumentation.execSQL(db, sql, args);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        db.close();
    }
    /**
     * Returns column 0, the key, of the sports row with this id, or 0 when none exists: a stored
     * key of 42 returns 42, a missing row returns 0.
     */
    synchronized public int getBookmark (int id) {
        Logger.d(TAG, "getBookmark");
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        String sql =
                "select * from  tb_sports_data where sports_key_pk_id = ?";
        String[] args = new String[]{id + ""};
        Cursor cursor = SQLiteInstrumentation.rawQuery(db, sql, args);
        int x = 0;
        if (cursor.moveToFirst()) {
            x = cursor.getInt(0);
        }
        cursor.close();
        db.close();
        return x;
    }

    //更新缓存睡眠数据
    synchronized public void saveSleepCacheData (List<SleepDataCache> sleepDataCaches) {
        // Upserts sleep cache rows in one transaction, matching on the days and detailId pair. A
        // match has all fourteen data columns overwritten, including days and detailId themselves;
        // otherwise a new row is inserted.
        Logger.d(TAG, "saveSleepCacheData");
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            Logger.i("test-test", "进来...");
            for (SleepDataCache sleepDataCache : sleepDataCaches) {
                String idSql = "select * from tb_sleep_cache_data where days=? and detailId=?";
                // detailId is converted to a string so that both values bind as text.
                String[] args1 = new String[]{sleepDataCache.days, sleepDataCache.detailId + ""};
                Cursor cursor = SQLiteInstrumentation.rawQuery(db, idSql, args1, null);
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // Column 0 is the row key used in the update's WHERE clause.
                    int id = cursor.getInt(0);
                    idSql = "update tb_sleep_cache_data set sleep_id=?,startTime0=?,endTime0=?," +
                            "sleepDuration=?,awakeDuration=?,lightDuration=?,deepDuration=?," +
                            "totalDuration=?,days=?,detailId=?,groupId=?,startTime1=?,status=?,awakeCount=?" +
                            " where sleep_key_pk_id=?";
                    Object[] args = new Object[]{sleepDataCache.id, sleepDataCache.startTime0, sleepDataCache.endTime0,
                            sleepDataCache.sleepDuration, sleepDataCache.awakeDuration, sleepDataCache.lightDuration,
                            sleepDataCache.deepDuration, sleepDataCache.totalDuration, sleepDataCache.days,
                            sleepDataCache.detailId, sleepDataCache.groupId, sleepDataCache.startTime1, sleepDataCache.status,
                            sleepDataCache.awakeCount, id};
                    SQLiteInstrumentation.execSQL(db, idSql, args);
                    Logger.i("test-test", "更新一笔睡眠本地缓存数据 days:" + sleepDataCache.days + " detailId:" + sleepDataCache.detailId);
                    cursor.close();
                } else {
                    cursor.close();
                    // The fourteen values after the null key follow the same order as the update's
                    // SET list.
                    idSql = "insert into tb_sleep_cache_data values(null,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                    Object[] args = new Object[]{sleepDataCache.id, sleepDataCache.startTime0, sleepDataCache.endTime0,
                            sleepDataCache.sleepDuration, sleepDataCache.awakeDuration, sleepDataCache.lightDuration,
                            sleepDataCache.deepDuration, sleepDataCache.totalDuration, sleepDataCache.days,
                            sleepDataCache.detailId, sleepDataCache.groupId, sleepDataCache.startTime1, sleepDataCache.status,
                            sleepDataCache.awakeCount};
                    SQLiteInstrumentation.execSQL(db, idSql, args);
                    Logger.i("test-test", "新增一笔睡眠本地缓存数据 days:" + sleepDataCache.days + " detailId:" + sleepDataCache.detailId);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        db.close();
    }

    //更新表格 缓存睡眠数据
    synchronized public void saveSleepCacheDataList (List<SleepData> mDataList) {
        // Writes raw sleep records into tb_sleep_cache, a separate table from tb_sleep_cache_data,
        // using the same type-and-timestamp layout as tb_sleep.
        Logger.d(TAG, "saveSleepCacheDataList");
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (SleepData mData : mDataList) {
                Logger.d(TAG, "save sleep cache type:" + mData.sleep_type + mData);
                String sql = "insert or replace into tb_sleep_cache values(null, ? , ? )";
                Object[] args = new Object[]{mData.sleep_type, mData.sleep_time_stamp};
                SQLiteInstrumentation.execSQL(db, sql, args);
            }
            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
        }
        db.close();
    }

    /**
     * Reads sleep cache rows whose days value lies between stime and etime, both ends included,
     * ordered by groupId. When type is false it returns the detailId -1 rows; when true, only rows
     * with detailId above -1.
     */
    public List<SleepDataCache> getSleepCacheDataByTime (String stime, String etime, boolean type) {

        Logger.d(TAG, "getSleepCacheDataByTime");
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        String sql = "select * from tb_sleep_cache_data where ? <= days and days <= ? and detailId=-1 order by groupId asc";
        if (type) {
            sql = "select * from tb_sleep_cache_data where ? <= days and days <= ? and detailid>-1 order by groupId asc";
        }
        Logger.i("test-test", "查询到的sql=:" + sql);
        // The bounds are compared as text; with days in the eight-digit year-month-day form used
        // by clearTodayCacheData, text order matches calendar order.
        String[] args = new String[]{stime, etime};
        Cursor cursor = SQLiteInstrumentation.rawQuery(db, sql, args);
        List<SleepDataCache> sleepDataCaches = new ArrayList<>();
        Logger.i("test-test", "查询到的条数:" + cursor.getCount());
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex("sleep_id"));
            long startTime0 = cursor.getLong(cursor.getColumnIndex("startTime0"));
            long endTime0 = cursor.getLong(cursor.getColumnIndex("endTime0"));
            double sleepDuration = cursor.getDouble(cursor.getColumnIndex("sleepDuration"));
            double awakeDuration = cursor.getDouble(cursor.getColumnIndex("awakeDuration"));
            double lightDuration = cursor.getDouble(cursor.getColumnIndex("lightDuration"));
            double deepDuration = cursor.getDouble(cursor.getColumnIndex("deepDuration"));
            double totalDuration = cursor.getDouble(cursor.getColumnIndex("totalDuration"));
            String days = cursor.getString(cursor.getColumnIndex("days"));
            int detailId = cursor.getInt(cursor.getColumnIndex("detailId"));
            int groupId = cursor.getInt(cursor.getColumnIndex("groupId"));
            long startTime1 = cursor.getLong(cursor.getColumnIndex("startTime1"));
            int status = cursor.getInt(cursor.getColumnIndex("status"));
            int awakeCount = cursor.getInt(cursor.getColumnIndex("awakeCount"));
            sleepDataCaches.add(new SleepDataCache(id, startTime0, endTime0, sleepDuration, awakeDuration, lightDuration, deepDuration, totalDuration, days, detailId, groupId, startTime1, status, awakeCount));
        }
        cursor.close();
        db.close();
        return sleepDataCaches;
    }

    //获取睡眠所有本地数据
    public List<SleepData> getSleepCacheDataList (String startDate, String endDate, int[] re) {
        // Returns the cached raw sleep records from startDate through the end of endDate, oldest
        // first. If the start lies before the synced range, it instead sets re[0] to
        // DATA_NOT_IN_LOCAL, starts DownloadSleepDataService and returns null. The re array must
        // have at least one slot, and it is left unchanged when a date fails to parse.
        Logger.d(TAG, "--->getSleepCacheDataList()");
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
        format1.setTimeZone(TimeZone.getTimeZone("GMT"));

        try {
            long mStartDate = TimesrUtils.getUnixDate(format1.parse(startDate).getTime() / 1000);
            // The end date is parsed only to check it; its value is discarded, and an unparseable
            // end date returns null before any download starts.
            TimesrUtils.getUnixDate(format1.parse(endDate).getTime() / 1000);
            Logger.d(TAG, "GetSleep date" + mStartDate + "  ," + "local date:" + PublicData.synSleep_date_begin);
            // A synced start of zero or less means no range has been synced, so any request
            // triggers the download.
            if ((mStartDate < PublicData.synSleep_date_begin) || (PublicData.synSleep_date_begin <= 0)) {//数据不在本地，启动下载
                re[0] = DATA_NOT_IN_LOCAL;
                Intent startIntent = new Intent(mContext, DownloadSleepDataService.class);
                // GETTYPE 1 is passed to the download service as given.
                startIntent.putExtra("GETTYPE", 1);
                mContext.startService(startIntent);
                Logger.d(TAG, "sleep data not in local " + mStartDate + "  ," + "local date:" + PublicData.synSleep_date_begin);
                return null;
            }
            re[0] = DATA_IN_LOCAL;
        } catch (ParseException e) {
            Logger.d(TAG, "parse date error");
            return null;
        }

        long mStartDate;
        try {
            // The query bounds use the plain GMT midnight in seconds, without the getUnixDate
            // conversion used for the range check above.
            mStartDate = format1.parse(startDate).getTime() / 1000;
        } catch (Exception e) {
            Logger.d(TAG, "getSleepCacheDataList covert time Error");
            return null;
        }

        long mEndDate;
        try {
            // Adding 86399 seconds makes the range cover the whole end day: end midnight E gives E
            // + 86399.
            mEndDate = format1.parse(endDate).getTime() / 1000 + 24 * 3600 - 1;
        } catch (Exception e) {
            Logger.d(TAG, "getSleepCacheDataList covert time Error");
            return null;
        }

        Logger.d(TAG, "getSleepCacheDataList startTime,endTime:" + mStartDate + "," + mEndDate);
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        String sql =
                "select * from  tb_sleep_cache where  sleep_time_stamp between "+ mStartDate +" and " + mEndDate +" ORDER BY sleep_time_stamp asc";
        Cursor cursor = SQLiteInstrumentation.rawQuery(db, sql, null);

        List<SleepData> mDatas = new ArrayList<>();
        Logger.d(TAG, ">>获取到的所有待上传的睡眠数据条数：" + cursor.getCount());
        while (cursor.moveToNext()) {
            int sleep_type = cursor.getInt(cursor.getColumnIndex("sleep_type"));
            int id = cursor.getInt(cursor.getColumnIndex("sleep_key_pk_id"));
            // Stored seconds are returned as milliseconds, as in the other sleep readers.
            long sleep_time_stamp = cursor.getLong(cursor.getColumnIndex("sleep_time_stamp"))* 1000L;
            SleepData mData = new SleepData(id,sleep_type,sleep_time_stamp);
            mDatas.add(mData);
        }
        cursor.close();
        db.close();
        return mDatas;
    }

    //获取未上传的睡眠所有本地缓存数据
    public List<SleepData> getAllSleepCacheDataList () {
        // Returns every raw sleep cache row, oldest timestamp first, with timestamps in
        // milliseconds.
        Logger.d(TAG, "--->getAllSleepCacheDataList()");
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        String sql =
                "select * from  tb_sleep_cache ORDER BY sleep_time_stamp asc";
        Cursor cursor = SQLiteInstrumentation.rawQuery(db, sql, null);

        List<SleepData> mDatas = new ArrayList<>();
        Logger.d(TAG, ">>获取到的所有待上传的睡眠数据条数：" + cursor.getCount());
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex("sleep_key_pk_id"));
            int sleep_type = cursor.getInt(cursor.getColumnIndex("sleep_type"));
            long sleep_time_stamp = cursor.getLong(cursor.getColumnIndex("sleep_time_stamp"))* 1000L;

            SleepData mData = new SleepData(id,sleep_type,sleep_time_stamp);
            mDatas.add(mData);
        }
        cursor.close();
        db.close();
        return mDatas;
    }

    /**
     * Empties tb_sports_cache_data, then resets the stored sync begin and end dates to 0 and calls
     * CommonUtil.refreshCacheRegion. The preferences are reset only when the delete did not throw.
     */
    synchronized public void delAllSportsCacheData () {
        Logger.d(TAG, "delAllSportsCacheData");
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        //删除 cache
        Logger.d(TAG, "delete Sportcache table data");
        try {
            db.beginTransaction();
            String idSql = "delete from  tb_sports_cache_data ";
            SQLiteInstrumentation.execSQL(db, idSql);
            db.setTransactionSuccessful();
            ConfigHelper.setSharePref(mContext, "setting", "BEGIN_SYNSPORTDATE", 0);
            ConfigHelper.setSharePref(mContext, "setting", "END_SYNSPORTDATE", 0);

            CommonUtil.refreshCacheRegion(mContext);
            Logger.d(TAG, "delete from  tb_sports_cache_data all");
        } finally {
            db.endTransaction();
        }
        db.close();
    }

    /**
     * Empties tb_sleep_cache, then resets the sleep sync begin and end dates to 0 and calls
     * CommonUtil.refreshCacheRegion; tb_sleep_cache_data is not touched here.
     */
    synchronized public void delAllSleepCacheData () {
        Logger.d(TAG, "delAllSleepCacheData");
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        //删除 cache
        Logger.d(TAG, "delete AllSleepCache data");
        try {
            db.beginTransaction();
            String idSql = "delete from  tb_sleep_cache ";
            SQLiteInstrumentation.execSQL(db, idSql);
            db.setTransactionSuccessful();
            ConfigHelper.setSharePref(mContext, "setting", "BEGIN_SYNSLEEPDATE", 0);
            ConfigHelper.setSharePref(mContext, "setting", "END_SYNSLEEPDATE", 0);

            CommonUtil.refreshCacheRegion(mContext);
            Logger.d(TAG, "delete from  AllSleepCache  all");
        } finally {
            db.endTransaction();
        }
        db.close();
    }

    /**
     * Reads heart-rate cache rows in a range, both ends included: when type is true it compares
     * stimestamp, otherwise countDate. The values are compared as text, so they must share one
     * fixed-width format for the range to follow time order.
     */
    public List<HearRateDataCache> getHeartRateCacheDataByTime (String stime, String etime, boolean type) {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        Logger.d(TAG, "getHeartRateCacheDataByTime");
        String sql = "";
        if (type) {
            sql = "select * from tb_heart_cache_data where ? <= stimestamp and stimestamp <= ?";
        } else {
            sql = "select * from tb_heart_cache_data where ? <= countDate and countDate <= ?";
        }
        String[] args = new String[]{stime, etime};
        Cursor cursor = SQLiteInstrumentation.rawQuery(db, sql, args);
        List<HearRateDataCache> hearRateDataCaches = new ArrayList<>();
        Logger.i("test-test", "查询到的条数:" + cursor.getCount());
        while (cursor.moveToNext()) {
            String deviceId = cursor.getString(cursor.getColumnIndex("deviceId"));
            int heartRate = cursor.getInt(cursor.getColumnIndex("heartRate"));
            String countDate = cursor.getString(cursor.getColumnIndex("countDate"));
            int min = cursor.getInt(cursor.getColumnIndex("min"));
            int max = cursor.getInt(cursor.getColumnIndex("max"));
            int avg = cursor.getInt(cursor.getColumnIndex("avg"));
            String stimestamp = cursor.getString(cursor.getColumnIndex("stimestamp"));
            String etimestamp = cursor.getString(cursor.getColumnIndex("etimestamp"));
            hearRateDataCaches.add(new HearRateDataCache(deviceId, heartRate, countDate, min, max, avg,
                    stimestamp, etimestamp));

        }
        cursor.close();
        db.close();
        return hearRateDataCaches;
    }

    //清除缓存数据所有的数据
    public  void clearAllCacheData() {
        // Empties the three cache tables for steps, sleep details and heart rate in one
        // transaction, so either all three are cleared or none. tb_sleep_cache is not included,
        // and this method is not synchronized.
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        Logger.i("DBService", "clearAllCacheData");
        try {
            db.beginTransaction();
            String sql1 = "delete from tb_sports_cache_data";
            SQLiteInstrumentation.execSQL(db, sql1);
            String sql2 = "delete from tb_sleep_cache_data";
            SQLiteInstrumentation.execSQL(db, sql2);
            String sql3 = "delete from tb_heart_cache_data";
            SQLiteInstrumentation.execSQL(db, sql3);
            db.setTransactionSuccessful();
        }  finally {
            db.endTransaction();
        }
        db.close();
    }

    //清除当天存在缓存表，缓存数据
    public  void clearTodayCacheData() {
        // Deletes today's rows from the three cache tables, building each table's key in its own
        // format: local midnight in milliseconds for the step cache, an eight-digit day string for
        // sleep, and a date string plus a full-day timestamp range for heart rate.
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        Logger.i("DBService", "clearTodayCacheData");
        try {
            db.beginTransaction();

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMdd");
            SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy-MM-dd");
            // Formatting today and parsing it back with " 00:00:00" gives local midnight; getTime
            // returns that instant in milliseconds.
            long cache_date = sdf1.parse(sdf.format(new Date()) + " 00:00:00").getTime();
            String days = sdf2.format(new Date());
            String countDate = sdf3.format(new Date());
            String stimestamp = sdf.format(new Date()) + " 00:00:00";
            // The two ends cover the full local day from 00:00:00 to 23:59:59.
            String etimestamp = sdf.format(new Date()) + " 23:59:59";
            String[] sportArgs = new String[]{cache_date + ""};
            SQLiteInstrumentation.delete(db,"tb_sports_cache_data", "cache_date=?",sportArgs);
            String[] sleepArgs = new String[]{days};
            SQLiteInstrumentation.delete(db,"tb_sleep_cache_data", "days=?", sleepArgs);
            String[] countDateArgs = new String[]{countDate};
            SQLiteInstrumentation.delete(db,"tb_heart_cache_data", "countDate=?", countDateArgs);
            String[] timeArgs = new String[]{stimestamp,etimestamp};
            // Heart rows saved in timestamp mode may have a countDate that does not match the date
            // string, so they are also removed by their stimestamp range.
            SQLiteInstrumentation.delete(db,"tb_heart_cache_data", "? <= stimestamp and stimestamp <= ?", timeArgs);

            // Any exception, including a parse failure, skips this line, so endTransaction rolls
            // back every delete and the caller sees no error.
            db.setTransactionSuccessful();
        } catch (Exception e){

        } finally {
            db.endTransaction();
        }
        db.close();
    }
}
