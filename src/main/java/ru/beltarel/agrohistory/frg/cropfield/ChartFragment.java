/*
 * Draws one of three time series, chosen by setType, in a CombinedChart whose x values are
 * day-of-year numbers. setData stores the ChartValues and, once the chart view exists, turns each
 * dated value into an entry; onCreateView replays a stored setData, so data may arrive before or
 * after the view. Both the x-axis labels and the tap hint turn day numbers back into dates using
 * the current user's year. Tapping a point writes its date and value into the hint text, and
 * clearing the selection empties it.
 */
package ru.beltarel.agrohistory.frg.cropfield;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import ru.beltarel.agrohistory.AgrohistoryApp;
import ru.beltarel.agrohistory.R;
import ru.beltarel.agrohistory.obj.ChartValues;

public class ChartFragment extends Fragment {


    private CombinedChart chart;
    private TextView tvHint;
    private ChartValues data;

    void setData(ChartValues data) {
        this.data = data;



        // Before onCreateView the data is only stored; onCreateView calls this method again once
        // the chart exists.
        if (chart == null) return;

        List<Entry> values = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();

        // Only the branch matching chartType runs, so setType must be called before this for the
        // intended series to be drawn.
        if (this.chartType == CHART_TYPE_NDVI) {
            chart.setNoDataText(getActivity().getString(R.string.chart_no_ndvi));

            List<ChartValues.ChartTimedValue> ndviData = this.data.getValues(1);
            for (ChartValues.ChartTimedValue d : ndviData) {
                // rawDate is cut at the first space and split on hyphens as year, month and day;
                // the month is reduced by one because Calendar months start at zero, and x becomes
                // the day of the year.
                String[] parts = d.rawDate.split(" ")[0].split("-");
                calendar.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
                values.add(new Entry(calendar.get(Calendar.DAY_OF_YEAR), (float) d.value));
            }

            // With no points the method returns before setting chart data, leaving the chart empty
            // with the no-data text set above.
            if (values.isEmpty())
                return;

            LineDataSet ndviDataSet = new LineDataSet(values, "");
            ndviDataSet.setColor(Color.GREEN);
            ndviDataSet.setDrawCircles(false);
            LineData ln = new LineData(ndviDataSet);
            ln.setDrawValues(false);

            chart.getXAxis().setValueFormatter(new DateValueFormatter());

            CombinedData combinedData = new CombinedData();
            combinedData.setData(ln);
            chart.setData(combinedData);
            // The legend is hidden only here, where the single data set has an empty label.
            chart.getLegend().setEnabled(false);
            chart.invalidate();

        }

        if (this.chartType == CHART_TYPE_TEMPERATURE) {
            chart.setNoDataText(getActivity().getString(R.string.chart_no_temperature));

            List<ChartValues.ChartTimedValue> temperatureData = this.data.getValues(5);
            for (ChartValues.ChartTimedValue d : temperatureData) {
                String[] parts = d.rawDate.split(" ")[0].split("-");
                calendar.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
                // Stored values are divided by ten, so a stored 215 plots as 21.5.
                values.add(new Entry(calendar.get(Calendar.DAY_OF_YEAR), (float) d.value / 10f));
            }

            if (values.isEmpty())
                return;

            LineDataSet temperatureDataSet = new LineDataSet(values, getContext().getString(R.string.temperature_avg));
            temperatureDataSet.setColor(Color.GREEN);
            temperatureDataSet.setDrawCircles(false);
            LineData ln = new LineData(temperatureDataSet);
            ln.setDrawValues(false);

            chart.getXAxis().setValueFormatter(new DateValueFormatter());

            CombinedData combinedData = new CombinedData();
            combinedData.setData(ln);
            chart.setData(combinedData);
            chart.invalidate();

        }

        if (this.chartType == CHART_TYPE_PRECIPITATION) {
            chart.setNoDataText(getActivity().getString(R.string.chart_no_precipitation));

            List<BarEntry> barEntries = new ArrayList<>();
            List<Entry> lineSums = new ArrayList<>();

            // Running total for the cumulative line: stored daily values 12 then 30 give bars of
            // 1.2 and 3.0 and line points of 1.2 and 4.2.
            float sum = 0;
            List<ChartValues.ChartTimedValue> precipitationData = this.data.getValues(2);
            for (ChartValues.ChartTimedValue d : precipitationData) {
                String[] parts = d.rawDate.split(" ")[0].split("-");
                calendar.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
                barEntries.add(new BarEntry(calendar.get(Calendar.DAY_OF_YEAR), (float) d.value / 10f));

                sum += d.value / 10.0;
                lineSums.add(new Entry(calendar.get(Calendar.DAY_OF_YEAR), sum));
            }

            if (barEntries.isEmpty())
                return;

            LineDataSet precipitationSumDataSet = new LineDataSet(lineSums, getContext().getString(R.string.precipitation_sum));
            precipitationSumDataSet.setColor(Color.DKGRAY);
            precipitationSumDataSet.setDrawCircles(false);
            // The cumulative line is scaled on the right axis and the daily bars on the left, so
            // each series gets its own range.
            precipitationSumDataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
            LineData ln = new LineData(precipitationSumDataSet);
            ln.setDrawValues(false);

            BarDataSet precipitationDataSet = new BarDataSet(barEntries, getContext().getString(R.string.precipitation_daily));
            precipitationDataSet.setColor(Color.BLUE);
            precipitationDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            precipitationDataSet.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    // Zero-precipitation days get no label above the bar; other values show one
                    // decimal in the default locale.
                    if (value == 0)
                        return "";
                    return String.format(Locale.getDefault(), "%.1f", value);
                }
            });
            BarData barData = new BarData(precipitationDataSet);
            // Bars are half an x unit wide, that is half a day.
            barData.setBarWidth(0.5f);
            barData.setValueTextSize(8f);

            CombinedData combinedData = new CombinedData();
            combinedData.setData(barData);
            combinedData.setData(ln);
            chart.getXAxis().setValueFormatter(new DateValueFormatter());
            // Only the left axis draws grid lines, so the two scales do not draw competing grids.
            chart.getAxisRight().setDrawGridLines(false);
            // Bars are drawn first so the cumulative line appears on top of them.
            chart.setDrawOrder(new CombinedChart.DrawOrder[]{
                    CombinedChart.DrawOrder.BAR, CombinedChart.DrawOrder.LINE
            });
            chart.setData(combinedData);
            chart.invalidate();
        }
    }

    /**
     * Values accepted by setType; anything else draws nothing in setData.
     */
    public static final int CHART_TYPE_NDVI = 0;
    public static final int CHART_TYPE_TEMPERATURE = 1;
    public static final int CHART_TYPE_PRECIPITATION = 2;

    /**
     * Turns an x value back into a label by placing the rounded day number in the current user's
     * year, not the year parsed from rawDate; 32.4 becomes day 32.
     */
    class DateValueFormatter extends ValueFormatter {

        SimpleDateFormat df = new SimpleDateFormat(getContext().getString(R.string.date_format_no_year), Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        int currentYear = AgrohistoryApp.getCurrentUser().getCurrentYear();


        @Override
        public String getFormattedValue(float value) {
            // The year is set before the day so DAY_OF_YEAR is resolved within that year.
            calendar.set(Calendar.YEAR, currentYear);
            calendar.set(Calendar.DAY_OF_YEAR, Math.round(value));
            return df.format(calendar.getTime());
        }
    }

    /**
     * NDVI is drawn when setType is never called.
     */
    private int chartType = CHART_TYPE_NDVI;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_chart, container, false);

        chart = v.findViewById(R.id.chart);

        tvHint = v.findViewById(R.id.tvHint);

        // The listener's fields are initialized once, here, so the number format follows chartType
        // as it is at view creation.
        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {

            SimpleDateFormat df = new SimpleDateFormat(getActivity().getString(R.string.date_format), Locale.getDefault());

            Calendar calendar = Calendar.getInstance();

            int currentYear = AgrohistoryApp.getCurrentUser().getCurrentYear();

            // NDVI values are shown with three decimals, the other series with one.
            String format = chartType == CHART_TYPE_NDVI ? "%.3f" : "%.1f";

            @Override
            public void onValueSelected(com.github.mikephil.charting.data.Entry e, Highlight h) {
                calendar.set(Calendar.YEAR, currentYear);
                calendar.set(Calendar.DAY_OF_YEAR, Math.round(e.getX()));

                // The same string resource formats the hint for every chart type.
                tvHint.setText(getActivity().getString(R.string.ndvi_date_value,
                        df.format(calendar.getTime()), String.format(Locale.getDefault(),
                                format, e.getY())));

            }

            @Override
            public void onNothingSelected() {
                tvHint.setText("");
            }
        });

        Description desc = new Description();
        // An empty description text keeps the chart from drawing a description label.
        desc.setText("");
        chart.setDescription(desc);
        // Replays data that was set before the view existed.
        if (data != null)
            setData(data);

        return v;
    }


    /**
     * Takes effect on the next setData call; the hint's number format is fixed once onCreateView
     * has run.
     */
    void setType(int chartType) {
        this.chartType = chartType;
    }

}
