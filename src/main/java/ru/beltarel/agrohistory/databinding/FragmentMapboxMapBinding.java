/*
 * Wraps the Mapbox map layout, whose root is itself a MapView, in a ViewBinding. inflate hands the
 * inflated root to bind, which casts it and stores it twice, as rootView and as mapboxMap, so both
 * fields point to one view.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.mapbox.maps.MapView;

import ru.beltarel.agrohistory.R;

public final class FragmentMapboxMapBinding implements ViewBinding {
  @NonNull
  private final MapView rootView;

  @NonNull
  public final MapView mapboxMap;

  private FragmentMapboxMapBinding(@NonNull MapView rootView, @NonNull MapView mapboxMap) {
    this.rootView = rootView;
    this.mapboxMap = mapboxMap;
  }

  @Override
  @NonNull
  public MapView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMapboxMapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMapboxMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_mapbox_map, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMapboxMapBinding bind(@NonNull View rootView) {
    // There is no child lookup, so a null root is the only failure checked here; a root that is
    // not a Mapbox MapView throws ClassCastException on the cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    MapView mapboxMap = (MapView) rootView;

    return new FragmentMapboxMapBinding((MapView) rootView, mapboxMap);
  }
}
