/*
 * Binds a list of WorkoutsData records to rows of the workouts_data_list layout for a list view.
 * getView inflates a row once and stores its child views in a Holder kept as the row's tag, so
 * recycled rows skip the lookups. A record whose sport_steps is -100 shows only the no-data text;
 * any other record shows its start time, steps, calories, distance, minutes and heart rate.
 * setData only swaps the list reference, so the caller must also call notifyDataSetChanged for
 * rows to redraw.
 */
package cn.selnorex.pedometer.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import apps.utils.CommonUtil;
import apps.utils.ConfigHelper;
import apps.utils.Logger;
import apps.utils.NumberUtils;

import cn.l11.selnorex.pedometer.activity.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.TimeZone;

public class WorkoutsListViewAdpter extends BaseAdapter {

    private LayoutInflater inflater;

    private Context context;

    static class Holder {
        TextView tv_workouts_time;//时间
        TextView tv_workouts_step;//步数
        TextView tv_workouts_col;//卡路里
        TextView tv_workouts_dis;//距离
        TextView tv_workouts_steptiem;//运动分钟
        TextView tv_workouts_heart;//心率
        TextView tv_workouts_no_data;//没有数据时要显示的数据
        RelativeLayout rl_workouts_data;//有数据的布局
        ImageView iv_line;//底部线
    }

    /**
     * One Holder field is shared by all rows and reassigned on every getView call, so it is valid
     * only for the row currently being bound.
     */
    private Holder holder;
    private LinkedList<WorkoutsData> dataList = null;

    public WorkoutsListViewAdpter(Context context, LinkedList<WorkoutsData> list) {
        this.context = context;
        dataList = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getView is never reached with a null list.
        return dataList != null ? dataList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null or empty list; otherwise indexes the list directly, so an
        // out-of-range position still throws.
        return (dataList != null && dataList.size() > 0) ? dataList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    public void setData(LinkedList<WorkoutsData> list) {
        this.dataList = list;
    }

    DecimalFormat df = new DecimalFormat("0.0");

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Logger.i("", "position=" + position);
        WorkoutsData workoutsData = dataList.get(position);
        Logger.i("", "position=" + position);

        // Views are looked up only when a row is first inflated; a recycled row gets its Holder
        // back from the tag set below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.workouts_data_list, null);
            holder = new Holder();
            holder.tv_workouts_time = convertView.findViewById(R.id.tv_work_time);
            holder.tv_workouts_step = convertView.findViewById(R.id.tv_workouts_step);
            holder.tv_workouts_col = convertView.findViewById(R.id.tv_workouts_cal);
            holder.tv_workouts_dis = convertView.findViewById(R.id.tv_workouts_distance);
            holder.tv_workouts_steptiem = convertView.findViewById(R.id.tv_workouts_timer);
            holder.tv_workouts_heart = convertView.findViewById(R.id.tv_workouts_heart);
            holder.tv_workouts_no_data = convertView.findViewById(R.id.tv_workouts_no_data);
            holder.rl_workouts_data = convertView.findViewById(R.id.rl_workouts_data);
            holder.iv_line = convertView.findViewById(R.id.iv_line);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // -100 steps marks a slot with no recorded workout.
        if (workoutsData.sport_steps == -100) {//没有数据时
            holder.rl_workouts_data.setVisibility(View.GONE);
            holder.iv_line.setVisibility(View.INVISIBLE);
            holder.tv_workouts_no_data.setVisibility(View.VISIBLE);
        } else {//数据时
            holder.rl_workouts_data.setVisibility(View.VISIBLE);
            holder.iv_line.setVisibility(View.VISIBLE);
            holder.tv_workouts_no_data.setVisibility(View.GONE);

            // The row at position 4 hides its bottom divider even when it has data.
            if (position == 4) {
                holder.iv_line.setVisibility(View.INVISIBLE);
            }

            if (workoutsData != null) {
                SimpleDateFormat sdf = new SimpleDateFormat("HH");
                SimpleDateFormat sdf1 = new SimpleDateFormat("MM/dd/yyyy hh:mm");
                sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
                sdf1.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
                Logger.i("", "workoutsData.sport_time_stamp= " + workoutsData.sport_time_stamp);
                // sport_time_stamp is in seconds, so it is scaled to milliseconds; the "HH"
                // pattern gives the 0 to 23 hour in GMT+8, used only to choose AM or PM.
                int time = Integer.parseInt(sdf.format(workoutsData.sport_time_stamp * 1000L));
                String workoutsTimes = sdf1.format(workoutsData.sport_time_stamp * 1000L);
                Logger.i("", "time=" + time);
                Logger.i("", "workoutsTimes=" + workoutsTimes);
                // The "hh" pattern in sdf1 is 12-hour, so the suffix carries the half of the day:
                // hours 0 to 11 keep AM and 12 to 23 get PM, e.g. 13:05 prints as "01:05 PM".
                String workoutsTime = workoutsTimes + " AM";
                if (time == 0) {
                    workoutsTime = workoutsTimes + " AM";
                } else if (time == 12) {
                    workoutsTime = workoutsTimes + " PM";
                } else if (time > 12) {
                    workoutsTime = workoutsTimes + " PM";
                }
                Logger.i("", "time=" + time);

                String unit = (String) ConfigHelper.getSharePref(context, "setting", "UNIT_KEY", ConfigHelper.DATA_STRING);
                Logger.i("", "unit=" + unit);
                String diss;//返回的距离
                // Distance is treated as meters and turned into miles, e.g. 5000 gives 3.106856;
                // the metric branch passes that miles value through CommonUtil.Mile2KM instead.
                if (unit.equals("1")) {//英制
                    Logger.i("", "sport_distance=" + (workoutsData.sport_distance * 0.6213712 / 1000));
                    diss = String.valueOf(workoutsData.sport_distance * 0.6213712 / 1000);
                } else {//公制
                    Logger.i("", "sport_distance=" + CommonUtil.Mile2KM(workoutsData.sport_distance * 0.6213712 / 1000));
                    diss = String.valueOf(CommonUtil.Mile2KM(workoutsData.sport_distance * 0.6213712 / 1000));
                }
                String dis = NumberUtils.getFormatOneData(diss);
                Logger.i("", "dis=" + dis);
                // Concatenating with "" makes each value a String, so setText takes text rather
                // than treating a number as a resource id.
                holder.tv_workouts_time.setText("" + workoutsTime);
                holder.tv_workouts_step.setText("" + workoutsData.sport_steps);
                // Calories are stored scaled by 1000 and are divided back before display.
                holder.tv_workouts_col.setText("" + workoutsData.sport_cal / 1000);
                holder.tv_workouts_dis.setText("" + dis);
                holder.tv_workouts_steptiem.setText("" + workoutsData.sport_timeTotal);
                holder.tv_workouts_heart.setText("" + workoutsData.sport_heart);
            }
        }
        return convertView;
    }
}
