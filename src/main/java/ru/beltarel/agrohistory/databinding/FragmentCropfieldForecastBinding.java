/*
 * Wraps an inflated fragment_cropfield_forecast view tree, whose root is a FrameLayout, in an
 * object whose final fields hold its child views. inflate builds the tree and hands it to bind.
 * bind finds each child by ID in a fixed order and throws a NullPointerException naming the first
 * required one that is absent; otherwise it passes all of them to the private constructor in one
 * call. layoutSyncTime is the only optional view and may be null; every other field is checked
 * non-null before construction. The object keeps only these references, and callers write text and
 * images into the views themselves.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.beltarel.agrohistory.R;

public final class FragmentCropfieldForecastBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView imgCurrent;

  /**
   * imgForecast1 to imgForecast3 share the 1 to 3 numbering of the tvForecast fields. The class
   * does not link fields with the same index, so callers that update one numbered set must pick
   * the matching fields by name.
   */
  @NonNull
  public final ImageView imgForecast1;

  @NonNull
  public final ImageView imgForecast2;

  @NonNull
  public final ImageView imgForecast3;

  /**
   * The hourly images follow the same numbering as the tvHourly fields; as with the forecast ones,
   * matching them by index is up to the caller.
   */
  @NonNull
  public final ImageView imgHourly1;

  @NonNull
  public final ImageView imgHourly2;

  @NonNull
  public final ImageView imgHourly3;

  /**
   * Required, unlike layoutSyncTime next to it: a layout lacking imgSync fails in bind even though
   * layoutSyncTime may be absent.
   */
  @NonNull
  public final ImageView imgSync;

  /**
   * The only nullable field in this class. bind looks it up without a null check, so code using it
   * must test for null first.
   */
  @Nullable
  public final LinearLayout layoutSyncTime;

  /**
   * The tvCurrent fields are three separate required text views with no numbered siblings.
   */
  @NonNull
  public final TextView tvCurrentPrecipitation;

  @NonNull
  public final TextView tvCurrentTemperature;

  @NonNull
  public final TextView tvCurrentWind;

  /**
   * Twelve tvForecast fields follow: four kinds, Precipitation, Temperature, Time and Wind, each
   * numbered 1 to 3, and all required.
   */
  @NonNull
  public final TextView tvForecastPrecipitation1;

  @NonNull
  public final TextView tvForecastPrecipitation2;

  @NonNull
  public final TextView tvForecastPrecipitation3;

  @NonNull
  public final TextView tvForecastTemperature1;

  @NonNull
  public final TextView tvForecastTemperature2;

  @NonNull
  public final TextView tvForecastTemperature3;

  @NonNull
  public final TextView tvForecastTime1;

  @NonNull
  public final TextView tvForecastTime2;

  @NonNull
  public final TextView tvForecastTime3;

  @NonNull
  public final TextView tvForecastWind1;

  @NonNull
  public final TextView tvForecastWind2;

  @NonNull
  public final TextView tvForecastWind3;

  /**
   * Twelve tvHourly fields, named and numbered like the tvForecast ones; all required.
   */
  @NonNull
  public final TextView tvHourlyPrecipitation1;

  @NonNull
  public final TextView tvHourlyPrecipitation2;

  @NonNull
  public final TextView tvHourlyPrecipitation3;

  @NonNull
  public final TextView tvHourlyTemperature1;

  @NonNull
  public final TextView tvHourlyTemperature2;

  @NonNull
  public final TextView tvHourlyTemperature3;

  @NonNull
  public final TextView tvHourlyTime1;

  @NonNull
  public final TextView tvHourlyTime2;

  @NonNull
  public final TextView tvHourlyTime3;

  @NonNull
  public final TextView tvHourlyWind1;

  @NonNull
  public final TextView tvHourlyWind2;

  @NonNull
  public final TextView tvHourlyWind3;

  /**
   * Required text view; bind fails without it whether or not layoutSyncTime is present.
   */
  @NonNull
  public final TextView tvSyncTime;

  @NonNull
  public final TextView tvSyncing;

  /**
   * tvToday and tvWeek are both required, so a layout without either one fails in bind.
   */
  @NonNull
  public final TextView tvToday;

  @NonNull
  public final TextView tvWeek;

  /**
   * Typed as plain View, so only View methods are available without a cast; it is still required
   * by bind.
   */
  @NonNull
  public final View view2;

  /**
   * Private: construction goes through bind, which passes the arguments in the order the fields
   * are declared. Adding a view means changing the fields, this signature, the assignments and the
   * call at the end of bind together.
   */
  private FragmentCropfieldForecastBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView imgCurrent, @NonNull ImageView imgForecast1,
      @NonNull ImageView imgForecast2, @NonNull ImageView imgForecast3,
      @NonNull ImageView imgHourly1, @NonNull ImageView imgHourly2, @NonNull ImageView imgHourly3,
      @NonNull ImageView imgSync, @Nullable LinearLayout layoutSyncTime,
      @NonNull TextView tvCurrentPrecipitation, @NonNull TextView tvCurrentTemperature,
      @NonNull TextView tvCurrentWind, @NonNull TextView tvForecastPrecipitation1,
      @NonNull TextView tvForecastPrecipitation2, @NonNull TextView tvForecastPrecipitation3,
      @NonNull TextView tvForecastTemperature1, @NonNull TextView tvForecastTemperature2,
      @NonNull TextView tvForecastTemperature3, @NonNull TextView tvForecastTime1,
      @NonNull TextView tvForecastTime2, @NonNull TextView tvForecastTime3,
      @NonNull TextView tvForecastWind1, @NonNull TextView tvForecastWind2,
      @NonNull TextView tvForecastWind3, @NonNull TextView tvHourlyPrecipitation1,
      @NonNull TextView tvHourlyPrecipitation2, @NonNull TextView tvHourlyPrecipitation3,
      @NonNull TextView tvHourlyTemperature1, @NonNull TextView tvHourlyTemperature2,
      @NonNull TextView tvHourlyTemperature3, @NonNull TextView tvHourlyTime1,
      @NonNull TextView tvHourlyTime2, @NonNull TextView tvHourlyTime3,
      @NonNull TextView tvHourlyWind1, @NonNull TextView tvHourlyWind2,
      @NonNull TextView tvHourlyWind3, @NonNull TextView tvSyncTime, @NonNull TextView tvSyncing,
      @NonNull TextView tvToday, @NonNull TextView tvWeek, @NonNull View view2) {
    this.rootView = rootView;
    this.imgCurrent = imgCurrent;
    this.imgForecast1 = imgForecast1;
    this.imgForecast2 = imgForecast2;
    this.imgForecast3 = imgForecast3;
    this.imgHourly1 = imgHourly1;
    this.imgHourly2 = imgHourly2;
    this.imgHourly3 = imgHourly3;
    this.imgSync = imgSync;
    this.layoutSyncTime = layoutSyncTime;
    this.tvCurrentPrecipitation = tvCurrentPrecipitation;
    this.tvCurrentTemperature = tvCurrentTemperature;
    this.tvCurrentWind = tvCurrentWind;
    this.tvForecastPrecipitation1 = tvForecastPrecipitation1;
    this.tvForecastPrecipitation2 = tvForecastPrecipitation2;
    this.tvForecastPrecipitation3 = tvForecastPrecipitation3;
    this.tvForecastTemperature1 = tvForecastTemperature1;
    this.tvForecastTemperature2 = tvForecastTemperature2;
    this.tvForecastTemperature3 = tvForecastTemperature3;
    this.tvForecastTime1 = tvForecastTime1;
    this.tvForecastTime2 = tvForecastTime2;
    this.tvForecastTime3 = tvForecastTime3;
    this.tvForecastWind1 = tvForecastWind1;
    this.tvForecastWind2 = tvForecastWind2;
    this.tvForecastWind3 = tvForecastWind3;
    this.tvHourlyPrecipitation1 = tvHourlyPrecipitation1;
    this.tvHourlyPrecipitation2 = tvHourlyPrecipitation2;
    this.tvHourlyPrecipitation3 = tvHourlyPrecipitation3;
    this.tvHourlyTemperature1 = tvHourlyTemperature1;
    this.tvHourlyTemperature2 = tvHourlyTemperature2;
    this.tvHourlyTemperature3 = tvHourlyTemperature3;
    this.tvHourlyTime1 = tvHourlyTime1;
    this.tvHourlyTime2 = tvHourlyTime2;
    this.tvHourlyTime3 = tvHourlyTime3;
    this.tvHourlyWind1 = tvHourlyWind1;
    this.tvHourlyWind2 = tvHourlyWind2;
    this.tvHourlyWind3 = tvHourlyWind3;
    this.tvSyncTime = tvSyncTime;
    this.tvSyncing = tvSyncing;
    this.tvToday = tvToday;
    this.tvWeek = tvWeek;
    this.view2 = view2;
  }

  /**
   * Returns the FrameLayout that bind cast from its argument; every call returns the same object.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCropfieldForecastBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for inflating with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCropfieldForecastBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached in every case; parent only shapes the root's layout
    // params, and attachment, if asked for, is done below by addView.
    View root = inflater.inflate(R.layout.fragment_cropfield_forecast, parent, false);
    // If attachToParent is true and parent is null, addView throws a NullPointerException after
    // inflation has already happened.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Also usable on a view tree inflated elsewhere, as long as its root is a FrameLayout and it
   * contains every required ID.
   */
  @NonNull
  public static FragmentCropfieldForecastBinding bind(@NonNull View rootView) {
    // Required views are looked up in turn; the first missing one breaks out and its ID is reported.
    int id;
    missingId: {
      // Each required step sets id before its lookup, so at any break id names the view just found
      // missing.
      id = R.id.imgCurrent;
      ImageView imgCurrent = ViewBindings.findChildViewById(rootView, id);
      if (imgCurrent == null) {
        break missingId;
      }

      id = R.id.imgForecast1;
      ImageView imgForecast1 = ViewBindings.findChildViewById(rootView, id);
      if (imgForecast1 == null) {
        break missingId;
      }

      id = R.id.imgForecast2;
      ImageView imgForecast2 = ViewBindings.findChildViewById(rootView, id);
      if (imgForecast2 == null) {
        break missingId;
      }

      id = R.id.imgForecast3;
      ImageView imgForecast3 = ViewBindings.findChildViewById(rootView, id);
      if (imgForecast3 == null) {
        break missingId;
      }

      // Order decides only which error is shown: if both imgHourly2 and tvWeek are absent, the
      // message names imgHourly2, because checking stops at the first failure.
      id = R.id.imgHourly1;
      ImageView imgHourly1 = ViewBindings.findChildViewById(rootView, id);
      if (imgHourly1 == null) {
        break missingId;
      }

      id = R.id.imgHourly2;
      ImageView imgHourly2 = ViewBindings.findChildViewById(rootView, id);
      if (imgHourly2 == null) {
        break missingId;
      }

      id = R.id.imgHourly3;
      ImageView imgHourly3 = ViewBindings.findChildViewById(rootView, id);
      if (imgHourly3 == null) {
        break missingId;
      }

      id = R.id.imgSync;
      ImageView imgSync = ViewBindings.findChildViewById(rootView, id);
      if (imgSync == null) {
        break missingId;
      }

      // The ID is passed directly and id is left unchanged, so a missing layoutSyncTime never
      // breaks out and never appears in the error message.
      LinearLayout layoutSyncTime = ViewBindings.findChildViewById(rootView, R.id.layoutSyncTime);

      // findChildViewById returns null when no descendant of rootView has the ID, which is the
      // case each of these checks tests.
      id = R.id.tvCurrentPrecipitation;
      TextView tvCurrentPrecipitation = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentPrecipitation == null) {
        break missingId;
      }

      id = R.id.tvCurrentTemperature;
      TextView tvCurrentTemperature = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentTemperature == null) {
        break missingId;
      }

      id = R.id.tvCurrentWind;
      TextView tvCurrentWind = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentWind == null) {
        break missingId;
      }

      // The forecast views are checked after the current ones, so a failure here means imgCurrent
      // and all tvCurrent views were already found.
      id = R.id.tvForecastPrecipitation1;
      TextView tvForecastPrecipitation1 = ViewBindings.findChildViewById(rootView, id);
      if (tvForecastPrecipitation1 == null) {
        break missingId;
      }

      id = R.id.tvForecastPrecipitation2;
      TextView tvForecastPrecipitation2 = ViewBindings.findChildViewById(rootView, id);
      if (tvForecastPrecipitation2 == null) {
        break missingId;
      }

      id = R.id.tvForecastPrecipitation3;
      TextView tvForecastPrecipitation3 = ViewBindings.findChildViewById(rootView, id);
      if (tvForecastPrecipitation3 == null) {
        break missingId;
      }

      id = R.id.tvForecastTemperature1;
      TextView tvForecastTemperature1 = ViewBindings.findChildViewById(rootView, id);
      if (tvForecastTemperature1 == null) {
        break missingId;
      }

      id = R.id.tvForecastTemperature2;
      TextView tvForecastTemperature2 = ViewBindings.findChildViewById(rootView, id);
      if (tvForecastTemperature2 == null) {
        break missingId;
      }

      id = R.id.tvForecastTemperature3;
      TextView tvForecastTemperature3 = ViewBindings.findChildViewById(rootView, id);
      if (tvForecastTemperature3 == null) {
        break missingId;
      }

      id = R.id.tvForecastTime1;
      TextView tvForecastTime1 = ViewBindings.findChildViewById(rootView, id);
      if (tvForecastTime1 == null) {
        break missingId;
      }

      id = R.id.tvForecastTime2;
      TextView tvForecastTime2 = ViewBindings.findChildViewById(rootView, id);
      if (tvForecastTime2 == null) {
        break missingId;
      }

      id = R.id.tvForecastTime3;
      TextView tvForecastTime3 = ViewBindings.findChildViewById(rootView, id);
      if (tvForecastTime3 == null) {
        break missingId;
      }

      id = R.id.tvForecastWind1;
      TextView tvForecastWind1 = ViewBindings.findChildViewById(rootView, id);
      if (tvForecastWind1 == null) {
        break missingId;
      }

      id = R.id.tvForecastWind2;
      TextView tvForecastWind2 = ViewBindings.findChildViewById(rootView, id);
      if (tvForecastWind2 == null) {
        break missingId;
      }

      id = R.id.tvForecastWind3;
      TextView tvForecastWind3 = ViewBindings.findChildViewById(rootView, id);
      if (tvForecastWind3 == null) {
        break missingId;
      }

      // The hourly views are checked after every forecast view, so a failure here means all
      // tvForecast views were already found.
      id = R.id.tvHourlyPrecipitation1;
      TextView tvHourlyPrecipitation1 = ViewBindings.findChildViewById(rootView, id);
      if (tvHourlyPrecipitation1 == null) {
        break missingId;
      }

      id = R.id.tvHourlyPrecipitation2;
      TextView tvHourlyPrecipitation2 = ViewBindings.findChildViewById(rootView, id);
      if (tvHourlyPrecipitation2 == null) {
        break missingId;
      }

      id = R.id.tvHourlyPrecipitation3;
      TextView tvHourlyPrecipitation3 = ViewBindings.findChildViewById(rootView, id);
      if (tvHourlyPrecipitation3 == null) {
        break missingId;
      }

      id = R.id.tvHourlyTemperature1;
      TextView tvHourlyTemperature1 = ViewBindings.findChildViewById(rootView, id);
      if (tvHourlyTemperature1 == null) {
        break missingId;
      }

      id = R.id.tvHourlyTemperature2;
      TextView tvHourlyTemperature2 = ViewBindings.findChildViewById(rootView, id);
      if (tvHourlyTemperature2 == null) {
        break missingId;
      }

      id = R.id.tvHourlyTemperature3;
      TextView tvHourlyTemperature3 = ViewBindings.findChildViewById(rootView, id);
      if (tvHourlyTemperature3 == null) {
        break missingId;
      }

      id = R.id.tvHourlyTime1;
      TextView tvHourlyTime1 = ViewBindings.findChildViewById(rootView, id);
      if (tvHourlyTime1 == null) {
        break missingId;
      }

      id = R.id.tvHourlyTime2;
      TextView tvHourlyTime2 = ViewBindings.findChildViewById(rootView, id);
      if (tvHourlyTime2 == null) {
        break missingId;
      }

      id = R.id.tvHourlyTime3;
      TextView tvHourlyTime3 = ViewBindings.findChildViewById(rootView, id);
      if (tvHourlyTime3 == null) {
        break missingId;
      }

      id = R.id.tvHourlyWind1;
      TextView tvHourlyWind1 = ViewBindings.findChildViewById(rootView, id);
      if (tvHourlyWind1 == null) {
        break missingId;
      }

      id = R.id.tvHourlyWind2;
      TextView tvHourlyWind2 = ViewBindings.findChildViewById(rootView, id);
      if (tvHourlyWind2 == null) {
        break missingId;
      }

      id = R.id.tvHourlyWind3;
      TextView tvHourlyWind3 = ViewBindings.findChildViewById(rootView, id);
      if (tvHourlyWind3 == null) {
        break missingId;
      }

      // tvSyncTime and tvSyncing are checked after all numbered fields.
      id = R.id.tvSyncTime;
      TextView tvSyncTime = ViewBindings.findChildViewById(rootView, id);
      if (tvSyncTime == null) {
        break missingId;
      }

      id = R.id.tvSyncing;
      TextView tvSyncing = ViewBindings.findChildViewById(rootView, id);
      if (tvSyncing == null) {
        break missingId;
      }

      id = R.id.tvToday;
      TextView tvToday = ViewBindings.findChildViewById(rootView, id);
      if (tvToday == null) {
        break missingId;
      }

      id = R.id.tvWeek;
      TextView tvWeek = ViewBindings.findChildViewById(rootView, id);
      if (tvWeek == null) {
        break missingId;
      }

      // Last required check; reaching the constructor call below means every required lookup
      // succeeded.
      id = R.id.view2;
      View view2 = ViewBindings.findChildViewById(rootView, id);
      if (view2 == null) {
        break missingId;
      }

      // The FrameLayout cast is the only check of the root's own type; a root of another type
      // throws ClassCastException here even with every child present.
      return new FragmentCropfieldForecastBinding((FrameLayout) rootView, imgCurrent, imgForecast1,
          imgForecast2, imgForecast3, imgHourly1, imgHourly2, imgHourly3, imgSync, layoutSyncTime,
          tvCurrentPrecipitation, tvCurrentTemperature, tvCurrentWind, tvForecastPrecipitation1,
          tvForecastPrecipitation2, tvForecastPrecipitation3, tvForecastTemperature1,
          tvForecastTemperature2, tvForecastTemperature3, tvForecastTime1, tvForecastTime2,
          tvForecastTime3, tvForecastWind1, tvForecastWind2, tvForecastWind3,
          tvHourlyPrecipitation1, tvHourlyPrecipitation2, tvHourlyPrecipitation3,
          tvHourlyTemperature1, tvHourlyTemperature2, tvHourlyTemperature3, tvHourlyTime1,
          tvHourlyTime2, tvHourlyTime3, tvHourlyWind1, tvHourlyWind2, tvHourlyWind3, tvSyncTime,
          tvSyncing, tvToday, tvWeek, view2);
    }
    // Turns the numeric ID left in id into its full name in package:type/entry form, so the
    // message names the missing view instead of giving a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers of bind and of both inflate methods never
    // receive a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
