// Stand-in for MPAndroidChart (no registry serves it), written from the app's calls:
// one slice: its value (the entry's y) and an object of the caller's.
package com.github.mikephil.charting.data;

public class PieEntry extends Entry {
    public PieEntry(float value, Object data) {
        super(0f, value, data);
    }
}
