/*
 * View binding for the crop field selection layout. Its root is a MaterialCardView holding two
 * ImageViews, a ConstraintLayout panel, a SearchableSpinner, a title, two TextViews with Cancel
 * and Ok ids, and a separator. inflate builds the tree and passes it to bind, which looks up the
 * eight children by id in a fixed order. It creates the binding only when every child is found,
 * and otherwise throws with the resource name of the first missing id. The instance only keeps
 * references; it sets no values and no listeners.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import gr.caltalor.michaelprimez.searchablespinner.SearchableSpinner;

import ru.beltarel.agrohistory.R;

/**
 * Every field is final and non-null, fixed once by bind.
 */
public final class SubfragmentCropfieldSelectBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageView ivCropfieldSelect;

  @NonNull
  public final ImageView ivCropfieldSelectPick;

  @NonNull
  public final ConstraintLayout panCropfieldSelect;

  /**
   * findChildViewById returns this view already typed as SearchableSpinner, so a view of another
   * class under this id fails with ClassCastException at that assignment.
   */
  @NonNull
  public final SearchableSpinner spnCropfieldSelect;

  @NonNull
  public final TextView tvCropfieldSelectTitle;

  @NonNull
  public final TextView tvSelectFieldCancel;

  @NonNull
  public final TextView tvSelectFieldOk;

  /**
   * Typed as plain View, so any view class under this id is accepted.
   */
  @NonNull
  public final View viewCropfieldSelectSeparator;

  private SubfragmentCropfieldSelectBinding(@NonNull MaterialCardView rootView,
      @NonNull ImageView ivCropfieldSelect, @NonNull ImageView ivCropfieldSelectPick,
      @NonNull ConstraintLayout panCropfieldSelect, @NonNull SearchableSpinner spnCropfieldSelect,
      @NonNull TextView tvCropfieldSelectTitle, @NonNull TextView tvSelectFieldCancel,
      @NonNull TextView tvSelectFieldOk, @NonNull View viewCropfieldSelectSeparator) {
    this.rootView = rootView;
    this.ivCropfieldSelect = ivCropfieldSelect;
    this.ivCropfieldSelectPick = ivCropfieldSelectPick;
    this.panCropfieldSelect = panCropfieldSelect;
    this.spnCropfieldSelect = spnCropfieldSelect;
    this.tvCropfieldSelectTitle = tvCropfieldSelectTitle;
    this.tvSelectFieldCancel = tvSelectFieldCancel;
    this.tvSelectFieldOk = tvSelectFieldOk;
    this.viewCropfieldSelectSeparator = viewCropfieldSelectSeparator;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static SubfragmentCropfieldSelectBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout attributes do not become layout parameters
    // until the caller adds it to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SubfragmentCropfieldSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached, using parent only for layout parameters, then adds the root manually.
    // With attachToParent true, a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.subfragment_cropfield_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SubfragmentCropfieldSelectBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to the error below with its id.
    int id;
    // Example: if ivCropfieldSelectPick is absent, the first lookup succeeds, id becomes
    // R.id.ivCropfieldSelectPick, the null check breaks out, and the message names that id.
    missingId: {
      id = R.id.ivCropfieldSelect;
      ImageView ivCropfieldSelect = ViewBindings.findChildViewById(rootView, id);
      if (ivCropfieldSelect == null) {
        break missingId;
      }

      id = R.id.ivCropfieldSelectPick;
      ImageView ivCropfieldSelectPick = ViewBindings.findChildViewById(rootView, id);
      if (ivCropfieldSelectPick == null) {
        break missingId;
      }

      id = R.id.panCropfieldSelect;
      ConstraintLayout panCropfieldSelect = ViewBindings.findChildViewById(rootView, id);
      if (panCropfieldSelect == null) {
        break missingId;
      }

      id = R.id.spnCropfieldSelect;
      SearchableSpinner spnCropfieldSelect = ViewBindings.findChildViewById(rootView, id);
      if (spnCropfieldSelect == null) {
        break missingId;
      }

      id = R.id.tvCropfieldSelectTitle;
      TextView tvCropfieldSelectTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvCropfieldSelectTitle == null) {
        break missingId;
      }

      id = R.id.tvSelectFieldCancel;
      TextView tvSelectFieldCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectFieldCancel == null) {
        break missingId;
      }

      id = R.id.tvSelectFieldOk;
      TextView tvSelectFieldOk = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectFieldOk == null) {
        break missingId;
      }

      id = R.id.viewCropfieldSelectSeparator;
      View viewCropfieldSelectSeparator = ViewBindings.findChildViewById(rootView, id);
      if (viewCropfieldSelectSeparator == null) {
        break missingId;
      }

      // The cast to MaterialCardView is unchecked, so rootView must be the layout's root and not
      // one of its children.
      return new SubfragmentCropfieldSelectBinding((MaterialCardView) rootView,
          ivCropfieldSelect, ivCropfieldSelectPick, panCropfieldSelect, spnCropfieldSelect,
          tvCropfieldSelectTitle, tvSelectFieldCancel, tvSelectFieldOk, viewCropfieldSelectSeparator);
    }
    // Resolving the id to its resource name makes the missing view readable in the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
