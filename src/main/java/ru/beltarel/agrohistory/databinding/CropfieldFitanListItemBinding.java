/*
 * Gives typed access to the views of the cropfield_fitan_list_item layout, following the same
 * inflate, bind and constructor path as the other view-binding classes here. bind looks up
 * fourteen required views by id in a fixed order and throws on the first one missing. One extra
 * view, containerLayout, is looked up without a check and may be null. The root is stored as a
 * plain View without any cast, so bind accepts a root of any view type.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.beltarel.agrohistory.R;
import ru.beltarel.agrohistory.commons.SquareImageView;

public final class CropfieldFitanListItemBinding implements ViewBinding {
  /**
   * Kept as a plain View, so getRoot returns whatever view bind was given, with no cast that could
   * fail.
   */
  @NonNull
  private final View rootView;

  /**
   * The only field that may be null, since bind never checks its lookup; callers must test it
   * before use.
   */
  @Nullable
  public final RelativeLayout containerLayout;

  /**
   * Typed with the project's SquareImageView class, so the view found under this id must be of
   * that class.
   */
  @NonNull
  public final SquareImageView cropfieldFitAnItemImage;

  @NonNull
  public final ConstraintLayout imgLayout;

  @NonNull
  public final ImageView ivDeleteFitan;

  /**
   * This field and the two that follow are three separate required views, and each is looked up
   * and checked on its own.
   */
  @NonNull
  public final ImageView ivFitanSyncError;

  @NonNull
  public final ImageView ivFitanSyncNew;

  @NonNull
  public final ImageView ivFitanSyncOk;

  @NonNull
  public final ImageView ivRestoreFitan;

  @NonNull
  public final TextView tvControlActDate;

  @NonNull
  public final TextView tvControlActLayer;

  @NonNull
  public final TextView tvFitanInfo;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvRevealedBy;

  @NonNull
  public final TextView tvTemplate;

  /**
   * Looked up as a plain View, so any view class with this id satisfies the check.
   */
  @NonNull
  public final View viewDeletedOverlay;

  private CropfieldFitanListItemBinding(@NonNull View rootView,
      @Nullable RelativeLayout containerLayout, @NonNull SquareImageView cropfieldFitAnItemImage,
      @NonNull ConstraintLayout imgLayout, @NonNull ImageView ivDeleteFitan,
      @NonNull ImageView ivFitanSyncError, @NonNull ImageView ivFitanSyncNew,
      @NonNull ImageView ivFitanSyncOk, @NonNull ImageView ivRestoreFitan,
      @NonNull TextView tvControlActDate, @NonNull TextView tvControlActLayer,
      @NonNull TextView tvFitanInfo, @NonNull TextView tvName, @NonNull TextView tvRevealedBy,
      @NonNull TextView tvTemplate, @NonNull View viewDeletedOverlay) {
    this.rootView = rootView;
    this.containerLayout = containerLayout;
    this.cropfieldFitAnItemImage = cropfieldFitAnItemImage;
    this.imgLayout = imgLayout;
    this.ivDeleteFitan = ivDeleteFitan;
    this.ivFitanSyncError = ivFitanSyncError;
    this.ivFitanSyncNew = ivFitanSyncNew;
    this.ivFitanSyncOk = ivFitanSyncOk;
    this.ivRestoreFitan = ivRestoreFitan;
    this.tvControlActDate = tvControlActDate;
    this.tvControlActLayer = tvControlActLayer;
    this.tvFitanInfo = tvFitanInfo;
    this.tvName = tvName;
    this.tvRevealedBy = tvRevealedBy;
    this.tvTemplate = tvTemplate;
    this.viewDeletedOverlay = viewDeletedOverlay;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static CropfieldFitanListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CropfieldFitanListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached and adds the root by hand, so bind receives the item's own root rather
    // than the parent. A null parent together with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.cropfield_fitan_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CropfieldFitanListItemBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so a missing one can be named in the error.
    int id;
    // Any break out of this block skips the return and reaches the throw, with id naming the
    // failed lookup.
    missingId: {
      // Optional view: not present in every layout variant.
      RelativeLayout containerLayout = ViewBindings.findChildViewById(rootView, R.id.containerLayout);

      // The resource id contains an underscore that the field name drops, so the two names differ
      // and a search by field name alone will not find this id.
      id = R.id.cropfieldFitAnItem_Image;
      SquareImageView cropfieldFitAnItemImage = ViewBindings.findChildViewById(rootView, id);
      // containerLayout has already been looked up by this point, so its absence never stops
      // binding; only the checked views below can.
      if (cropfieldFitAnItemImage == null) {
        break missingId;
      }

      id = R.id.imgLayout;
      ConstraintLayout imgLayout = ViewBindings.findChildViewById(rootView, id);
      if (imgLayout == null) {
        break missingId;
      }

      id = R.id.ivDeleteFitan;
      ImageView ivDeleteFitan = ViewBindings.findChildViewById(rootView, id);
      if (ivDeleteFitan == null) {
        break missingId;
      }

      id = R.id.ivFitanSyncError;
      ImageView ivFitanSyncError = ViewBindings.findChildViewById(rootView, id);
      if (ivFitanSyncError == null) {
        break missingId;
      }

      id = R.id.ivFitanSyncNew;
      ImageView ivFitanSyncNew = ViewBindings.findChildViewById(rootView, id);
      if (ivFitanSyncNew == null) {
        break missingId;
      }

      id = R.id.ivFitanSyncOk;
      ImageView ivFitanSyncOk = ViewBindings.findChildViewById(rootView, id);
      if (ivFitanSyncOk == null) {
        break missingId;
      }

      id = R.id.ivRestoreFitan;
      ImageView ivRestoreFitan = ViewBindings.findChildViewById(rootView, id);
      if (ivRestoreFitan == null) {
        break missingId;
      }

      id = R.id.tvControlActDate;
      TextView tvControlActDate = ViewBindings.findChildViewById(rootView, id);
      if (tvControlActDate == null) {
        break missingId;
      }

      id = R.id.tvControlActLayer;
      TextView tvControlActLayer = ViewBindings.findChildViewById(rootView, id);
      if (tvControlActLayer == null) {
        break missingId;
      }

      id = R.id.tvFitanInfo;
      TextView tvFitanInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvFitanInfo == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tvRevealedBy;
      TextView tvRevealedBy = ViewBindings.findChildViewById(rootView, id);
      if (tvRevealedBy == null) {
        break missingId;
      }

      id = R.id.tvTemplate;
      TextView tvTemplate = ViewBindings.findChildViewById(rootView, id);
      if (tvTemplate == null) {
        break missingId;
      }

      id = R.id.viewDeletedOverlay;
      View viewDeletedOverlay = ViewBindings.findChildViewById(rootView, id);
      if (viewDeletedOverlay == null) {
        break missingId;
      }

      // Arguments must follow the constructor's parameter order; several share the type ImageView
      // or TextView, so a swap would still compile.
      return new CropfieldFitanListItemBinding(rootView, containerLayout, cropfieldFitAnItemImage,
          imgLayout, ivDeleteFitan, ivFitanSyncError, ivFitanSyncNew, ivFitanSyncOk, ivRestoreFitan,
          tvControlActDate, tvControlActLayer, tvFitanInfo, tvName, tvRevealedBy, tvTemplate,
          viewDeletedOverlay);
    }
    // Turns the numeric id left by the failed lookup into its full resource name for the error
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
