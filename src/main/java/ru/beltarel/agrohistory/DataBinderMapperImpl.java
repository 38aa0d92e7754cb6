/*
 * Maps Android layout resource ids to the data-binding classes for this app's layouts, and maps
 * binding tags and variable ids back to names. A layout id first goes through
 * INTERNAL_LAYOUT_ID_LOOKUP, which turns it into a dense local number from 1 to 59. getDataBinder
 * then picks one of two switch helpers by blocks of 50, and that helper checks the root view's tag
 * string before building the matching BindingImpl. Five layouts also have a landscape variant; the
 * two share one R.layout id and differ only by a "layout-land/" tag prefix. getLayoutId turns tags
 * back into ids through InnerLayoutIdLookup, and convertBrIdToString turns variable ids into names
 * through InnerBrLookup. All tables are private, static and filled once during class
 * initialization.
 */
package ru.beltarel.agrohistory;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ru.beltarel.agrohistory.databinding.AgroperListItemBindingImpl;
import ru.beltarel.agrohistory.databinding.CadasterListItemBindingImpl;
import ru.beltarel.agrohistory.databinding.CombinationBindingImpl;
import ru.beltarel.agrohistory.databinding.CombinationResourceBindingImpl;
import ru.beltarel.agrohistory.databinding.CommentItemBindingImpl;
import ru.beltarel.agrohistory.databinding.ConsignmentDetailedInfoListItemBindingImpl;
import ru.beltarel.agrohistory.databinding.ConsignmentItemBindingImpl;
import ru.beltarel.agrohistory.databinding.ConsignmentListItemBindingImpl;
import ru.beltarel.agrohistory.databinding.ConsumptionBindingImpl;
import ru.beltarel.agrohistory.databinding.CropfieldDialogBindingImpl;
import ru.beltarel.agrohistory.databinding.CropfieldDialogBindingLandImpl;
import ru.beltarel.agrohistory.databinding.CropfieldListItemBindingImpl;
import ru.beltarel.agrohistory.databinding.CropfieldStateItemBindingImpl;
import ru.beltarel.agrohistory.databinding.CroprotationListItemBindingImpl;
import ru.beltarel.agrohistory.databinding.CultureSpinnerItemBindingImpl;
import ru.beltarel.agrohistory.databinding.CultureStageSpinnerItemBindingImpl;
import ru.beltarel.agrohistory.databinding.FitanDiseaseVerminWeedListItemBindingImpl;
import ru.beltarel.agrohistory.databinding.FitanListParamLayoutBindingImpl;
import ru.beltarel.agrohistory.databinding.FitanParamLayoutBindingImpl;
import ru.beltarel.agrohistory.databinding.FitanTaskListItemBindingImpl;
import ru.beltarel.agrohistory.databinding.FitanTaskParamLayoutBindingImpl;
import ru.beltarel.agrohistory.databinding.FragmentConsignmentAddBindingImpl;
import ru.beltarel.agrohistory.databinding.FragmentConsignmentAddBindingLandImpl;
import ru.beltarel.agrohistory.databinding.FragmentCropfieldAgroperCardBindingImpl;
import ru.beltarel.agrohistory.databinding.FragmentCropfieldCardBindingImpl;
import ru.beltarel.agrohistory.databinding.FragmentCropfieldCardBindingLandImpl;
import ru.beltarel.agrohistory.databinding.FragmentCropfieldFitanAddBindingImpl;
import ru.beltarel.agrohistory.databinding.FragmentCropfieldFitanAddBindingLandImpl;
import ru.beltarel.agrohistory.databinding.FragmentFitanTaskAddBindingImpl;
import ru.beltarel.agrohistory.databinding.FragmentQualityEvaluationAddBindingImpl;
import ru.beltarel.agrohistory.databinding.FragmentStockDetailsBindingImpl;
import ru.beltarel.agrohistory.databinding.FragmentWriteoffAddBindingImpl;
import ru.beltarel.agrohistory.databinding.FragmentWriteoffAddBindingLandImpl;
import ru.beltarel.agrohistory.databinding.GardeningRowListItemBindingImpl;
import ru.beltarel.agrohistory.databinding.GardeningSectionListItemBindingImpl;
import ru.beltarel.agrohistory.databinding.ImageHorizontalListItemBindingImpl;
import ru.beltarel.agrohistory.databinding.InventoryRequestListItemBindingImpl;
import ru.beltarel.agrohistory.databinding.LayerEditLayoutBindingImpl;
import ru.beltarel.agrohistory.databinding.LayoutInventoryRequestBindingImpl;
import ru.beltarel.agrohistory.databinding.OptionCriterionLayoutBindingImpl;
import ru.beltarel.agrohistory.databinding.QrItemBindingImpl;
import ru.beltarel.agrohistory.databinding.QualityEvaluationListItemBindingImpl;
import ru.beltarel.agrohistory.databinding.ResItemBindingImpl;
import ru.beltarel.agrohistory.databinding.ResourceConsignmentSpinnerItemBindingImpl;
import ru.beltarel.agrohistory.databinding.ResourceSpinnerItemBindingImpl;
import ru.beltarel.agrohistory.databinding.SearchableSpinnerItemBindingImpl;
import ru.beltarel.agrohistory.databinding.SearchableSpinnerItemFormattedTextBindingImpl;
import ru.beltarel.agrohistory.databinding.SearchableSpinnerItemWithActionsBindingImpl;
import ru.beltarel.agrohistory.databinding.SpinnerItemBindingImpl;
import ru.beltarel.agrohistory.databinding.SubfragmentAgroperInfoBindingImpl;
import ru.beltarel.agrohistory.databinding.SubfragmentConsignmentItemsBindingImpl;
import ru.beltarel.agrohistory.databinding.SubfragmentConsignmentParamsBindingImpl;
import ru.beltarel.agrohistory.databinding.SubfragmentCropfieldInfoBindingImpl;
import ru.beltarel.agrohistory.databinding.SubfragmentFieldImageBindingImpl;
import ru.beltarel.agrohistory.databinding.SubfragmentFitanAddBindingImpl;
import ru.beltarel.agrohistory.databinding.SubfragmentQualityEvaluationBindingImpl;
import ru.beltarel.agrohistory.databinding.SubfragmentWriteoffItemsBindingImpl;
import ru.beltarel.agrohistory.databinding.SubfragmentWriteoffParamsBindingImpl;
import ru.beltarel.agrohistory.databinding.ValueCriterionLayoutBindingImpl;
import ru.beltarel.agrohistory.databinding.ValueEditWithTitleLayoutType2BindingImpl;
import ru.beltarel.agrohistory.databinding.ValueWithTitleLayoutBindingImpl;
import ru.beltarel.agrohistory.databinding.ValueWithTitleLayoutType2BindingImpl;
import ru.beltarel.agrohistory.databinding.VarietySpinnerItemBindingImpl;
import ru.beltarel.agrohistory.databinding.WriteoffListItemBindingImpl;

