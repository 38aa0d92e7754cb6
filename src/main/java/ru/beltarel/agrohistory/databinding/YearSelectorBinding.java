/*
 * Gives typed access to the year_selector layout. inflate builds the layout and then calls bind,
 * which checks that the spinner exists and wraps the LinearLayout root together with the spinner.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.beltarel.agrohistory.R;

public final class YearSelectorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Spinner spnSelectYear;

  private YearSelectorBinding(@NonNull LinearLayout rootView, @NonNull Spinner spnSelectYear) {
    this.rootView = rootView;
    this.spnSelectYear = spnSelectYear;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static YearSelectorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static YearSelectorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated with attach set to false and added by hand, so the root returned is the
    // layout itself and not the parent; when attachToParent is true, parent must be non-null or
    // addView throws NullPointerException.
    View root = inflater.inflate(R.layout.year_selector, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static YearSelectorBinding bind(@NonNull View rootView) {
    // If the spinner is not found under the root, binding fails with a NullPointerException that
    // names the missing resource.
    Spinner spnSelectYear = ViewBindings.findChildViewById(rootView, R.id.spnSelectYear);
    if (spnSelectYear == null) {
      String missingId =
          rootView.getResources().getResourceName(R.id.spnSelectYear);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The cast requires the root to be a LinearLayout, or it throws ClassCastException.
    return new YearSelectorBinding((LinearLayout) rootView, spnSelectYear);
  }
}
