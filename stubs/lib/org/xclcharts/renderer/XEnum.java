/* Stand-in for XCL-Charts' org.xclcharts.renderer.XEnum: the chart option values the app uses. */
package org.xclcharts.renderer;

public class XEnum {
    public enum PanMode { FREE }

    public enum LineStyle { SOLID, DASH }
}
