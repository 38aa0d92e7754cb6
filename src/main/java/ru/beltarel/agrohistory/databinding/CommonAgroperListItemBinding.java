/*
 * Binds the common_agroper_list_item layout, a LinearLayout root holding four text views (field,
 * info, performer, title) and two image views. inflate builds the view tree and hands it to bind,
 * which looks up each of the six children by id and packs them into the holder. There are no
 * variables and no rebinding, so callers fill the views themselves through the public fields.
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

public final class CommonAgroperListItemBinding implements ViewBinding {
  /**
   * The layout's root, returned by getRoot; this is the view callers add to their container.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView commonAgroperItemField;

  @NonNull
  public final ImageView commonAgroperItemImage;

  @NonNull
  public final ImageView commonAgroperItemImage2;

  @NonNull
  public final TextView commonAgroperItemInfo;

  @NonNull
  public final TextView commonAgroperItemPerformer;

  @NonNull
  public final TextView commonAgroperItemTitle;

  private CommonAgroperListItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView commonAgroperItemField, @NonNull ImageView commonAgroperItemImage,
      @NonNull ImageView commonAgroperItemImage2, @NonNull TextView commonAgroperItemInfo,
      @NonNull TextView commonAgroperItemPerformer, @NonNull TextView commonAgroperItemTitle) {
    this.rootView = rootView;
    this.commonAgroperItemField = commonAgroperItemField;
    this.commonAgroperItemImage = commonAgroperItemImage;
    this.commonAgroperItemImage2 = commonAgroperItemImage2;
    this.commonAgroperItemInfo = commonAgroperItemInfo;
    this.commonAgroperItemPerformer = commonAgroperItemPerformer;
    this.commonAgroperItemTitle = commonAgroperItemTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommonAgroperListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root has no parent layout params until it is added
    // somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommonAgroperListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach false and adds the root itself when asked; attachToParent set to
    // true therefore needs a non-null parent, because addView is called on it.
    View root = inflater.inflate(R.layout.common_agroper_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommonAgroperListItemBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so when a child is missing the break leaves id
    // pointing at that child and the exception below names it.
    missingId: {
      id = R.id.commonAgroperItem_Field;
      TextView commonAgroperItemField = ViewBindings.findChildViewById(rootView, id);
      if (commonAgroperItemField == null) {
        break missingId;
      }

      id = R.id.commonAgroperItem_Image;
      ImageView commonAgroperItemImage = ViewBindings.findChildViewById(rootView, id);
      if (commonAgroperItemImage == null) {
        break missingId;
      }

      id = R.id.commonAgroperItem_Image2;
      ImageView commonAgroperItemImage2 = ViewBindings.findChildViewById(rootView, id);
      if (commonAgroperItemImage2 == null) {
        break missingId;
      }

      id = R.id.commonAgroperItem_Info;
      TextView commonAgroperItemInfo = ViewBindings.findChildViewById(rootView, id);
      if (commonAgroperItemInfo == null) {
        break missingId;
      }

      id = R.id.commonAgroperItem_Performer;
      TextView commonAgroperItemPerformer = ViewBindings.findChildViewById(rootView, id);
      if (commonAgroperItemPerformer == null) {
        break missingId;
      }

      id = R.id.commonAgroperItem_Title;
      TextView commonAgroperItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (commonAgroperItemTitle == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so binding a root of another type fails here, after all
      // six children have been found.
      return new CommonAgroperListItemBinding((LinearLayout) rootView, commonAgroperItemField,
          commonAgroperItemImage, commonAgroperItemImage2, commonAgroperItemInfo,
          commonAgroperItemPerformer, commonAgroperItemTitle);
    }
    // Resolves the missing id to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
