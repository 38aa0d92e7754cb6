/*
 * Binds the fragment_magnifier layout, whose FrameLayout root holds one required MagnifierView.
 * inflate builds the tree and calls bind. bind finds the view by ID, casts the root and throws an
 * exception naming the ID if the view is missing.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.beltarel.agrohistory.R;
import ru.beltarel.agrohistory.frg.MagnifierView;

@SuppressWarnings("unused")
public final class FragmentMagnifierBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Typed as the project's MagnifierView, so the layout must use that class at this ID or the
   * lookup's assignment throws ClassCastException.
   */
  @NonNull
  public final MagnifierView imgMagnify;

  private FragmentMagnifierBinding(@NonNull FrameLayout rootView,
      @NonNull MagnifierView imgMagnify) {
    this.rootView = rootView;
    this.imgMagnify = imgMagnify;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMagnifierBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMagnifierBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; attaching happens below and then requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.fragment_magnifier, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMagnifierBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // With a single lookup, id can only hold imgMagnify's ID when the block is left early.
    missingId: {
      id = R.id.imgMagnify;
      MagnifierView imgMagnify = ViewBindings.findChildViewById(rootView, id);
      if (imgMagnify == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the root is not a FrameLayout, even though the
      // child was found.
      return new FragmentMagnifierBinding((FrameLayout) rootView, imgMagnify);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