/**
 * Extends the library DataBinderMapper and overrides its lookup methods. It holds no instance
 * state, so every instance answers every call the same way and one instance can serve any number
 * of callers.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Local numbers run densely from 1 to 59 in alphabetical order of the layout file names. They
   * start at 1 because SparseIntArray.get returns 0 for an absent key, and getDataBinder reads 0
   * as "layout not handled here".
   */
  private static final int LAYOUT_AGROPERLISTITEM = 1;

  private static final int LAYOUT_CADASTERLISTITEM = 2;

  private static final int LAYOUT_COMBINATION = 3;

  private static final int LAYOUT_COMBINATIONRESOURCE = 4;

  private static final int LAYOUT_COMMENTITEM = 5;

  private static final int LAYOUT_CONSIGNMENTDETAILEDINFOLISTITEM = 6;

  private static final int LAYOUT_CONSIGNMENTITEM = 7;

  private static final int LAYOUT_CONSIGNMENTLISTITEM = 8;

  private static final int LAYOUT_CONSUMPTION = 9;

  /**
   * Two binding classes, a default one and a landscape one, sit behind this single number, because
   * both variants share R.layout.cropfield_dialog. The variant is chosen later from the view tag,
   * not from this constant.
   */
  private static final int LAYOUT_CROPFIELDDIALOG = 10;

  private static final int LAYOUT_CROPFIELDLISTITEM = 11;

  private static final int LAYOUT_CROPFIELDSTATEITEM = 12;

  private static final int LAYOUT_CROPROTATIONLISTITEM = 13;

  private static final int LAYOUT_CULTURESPINNERITEM = 14;

  private static final int LAYOUT_CULTURESTAGESPINNERITEM = 15;

  private static final int LAYOUT_FITANDISEASEVERMINWEEDLISTITEM = 16;

  private static final int LAYOUT_FITANLISTPARAMLAYOUT = 17;

  private static final int LAYOUT_FITANPARAMLAYOUT = 18;

  private static final int LAYOUT_FITANTASKLISTITEM = 19;

  private static final int LAYOUT_FITANTASKPARAMLAYOUT = 20;

  /**
   * Also backs a default and a landscape binding class under one number; the
   * LAYOUT_FRAGMENTCONSIGNMENTADD case tells them apart by tag prefix.
   */
  private static final int LAYOUT_FRAGMENTCONSIGNMENTADD = 21;

  private static final int LAYOUT_FRAGMENTCROPFIELDAGROPERCARD = 22;

  /**
   * One of the five two-variant layouts: the default and landscape bindings share this number.
   */
  private static final int LAYOUT_FRAGMENTCROPFIELDCARD = 23;

  /**
   * Two-variant layout as well; its case tests the default tag before the landscape one.
   */
  private static final int LAYOUT_FRAGMENTCROPFIELDFITANADD = 24;

  private static final int LAYOUT_FRAGMENTFITANTASKADD = 25;

  private static final int LAYOUT_FRAGMENTQUALITYEVALUATIONADD = 26;

  private static final int LAYOUT_FRAGMENTSTOCKDETAILS = 27;

  /**
   * Last of the five two-variant layouts; like the one at 24, its case checks the default tag
   * first.
   */
  private static final int LAYOUT_FRAGMENTWRITEOFFADD = 28;

  private static final int LAYOUT_GARDENINGROWLISTITEM = 29;

  private static final int LAYOUT_GARDENINGSECTIONLISTITEM = 30;

  private static final int LAYOUT_IMAGEHORIZONTALLISTITEM = 31;

  private static final int LAYOUT_INVENTORYREQUESTLISTITEM = 32;

  private static final int LAYOUT_LAYEREDITLAYOUT = 33;

  private static final int LAYOUT_LAYOUTINVENTORYREQUEST = 34;

  private static final int LAYOUT_OPTIONCRITERIONLAYOUT = 35;

  private static final int LAYOUT_QRITEM = 36;

  private static final int LAYOUT_QUALITYEVALUATIONLISTITEM = 37;

  private static final int LAYOUT_RESITEM = 38;

  private static final int LAYOUT_RESOURCECONSIGNMENTSPINNERITEM = 39;

  private static final int LAYOUT_RESOURCESPINNERITEM = 40;

  private static final int LAYOUT_SEARCHABLESPINNERITEM = 41;

  private static final int LAYOUT_SEARCHABLESPINNERITEMFORMATTEDTEXT = 42;

  private static final int LAYOUT_SEARCHABLESPINNERITEMWITHACTIONS = 43;

  private static final int LAYOUT_SPINNERITEM = 44;

  /**
   * Local numbers 45 to 53 belong to the subfragment layouts. Numbers 45 to 50 fall in the first
   * block and 51 to 53 in the second, so the subfragment cases are split across both helper
   * switches.
   */
  private static final int LAYOUT_SUBFRAGMENTAGROPERINFO = 45;

  private static final int LAYOUT_SUBFRAGMENTCONSIGNMENTITEMS = 46;

  private static final int LAYOUT_SUBFRAGMENTCONSIGNMENTPARAMS = 47;

  private static final int LAYOUT_SUBFRAGMENTCROPFIELDINFO = 48;

  private static final int LAYOUT_SUBFRAGMENTFIELDIMAGE = 49;

  /**
   * 50 is the last number served by internalGetViewDataBinding0, since (50 - 1) / 50 = 0.
   */
  private static final int LAYOUT_SUBFRAGMENTFITANADD = 50;

  /**
   * 51 is the first number routed to internalGetViewDataBinding1, since (51 - 1) / 50 = 1. If the
   * numbering shifts, each case must sit in the helper for its block. A case left in the wrong
   * switch matches nothing, and getDataBinder returns null for that layout.
   */
  private static final int LAYOUT_SUBFRAGMENTQUALITYEVALUATION = 51;

  private static final int LAYOUT_SUBFRAGMENTWRITEOFFITEMS = 52;

  private static final int LAYOUT_SUBFRAGMENTWRITEOFFPARAMS = 53;

  /**
   * From this number up to 59, every layout is handled by the second helper.
   */
  private static final int LAYOUT_VALUECRITERIONLAYOUT = 54;

  private static final int LAYOUT_VALUEEDITWITHTITLELAYOUTTYPE2 = 55;

  private static final int LAYOUT_VALUEWITHTITLELAYOUT = 56;

  private static final int LAYOUT_VALUEWITHTITLELAYOUTTYPE2 = 57;

  private static final int LAYOUT_VARIETYSPINNERITEM = 58;

  /**
   * 59 is the highest local number. It equals the capacity given to INTERNAL_LAYOUT_ID_LOOKUP, and
   * the second helper serves it because (59 - 1) / 50 = 1.
   */
  private static final int LAYOUT_WRITEOFFLISTITEM = 59;

  /**
   * Keyed by R.layout resource id, with the local number as the value. get(layoutId) yields 0 for
   * any id not put below, and both getDataBinder overloads treat 0 as unknown. The 59 is only an
   * initial capacity, not a limit on entries.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(59);

  static {
    // The static block runs once when the class is initialized, before any method of an instance
    // can run, so every lookup sees the full table. Each R.layout id is put once; landscape
    // variants need no row of their own because they share the default variant's id.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.agroper_list_item, LAYOUT_AGROPERLISTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.cadaster_list_item, LAYOUT_CADASTERLISTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.combination, LAYOUT_COMBINATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.combination_resource, LAYOUT_COMBINATIONRESOURCE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.comment_item, LAYOUT_COMMENTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.consignment_detailed_info_list_item, LAYOUT_CONSIGNMENTDETAILEDINFOLISTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.consignment_item, LAYOUT_CONSIGNMENTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.consignment_list_item, LAYOUT_CONSIGNMENTLISTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.consumption, LAYOUT_CONSUMPTION);
    // This single row covers both the default and the landscape cropfield_dialog files, since both
    // resolve to the same R.layout id.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.cropfield_dialog, LAYOUT_CROPFIELDDIALOG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.cropfield_list_item, LAYOUT_CROPFIELDLISTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.cropfield_state_item, LAYOUT_CROPFIELDSTATEITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.croprotation_list_item, LAYOUT_CROPROTATIONLISTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.culture_spinner_item, LAYOUT_CULTURESPINNERITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.culture_stage_spinner_item, LAYOUT_CULTURESTAGESPINNERITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fitan_disease_vermin_weed_list_item, LAYOUT_FITANDISEASEVERMINWEEDLISTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fitan_list_param_layout, LAYOUT_FITANLISTPARAMLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fitan_param_layout, LAYOUT_FITANPARAMLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fitan_task_list_item, LAYOUT_FITANTASKLISTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fitan_task_param_layout, LAYOUT_FITANTASKPARAMLAYOUT);
    // One row serves both fragment_consignment_add variants, as with cropfield_dialog.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_consignment_add, LAYOUT_FRAGMENTCONSIGNMENTADD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_cropfield_agroper_card, LAYOUT_FRAGMENTCROPFIELDAGROPERCARD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_cropfield_card, LAYOUT_FRAGMENTCROPFIELDCARD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_cropfield_fitan_add, LAYOUT_FRAGMENTCROPFIELDFITANADD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_fitan_task_add, LAYOUT_FRAGMENTFITANTASKADD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_quality_evaluation_add, LAYOUT_FRAGMENTQUALITYEVALUATIONADD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_stock_details, LAYOUT_FRAGMENTSTOCKDETAILS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_writeoff_add, LAYOUT_FRAGMENTWRITEOFFADD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.gardening_row_list_item, LAYOUT_GARDENINGROWLISTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.gardening_section_list_item, LAYOUT_GARDENINGSECTIONLISTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.image_horizontal_list_item, LAYOUT_IMAGEHORIZONTALLISTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.inventory_request_list_item, LAYOUT_INVENTORYREQUESTLISTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layer_edit_layout, LAYOUT_LAYEREDITLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_inventory_request, LAYOUT_LAYOUTINVENTORYREQUEST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.option_criterion_layout, LAYOUT_OPTIONCRITERIONLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.qr_item, LAYOUT_QRITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.quality_evaluation_list_item, LAYOUT_QUALITYEVALUATIONLISTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.res_item, LAYOUT_RESITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.resource_consignment_spinner_item, LAYOUT_RESOURCECONSIGNMENTSPINNERITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.resource_spinner_item, LAYOUT_RESOURCESPINNERITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.searchable_spinner_item, LAYOUT_SEARCHABLESPINNERITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.searchable_spinner_item_formatted_text, LAYOUT_SEARCHABLESPINNERITEMFORMATTEDTEXT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.searchable_spinner_item_with_actions, LAYOUT_SEARCHABLESPINNERITEMWITHACTIONS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.spinner_item, LAYOUT_SPINNERITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.subfragment_agroper_info, LAYOUT_SUBFRAGMENTAGROPERINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.subfragment_consignment_items, LAYOUT_SUBFRAGMENTCONSIGNMENTITEMS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.subfragment_consignment_params, LAYOUT_SUBFRAGMENTCONSIGNMENTPARAMS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.subfragment_cropfield_info, LAYOUT_SUBFRAGMENTCROPFIELDINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.subfragment_field_image, LAYOUT_SUBFRAGMENTFIELDIMAGE);
    // Last row of the first block, local number 50.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.subfragment_fitan_add, LAYOUT_SUBFRAGMENTFITANADD);
    // First row of the second block, local number 51.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.subfragment_quality_evaluation, LAYOUT_SUBFRAGMENTQUALITYEVALUATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.subfragment_writeoff_items, LAYOUT_SUBFRAGMENTWRITEOFFITEMS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.subfragment_writeoff_params, LAYOUT_SUBFRAGMENTWRITEOFFPARAMS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.value_criterion_layout, LAYOUT_VALUECRITERIONLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.value_edit_with_title_layout_type_2, LAYOUT_VALUEEDITWITHTITLELAYOUTTYPE2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.value_with_title_layout, LAYOUT_VALUEWITHTITLELAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.value_with_title_layout_type_2, LAYOUT_VALUEWITHTITLELAYOUTTYPE2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.variety_spinner_item, LAYOUT_VARIETYSPINNERITEM);
    // The last put covers local number 59, giving 59 rows, one for each constant above. A constant
    // left out here would make its layout resolve to 0, so getDataBinder would return null for it.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.writeoff_list_item, LAYOUT_WRITEOFFLISTITEM);
  }

  private final ViewDataBinding internalGetViewDataBinding0(DataBindingComponent component, View view, int localizedLayoutId, Object tag) {
    switch(localizedLayoutId) {
      case  LAYOUT_AGROPERLISTITEM: {
        // For example, the tag "layout/agroper_list_item_0" yields an AgroperListItemBindingImpl.
        // A tag naming another layout, such as "layout/comment_item_0", throws instead of building
        // a class meant for different views.
        if ("layout/agroper_list_item_0".equals(tag)) {
          return new AgroperListItemBindingImpl(component, view);
        }
        // The message appends the received tag through string concatenation. getDataBinder has
        // already rejected a null tag before calling this helper.
        throw new IllegalArgumentException("The tag for agroper_list_item is invalid. Received: " + tag);
      }
      case  LAYOUT_CADASTERLISTITEM: {
        if ("layout/cadaster_list_item_0".equals(tag)) {
          return new CadasterListItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for cadaster_list_item is invalid. Received: " + tag);
      }
      case  LAYOUT_COMBINATION: {
        if ("layout/combination_0".equals(tag)) {
          return new CombinationBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for combination is invalid. Received: " + tag);
      }
      case  LAYOUT_COMBINATIONRESOURCE: {
        if ("layout/combination_resource_0".equals(tag)) {
          return new CombinationResourceBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for combination_resource is invalid. Received: " + tag);
      }
      case  LAYOUT_COMMENTITEM: {
        if ("layout/comment_item_0".equals(tag)) {
          return new CommentItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for comment_item is invalid. Received: " + tag);
      }
      case  LAYOUT_CONSIGNMENTDETAILEDINFOLISTITEM: {
        if ("layout/consignment_detailed_info_list_item_0".equals(tag)) {
          return new ConsignmentDetailedInfoListItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for consignment_detailed_info_list_item is invalid. Received: " + tag);
      }
      case  LAYOUT_CONSIGNMENTITEM: {
        if ("layout/consignment_item_0".equals(tag)) {
          return new ConsignmentItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for consignment_item is invalid. Received: " + tag);
      }
      case  LAYOUT_CONSIGNMENTLISTITEM: {
        if ("layout/consignment_list_item_0".equals(tag)) {
          return new ConsignmentListItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for consignment_list_item is invalid. Received: " + tag);
      }
      case  LAYOUT_CONSUMPTION: {
        if ("layout/consumption_0".equals(tag)) {
          return new ConsumptionBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for consumption is invalid. Received: " + tag);
      }
      case  LAYOUT_CROPFIELDDIALOG: {
        // This one number accepts two tags: the landscape tag selects
        // CropfieldDialogBindingLandImpl and the default tag selects CropfieldDialogBindingImpl.
        // The two strings differ in their folder prefix, so the order of the checks does not
        // change which class is returned.
        if ("layout-land/cropfield_dialog_0".equals(tag)) {
          return new CropfieldDialogBindingLandImpl(component, view);
        }
        // Reached only when the tag is not the landscape one; any tag other than these two falls
        // through to the throw below.
        if ("layout/cropfield_dialog_0".equals(tag)) {
          return new CropfieldDialogBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for cropfield_dialog is invalid. Received: " + tag);
      }
      case  LAYOUT_CROPFIELDLISTITEM: {
        if ("layout/cropfield_list_item_0".equals(tag)) {
          return new CropfieldListItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for cropfield_list_item is invalid. Received: " + tag);
      }
      case  LAYOUT_CROPFIELDSTATEITEM: {
        if ("layout/cropfield_state_item_0".equals(tag)) {
          return new CropfieldStateItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for cropfield_state_item is invalid. Received: " + tag);
      }
      case  LAYOUT_CROPROTATIONLISTITEM: {
        if ("layout/croprotation_list_item_0".equals(tag)) {
          return new CroprotationListItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for croprotation_list_item is invalid. Received: " + tag);
      }
      case  LAYOUT_CULTURESPINNERITEM: {
        if ("layout/culture_spinner_item_0".equals(tag)) {
          return new CultureSpinnerItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for culture_spinner_item is invalid. Received: " + tag);
      }
      case  LAYOUT_CULTURESTAGESPINNERITEM: {
        if ("layout/culture_stage_spinner_item_0".equals(tag)) {
          return new CultureStageSpinnerItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for culture_stage_spinner_item is invalid. Received: " + tag);
      }
      case  LAYOUT_FITANDISEASEVERMINWEEDLISTITEM: {
        if ("layout/fitan_disease_vermin_weed_list_item_0".equals(tag)) {
          return new FitanDiseaseVerminWeedListItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fitan_disease_vermin_weed_list_item is invalid. Received: " + tag);
      }
      case  LAYOUT_FITANLISTPARAMLAYOUT: {
        if ("layout/fitan_list_param_layout_0".equals(tag)) {
          return new FitanListParamLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fitan_list_param_layout is invalid. Received: " + tag);
      }
      case  LAYOUT_FITANPARAMLAYOUT: {
        if ("layout/fitan_param_layout_0".equals(tag)) {
          return new FitanParamLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fitan_param_layout is invalid. Received: " + tag);
      }
      case  LAYOUT_FITANTASKLISTITEM: {
        if ("layout/fitan_task_list_item_0".equals(tag)) {
          return new FitanTaskListItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fitan_task_list_item is invalid. Received: " + tag);
      }
      case  LAYOUT_FITANTASKPARAMLAYOUT: {
        if ("layout/fitan_task_param_layout_0".equals(tag)) {
          return new FitanTaskParamLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fitan_task_param_layout is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTCONSIGNMENTADD: {
        // Same two-variant pattern: the "layout-land/" prefix gives
        // FragmentConsignmentAddBindingLandImpl, the "layout/" prefix gives
        // FragmentConsignmentAddBindingImpl, and any other tag throws.
        if ("layout-land/fragment_consignment_add_0".equals(tag)) {
          return new FragmentConsignmentAddBindingLandImpl(component, view);
        }
        if ("layout/fragment_consignment_add_0".equals(tag)) {
          return new FragmentConsignmentAddBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_consignment_add is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTCROPFIELDAGROPERCARD: {
        if ("layout/fragment_cropfield_agroper_card_0".equals(tag)) {
          return new FragmentCropfieldAgroperCardBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_cropfield_agroper_card is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTCROPFIELDCARD: {
        // Landscape tag first, then default, as for the two layouts above; each tag maps to its
        // own BindingImpl class.
        if ("layout-land/fragment_cropfield_card_0".equals(tag)) {
          return new FragmentCropfieldCardBindingLandImpl(component, view);
        }
        if ("layout/fragment_cropfield_card_0".equals(tag)) {
          return new FragmentCropfieldCardBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_cropfield_card is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTCROPFIELDFITANADD: {
        // This case tests the default tag before the landscape one, the reverse of the earlier
        // two-variant cases. Because the strings are distinct, either order returns the same class
        // for a given tag.
        if ("layout/fragment_cropfield_fitan_add_0".equals(tag)) {
          return new FragmentCropfieldFitanAddBindingImpl(component, view);
        }
        if ("layout-land/fragment_cropfield_fitan_add_0".equals(tag)) {
          return new FragmentCropfieldFitanAddBindingLandImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_cropfield_fitan_add is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTFITANTASKADD: {
        if ("layout/fragment_fitan_task_add_0".equals(tag)) {
          return new FragmentFitanTaskAddBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_fitan_task_add is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTQUALITYEVALUATIONADD: {
        if ("layout/fragment_quality_evaluation_add_0".equals(tag)) {
          return new FragmentQualityEvaluationAddBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_quality_evaluation_add is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTSTOCKDETAILS: {
        if ("layout/fragment_stock_details_0".equals(tag)) {
          return new FragmentStockDetailsBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_stock_details is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTWRITEOFFADD: {
        // Default tag first here too. FragmentWriteoffAddBindingLandImpl is returned only for the
        // exact "layout-land/" tag.
        if ("layout/fragment_writeoff_add_0".equals(tag)) {
          return new FragmentWriteoffAddBindingImpl(component, view);
        }
        if ("layout-land/fragment_writeoff_add_0".equals(tag)) {
          return new FragmentWriteoffAddBindingLandImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_writeoff_add is invalid. Received: " + tag);
      }
      case  LAYOUT_GARDENINGROWLISTITEM: {
        if ("layout/gardening_row_list_item_0".equals(tag)) {
          return new GardeningRowListItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for gardening_row_list_item is invalid. Received: " + tag);
      }
      case  LAYOUT_GARDENINGSECTIONLISTITEM: {
        if ("layout/gardening_section_list_item_0".equals(tag)) {
          return new GardeningSectionListItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for gardening_section_list_item is invalid. Received: " + tag);
      }
      case  LAYOUT_IMAGEHORIZONTALLISTITEM: {
        if ("layout/image_horizontal_list_item_0".equals(tag)) {
          return new ImageHorizontalListItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for image_horizontal_list_item is invalid. Received: " + tag);
      }
      case  LAYOUT_INVENTORYREQUESTLISTITEM: {
        if ("layout/inventory_request_list_item_0".equals(tag)) {
          return new InventoryRequestListItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for inventory_request_list_item is invalid. Received: " + tag);
      }
      case  LAYOUT_LAYEREDITLAYOUT: {
        if ("layout/layer_edit_layout_0".equals(tag)) {
          return new LayerEditLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for layer_edit_layout is invalid. Received: " + tag);
      }
      case  LAYOUT_LAYOUTINVENTORYREQUEST: {
        if ("layout/layout_inventory_request_0".equals(tag)) {
          return new LayoutInventoryRequestBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for layout_inventory_request is invalid. Received: " + tag);
      }
      case  LAYOUT_OPTIONCRITERIONLAYOUT: {
        if ("layout/option_criterion_layout_0".equals(tag)) {
          return new OptionCriterionLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for option_criterion_layout is invalid. Received: " + tag);
      }
      case  LAYOUT_QRITEM: {
        if ("layout/qr_item_0".equals(tag)) {
          return new QrItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for qr_item is invalid. Received: " + tag);
      }
      case  LAYOUT_QUALITYEVALUATIONLISTITEM: {
        if ("layout/quality_evaluation_list_item_0".equals(tag)) {
          return new QualityEvaluationListItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for quality_evaluation_list_item is invalid. Received: " + tag);
      }
      case  LAYOUT_RESITEM: {
        if ("layout/res_item_0".equals(tag)) {
          return new ResItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for res_item is invalid. Received: " + tag);
      }
      case  LAYOUT_RESOURCECONSIGNMENTSPINNERITEM: {
        if ("layout/resource_consignment_spinner_item_0".equals(tag)) {
          return new ResourceConsignmentSpinnerItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for resource_consignment_spinner_item is invalid. Received: " + tag);
      }
      case  LAYOUT_RESOURCESPINNERITEM: {
        if ("layout/resource_spinner_item_0".equals(tag)) {
          return new ResourceSpinnerItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for resource_spinner_item is invalid. Received: " + tag);
      }
      case  LAYOUT_SEARCHABLESPINNERITEM: {
        if ("layout/searchable_spinner_item_0".equals(tag)) {
          return new SearchableSpinnerItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for searchable_spinner_item is invalid. Received: " + tag);
      }
      case  LAYOUT_SEARCHABLESPINNERITEMFORMATTEDTEXT: {
        if ("layout/searchable_spinner_item_formatted_text_0".equals(tag)) {
          return new SearchableSpinnerItemFormattedTextBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for searchable_spinner_item_formatted_text is invalid. Received: " + tag);
      }
      case  LAYOUT_SEARCHABLESPINNERITEMWITHACTIONS: {
        if ("layout/searchable_spinner_item_with_actions_0".equals(tag)) {
          return new SearchableSpinnerItemWithActionsBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for searchable_spinner_item_with_actions is invalid. Received: " + tag);
      }
      case  LAYOUT_SPINNERITEM: {
        if ("layout/spinner_item_0".equals(tag)) {
          return new SpinnerItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for spinner_item is invalid. Received: " + tag);
      }
      case  LAYOUT_SUBFRAGMENTAGROPERINFO: {
        if ("layout/subfragment_agroper_info_0".equals(tag)) {
          return new SubfragmentAgroperInfoBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for subfragment_agroper_info is invalid. Received: " + tag);
      }
      case  LAYOUT_SUBFRAGMENTCONSIGNMENTITEMS: {
        if ("layout/subfragment_consignment_items_0".equals(tag)) {
          return new SubfragmentConsignmentItemsBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for subfragment_consignment_items is invalid. Received: " + tag);
      }
      case  LAYOUT_SUBFRAGMENTCONSIGNMENTPARAMS: {
        if ("layout/subfragment_consignment_params_0".equals(tag)) {
          return new SubfragmentConsignmentParamsBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for subfragment_consignment_params is invalid. Received: " + tag);
      }
      case  LAYOUT_SUBFRAGMENTCROPFIELDINFO: {
        if ("layout/subfragment_cropfield_info_0".equals(tag)) {
          return new SubfragmentCropfieldInfoBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for subfragment_cropfield_info is invalid. Received: " + tag);
      }
      case  LAYOUT_SUBFRAGMENTFIELDIMAGE: {
        if ("layout/subfragment_field_image_0".equals(tag)) {
          return new SubfragmentFieldImageBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for subfragment_field_image is invalid. Received: " + tag);
      }
      case  LAYOUT_SUBFRAGMENTFITANADD: {
        // Local number 50, the last case of this switch; number 51 onward lives in the second
        // helper.
        if ("layout/subfragment_fitan_add_0".equals(tag)) {
          return new SubfragmentFitanAddBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for subfragment_fitan_add is invalid. Received: " + tag);
      }
    }
    // Reached only when localizedLayoutId matches no case above, meaning a number outside 1 to 50.
    // getDataBinder passes this null on to its caller.
    return null;
  }

  /**
   * Builds the binding for local numbers 51 through 59, the second block of 50, using the same tag
   * check and exception as the first helper. None of these nine layouts has a landscape variant,
   * so each case accepts exactly one tag string.
   */
  private final ViewDataBinding internalGetViewDataBinding1(DataBindingComponent component, View view, int localizedLayoutId, Object tag) {
    switch(localizedLayoutId) {
      case  LAYOUT_SUBFRAGMENTQUALITYEVALUATION: {
        // For local number 51 the only accepted tag is "layout/subfragment_quality_evaluation_0";
        // anything else throws.
        if ("layout/subfragment_quality_evaluation_0".equals(tag)) {
          return new SubfragmentQualityEvaluationBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for subfragment_quality_evaluation is invalid. Received: " + tag);
      }
      case  LAYOUT_SUBFRAGMENTWRITEOFFITEMS: {
        if ("layout/subfragment_writeoff_items_0".equals(tag)) {
          return new SubfragmentWriteoffItemsBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for subfragment_writeoff_items is invalid. Received: " + tag);
      }
      case  LAYOUT_SUBFRAGMENTWRITEOFFPARAMS: {
        if ("layout/subfragment_writeoff_params_0".equals(tag)) {
          return new SubfragmentWriteoffParamsBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for subfragment_writeoff_params is invalid. Received: " + tag);
      }
      case  LAYOUT_VALUECRITERIONLAYOUT: {
        if ("layout/value_criterion_layout_0".equals(tag)) {
          return new ValueCriterionLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for value_criterion_layout is invalid. Received: " + tag);
      }
      case  LAYOUT_VALUEEDITWITHTITLELAYOUTTYPE2: {
        if ("layout/value_edit_with_title_layout_type_2_0".equals(tag)) {
          return new ValueEditWithTitleLayoutType2BindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for value_edit_with_title_layout_type_2 is invalid. Received: " + tag);
      }
      case  LAYOUT_VALUEWITHTITLELAYOUT: {
        if ("layout/value_with_title_layout_0".equals(tag)) {
          return new ValueWithTitleLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for value_with_title_layout is invalid. Received: " + tag);
      }
      case  LAYOUT_VALUEWITHTITLELAYOUTTYPE2: {
        if ("layout/value_with_title_layout_type_2_0".equals(tag)) {
          return new ValueWithTitleLayoutType2BindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for value_with_title_layout_type_2 is invalid. Received: " + tag);
      }
      case  LAYOUT_VARIETYSPINNERITEM: {
        if ("layout/variety_spinner_item_0".equals(tag)) {
          return new VarietySpinnerItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for variety_spinner_item is invalid. Received: " + tag);
      }
      case  LAYOUT_WRITEOFFLISTITEM: {
        // Local number 59, the highest in the table; with no further case, numbers past 59 reach
        // the null below.
        if ("layout/writeoff_list_item_0".equals(tag)) {
          return new WriteoffListItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for writeoff_list_item is invalid. Received: " + tag);
      }
    }
    // Numbers 1 to 50 would end here, but getDataBinder never sends them, because its block index
    // routes them to the first helper.
    return null;
  }

  /**
   * Turns layoutId into a local number. 0 means the layout is not in this mapper, and the method
   * then returns null without reading the view. For a known layout, the view's tag must be
   * non-null, or a RuntimeException is thrown. A non-null but wrong tag makes the chosen helper
   * throw IllegalArgumentException. The tag is read once here and passed to the helper.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For example, R.layout.writeoff_list_item maps to 59 and R.layout.agroper_list_item maps to
    // 1. Any id absent from the static table maps to 0.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the tag on the view passed in is read. A view whose tag is not its layout's own tag
      // string makes the helper throw, so callers must pass the view that carries that tag.
      final Object tag = view.getTag();
      if(tag == null) {
        // IllegalArgumentException is itself a RuntimeException, so catching RuntimeException
        // covers both a missing tag and a wrong one.
        throw new RuntimeException("view must have a tag");
      }
      // layouts are handled by helper methods in blocks of 50
      int index = (localizedLayoutId - 1) / 50;
      // With 59 layouts only indexes 0 and 1 occur. A local number above 100 would give index 2,
      // match no case and fall through to null, so it would need a third helper.
      switch(index) {
        case 0: {
          return internalGetViewDataBinding0(component, view, localizedLayoutId, tag);
        }
        case 1: {
          return internalGetViewDataBinding1(component, view, localizedLayoutId, tag);
        }
      }
    }
    // Reached for layout ids missing from INTERNAL_LAYOUT_ID_LOOKUP, whose local number is 0.
    return null;
  }

  /**
   * Overload for a layout whose content spans several root views. A null or empty array returns
   * null at once. For a layout in the table, it only checks that the first view carries a tag and
   * throws RuntimeException when it does not. No binding is built on any path, so the result is
   * null whenever the method returns.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    // Same resource-id lookup as the single-view overload; 0 skips the tag check entirely.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only views[0] is inspected; the tags of the other views in the array are not read.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    // Returned both for unknown layouts and for known ones whose first view has a tag.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag returns 0 directly. HashMap would also accept the null key and miss, so this
    // gives the same result without touching the map.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // Auto-unboxing a null Integer would throw NullPointerException, so the ternary substitutes 0
    // before the value becomes the int return.
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // The fully qualified name is required because that mapper's simple name,
    // DataBinderMapperImpl, is the same as this class's own.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Holder for the variable-id table. As a nested static class, its static initializer runs on the
   * first access to sKeys, which is the first convertBrIdToString call, not when the outer class
   * loads. The capacity of 56 matches ids 0 through 55.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(56);

    static {
      sKeys.put(0, "_all");
      // After "_all" at 0, the names follow in alphabetical order with consecutive ids.
      sKeys.put(1, "agroper");
      sKeys.put(2, "amountCoefficient");
      sKeys.put(3, "approvingEnabled");
      sKeys.put(4, "byRecommendation");
      sKeys.put(5, "cadaster");
      sKeys.put(6, "checked");
      sKeys.put(7, "color");
      sKeys.put(8, "columnCount");
      sKeys.put(9, "combination");
      sKeys.put(10, "comment");
      sKeys.put(11, "compactMode");
      sKeys.put(12, "consignment");
      sKeys.put(13, "consumption");
      sKeys.put(14, "criterion");
      sKeys.put(15, "criterionValue");
      sKeys.put(16, "cropfield");
      sKeys.put(17, "croprotation");
      sKeys.put(18, "culture");
      sKeys.put(19, "deadline");
      sKeys.put(20, "editMode");
      sKeys.put(21, "enableUnscheduled");
      sKeys.put(22, "fitanTask");
      sKeys.put(23, "gardeningRow");
      sKeys.put(24, "gardeningSection");
      sKeys.put(25, "gardeningVariety");
      sKeys.put(26, "height");
      sKeys.put(27, "hint");
      sKeys.put(28, "inlinePictures");
      sKeys.put(29, "isConsumption");
      sKeys.put(30, "isEdit");
      sKeys.put(31, "isEditing");
      sKeys.put(32, "isSelected");
      sKeys.put(33, "item");
      sKeys.put(34, "itemData");
      sKeys.put(35, "layer");
      sKeys.put(36, "mode");
      sKeys.put(37, "padding");
      sKeys.put(38, "param");
      sKeys.put(39, "qe");
      sKeys.put(40, "qr");
      sKeys.put(41, "readOnly");
      sKeys.put(42, "request");
      sKeys.put(43, "resource");
      sKeys.put(44, "section");
      sKeys.put(45, "stage");
      sKeys.put(46, "state");
      sKeys.put(47, "template");
      sKeys.put(48, "text");
      sKeys.put(49, "title");
      sKeys.put(50, "typeString");
      sKeys.put(51, "value");
      sKeys.put(52, "variety");
      sKeys.put(53, "vm");
      sKeys.put(54, "writeoff");
      // 55 is the largest id, so every id from 0 to 55 has exactly one name and no gaps occur.
      sKeys.put(55, "writeoffListMode");
    }
  }

  /**
   * Holder for the tag-to-layout map, initialized by the first getLayoutId call with a non-null
   * tag. It holds 64 keys: one "layout/" tag for each of the 59 layouts plus five "layout-land/"
   * tags. Each pair of variant tags shares one value.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(64);

    static {
      sKeys.put("layout/agroper_list_item_0", R.layout.agroper_list_item);
      sKeys.put("layout/cadaster_list_item_0", R.layout.cadaster_list_item);
      sKeys.put("layout/combination_0", R.layout.combination);
      sKeys.put("layout/combination_resource_0", R.layout.combination_resource);
      sKeys.put("layout/comment_item_0", R.layout.comment_item);
      sKeys.put("layout/consignment_detailed_info_list_item_0", R.layout.consignment_detailed_info_list_item);
      sKeys.put("layout/consignment_item_0", R.layout.consignment_item);
      sKeys.put("layout/consignment_list_item_0", R.layout.consignment_list_item);
      sKeys.put("layout/consumption_0", R.layout.consumption);
      // Both cropfield_dialog tags map to the same id. Listing the landscape key first has no
      // effect on HashMap lookups.
      sKeys.put("layout-land/cropfield_dialog_0", R.layout.cropfield_dialog);
      sKeys.put("layout/cropfield_dialog_0", R.layout.cropfield_dialog);
      sKeys.put("layout/cropfield_list_item_0", R.layout.cropfield_list_item);
      sKeys.put("layout/cropfield_state_item_0", R.layout.cropfield_state_item);
      sKeys.put("layout/croprotation_list_item_0", R.layout.croprotation_list_item);
      sKeys.put("layout/culture_spinner_item_0", R.layout.culture_spinner_item);
      sKeys.put("layout/culture_stage_spinner_item_0", R.layout.culture_stage_spinner_item);
      sKeys.put("layout/fitan_disease_vermin_weed_list_item_0", R.layout.fitan_disease_vermin_weed_list_item);
      sKeys.put("layout/fitan_list_param_layout_0", R.layout.fitan_list_param_layout);
      sKeys.put("layout/fitan_param_layout_0", R.layout.fitan_param_layout);
      sKeys.put("layout/fitan_task_list_item_0", R.layout.fitan_task_list_item);
      sKeys.put("layout/fitan_task_param_layout_0", R.layout.fitan_task_param_layout);
      // Landscape and default fragment_consignment_add tags both resolve to
      // R.layout.fragment_consignment_add.
      sKeys.put("layout-land/fragment_consignment_add_0", R.layout.fragment_consignment_add);
      sKeys.put("layout/fragment_consignment_add_0", R.layout.fragment_consignment_add);
      sKeys.put("layout/fragment_cropfield_agroper_card_0", R.layout.fragment_cropfield_agroper_card);
      // Same sharing for fragment_cropfield_card: two keys, one value.
      sKeys.put("layout-land/fragment_cropfield_card_0", R.layout.fragment_cropfield_card);
      sKeys.put("layout/fragment_cropfield_card_0", R.layout.fragment_cropfield_card);
      sKeys.put("layout/fragment_cropfield_fitan_add_0", R.layout.fragment_cropfield_fitan_add);
      // The landscape fragment_cropfield_fitan_add tag follows its default tag here, matching the
      // order of its case in the first helper.
      sKeys.put("layout-land/fragment_cropfield_fitan_add_0", R.layout.fragment_cropfield_fitan_add);
      sKeys.put("layout/fragment_fitan_task_add_0", R.layout.fragment_fitan_task_add);
      sKeys.put("layout/fragment_quality_evaluation_add_0", R.layout.fragment_quality_evaluation_add);
      sKeys.put("layout/fragment_stock_details_0", R.layout.fragment_stock_details);
      sKeys.put("layout/fragment_writeoff_add_0", R.layout.fragment_writeoff_add);
      // Fifth and last landscape key; the remaining keys are all default-folder tags.
      sKeys.put("layout-land/fragment_writeoff_add_0", R.layout.fragment_writeoff_add);
      sKeys.put("layout/gardening_row_list_item_0", R.layout.gardening_row_list_item);
      sKeys.put("layout/gardening_section_list_item_0", R.layout.gardening_section_list_item);
      sKeys.put("layout/image_horizontal_list_item_0", R.layout.image_horizontal_list_item);
      sKeys.put("layout/inventory_request_list_item_0", R.layout.inventory_request_list_item);
      sKeys.put("layout/layer_edit_layout_0", R.layout.layer_edit_layout);
      sKeys.put("layout/layout_inventory_request_0", R.layout.layout_inventory_request);
      sKeys.put("layout/option_criterion_layout_0", R.layout.option_criterion_layout);
      sKeys.put("layout/qr_item_0", R.layout.qr_item);
      sKeys.put("layout/quality_evaluation_list_item_0", R.layout.quality_evaluation_list_item);
      sKeys.put("layout/res_item_0", R.layout.res_item);
      sKeys.put("layout/resource_consignment_spinner_item_0", R.layout.resource_consignment_spinner_item);
      sKeys.put("layout/resource_spinner_item_0", R.layout.resource_spinner_item);
      sKeys.put("layout/searchable_spinner_item_0", R.layout.searchable_spinner_item);
      sKeys.put("layout/searchable_spinner_item_formatted_text_0", R.layout.searchable_spinner_item_formatted_text);
      sKeys.put("layout/searchable_spinner_item_with_actions_0", R.layout.searchable_spinner_item_with_actions);
      sKeys.put("layout/spinner_item_0", R.layout.spinner_item);
      sKeys.put("layout/subfragment_agroper_info_0", R.layout.subfragment_agroper_info);
      sKeys.put("layout/subfragment_consignment_items_0", R.layout.subfragment_consignment_items);
      sKeys.put("layout/subfragment_consignment_params_0", R.layout.subfragment_consignment_params);
      sKeys.put("layout/subfragment_cropfield_info_0", R.layout.subfragment_cropfield_info);
      sKeys.put("layout/subfragment_field_image_0", R.layout.subfragment_field_image);
      sKeys.put("layout/subfragment_fitan_add_0", R.layout.subfragment_fitan_add);
      sKeys.put("layout/subfragment_quality_evaluation_0", R.layout.subfragment_quality_evaluation);
      sKeys.put("layout/subfragment_writeoff_items_0", R.layout.subfragment_writeoff_items);
      sKeys.put("layout/subfragment_writeoff_params_0", R.layout.subfragment_writeoff_params);
      sKeys.put("layout/value_criterion_layout_0", R.layout.value_criterion_layout);
      sKeys.put("layout/value_edit_with_title_layout_type_2_0", R.layout.value_edit_with_title_layout_type_2);
      sKeys.put("layout/value_with_title_layout_0", R.layout.value_with_title_layout);
      sKeys.put("layout/value_with_title_layout_type_2_0", R.layout.value_with_title_layout_type_2);
      sKeys.put("layout/variety_spinner_item_0", R.layout.variety_spinner_item);
      // Every key in this map is also tested by a case in one of the two helpers, so a tag that
      // getLayoutId resolves is one that getDataBinder accepts for that layout. Adding a tag
      // requires updating both places to keep this true.
      sKeys.put("layout/writeoff_list_item_0", R.layout.writeoff_list_item);
    }
  }
}
