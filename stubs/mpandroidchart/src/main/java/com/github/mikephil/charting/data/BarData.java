// Stand-in for MPAndroidChart (no registry serves it), written from the app's calls:
// the bars of a chart, and their width in x units.
package com.github.mikephil.charting.data;

public class BarData extends ChartData<BarDataSet> {
    private float mBarWidth = 0.85f;

    public BarData(BarDataSet... dataSets) {
        super(dataSets);
    }

    public void setBarWidth(float width) {
        mBarWidth = width;
    }
}
