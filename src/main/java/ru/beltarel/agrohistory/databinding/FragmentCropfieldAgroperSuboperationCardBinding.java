/*
 * Holds typed references to the views of the fragment_cropfield_agroper_suboperation_card layout,
 * with no variables or rebinding. inflate creates the layout and hands it to bind. bind looks up
 * the required track button and the optional include by id. A missing button ends in an exception
 * naming that id, while a missing include leaves include4 null.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ru.beltarel.agrohistory.R;

public final class FragmentCropfieldAgroperSuboperationCardBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FloatingActionButton btnSuboperationTrackShow;

  /**
   * This is null when bind finds no include4 view in the tree.
   */
  @Nullable
  public final SubfragmentSuboperationInfoBinding include4;

  private FragmentCropfieldAgroperSuboperationCardBinding(@NonNull ConstraintLayout rootView,
      @NonNull FloatingActionButton btnSuboperationTrackShow,
      @Nullable SubfragmentSuboperationInfoBinding include4) {
    this.rootView = rootView;
    this.btnSuboperationTrackShow = btnSuboperationTrackShow;
    this.include4 = include4;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCropfieldAgroperSuboperationCardBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Inflates without a parent, so no parent layout params are applied and the root is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCropfieldAgroperSuboperationCardBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false and then attaches manually, so root remains the
    // inflated layout itself. parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_cropfield_agroper_suboperation_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCropfieldAgroperSuboperationCardBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets a failed lookup break out with id still holding the missing view's
    // id. The code after the block turns that id into a resource name for the error.
    missingId: {
      id = R.id.btnSuboperationTrackShow;
      FloatingActionButton btnSuboperationTrackShow = ViewBindings.findChildViewById(rootView, id);
      if (btnSuboperationTrackShow == null) {
        break missingId;
      }

      // the include is optional, so a missing view leaves its binding null
      id = R.id.include4;
      View include4 = ViewBindings.findChildViewById(rootView, id);
      SubfragmentSuboperationInfoBinding binding_include4;
      if (include4 != null) {
        binding_include4 = SubfragmentSuboperationInfoBinding.bind(include4);
      } else {
        binding_include4 = null;
      }

      // The cast assumes the layout's root view is a ConstraintLayout.
      return new FragmentCropfieldAgroperSuboperationCardBinding((ConstraintLayout) rootView,
          btnSuboperationTrackShow, binding_include4);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
