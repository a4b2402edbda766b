/* Stand-in for XCL-Charts' org.xclcharts.chart.CustomLineData: a labelled horizontal line at a value. */
package org.xclcharts.chart;

import android.graphics.Paint;

import org.xclcharts.renderer.XEnum;

/**
 * Keeps a labelled line's value, colour, stroke, style, label alignment and offset; its label
 * paint takes the line's colour.
 */
public class CustomLineData {
    final String label;
    final double value;
    final int color, stroke;
    XEnum.LineStyle style = XEnum.LineStyle.SOLID;
    Paint.Align align = Paint.Align.LEFT;
    int labelOffset;
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CustomLineData(String label, Double value, int color, int lineStroke) {
        this.label = label;
        this.value = value;
        this.color = color;
        this.stroke = lineStroke;
        labelPaint.setColor(color);
    }

    public void setLineStyle(XEnum.LineStyle style) {
        this.style = style;
    }

    public void setLabelHorizontalPostion(Paint.Align align) {
        this.align = align;
    }

    public void setLabelOffset(int offset) {
        labelOffset = offset;
    }

    public Paint getLineLabelPaint() {
        return labelPaint;
    }
}
