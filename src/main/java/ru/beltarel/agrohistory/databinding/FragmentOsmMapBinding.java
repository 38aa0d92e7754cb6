/*
 * Wraps the osmdroid map layout, whose root is an osmdroid MapView, in a ViewBinding. bind casts
 * the root and stores it both as rootView and as osmMap, so getRoot and osmMap return the same
 * view.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import org.osmdroid.views.MapView;

import ru.beltarel.agrohistory.R;

public final class FragmentOsmMapBinding implements ViewBinding {
  @NonNull
  private final MapView rootView;

  @NonNull
  public final MapView osmMap;

  private FragmentOsmMapBinding(@NonNull MapView rootView, @NonNull MapView osmMap) {
    this.rootView = rootView;
    this.osmMap = osmMap;
  }

  @Override
  @NonNull
  public MapView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOsmMapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOsmMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_osm_map, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOsmMapBinding bind(@NonNull View rootView) {
    // With no child lookup, a null root is the only failure checked; a root of another type throws
    // ClassCastException on the cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    MapView osmMap = (MapView) rootView;

    return new FragmentOsmMapBinding((MapView) rootView, osmMap);
  }
}
