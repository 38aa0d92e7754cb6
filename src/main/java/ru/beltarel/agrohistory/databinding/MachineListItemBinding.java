/*
 * Binds the machine list item layout's checkbox, photo, info container and four text views to
 * final fields. inflate creates machine_list_item without attaching it, adds it to the parent when
 * requested, and passes the root to bind. bind searches for each of the seven children by id in a
 * fixed order. If all are found it returns a binding; the first one missing ends in a
 * NullPointerException that names it.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.beltarel.agrohistory.R;

public final class MachineListItemBinding implements ViewBinding {
  /**
   * Holds the item's root, which bind requires to be a ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CheckBox cbMachineSelected;

  @NonNull
  public final ImageView imgMachinePhoto;

  /**
   * A nested ConstraintLayout found by id among the root's descendants, so it is a different view
   * from rootView.
   */
  @NonNull
  public final ConstraintLayout layoutMachineInfo;

  @NonNull
  public final TextView tvMachineManufacturer;

  @NonNull
  public final TextView tvMachineModel;

  @NonNull
  public final TextView tvMachineNumber;

  @NonNull
  public final TextView tvMachineType;

  /**
   * Private; bind calls it only after all seven views are found.
   */
  private MachineListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull CheckBox cbMachineSelected, @NonNull ImageView imgMachinePhoto,
      @NonNull ConstraintLayout layoutMachineInfo, @NonNull TextView tvMachineManufacturer,
      @NonNull TextView tvMachineModel, @NonNull TextView tvMachineNumber,
      @NonNull TextView tvMachineType) {
    this.rootView = rootView;
    this.cbMachineSelected = cbMachineSelected;
    this.imgMachinePhoto = imgMachinePhoto;
    this.layoutMachineInfo = layoutMachineInfo;
    this.tvMachineManufacturer = tvMachineManufacturer;
    this.tvMachineModel = tvMachineModel;
    this.tvMachineNumber = tvMachineNumber;
    this.tvMachineType = tvMachineType;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MachineListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MachineListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attached during inflation, because LayoutInflater would then return the parent instead
    // of the inflated root that bind needs.
    View root = inflater.inflate(R.layout.machine_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MachineListItemBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing
    int id;
    // Breaking out leaves id set to the view that was not found. Completing every lookup returns
    // before the throw.
    missingId: {
      id = R.id.cbMachineSelected;
      CheckBox cbMachineSelected = ViewBindings.findChildViewById(rootView, id);
      if (cbMachineSelected == null) {
        break missingId;
      }

      id = R.id.imgMachinePhoto;
      ImageView imgMachinePhoto = ViewBindings.findChildViewById(rootView, id);
      if (imgMachinePhoto == null) {
        break missingId;
      }

      id = R.id.layoutMachineInfo;
      ConstraintLayout layoutMachineInfo = ViewBindings.findChildViewById(rootView, id);
      if (layoutMachineInfo == null) {
        break missingId;
      }

      id = R.id.tvMachineManufacturer;
      TextView tvMachineManufacturer = ViewBindings.findChildViewById(rootView, id);
      if (tvMachineManufacturer == null) {
        break missingId;
      }

      id = R.id.tvMachineModel;
      TextView tvMachineModel = ViewBindings.findChildViewById(rootView, id);
      if (tvMachineModel == null) {
        break missingId;
      }

      id = R.id.tvMachineNumber;
      TextView tvMachineNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvMachineNumber == null) {
        break missingId;
      }

      id = R.id.tvMachineType;
      TextView tvMachineType = ViewBindings.findChildViewById(rootView, id);
      if (tvMachineType == null) {
        break missingId;
      }

      // Every field is non-null at this point. The root cast throws a ClassCastException if the
      // layout root is not a ConstraintLayout.
      return new MachineListItemBinding((ConstraintLayout) rootView, cbMachineSelected,
          imgMachinePhoto, layoutMachineInfo, tvMachineManufacturer, tvMachineModel, tvMachineNumber,
          tvMachineType);
    }
    // The id is converted to its resource name so that the message identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as a NullPointerException carrying the resource name, e.g.
    // "ru.beltarel.agrohistory:id/cbMachineSelected".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
