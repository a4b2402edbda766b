/*
 * Draws a scrollable area chart of one metric (steps, calories, distance, sleep and others) over a
 * day, week or month, with a dashed line at the goal. setData takes the raw values, reads the view
 * and time type from DetailDataViewActivity, scales distance and sleep values and the goal, and
 * works out the axis maximum. It then rebuilds the labels and series and reapplies the chart
 * settings. Tapping a point shows its value in a popup and passes it to the hosting activity,
 * which must implement ISetViewVal.
 */
package cn.selnorex.pedometer.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import apps.utils.CommonUtil;
import apps.utils.ConfigHelper;
import apps.utils.Logger;

import cn.selnorex.pedometer.activity.DetailDataViewActivity;
import cn.selnorex.pedometer.model.ISetViewVal;
import cn.l11.selnorex.pedometer.activity.R;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import org.xclcharts.chart.AreaChart;
import org.xclcharts.chart.AreaData;
import org.xclcharts.chart.CustomLineData;
import org.xclcharts.common.IFormatterDoubleCallBack;
import org.xclcharts.common.IFormatterTextCallBack;
import org.xclcharts.event.click.PointPosition;
import org.xclcharts.renderer.XEnum;

public class AreaChartView extends DemoView {

	public static final int DATEVIEW_DAY = 0;
	public static final int DATEVIEW_WEEK = 1;
	public static final int DATEVIEW_MONTH = 2;
	public static final int VIEW_STEP = 3;
	public static final int VIEW_CALORIES = 4;
	public static final int VIEW_DISTANCE = 5;
	public static final int VIEW_SLEEP = 6;
	public static final int VIEW_ACTIVITY = 7;
	public static final int VIEW_DETAILSLEEP = 8;
	public static final int VIEW_HEART = 9;
	
	/**
	 * The time type starts as week; the category starts at 0, which matches none of the VIEW_
	 * constants until setData or the setter assigns one.
	 */
	private int view_timeType=DATEVIEW_WEEK,view_category;
	private float[] data;
	private int goal;
	/**
	 * The top of the data axis: the largest scaled value plus the scaled goal, so the goal line
	 * always stays inside the plot.
	 */
	private double axisMax;
	private String TAG = "AreaChartView";
	private AreaChart chart = new AreaChart();
	private Context context;
    //定义数据
	private LinkedList<String> mLabels = new LinkedList<String>();
	private LinkedList<AreaData> mDataset = new LinkedList<AreaData>();
	private List<CustomLineData> mCustomLineDataset = new LinkedList<CustomLineData>();
	String unit ;
	
	/**
	 * Unlike the other two constructors, this one does not call initView, so the chart is set up
	 * only once setData runs.
	 */
	public AreaChartView(Context context)
	{
		super(context);
		this.context = context;
		unit = (String) ConfigHelper.getSharePref(context, "setting", "UNIT_KEY", ConfigHelper.DATA_STRING);
	}
	
