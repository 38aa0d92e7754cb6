/*
 * Typed access to the three views of the crop-field name dialog: a text field, its input layout
 * and a searchable layer spinner. The inflate methods create the layout and hand it to bind, which
 * finds each child by id and fails fast if one is absent.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;

import gr.caltalor.michaelprimez.searchablespinner.SearchableSpinner;

import ru.beltarel.agrohistory.R;

/**
 * A view binding class for the <code>cropfield_name_dialog.xml</code> layout file.
 */
public final class CropfieldNameDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatEditText etCropfieldName;

  @NonNull
  public final SearchableSpinner spnCropfieldLayer;

  @NonNull
  public final TextInputLayout textInputLayout;

  private CropfieldNameDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatEditText etCropfieldName, @NonNull SearchableSpinner spnCropfieldLayer,
      @NonNull TextInputLayout textInputLayout) {
    this.rootView = rootView;
    this.etCropfieldName = etCropfieldName;
    this.spnCropfieldLayer = spnCropfieldLayer;
    this.textInputLayout = textInputLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CropfieldNameDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CropfieldNameDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching and adds the view by hand; with attachToParent true, the caller
    // must pass a non-null parent.
    View root = inflater.inflate(R.layout.cropfield_name_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CropfieldNameDialogBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block exits on the first child that is not found, leaving id set to that
    // child's id.
    missingId: {
      id = R.id.etCropfieldName;
      AppCompatEditText etCropfieldName = ViewBindings.findChildViewById(rootView, id);
      if (etCropfieldName == null) {
        break missingId;
      }

      id = R.id.spnCropfieldLayer;
      SearchableSpinner spnCropfieldLayer = ViewBindings.findChildViewById(rootView, id);
      if (spnCropfieldLayer == null) {
        break missingId;
      }

      id = R.id.textInputLayout;
      TextInputLayout textInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (textInputLayout == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, so bind accepts only a view inflated from this
      // layout's root type.
      return new CropfieldNameDialogBinding((ConstraintLayout) rootView, etCropfieldName,
          spnCropfieldLayer, textInputLayout);
    }
    // The resource name of the last id tried makes the exception say exactly which view is
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
