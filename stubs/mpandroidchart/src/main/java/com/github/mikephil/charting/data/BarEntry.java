// Stand-in for MPAndroidChart (no registry serves it), written from the app's calls:
// one bar: its x and height.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
    public BarEntry(float x, float y) {
        super(x, y);
    }
}
