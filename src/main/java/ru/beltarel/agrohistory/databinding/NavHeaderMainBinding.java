/*
 * Wraps the inflated navigation header layout, resolving its two image views and exposing the root
 * frame under two fields. inflate creates the view tree and hands it to bind. bind looks up each
 * required child by ID and either builds the holder or throws an exception naming the first ID it
 * could not find.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.beltarel.agrohistory.R;

public final class NavHeaderMainBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatImageView imageView;

  @NonNull
  public final AppCompatImageView imageView2;

  @NonNull
  public final FrameLayout navHeaderLayout;

  private NavHeaderMainBinding(@NonNull FrameLayout rootView, @NonNull AppCompatImageView imageView,
      @NonNull AppCompatImageView imageView2, @NonNull FrameLayout navHeaderLayout) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.imageView2 = imageView2;
    // navHeaderLayout is the same object as rootView, because bind passes the root view for both.
    this.navHeaderLayout = navHeaderLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NavHeaderMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavHeaderMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated with attach set to false and then added by hand, so root stays the
    // inflated layout rather than the parent. Passing attachToParent as true requires a non-null
    // parent, or addView throws.
    View root = inflater.inflate(R.layout.nav_header_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NavHeaderMainBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this block while id still holds the missing view's ID, so
    // the code after the block can report exactly that view.
    missingId: {
      id = R.id.imageView;
      AppCompatImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.imageView2;
      AppCompatImageView imageView2 = ViewBindings.findChildViewById(rootView, id);
      if (imageView2 == null) {
        break missingId;
      }

      // The root must itself be a FrameLayout. Any other root type fails this cast with
      // ClassCastException instead of the missing-view exception.
      FrameLayout navHeaderLayout = (FrameLayout) rootView;

      return new NavHeaderMainBinding((FrameLayout) rootView, imageView, imageView2,
          navHeaderLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
