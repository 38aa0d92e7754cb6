/*
 * Binds the fragment_cropfield_list layout to a typed object. inflate builds the view tree and
 * hands its root to bind. bind finds the child with id cropfieldList and wraps it in a nested
 * SubfragmentCropfieldListBinding. The result holds the root ConstraintLayout plus that nested
 * binding, or bind throws if the child is absent.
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

import ru.beltarel.agrohistory.R;

public final class FragmentCropfieldListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SubfragmentCropfieldListBinding cropfieldList;

  private FragmentCropfieldListBinding(@NonNull ConstraintLayout rootView,
      @NonNull SubfragmentCropfieldListBinding cropfieldList) {
    this.rootView = rootView;
    this.cropfieldList = cropfieldList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCropfieldListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCropfieldListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attachToRoot false so a non-null parent can still supply layout
    // params for the root. Attaching is done separately, so bind always receives the layout root
    // rather than the parent.
    View root = inflater.inflate(R.layout.fragment_cropfield_list, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCropfieldListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      View cropfieldList = ViewBindings.findChildViewById(rootView, R.id.cropfieldList);
      if (cropfieldList == null) {
        // Unlike the other bindings, id is set only on this failure path, just before the break
        // that uses it.
        id = R.id.cropfieldList;
        break missingId;
      }
      SubfragmentCropfieldListBinding binding_cropfieldList = SubfragmentCropfieldListBinding.bind(cropfieldList);

      return new FragmentCropfieldListBinding((ConstraintLayout) rootView, binding_cropfieldList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
