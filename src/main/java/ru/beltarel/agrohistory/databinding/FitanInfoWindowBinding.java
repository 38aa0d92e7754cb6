/*
 * Holds direct references to the views of layout fitan_info_window. Its root ConstraintLayout
 * contains an icon, a linear layout and ten text views. inflate builds the view tree and hands it
 * to bind, which finds each child by ID and builds the holder in one step. bind throws if any of
 * them is absent. There is no data binding or mutable state; every view is kept in a final field.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.beltarel.agrohistory.R;
import ru.beltarel.agrohistory.commons.SquareImageView;

/**
 * A view binding class for the views in layout/fitan_info_window.xml.
 *
 * @see FitanInfoWindowBinding#inflate(android.view.LayoutInflater, android.view.ViewGroup,
 *     boolean) to programmatically create an instance
 * @see FitanInfoWindowBinding#inflate(android.view.LayoutInflater) to programmatically create an
 *     instance without a parent
 * @see FitanInfoWindowBinding#bind(android.view.View) to bind an instance to an already-inflated
 *     view tree
 */
public final class FitanInfoWindowBinding implements ViewBinding {
  /** The root view of this binding. */
  @NonNull
  private final ConstraintLayout rootView;

  /** The root view, also exposed under its layout ID. */
  @NonNull
  public final ConstraintLayout relativeLayout2;

  // Non-include views
  @NonNull
  public final SquareImageView imgFitanInfoIcon;

  /**
   * Like every view field, this is non-null because bind refuses to build the holder when the view
   * is missing.
   */
  @NonNull
  public final LinearLayout layoutMarkerFitanInfo;

  @NonNull
  public final TextView tvFitanInfoDepth;

  @NonNull
  public final TextView tvFitanInfoDiseases;

  @NonNull
  public final TextView tvFitanInfoPlants;

  @NonNull
  public final TextView tvFitanInfoRevealed;

  @NonNull
  public final TextView tvFitanInfoScale;

  @NonNull
  public final TextView tvFitanInfoStalks;

  @NonNull
  public final TextView tvFitanInfoState;

  @NonNull
  public final TextView tvFitanInfoTitle;

  @NonNull
  public final TextView tvFitanInfoVermins;

  @NonNull
  public final TextView tvFitanInfoWeeds;

