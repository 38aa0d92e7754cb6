// Stand-in for MPAndroidChart (no registry serves it), written from the app's calls:
// the data sets a chart shows, with the settings of their value labels.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class ChartData<T extends DataSet<?>> {
    private final List<T> mDataSets;
    private boolean mDrawValues = true;
    private float mValueTextSize = 10f;
    private int mValueTextColor = 0xff000000;
    private ValueFormatter mValueFormatter;

    @SafeVarargs
    public ChartData(T... dataSets) {
        mDataSets = new ArrayList<>(Arrays.asList(dataSets));
    }

    public List<T> getDataSets() {
        return mDataSets;
    }

    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }

    public void setValueTextSize(float size) {
        mValueTextSize = size;
    }

    public void setValueTextColor(int color) {
        mValueTextColor = color;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        mValueFormatter = formatter;
    }
}
