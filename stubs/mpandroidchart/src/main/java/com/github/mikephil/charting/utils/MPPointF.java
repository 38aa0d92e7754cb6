// Stand-in for MPAndroidChart (no registry serves it), written from the app's calls:
// a point (x, y).
package com.github.mikephil.charting.utils;

public class MPPointF {
    public float x;
    public float y;

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