  /**
   * Private, so instances come only from bind, which has already checked every view. rootView and
   * relativeLayout2 receive the same object.
   */
  private FitanInfoWindowBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout relativeLayout2, @NonNull SquareImageView imgFitanInfoIcon,
      @NonNull LinearLayout layoutMarkerFitanInfo, @NonNull TextView tvFitanInfoDepth,
      @NonNull TextView tvFitanInfoDiseases, @NonNull TextView tvFitanInfoPlants,
      @NonNull TextView tvFitanInfoRevealed, @NonNull TextView tvFitanInfoScale,
      @NonNull TextView tvFitanInfoStalks, @NonNull TextView tvFitanInfoState,
      @NonNull TextView tvFitanInfoTitle, @NonNull TextView tvFitanInfoVermins,
      @NonNull TextView tvFitanInfoWeeds) {
    this.rootView = rootView;
    this.relativeLayout2 = relativeLayout2;
    this.imgFitanInfoIcon = imgFitanInfoIcon;
    this.layoutMarkerFitanInfo = layoutMarkerFitanInfo;
    this.tvFitanInfoDepth = tvFitanInfoDepth;
    this.tvFitanInfoDiseases = tvFitanInfoDiseases;
    this.tvFitanInfoPlants = tvFitanInfoPlants;
    this.tvFitanInfoRevealed = tvFitanInfoRevealed;
    this.tvFitanInfoScale = tvFitanInfoScale;
    this.tvFitanInfoStalks = tvFitanInfoStalks;
    this.tvFitanInfoState = tvFitanInfoState;
    this.tvFitanInfoTitle = tvFitanInfoTitle;
    this.tvFitanInfoVermins = tvFitanInfoVermins;
    this.tvFitanInfoWeeds = tvFitanInfoWeeds;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same ConstraintLayout that is exposed as relativeLayout2.
    return rootView;
  }

  @NonNull
  public static FitanInfoWindowBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container from which to build the root's layout
    // parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FitanInfoWindowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached and then added by hand. LayoutInflater returns the parent,
    // not the layout's root, when it attaches itself, and bind needs the root.
    View root = inflater.inflate(R.layout.fitan_info_window, parent, false);
    // Passing true with a null parent fails with a NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FitanInfoWindowBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first so that a missing view can be reported by name.
    int id;
    // Labeled block: a failed lookup breaks out with id still holding the ID that was not found,
    // and the code after the block reports it.
    missingId: {
      id = R.id.imgFitanInfoIcon;
      // findChildViewById searches among rootView's descendants, so the view may sit at any depth
      // in the tree.
      SquareImageView imgFitanInfoIcon = ViewBindings.findChildViewById(rootView, id);
      if (imgFitanInfoIcon == null) {
        break missingId;
      }

      id = R.id.layoutMarkerFitanInfo;
      LinearLayout layoutMarkerFitanInfo = ViewBindings.findChildViewById(rootView, id);
      if (layoutMarkerFitanInfo == null) {
        break missingId;
      }

      // The root itself serves as relativeLayout2 and needs no lookup. A root that is not a
      // ConstraintLayout throws ClassCastException here instead of the missing-ID message.
      ConstraintLayout relativeLayout2 = (ConstraintLayout) rootView;

      id = R.id.tvFitanInfoDepth;
      TextView tvFitanInfoDepth = ViewBindings.findChildViewById(rootView, id);
      if (tvFitanInfoDepth == null) {
        break missingId;
      }

      id = R.id.tvFitanInfoDiseases;
      TextView tvFitanInfoDiseases = ViewBindings.findChildViewById(rootView, id);
      if (tvFitanInfoDiseases == null) {
        break missingId;
      }

      id = R.id.tvFitanInfoPlants;
      TextView tvFitanInfoPlants = ViewBindings.findChildViewById(rootView, id);
      if (tvFitanInfoPlants == null) {
        break missingId;
      }

      id = R.id.tvFitanInfoRevealed;
      TextView tvFitanInfoRevealed = ViewBindings.findChildViewById(rootView, id);
      if (tvFitanInfoRevealed == null) {
        break missingId;
      }

      id = R.id.tvFitanInfoScale;
      TextView tvFitanInfoScale = ViewBindings.findChildViewById(rootView, id);
      if (tvFitanInfoScale == null) {
        break missingId;
      }

      id = R.id.tvFitanInfoStalks;
      TextView tvFitanInfoStalks = ViewBindings.findChildViewById(rootView, id);
      if (tvFitanInfoStalks == null) {
        break missingId;
      }

      id = R.id.tvFitanInfoState;
      TextView tvFitanInfoState = ViewBindings.findChildViewById(rootView, id);
      if (tvFitanInfoState == null) {
        break missingId;
      }

      id = R.id.tvFitanInfoTitle;
      TextView tvFitanInfoTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvFitanInfoTitle == null) {
        break missingId;
      }

      id = R.id.tvFitanInfoVermins;
      TextView tvFitanInfoVermins = ViewBindings.findChildViewById(rootView, id);
      if (tvFitanInfoVermins == null) {
        break missingId;
      }

      id = R.id.tvFitanInfoWeeds;
      TextView tvFitanInfoWeeds = ViewBindings.findChildViewById(rootView, id);
      if (tvFitanInfoWeeds == null) {
        break missingId;
      }

      // rootView is passed twice, once as the binding's root and once as the relativeLayout2
      // field.
      return new FitanInfoWindowBinding((ConstraintLayout) rootView, relativeLayout2,
          imgFitanInfoIcon, layoutMarkerFitanInfo, tvFitanInfoDepth, tvFitanInfoDiseases,
          tvFitanInfoPlants, tvFitanInfoRevealed, tvFitanInfoScale, tvFitanInfoStalks,
          tvFitanInfoState, tvFitanInfoTitle, tvFitanInfoVermins, tvFitanInfoWeeds);
    }
    // Turns the numeric ID into its full resource name so that the message tells which view is
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
