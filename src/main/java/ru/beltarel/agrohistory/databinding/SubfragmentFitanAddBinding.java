/*
 * Declares the abstract data binding for subfragment_fitan_add. The screen is built from a
 * TabLayout with eight TabItem headers, ConstraintLayout containers named with Tab, RecyclerView
 * lists, add buttons with hint texts, floating buttons named for photo, video and QR, and two
 * included layouts held as their own bindings. Every view field is final and set once by the
 * constructor from the views the subclass found in the inflated layout. The only bindable variable
 * is the Boolean inlinePictures, whose setter is left to a subclass, and every factory ends in
 * ViewDataBinding.inflateInternal or bind with this layout id.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabItem;
import com.google.android.material.tabs.TabLayout;

import ru.beltarel.agrohistory.R;

public abstract class SubfragmentFitanAddBinding extends ViewDataBinding {
  /**
   * The eight fields ending in Tab share names with the eight fitanTabHeader items, but this class
   * does nothing to show or hide them when a tab is picked.
   */
  @NonNull
  public final ConstraintLayout additionalParamsTab;

  @NonNull
  public final ConstraintLayout damagesTab;

  @NonNull
  public final ConstraintLayout diseasesTab;

  /**
   * Five add buttons; each has a tvAdd...Hint TextView of the same subject among the fields below,
   * linked by name only.
   */
  @NonNull
  public final FloatingActionButton fabAddDamage;

  @NonNull
  public final FloatingActionButton fabAddDisease;

  @NonNull
  public final FloatingActionButton fabAddInventoryRequest;

  @NonNull
  public final FloatingActionButton fabAddVermin;

  @NonNull
  public final FloatingActionButton fabAddWeed;

  /**
   * No adapter or layout manager is set by the binding; callers must attach them before either
   * list shows items.
   */
  @NonNull
  public final RecyclerView fitanAdditionalParamsList;

  @NonNull
  public final RecyclerView fitanParamsList;

  /**
   * Headers are declared alphabetically, not in tab order, so nothing here tells which position
   * each holds in fitanTabs.
   */
  @NonNull
  public final TabItem fitanTabHeaderAdditionalParams;

  @NonNull
  public final TabItem fitanTabHeaderDamages;

  @NonNull
  public final TabItem fitanTabHeaderDiseases;

  @NonNull
  public final TabItem fitanTabHeaderInfo;

  @NonNull
  public final TabItem fitanTabHeaderInventoryRequest;

  @NonNull
  public final TabItem fitanTabHeaderParams;

  @NonNull
  public final TabItem fitanTabHeaderVermin;

  @NonNull
  public final TabItem fitanTabHeaderWeeds;

  /**
   * The binding registers no tab selection listener; callers wire fitanTabs to the tab containers
   * themselves.
   */
  @NonNull
  public final TabLayout fitanTabs;

  @NonNull
  public final FloatingActionButton floatButtonPhoto;

  @NonNull
  public final FloatingActionButton floatButtonQr;

  @NonNull
  public final FloatingActionButton floatButtonVideo;

  /**
   * An included layout is exposed as its own binding, so its views are reached through infoPage's
   * fields and its root through infoPage.getRoot().
   */
  @NonNull
  public final SubfragmentFitanInfoBinding infoPage;

  @NonNull
  public final ConstraintLayout infoTab;

  /**
   * Also an included layout, typed LayoutInventoryRequestBinding, so its views are reached through
   * inventoryRequest rather than as fields of this class.
   */
  @NonNull
  public final LayoutInventoryRequestBinding inventoryRequest;

  @NonNull
  public final ConstraintLayout inventoryRequestTab;

  @NonNull
  public final RelativeLayout layoutFitanPics;

  @NonNull
  public final ConstraintLayout layoutTabContainer;

  @NonNull
  public final ConstraintLayout layoutTopPart;

  @NonNull
  public final ConstraintLayout paramsTab;

  /**
   * As with the other lists, these RecyclerViews get no adapter from the binding.
   */
  @NonNull
  public final RecyclerView rvDamages;

  @NonNull
  public final RecyclerView rvDiseases;

  @NonNull
  public final RecyclerView rvFitanPics;

  @NonNull
  public final RecyclerView rvVermin;

  @NonNull
  public final RecyclerView rvWeeds;

  /**
   * Hint texts are plain views; showing or hiding one when its list is empty is left to the
   * caller.
   */
  @NonNull
  public final TextView tvAddDamageHint;

  @NonNull
  public final TextView tvAddDiseaseHint;

  @NonNull
  public final TextView tvAddInventoryRequestHint;

  @NonNull
  public final TextView tvAddVerminHint;

  @NonNull
  public final TextView tvAddWeedHint;

  @NonNull
  public final TextView tvFitanTemplate;

  @NonNull
  public final ConstraintLayout verminTab;

  @NonNull
  public final ConstraintLayout weedsTab;

  /**
   * A boxed Boolean, so it holds null until something assigns it; getInlinePictures returns
   * exactly what is stored.
   */
  @Bindable
  protected Boolean mInlinePictures;

  /**
   * Argument order is fixed by the subclass that calls this constructor; swapping two views of the
   * same type would still compile but bind the wrong widgets.
   */
  protected SubfragmentFitanAddBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout additionalParamsTab, ConstraintLayout damagesTab,
      ConstraintLayout diseasesTab, FloatingActionButton fabAddDamage,
      FloatingActionButton fabAddDisease, FloatingActionButton fabAddInventoryRequest,
      FloatingActionButton fabAddVermin, FloatingActionButton fabAddWeed,
      RecyclerView fitanAdditionalParamsList, RecyclerView fitanParamsList,
      TabItem fitanTabHeaderAdditionalParams, TabItem fitanTabHeaderDamages,
      TabItem fitanTabHeaderDiseases, TabItem fitanTabHeaderInfo,
      TabItem fitanTabHeaderInventoryRequest, TabItem fitanTabHeaderParams,
      TabItem fitanTabHeaderVermin, TabItem fitanTabHeaderWeeds, TabLayout fitanTabs,
      FloatingActionButton floatButtonPhoto, FloatingActionButton floatButtonQr,
      FloatingActionButton floatButtonVideo, SubfragmentFitanInfoBinding infoPage,
      ConstraintLayout infoTab, LayoutInventoryRequestBinding inventoryRequest,
      ConstraintLayout inventoryRequestTab, RelativeLayout layoutFitanPics,
      ConstraintLayout layoutTabContainer, ConstraintLayout layoutTopPart,
      ConstraintLayout paramsTab, RecyclerView rvDamages, RecyclerView rvDiseases,
      RecyclerView rvFitanPics, RecyclerView rvVermin, RecyclerView rvWeeds,
      TextView tvAddDamageHint, TextView tvAddDiseaseHint, TextView tvAddInventoryRequestHint,
      TextView tvAddVerminHint, TextView tvAddWeedHint, TextView tvFitanTemplate,
      ConstraintLayout verminTab, ConstraintLayout weedsTab) {
    // Hands the component, root and observable slot count to ViewDataBinding before any field is
    // assigned.
    super(_bindingComponent, _root, _localFieldCount);
    this.additionalParamsTab = additionalParamsTab;
    this.damagesTab = damagesTab;
    this.diseasesTab = diseasesTab;
    this.fabAddDamage = fabAddDamage;
    this.fabAddDisease = fabAddDisease;
    this.fabAddInventoryRequest = fabAddInventoryRequest;
    this.fabAddVermin = fabAddVermin;
    this.fabAddWeed = fabAddWeed;
    this.fitanAdditionalParamsList = fitanAdditionalParamsList;
    this.fitanParamsList = fitanParamsList;
    this.fitanTabHeaderAdditionalParams = fitanTabHeaderAdditionalParams;
    this.fitanTabHeaderDamages = fitanTabHeaderDamages;
    this.fitanTabHeaderDiseases = fitanTabHeaderDiseases;
    this.fitanTabHeaderInfo = fitanTabHeaderInfo;
    this.fitanTabHeaderInventoryRequest = fitanTabHeaderInventoryRequest;
    this.fitanTabHeaderParams = fitanTabHeaderParams;
    this.fitanTabHeaderVermin = fitanTabHeaderVermin;
    this.fitanTabHeaderWeeds = fitanTabHeaderWeeds;
    this.fitanTabs = fitanTabs;
    this.floatButtonPhoto = floatButtonPhoto;
    this.floatButtonQr = floatButtonQr;
    this.floatButtonVideo = floatButtonVideo;
    this.infoPage = infoPage;
    this.infoTab = infoTab;
    this.inventoryRequest = inventoryRequest;
    this.inventoryRequestTab = inventoryRequestTab;
    this.layoutFitanPics = layoutFitanPics;
    this.layoutTabContainer = layoutTabContainer;
    this.layoutTopPart = layoutTopPart;
    this.paramsTab = paramsTab;
    this.rvDamages = rvDamages;
    this.rvDiseases = rvDiseases;
    this.rvFitanPics = rvFitanPics;
    this.rvVermin = rvVermin;
    this.rvWeeds = rvWeeds;
    this.tvAddDamageHint = tvAddDamageHint;
    this.tvAddDiseaseHint = tvAddDiseaseHint;
    this.tvAddInventoryRequestHint = tvAddInventoryRequestHint;
    this.tvAddVerminHint = tvAddVerminHint;
    this.tvAddWeedHint = tvAddWeedHint;
    this.tvFitanTemplate = tvFitanTemplate;
    this.verminTab = verminTab;
    this.weedsTab = weedsTab;
  }

  @Nullable
  public Boolean getInlinePictures() {
    return mInlinePictures;
  }

  /**
   * Abstract, so the subclass decides what storing the value triggers and whether bound views
   * update.
   */
  public abstract void setInlinePictures(@Nullable Boolean InlinePictures);

  @NonNull
  public static SubfragmentFitanAddBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component registered through DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SubfragmentFitanAddBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates into root and attaches only when attachToRoot is true; the library returns the
    // concrete subclass for this layout id.
    return ViewDataBinding.<SubfragmentFitanAddBinding>inflateInternal(inflater, R.layout.subfragment_fitan_add, root, attachToRoot, component);
  }

  @NonNull
  public static SubfragmentFitanAddBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SubfragmentFitanAddBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and no attach, leaving the caller to add getRoot to a container.
    return ViewDataBinding.<SubfragmentFitanAddBinding>inflateInternal(inflater, R.layout.subfragment_fitan_add, null, false, component);
  }

  @NonNull
  public static SubfragmentFitanAddBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SubfragmentFitanAddBinding bind(@NonNull View view, @Nullable Object component) {
    // Resolves the binding by layout id; the cast assumes that id belongs to this class.
    return (SubfragmentFitanAddBinding)bind(component, view, R.layout.subfragment_fitan_add);
  }
}
