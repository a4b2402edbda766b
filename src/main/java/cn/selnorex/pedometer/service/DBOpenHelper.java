/*
 * Opens the app's SQLite database and makes sure its tables exist. onCreate does nothing, and
 * onUpgrade only logs and calls onCreate, so all schema work happens in onOpen. On every open,
 * onOpen runs CREATE TABLE IF NOT EXISTS for each table and then delegates to the superclass.
 * Because existing tables are skipped, editing a column list here changes only databases where
 * that table does not exist yet.
 */
package cn.selnorex.pedometer.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import apps.utils.Logger;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

/**
 * 创建数据库
 */
 @Instrumented
public class DBOpenHelper extends SQLiteOpenHelper {

	private Context mcontext;
	/**
	 * Raising this value makes SQLiteOpenHelper call onUpgrade on existing databases, which
	 * neither creates nor drops tables. The tables still come only from onOpen.
	 */
	private static final int DBVERSION = 5;//我们的数据库当前的版本号
	private String uid = "";

	/**
	 * 构造方法
	 */
	public DBOpenHelper(Context context) {
		super(context, "pedometer_apps.db", null, DBVERSION);
		this.mcontext = context;
	}
	@Override
	public void onCreate(SQLiteDatabase db) {		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logger.d("test-data", "need upgrade Database.........");
		// onCreate is empty, so this call adds no schema, and an upgrade leaves existing tables
		// and data untouched.
		onCreate(db);
	}
	
