/*
 * Wraps the fragment_google_map layout root with no typed child fields, so it only hands back the
 * inflated view. bind accepts any non-null view of any type.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.beltarel.agrohistory.R;

public final class FragmentGoogleMapBinding implements ViewBinding {
  /**
   * Typed as plain View, so getRoot makes no claim about the root's class.
   */
  @NonNull
  private final View rootView;

  private FragmentGoogleMapBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGoogleMapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGoogleMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout root even when a parent is given.
    View root = inflater.inflate(R.layout.fragment_google_map, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGoogleMapBinding bind(@NonNull View rootView) {
    // This null check is the only validation here, since there are no children to look up; a null
    // root throws a NullPointerException whose message is "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new FragmentGoogleMapBinding(rootView);
  }
}
