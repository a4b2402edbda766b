/*
 * Stand-in for XCL-Charts' org.xclcharts.chart.AreaChart (org.xclcharts:lib:2.4, an AAR no registry
 * serves here): a plain renderer. render() draws on the given Canvas the axes, the area under each
 * series, its line and points, the custom lines and the labels (through the formatters);
 * getPositionRecord() answers a tap from the points that render() drew.
 */
package org.xclcharts.chart;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;

import java.util.ArrayList;
import java.util.List;

import org.xclcharts.common.IFormatterDoubleCallBack;
import org.xclcharts.common.IFormatterTextCallBack;
import org.xclcharts.event.click.PointPosition;
import org.xclcharts.renderer.XEnum;

/**
 * Draws the chart directly on the given Canvas using the padded range. Values are scaled against
 * the data axis top, or 1 when none is set, and points are spread evenly across the categories.
 * render records every point it draws, and getPositionRecord looks only at that record. So taps
 * give nothing until render has run and ActiveListenItemClick has been called, and a tap is
 * matched to the nearest point within the dot radius plus the click range.
 */
public class AreaChart {

    /** An axis: its top value, label step and label text, and whether its line and ticks show. */
    public static class Axis {
        private double max, steps;
        private boolean lineShown = true, ticksShown = true;
        private IFormatterTextCallBack formatter;

        public void setAxisMax(double max) {
            this.max = max;
        }

        public void setAxisSteps(double steps) {
            this.steps = steps;
        }

        public void hideAxisLine() {
            lineShown = false;
        }

        public void hideTickMarks() {
            ticksShown = false;
        }

        public void setLabelFormatter(IFormatterTextCallBack formatter) {
            this.formatter = formatter;
        }
    }

    /** The legend: a colour box and the key of each named series, above the plot. */
    public static class Legend {
        private boolean shown;

        public void show() {
            shown = true;
        }
    }

