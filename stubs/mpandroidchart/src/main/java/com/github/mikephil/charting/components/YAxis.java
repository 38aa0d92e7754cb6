// Stand-in for MPAndroidChart (no registry serves it), written from the app's calls:
// a y axis; data sets say which one (left or right) they are drawn against.
package com.github.mikephil.charting.components;

public class YAxis extends ComponentBase {
    public enum AxisDependency { LEFT, RIGHT }

    private boolean mDrawGridLines = true;

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }
}
