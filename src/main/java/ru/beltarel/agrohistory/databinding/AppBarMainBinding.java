/*
 * Binds the app_bar_main layout: an app bar, a frame for the current fragment, a toolbar and a
 * search view, under a CoordinatorLayout root that is also exposed as rootLayout. inflate creates
 * the tree unattached, adds it to the parent if requested, then calls bind. bind looks up the
 * children by id in order and throws with the resource name of the first one that is missing.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;

import ru.beltarel.agrohistory.R;

public final class AppBarMainBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final FrameLayout currentFragment;

  @NonNull
  public final MaterialToolbar defaultToolbar;

  /**
   * Same object as rootView; bind casts the root instead of searching for it.
   */
  @NonNull
  public final CoordinatorLayout rootLayout;

  @NonNull
  public final SearchView search;

  private AppBarMainBinding(@NonNull CoordinatorLayout rootView, @NonNull AppBarLayout appBar,
      @NonNull FrameLayout currentFragment, @NonNull MaterialToolbar defaultToolbar,
      @NonNull CoordinatorLayout rootLayout, @NonNull SearchView search) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.currentFragment = currentFragment;
    this.defaultToolbar = defaultToolbar;
    this.rootLayout = rootLayout;
    this.search = search;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppBarMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppBarMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the returned view is this layout's root and not the parent.
    View root = inflater.inflate(R.layout.app_bar_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppBarMainBinding bind(@NonNull View rootView) {
    // A missing required view breaks out to the error below with its id.
    int id;
    missingId: {
      id = R.id.appBar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.currentFragment;
      FrameLayout currentFragment = ViewBindings.findChildViewById(rootView, id);
      if (currentFragment == null) {
        break missingId;
      }

      id = R.id.defaultToolbar;
      MaterialToolbar defaultToolbar = ViewBindings.findChildViewById(rootView, id);
      if (defaultToolbar == null) {
        break missingId;
      }

      // The cast sits between lookups, so a non-coordinator root throws ClassCastException only
      // after appBar, currentFragment and defaultToolbar have all been found.
      CoordinatorLayout rootLayout = (CoordinatorLayout) rootView;

      id = R.id.search;
      SearchView search = ViewBindings.findChildViewById(rootView, id);
      if (search == null) {
        break missingId;
      }

      return new AppBarMainBinding((CoordinatorLayout) rootView, appBar, currentFragment,
          defaultToolbar, rootLayout, search);
    }
    // Only reached through break missingId, with id set to the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
