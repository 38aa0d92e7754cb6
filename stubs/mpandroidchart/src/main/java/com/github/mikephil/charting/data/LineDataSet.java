// Stand-in for MPAndroidChart (no registry serves it), written from the app's calls:
// the entries of one line.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet extends DataSet<Entry> {
    private boolean mDrawCircles = true;

    public LineDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    public void setDrawCircles(boolean enabled) {
        mDrawCircles = enabled;
    }
}
