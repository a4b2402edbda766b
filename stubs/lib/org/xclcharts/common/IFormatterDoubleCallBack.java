/* Stand-in for XCL-Charts' org.xclcharts.common.IFormatterDoubleCallBack: text of a plotted value. */
package org.xclcharts.common;

public interface IFormatterDoubleCallBack {
    String doubleFormatter(Double value);
}
