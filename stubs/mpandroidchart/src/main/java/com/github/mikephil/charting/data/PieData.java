// Stand-in for MPAndroidChart (no registry serves it), written from the app's calls:
// the one data set of a pie.
package com.github.mikephil.charting.data;

public class PieData extends ChartData<PieDataSet> {
    public PieData(PieDataSet dataSet) {
        super(dataSet);
    }
}
