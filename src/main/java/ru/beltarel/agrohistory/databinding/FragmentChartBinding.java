/*
 * View binding for fragment_chart: a RelativeLayout root holding a CombinedChart from the
 * MPAndroidChart library and a hint TextView. bind finds both by id in order and throws a
 * NullPointerException naming the first one that is missing.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.mikephil.charting.charts.CombinedChart;

import ru.beltarel.agrohistory.R;

public final class FragmentChartBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CombinedChart chart;

  @NonNull
  public final TextView tvHint;

  private FragmentChartBinding(@NonNull RelativeLayout rootView, @NonNull CombinedChart chart,
      @NonNull TextView tvHint) {
    this.rootView = rootView;
    this.chart = chart;
    this.tvHint = tvHint;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentChartBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentChartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that the returned root is the layout itself, which bind casts to
    // RelativeLayout, and not the parent.
    View root = inflater.inflate(R.layout.fragment_chart, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentChartBinding bind(@NonNull View rootView) {
    // Keeps the last id tried for the error message after a break.
    int id;
    missingId: {
      id = R.id.chart;
      CombinedChart chart = ViewBindings.findChildViewById(rootView, id);
      if (chart == null) {
        break missingId;
      }

      id = R.id.tvHint;
      TextView tvHint = ViewBindings.findChildViewById(rootView, id);
      if (tvHint == null) {
        break missingId;
      }

      // Returned only once both views are found; a root that is not a RelativeLayout throws
      // ClassCastException here.
      return new FragmentChartBinding((RelativeLayout) rootView, chart, tvHint);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
