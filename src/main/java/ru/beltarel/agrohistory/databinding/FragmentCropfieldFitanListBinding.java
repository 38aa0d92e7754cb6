/*
 * Wraps an inflated fragment_cropfield_fitan_list view tree in an object whose final fields hold
 * its child views, so callers reach them without repeated lookups. Both inflate overloads inflate
 * the layout and end in bind. bind finds each child by ID and throws a NullPointerException naming
 * the first required view it cannot find; otherwise it passes every view to the private
 * constructor. The dateRange child is wrapped in a nested DateRangeLayoutBinding instead of being
 * stored as a plain view. The fields are set once in the constructor and never reassigned.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import ru.beltarel.agrohistory.R;

public final class FragmentCropfieldFitanListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * May be null: bind looks it up without a check, so its absence never makes binding fail, and
   * callers must test it before use.
   */
  @Nullable
  public final ConstraintLayout dateAndFiltersLayout;

  /**
   * Holds a binding built from the dateRange child rather than the view itself; that child's own
   * views are reached through this object.
   */
  @NonNull
  public final DateRangeLayoutBinding dateRange;

  @NonNull
  public final FloatingActionButton fabAddFitan;

  @NonNull
  public final FloatingActionButton fabShowFitans;

  @NonNull
  public final ConstraintLayout fitansListLayout;

  @NonNull
  public final ComposeView recommendationsList;

  @NonNull
  public final RecyclerView rvCropfieldFitAnList;

  @NonNull
  public final TabLayout tabs;

  @NonNull
  public final TextView tvAddFitanHint;

  @NonNull
  public final TextView tvFitansDisabled;

  @NonNull
  public final LinearLayout viewFitanFilters;

  /**
   * Optional like dateAndFiltersLayout: bind stores whatever the lookup returned, null included.
   */
  @Nullable
  public final View viewSpacer1;

  private FragmentCropfieldFitanListBinding(@NonNull ConstraintLayout rootView,
      @Nullable ConstraintLayout dateAndFiltersLayout, @NonNull DateRangeLayoutBinding dateRange,
      @NonNull FloatingActionButton fabAddFitan, @NonNull FloatingActionButton fabShowFitans,
      @NonNull ConstraintLayout fitansListLayout, @NonNull ComposeView recommendationsList,
      @NonNull RecyclerView rvCropfieldFitAnList, @NonNull TabLayout tabs,
      @NonNull TextView tvAddFitanHint, @NonNull TextView tvFitansDisabled,
      @NonNull LinearLayout viewFitanFilters, @Nullable View viewSpacer1) {
    this.rootView = rootView;
    this.dateAndFiltersLayout = dateAndFiltersLayout;
    this.dateRange = dateRange;
    this.fabAddFitan = fabAddFitan;
    this.fabShowFitans = fabShowFitans;
    this.fitansListLayout = fitansListLayout;
    this.recommendationsList = recommendationsList;
    this.rvCropfieldFitAnList = rvCropfieldFitAnList;
    this.tabs = tabs;
    this.tvAddFitanHint = tvAddFitanHint;
    this.tvFitansDisabled = tvFitansDisabled;
    this.viewFitanFilters = viewFitanFilters;
    this.viewSpacer1 = viewSpacer1;
  }

  /**
   * Returns the same view passed to bind, which cast it to ConstraintLayout there.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCropfieldFitanListBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container until someone adds it to
    // one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCropfieldFitanListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates detached, passing parent only so the root's layout params are built for it;
    // attachment is then done by addView below. If attachToParent is true, parent must be
    // non-null, or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.fragment_cropfield_fitan_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCropfieldFitanListBinding bind(@NonNull View rootView) {
    // Required views are looked up in turn; the first missing one breaks out and its ID is reported.
    int id;
    missingId: {
      // Optional lookup: there is no null check and id is not changed, so a missing view leaves
      // this field null and is never reported.
      ConstraintLayout dateAndFiltersLayout = ViewBindings.findChildViewById(rootView,
          R.id.dateAndFiltersLayout);

      id = R.id.dateRange;
      View dateRange = ViewBindings.findChildViewById(rootView, id);
      if (dateRange == null) {
        break missingId;
      }
      // Reached only after the null check above, so the nested bind always receives a real view.
      DateRangeLayoutBinding binding_dateRange = DateRangeLayoutBinding.bind(dateRange);

      id = R.id.fabAddFitan;
      FloatingActionButton fabAddFitan = ViewBindings.findChildViewById(rootView, id);
      if (fabAddFitan == null) {
        break missingId;
      }

      id = R.id.fabShowFitans;
      FloatingActionButton fabShowFitans = ViewBindings.findChildViewById(rootView, id);
      if (fabShowFitans == null) {
        break missingId;
      }

      id = R.id.fitansListLayout;
      ConstraintLayout fitansListLayout = ViewBindings.findChildViewById(rootView, id);
      if (fitansListLayout == null) {
        break missingId;
      }

      id = R.id.recommendationsList;
      ComposeView recommendationsList = ViewBindings.findChildViewById(rootView, id);
      if (recommendationsList == null) {
        break missingId;
      }

      id = R.id.rvCropfieldFitAnList;
      RecyclerView rvCropfieldFitAnList = ViewBindings.findChildViewById(rootView, id);
      if (rvCropfieldFitAnList == null) {
        break missingId;
      }

      id = R.id.tabs;
      TabLayout tabs = ViewBindings.findChildViewById(rootView, id);
      if (tabs == null) {
        break missingId;
      }

      id = R.id.tvAddFitanHint;
      TextView tvAddFitanHint = ViewBindings.findChildViewById(rootView, id);
      if (tvAddFitanHint == null) {
        break missingId;
      }

      id = R.id.tvFitansDisabled;
      TextView tvFitansDisabled = ViewBindings.findChildViewById(rootView, id);
      if (tvFitansDisabled == null) {
        break missingId;
      }

      id = R.id.viewFitanFilters;
      LinearLayout viewFitanFilters = ViewBindings.findChildViewById(rootView, id);
      if (viewFitanFilters == null) {
        break missingId;
      }

      View viewSpacer1 = ViewBindings.findChildViewById(rootView, R.id.viewSpacer1);

      // The cast requires the root itself to be a ConstraintLayout; any other root type throws
      // ClassCastException here even when all children were found.
      return new FragmentCropfieldFitanListBinding((ConstraintLayout) rootView,
          dateAndFiltersLayout, binding_dateRange, fabAddFitan, fabShowFitans, fitansListLayout,
          recommendationsList, rvCropfieldFitAnList, tabs, tvAddFitanHint, tvFitansDisabled,
          viewFitanFilters, viewSpacer1);
    }
    // Reached only by a break, so id still holds the ID of the view that failed. For example, if
    // fabShowFitans is absent, id is R.id.fabShowFitans, later views go unchecked, and the message
    // ends with its full resource name in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
