/*
 * Binds the write-off list screen: it inflates the layout and exposes its RecyclerView and a hint
 * TextView, with a ConstraintLayout as the root. Both inflate overloads end in bind. bind finds
 * the list, then the hint, by id, and either returns a complete instance or throws a
 * NullPointerException naming the first missing id.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.beltarel.agrohistory.R;

public final class FragmentWriteoffListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView rvWriteoffList;

  @NonNull
  public final TextView tvWriteoffListHint;

  private FragmentWriteoffListBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView rvWriteoffList, @NonNull TextView tvWriteoffListHint) {
    this.rootView = rootView;
    this.rvWriteoffList = rvWriteoffList;
    this.tvWriteoffListHint = tvWriteoffListHint;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWriteoffListBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so layout params from a container are not applied until the caller
    // attaches the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWriteoffListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached; the parent must be non-null when attachToParent is true, because
    // addView is called on it directly.
    View root = inflater.inflate(R.layout.fragment_writeoff_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWriteoffListBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each search, so the failure path names the view that broke the
    // block: rvWriteoffList if the list is absent, otherwise tvWriteoffListHint.
    missingId: {
      id = R.id.rvWriteoffList;
      RecyclerView rvWriteoffList = ViewBindings.findChildViewById(rootView, id);
      if (rvWriteoffList == null) {
        break missingId;
      }

      id = R.id.tvWriteoffListHint;
      TextView tvWriteoffListHint = ViewBindings.findChildViewById(rootView, id);
      if (tvWriteoffListHint == null) {
        break missingId;
      }

      // Requires a ConstraintLayout root; any other root type throws ClassCastException.
      return new FragmentWriteoffListBinding((ConstraintLayout) rootView, rvWriteoffList,
          tvWriteoffListHint);
    }
    // getResourceName turns the numeric id into its name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
