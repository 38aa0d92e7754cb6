/*
 * Gives typed access to the twelve child views of the cropfield_edit_layout layout. Either inflate
 * builds the view tree and hands its root to bind, or a caller passes an existing root to bind
 * directly. bind looks up each required view by id in a fixed order, then passes them with the
 * root to the private constructor, so a binding exists only when every lookup succeeded. After
 * that, callers read the public final fields, and getRoot returns the root, which bind casts to
 * ConstraintLayout.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import gr.caltalor.michaelprimez.searchablespinner.SearchableSpinner;

import ru.beltarel.agrohistory.R;

public final class CropfieldEditLayoutBinding implements ViewBinding {
  /**
   * Typed as ConstraintLayout because bind casts the given root to that class; the cast runs only
   * after all twelve lookups succeed.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivClearCulture;

  @NonNull
  public final ImageView ivClearSeed;

  @NonNull
  public final ImageView ivClearVariety;

  @NonNull
  public final Spinner spnCulture;

  /**
   * The only lookup typed as SearchableSpinner; the other three spinners are plain Spinner.
   */
  @NonNull
  public final SearchableSpinner spnLayer;

  @NonNull
  public final Spinner spnSeed;

  @NonNull
  public final Spinner spnVariety;

  @NonNull
  public final TextView tvCulture;

  @NonNull
  public final TextView tvLayer;

  @NonNull
  public final TextView tvSeed;

  @NonNull
  public final TextView tvVariety;

  @NonNull
  public final EditText txtCropfieldName;

  private CropfieldEditLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivClearCulture, @NonNull ImageView ivClearSeed,
      @NonNull ImageView ivClearVariety, @NonNull Spinner spnCulture,
      @NonNull SearchableSpinner spnLayer, @NonNull Spinner spnSeed, @NonNull Spinner spnVariety,
      @NonNull TextView tvCulture, @NonNull TextView tvLayer, @NonNull TextView tvSeed,
      @NonNull TextView tvVariety, @NonNull EditText txtCropfieldName) {
    this.rootView = rootView;
    this.ivClearCulture = ivClearCulture;
    this.ivClearSeed = ivClearSeed;
    this.ivClearVariety = ivClearVariety;
    this.spnCulture = spnCulture;
    this.spnLayer = spnLayer;
    this.spnSeed = spnSeed;
    this.spnVariety = spnVariety;
    this.tvCulture = tvCulture;
    this.tvLayer = tvLayer;
    this.tvSeed = tvSeed;
    this.tvVariety = tvVariety;
    this.txtCropfieldName = txtCropfieldName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CropfieldEditLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout parameters from a container, and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CropfieldEditLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false, because inflating with true would return the
    // parent instead of the layout root. The root is added by hand below so that bind still
    // receives the layout's own root.
    View root = inflater.inflate(R.layout.cropfield_edit_layout, parent, false);
    // If attachToParent is true while parent is null, the addView call throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CropfieldEditLayoutBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so a missing one can be named in the error.
    int id;
    // Each failed lookup breaks out of this labelled block, which skips the return and falls
    // through to the throw below; success leaves only through the return.
    missingId: {
      id = R.id.ivClearCulture;
      // findChildViewById returns null when no view under rootView carries the id, which is the
      // case every check below guards.
      ImageView ivClearCulture = ViewBindings.findChildViewById(rootView, id);
      if (ivClearCulture == null) {
        break missingId;
      }

      id = R.id.ivClearSeed;
      ImageView ivClearSeed = ViewBindings.findChildViewById(rootView, id);
      if (ivClearSeed == null) {
        break missingId;
      }

      id = R.id.ivClearVariety;
      ImageView ivClearVariety = ViewBindings.findChildViewById(rootView, id);
      if (ivClearVariety == null) {
        break missingId;
      }

      id = R.id.spnCulture;
      Spinner spnCulture = ViewBindings.findChildViewById(rootView, id);
      if (spnCulture == null) {
        break missingId;
      }

      id = R.id.spnLayer;
      SearchableSpinner spnLayer = ViewBindings.findChildViewById(rootView, id);
      if (spnLayer == null) {
        break missingId;
      }

      id = R.id.spnSeed;
      Spinner spnSeed = ViewBindings.findChildViewById(rootView, id);
      if (spnSeed == null) {
        break missingId;
      }

      id = R.id.spnVariety;
      Spinner spnVariety = ViewBindings.findChildViewById(rootView, id);
      if (spnVariety == null) {
        break missingId;
      }

      id = R.id.tvCulture;
      TextView tvCulture = ViewBindings.findChildViewById(rootView, id);
      if (tvCulture == null) {
        break missingId;
      }

      id = R.id.tvLayer;
      TextView tvLayer = ViewBindings.findChildViewById(rootView, id);
      if (tvLayer == null) {
        break missingId;
      }

      id = R.id.tvSeed;
      TextView tvSeed = ViewBindings.findChildViewById(rootView, id);
      if (tvSeed == null) {
        break missingId;
      }

      id = R.id.tvVariety;
      TextView tvVariety = ViewBindings.findChildViewById(rootView, id);
      if (tvVariety == null) {
        break missingId;
      }

      id = R.id.txtCropfieldName;
      EditText txtCropfieldName = ViewBindings.findChildViewById(rootView, id);
      if (txtCropfieldName == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a ConstraintLayout, even though
      // every child was found.
      return new CropfieldEditLayoutBinding((ConstraintLayout) rootView, ivClearCulture, ivClearSeed,
          ivClearVariety, spnCulture, spnLayer, spnSeed, spnVariety, tvCulture, tvLayer, tvSeed,
          tvVariety, txtCropfieldName);
    }
    // id still holds the lookup that failed, so the message names the resource, for example
    // "ru.beltarel.agrohistory:id/spnSeed".
    String missingId = rootView.getResources().getResourceName(id);
    // A missing required view is reported as NullPointerException with the resource name appended,
    // not as a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
