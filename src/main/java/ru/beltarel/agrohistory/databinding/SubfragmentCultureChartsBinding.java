/*
 * Wraps the views of the subfragment_culture_charts layout: a ConstraintLayout root holding a
 * PieChart, a TabLayout and a TextView. Both inflate methods inflate without attaching, add the
 * root to the parent only when asked, then hand it to bind. bind looks up each child by id and
 * either builds the binding or throws, naming the first id it could not find. All fields are
 * final, so a binding never changes which views it holds.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.mikephil.charting.charts.PieChart;
import com.google.android.material.tabs.TabLayout;

import ru.beltarel.agrohistory.R;

public final class SubfragmentCultureChartsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final PieChart pieChart;

  @NonNull
  public final TabLayout tabLayoutCultures;

  @NonNull
  public final TextView tvCultureSquare;

  private SubfragmentCultureChartsBinding(@NonNull ConstraintLayout rootView,
      @NonNull PieChart pieChart, @NonNull TabLayout tabLayoutCultures,
      @NonNull TextView tvCultureSquare) {
    this.rootView = rootView;
    this.pieChart = pieChart;
    this.tabLayoutCultures = tabLayoutCultures;
    this.tvCultureSquare = tvCultureSquare;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SubfragmentCultureChartsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the inflated root gets no layout params from any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SubfragmentCultureChartsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation itself never attaches; the view is added by hand afterwards, so attachToParent
    // true with a null parent fails with a NullPointerException at addView.
    View root = inflater.inflate(R.layout.subfragment_culture_charts, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SubfragmentCultureChartsBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // With several views missing, the one reported is the earliest in this order: pie chart, then
    // tab layout, then text view.
    missingId: {
      id = R.id.pieChart;
      PieChart pieChart = ViewBindings.findChildViewById(rootView, id);
      if (pieChart == null) {
        break missingId;
      }

      id = R.id.tabLayoutCultures;
      TabLayout tabLayoutCultures = ViewBindings.findChildViewById(rootView, id);
      if (tabLayoutCultures == null) {
        break missingId;
      }

      id = R.id.tvCultureSquare;
      TextView tvCultureSquare = ViewBindings.findChildViewById(rootView, id);
      if (tvCultureSquare == null) {
        break missingId;
      }

      // The root itself is cast, so a layout whose root is not a ConstraintLayout ends in a
      // ClassCastException here.
      return new SubfragmentCultureChartsBinding((ConstraintLayout) rootView, pieChart,
          tabLayoutCultures, tvCultureSquare);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
