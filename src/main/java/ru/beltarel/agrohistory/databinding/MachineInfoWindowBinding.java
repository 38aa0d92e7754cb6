/*
 * Wraps the machine info window layout so that its icon and four text views are held as final
 * fields. inflate inflates machine_info_window unattached, adds it to the parent if asked, and
 * hands the root to bind. bind looks up the five views in a fixed order and builds the binding
 * only if all are present; otherwise it throws.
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

import ru.beltarel.agrohistory.R;

public final class MachineInfoWindowBinding implements ViewBinding {
  /**
   * Cast from the view given to bind, so that view must be a ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imgMachineInfoIcon;

  @NonNull
  public final TextView tvMachineInfoLastPosition;

  @NonNull
  public final TextView tvMachineInfoManufacturer;

  @NonNull
  public final TextView tvMachineInfoModel;

  @NonNull
  public final TextView tvMachineInfoNumber;

  /**
   * Reached only from bind, once all five lookups have returned non-null views.
   */
  private MachineInfoWindowBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imgMachineInfoIcon, @NonNull TextView tvMachineInfoLastPosition,
      @NonNull TextView tvMachineInfoManufacturer, @NonNull TextView tvMachineInfoModel,
      @NonNull TextView tvMachineInfoNumber) {
    this.rootView = rootView;
    this.imgMachineInfoIcon = imgMachineInfoIcon;
    this.tvMachineInfoLastPosition = tvMachineInfoLastPosition;
    this.tvMachineInfoManufacturer = tvMachineInfoManufacturer;
    this.tvMachineInfoModel = tvMachineInfoModel;
    this.tvMachineInfoNumber = tvMachineInfoNumber;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MachineInfoWindowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MachineInfoWindowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that root is the new view rather than the parent, which
    // LayoutInflater returns when it attaches.
    View root = inflater.inflate(R.layout.machine_info_window, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MachineInfoWindowBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing
    int id;
    // A null lookup breaks to the throw below with id naming that view. The return inside runs
    // only when every lookup succeeds.
    missingId: {
      id = R.id.imgMachineInfoIcon;
      ImageView imgMachineInfoIcon = ViewBindings.findChildViewById(rootView, id);
      if (imgMachineInfoIcon == null) {
        break missingId;
      }

      id = R.id.tvMachineInfoLastPosition;
      TextView tvMachineInfoLastPosition = ViewBindings.findChildViewById(rootView, id);
      if (tvMachineInfoLastPosition == null) {
        break missingId;
      }

      id = R.id.tvMachineInfoManufacturer;
      TextView tvMachineInfoManufacturer = ViewBindings.findChildViewById(rootView, id);
      if (tvMachineInfoManufacturer == null) {
        break missingId;
      }

      id = R.id.tvMachineInfoModel;
      TextView tvMachineInfoModel = ViewBindings.findChildViewById(rootView, id);
      if (tvMachineInfoModel == null) {
        break missingId;
      }

      id = R.id.tvMachineInfoNumber;
      TextView tvMachineInfoNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvMachineInfoNumber == null) {
        break missingId;
      }

      // The ConstraintLayout cast fails with a ClassCastException for a root of any other type.
      return new MachineInfoWindowBinding((ConstraintLayout) rootView, imgMachineInfoIcon,
          tvMachineInfoLastPosition, tvMachineInfoManufacturer, tvMachineInfoModel,
          tvMachineInfoNumber);
    }
    // Resolves the failing id to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Reports only the first missing view in lookup order, by full resource name such as
    // "ru.beltarel.agrohistory:id/imgMachineInfoIcon".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
