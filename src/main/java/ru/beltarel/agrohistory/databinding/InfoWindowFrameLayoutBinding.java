/*
 * Wraps the info_window_frame_layout view in a ViewBinding whose root is also its only bound view.
 * Both inflate overloads end in bind, which casts the root to FrameLayout and stores it twice: as
 * rootView and as infoWindowFrameLayout.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.beltarel.agrohistory.R;

public final class InfoWindowFrameLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout infoWindowFrameLayout;

  private InfoWindowFrameLayoutBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout infoWindowFrameLayout) {
    this.rootView = rootView;
    this.infoWindowFrameLayout = infoWindowFrameLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InfoWindowFrameLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attach, so the caller must add the returned root to a view tree
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InfoWindowFrameLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false and attaches by hand afterwards, so bind gets the
    // layout's own root and not the parent. If attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.info_window_frame_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InfoWindowFrameLayoutBinding bind(@NonNull View rootView) {
    // The check is explicit because @NonNull is not enforced at runtime.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The layout root is itself the FrameLayout, so both fields refer to the same view.
    FrameLayout infoWindowFrameLayout = (FrameLayout) rootView;

    return new InfoWindowFrameLayoutBinding((FrameLayout) rootView, infoWindowFrameLayout);
  }
}
