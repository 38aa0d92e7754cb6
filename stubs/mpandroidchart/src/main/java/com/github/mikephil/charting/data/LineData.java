// Stand-in for MPAndroidChart (no registry serves it), written from the app's calls:
// the lines of a chart.
package com.github.mikephil.charting.data;

public class LineData extends ChartData<LineDataSet> {
    public LineData(LineDataSet... dataSets) {
        super(dataSets);
    }
}
