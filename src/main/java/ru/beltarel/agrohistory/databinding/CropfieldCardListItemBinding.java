/*
 * Finds the three child views of the crop field card list item, whose root is a LinearLayout, and
 * keeps them in final fields for direct access. inflate always inflates without attaching, adds
 * the root to the parent itself when asked, and then hands the view to bind. bind looks up each
 * view by id and, if one is absent, throws with the resource name of the first missing view.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.beltarel.agrohistory.R;

public final class CropfieldCardListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imageView10;

  @NonNull
  public final ImageView ivCropfieldCardListItem;

  @NonNull
  public final TextView tvCropfiledCardListItem;

  private CropfieldCardListItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView imageView10, @NonNull ImageView ivCropfieldCardListItem,
      @NonNull TextView tvCropfiledCardListItem) {
    this.rootView = rootView;
    this.imageView10 = imageView10;
    this.ivCropfieldCardListItem = ivCropfieldCardListItem;
    this.tvCropfiledCardListItem = tvCropfiledCardListItem;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CropfieldCardListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // The view is not attached, and with no parent the root's layout params are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CropfieldCardListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout root instead of the parent, and bind
    // needs the root. When attachToParent is true the parent must not be null, or addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.cropfield_card_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CropfieldCardListItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    // id is set before each lookup, so after a break it names the view that was not found.
    missingId: {
      id = R.id.imageView10;
      ImageView imageView10 = ViewBindings.findChildViewById(rootView, id);
      if (imageView10 == null) {
        break missingId;
      }

      id = R.id.ivCropfieldCardListItem;
      ImageView ivCropfieldCardListItem = ViewBindings.findChildViewById(rootView, id);
      if (ivCropfieldCardListItem == null) {
        break missingId;
      }

      id = R.id.tvCropfiledCardListItem;
      TextView tvCropfiledCardListItem = ViewBindings.findChildViewById(rootView, id);
      if (tvCropfiledCardListItem == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout; any other root type throws
      // ClassCastException.
      return new CropfieldCardListItemBinding((LinearLayout) rootView, imageView10,
          ivCropfieldCardListItem, tvCropfiledCardListItem);
    }
    // getResourceName turns the numeric id into its full resource name, so the message tells which
    // view is missing from the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
