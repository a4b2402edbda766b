/*
 * Binds a list of reminder records to list rows, turning each record's type, hour, minute, weekday
 * mask and on/off flag into an icon, a 12-hour time label, a weekday label and a toggle state. The
 * caller supplies the list and two click listeners. Each row's delete button and toggle carry
 * their record as a view tag, so the shared listeners can tell which reminder was tapped. A flag
 * switches every row between a normal mode, which shows the toggle, and an edit mode, which shows
 * the delete button and arrow. Neither setter redraws the list, so the caller must call
 * notifyDataSetChanged after using one.
 */
package cn.selnorex.pedometer.service;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import apps.utils.Logger;
import apps.utils.PublicData;

import cn.selnorex.pedometer.model.RemindNotesData;
import cn.l11.selnorex.pedometer.activity.R;

import java.util.ArrayList;
import java.util.List;

public class RemindNotesAdapter extends BaseAdapter {

    private static final String TAG = "RemindNotesAdapter";
    private List<RemindNotesData> mRemindNotesDataList = new ArrayList<>();
    private LayoutInflater inflater;
    /**
     * Reassigned by every getView call, so it only refers to the row being bound at that moment.
     */
    private Holder holder = null;
    private Context context;
    /**
     * Holds the position from the latest getView call, which is the row drawn most recently and
     * not necessarily one the user touched.
     */
    private int position;
    private boolean showDelButton = false;

    private View.OnClickListener delItemClicked;
    private View.OnClickListener itemToggleButtonClicked;

