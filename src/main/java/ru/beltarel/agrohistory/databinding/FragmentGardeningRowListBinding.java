/*
 * Gives typed access to the fragment_gardening_row_list layout: a RecyclerView, a loading TextView
 * and the ConstraintLayout root. The root is stored twice, as the private rootView and as the
 * public frameLayout. bind requires the two children by id and throws naming the first one
 * missing.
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

public final class FragmentGardeningRowListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Refers to the same object as getRoot(), since bind assigns the cast root to both fields.
   */
  @NonNull
  public final ConstraintLayout frameLayout;

  @NonNull
  public final RecyclerView lvGardeningRows;

  @NonNull
  public final TextView tvGardeningRowListLoading;

  private FragmentGardeningRowListBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout frameLayout, @NonNull RecyclerView lvGardeningRows,
      @NonNull TextView tvGardeningRowListLoading) {
    this.rootView = rootView;
    this.frameLayout = frameLayout;
    this.lvGardeningRows = lvGardeningRows;
    this.tvGardeningRowListLoading = tvGardeningRowListLoading;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGardeningRowListBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with no attachment leaves the returned root detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGardeningRowListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout root itself; a given parent only contributes
    // layout params.
    View root = inflater.inflate(R.layout.fragment_gardening_row_list, parent, false);
    if (attachToParent) {
      // A true attachToParent requires a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGardeningRowListBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the id of the first missing view.
    int id;
    missingId: {
      // The cast runs before any lookup, so a root that is not a ConstraintLayout fails with
      // ClassCastException and never reaches the missing-id message.
      ConstraintLayout frameLayout = (ConstraintLayout) rootView;

      id = R.id.lvGardeningRows;
      RecyclerView lvGardeningRows = ViewBindings.findChildViewById(rootView, id);
      if (lvGardeningRows == null) {
        break missingId;
      }

      id = R.id.tvGardeningRowListLoading;
      TextView tvGardeningRowListLoading = ViewBindings.findChildViewById(rootView, id);
      if (tvGardeningRowListLoading == null) {
        break missingId;
      }

      return new FragmentGardeningRowListBinding((ConstraintLayout) rootView, frameLayout,
          lvGardeningRows, tvGardeningRowListLoading);
    }
    // Only lvGardeningRows or tvGardeningRowListLoading can be named here, because the root itself
    // is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
