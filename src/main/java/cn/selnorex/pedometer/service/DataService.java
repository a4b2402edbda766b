/*
 * Turns raw pedometer records into chart and summary values. Step records are either summed or
 * spread over 24 hourly slots, and a single per-day record is placed into the slot for its own
 * hour as steps, distance or calories. Sleep records are each a type code with a timestamp, and
 * each is paired with the next one: the interval between them is filed under a key such as LIGHT,
 * DEEP, AWAKE, SLEEP or AWAKE2, chosen by the type of the record that opened it. The
 * getOneDaySleepTimeListByDate methods cut a long record list into spans bounded by type 16 and
 * type 17 records, build one such map per span and tag it with a datetime entry; the total and
 * awakeTimes methods then read those maps by key.
 */
package cn.selnorex.pedometer.service;

import apps.utils.Logger;

import cn.selnorex.pedometer.model.SleepData;
import cn.selnorex.pedometer.model.SleepTime;
import cn.selnorex.pedometer.model.SportsData;
import cn.selnorex.pedometer.model.SportsEveryDate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every method is static and reads only its arguments; the class keeps no state besides TAG.
 */
public class DataService {
    /**
     * Log tag passed to every Logger call in this class.
     */
    private static final String TAG = "DataService";

    /**
     * Sums step counts per local hour of day. The outer loop runs over hours 0 to 23, and for each
     * hour the inner loop scans the whole list again, so the cost is 24 times the list size. A
     * record lands in slot h when its sport_time_stamp, read by Date as milliseconds, falls in
     * hour h in the device's default time zone, so records from different days with the same hour
     * share a slot. An empty list gives 24 zeros; a null list throws NullPointerException on
     * iteration.
     */
    public static int[] get24HourSportsData(List<SportsData> mDaySportsDataList) {
        int[] data = new int[24];
        // One Calendar is reused, and setTime overwrites it for each record, so no state carries
        // from one record to the next.
        Calendar calendar = Calendar.getInstance();

        for (int i = 0; i < 24; i++) {
            data[i] = 0;

            for (SportsData mSportsData : mDaySportsDataList) {
                calendar.setTime(new Date(mSportsData.sport_time_stamp));

                if (i == calendar.get(Calendar.HOUR_OF_DAY)) {
                    data[i] = data[i] + mSportsData.sport_steps;
                }
            }
        }
        return data;
    }
    /**
     * Puts the whole day's date_steps into the single slot for the hour of date_time_stamp, and
     * the other 23 slots stay 0. For example, a stamp that reads 14:30 local time yields data[14]
     * = date_steps and zeros elsewhere.
     */
    public static int[] get24HourSportsData2(SportsEveryDate sportsEveryDate) {
        int[] data = new int[24];
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(sportsEveryDate.date_time_stamp));
        // hour is the same value the loop compares against; it is used only in the log line.
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        for (int i = 0; i < 24; i++) {
            data[i] = 0;

                // Only one value of i matches, so the addition hits a zero slot exactly once.
                if (i == calendar.get(Calendar.HOUR_OF_DAY)) {
                    data[i] = data[i] + sportsEveryDate.date_steps ;
                    Logger.i(TAG,"i="+i+" date="+hour);
                }
        }
        return data;
    }

    /**
     * Uses the same single-slot layout as get24HourSportsData2, but the slot holds a distance
     * derived from the step count rather than the count itself.
     */
    public static float[] get24HourSportsData2_Distance(SportsEveryDate sportsEveryDate) {
        float[] data = new float[24];
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(sportsEveryDate.date_time_stamp));
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        float distance;
        for (int i = 0; i < 24; i++) {
            data[i] = 0;

            if (i == calendar.get(Calendar.HOUR_OF_DAY)) {
                // Multiplies steps by 0.75, divides by 1000, then rounds to two decimals by
                // multiplying by 100, calling Math.round and dividing by 100f. Example: 3333 steps
                // gives 2499.75, then 2.49975, then 249.975, which rounds to 250, giving 2.5; 2000
                // steps gives 1.5.
                distance=Math.round((float) sportsEveryDate.date_steps *0.75/1000*100)/100f;
                data[i] = data[i] + (distance);
                Logger.i(TAG,"i="+i+" date="+hour);
            }
        }
        return data;
    }

    /**
     * Uses the same single-slot layout, holding date_cal at the hour of date_time_stamp.
     */
    public static int[] get24HourSportsData2_Calories(SportsEveryDate sportsEveryDate) {
        int[] data = new int[24];
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(sportsEveryDate.date_time_stamp));
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        for (int i = 0; i < 24; i++) {
            data[i] = 0;

            if (i == calendar.get(Calendar.HOUR_OF_DAY)) {
                data[i] = data[i] + sportsEveryDate.date_cal;
                Logger.i(TAG,"i="+i+" date="+hour);
            }
        }
        return data;
    }


    /**
     * Adds sport_steps over every record with no date filter, so the result covers whatever span
     * the caller passes in; an empty list gives 0. The sum stays an int, so a total above
     * Integer.MAX_VALUE wraps negative.
     */
    public static int getCurrentDaySteps(List<SportsData> mSportsDataList) {
        int i = 0;

        for (SportsData mSportsData : mSportsDataList) {
            i = i + mSportsData.sport_steps;
        }

        return i;
    }

    /**
     * Performs the same summation as getCurrentDaySteps, but over sport_cal.
     */
    public static int getCurrentDayEner(List<SportsData> mSportsDataList) {
        int i = 0;

        for (SportsData mSportsData : mSportsDataList) {
            i = i + mSportsData.sport_cal;
        }

        return i;
    }

    /**
     * Totals the LIGHT intervals as the sum of endTime minus startTime, in the units of the
     * stamps. A null map or a missing LIGHT key yields 0. Maps from getOneDaySleepTimeListlocal
     * and getOneDaySleepTimeList2 include one appended LIGHT interval 60 units long, which is
     * counted in this sum.
     */
    public static long totalLightSleep(Map<String, List<SleepTime>> mMapDatas) {
        long result = 0;

        if (mMapDatas != null) {
            List<SleepTime> mDatas = mMapDatas.get("LIGHT");

            if (mDatas != null) {
                for (SleepTime mData : mDatas) {
                    // Interval order is not checked: an interval with endTime before startTime
                    // adds a negative amount, and the sum is not clamped.
                    result = result + (mData.endTime - mData.startTime);
                }
            }
        }

        return result;
    }

    /**
     * Returns 0 for any argument; the map is not read.
     */
    public static long getFirstBedTime(Map<String, List<SleepTime>> mMapDatas) {
        return 0;
    }

    /**
     * Returns 0 for any argument; the map is not read.
     */
    public static long getLastWakeUpTime(Map<String, List<SleepTime>> mMapDatas) {
        return 0;
    }

    /**
     * Uses the same summation as totalLightSleep over the DEEP key. The same two builders append
     * one 60-unit DEEP interval, and it is included here.
     */
    public static long totalDeepSleep(Map<String, List<SleepTime>> mMapDatas) {
        long result = 0;

        if (mMapDatas != null) {
            List<SleepTime> mDatas = mMapDatas.get("DEEP");

            if (mDatas != null) {
                for (SleepTime mData : mDatas) {
                    result = result + (mData.endTime - mData.startTime);
                }
            }
        }

        return result;
    }
    /**
     * Uses the same summation over AWAKE. A map from getOneDaySleepTimeListlocal carries one
     * appended 60-unit entry here, while one from getOneDaySleepTimeList2 carries two, because its
     * first and fourth padding entries both go to AWAKE.
     */
    public static long totalAwakeTime(Map<String, List<SleepTime>> mMapDatas) {
        long result = 0;

        if (mMapDatas != null) {
            List<SleepTime> mDatas = mMapDatas.get("AWAKE");

            if (mDatas != null) {
                for (SleepTime mData : mDatas) {
                    result = result + (mData.endTime - mData.startTime);
                }
            }
        }

        return result;
    }

    /**
     * Only getOneDaySleepTimeListlocal puts a SLEEP key; it fills it with intervals opened by type
     * 3 records and adds no padding. Maps from the other builders have no SLEEP key, so this
     * returns 0 for them.
     */
    public static long totalSleepTime(Map<String, List<SleepTime>> mMapDatas) {
        long result = 0;
        if (mMapDatas != null) {
            List<SleepTime> mDatas = mMapDatas.get("SLEEP");

            if (mDatas != null) {
                for (SleepTime mData : mDatas) {
                    result = result + (mData.endTime - mData.startTime);
                }
            }
        }
        return result;
    }

    /**
     * Computes the same sum over the SLEEP key as totalSleepTime, so both return equal values for
     * the same map.
     */
    public static long EnterSleepTime(Map<String, List<SleepTime>> mMapDatas) {
        long result = 0;
        if (mMapDatas != null) {
            List<SleepTime> mDatas = mMapDatas.get("SLEEP");
            if (mDatas != null) {
                for (SleepTime mData : mDatas) {
                    result = result + (mData.endTime - mData.startTime);
                }
            }
        }

        return result;
    }

    /**
     * Counts the AWAKE entries minus one, clamped so an empty list gives 0 rather than -1; for
     * example, 3 entries give 2. getOneDaySleepTimeListlocal appends exactly one padding entry to
     * AWAKE at its final step, so for its maps the result equals the number of awake intervals
     * taken from the records.
     */
    public static int awakeTimes(Map<String, List<SleepTime>> mMapDatas) {
        int result = 0;
        if (mMapDatas != null) {
            List<SleepTime> mDatas = mMapDatas.get("AWAKE");

            if (mDatas != null) {
                result = mDatas.size() - 1;

                if (result < 0) {
                    result = 0;
                }
            }
        }

        return result;
    }
    /**
     * Uses the same count over AWAKE2, which only getOneDaySleepTimeListlocal fills; maps without
     * that key give 0. That builder's AWAKE2 list leaves out an awake-to-awake interval when the
     * record after it is type 17, 2 or 18. It also carries one padding entry, which the
     * subtraction offsets.
     */
    public static int awakeTimes2(Map<String, List<SleepTime>> mMapDatas) {
        int result = 0;
        if (mMapDatas != null) {
            List<SleepTime> mDatas = mMapDatas.get("AWAKE2");

            if (mDatas != null) {
                result = mDatas.size() - 1;

                if (result < 0) {
                    result = 0;
                }
            }
        }

        return result;
    }

    /**
     * Splits a list of sleep records into spans, each opened by a type 16 record and closed by a
     * type 17 record, and returns one map per span, built by getOneDaySleepTimeListlocal and given
     * an extra datetime key. It returns null for a null list or one with fewer than two records,
     * and otherwise a list that is empty when no span qualifies. Span bounds come from indexOf,
     * which returns the first element equal to the record, so a record equal to an earlier one is
     * located at the earlier position.
     */
    public static List<HashMap<String,List<SleepTime>>> getOneDaySleepTimeListByDate(List<SleepData> mSleepDataList) {
        Logger.d(TAG,"==========<<getOneDaySleepTimeList>>==========size:"+(mSleepDataList == null ? 0 : mSleepDataList.size()));
        List<HashMap<String, List<SleepTime>>> mMapListSleepTimes = null;
        if (mSleepDataList == null || mSleepDataList.size() < 2) {
            return null;
        }
        // lastStartindex starts below any real index, so the first span passes the startIndex >
        // lastStartindex test. After that, it stops a second type 17 from reusing a start that was
        // already consumed.
        int lastStartindex=-100;
        Map<String, List<SleepTime>> mMapSleepTimes = new HashMap<>();
        mMapListSleepTimes = new ArrayList<>();
        // startIndex starts at 0, so a type 17 seen before any type 16 takes its span from the
        // beginning of the list.
        int startIndex = 0;
        int endIndex = 0;
        for (SleepData msleepdata : mSleepDataList) {
            if (msleepdata.sleep_type == 16) {
                startIndex = mSleepDataList.indexOf(msleepdata);
                // When the record just before the type 16 has the same timestamp, the span is
                // widened back by one so that it includes that record.
                if (startIndex != 0 && (msleepdata.sleep_time_stamp == mSleepDataList.get(startIndex - 1).sleep_time_stamp)) {
                    startIndex = startIndex - 1;
                }
                // The type 16 record only fixes the start; nothing is built until the closing type
                // 17 arrives.
                continue;
            } else if (msleepdata.sleep_type == 17) {
                endIndex = mSleepDataList.indexOf(msleepdata);
                // The span is likewise widened forward by one when the following record has the
                // type 17's timestamp. The size check keeps get(endIndex + 1) within range.
                if (mSleepDataList.size() > endIndex + 1 && (msleepdata.sleep_time_stamp == mSleepDataList.get(endIndex + 1).sleep_time_stamp)) {
                    endIndex = endIndex + 1;
                }
                mMapSleepTimes = new HashMap<>();
                // Requires a non-negative start, an end after it and a start not used by an
                // earlier span; otherwise this type 17 produces nothing.
                if (startIndex > -1 && endIndex > startIndex&&startIndex>lastStartindex) {
                    // work on a copy so the start/end markers can be dropped without touching the source list
                    List<SleepData> mmSleepDataList = new ArrayList<>();
                    // subList's end is exclusive, so endIndex + 1 keeps the record at endIndex in
                    // the copy.
                    mmSleepDataList.addAll(mSleepDataList.subList(startIndex,endIndex+1));
                    // Each of the two loops removes the first remaining type 16 or 17 record and
                    // then stops, so at most two are dropped in total. With indices 0:16, 1:1,
                    // 2:0, 3:17 the copy becomes [1, 0]. Any further 16 or 17 inside the span
                    // stays in the copy and falls to the builder's default branch.
                    for (int i=0;i<mmSleepDataList.size() ;i++){
                        if(mmSleepDataList.get(i).sleep_type==16||(mmSleepDataList.get(i).sleep_type==17)) {
                            mmSleepDataList.remove(i);
                            break;
                        }
                    }
                    for (int i=0;i<mmSleepDataList.size() ;i++){
                        if(mmSleepDataList.get(i).sleep_type==16||(mmSleepDataList.get(i).sleep_type==17)) {
                            mmSleepDataList.remove(i);
                            break;
                        }
                    }
                    // The builder returns null when fewer than two records remain, and such a span
                    // adds no map. lastStartindex is still advanced, so that start is not tried
                    // again.
                    mMapSleepTimes = DataService.getOneDaySleepTimeListlocal(mmSleepDataList);
                    lastStartindex = startIndex;
                    if (mMapSleepTimes != null) {
                        // datetime holds one zero-length SleepTime whose start and end are both
                        // the timestamp of the closing type 17 record.
                        mMapSleepTimes.put("datetime", new ArrayList<>(Arrays.asList(new SleepTime(msleepdata.sleep_time_stamp, msleepdata.sleep_time_stamp))));
                        // The cast holds because getOneDaySleepTimeListlocal creates its result as
                        // a HashMap.
                        mMapListSleepTimes.add((HashMap<String, List<SleepTime>>) mMapSleepTimes);
                    }
                }
            }
        }
        return mMapListSleepTimes;
    }
    /**
     * Runs the same span search and null rules as getOneDaySleepTimeListByDate. Each span goes to
     * getOneDaySleepTimeList2local without being copied or having its 16 and 17 records stripped,
     * so the maps hold only AWAKE, LIGHT, DEEP and datetime.
     */
    public static List<HashMap<String,List<SleepTime>>> getOneDaySleepTimeListByDate2(List<SleepData> mSleepDataList) {
        Logger.d(TAG,"==========<<getOneDaySleepTimeList>>==========size:"+(mSleepDataList == null ? 0 : mSleepDataList.size()));

        if (mSleepDataList == null || mSleepDataList.size() < 2) {
            return null;
        }
        int lastStartindex=-100;
        Map<String, List<SleepTime>> mMapSleepTimes = new HashMap<>();
        List<HashMap<String, List<SleepTime>>> mMapListSleepTimes = new ArrayList<>();

        int startIndex = 0;
        int endIndex = 0;
        for (SleepData msleepdata : mSleepDataList) {

            if (msleepdata.sleep_type == 16) {
                startIndex = mSleepDataList.indexOf(msleepdata);
                if (startIndex != 0 && (msleepdata.sleep_time_stamp == mSleepDataList.get(startIndex - 1).sleep_time_stamp)) {
                    startIndex = startIndex - 1;
                }
                continue;
            } else if (msleepdata.sleep_type == 17) {
                endIndex = mSleepDataList.indexOf(msleepdata);
                if (mSleepDataList.size() > endIndex + 1 && (msleepdata.sleep_time_stamp == mSleepDataList.get(endIndex + 1).sleep_time_stamp)) {
                    endIndex = endIndex + 1;
                }

                mMapSleepTimes = new HashMap<>();

                // Applies the same acceptance test as getOneDaySleepTimeListByDate: a valid start,
                // an end after it, and a start not used before.
                if (startIndex > -1 && endIndex > startIndex&&startIndex>lastStartindex) {
                    // subList(startIndex, endIndex) leaves out the record at endIndex and is a
                    // view over the caller's list. The type 16 record therefore stays in and is
                    // handled by the builder's case 16. The type 17 record is left out unless
                    // endIndex was widened, in which case it is included and falls to the
                    // builder's default branch.
                    mMapSleepTimes = DataService.getOneDaySleepTimeList2local(mSleepDataList.subList(startIndex, endIndex));
                    lastStartindex = startIndex;
                    if (mMapSleepTimes != null) {
                        // The span is tagged, as in getOneDaySleepTimeListByDate, with the closing
                        // record's timestamp as a zero-length SleepTime.
                        mMapSleepTimes.put("datetime", new ArrayList<>(Arrays.asList(new SleepTime(msleepdata.sleep_time_stamp, msleepdata.sleep_time_stamp))));
                        mMapListSleepTimes.add((HashMap<String, List<SleepTime>>) mMapSleepTimes);
                    }
                }
            }
        }
        return mMapListSleepTimes;
    }


    /**
     * Turns one span of sleep records into intervals keyed AWAKE, LIGHT, DEEP, SLEEP and AWAKE2.
     * Each record of type 0, 1 or 2 closes the interval opened by the previous state, and the
     * interval is filed by that previous type: 0 to DEEP, 1 to LIGHT, 2 to AWAKE, 3 to SLEEP.
     * Example: (1,100) (0,400) (2,900) (1,1000) gives LIGHT 100–400, DEEP 400–900 and AWAKE
     * 900–1000 before padding. Returns null for a null list or fewer than two records.
     */
    public static Map<String, List<SleepTime>> getOneDaySleepTimeListlocal(List<SleepData> mSleepDataList) {
        Logger.d(TAG,"==========<<getOneDaySleepTimeList>>==========size:"+(mSleepDataList == null ? 0 : mSleepDataList.size()));
        Map<String, List<SleepTime>> mMapSleepTimes = null;

        if (mSleepDataList == null || mSleepDataList.size() < 2) {
            return null;
        }

        mMapSleepTimes = new HashMap<>();

        List<SleepTime> mAwakeTimeList = new ArrayList<>();
        List<SleepTime> mLightSleepTimeList = new ArrayList<>();
        List<SleepTime> mDeepSleepTimeList = new ArrayList<>();
        List<SleepTime> mSleepSleepTimeList = new ArrayList<>();
        List<SleepTime> mAwakeTimeList2 = new ArrayList<>();

        // The first record only seeds the previous state; it never closes an interval itself.
        int pre_sleep_type = mSleepDataList.get(0).sleep_type;//前一组睡眠类型
        long pre_sleep_time_stamp = mSleepDataList.get(0).sleep_time_stamp;//前一组睡眠数据的时间戳。

        for (int i = 1; i < mSleepDataList.size(); i++) {
            Logger.d(TAG,"======<<第："+i+" 个 | 睡眠类型："+mSleepDataList.get(i).sleep_type);

            Logger.d(TAG,"======<<前一个状态的类型为："+pre_sleep_type);
            // The log multiplies the stamp by 1000 before building a Date, so it reads the stamps
            // as seconds.
            Logger.d(TAG,"======<<前一个状态时间点为："+new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(pre_sleep_time_stamp*1000)));

            // Types other than 0 to 3 reach default and leave the previous state untouched, so the
            // open interval stretches across them to the next record of type 0, 1 or 2.
            switch (mSleepDataList.get(i).sleep_type) {
                case 0:
                    // No interval is emitted when the previous type is -1 or outside 0 to 3, but
                    // the previous state is still replaced below.
                    if(pre_sleep_type!=-1){
                        if(pre_sleep_type==0){
                            // The interval runs from the previous state's stamp to this record's
                            // stamp.
                            SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                            mDeepSleepTimeList.add(mSleepTime);
                        }else if(pre_sleep_type==1){
                            SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                            mLightSleepTimeList.add(mSleepTime);
                        }else if(pre_sleep_type==2){
                            SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                            mAwakeTimeList.add(mSleepTime);
                            // An awake interval closed by a type 0 or 1 record goes into both
                            // AWAKE and AWAKE2 with no further test, and both lists hold the same
                            // SleepTime object.
                            mAwakeTimeList2.add(mSleepTime);
                        }
                        else if(pre_sleep_type==3){
                            SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                            mSleepSleepTimeList.add(mSleepTime);
                        }
                    }

                    //更新前一组睡眠数据类型、时间点
                    pre_sleep_type = mSleepDataList.get(i).sleep_type;
                    pre_sleep_time_stamp = mSleepDataList.get(i).sleep_time_stamp;
                    break;

                case 1:
                    if(pre_sleep_type!=-1){
                        if(pre_sleep_type==0){
                            SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                            mDeepSleepTimeList.add(mSleepTime);
                        }else if(pre_sleep_type==1){
                            SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                            mLightSleepTimeList.add(mSleepTime);
                        }else if(pre_sleep_type==2){
                            SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                            mAwakeTimeList.add(mSleepTime);
                            mAwakeTimeList2.add(mSleepTime);
                        }
                        else if(pre_sleep_type==3){
                            SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                            mSleepSleepTimeList.add(mSleepTime);
                        }
                    }

                    //更新前一组睡眠数据类型、时间点
                    pre_sleep_type = mSleepDataList.get(i).sleep_type;
                    pre_sleep_time_stamp = mSleepDataList.get(i).sleep_time_stamp;
                    break;

                case 2:
                    if(pre_sleep_type!=-1){
                        if(pre_sleep_type==0){
                            SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                            mDeepSleepTimeList.add(mSleepTime);
                        }else if(pre_sleep_type==1){
                            SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                            mLightSleepTimeList.add(mSleepTime);
                        }else if(pre_sleep_type==2){
                            SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                            mAwakeTimeList.add(mSleepTime);
                            // counted as a separate awakening only when the next record is not 17, 2 or 18
                            if(i<mSleepDataList.size()-1&&mSleepDataList.get(i+1).sleep_type!=17&&mSleepDataList.get(i+1).sleep_type!=2&&mSleepDataList.get(i+1).sleep_type!=18){
                                mAwakeTimeList2.add(mSleepTime);
                            }
                        }
                        else if(pre_sleep_type==3){
                            SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                            mSleepSleepTimeList.add(mSleepTime);
                        }
                    }
                    //更新前一组睡眠数据类型、时间点
                    pre_sleep_type = mSleepDataList.get(i).sleep_type;
                    pre_sleep_time_stamp = mSleepDataList.get(i).sleep_time_stamp;

                    break;
                // A type 3 record closes no interval and only becomes the new previous state. The
                // stretch before it is therefore dropped: (1,100) (3,200) (0,300) yields SLEEP
                // 200–300 and no LIGHT interval.
                case 3:
                    //更新前一组睡眠数据类型、时间点
                    pre_sleep_type = mSleepDataList.get(i).sleep_type;
                    pre_sleep_time_stamp = mSleepDataList.get(i).sleep_time_stamp;

                    break;

                default:
                    break;
            }
            // On the last record, four padding intervals of 60 units each are appended, at 60–120,
            // 180–240, 300–360 and 420–480 past the final previous-state stamp, to AWAKE, LIGHT,
            // DEEP and AWAKE2 in that order. With the example above, where the previous stamp is
            // 1000, AWAKE gains 1060–1120. Because this runs once, each of those four lists gains
            // exactly one entry and 60 units.
            if(i==mSleepDataList.size()-1){
                Logger.d(TAG,"<<== i="+i+" | mSleepDataList.size()="+mSleepDataList.size());
                SleepTime mSleepTime1 = new SleepTime(pre_sleep_time_stamp+1*60, pre_sleep_time_stamp+2*60);
                SleepTime mSleepTime2 = new SleepTime(pre_sleep_time_stamp+3*60, pre_sleep_time_stamp+4*60);
                SleepTime mSleepTime3 = new SleepTime(pre_sleep_time_stamp+5*60, pre_sleep_time_stamp+6*60);
                SleepTime mSleepTime4 = new SleepTime(pre_sleep_time_stamp+7*60, pre_sleep_time_stamp+8*60);
                mAwakeTimeList.add(mSleepTime1);
                mLightSleepTimeList.add(mSleepTime2);
                mDeepSleepTimeList.add(mSleepTime3);
                mAwakeTimeList2.add(mSleepTime4);
            }
        }
        // All five keys are put even when a list is empty, so readers find an empty list rather
        // than a missing key.
        mMapSleepTimes.put("AWAKE", mAwakeTimeList);
        mMapSleepTimes.put("LIGHT", mLightSleepTimeList);
        mMapSleepTimes.put("DEEP", mDeepSleepTimeList);
        mMapSleepTimes.put("SLEEP", mSleepSleepTimeList);
        mMapSleepTimes.put("AWAKE2", mAwakeTimeList2);


        return mMapSleepTimes;
    }
    /**
     * Builds the span map for getOneDaySleepTimeListByDate2 with only AWAKE, LIGHT and DEEP.
     * Records of type 0, 1, 2 and 3 all close an interval, filed by the previous type: 0 to DEEP,
     * 1 to LIGHT, 2 or 3 to AWAKE. No padding is appended. Returns null for a null list or fewer
     * than two records.
     */
    public static Map<String, List<SleepTime>> getOneDaySleepTimeList2local(List<SleepData> mSleepDataList) {
        Logger.d(TAG,"==========<<getOneDaySleepTimeList>>==========size:"+(mSleepDataList == null ? 0 : mSleepDataList.size()));
        Map<String, List<SleepTime>> mMapSleepTimes = null;

        if (mSleepDataList == null || mSleepDataList.size() < 2) {
            return null;
        }

        mMapSleepTimes = new HashMap<>();

        List<SleepTime> mAwakeTimeList = new ArrayList<>();
        List<SleepTime> mLightSleepTimeList = new ArrayList<>();
        List<SleepTime> mDeepSleepTimeList = new ArrayList<>();
        List<SleepTime> mSleepSleepTimeList = new ArrayList<>();


        // When the span begins with its type 16 record, 16 seeds pre_sleep_type and matches no
        // branch, so the first state record after it opens no interval from it.
        int pre_sleep_type = mSleepDataList.get(0).sleep_type;//前一组睡眠类型
        long pre_sleep_time_stamp = mSleepDataList.get(0).sleep_time_stamp;

        Logger.d(TAG,"===前一个状态的类型为："+pre_sleep_type);
        Logger.d(TAG,"===前一个状态时间点为："+new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(pre_sleep_time_stamp*1000)));

        for (int i = 1; i < mSleepDataList.size(); i++) {
            Logger.d(TAG,"======<<第："+i+" 个 | 睡眠类型："+mSleepDataList.get(i).sleep_type);
            Logger.d(TAG,"======<<前一个状态的类型为："+pre_sleep_type);
            Logger.d(TAG,"======<<前一个状态时间点为："+new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(pre_sleep_time_stamp*1000)));


            switch (mSleepDataList.get(i).sleep_type) {
                case 0:
                    if(pre_sleep_type!=-1){
                        if(pre_sleep_type==0){
                            SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                            mDeepSleepTimeList.add(mSleepTime);
                            Logger.e(TAG,"===>>mDeepSleepTimeList.add");
                        }else if(pre_sleep_type==1){
                            SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                            mLightSleepTimeList.add(mSleepTime);
                            Logger.e(TAG,"===>>mLightSleepTimeList.add");
                        }else if(pre_sleep_type==2){
                            SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                            mAwakeTimeList.add(mSleepTime);
                            Logger.e(TAG,"===>>mAwakeTimeList.add");

                        }
                        else if(pre_sleep_type==3){
                            // In this builder, intervals opened by type 3 are filed under AWAKE,
                            // not SLEEP.
                            SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                            mAwakeTimeList.add(mSleepTime);
                            Logger.e(TAG,"===>>mAwakeTimeList.add");

                        }
                    }


                    //更新前一组睡眠数据类型、时间点
                    pre_sleep_type = mSleepDataList.get(i).sleep_type;
                    pre_sleep_time_stamp = mSleepDataList.get(i).sleep_time_stamp;
                    break;

                case 1:
                    if(pre_sleep_type!=-1){
                        if(pre_sleep_type==0){
                            SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                            mDeepSleepTimeList.add(mSleepTime);
                            Logger.e(TAG,"===>>mDeepSleepTimeList.add");

                        }else if(pre_sleep_type==1){
                            SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                            mLightSleepTimeList.add(mSleepTime);
                            Logger.e(TAG,"===>>mLightSleepTimeList.add");

                        }else if(pre_sleep_type==2){
                            SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                            mAwakeTimeList.add(mSleepTime);
                            Logger.e(TAG,"===>>mAwakeTimeList.add");

                        }
                        else if(pre_sleep_type==3){
                            SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                            mAwakeTimeList.add(mSleepTime);
                            Logger.e(TAG,"===>>mAwakeTimeList.add");

                        }
                    }

                    //更新前一组睡眠数据类型、时间点
                    pre_sleep_type = mSleepDataList.get(i).sleep_type;
                    pre_sleep_time_stamp = mSleepDataList.get(i).sleep_time_stamp;
                    break;

                case 2:
                    if(pre_sleep_type!=-1){
                        if(pre_sleep_type==0){
                            SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                            mDeepSleepTimeList.add(mSleepTime);
                            Logger.e(TAG,"===>>mDeepSleepTimeList.add");

                        }else if(pre_sleep_type==1){
                            SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                            mLightSleepTimeList.add(mSleepTime);
                            Logger.e(TAG,"===>>mLightSleepTimeList.add");

                        }else if(pre_sleep_type==2){
                            SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                            mAwakeTimeList.add(mSleepTime);
                            Logger.e(TAG,"===>>mAwakeTimeList.add");

                        }
                        else if(pre_sleep_type==3){
                            SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                            mAwakeTimeList.add(mSleepTime);
                            Logger.e(TAG,"===>>mAwakeTimeList.add");
                        }
                    }

                    //更新前一组睡眠数据类型、时间点
                    pre_sleep_type = mSleepDataList.get(i).sleep_type;
                    pre_sleep_time_stamp = mSleepDataList.get(i).sleep_time_stamp;
                    break;

                case 3:
                    // Here a type 3 record also closes the open interval, unlike in
                    // getOneDaySleepTimeListlocal.
                    if(pre_sleep_type!=-1){
                        if(pre_sleep_type==0){
                            SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                            mDeepSleepTimeList.add(mSleepTime);
                            Logger.e(TAG,"===>>mDeepSleepTimeList.add");

                        }else if(pre_sleep_type==1){
                            SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                            mLightSleepTimeList.add(mSleepTime);
                            Logger.e(TAG,"===>>mLightSleepTimeList.add");

                        }else if(pre_sleep_type==2){
                            SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                            mAwakeTimeList.add(mSleepTime);
                            Logger.e(TAG,"===>>mAwakeTimeList.add");

                        }
                        else if(pre_sleep_type==3){
                            SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                            mAwakeTimeList.add(mSleepTime);
                            Logger.e(TAG,"===>>mAwakeTimeList.add");

                        }
                    }

                    //更新前一组睡眠数据类型、时间点
                    pre_sleep_type = mSleepDataList.get(i).sleep_type;
                    pre_sleep_time_stamp = mSleepDataList.get(i).sleep_time_stamp;
                    break;

                // A type 16 record moves the interval start to its own stamp but keeps the
                // previous type, so the time before it is dropped. For example, (1,100) (16,200)
                // (0,300) gives LIGHT 200–300.
                case 16:
                    pre_sleep_time_stamp = mSleepDataList.get(i).sleep_time_stamp;
                    break;

                default:
                    break;
            }
        }
        // No SLEEP or AWAKE2 key is put, so totalSleepTime, EnterSleepTime and awakeTimes2 return
        // 0 for this map.
        mMapSleepTimes.put("AWAKE", mAwakeTimeList);
        mMapSleepTimes.put("LIGHT", mLightSleepTimeList);
        mMapSleepTimes.put("DEEP", mDeepSleepTimeList);

        return mMapSleepTimes;
    }

    /**
     * Builds AWAKE, LIGHT and DEEP intervals in one pass, following the same filing as
     * getOneDaySleepTimeList2local. The differences are that a type 17 record also closes an
     * interval, there is no case for 16, and padding is appended at the end. Returns null for a
     * null list or fewer than two records.
     */
    public static Map<String, List<SleepTime>> getOneDaySleepTimeList2(List<SleepData> mSleepDataList) {
        Logger.d(TAG,"==========<<getOneDaySleepTimeList>>==========size:"+(mSleepDataList == null ? 0 : mSleepDataList.size()));
        Map<String, List<SleepTime>> mMapSleepTimes = null;

        if (mSleepDataList == null || mSleepDataList.size() < 2) {
            return null;
        }

        mMapSleepTimes = new HashMap<>();

        List<SleepTime> mAwakeTimeList = new ArrayList<>();
        List<SleepTime> mLightSleepTimeList = new ArrayList<>();
        List<SleepTime> mDeepSleepTimeList = new ArrayList<>();
        List<SleepTime> mSleepSleepTimeList = new ArrayList<>();


        int pre_sleep_type = mSleepDataList.get(0).sleep_type;//前一组睡眠类型
        long pre_sleep_time_stamp = mSleepDataList.get(0).sleep_time_stamp;

        Logger.d(TAG,"===前一个状态的类型为："+pre_sleep_type);
        Logger.d(TAG,"===前一个状态时间点为："+new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(pre_sleep_time_stamp)));

        for (int i = 1; i < mSleepDataList.size(); i++) {
            Logger.d(TAG,"======<<第："+i+" 个 | 睡眠类型："+mSleepDataList.get(i).sleep_type);
            Logger.d(TAG,"======<<前一个状态的类型为："+pre_sleep_type);
            Logger.d(TAG,"======<<前一个状态时间点为："+new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(pre_sleep_time_stamp)));


            switch (mSleepDataList.get(i).sleep_type) {
                case 0:
                    if(pre_sleep_type!=-1){
                        if(pre_sleep_type==0){
                            SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                            mDeepSleepTimeList.add(mSleepTime);
                        }else if(pre_sleep_type==1){
                            SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                            mLightSleepTimeList.add(mSleepTime);
                        }else if(pre_sleep_type==2){
                            SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                            mAwakeTimeList.add(mSleepTime);
                        }
                        else if(pre_sleep_type==3){
                            SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                            mAwakeTimeList.add(mSleepTime);
                        }
                    }

                    //更新前一组睡眠数据类型、时间点
                    pre_sleep_type = mSleepDataList.get(i).sleep_type;
                    pre_sleep_time_stamp = mSleepDataList.get(i).sleep_time_stamp;

                    break;


                case 1:
                    if(pre_sleep_type!=-1){
                        if(pre_sleep_type==0){
                            SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                            mDeepSleepTimeList.add(mSleepTime);
                        }else if(pre_sleep_type==1){
                            SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                            mLightSleepTimeList.add(mSleepTime);
                        }else if(pre_sleep_type==2){
                            SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                            mAwakeTimeList.add(mSleepTime);
                        }
                        else if(pre_sleep_type==3){
                            SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                            mAwakeTimeList.add(mSleepTime);
                        }
                    }

                    //更新前一组睡眠数据类型、时间点
                    pre_sleep_type = mSleepDataList.get(i).sleep_type;
                    pre_sleep_time_stamp = mSleepDataList.get(i).sleep_time_stamp;
                    break;

                case 2:
                    if(pre_sleep_type!=-1){
                        if(pre_sleep_type==0){
                            SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                            mDeepSleepTimeList.add(mSleepTime);
                        }else if(pre_sleep_type==1){
                            SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                            mLightSleepTimeList.add(mSleepTime);
                        }else if(pre_sleep_type==2){
                            SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                            mAwakeTimeList.add(mSleepTime);
                        }
                        else if(pre_sleep_type==3){
                            SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                            mAwakeTimeList.add(mSleepTime);
                        }
                    }

                    //更新前一组睡眠数据类型、时间点
                    pre_sleep_type = mSleepDataList.get(i).sleep_type;
                    pre_sleep_time_stamp = mSleepDataList.get(i).sleep_time_stamp;
                    break;

                case 3:
                    if(pre_sleep_type!=-1){
                        if(pre_sleep_type==0){
                            SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                            mDeepSleepTimeList.add(mSleepTime);
                        }else if(pre_sleep_type==1){
                            SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                            mLightSleepTimeList.add(mSleepTime);
                        }else if(pre_sleep_type==2){
                            SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                            mAwakeTimeList.add(mSleepTime);
                        }
                        else if(pre_sleep_type==3){
                            SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                            mAwakeTimeList.add(mSleepTime);
                        }
                    }
                    //更新前一组睡眠数据类型、时间点
                    pre_sleep_type = mSleepDataList.get(i).sleep_type;
                    pre_sleep_time_stamp = mSleepDataList.get(i).sleep_time_stamp;

                    break;
                // A type 17 record closes the open interval and becomes the previous state. Since
                // 17 matches no branch, the next record opens nothing from it, so the stretch
                // after a 17 goes unrecorded.
                case 17:
                    if(pre_sleep_type!=-1){
                        if(pre_sleep_type==0){
                            SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                            mDeepSleepTimeList.add(mSleepTime);
                        }else if(pre_sleep_type==1){
                            SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                            mLightSleepTimeList.add(mSleepTime);
                        }else if(pre_sleep_type==2){
                            SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                            mAwakeTimeList.add(mSleepTime);
                        }
                        else if(pre_sleep_type==3){
                            SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                            mAwakeTimeList.add(mSleepTime);
                        }
                    }


                    //更新前一组睡眠数据类型、时间点
                    pre_sleep_type = mSleepDataList.get(i).sleep_type;
                    pre_sleep_time_stamp = mSleepDataList.get(i).sleep_time_stamp;

                    break;

                default:
                    break;
            }
            // Adds the same padding as getOneDaySleepTimeListlocal, except that the fourth entry,
            // 420–480 past the final stamp, also goes to AWAKE. AWAKE therefore gains two entries
            // and 120 units here.
            if(i==mSleepDataList.size()-1){
                Logger.d(TAG,"<<== i="+i+" | mSleepDataList.size()="+mSleepDataList.size());
                SleepTime mSleepTime1 = new SleepTime(pre_sleep_time_stamp+1*60, pre_sleep_time_stamp+2*60);
                SleepTime mSleepTime2 = new SleepTime(pre_sleep_time_stamp+3*60, pre_sleep_time_stamp+4*60);
                SleepTime mSleepTime3 = new SleepTime(pre_sleep_time_stamp+5*60, pre_sleep_time_stamp+6*60);
                SleepTime mSleepTime4 = new SleepTime(pre_sleep_time_stamp+7*60, pre_sleep_time_stamp+8*60);
                mAwakeTimeList.add(mSleepTime1);
                mLightSleepTimeList.add(mSleepTime2);
                mDeepSleepTimeList.add(mSleepTime3);
                mAwakeTimeList.add(mSleepTime4);
            }
        }
        // Only these three keys are put into the returned map.
        mMapSleepTimes.put("AWAKE", mAwakeTimeList);
        mMapSleepTimes.put("LIGHT", mLightSleepTimeList);
        mMapSleepTimes.put("DEEP", mDeepSleepTimeList);

        return mMapSleepTimes;
    }

}
