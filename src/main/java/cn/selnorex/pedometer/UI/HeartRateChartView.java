/*
 * Plots one day's heart-rate readings as a smoothed white curve. Around it are bpm axis labels, an
 * optional pair of limit bars, a filled bottom band with hour labels, and a tooltip for the
 * reading nearest a tap. initLength waits for the first layout to record the view size, then init
 * sets the day range from the calendar. setData should come after that first layout, since the
 * layout callback replaces the reading list with an empty one and the pixel mapping needs the
 * width. convertData2Point, x2Timestamp, time2coordinateX and getClosestValueIndex share one
 * mapping: the day span plus 4 h of padding across the width, and a px2dip(320) horizontal shift.
 * max_time and min_time are static, so every instance reads and writes the same range.
 */
package cn.selnorex.pedometer.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewTreeObserver;

import apps.utils.ConfigHelper;
import apps.utils.HTagUtils;
import apps.utils.Logger;
import apps.utils.ParseUtil;
import apps.utils.PublicData;
import apps.utils.TimesrUtils;

import cn.selnorex.pedometer.activity.DetailDataViewActivity;
import cn.selnorex.pedometer.model.HeartRateData;
import cn.selnorex.pedometer.model.ISetViewVal;
import cn.l11.selnorex.pedometer.activity.R;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HeartRateChartView extends View{
    private Context context;

    private String TAG = this.getClass().getSimpleName();
    private List<HeartRateData> heartRateDatas;

    /**
     * Static, so every chart instance draws with this one Paint; onDraw sets color, style and text
     * size before each use rather than relying on earlier values.
     */
    private static Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float curx,cury,prevx,prevy;
    private float curd  ,prevd;
    private float rate;
    /**
     * In dp and converted with dp2px; the plot area is self_height minus this band, and the band
     * itself holds the hour labels.
     */
    private final int marginBottom = 68;
    private int self_width,self_height;
    /**
     * Snapshot of the range taken in init and on touch release; changeTimeRange scales away from
     * touch_time using these bounds.
     */
    private long static_max,static_min;
    /**
     * Shared by all instances and rewritten by the constructor, setData, init, setTimeRange,
     * changeTimeRange and every onDraw.
     */
    public static long max_time,min_time,touch_time;
    private long total_time;
    /**
     * Day bounds set in setData; changeTimeRange clamps its result into [MIN_TIME, MAX_TIME].
     */
    private long MAX_TIME ;
    private long MIN_TIME;
    private Paint tipPaint = new Paint();
    /**
     * Index of the selected reading, used on both heartRateDatas and pointList; -1 means no
     * tooltip is drawn.
     */
    private int linex = -1;
    private int midx;
    private Calendar calendar;
    public static boolean isShowWholeDay = false;
    SurfaceHolder surfaceHolder;
    public static final int VIEW_HEARTRATE = 9;
    private int mode = 0;
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    // 最大最小心率
    private int min_val = 20;
    /**
     * Top of the y axis; a reading maps to y = (max_val - bpm) * rateY, so max_val sits at y 0.
     */
    private int max_val = 230;
    private int self_left,self_right;
    private int lowLimit = 50;
    private int highLimit = 180;
    /**
     * Parallel to heartRateDatas: entry i is the pixel position of reading i, which is why linex
     * can index both.
     */
    private List<Point> pointList = new ArrayList<Point>();
    /**
     * Makes the layout callback run init only once, after which the listener removes itself.
     */
    private boolean isFirstDraw = true;
    /**
     * Replaced by Build.MODEL in init; onDraw compares it to pick a smaller label size.
     */
    private String model = "xiaomi";

    // 构造方法
    public HeartRateChartView(Context context) {
        super(context);
        this.context = context;
        // Only this constructor seeds the shared static range to today; the others leave it as it
        // was.
        max_time = TimesrUtils.getTimesLastSec(Calendar.getInstance());
        min_time = TimesrUtils.getTimesMorning(Calendar.getInstance());
        Logger.e(TAG,"++max_time:"+max_time+"/min_time:"+min_time);
        lowLimit = (int) ConfigHelper.getSharePref(context, "setting", "HEART_RATE_LOW_LIMIT", ConfigHelper.DATA_INT);
        highLimit = (int) ConfigHelper.getSharePref(context, "setting", "HEART_RATE_HIGH_LIMIT", ConfigHelper.DATA_INT);
        // A stored high limit is discarded whenever the low limit is unset or non-positive, so
        // both fall back together to 50 and 180.
        if(lowLimit <= 0 ){
            lowLimit = 50;
            highLimit = 180;
        }
        setFocusable(true);
    }
    // 构造方法
    public HeartRateChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        lowLimit = (int) ConfigHelper.getSharePref(context, "setting", "HEART_RATE_LOW_LIMIT", ConfigHelper.DATA_INT);
        highLimit = (int) ConfigHelper.getSharePref(context, "setting", "HEART_RATE_HIGH_LIMIT", ConfigHelper.DATA_INT);
        if(lowLimit <= 0 ){
            lowLimit = 50;
            highLimit = 180;
        }
        setFocusable(true);
    }
    // 构造方法
    public HeartRateChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        lowLimit = (int) ConfigHelper.getSharePref(context, "setting", "HEART_RATE_LOW_LIMIT", ConfigHelper.DATA_INT);
        highLimit = (int) ConfigHelper.getSharePref(context, "setting", "HEART_RATE_HIGH_LIMIT", ConfigHelper.DATA_INT);
        if(lowLimit <= 0 ){
            lowLimit = 50;
            highLimit = 180;
        }
        setFocusable(true);
    }

    /**
     * Size fields stay 0 until the first global layout, so anything that maps to pixels before
     * then gets a width of 0 and every x becomes 0.
     */
    public void initLength(){
        ViewTreeObserver vto = getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Logger.i(TAG,"==>>onGlobalLayout ");
                self_width = getWidth();
                self_height = getHeight();
                self_left = getLeft();
                self_right = getRight();
                Logger.i(TAG,"==>>w,h,l,r: " + self_width + ", " + self_height + ", " + self_left + ", " + self_right);
                if (isFirstDraw) {
                    heartRateDatas = new ArrayList<>();
                    calendar = Calendar.getInstance();
                    init();
                    isFirstDraw = false;
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    /**
     * Resets linex so a selection from the previous list cannot index past the end of the new one.
     */
    public void setData(List<HeartRateData> heartRateDatas, Calendar calendar){
        Logger.i(TAG,"==>>setData ");
        this.heartRateDatas = heartRateDatas;
        this.calendar = calendar;
        linex = -1;
        MIN_TIME = TimesrUtils.getTimesMorning(calendar);
        MAX_TIME = TimesrUtils.getTimesLastSec(calendar);
        min_time = MIN_TIME;
        max_time = MAX_TIME;
        convertData2Point();
        invalidate();
    }

    /**
     * rateX spreads the day plus 4 h over the width. For example, with width 1080 and span 86399
     * s, rateX is 1080/100799 ≈ 0.01071, so a reading 43200 s after midnight lands at x 462. With
     * height 900, density 3 and a 204 px band, rateY is 696/210 ≈ 3.314, so 80 bpm gives y
     * (230-80)*3.314 ≈ 497. A null list leaves the old points in place.
     */
    private void convertData2Point() {
        Logger.i(TAG,"==>>convertData2Point ");
        if(heartRateDatas != null){
            pointList.clear();
            float rateX = (self_width)/(float)(max_time - min_time +(60*60*4));
            float rateY = (self_height - dp2px(marginBottom))/(float)(max_val - min_val);
            Logger.i(TAG,"==>>convertData2Point():rate: " + rateX + ", " + rateY);

            for(HeartRateData heartRateData : heartRateDatas){
                int x = (int)((heartRateData.heartRate_time_stamp - min_time)*rateX);
                Logger.i(TAG,"heartRateData.heartRate_time_stamp" + heartRateData.heartRate_time_stamp);
                Logger.i(TAG,"min_time: ==" + min_time);
                Logger.i(TAG,"rateX: ==" + rateX);
                Logger.i(TAG,"rateX: ==" + x);
                // Larger values get smaller y (higher on screen). Values above 230 give negative y,
                // and values below 20 fall into the bottom band.
                int y  =(int)((max_val-heartRateData.heartRate_value)*rateY);
                pointList.add(new Point(x, y));
                Logger.i(TAG,"==>>point:" + x + ", " + y);
            }
        }
    }
    // 初始化函数
    public void init() {
        model = Build.MODEL;
        Logger.i(TAG,"==>>w,h,l,r: " + self_width + ", " + self_height + ", " + self_left + ", " + self_right);
        max_time = TimesrUtils.getTimesLastSec(calendar);
        Logger.i(TAG,"==>>TimesrUtils.getTimesLastSec: " + max_time);
        min_time = TimesrUtils.getTimesMorning(calendar);
        total_time  = max_time - min_time ;
        static_min = min_time;
        static_max = max_time;
        convertData2Point();
        invalidate();

        mPaint.setColor(Color.parseColor("#666666"));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(5);
        // Triggers any click listener attached to this view once initialization finishes.
        performClick();
    }

    // 绘制虚线
    private void drawDottedLine(Canvas canvas,int start_x,int start_y,int end_x,int end_y,Paint p)
    {
        Logger.i(TAG,"==>>drawDottedLine ");
        Path p_text = new Path();
        p_text.moveTo(start_x,start_y);
        p_text.lineTo(end_x,end_y);
        PathEffect effects = new DashPathEffect(new float[]{5,5,5,5},1);
        p.setPathEffect(effects);
        canvas.drawPath(p_text, p);
    }


    // 绘制onDraw函数
    @Override
    protected void onDraw(Canvas canvas) {
        Logger.d(TAG,"==>>onDraw");
        max_time = TimesrUtils.getTimesLastSec(calendar);
        Logger.i(TAG,"==>>TimesrUtils.getTimesLastSec: " + max_time);
        min_time = TimesrUtils.getTimesMorning(calendar);
        mPaint.setColor(Color.parseColor("#027586"));
        mPaint.setStyle(Paint.Style.FILL);
        Logger.d(TAG,"==>>onDraw: rect " + (self_height-dp2px(marginBottom)) + ", ," + self_width + "," + self_height);
        canvas.drawRect(0,self_height-dp2px(marginBottom),self_width,self_height,mPaint);
        mPaint.setTextSize(dp2px(12));

        if("SM-G9350".equals(model)){
            HTagUtils.d("三星曲屏手机 --> "+model);
            mPaint.setTextSize(dp2px(11));
        }
        mPaint.setTextAlign(Paint.Align.RIGHT);
        mPaint.setStyle(Paint.Style.FILL);

        // Same vertical scale as convertData2Point, so the labels line up with the curve. For rate
        // 3.314 the label 200 sits at y ≈ 99 and 40 at y ≈ 630.
        float rate = (self_height-dp2px(marginBottom))/(float)(max_val - min_val);
        for(int i = 0 ; i < 5 ; i++){
            Logger.d(TAG,"==>>onDraw: line " + (200 - i*40));
            float y = rate*(max_val-(200-i*40));
            mPaint.setColor(this.getResources().getColor(R.color.white));
            canvas.drawText(""+(200 - i*40), 80, y, mPaint);
        }
        // 判断是否显示心率界限，如果显示则在图标上加粗显示
        boolean flag = (boolean) ConfigHelper.getSharePref(context, "setting", "HEART_RATE_RANGE_ALERTSW_ITEM_KEY", ConfigHelper.DATA_BOOLEAN);
        if (flag) {
            Logger.i("", "highLimit=" + highLimit + ",lowLimit=" + lowLimit);
            mPaint.setColor(this.getResources().getColor(R.color.red_max));
            // Each limit is drawn as a 1.5 dp bar at its bpm height, with its label 5 dp above and
            // right-aligned 15 dp from the right edge.
            float y = rate * (max_val - highLimit);
            canvas.drawRect(self_left, y, self_width, y + dp2px(1.5f), mPaint);
            canvas.drawText("Max:" + highLimit, self_right - dp2px(15), y - dp2px(5), mPaint);
            mPaint.setColor(this.getResources().getColor(R.color.yellow_min));
            float y1 = rate * (max_val - lowLimit);
            canvas.drawRect(self_left, y1, self_width, y1 + dp2px(1.5f), mPaint);
            canvas.drawText("Min:" + lowLimit, self_right - dp2px(15), y1 - dp2px(5), mPaint);
        }
        // 判断界限，绘制心率的显示气泡
        if(linex>=0&&!heartRateDatas.isEmpty()&&heartRateDatas.size()>0)
        {
            HTagUtils.d("0 --> "+heartRateDatas.get(0).heartRate_value);
            int curValue = heartRateDatas.get(linex).heartRate_value;

            mPaint.setTextAlign(Paint.Align.LEFT);
            mPaint.setColor(this.getResources().getColor(R.color.orange_min));
            tipPaint.setStyle(Paint.Style.FILL);
            tipPaint.setColor(Color.rgb(00, 0x89, 0xd8));
            tipPaint.setAntiAlias(true);
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            // x2Timestamp turns the point's pixel back into seconds; multiplying by 1000 gives the
            // milliseconds that Date expects.
            String time = " " + sdf.format(new Date(x2Timestamp(pointList.get(linex).px) * 1000l)) + " ";
            // hearRate border + bottom area
            float textWidth = (float) (getTextWidth(mPaint, time) * 1.1);
            float textHeight = getTextHeight(mPaint);
            // Box anchored at the selected point's shifted x; its top is 29/12 text heights above
            // the time baseline, leaving room for the value line at 13/12 heights above it.
            canvas.drawRect(pointList.get(linex).px + ParseUtil.px2dip(320), ParseUtil.px2dip(450) - (29 * textHeight) / 12, pointList.get(linex).px + ParseUtil.px2dip(320) + textWidth, ParseUtil.px2dip(450) + textHeight / 8, tipPaint);
            canvas.drawText(" " + curValue, pointList.get(linex).px + ParseUtil.px2dip(320), ParseUtil.px2dip(450) - 13 * textHeight / 12, mPaint);
            canvas.drawText(" " + sdf.format(new Date(x2Timestamp(pointList.get(linex).px) * 1000l)) + " ", pointList.get(linex).px + ParseUtil.px2dip(320), ParseUtil.px2dip(450), mPaint);
            // 1 dp wide vertical marker from the top to the bottom band at the selected point.
            canvas.drawRect(pointList.get(linex).px + ParseUtil.px2dip(320), 0, pointList.get(linex).px + ParseUtil.px2dip(320) + dp2px(1), self_height-dp2px(marginBottom), mPaint);
            Logger.i("","setCurval="+curValue);
            ((ISetViewVal) context).setCurVal(curValue);
        }

        // 绘制心率曲线
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(5);

        Point startp = new Point();
        Point endp = new Point();
        // Both control points share the midpoint x, one at the start y and one at the end y, so
        // each segment is an S-shaped step between readings. Fewer than two points draws nothing.
        for(int i = 0; i < pointList.size()-1; i ++){
            Logger.i(TAG,"==>>draw point: " + i);
            startp = pointList.get(i);
            endp = pointList.get(i+1);
            int wt = (startp.px +endp.px)/2;
            Point p3 = new Point();
            Point p4 = new Point();
            p3.py = startp.py;
            p3.px = wt;
            p4.py = endp.py;
            p4.px = wt;
            Path path = new Path();
            Logger.i(TAG,"==>>draw p3: " + p3.toString());
            Logger.i(TAG,"==>>draw p4: " + p4.toString());
            Logger.i(TAG,"==>>draw startp: " + startp.toString());
            Logger.i(TAG,"==>>draw endp: " + endp.toString());
            path.moveTo(startp.px+ParseUtil.px2dip(320),startp.py);
            path.cubicTo(p3.px+ParseUtil.px2dip(320), p3.py, p4.px+ParseUtil.px2dip(320), p4.py, endp.px+ParseUtil.px2dip(320), endp.py);
            canvas.drawPath(path, mPaint);
        }

        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.FILL);

        mPaint.setTextAlign(Paint.Align.CENTER);
        // Label size is one sixth of the bottom band's height in px, for example 204 * 2 / 12 =
        // 34.
        mPaint.setTextSize(((dp2px(marginBottom)) * 2) / 12);

        // Offset is the label spacing in minutes. The first test picks 120 or 60; the chain then
        // overrides it for shorter spans. A full day (86399 s) matches none of the later ranges
        // and keeps 120, giving labels at hours 0, 2 … 24. A 3 h span goes to 60.
        int offset = 60;// 横坐标描述间隔
        if (12 * 60 * 60 < (max_time - min_time)) {// 大于12h
            offset = 4 * 30;
        } else {
            offset = 2 * 30;
        }
        if (2 * 60 * 60 < (max_time - min_time)
                && (max_time - min_time) <= 300 * 60) {
            offset = 2 * 30;
        } else if (60 * 60 < (max_time - min_time)
                && (max_time - min_time) <= 120 * 60) {
            offset = 1 * 30;
        } else if (30 * 60 < (max_time - min_time)
                && (max_time - min_time) <= 60 * 60) {
            offset = (int) (0.5 * 30);
        } else if (15 * 60 < (max_time - min_time)
                && (max_time - min_time) <= 30 * 60) {
            offset = (int) (2.5 * 2);
        } else if (5 * 60 < (max_time - min_time)
                && (max_time - min_time) <= 15 * 60) {
            offset = 1 * 2;
        } else if (0 * 60 < (max_time - min_time)
                && (max_time - min_time) <= 5 * 60) {
            offset = 1;
        }
        Logger.e(TAG, "++++++++++++++offset=" + offset);
        // Counts minutes from midnight; i = 1440 reaches hour 24, which the lenient Calendar rolls
        // to midnight of the next day.
        for (int i = 0; i <= 1440; i += offset) {
            int h = i / 60;
            int m = i % 60;
            int px = time2coordinateX(h, m) + ParseUtil.px2dip(320);
            String hour;
            if (h < 10) {
                hour = "" + h;
            } else {
                hour = h + "";
            }
            String minute;
            if (m < 10) {
                minute = "" + (0) + (m);
            } else {
                minute = "" + m;
            }

            Logger.i("", "-------------------------hour=" + px);
            Logger.i("", "-------------------------hour=" + (self_height-dp2px(marginBottom)));
            Logger.i("", "-------------------------hour=" + (px + 4));
            Logger.i("", "-------------------------hour=" + (self_height - dp2px(marginBottom) * 3 / 4));
            // Only the hour string is drawn; its baseline sits a quarter of dp2px(px2dip(300) +
            // marginBottom) above the bottom edge.
            canvas.drawText(hour, px, self_height - dp2px(ParseUtil.px2dip(300) + marginBottom) / 4, mPaint);// 绘制横坐标值
        }
    }

    /**
     * Line height from font metrics, rounded up and then reduced by 2 px.
     */
    public float getTextHeight(Paint textPaint) {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        return (float) Math.ceil(fm.descent - fm.ascent) - 2;
    }

    public float getTextWidth(Paint textPaint, String text) {
        return textPaint.measureText(text);
    }

    private void test(Canvas canvas) {
        Logger.i(TAG,"==>>test ");
        mPaint.setTextSize(40);
        mPaint.setTextAlign(Paint.Align.RIGHT);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.parseColor("#666666"));

        float rate = self_height/(float)(max_val - min_val);
        for(int i = 0 ; i < 6 ; i++){
            float y = rate*(max_val-(200-i*40));
            canvas.drawText(""+(200 - i*40), 80, y, mPaint);
            canvas.drawLine(90,y,self_width,y,mPaint);
        }

        if(linex>=0){
            mPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(" "+heartRateDatas.get(linex).heartRate_value+" bpm ", pointList.get(linex).px, 100, mPaint);
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            canvas.drawText(" "+sdf.format(new Date(x2Timestamp(pointList.get(linex).px)*1000l))+" ", pointList.get(linex).px, 150, mPaint);
            canvas.drawLine(pointList.get(linex).px,0,pointList.get(linex).px,self_height,mPaint);
        }

        mPaint.setColor(Color.parseColor("#bb0000"));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(5);

        Point startp = new Point();
        Point endp = new Point();
        for(int i = 0; i < pointList.size()-1; i ++){
            startp = pointList.get(i);
            endp = pointList.get(i+1);
            int wt = (startp.px +endp.px)/2;
            Point p3 = new Point();
            Point p4 = new Point();
            p3.py = startp.py;
            p3.px = wt;
            p4.py = endp.py;
            p4.px = wt;
            Path path = new Path();
            path.moveTo(startp.px,startp.py);
            path.cubicTo(p3.px, p3.py, p4.px, p4.py, endp.px, endp.py);
            canvas.drawPath(path, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Logger.i(TAG,"==>>event = " + event.getAction());
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Cleared while a finger is down and set back to true on release.
                PublicData.isScrollable = false;
                mode = DRAG;
                prevx = event.getX();
                Logger.i("","prevx="+prevx);

                // A tap both selects the nearest reading and redraws, which makes onDraw show the
                // tooltip and report the value.
                linex = getClosestValueIndex((int)prevx);
                Logger.i("","linex="+linex);
                invalidate();
                Logger.i(TAG,"==>>x,y: " + event.getX() +", " + event.getY());
                break;
            case MotionEvent.ACTION_UP:
                DetailDataViewActivity.isOnclickWeek = false;
                PublicData.isScrollable = true;
                // Stores the range current at release as the base for the next scale in
                // changeTimeRange.
                static_max = max_time;
                static_min = min_time;
                break;
            default:
                break;
        }
        return true;
    }

    //计算两个手指间的距离
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }
    //计算两个手指的中心点
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }
    //设置时间范围
    public void setTimeRange(long min_time, long max_time) {
        HeartRateChartView.min_time = min_time;
        HeartRateChartView.max_time = max_time;
        total_time = max_time - min_time;
    }
    //计算像素的时间位置
    private long x2Timestamp(int x) {
        return (long) ((max_time - min_time + (60*60*4)) * ((float) x / self_width) + min_time);
    }
    //计算时间范围
    private void changeTimeRange() {
        min_time = (long) (touch_time - (touch_time - static_min) * rate);
        max_time = (long) (touch_time + (static_max - touch_time) * rate);
        if (min_time <= MIN_TIME) {
            min_time = MIN_TIME;
        }
        if (max_time >= MAX_TIME) {
            max_time = MAX_TIME;
        }
        total_time = max_time - min_time;
    }
    //获取离手指点击位置最近的点
    private int getClosestValueIndex(int x) {
        // Starting at the width, points farther than that are never chosen, and 0 is returned for
        // an empty list. Each point is compared where onDraw draws it, at px + px2dip(320).
        int dif = self_width;
        int res = 0;
        int tmp;
        for (int i = 0; i < pointList.size(); i++) {
            tmp = Math.abs(x - pointList.get(i).px-ParseUtil.px2dip(320));
            Logger.i("xxxx","dif="+dif);
            Logger.i("xxxx","tmp="+tmp);
            Logger.i("xxxx","x="+x);
            Logger.i("xxxx","pointList.get(i).px="+pointList.get(i).px);
            // Strict comparison keeps the first index on ties, so the earlier of two equally near
            // readings wins.
            if (tmp < dif) {
                dif = tmp;
                res = i;
            }
        }
        return res;
    }
    //dp 转化px
    private int dp2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
    /**
     * For 12:00 with width 1080, (1080 * 43200) / 100799 in long arithmetic gives 462, matching
     * the curve. Seconds and milliseconds come from the shared calendar unchanged.
     */
    private int time2coordinateX(int h, int m) {
        Calendar calendar = (Calendar) this.calendar.clone();
        calendar.set(Calendar.HOUR_OF_DAY, h);
        calendar.set(Calendar.MINUTE, m);
        long time = calendar.getTimeInMillis() / 1000;
        // Uses the same 4 h padding as convertData2Point so axis labels line up with the plotted
        // points. It sets the hour and minute on a copy, so the shared calendar keeps its day.
        return (int) ((self_width- dp2px(0)) * (time - min_time) / (max_time
                - min_time+(60*60*4)) + dp2px(0));
    }


}