	/**
	 * 调用完 onCreate 和 onUpgrade后，会执行onOpen方法。
	 * 设计时常将判断如果表不存在，就创建表的SQL放在这里。
	 */
	@Override
	public void onOpen(SQLiteDatabase db) {
        //计步
        StringBuilder sports = new StringBuilder();
		// Each table statement is built as one string and passed with db to
		// SQLiteInstrumentation.execSQL. The IF NOT EXISTS clause lets every open repeat these
		// statements without error.
		sports.append("CREATE TABLE IF NOT EXISTS tb_sports_data ( ");
		sports.append("sports_key_pk_id integer primary key autoincrement, ");
        sports.append("sport_type int, ");
		// sport_time_stamp is unique under the default conflict handling, so a second row with the
		// same timestamp is rejected unless the insert names its own conflict strategy. Because
		// the column allows null, several rows with a null timestamp can coexist.
		sports.append("sport_time_stamp long null unique, ");
		sports.append("sport_steps int, ");
		sports.append("sport_energy int, ");
		sports.append("sport_cal int, ");
		sports.append("sport_totaltime int)");
		SQLiteInstrumentation.execSQL(db, sports.toString());
        //运动
        StringBuilder workouts = new StringBuilder();
		workouts.append("CREATE TABLE IF NOT EXISTS tb_workouts_data ( ");
		workouts.append("workouts_key_pk_id integer primary key autoincrement, ");
		workouts.append("workouts_type int, ");
		// The same rule as tb_sports_data applies here: one row per non-null timestamp.
		workouts.append("workouts_time_stamp long null unique, ");
		workouts.append("workouts_steps int, ");
		workouts.append("workouts_energy int, ");
		workouts.append("workouts_cal int, ");
		workouts.append("workouts_heart int, ");
		workouts.append("workouts_totaltime int)");
		SQLiteInstrumentation.execSQL(db, workouts.toString());

        StringBuilder medal = new StringBuilder();
        // tb_medal has no unique key, so repeated inserts for the same medal_person_id accumulate
        // as separate rows.
        medal.append("CREATE TABLE IF NOT EXISTS tb_medal ( ");
        medal.append("medal_key_pk_id integer primary key autoincrement, ");
        medal.append("medal_person_id TEXT, ");

        medal.append("medal_total int, ");
        medal.append("medal_diamond int, ");
        medal.append("medal_gold int, ");
        medal.append("medal_silver int, ");
        medal.append("medal_bronze int, ");

        medal.append("medal_diamond_date TEXT, ");
        medal.append("medal_gold_date TEXT, ");
        medal.append("medal_silver_date TEXT, ");
        medal.append("medal_bronze_date TEXT)");
        SQLiteInstrumentation.execSQL(db, medal.toString());

		// 睡眠
		StringBuilder sleep = new StringBuilder();
		sleep.append("CREATE TABLE IF NOT EXISTS tb_sleep ( ");
		sleep.append("sleep_key_pk_id integer primary key autoincrement, ");
		sleep.append("sleep_type int, ");
		sleep.append("sleep_time_stamp long null , ");
		// ON CONFLICT REPLACE on this pair means a new row with an existing timestamp and type
		// deletes the old row and takes its place with a new autoincrement key. The same timestamp
		// with a different type is stored as a separate row.
		sleep.append("UNIQUE(sleep_time_stamp,sleep_type) on conflict replace   )");
		SQLiteInstrumentation.execSQL(db, sleep.toString());

		// 心率
		StringBuilder heartData = new StringBuilder();
		heartData.append("CREATE TABLE IF NOT EXISTS tb_heart_data ( ");
		heartData.append("heart_key_pk_id integer primary key autoincrement, ");
		heartData.append("heart_mode int, ");
		// Heart rows are keyed by heart_time_stamp alone, so two modes recorded at the same
		// timestamp conflict.
		heartData.append("heart_time_stamp long null unique, ");
		heartData.append("heart_value int, ");
		heartData.append("heart_min_value int, ");
		heartData.append("heart_max_value int, ");
		heartData.append("heart_avg_value int, ");
		heartData.append("heart_start_time_stamp long, ");
		heartData.append("heart_end_time_stamp long, ");
		heartData.append("heart_index int )");
		SQLiteInstrumentation.execSQL(db, heartData.toString());

        // 提醒表
        StringBuilder remind = new StringBuilder();
        // This table has no unique constraint, so duplicate reminders are kept as separate rows.
        remind.append("CREATE TABLE IF NOT EXISTS tb_remind_notes ( ");
        remind.append("remind_key_pk_id integer primary key autoincrement, ");
        remind.append("remind_type int, ");
        remind.append("remind_text varchar(20), ");
        remind.append("remind_time_hours int , ");
        remind.append("remind_time_minutes int , ");
        remind.append("remind_week varchar(7), ");
        remind.append("remind_set_ok int )");
        SQLiteInstrumentation.execSQL(db, remind.toString());

		// 日计步表
		StringBuilder everyDate = new StringBuilder();
		everyDate.append("CREATE TABLE IF NOT EXISTS tb_sports_every_date ( ");
		everyDate.append("date_key_pk_id integer primary key autoincrement, ");
		// Each day timestamp gets one row, and duplicates are rejected as in tb_sports_data.
		everyDate.append("date_time_stamp long null unique, ");
		everyDate.append("date_steps int, ");
		everyDate.append("date_energy int, ");
		everyDate.append("date_cal int, ");
		everyDate.append("date_goal_energy int  )");
		SQLiteInstrumentation.execSQL(db, everyDate.toString());

		//小时表
		StringBuilder pedometerSportsCacheData = new StringBuilder();
		pedometerSportsCacheData.append("CREATE TABLE IF NOT EXISTS tb_sports_cache_data ( ");
		pedometerSportsCacheData.append("cache_data_key_pk_id integer primary key autoincrement, ");
		pedometerSportsCacheData.append("cache_date long not null , ");
		pedometerSportsCacheData.append("cache_hour int not null , ");
		pedometerSportsCacheData.append("cache_steps int, ");
		pedometerSportsCacheData.append("cache_dis int, ");
		pedometerSportsCacheData.append("cache_cal int, ");
		// The table holds one row per date and hour. Writing hour 9 of a date twice leaves only
		// the second write's cache_steps, cache_dis and cache_cal values.
		pedometerSportsCacheData.append("UNIQUE(cache_date,cache_hour) on conflict replace   )");
		SQLiteInstrumentation.execSQL(db, pedometerSportsCacheData.toString());

        // 睡眠缓存表
        StringBuilder sleepCache = new StringBuilder();
        sleepCache.append("CREATE TABLE IF NOT EXISTS tb_sleep_cache ( ");
        sleepCache.append("sleep_key_pk_id integer primary key autoincrement, ");
        sleepCache.append("sleep_type int, ");
        sleepCache.append("sleep_time_stamp long not null  , ");
        sleepCache.append("UNIQUE(sleep_time_stamp,sleep_type) on conflict replace   )");
        // This mirrors tb_sleep, except that sleep_time_stamp is NOT NULL here, so an insert
        // without a timestamp fails.
        SQLiteInstrumentation.execSQL(db, sleepCache.toString());

        //缓存睡眠数据
        StringBuilder sleepCacheData = new StringBuilder();
        sleepCacheData.append("CREATE TABLE IF NOT EXISTS tb_sleep_cache_data ( ");
        sleepCacheData.append("sleep_key_pk_id integer primary key autoincrement, ");
        sleepCacheData.append("sleep_id int, ");
        sleepCacheData.append("startTime0 long , ");
        sleepCacheData.append("endTime0 long, ");
        sleepCacheData.append("sleepDuration double, ");
        sleepCacheData.append("awakeDuration double, ");
        sleepCacheData.append("lightDuration double, ");
        sleepCacheData.append("deepDuration double, ");
        sleepCacheData.append("totalDuration double, ");
        sleepCacheData.append("days varchar(10), ");
        sleepCacheData.append("detailId int, ");
        sleepCacheData.append("groupId int, ");
        sleepCacheData.append("startTime1 long, ");
        sleepCacheData.append("status int, ");
        sleepCacheData.append("awakeCount int, ");
        // Rows are unique per days string and detailId, and a repeat of that pair replaces the
        // earlier row.
        sleepCacheData.append("UNIQUE(days,detailId) on conflict replace   )");
        SQLiteInstrumentation.execSQL(db, sleepCacheData.toString());

		//缓存心率数据
		StringBuilder heartCacheData = new StringBuilder();
		// Timestamps and dates here are stored as varchar, and there is no unique key, so an
		// identical sample stored twice stays as two rows.
		heartCacheData.append("CREATE TABLE IF NOT EXISTS tb_heart_cache_data ( ");
		heartCacheData.append("heart_key_pk_id integer primary key autoincrement, ");
		heartCacheData.append("deviceId varchar(20) , ");
		heartCacheData.append("heartRate int, ");
		heartCacheData.append("countDate varchar(20), ");
		heartCacheData.append("min int, ");
		heartCacheData.append("max int, ");
		heartCacheData.append("avg int, ");
		heartCacheData.append("stimestamp varchar(20), ");
		heartCacheData.append("etimestamp varchar(20) )");
		SQLiteInstrumentation.execSQL(db, heartCacheData.toString());

		
		super.onOpen(db);
	}

  

}
