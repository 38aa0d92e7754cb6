/*
 * Wraps the expandable_edit_group_item view tree, a ConstraintLayout holding a tri-state checkbox,
 * a caption, an indicator image and an add-item image. The inflate overloads create the tree
 * without attaching it, add it to the parent only on request, and delegate to bind. bind resolves
 * the four children by id in declaration order. It either builds the binding or throws a
 * NullPointerException naming the first id it could not find.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.beltarel.agrohistory.R;
import ru.beltarel.agrohistory.commons.CheckBoxTriStates;

public final class ExpandableEditGroupItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * findChildViewById returns a generic type, so if the view with this id is not a
   * CheckBoxTriStates, the assignment in bind throws ClassCastException rather than returning
   * null.
   */
  @NonNull
  public final CheckBoxTriStates cbSelectGroup;

  @NonNull
  public final TextView groupCaption;

  @NonNull
  public final AppCompatImageView imgIndicator;

  @NonNull
  public final ImageView ivAddGroupItem;

  private ExpandableEditGroupItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull CheckBoxTriStates cbSelectGroup, @NonNull TextView groupCaption,
      @NonNull AppCompatImageView imgIndicator, @NonNull ImageView ivAddGroupItem) {
    this.rootView = rootView;
    this.cbSelectGroup = cbSelectGroup;
    this.groupCaption = groupCaption;
    this.imgIndicator = imgIndicator;
    this.ivAddGroupItem = ivAddGroupItem;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ExpandableEditGroupItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExpandableEditGroupItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false and then calling addView gives the same tree either way. A
    // null parent with attachToParent true fails in addView.
    View root = inflater.inflate(R.layout.expandable_edit_group_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks run cbSelectGroup, groupCaption, imgIndicator, ivAddGroupItem. For example, a layout
   * missing imgIndicator breaks out with id equal to R.id.imgIndicator, ivAddGroupItem is never
   * searched, and the thrown message ends with imgIndicator's full resource name.
   */
  @NonNull
  public static ExpandableEditGroupItemBinding bind(@NonNull View rootView) {
    // On the first missing child view, id holds its resource id for the error message.
    int id;
    missingId: {
      id = R.id.cbSelectGroup;
      CheckBoxTriStates cbSelectGroup = ViewBindings.findChildViewById(rootView, id);
      if (cbSelectGroup == null) {
        break missingId;
      }

      id = R.id.groupCaption;
      TextView groupCaption = ViewBindings.findChildViewById(rootView, id);
      if (groupCaption == null) {
        break missingId;
      }

      id = R.id.imgIndicator;
      AppCompatImageView imgIndicator = ViewBindings.findChildViewById(rootView, id);
      if (imgIndicator == null) {
        break missingId;
      }

      id = R.id.ivAddGroupItem;
      ImageView ivAddGroupItem = ViewBindings.findChildViewById(rootView, id);
      if (ivAddGroupItem == null) {
        break missingId;
      }

      // The root cast runs only after all four children are found, so a wrong root type surfaces
      // as ClassCastException only when no child is missing.
      return new ExpandableEditGroupItemBinding((ConstraintLayout) rootView, cbSelectGroup,
          groupCaption, imgIndicator, ivAddGroupItem);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
