/* Stand-in for XCL-Charts' org.xclcharts.event.click.PointPosition: which series and which point a tap hit. */
package org.xclcharts.event.click;

public class PointPosition {
    private final int dataID, dataChildID;

    public PointPosition(int dataID, int dataChildID) {
        this.dataID = dataID;
        this.dataChildID = dataChildID;
    }

    public int getDataID() {
        return dataID;
    }

    public int getDataChildID() {
        return dataChildID;
    }
}
