/*
 * Binds the spinner_filter_selected_item layout, a ConstraintLayout holding two TextViews: the
 * filter name and an items count. Inflating always goes through bind. bind resolves each child by
 * id in a fixed order, stops at the first lookup that fails and reports that view's resource name
 * in a NullPointerException. A binding exists only when both views were found.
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

import ru.beltarel.agrohistory.R;

public final class SpinnerFilterSelectedItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView tvFilterItemsCount;

  @NonNull
  public final TextView tvFilterName;

  private SpinnerFilterSelectedItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView tvFilterItemsCount, @NonNull TextView tvFilterName) {
    this.rootView = rootView;
    this.tvFilterItemsCount = tvFilterItemsCount;
    this.tvFilterName = tvFilterName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SpinnerFilterSelectedItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SpinnerFilterSelectedItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is created detached and added to the parent only on request; a true attachToParent
    // with a null parent fails in addView.
    View root = inflater.inflate(R.layout.spinner_filter_selected_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SpinnerFilterSelectedItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Lookups run in field order, tvFilterItemsCount before tvFilterName, so if both are missing
    // the error names tvFilterItemsCount.
    missingId: {
      id = R.id.tvFilterItemsCount;
      TextView tvFilterItemsCount = ViewBindings.findChildViewById(rootView, id);
      if (tvFilterItemsCount == null) {
        break missingId;
      }

      id = R.id.tvFilterName;
      TextView tvFilterName = ViewBindings.findChildViewById(rootView, id);
      if (tvFilterName == null) {
        break missingId;
      }

      // The cast assumes a ConstraintLayout root; a different root class throws ClassCastException
      // instead of the missing-view error.
      return new SpinnerFilterSelectedItemBinding((ConstraintLayout) rootView, tvFilterItemsCount,
          tvFilterName);
    }
    // The id still holds the value from the failed lookup, so the message names exactly the view
    // that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