    private static final float DOT_RADIUS = 10;
    private float width, height, left, top, right, bottom;
    private List<String> categories = new ArrayList<String>();
    private List<AreaData> dataSource = new ArrayList<AreaData>();
    private List<CustomLineData> customLines = new ArrayList<CustomLineData>();
    private final Axis dataAxis = new Axis(), categoryAxis = new Axis();
    private final Legend legend = new Legend();
    private XEnum.PanMode panMode;
    private int areaAlpha = 255, clickRange;
    private boolean listenClick;
    private IFormatterDoubleCallBack itemFormatter;
    /** {series, point, x, y} of each point drawn by the last render */
    private final List<float[]> drawn = new ArrayList<float[]>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public void setChartRange(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getHeight() {
        return height;
    }

    public void setPadding(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public void setCategories(List<String> categories) {
        this.categories = categories;
    }

    public void setDataSource(List<AreaData> dataSource) {
        this.dataSource = dataSource;
    }

    public void setCustomLines(List<CustomLineData> customLines) {
        this.customLines = customLines;
    }

    /**
     * The pan mode is stored but never read, so the plot cannot be dragged, unlike XCL-Charts,
     * where this mode sets the directions in which the plot can be panned.
     */
    public void setPlotPanMode(XEnum.PanMode panMode) {
        this.panMode = panMode;
    }

    public void setAreaAlpha(int alpha) {
        areaAlpha = alpha;
    }

    public Axis getDataAxis() {
        return dataAxis;
    }

    public Axis getCategoryAxis() {
        return categoryAxis;
    }

    public Legend getPlotLegend() {
        return legend;
    }

    public void ActiveListenItemClick() {
        listenClick = true;
    }

    public void extPointClickRange(int range) {
        clickRange = range;
    }

    public void setItemLabelFormatter(IFormatterDoubleCallBack formatter) {
        itemFormatter = formatter;
    }

    public void render(Canvas canvas) {
        drawn.clear();
        float l = left, t = top, r = width - right, b = height - bottom;
        if (r <= l || b <= t) return;
        double max = dataAxis.max > 0 ? dataAxis.max : 1;
        int n = categories.size();
        for (AreaData d : dataSource) n = Math.max(n, d.values.size());
        float stepX = n > 1 ? (r - l) / (n - 1) : 0, x0 = n > 1 ? l : (l + r) / 2;
        float text = 12 * Resources.getSystem().getDisplayMetrics().scaledDensity;
        paint.setTextSize(text);
        paint.setStrokeWidth(2);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);

        // value axis and its labels, one per step from 0 up to the top value
        paint.setTextAlign(Paint.Align.RIGHT);
        if (dataAxis.steps > 0 && !Double.isInfinite(dataAxis.steps)) {
            for (double v = 0; v <= max + dataAxis.steps / 1000; v += dataAxis.steps) {
                float y = y(v, max, t, b);
                String label = dataAxis.formatter != null ? dataAxis.formatter.textFormatter(Double.toString(v)) : Double.toString(v);
                canvas.drawText(label, l - 8, y + text / 3, paint);
                if (dataAxis.ticksShown) canvas.drawLine(l - 5, y, l, y, paint);
            }
        }
        if (dataAxis.lineShown) canvas.drawLine(l, t, l, b, paint);
        if (categoryAxis.lineShown) canvas.drawLine(l, b, r, b, paint);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < categories.size(); i++) {
            float x = x0 + i * stepX;
            canvas.drawText(categories.get(i), x, b + text + 6, paint);
            if (categoryAxis.ticksShown) canvas.drawLine(x, b, x, b + 5, paint);
        }

        for (int s = 0; s < dataSource.size(); s++) {
            AreaData d = dataSource.get(s);
            if (d.values.isEmpty()) continue;
            Path line = new Path(), area = new Path();
            float x = x0;
            for (int i = 0; i < d.values.size(); i++) {
                x = x0 + i * stepX;
                float y = y(d.values.get(i), max, t, b);
                if (i == 0) {
                    line.moveTo(x, y);
                    area.moveTo(x, b);
                } else {
                    line.lineTo(x, y);
                }
                area.lineTo(x, y);
                drawn.add(new float[]{s, i, x, y});
            }
            area.lineTo(x, b);
            area.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(d.areaBeginColor);
            paint.setShader(d.gradient ? new LinearGradient(0, t, 0, b, d.areaBeginColor, d.areaEndColor, Shader.TileMode.CLAMP) : null);
            paint.setAlpha(areaAlpha);
            canvas.drawPath(area, paint);
            paint.setShader(null);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(3);
            paint.setColor(d.lineColor);
            canvas.drawPath(line, paint);
            paint.setStyle(Paint.Style.FILL);
            for (float[] p : drawn) {
                if (p[0] != s) continue;
                paint.setColor(d.dotColor);
                canvas.drawCircle(p[2], p[3], 4, paint);
                if (itemFormatter != null) canvas.drawText(itemFormatter.doubleFormatter(d.values.get((int) p[1])), p[2], p[3] - 10, paint);
            }
        }

        for (CustomLineData c : customLines) {
            float y = y(c.value, max, t, b);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(c.stroke);
            paint.setColor(c.color);
            paint.setPathEffect(c.style == XEnum.LineStyle.DASH ? new DashPathEffect(new float[]{15, 10}, 0) : null);
            canvas.drawLine(l, y, r, y, paint);
            paint.setPathEffect(null);
            Paint lp = c.getLineLabelPaint();
            lp.setTextSize(text);
            lp.setTextAlign(c.align);
            float lx = c.align == Paint.Align.LEFT ? l : c.align == Paint.Align.RIGHT ? r : (l + r) / 2;
            canvas.drawText(c.label, lx, y - c.labelOffset, lp);
        }

        if (legend.shown) {
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.LEFT);
            float lx = l;
            for (AreaData d : dataSource) {
                if (d.key == null || d.key.length() == 0) continue;
                paint.setColor(d.lineColor);
                canvas.drawRect(lx, t / 2 - text / 2, lx + text, t / 2 + text / 2, paint);
                canvas.drawText(d.key, lx + text * 1.5f, t / 2 + text / 3, paint);
                lx += text * 2 + paint.measureText(d.key) + text;
            }
        }
    }

    /** The drawn point nearest to (x, y) within its dot and the click range, or null. */
    public PointPosition getPositionRecord(float x, float y) {
        if (!listenClick) return null;
        float reach = DOT_RADIUS + clickRange, best = Float.MAX_VALUE;
        float[] hit = null;
        for (float[] p : drawn) {
            float dx = Math.abs(p[2] - x), dy = Math.abs(p[3] - y);
            if (dx <= reach && dy <= reach && dx + dy < best) {
                best = dx + dy;
                hit = p;
            }
        }
        return hit == null ? null : new PointPosition((int) hit[0], (int) hit[1]);
    }

    private static float y(double value, double max, float top, float bottom) {
        return bottom - (float) (value / max) * (bottom - top);
    }
}
