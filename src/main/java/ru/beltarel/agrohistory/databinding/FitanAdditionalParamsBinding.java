/*
 * Wraps the fitan_additional_params layout, whose root TableLayout is the only view it exposes.
 * inflate builds the tree, attaches it only on request, and passes it to bind. bind looks up no
 * children, so it fails only on a null or non-TableLayout root.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.beltarel.agrohistory.R;

public final class FitanAdditionalParamsBinding implements ViewBinding {
  @NonNull
  private final TableLayout rootView;

  /**
   * Holds the same object as rootView; bind passes the root cast to TableLayout for both.
   */
  @NonNull
  public final TableLayout layoutFitanAdditionalParams;

  private FitanAdditionalParamsBinding(@NonNull TableLayout rootView,
      @NonNull TableLayout layoutFitanAdditionalParams) {
    this.rootView = rootView;
    this.layoutFitanAdditionalParams = layoutFitanAdditionalParams;
  }

  @Override
  @NonNull
  public TableLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FitanAdditionalParamsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FitanAdditionalParamsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fitan_additional_params, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FitanAdditionalParamsBinding bind(@NonNull View rootView) {
    // No child lookups follow, so this null check and the two casts are the only ways bind can
    // fail: null gives a NullPointerException and any other view type a ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new FitanAdditionalParamsBinding((TableLayout) rootView, (TableLayout) rootView);
  }
}