    public RemindNotesAdapter(Context context, List<RemindNotesData> mRemindNotesDataList,
                                      View.OnClickListener delItemClicked,
                                      View.OnClickListener itemToggleButtonClicked,boolean showDelButton) {
        this.context = context;
        // The list is kept by reference, so the caller's later changes to it appear after the next
        // redraw.
        this.mRemindNotesDataList = mRemindNotesDataList;

        inflater = LayoutInflater.from(context);
        this.showDelButton = showDelButton;

        this.delItemClicked = delItemClicked;
        this.itemToggleButtonClicked = itemToggleButtonClicked;
    }
    //显示 还是隐藏删除按钮
    public void setRemindNotesAdapterDelButton(boolean showDelButton) {
        this.showDelButton = showDelButton;
    }
    /**
     * Replaces the backing list. A null list makes getCount report zero rows.
     */
    public void setRemindNotesDataList(List<RemindNotesData> mRemindNotesDataList) {
        this.mRemindNotesDataList = mRemindNotesDataList;
    }
    @Override
    public int getCount() {
        return mRemindNotesDataList != null ? mRemindNotesDataList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // A null or empty list yields null, which getView skips over. A position past the end of a
        // non-empty list still throws from List.get.
        if (mRemindNotesDataList != null && mRemindNotesDataList.size() > 0) {
            return mRemindNotesDataList.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        Logger.i("test-remin"," getItemId"+position);
        if (mRemindNotesDataList == null || mRemindNotesDataList.size() == 0) {
            return 0;
        } else {
            return mRemindNotesDataList.get(position).remind_id;
        }
    }

    @Override
    public int getViewTypeCount() {
        // BaseAdapter reports a single view type, so any recycled row can be reused for any
        // position.
        return super.getViewTypeCount();
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {//一个新的view
        Logger.i("test-remin"," delItemClicke"+position);
        setPosition(position);//设置当前坐标
        final RemindNotesData mData = (RemindNotesData) getItem(position);

        if (convertView == null) {//没有创建new view的布局时，加载新的view布局

            // Inflating with a null parent means the layout's root layout parameters are not
            // resolved against the list.
            convertView = inflater.inflate(R.layout.remind_notes_item_view,null);//设置全局的holder布局

            holder = new Holder();

            holder.imagebutton_del = convertView.findViewById(R.id.imagebutton_del);//删除

            holder.imageview_pic = convertView.findViewById(R.id.imageview_pic);//类型图标

            holder.togglebutton = convertView.findViewById(R.id.togglebutton);//开关

            holder.imageview_next = convertView.findViewById(R.id.imageview_next);//向右的箭头

            holder.textview_remind_time = convertView.findViewById(R.id.textview_remind_time);//时间

            holder.textview_remind_week = convertView.findViewById(R.id.textview_remind_week);//频率

            holder.btn_del = convertView.findViewById(R.id.btn_del);//删除

            // The holder is kept in the view's tag so a recycled row skips the findViewById
            // lookups.
            convertView.setTag(holder);//设置所有的信息
        } else {
            holder = (Holder) convertView.getTag();//取循环利用的view信息
        }

        // 获取控件的高度
        convertView.measure(0, 0);
        // measure(0, 0) passes UNSPECIFIED on both axes, so this is the row's natural content
        // height. It is written to a shared static on every bind, leaving the height of the last
        // row bound.
        PublicData.Remin_size = convertView.getMeasuredHeight();

        // Both branches set all four controls, so a recycled row never keeps the visibility from
        // the mode it was last drawn in. btn_del is hidden in either mode.
        if (!showDelButton){
            holder.btn_del.setVisibility(View.GONE);
            holder.imagebutton_del.setVisibility(View.GONE);
            holder.togglebutton.setVisibility(View.VISIBLE);
            holder.imageview_next.setVisibility(View.GONE);
        }else{
            holder.btn_del.setVisibility(View.GONE);
            holder.imagebutton_del.setImageResource(R.drawable.btn_del_on);
            holder.imagebutton_del.setVisibility(View.VISIBLE);
            holder.togglebutton.setVisibility(View.GONE);
            holder.imageview_next.setVisibility(View.VISIBLE);
        }

        // When the record is null, the labels, icon, toggle and tags keep whatever the recycled
        // row last showed.
        if (mData !=null){

            // The shared listeners get the reminder back through View.getTag. The tag is
            // overwritten on each bind so a recycled row points at its new record.
            holder.imagebutton_del.setTag(mData);
            holder.imagebutton_del.setOnClickListener(delItemClicked);

            holder.togglebutton.setTag(mData);
            holder.togglebutton.setOnClickListener(itemToggleButtonClicked);

            // Types 1 to 5 pick the activity, sleep, eat, medicine and wake-up drawables. Any
            // other value falls back to the custom drawable.
            if (mData.remind_type  == 1){
                holder.imageview_pic.setImageResource(R.drawable.activity1);
            }else if (mData.remind_type  == 2){
                holder.imageview_pic.setImageResource(R.drawable.sleep1);
            }else if (mData.remind_type  == 3){
                holder.imageview_pic.setImageResource(R.drawable.eat1);
            }else if (mData.remind_type  == 4){
                holder.imageview_pic.setImageResource(R.drawable.medicine1);
            }else if (mData.remind_type  == 5){
                holder.imageview_pic.setImageResource(R.drawable.wake_up1);
            }else {
                holder.imageview_pic.setImageResource(R.drawable.custom1);
            }

            String strTime = null;
            String amorpm = " am";
            int tmpH = mData.remind_time_hours;
            // A stored hour of 0 (midnight) shows as 12 am; the model keeps its 0.
            if (mData.remind_time_hours == 0){
                tmpH = 12;
            }
            // For hours 12 and above the label is pm: 12 stays 12 and 13 to 23 become 1 to 11. The
            // later check subtracts 12 again, so 24 gives 12 and 25 gives 13, then 1.
            if (mData.remind_time_hours > 11){
                amorpm = " pm";
                if (mData.remind_time_hours - 12 == 0){
                    tmpH = mData.remind_time_hours;
                }else{
                    tmpH = mData.remind_time_hours - 12;
                }

                if (tmpH>12) {
                    tmpH = tmpH - 12;
                }
            }

            // Hours 1 to 8 get a leading zero ("08"); 0 prints as 12 and 9 to 11 as they are; pm
            // hours come from tmpH unpadded.
            if (mData.remind_time_hours >0 && mData.remind_time_hours <9){
                strTime = "0"+ mData.remind_time_hours;
            }else if (mData.remind_time_hours >11){
                strTime = String.valueOf(tmpH);
            } else{

                strTime = ""+ tmpH;
            }

            // Minutes under 10 get a leading zero. For example, 7 h 5 min gives "07:05 am" and 13
            // h 5 min gives "1:05 pm".
            if (mData.remind_time_minutes >=0 && mData.remind_time_minutes <10){
                strTime = strTime+":0"+ mData.remind_time_minutes;
            }else{
                strTime = strTime+":"+ mData.remind_time_minutes;
            }
            holder.textview_remind_time.setText(strTime+amorpm);

            StringBuffer strWeek = new StringBuffer();
            // A null week string, or one shorter than 7 characters after trim, shows no days.
            if (mData.remind_week != null && mData.remind_week.trim().length() >= 7) {
                // Only a trimmed string of exactly seven ones shows the every-day label. Otherwise
                // each of the first seven characters that equals "1" adds its day name.
                if (mData.remind_week.trim().equals("1111111")) {
                    strWeek.append(context.getString(R.string.every_day));
                } else {
                    // 0/1 第7为设为星期一，第6为设为星期二，第5为设为星期三，第4为设为星期四，第3为设为星期五，第2为设为星期六，第1为设为星期日。
                    if (mData.remind_week.trim().substring(6, 7).equals("1")) {
                        // Days are appended from Monday to Sunday, each after a space. For
                        // example, "0000011" lists Monday then Tuesday.
                        strWeek.append(context.getString(R.string.monday));
                    }
                    if (mData.remind_week.trim().substring(5, 6).equals("1")) {
                        strWeek.append(" "+context.getString(R.string.tuesday));
                    }
                    if (mData.remind_week.trim().substring(4, 5).equals("1")) {
                        strWeek.append(" "+context.getString(R.string.wednesday));
                    }
                    if (mData.remind_week.trim().substring(3, 4).equals("1")) {
                        strWeek.append(" "+context.getString(R.string.thursday));
                    }
                    if (mData.remind_week.trim().substring(2, 3).equals("1")) {
                        strWeek.append(" "+context.getString(R.string.friday));
                    }
                    if (mData.remind_week.trim().substring(1, 2).equals("1")) {
                        strWeek.append(" "+context.getString(R.string.saturday));
                    }
                    if (mData.remind_week.trim().substring(0, 1).equals("1")) {
                        strWeek.append(" "+context.getString(R.string.sunday));
                    }
                }
            }
            // The trim removes the leading space left when Monday is off. An empty buffer clears
            // any text the recycled row had.
            holder.textview_remind_week.setText(strWeek.toString().trim());

            // Only a value of 1 turns the toggle on. The state is set in both cases, so a recycled
            // toggle never keeps its old state.
            if (mData.remind_set_ok == 1){
                holder.togglebutton.setChecked(true);
            }else{
                holder.togglebutton.setChecked(false);
            }

        }

        return convertView;
    }

    /**
     * Returns the position recorded by the latest getView call.
     */
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Holds a row's child views. One instance is created per inflated row and stored in that row's
     * tag.
     */
    static class Holder {
        ImageButton imagebutton_del;
        Button btn_del;

        ImageView imageview_pic;
        TextView textview_remind_time;
        TextView textview_remind_week;
        ToggleButton togglebutton;
        ImageView imageview_next;

    }
}
