/*
 * Gives typed access to the fragment_gardening_section_list layout: a RecyclerView, a LinearLayout
 * of filters, a loading TextView and the ConstraintLayout root. The root is held both privately as
 * rootView and publicly as frameLayout, so both refer to one object. Both inflate overloads end in
 * bind, which requires the three children in field order and throws naming the first one missing.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.beltarel.agrohistory.R;

public final class FragmentGardeningSectionListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same instance as getRoot(); bind assigns the cast root to it rather than finding a child.
   */
  @NonNull
  public final ConstraintLayout frameLayout;

  @NonNull
  public final RecyclerView lvGardeningSections;

  @NonNull
  public final LinearLayout sectionsListFiltersLayout;

  @NonNull
  public final TextView tvGardeningSectionListLoading;

  private FragmentGardeningSectionListBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout frameLayout, @NonNull RecyclerView lvGardeningSections,
      @NonNull LinearLayout sectionsListFiltersLayout,
      @NonNull TextView tvGardeningSectionListLoading) {
    this.rootView = rootView;
    this.frameLayout = frameLayout;
    this.lvGardeningSections = lvGardeningSections;
    this.sectionsListFiltersLayout = sectionsListFiltersLayout;
    this.tvGardeningSectionListLoading = tvGardeningSectionListLoading;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGardeningSectionListBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent and no attachment, so the returned root has no container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGardeningSectionListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent passed as false, inflate returns the layout root and not the parent; the
    // parent, if any, only sets layout params.
    View root = inflater.inflate(R.layout.fragment_gardening_section_list, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent fails here, since addView is called on parent
      // directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGardeningSectionListBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the id of the first missing view.
    int id;
    missingId: {
      // The cast precedes the lookups, so a wrong root type throws ClassCastException before any
      // child is checked.
      ConstraintLayout frameLayout = (ConstraintLayout) rootView;

      id = R.id.lvGardeningSections;
      RecyclerView lvGardeningSections = ViewBindings.findChildViewById(rootView, id);
      if (lvGardeningSections == null) {
        break missingId;
      }

      // Checked after the list and before the loading text, which sets which id is reported when
      // more than one child is absent.
      id = R.id.sectionsListFiltersLayout;
      LinearLayout sectionsListFiltersLayout = ViewBindings.findChildViewById(rootView, id);
      if (sectionsListFiltersLayout == null) {
        break missingId;
      }

      id = R.id.tvGardeningSectionListLoading;
      TextView tvGardeningSectionListLoading = ViewBindings.findChildViewById(rootView, id);
      if (tvGardeningSectionListLoading == null) {
        break missingId;
      }

      return new FragmentGardeningSectionListBinding((ConstraintLayout) rootView, frameLayout,
          lvGardeningSections, sectionsListFiltersLayout, tvGardeningSectionListLoading);
    }
    // For example, if only the filters layout is absent, id is R.id.sectionsListFiltersLayout and
    // the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
