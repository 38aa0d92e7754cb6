// Stand-in for MPAndroidChart (no registry serves it), written from the app's calls:
// the chart's legend; a custom list of entries replaces the one made from the data sets.
package com.github.mikephil.charting.components;

import java.util.List;

public class Legend extends ComponentBase {
    private List<?> mCustom;

    public void setCustom(List<?> entries) {
        mCustom = entries;
    }
}
