// Stand-in for MPAndroidChart (no registry serves it), written from the app's calls:
// the slices of a pie, with a colour for each slice.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.utils.MPPointF;

import java.util.List;

public class PieDataSet extends DataSet<PieEntry> {
    private boolean mDrawIcons = true;
    private float mSliceSpace;
    private float mSelectionShift = 18f;
    private MPPointF mIconsOffset = new MPPointF(0f, 0f);

    public PieDataSet(List<PieEntry> entries, String label) {
        super(entries, label);
    }

    public void setDrawIcons(boolean enabled) {
        mDrawIcons = enabled;
    }

    public void setSliceSpace(float spaceDp) {
        mSliceSpace = spaceDp;
    }

    public void setIconsOffset(MPPointF offset) {
        mIconsOffset = offset;
    }

    public void setSelectionShift(float shiftDp) {
        mSelectionShift = shiftDp;
    }
}
