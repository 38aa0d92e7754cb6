/*
 * Binds the fragment_field_list layout, whose root is a SlidingPaneLayout. Its children are a
 * FragmentContainerView and an included sub-layout. inflate creates the tree and passes it to
 * bind. bind checks fieldCardContainer first, then include3, which it wraps in a nested
 * SubfragmentCropfieldListBinding. It returns the binding or throws naming the missing id.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.slidingpanelayout.widget.SlidingPaneLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.beltarel.agrohistory.R;

public final class FragmentFieldListBinding implements ViewBinding {
  @NonNull
  private final SlidingPaneLayout rootView;

  /**
   * Shares the id fieldCardContainer with the two-pane binding, but is a FragmentContainerView
   * here rather than a FrameLayout. Code that works with both bindings must not assume one type.
   */
  @NonNull
  public final FragmentContainerView fieldCardContainer;

  @NonNull
  public final SubfragmentCropfieldListBinding include3;

  private FragmentFieldListBinding(@NonNull SlidingPaneLayout rootView,
      @NonNull FragmentContainerView fieldCardContainer,
      @NonNull SubfragmentCropfieldListBinding include3) {
    this.rootView = rootView;
    this.fieldCardContainer = fieldCardContainer;
    this.include3 = include3;
  }

  @Override
  @NonNull
  public SlidingPaneLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFieldListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFieldListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_field_list, parent, false);
    // Requires a non-null parent when attachToParent is true, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFieldListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.fieldCardContainer;
      FragmentContainerView fieldCardContainer = ViewBindings.findChildViewById(rootView, id);
      if (fieldCardContainer == null) {
        break missingId;
      }

      // Only the included root's presence is checked here; it is then wrapped in a nested
      // SubfragmentCropfieldListBinding exposed as include3.
      id = R.id.include3;
      View include3 = ViewBindings.findChildViewById(rootView, id);
      if (include3 == null) {
        break missingId;
      }
      SubfragmentCropfieldListBinding binding_include3 = SubfragmentCropfieldListBinding.bind(include3);

      // The root must be a SlidingPaneLayout, matching getRoot's return type, or this cast throws
      // ClassCastException.
      return new FragmentFieldListBinding((SlidingPaneLayout) rootView, fieldCardContainer,
          binding_include3);
    }
    // Example: if fieldCardContainer is missing, the break happens before include3 is looked up,
    // so the message names fieldCardContainer even if include3 is absent too.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
