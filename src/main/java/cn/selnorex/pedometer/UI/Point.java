package cn.selnorex.pedometer.UI;

/**
 * A point of a chart in px.
 */
public class Point {
    public int px, py;

    public Point() {
    }

    public Point(int px, int py) {
        this.px = px;
        this.py = py;
    }

    @Override
    public String toString() {
        return "Point(" + px + ", " + py + ")";
    }
}
