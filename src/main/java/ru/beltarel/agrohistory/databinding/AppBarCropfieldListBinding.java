/*
 * Gives typed access to the app_bar_cropfield_list layout: an app bar with its own toolbar and
 * search view, plus a frame that hosts the current fragment, all under a CoordinatorLayout root.
 * inflate builds the tree without attaching, adds it to the parent if asked, then calls bind. bind
 * resolves the four children by id in declaration order and stops at the first missing one,
 * reporting its resource name in a NullPointerException. Only when all four are found is the root
 * cast and the binding built.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;

import ru.beltarel.agrohistory.R;

public final class AppBarCropfieldListBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBarCropfieldList;

  /**
   * Shares the currentFragment id with AppBarMainBinding's field of the same name.
   */
  @NonNull
  public final FrameLayout currentFragment;

  @NonNull
  public final SearchView searchCropfieldList;

  @NonNull
  public final Toolbar toolbarCropfieldList;

  private AppBarCropfieldListBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appBarCropfieldList, @NonNull FrameLayout currentFragment,
      @NonNull SearchView searchCropfieldList, @NonNull Toolbar toolbarCropfieldList) {
    this.rootView = rootView;
    this.appBarCropfieldList = appBarCropfieldList;
    this.currentFragment = currentFragment;
    this.searchCropfieldList = searchCropfieldList;
    this.toolbarCropfieldList = toolbarCropfieldList;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppBarCropfieldListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppBarCropfieldListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that bind gets the layout root; with attachToParent true, parent
    // must be non-null.
    View root = inflater.inflate(R.layout.app_bar_cropfield_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppBarCropfieldListBinding bind(@NonNull View rootView) {
    // A missing required view breaks out to the error below with its id.
    int id;
    // Lookups run in a fixed order, so when several views are missing the error names the first
    // one checked.
    missingId: {
      id = R.id.appBarCropfieldList;
      AppBarLayout appBarCropfieldList = ViewBindings.findChildViewById(rootView, id);
      if (appBarCropfieldList == null) {
        break missingId;
      }

      id = R.id.currentFragment;
      FrameLayout currentFragment = ViewBindings.findChildViewById(rootView, id);
      if (currentFragment == null) {
        break missingId;
      }

      id = R.id.searchCropfieldList;
      SearchView searchCropfieldList = ViewBindings.findChildViewById(rootView, id);
      if (searchCropfieldList == null) {
        break missingId;
      }

      id = R.id.toolbarCropfieldList;
      Toolbar toolbarCropfieldList = ViewBindings.findChildViewById(rootView, id);
      if (toolbarCropfieldList == null) {
        break missingId;
      }

      // A root that is not a CoordinatorLayout fails here with ClassCastException, after all four
      // lookups have succeeded.
      return new AppBarCropfieldListBinding((CoordinatorLayout) rootView, appBarCropfieldList,
          currentFragment, searchCropfieldList, toolbarCropfieldList);
    }
    // id names the failed lookup because it is reassigned before each search.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
