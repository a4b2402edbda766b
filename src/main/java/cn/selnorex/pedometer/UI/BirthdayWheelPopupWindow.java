/*
 * Shows a bottom popup with year, month and day wheels for choosing a birth date, over a
 * translucent background. The caller supplies the text arrays, the starting positions, one scroll
 * listener shared by all three wheels, and one click listener shared by both buttons. updateDays
 * cuts the day wheel down to the real length of the selected month and keeps the chosen day within
 * it. Touching above the panel closes the popup.
 */
package cn.selnorex.pedometer.UI;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import cn.l11.selnorex.pedometer.activity.R;

import java.util.Arrays;
import java.util.Calendar;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * 出生生日滚轮对话框
 * 
 */
public class BirthdayWheelPopupWindow extends PopupWindow {
	private Button WheelDone, WheelGender;
	private WheelView wheelYearView, wheelMonthView, wheelDayView;
	private View mMenuView;
	private ArrayWheelAdapter<String> dayAdapter;
	private Activity context;
	/**
	 * The full arrays are kept so that updateDays can read the chosen year and trim a fresh day
	 * list on each call.
	 */
	private String[] arrYear, arrDay;
	public BirthdayWheelPopupWindow(Activity context, String[] arrYear, int currentYearItem, String[] arrMonth, int currentMonthItem, String[] arrDay, int currentDayItem, int visibleItems, OnWheelScrollListener Scrolllistener,
			View.OnClickListener itemsOnClick) {
		super(context);
		this.context = context;
		this.arrDay = arrDay;
		this.arrYear = arrYear;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.wheel_birthday_view, null);
		wheelYearView = mMenuView.findViewById(R.id.year);
		wheelMonthView = mMenuView.findViewById(R.id.month);
		wheelDayView = mMenuView.findViewById(R.id.day);
		 WheelDone = mMenuView.findViewById(R.id.WheelDone);
		WheelGender = mMenuView.findViewById(R.id.WheelGender);
		// 添加监听
		WheelDone.setOnClickListener(itemsOnClick);
		WheelGender.setOnClickListener(itemsOnClick);

		/** 年视图 **/
		ArrayWheelAdapter<String> yearAdapter = new ArrayWheelAdapter<String>(context, arrYear);
		yearAdapter.setItemResource(R.layout.wheel_text_item);
		yearAdapter.setItemTextResource(R.id.text);
		wheelYearView.setViewAdapter(yearAdapter);

		wheelYearView.setVisibleItems(visibleItems);
		wheelYearView.setCurrentItem(currentYearItem);
		wheelYearView.addScrollingListener(Scrolllistener);
		// Fixed ids 1, 2 and 3 replace the layout ids of the year, month and day wheels; the
		// shared scroll listener receives the wheel itself, so these ids are what tell the three
		// apart.
		wheelYearView.setId(1);

		/** 月份视图 **/
		ArrayWheelAdapter<String> monthAdapter = new ArrayWheelAdapter<String>(context, arrMonth);
		monthAdapter.setItemResource(R.layout.wheel_text_item);
		monthAdapter.setItemTextResource(R.id.text);
		wheelMonthView.setViewAdapter(monthAdapter);

		wheelMonthView.setVisibleItems(visibleItems);
		wheelMonthView.setCurrentItem(currentMonthItem);
		wheelMonthView.addScrollingListener(Scrolllistener);
		wheelMonthView.setId(2);

		// updateDays must run after the year and month positions are set, because it reads them.
		// At this point the day wheel is still at item 0, and the caller's day position is applied
		// just after.
		updateDays();

		wheelDayView.setVisibleItems(visibleItems);
		wheelDayView.setCurrentItem(currentDayItem);
		wheelDayView.addScrollingListener(Scrolllistener);
		wheelDayView.setId(3);
		
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);

		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);

		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);

		// mMenuView添加OnTouchListener监听判断获取触屏位置，如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// The top of pop_layout marks where the panel starts, so releasing a touch above
				// it, in the translucent area, dismisses the popup.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
	}

    @SuppressLint("NewApi")
	public void updateDays() {
		Calendar calendar = Calendar.getInstance();
		// The calendar is moved to the selected year by adding the difference from the current
		// year, which means every year string must parse as an integer. The month is then set to
		// January and advanced by the month wheel's index.
		calendar.add(Calendar.YEAR, Integer.parseInt(arrYear[wheelYearView.getCurrentItem()]) - calendar.get(Calendar.YEAR));
		calendar.set(Calendar.MONTH, Calendar.JANUARY);
		calendar.add(Calendar.MONTH, wheelMonthView.getCurrentItem());
		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Only the first maxDays labels are copied, so a leap-year February shows 29 days. If
		// arrDay is shorter than maxDays, the missing entries are padded with null.
		dayAdapter = new ArrayWheelAdapter<String>(context, Arrays.copyOf(arrDay, maxDays));
		dayAdapter.setItemResource(R.layout.wheel_text_item);
		dayAdapter.setItemTextResource(R.id.text);
		wheelDayView.setViewAdapter(dayAdapter);
		// The current day is clamped to the new month's length. For example, day 31 (index 30) in
		// a 29-day month gives min(29, 31) = 29, so index 28 is selected.
		int curDay = Math.min(maxDays, wheelDayView.getCurrentItem() + 1);
		wheelDayView.setCurrentItem(curDay - 1, true);
	}

}
