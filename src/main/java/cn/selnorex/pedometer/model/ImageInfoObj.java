/*
 * Serializable holder for an image's width, height and URL string.
 */
package cn.selnorex.pedometer.model;

import java.io.Serializable;

public class ImageInfoObj implements Serializable {

    public float imageWidth;
    public float imageHeight;
    public String imageUrl;


}
