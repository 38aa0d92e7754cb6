// Stand-in for MPAndroidChart (no registry serves it), written from the app's calls:
// what the chart's parts (description, legend, axes) share.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    private boolean mEnabled = true;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }
}
