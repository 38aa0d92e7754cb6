// Stand-in for MPAndroidChart (no registry serves it), written from the app's calls:
// turns values into label texts.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.PieEntry;

public abstract class ValueFormatter {
    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }

    public String getPieLabel(float value, PieEntry pieEntry) {
        return getFormattedValue(value);
    }
}
