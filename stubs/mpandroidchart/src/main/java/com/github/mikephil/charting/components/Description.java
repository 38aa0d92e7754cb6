// Stand-in for MPAndroidChart (no registry serves it), written from the app's calls:
// the chart's description text.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
    private String mText = "Description Label";

    public void setText(String text) {
        mText = text;
    }
}
