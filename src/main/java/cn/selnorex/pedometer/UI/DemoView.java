package cn.selnorex.pedometer.UI;

import android.content.Context;
import android.util.AttributeSet;

import org.xclcharts.view.ChartView;

/**
 * Base of the chart views: a ChartView with the default plot padding.
 */
public abstract class DemoView extends ChartView {

    public DemoView(Context context) {
        super(context);
    }

    public DemoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DemoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Plot padding {left, top, right, bottom} in px (40, 60, 20, 40 dp): room for the axis labels.
     */
    protected int[] getBarLnDefaultSpadding() {
        float d = getResources().getDisplayMetrics().density;
        return new int[]{(int) (40 * d), (int) (60 * d), (int) (20 * d), (int) (40 * d)};
    }
}
