/*
 * Wraps the view tree inflated from the fragment_map layout and holds typed references to its map
 * controls, geotiff and track panels, measurement read-out, filter list and nested culture-chart
 * section. Callers get an instance either from inflate, which inflates the layout and then
 * delegates to bind, or from bind directly with a view tree they already hold. bind resolves every
 * child by resource ID before the private constructor stores them. Most references are required,
 * so a missing one stops binding with an exception, while three are optional and may stay null.
 * After that, the fields are final and never change.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ru.beltarel.agrohistory.R;

public final class FragmentMapBinding implements ViewBinding {
  /**
   * The top-level view passed to bind, cast to ConstraintLayout there. getRoot hands it back, and
   * it is the view a fragment would return as its content.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FloatingActionButton butCulturesDiagram;

  @NonNull
  public final FloatingActionButton butFollowMyLocation;

  @NonNull
  public final FloatingActionButton butMapAddObject;

  @NonNull
  public final FloatingActionButton butMapCancelPoint;

  @NonNull
  public final FloatingActionButton butMapNextPoint;

  @NonNull
  public final FloatingActionButton butMapStartScale;

  @NonNull
  public final FloatingActionButton butSelectAreaFinish;

  @NonNull
  public final FloatingActionButton butSelectAreaStart;

  /**
   * A nested binding rather than a raw view: its own children are reached through this object, and
   * it was built by binding the child found under the cultureCharts ID.
   */
  @NonNull
  public final SubfragmentCultureChartsBinding cultureCharts;

  @NonNull
  public final Guideline glAdditionalList;

  @NonNull
  public final AppCompatImageView imageView14;

  @NonNull
  public final FrameLayout infoWindowContainer;

  @NonNull
  public final ImageView ivGeotiffDateBackward;

  @NonNull
  public final ImageView ivGeotiffDateForward;

  @NonNull
  public final AppCompatImageView ivLegend;

  @NonNull
  public final FrameLayout layoutAdditionalList;

  @NonNull
  public final RecyclerView listviewCropFieldsFiltered;

  @NonNull
  public final LinearLayout mapFiltersLayout;

  @NonNull
  public final RelativeLayout mapLayout;

  @NonNull
  public final FragmentContainerView mapView;

  @NonNull
  public final LinearLayout measureValue;

  @NonNull
  public final ConstraintLayout panGeotiffParams;

  /**
   * Optional: bind does not require this view, so the field is null whenever the bound tree has no
   * view with the pan_legend ID. Callers must check for null before using it.
   */
  @Nullable
  public final LinearLayout panLegend;

  /**
   * Optional like panLegend: null when no view with the pan_maps ID is found under the root.
   */
  @Nullable
  public final ConstraintLayout panMaps;

  @NonNull
  public final FrameLayout panTrackParams;

  @NonNull
  public final Spinner spnGeotiffType;

  @NonNull
  public final TextView textViewTitleMeasure;

  @NonNull
  public final TextView textViewValueMeasure;

  /**
   * Optional: null when no topLayout view is found under the root. Check it before use.
   */
  @Nullable
  public final ConstraintLayout topLayout;

  @NonNull
  public final TextView tvGeotiffDate;

  /**
   * Private so that the only way in is bind, which passes the required views only after each has
   * been checked for null.
   */
  private FragmentMapBinding(@NonNull ConstraintLayout rootView,
      @NonNull FloatingActionButton butCulturesDiagram,
      @NonNull FloatingActionButton butFollowMyLocation,
      @NonNull FloatingActionButton butMapAddObject,
      @NonNull FloatingActionButton butMapCancelPoint,
      @NonNull FloatingActionButton butMapNextPoint,
      @NonNull FloatingActionButton butMapStartScale,
      @NonNull FloatingActionButton butSelectAreaFinish,
      @NonNull FloatingActionButton butSelectAreaStart,
      @NonNull SubfragmentCultureChartsBinding cultureCharts,
      @NonNull Guideline glAdditionalList, @NonNull AppCompatImageView imageView14,
      @NonNull FrameLayout infoWindowContainer, @NonNull ImageView ivGeotiffDateBackward,
      @NonNull ImageView ivGeotiffDateForward, @NonNull AppCompatImageView ivLegend,
      @NonNull FrameLayout layoutAdditionalList,
      @NonNull RecyclerView listviewCropFieldsFiltered, @NonNull LinearLayout mapFiltersLayout,
      @NonNull RelativeLayout mapLayout, @NonNull FragmentContainerView mapView,
      @NonNull LinearLayout measureValue, @NonNull ConstraintLayout panGeotiffParams,
      @Nullable LinearLayout panLegend, @Nullable ConstraintLayout panMaps,
      @NonNull FrameLayout panTrackParams, @NonNull Spinner spnGeotiffType,
      @NonNull TextView textViewTitleMeasure, @NonNull TextView textViewValueMeasure,
      @Nullable ConstraintLayout topLayout, @NonNull TextView tvGeotiffDate) {
    this.rootView = rootView;
    this.butCulturesDiagram = butCulturesDiagram;
    this.butFollowMyLocation = butFollowMyLocation;
    this.butMapAddObject = butMapAddObject;
    this.butMapCancelPoint = butMapCancelPoint;
    this.butMapNextPoint = butMapNextPoint;
    this.butMapStartScale = butMapStartScale;
    this.butSelectAreaFinish = butSelectAreaFinish;
    this.butSelectAreaStart = butSelectAreaStart;
    this.cultureCharts = cultureCharts;
    this.glAdditionalList = glAdditionalList;
    this.imageView14 = imageView14;
    this.infoWindowContainer = infoWindowContainer;
    this.ivGeotiffDateBackward = ivGeotiffDateBackward;
    this.ivGeotiffDateForward = ivGeotiffDateForward;
    this.ivLegend = ivLegend;
    this.layoutAdditionalList = layoutAdditionalList;
    this.listviewCropFieldsFiltered = listviewCropFieldsFiltered;
    this.mapFiltersLayout = mapFiltersLayout;
    this.mapLayout = mapLayout;
    this.mapView = mapView;
    this.measureValue = measureValue;
    this.panGeotiffParams = panGeotiffParams;
    this.panLegend = panLegend;
    this.panMaps = panMaps;
    this.panTrackParams = panTrackParams;
    this.spnGeotiffType = spnGeotiffType;
    this.textViewTitleMeasure = textViewTitleMeasure;
    this.textViewValueMeasure = textViewValueMeasure;
    this.topLayout = topLayout;
    this.tvGeotiffDate = tvGeotiffDate;
  }

  /**
   * Returns the same root instance on every call. The binding never replaces it.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment. LayoutInflater then has no parent to build the
   * root's layout parameters from, so the caller's container decides how the root is sized.
   */
  @NonNull
  public static FragmentMapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only to build layout parameters, and attachment is always false here.
    // Passing attachToParent as true with a null parent fails on the addView call below, so true
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_map, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any attachment, so the returned object wraps the same root that is now in
    // the parent.
    return bind(root);
  }

  @NonNull
  public static FragmentMapBinding bind(@NonNull View rootView) {
    // A missing required view breaks out with its ID for the error message;
    // optional views (pan_legend, pan_maps, topLayout) may be null.
    int id;
    // Leaving this block by break skips the constructor call and falls through to the exception at
    // its end. Reaching the return inside means every required lookup succeeded.
    missingId: {
      id = R.id.butCulturesDiagram;
      FloatingActionButton butCulturesDiagram = ViewBindings.findChildViewById(rootView, id);
      if (butCulturesDiagram == null) {
        break missingId;
      }

      id = R.id.butFollowMyLocation;
      FloatingActionButton butFollowMyLocation = ViewBindings.findChildViewById(rootView, id);
      if (butFollowMyLocation == null) {
        break missingId;
      }

      id = R.id.butMapAddObject;
      FloatingActionButton butMapAddObject = ViewBindings.findChildViewById(rootView, id);
      if (butMapAddObject == null) {
        break missingId;
      }

      id = R.id.butMapCancelPoint;
      FloatingActionButton butMapCancelPoint = ViewBindings.findChildViewById(rootView, id);
      if (butMapCancelPoint == null) {
        break missingId;
      }

      id = R.id.butMapNextPoint;
      FloatingActionButton butMapNextPoint = ViewBindings.findChildViewById(rootView, id);
      if (butMapNextPoint == null) {
        break missingId;
      }

      id = R.id.butMapStartScale;
      FloatingActionButton butMapStartScale = ViewBindings.findChildViewById(rootView, id);
      if (butMapStartScale == null) {
        break missingId;
      }

      id = R.id.butSelectAreaFinish;
      FloatingActionButton butSelectAreaFinish = ViewBindings.findChildViewById(rootView, id);
      if (butSelectAreaFinish == null) {
        break missingId;
      }

      id = R.id.butSelectAreaStart;
      FloatingActionButton butSelectAreaStart = ViewBindings.findChildViewById(rootView, id);
      if (butSelectAreaStart == null) {
        break missingId;
      }

      // Found as a plain View, because the nested binding's own bind needs the view itself rather
      // than a specific widget type.
      id = R.id.cultureCharts;
      View cultureCharts = ViewBindings.findChildViewById(rootView, id);
      if (cultureCharts == null) {
        break missingId;
      }
      // The nested bind applies its own checks to its children, so it can fail here even though
      // the cultureCharts view itself was found.
      SubfragmentCultureChartsBinding binding_cultureCharts = SubfragmentCultureChartsBinding.bind(cultureCharts);

      id = R.id.glAdditionalList;
      Guideline glAdditionalList = ViewBindings.findChildViewById(rootView, id);
      if (glAdditionalList == null) {
        break missingId;
      }

      id = R.id.imageView14;
      AppCompatImageView imageView14 = ViewBindings.findChildViewById(rootView, id);
      if (imageView14 == null) {
        break missingId;
      }

      id = R.id.infoWindowContainer;
      FrameLayout infoWindowContainer = ViewBindings.findChildViewById(rootView, id);
      if (infoWindowContainer == null) {
        break missingId;
      }

      id = R.id.ivGeotiffDateBackward;
      ImageView ivGeotiffDateBackward = ViewBindings.findChildViewById(rootView, id);
      if (ivGeotiffDateBackward == null) {
        break missingId;
      }

      id = R.id.ivGeotiffDateForward;
      ImageView ivGeotiffDateForward = ViewBindings.findChildViewById(rootView, id);
      if (ivGeotiffDateForward == null) {
        break missingId;
      }

      id = R.id.ivLegend;
      AppCompatImageView ivLegend = ViewBindings.findChildViewById(rootView, id);
      if (ivLegend == null) {
        break missingId;
      }

      id = R.id.layoutAdditionalList;
      FrameLayout layoutAdditionalList = ViewBindings.findChildViewById(rootView, id);
      if (layoutAdditionalList == null) {
        break missingId;
      }

      id = R.id.listviewCropFieldsFiltered;
      RecyclerView listviewCropFieldsFiltered = ViewBindings.findChildViewById(rootView, id);
      if (listviewCropFieldsFiltered == null) {
        break missingId;
      }

      id = R.id.mapFiltersLayout;
      LinearLayout mapFiltersLayout = ViewBindings.findChildViewById(rootView, id);
      if (mapFiltersLayout == null) {
        break missingId;
      }

      id = R.id.map_layout;
      RelativeLayout mapLayout = ViewBindings.findChildViewById(rootView, id);
      if (mapLayout == null) {
        break missingId;
      }

      id = R.id.map_view;
      FragmentContainerView mapView = ViewBindings.findChildViewById(rootView, id);
      if (mapView == null) {
        break missingId;
      }

      id = R.id.measureValue;
      LinearLayout measureValue = ViewBindings.findChildViewById(rootView, id);
      if (measureValue == null) {
        break missingId;
      }

      id = R.id.panGeotiffParams;
      ConstraintLayout panGeotiffParams = ViewBindings.findChildViewById(rootView, id);
      if (panGeotiffParams == null) {
        break missingId;
      }

      // Optional lookups pass the ID directly without updating id. A null result is kept as is and
      // can never become the ID named in the error.
      LinearLayout panLegend = ViewBindings.findChildViewById(rootView, R.id.pan_legend);

      // May be null, and no check follows: the constructor accepts null for this parameter.
      ConstraintLayout panMaps = ViewBindings.findChildViewById(rootView, R.id.pan_maps);

      id = R.id.panTrackParams;
      FrameLayout panTrackParams = ViewBindings.findChildViewById(rootView, id);
      if (panTrackParams == null) {
        break missingId;
      }

      id = R.id.spnGeotiffType;
      Spinner spnGeotiffType = ViewBindings.findChildViewById(rootView, id);
      if (spnGeotiffType == null) {
        break missingId;
      }

      id = R.id.textViewTitleMeasure;
      TextView textViewTitleMeasure = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitleMeasure == null) {
        break missingId;
      }

      id = R.id.textViewValueMeasure;
      TextView textViewValueMeasure = ViewBindings.findChildViewById(rootView, id);
      if (textViewValueMeasure == null) {
        break missingId;
      }

      // Another optional view. The lookup of tvGeotiffDate after it still overwrites id, so a
      // failure there names tvGeotiffDate.
      ConstraintLayout topLayout = ViewBindings.findChildViewById(rootView, R.id.topLayout);

      id = R.id.tvGeotiffDate;
      TextView tvGeotiffDate = ViewBindings.findChildViewById(rootView, id);
      if (tvGeotiffDate == null) {
        break missingId;
      }

      // The cast assumes the bound root is a ConstraintLayout. Any other view type throws
      // ClassCastException here, after all the child lookups have already succeeded.
      return new FragmentMapBinding((ConstraintLayout) rootView, butCulturesDiagram,
          butFollowMyLocation, butMapAddObject, butMapCancelPoint, butMapNextPoint,
          butMapStartScale, butSelectAreaFinish, butSelectAreaStart, binding_cultureCharts,
          glAdditionalList, imageView14, infoWindowContainer, ivGeotiffDateBackward,
          ivGeotiffDateForward, ivLegend, layoutAdditionalList, listviewCropFieldsFiltered,
          mapFiltersLayout, mapLayout, mapView, measureValue, panGeotiffParams, panLegend, panMaps,
          panTrackParams, spnGeotiffType, textViewTitleMeasure, textViewValueMeasure, topLayout,
          tvGeotiffDate);
    }
    // id still holds the last ID assigned before the break, which is the required view that was
    // not found. getResourceName turns it into the package:type/entry form, for example
    // ru.beltarel.agrohistory:id/butMapAddObject when that button is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException, so callers of inflate or bind see a missing view as that
    // exception type, with the full resource name in the message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
