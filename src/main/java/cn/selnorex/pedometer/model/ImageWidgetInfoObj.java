/*
 * Serializable float rectangle: position x, y plus width, height.
 */
package cn.selnorex.pedometer.model;

import java.io.Serializable;

public class ImageWidgetInfoObj implements Serializable {

    public float x;
    public float y;
    public float width;
    public float height;

}
