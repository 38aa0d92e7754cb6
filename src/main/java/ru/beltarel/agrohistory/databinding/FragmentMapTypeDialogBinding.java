/*
 * Holds typed references to the views of the map type dialog layout, so callers reach its button,
 * checkboxes, radio groups, flows, progress bar and labels without their own id lookups. Both
 * inflate overloads inflate the layout and hand its root to bind. bind finds each child by id in a
 * fixed order and only then calls the private constructor, so a returned instance has every field
 * set. If any lookup comes back null, bind stops there and throws with that view's resource name.
 * The root itself must be a ConstraintLayout or the casts fail.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.beltarel.agrohistory.R;

public final class FragmentMapTypeDialogBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot; it is the same object that mapTypeDialogRootLayout
   * holds, since bind passes the cast root for both.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnLayerCustom;

  @NonNull
  public final CheckBox cbCadasterNames;

  @NonNull
  public final CheckBox cbFieldNames;

  @NonNull
  public final CheckBox cbGardeningFieldNames;

  @NonNull
  public final CheckBox cbGardeningRowNames;

  @NonNull
  public final CheckBox cbGardeningSectionNames;

  @NonNull
  public final CheckBox cbLayerAho;

  @NonNull
  public final CheckBox cbLayerCadaster;

  @NonNull
  public final CheckBox cbLayerCropfields;

  @NonNull
  public final CheckBox cbLayerGardeningFields;

  @NonNull
  public final CheckBox cbLayerGardeningRows;

  @NonNull
  public final CheckBox cbLayerGardeningSections;

  @NonNull
  public final CheckBox cbLayerGeotiff;

  /**
   * Both Flow helpers come from the same lookup as the other children, so a layout without either
   * one makes bind throw rather than leave this field null.
   */
  @NonNull
  public final Flow flowLayers;

  @NonNull
  public final Flow flowNames;

  /**
   * Not looked up by id: bind fills it with the root view itself, so this field and getRoot return
   * the same ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout mapTypeDialogRootLayout;

  @NonNull
  public final ProgressBar pbLoadingLayer;

  @NonNull
  public final RadioGroup radioGroupMapSource;

  @NonNull
  public final RadioGroup radioGroupMapType;

  @NonNull
  public final RadioButton rbMapHybrid;

  @NonNull
  public final RadioButton rbMapSatellite;

  @NonNull
  public final RadioButton rbMapSourceGoogle;

  @NonNull
  public final RadioButton rbMapSourceMapbox;

  @NonNull
  public final RadioButton rbMapStandard;

  @NonNull
  public final RadioButton rbMapTerrain;

  @NonNull
  public final TextView tvLoadingLayer;

  @NonNull
  public final TextView tvMapLayer;

  @NonNull
  public final TextView tvMapSource;

  @NonNull
  public final TextView tvMapType;

  /**
   * Private, so the static bind is the only way to build an instance; it stores each argument
   * unchanged and checks nothing, relying on bind to have rejected missing views first.
   */
  private FragmentMapTypeDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnLayerCustom, @NonNull CheckBox cbCadasterNames,
      @NonNull CheckBox cbFieldNames, @NonNull CheckBox cbGardeningFieldNames,
      @NonNull CheckBox cbGardeningRowNames, @NonNull CheckBox cbGardeningSectionNames,
      @NonNull CheckBox cbLayerAho, @NonNull CheckBox cbLayerCadaster,
      @NonNull CheckBox cbLayerCropfields, @NonNull CheckBox cbLayerGardeningFields,
      @NonNull CheckBox cbLayerGardeningRows, @NonNull CheckBox cbLayerGardeningSections,
      @NonNull CheckBox cbLayerGeotiff, @NonNull Flow flowLayers, @NonNull Flow flowNames,
      @NonNull ConstraintLayout mapTypeDialogRootLayout, @NonNull ProgressBar pbLoadingLayer,
      @NonNull RadioGroup radioGroupMapSource, @NonNull RadioGroup radioGroupMapType,
      @NonNull RadioButton rbMapHybrid, @NonNull RadioButton rbMapSatellite,
      @NonNull RadioButton rbMapSourceGoogle, @NonNull RadioButton rbMapSourceMapbox,
      @NonNull RadioButton rbMapStandard, @NonNull RadioButton rbMapTerrain,
      @NonNull TextView tvLoadingLayer, @NonNull TextView tvMapLayer, @NonNull TextView tvMapSource,
      @NonNull TextView tvMapType) {
    this.rootView = rootView;
    this.btnLayerCustom = btnLayerCustom;
    this.cbCadasterNames = cbCadasterNames;
    this.cbFieldNames = cbFieldNames;
    this.cbGardeningFieldNames = cbGardeningFieldNames;
    this.cbGardeningRowNames = cbGardeningRowNames;
    this.cbGardeningSectionNames = cbGardeningSectionNames;
    this.cbLayerAho = cbLayerAho;
    this.cbLayerCadaster = cbLayerCadaster;
    this.cbLayerCropfields = cbLayerCropfields;
    this.cbLayerGardeningFields = cbLayerGardeningFields;
    this.cbLayerGardeningRows = cbLayerGardeningRows;
    this.cbLayerGardeningSections = cbLayerGardeningSections;
    this.cbLayerGeotiff = cbLayerGeotiff;
    this.flowLayers = flowLayers;
    this.flowNames = flowNames;
    this.mapTypeDialogRootLayout = mapTypeDialogRootLayout;
    this.pbLoadingLayer = pbLoadingLayer;
    this.radioGroupMapSource = radioGroupMapSource;
    this.radioGroupMapType = radioGroupMapType;
    this.rbMapHybrid = rbMapHybrid;
    this.rbMapSatellite = rbMapSatellite;
    this.rbMapSourceGoogle = rbMapSourceGoogle;
    this.rbMapSourceMapbox = rbMapSourceMapbox;
    this.rbMapStandard = rbMapStandard;
    this.rbMapTerrain = rbMapTerrain;
    this.tvLoadingLayer = tvLoadingLayer;
    this.tvMapLayer = tvMapLayer;
    this.tvMapSource = tvMapSource;
    this.tvMapType = tvMapType;
  }

  /**
   * Returns the root that bind received, cast to ConstraintLayout; under the ViewBinding contract
   * this is the view the whole binding covers.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root gets no parent-derived layout params and is not
   * attached anywhere; the caller must add getRoot() to a container itself.
   */
  @NonNull
  public static FragmentMapTypeDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: parent must be non-null whenever attachToParent is true, because it is
   * dereferenced to add the view.
   */
  @NonNull
  public static FragmentMapTypeDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets LayoutInflater build layout params for the root
    // from the parent, while the attach decision is left to the next step.
    View root = inflater.inflate(R.layout.fragment_map_type_dialog, parent, false);
    // Attaching by hand keeps root as the inflated layout itself; with attachToRoot true
    // LayoutInflater would return the parent instead, which bind could not use as this layout's
    // root.
    if (attachToParent) {
      parent.addView(root);
    }
    // Same path as a direct bind call, so a layout missing any expected id fails here with the
    // same exception.
    return bind(root);
  }

  /**
   * Checks the views one at a time in the order below, and the first null result aborts the block.
   * When several ids are missing, only the first in this order is reported: if both cbFieldNames
   * and tvMapType are absent, the message names cbFieldNames.
   */
  @NonNull
  public static FragmentMapTypeDialogBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up so a missing view can be reported by name.
    int id;
    // The labelled block lets each failed lookup jump past the return to the shared error path,
    // with id still holding the id that failed.
    missingId: {
      id = R.id.btnLayerCustom;
      // ViewBindings.findChildViewById searches the children of rootView rather than rootView
      // itself and returns null when no view with that id exists, which is the case each check
      // below handles.
      Button btnLayerCustom = ViewBindings.findChildViewById(rootView, id);
      if (btnLayerCustom == null) {
        break missingId;
      }

      id = R.id.cbCadasterNames;
      CheckBox cbCadasterNames = ViewBindings.findChildViewById(rootView, id);
      if (cbCadasterNames == null) {
        break missingId;
      }

      id = R.id.cbFieldNames;
      CheckBox cbFieldNames = ViewBindings.findChildViewById(rootView, id);
      if (cbFieldNames == null) {
        break missingId;
      }

      id = R.id.cbGardeningFieldNames;
      CheckBox cbGardeningFieldNames = ViewBindings.findChildViewById(rootView, id);
      if (cbGardeningFieldNames == null) {
        break missingId;
      }

      id = R.id.cbGardeningRowNames;
      CheckBox cbGardeningRowNames = ViewBindings.findChildViewById(rootView, id);
      if (cbGardeningRowNames == null) {
        break missingId;
      }

      id = R.id.cbGardeningSectionNames;
      CheckBox cbGardeningSectionNames = ViewBindings.findChildViewById(rootView, id);
      if (cbGardeningSectionNames == null) {
        break missingId;
      }

      id = R.id.cbLayerAho;
      CheckBox cbLayerAho = ViewBindings.findChildViewById(rootView, id);
      if (cbLayerAho == null) {
        break missingId;
      }

      id = R.id.cbLayerCadaster;
      CheckBox cbLayerCadaster = ViewBindings.findChildViewById(rootView, id);
      if (cbLayerCadaster == null) {
        break missingId;
      }

      id = R.id.cbLayerCropfields;
      CheckBox cbLayerCropfields = ViewBindings.findChildViewById(rootView, id);
      if (cbLayerCropfields == null) {
        break missingId;
      }

      id = R.id.cbLayerGardeningFields;
      CheckBox cbLayerGardeningFields = ViewBindings.findChildViewById(rootView, id);
      if (cbLayerGardeningFields == null) {
        break missingId;
      }

      id = R.id.cbLayerGardeningRows;
      CheckBox cbLayerGardeningRows = ViewBindings.findChildViewById(rootView, id);
      if (cbLayerGardeningRows == null) {
        break missingId;
      }

      id = R.id.cbLayerGardeningSections;
      CheckBox cbLayerGardeningSections = ViewBindings.findChildViewById(rootView, id);
      if (cbLayerGardeningSections == null) {
        break missingId;
      }

      id = R.id.cbLayerGeotiff;
      CheckBox cbLayerGeotiff = ViewBindings.findChildViewById(rootView, id);
      if (cbLayerGeotiff == null) {
        break missingId;
      }

      id = R.id.flowLayers;
      Flow flowLayers = ViewBindings.findChildViewById(rootView, id);
      if (flowLayers == null) {
        break missingId;
      }

      id = R.id.flowNames;
      Flow flowNames = ViewBindings.findChildViewById(rootView, id);
      if (flowNames == null) {
        break missingId;
      }

      // The root is cast rather than looked up, so this step cannot break out of the block; a root
      // that is not a ConstraintLayout throws ClassCastException here instead of the missing-view
      // exception.
      ConstraintLayout mapTypeDialogRootLayout = (ConstraintLayout) rootView;

      id = R.id.pbLoadingLayer;
      ProgressBar pbLoadingLayer = ViewBindings.findChildViewById(rootView, id);
      if (pbLoadingLayer == null) {
        break missingId;
      }

      id = R.id.radioGroupMapSource;
      RadioGroup radioGroupMapSource = ViewBindings.findChildViewById(rootView, id);
      if (radioGroupMapSource == null) {
        break missingId;
      }

      id = R.id.radioGroupMapType;
      RadioGroup radioGroupMapType = ViewBindings.findChildViewById(rootView, id);
      if (radioGroupMapType == null) {
        break missingId;
      }

      id = R.id.rbMapHybrid;
      RadioButton rbMapHybrid = ViewBindings.findChildViewById(rootView, id);
      if (rbMapHybrid == null) {
        break missingId;
      }

      id = R.id.rbMapSatellite;
      RadioButton rbMapSatellite = ViewBindings.findChildViewById(rootView, id);
      if (rbMapSatellite == null) {
        break missingId;
      }

      id = R.id.rbMapSourceGoogle;
      RadioButton rbMapSourceGoogle = ViewBindings.findChildViewById(rootView, id);
      if (rbMapSourceGoogle == null) {
        break missingId;
      }

      id = R.id.rbMapSourceMapbox;
      RadioButton rbMapSourceMapbox = ViewBindings.findChildViewById(rootView, id);
      if (rbMapSourceMapbox == null) {
        break missingId;
      }

      id = R.id.rbMapStandard;
      RadioButton rbMapStandard = ViewBindings.findChildViewById(rootView, id);
      if (rbMapStandard == null) {
        break missingId;
      }

      id = R.id.rbMapTerrain;
      RadioButton rbMapTerrain = ViewBindings.findChildViewById(rootView, id);
      if (rbMapTerrain == null) {
        break missingId;
      }

      id = R.id.tvLoadingLayer;
      TextView tvLoadingLayer = ViewBindings.findChildViewById(rootView, id);
      if (tvLoadingLayer == null) {
        break missingId;
      }

      id = R.id.tvMapLayer;
      TextView tvMapLayer = ViewBindings.findChildViewById(rootView, id);
      if (tvMapLayer == null) {
        break missingId;
      }

      id = R.id.tvMapSource;
      TextView tvMapSource = ViewBindings.findChildViewById(rootView, id);
      if (tvMapSource == null) {
        break missingId;
      }

      id = R.id.tvMapType;
      TextView tvMapType = ViewBindings.findChildViewById(rootView, id);
      if (tvMapType == null) {
        break missingId;
      }

      // Reached only when every lookup above succeeded; the root is cast again for the rootView
      // field, so rootView and mapTypeDialogRootLayout end up as one object.
      return new FragmentMapTypeDialogBinding((ConstraintLayout) rootView, btnLayerCustom,
          cbCadasterNames, cbFieldNames, cbGardeningFieldNames, cbGardeningRowNames,
          cbGardeningSectionNames, cbLayerAho, cbLayerCadaster, cbLayerCropfields,
          cbLayerGardeningFields, cbLayerGardeningRows, cbLayerGardeningSections, cbLayerGeotiff,
          flowLayers, flowNames, mapTypeDialogRootLayout, pbLoadingLayer, radioGroupMapSource,
          radioGroupMapType, rbMapHybrid, rbMapSatellite, rbMapSourceGoogle, rbMapSourceMapbox,
          rbMapStandard, rbMapTerrain, tvLoadingLayer, tvMapLayer, tvMapSource, tvMapType);
    }
    // getResourceName turns the numeric id into its package:type/entry form, so the message names
    // the view instead of showing a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view surfaces here as a NullPointerException with a readable message, rather than
    // as a null field discovered later.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
