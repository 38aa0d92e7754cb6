// Stand-in for MPAndroidChart (no registry serves it), written from the app's calls:
// the entries of one row of bars.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {
    public BarDataSet(List<BarEntry> entries, String label) {
        super(entries, label);
    }
}
