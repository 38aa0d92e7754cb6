/*
 * View binding for culture_variety_layout, exposing its root ConstraintLayout and two
 * SearchableSpinner views for culture and variety. inflate always inflates without attaching and
 * then adds the view to the parent itself when asked. bind looks up each spinner by id and throws
 * a NullPointerException naming the first id it cannot find.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import gr.caltalor.michaelprimez.searchablespinner.SearchableSpinner;

import ru.beltarel.agrohistory.R;

public final class CultureVarietyLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SearchableSpinner spnCulture;

  @NonNull
  public final SearchableSpinner spnVariety;

  private CultureVarietyLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull SearchableSpinner spnCulture, @NonNull SearchableSpinner spnVariety) {
    this.rootView = rootView;
    this.spnCulture = spnCulture;
    this.spnVariety = spnVariety;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CultureVarietyLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CultureVarietyLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes the returned view the layout's own root, which bind
    // expects; parent still supplies the layout parameters.
    View root = inflater.inflate(R.layout.culture_variety_layout, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must not be null, or this call throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CultureVarietyLayoutBinding bind(@NonNull View rootView) {
    int id;
    // A break from this labelled block skips the constructor call and reaches the error path, with
    // id holding the id that failed.
    missingId: {
      id = R.id.spnCulture;
      SearchableSpinner spnCulture = ViewBindings.findChildViewById(rootView, id);
      if (spnCulture == null) {
        break missingId;
      }

      id = R.id.spnVariety;
      SearchableSpinner spnVariety = ViewBindings.findChildViewById(rootView, id);
      if (spnVariety == null) {
        break missingId;
      }

      // The cast assumes the root view is a ConstraintLayout.
      return new CultureVarietyLayoutBinding((ConstraintLayout) rootView, spnCulture, spnVariety);
    }
    // getResourceName turns the numeric id into its resource name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
