/*
 * Holds typed references to the views of the activity_login layout, so callers need no repeated id
 * lookups. Callers get an instance from inflate, which builds the layout and passes its root to
 * bind, or from bind on an existing view tree. bind looks up each required child by id in a fixed
 * order and stops at the first one that is absent, throwing with that view's resource name. The
 * controls child gets its own nested binding from SubfragmentLoginBinding.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.beltarel.agrohistory.R;

public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final SubfragmentLoginBinding controls;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ImageView imageView9;

  @NonNull
  public final LinearLayout logoLayout;

  private ActivityLoginBinding(@NonNull FrameLayout rootView,
      @NonNull SubfragmentLoginBinding controls, @NonNull ImageView imageView,
      @NonNull ImageView imageView9, @NonNull LinearLayout logoLayout) {
    this.rootView = rootView;
    this.controls = controls;
    this.imageView = imageView;
    this.imageView9 = imageView9;
    this.logoLayout = logoLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated with attachToRoot false so that the returned view is the layout root
    // and not the parent; attaching is done separately below.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    // With attachToParent true, parent must be non-null despite its annotation, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // A missing required view breaks out to the error below with its id.
    int id;
    missingId: {
      id = R.id.controls;
      View controls = ViewBindings.findChildViewById(rootView, id);
      if (controls == null) {
        break missingId;
      }
      // The controls view found above is passed to SubfragmentLoginBinding.bind, and the result
      // becomes the public controls field.
      SubfragmentLoginBinding binding_controls = SubfragmentLoginBinding.bind(controls);

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.imageView9;
      ImageView imageView9 = ViewBindings.findChildViewById(rootView, id);
      if (imageView9 == null) {
        break missingId;
      }

      id = R.id.logoLayout;
      LinearLayout logoLayout = ViewBindings.findChildViewById(rootView, id);
      if (logoLayout == null) {
        break missingId;
      }

      // The cast expects the layout root to be a FrameLayout; any other root type fails here with
      // ClassCastException instead of the missing-view error.
      return new ActivityLoginBinding((FrameLayout) rootView, binding_controls, imageView,
          imageView9, logoLayout);
    }
    // id is reassigned just before each lookup, so it still holds the id whose lookup returned
    // null, and getResourceName turns it into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
