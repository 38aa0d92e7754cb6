// Stand-in for MPAndroidChart (no registry serves it), written from the app's calls:
// the bar and the line data of a combined chart; its data sets are the bars', then the lines'.
package com.github.mikephil.charting.data;

public class CombinedData extends ChartData<DataSet<?>> {
    private LineData mLineData;
    private BarData mBarData;

    public CombinedData() {
        super();
    }

    public void setData(LineData data) {
        mLineData = data;
        rebuild();
    }

    public void setData(BarData data) {
        mBarData = data;
        rebuild();
    }

    private void rebuild() {
        getDataSets().clear();
        if (mBarData != null)
            getDataSets().addAll(mBarData.getDataSets());
        if (mLineData != null)
            getDataSets().addAll(mLineData.getDataSets());
    }
}
