/* Stand-in for XCL-Charts' org.xclcharts.chart.AreaData: one series of an area chart and its colours. */
package org.xclcharts.chart;

import java.util.List;

public class AreaData {
    final String key;
    final List<Double> values;
    final int lineColor, dotColor;
    int areaBeginColor, areaEndColor;
    boolean gradient;

    public AreaData(String key, List<Double> dataSeries, int lineColor, int dotColor, int areaFillColor) {
        this.key = key;
        this.values = dataSeries;
        this.lineColor = lineColor;
        this.dotColor = dotColor;
        areaBeginColor = areaEndColor = areaFillColor;
    }

    /**
     * Only stores the flag; nothing here draws the begin-to-end gradient the library fills with.
     */
    public void setApplayGradient(boolean gradient) {
        this.gradient = gradient;
    }

    public void setAreaBeginColor(int color) {
        areaBeginColor = color;
    }

    public void setAreaEndColor(int color) {
        areaEndColor = color;
    }

    public List<Double> getLinePoint() {
        return values;
    }
}
