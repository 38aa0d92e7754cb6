/*
 * Binds the fragment_croprotation_list layout, whose root is a FrameLayout holding one
 * RecyclerView. inflate creates the tree and passes it to bind. bind returns a binding exposing
 * rvCropRotationList, or throws naming that id if the list is missing.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.beltarel.agrohistory.R;

public final class FragmentCroprotationListBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView rvCropRotationList;

  private FragmentCroprotationListBinding(@NonNull FrameLayout rootView,
      @NonNull RecyclerView rvCropRotationList) {
    this.rootView = rootView;
    this.rvCropRotationList = rvCropRotationList;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCroprotationListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCroprotationListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_croprotation_list, parent, false);
    // Attaching needs a non-null parent; passing true with null throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCroprotationListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.rvCropRotationList;
      // The RecyclerView type is applied at this assignment, so a view with this id of another
      // class throws ClassCastException.
      RecyclerView rvCropRotationList = ViewBindings.findChildViewById(rootView, id);
      if (rvCropRotationList == null) {
        break missingId;
      }

      // The root must be a FrameLayout, matching the type getRoot returns.
      return new FragmentCroprotationListBinding((FrameLayout) rootView, rvCropRotationList);
    }
    // This is reached only through the break above, so id is always R.id.rvCropRotationList here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
