/*
 * Holds a layout whose root is itself a RecyclerView, so the one named view list and the root are
 * the same object. inflate inflates R.layout.fragment_sync_state, adds it to parent if asked, and
 * passes it to bind, which casts the root without any id lookup.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import ru.beltarel.agrohistory.R;

public final class FragmentSyncStateBinding implements ViewBinding {
  @NonNull
  private final RecyclerView rootView;

  @NonNull
  public final RecyclerView list;

  private FragmentSyncStateBinding(@NonNull RecyclerView rootView, @NonNull RecyclerView list) {
    this.rootView = rootView;
    this.list = list;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSyncStateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSyncStateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated detached and then added, so the returned root is the RecyclerView and
    // not the parent.
    View root = inflater.inflate(R.layout.fragment_sync_state, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSyncStateBinding bind(@NonNull View rootView) {
    // Gives an explicit NullPointerException naming the argument, despite the @NonNull annotation.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast throws a ClassCastException if the layout's root is not a RecyclerView.
    RecyclerView list = (RecyclerView) rootView;

    return new FragmentSyncStateBinding((RecyclerView) rootView, list);
  }
}
