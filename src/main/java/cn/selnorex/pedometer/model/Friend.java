/*
 * Plain holder pairing a step count, kept as a float, with a bitmap and an icon name; toString
 * lists all three.
 */
package cn.selnorex.pedometer.model;

import android.graphics.Bitmap;

public class Friend {
    public float steps;
    public Bitmap bitmap;
    public String iconName;

    public Friend() {}

    public Friend(float steps, Bitmap bitmap, String iconName) {
        this.steps = steps;
        this.bitmap = bitmap;
        this.iconName = iconName;
    }

    @Override
    public String toString() {
        return "Friend( steps: " + steps + ", bitmap: " + bitmap + ", iconName: " + iconName + " )";
    }

}
