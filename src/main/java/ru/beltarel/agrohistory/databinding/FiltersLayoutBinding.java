/*
 * Wraps the filters_layout view tree, a HorizontalScrollView around one LinearLayout child.
 * inflate builds the tree, attaches it only on request, and passes it to bind. bind finds the
 * child by id and either returns the binding or throws a NullPointerException naming the missing
 * id.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.beltarel.agrohistory.R;

public final class FiltersLayoutBinding implements ViewBinding {
  @NonNull
  private final HorizontalScrollView rootView;

  /**
   * Found by id under the scroll view, unlike bindings whose layout field is the root itself.
   */
  @NonNull
  public final LinearLayout layoutFilters;

  private FiltersLayoutBinding(@NonNull HorizontalScrollView rootView,
      @NonNull LinearLayout layoutFilters) {
    this.rootView = rootView;
    this.layoutFilters = layoutFilters;
  }

  @Override
  @NonNull
  public HorizontalScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FiltersLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FiltersLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.filters_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FiltersLayoutBinding bind(@NonNull View rootView) {
    // On a missing child view, id holds its resource id for the error message.
    int id;
    missingId: {
      id = R.id.layoutFilters;
      LinearLayout layoutFilters = ViewBindings.findChildViewById(rootView, id);
      if (layoutFilters == null) {
        break missingId;
      }

      // Casting the root happens only after the child is found, so a wrong root type shows up as
      // ClassCastException, not a missing-view error.
      return new FiltersLayoutBinding((HorizontalScrollView) rootView, layoutFilters);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