	public AreaChartView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		unit = (String) ConfigHelper.getSharePref(context, "setting", "UNIT_KEY", ConfigHelper.DATA_STRING);
		initView();

	}
	
	public AreaChartView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
		unit = (String) ConfigHelper.getSharePref(context, "setting", "UNIT_KEY", ConfigHelper.DATA_STRING);
		initView();
	}
	
	private void initView() 
	{
		chartLabels();
		chartDataSet();
		chartRender();
		Logger.d("AreaCharView", "运动类型："+view_category+",时间类型："+view_timeType);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
        // The chart must know the new pixel size before chartRender, because the axis step is
        // computed from chart.getHeight().
        chart.setChartRange(w,h);
        // the axis steps follow the height: data set before the first layout gets them now
        chartRender();
	}
	
    private void chartRender() {
        try {
			//设置绘图区默认缩进px值,留置空间显示Axis,Axistitle....
			int [] ltrb = getBarLnDefaultSpadding();
            chart.setPadding(ltrb[0], ltrb[1], ltrb[2], ltrb[3]); 

			chart.setCategories(mLabels);
			chart.setDataSource(mDataset);
			chart.setPlotPanMode(XEnum.PanMode.FREE);//设置滑动模式
			chart.getDataAxis().setAxisMax(axisMax);
			Logger.d("AreaChartView", "像素："+chart.getHeight()+",最大值："+axisMax+"比例："+(axisMax/(chart.getHeight()/100f)));
			// This gives about one axis label per 100 pixels of height. For example, axisMax 18000
			// on a 600 px chart gives 18000 / 6 = 3000, so labels appear at 0, 3000, … 18000.
			chart.getDataAxis().setAxisSteps(axisMax/(chart.getHeight()/100f));//设置标签间隔 .
			chart.getDataAxis().hideAxisLine();//隐藏数据轴；
			chart.getDataAxis().hideTickMarks();
			chart.getCategoryAxis().hideAxisLine();
			chart.getCategoryAxis().hideTickMarks();
			chart.setAreaAlpha(180);
			chart.getPlotLegend().show();
			 // Point clicks are recorded so that getPositionRecord in triggerClick can map a touch
			 // back to a series and a point.
			 chart.ActiveListenItemClick();//激活点击监听
		     //为了让触发更灵敏，可以扩大 相应out xy的点击监听范围。
			 chart.extPointClickRange(5);	
			
			//数据轴刻度标签格式
			chart.getDataAxis().setLabelFormatter(new IFormatterTextCallBack(){
				
				@Override
				public String textFormatter(String value)
				{
					// Axis labels arrive as text, so they are parsed and rounded to whole numbers.
					// For example, "2999.6" becomes "3000".
					Double tmp = Double.parseDouble(value);
					DecimalFormat df = new DecimalFormat("#0");
					return df.format(tmp);
				}				
			});
			//图数据的标签显示格式
			chart.setItemLabelFormatter(new IFormatterDoubleCallBack()
			{
				@Override
				public String doubleFormatter(Double value)
				{
					DecimalFormat df = new DecimalFormat("#0");
					return df.format(value);
				}
			});
			
			// The list is rebuilt on each render, so repeated calls leave only one goal line and
			// do not stack copies.
			mCustomLineDataset = new LinkedList<CustomLineData>();

			// The dashed white line is drawn at the goal value, which setData has already scaled
			// in the same way as the data.
			CustomLineData line1 = new CustomLineData("", (double) goal,
					Color.WHITE, 7);
			line1.setLineStyle(XEnum.LineStyle.DASH);
			line1.setLabelHorizontalPostion(Paint.Align.CENTER);
			line1.setLabelOffset(15);
			line1.getLineLabelPaint().setColor(Color.WHITE);
			mCustomLineDataset.add(line1);
			chart.setCustomLines(mCustomLineDataset);
			
			
        } catch (Exception e) {
        	e.printStackTrace();
        	Logger.e(TAG, e.toString());
		}
	}
    
    private void chartDataSet() {		
		// A new list replaces the old series, so each setData shows only the latest values.
		mDataset = new LinkedList<AreaData>();
		// 折线数据系列
		if (data != null) {
			List<Double> dataSeries1 = new LinkedList<Double>();
			for (int i = 0; i < data.length; i++) {
				dataSeries1.add((double) data[i]);
			}
			AreaData line1 = new AreaData("", dataSeries1, Color.parseColor("#C4FFFFFF"), Color.WHITE, Color.parseColor("#DCFFA600"));
	        line1.setApplayGradient(true);
	        line1.setAreaBeginColor(Color.parseColor("#DCFFA600"));
	        line1.setAreaEndColor(Color.parseColor("#DCFFA600"));
			mDataset.add(line1);

		}else {
			// With no data there is still one series, holding a single zero point, so the chart
			// always has a data source to draw.
			List<Double> dataSeries1 = new LinkedList<Double>();
			dataSeries1.add(0.);
			
			AreaData line1 = new AreaData("", dataSeries1, Color.parseColor("#C4FFFFFF"), Color.WHITE, Color.parseColor("#DCFFA600"));
	        line1.setApplayGradient(true);
	        line1.setAreaBeginColor(Color.parseColor("#DCFFA600"));
	        line1.setAreaEndColor(Color.parseColor("#DCFFA600"));
			mDataset.add(line1);
		}
	}

    private void chartLabels()
	{		
		mLabels = new LinkedList<String>();
		
		// There are 24 hour labels for a day, Sunday to Saturday for a week (matching DAY_OF_WEEK
		// - 1 indexing in setData), and the real day count of the current month for a month (28 to
		// 31). Any other type leaves no labels.
		if(view_timeType==DATEVIEW_DAY){
			for(int i=1;i<=24;i++)
			mLabels.add(String.valueOf(i));
		}else if(view_timeType==DATEVIEW_WEEK){
				mLabels.add(getResources().getString(R.string.sunday)); 
				mLabels.add(getResources().getString(R.string.monday)); 
				mLabels.add(getResources().getString(R.string.tuesday));
				mLabels.add(getResources().getString(R.string.wednesday));
				mLabels.add(getResources().getString(R.string.thursday));  
				mLabels.add(getResources().getString(R.string.friday));
				mLabels.add(getResources().getString(R.string.saturday));	
		}else if(view_timeType==DATEVIEW_MONTH){
			Calendar calendar = Calendar.getInstance();
			int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
			for(int i=1;i<=maxDay;i++)
				mLabels.add(String.valueOf(i));
		}
	}
	
	@Override
	public void render(Canvas canvas) {
		try{
			chart.render(canvas);
		} catch (Exception e){
			Logger.e(TAG, e.toString());
		}
	}

    @Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event is consumed so that the ACTION_UP of a gesture is received; only that
		// release counts as a tap.
		super.onTouchEvent(event);
		
		if(event.getAction() == MotionEvent.ACTION_UP)
		{
			triggerClick(event.getX(),event.getY());
		}
		return true;

    }
    
   
      
    //触发监听
    private void triggerClick(float x,float y)
	{
    	// The record is null when the touch is not near a plotted point, and then nothing happens.
    	PointPosition record = chart.getPositionRecord(x,y);
		if(null == record) return ;
		
		// The data ID picks the series and the child ID picks the point within it. The popup shows
		// the value as stored in the chart, before any distance conversion.
		AreaData lData = mDataset.get(record.getDataID());
		Double lValue = lData.getLinePoint().get(record.getDataChildID());
		View view = LayoutInflater.from(getContext()).inflate( R.layout.prompt_popup_window, null);  
		TextView tv = view.findViewById(R.id.valueTextView);  
	    tv.setText(Double.toString(lValue));	
	    PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);  
	    popupWindow.setTouchable(true);  
	    popupWindow.setOutsideTouchable(true);  
	    popupWindow.showAsDropDown(this);
	    
	    // Distance points were scaled by unit in setData; here the value is converted by unit
	    // again before it is sent to the host. An empty or missing unit is treated as "1" and
	    // stored in the field.
	    if (view_category == VIEW_DISTANCE) {//格式化显示的距离
			if (unit == null || unit.equals(""))
				unit = "1";
			if (unit.equals("1")) {
				lValue = (double) ((float) CommonUtil.Mile2KM(lValue.doubleValue() * 1000) / 100f);
			} else {
				lValue = (lValue * 1000) / 100;
			}
		}
	    ((ISetViewVal)context).setCurVal( Float.parseFloat(Double.toString(lValue)));
	}
    
    public void setView_timeType(int timeType)
    {
    	this.view_timeType = timeType;
    }
    
    public void setView_category(int category)
    {
    	this.view_category = category;
    }
    
    public void setData(float[] data,int goal)
    {    	
    	// The time type and category are taken from DetailDataViewActivity's static fields, which
    	// replaces anything set through the two setters.
    	this.view_timeType = DetailDataViewActivity.viewDateType;
    	this.view_category = DetailDataViewActivity.viewType;
    	
    	Calendar calendar = Calendar.getInstance();
    	// The host is told today's value before any scaling: for a week the index is DAY_OF_WEEK -
    	// 1 (Sunday = 0), and for a month it is DAY_OF_MONTH - 1. A day view reports nothing here.
    	if(data!=null)
			if(view_timeType==DATEVIEW_WEEK)
				((ISetViewVal)context).setCurVal(data[calendar.get(Calendar.DAY_OF_WEEK)-1]);
			else if(view_timeType==DATEVIEW_MONTH)
				((ISetViewVal)context).setCurVal(data[calendar.get(Calendar.DAY_OF_MONTH)-1]);
    	axisMax = 0;
    	StringBuffer sb = new StringBuffer();
    	// The caller's array is changed in place: sleep values are multiplied by 60, and distance
    	// values are converted by unit. For example, with a unit other than "1", 2500 becomes 2500
    	// / 1000 × 100 = 250.
    	for(int i=0;i<data.length;i++){
    		if(view_category == VIEW_SLEEP){
    			data[i] = data[i]*60;
    		}else 	if (view_category == VIEW_DISTANCE) {//格式化显示的距离
    			Logger.e(TAG, "==>>unit: "+unit);
    			if (unit == null || unit.equals(""))
    				unit = "1";
    			if (unit.equals("1")) {
    				data[i] =  (float) CommonUtil.KM2Mile(data[i] / 1000f) * 100f;
    			} else {
    				data[i] =  (data[i] / 1000f) * 100;
    			}
    		}
	    		sb.append(data[i]+",");
    	}
    	// axisMax is first set to the largest scaled value; this needs at least one element.
    	axisMax = data[0];
    	for (int i = 0; i < data.length; i++) {
    		if(axisMax < data[i]) axisMax = data[i];
    	}
    	// The goal is scaled by the same factor as the data so the goal line lines up with the
    	// plotted values: ×100 for distance and ×60 for sleep.
    	if(view_category == VIEW_DISTANCE) {
    		goal = goal*100;
    	}
    	if(view_category == VIEW_SLEEP) {
    		goal = goal*60;
    	}
    	this.goal = goal;
    	this.data = data;
    	// For example, steps with a maximum of 8000 and a goal of 10000 give an axis top of 18000.
    	axisMax = axisMax+goal;
    	
    	// Labels, series and chart settings are rebuilt from the new fields, and invalidate then
    	// redraws the view.
    	initView();
		invalidate();
		Logger.d("AreaCharView",data.length+":"+sb.toString()+",星期"+(calendar.get(Calendar.DAY_OF_WEEK)-1)+"："+data[calendar.get(Calendar.DAY_OF_WEEK)-1]);
    }
}
