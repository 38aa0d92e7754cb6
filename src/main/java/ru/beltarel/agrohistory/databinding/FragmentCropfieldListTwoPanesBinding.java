/*
 * Binds the fragment_cropfield_list_two_panes layout: a root ConstraintLayout holding a
 * FrameLayout container, a Guideline, a card, a Toolbar and an included sub-layout. inflate
 * creates the tree and delegates to bind. bind looks up each required child in turn. It either
 * returns a binding whose public final fields are all non-null, or throws naming the first id it
 * could not find. The included layout is exposed only through the nested
 * SubfragmentCropfieldListBinding in include3.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import ru.beltarel.agrohistory.R;

public final class FragmentCropfieldListTwoPanesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout fieldCardContainer;

  @NonNull
  public final Guideline guideline13;

  @NonNull
  public final SubfragmentCropfieldListBinding include3;

  @NonNull
  public final MaterialCardView materialCardView;

  @NonNull
  public final Toolbar myToolbar;

  /**
   * Private, so bind is the only way to get an instance, and every argument has already been
   * checked non-null.
   */
  private FragmentCropfieldListTwoPanesBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout fieldCardContainer, @NonNull Guideline guideline13,
      @NonNull SubfragmentCropfieldListBinding include3,
      @NonNull MaterialCardView materialCardView, @NonNull Toolbar myToolbar) {
    this.rootView = rootView;
    this.fieldCardContainer = fieldCardContainer;
    this.guideline13 = guideline13;
    this.include3 = include3;
    this.materialCardView = materialCardView;
    this.myToolbar = myToolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCropfieldListTwoPanesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCropfieldListTwoPanesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_cropfield_list_two_panes, parent, false);
    // A true attachToParent with a null parent throws NullPointerException from addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCropfieldListTwoPanesBinding bind(@NonNull View rootView) {
    // id is reassigned before each lookup, so after a break it still holds the id whose view was
    // not found.
    int id;
    missingId: {
      id = R.id.fieldCardContainer;
      FrameLayout fieldCardContainer = ViewBindings.findChildViewById(rootView, id);
      if (fieldCardContainer == null) {
        break missingId;
      }

      id = R.id.guideline13;
      Guideline guideline13 = ViewBindings.findChildViewById(rootView, id);
      if (guideline13 == null) {
        break missingId;
      }

      // include3 is the root of an included layout. Only its presence is checked here, then it is
      // wrapped by SubfragmentCropfieldListBinding.bind before the materialCardView and myToolbar
      // lookups run.
      id = R.id.include3;
      View include3 = ViewBindings.findChildViewById(rootView, id);
      if (include3 == null) {
        break missingId;
      }
      SubfragmentCropfieldListBinding binding_include3 = SubfragmentCropfieldListBinding.bind(include3);

      id = R.id.materialCardView;
      MaterialCardView materialCardView = ViewBindings.findChildViewById(rootView, id);
      if (materialCardView == null) {
        break missingId;
      }

      id = R.id.myToolbar;
      Toolbar myToolbar = ViewBindings.findChildViewById(rootView, id);
      if (myToolbar == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ConstraintLayout; any other root class fails here
      // with ClassCastException.
      return new FragmentCropfieldListTwoPanesBinding((ConstraintLayout) rootView,
          fieldCardContainer, guideline13, binding_include3, materialCardView, myToolbar);
    }
    // Example: if only guideline13 is absent, the fieldCardContainer check passes, the break
    // leaves id at R.id.guideline13, and the message ends with that id's package:id/guideline13
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
