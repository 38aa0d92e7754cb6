// Stand-in for MPAndroidChart (no registry serves it), written from the app's calls:
// a labelled list of entries with its colours and settings. The list is kept, not copied, so
// entries the caller adds later belong to the set.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> {
    private final List<T> mEntries;
    private final String mLabel;
    private final List<Integer> mColors = new ArrayList<>();
    private ValueFormatter mValueFormatter;
    private YAxis.AxisDependency mAxisDependency = YAxis.AxisDependency.LEFT;

    public DataSet(List<T> entries, String label) {
        mEntries = entries;
        mLabel = label;
        mColors.add(0xff8ceaff);
    }

    public List<T> getEntries() {
        return mEntries;
    }

    public void setColor(int color) {
        mColors.clear();
        mColors.add(color);
    }

    public void setValueFormatter(ValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    public void setAxisDependency(YAxis.AxisDependency dependency) {
        mAxisDependency = dependency;
    }

    public void resetColors() {
        mColors.clear();
    }

    public void addColor(int color) {
        mColors.add(color);
    }
}
