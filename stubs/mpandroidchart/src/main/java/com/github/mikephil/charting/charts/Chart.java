// Stand-in for MPAndroidChart (no registry serves it), written from the app's calls:
// the chart view the app's charts share. It keeps the data and settings it is given; it draws only
// the no-data text, and a tap selects the entry of the first data set under that share of the width.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

public abstract class Chart<T extends ChartData<?>> extends View {
    private T mData;
    private String mNoDataText = "No chart data available.";
    private final Legend mLegend = new Legend();
    private Description mDescription = new Description();
    private OnChartValueSelectedListener mListener;
    private Highlight[] mHighlighted;
    private Entry mSelected;
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The no-data text is dark grey here, whereas MPAndroidChart paints it orange.
        mTextPaint.setColor(Color.DKGRAY);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(12f * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setData(T data) {
        mData = data;
        mSelected = null;
        invalidate();
    }

    public T getData() {
        return mData;
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public Description getDescription() {
        return mDescription;
    }

    public void setDescription(Description description) {
        mDescription = description;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        mListener = listener;
    }

    /** null clears the selection, without calling the listener. */
    public void highlightValues(Highlight[] highs) {
        mHighlighted = highs;
        if (highs == null || highs.length == 0)
            mSelected = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null && mNoDataText != null)
            canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mTextPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
            selectAt(event.getX());
        }
        // Every touch is consumed and only ACTION_UP does anything, whereas MPAndroidChart's
        // charts also pan, zoom or rotate on drags.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    // A second tap on the selected entry clears the selection.
    private void selectAt(float x) {
        if (mData == null || mData.getDataSets().isEmpty() || getWidth() == 0)
            return;
        List<? extends Entry> entries = mData.getDataSets().get(0).getEntries();
        if (entries.isEmpty())
            return;
        int i = Math.max(0, Math.min(entries.size() - 1, (int) (x / getWidth() * entries.size())));
        Entry e = entries.get(i);
        if (e == mSelected) {
            highlightValues(null);
            if (mListener != null)
                mListener.onNothingSelected();
            return;
        }
        // The data set index is fixed at 0 because only the first set is read, whereas
        // MPAndroidChart highlights whichever data set was touched.
        Highlight h = new Highlight(e.getX(), e.getY(), 0);
        highlightValues(new Highlight[]{h});
        mSelected = e;
        if (mListener != null)
            mListener.onValueSelected(e, h);
    }
}
