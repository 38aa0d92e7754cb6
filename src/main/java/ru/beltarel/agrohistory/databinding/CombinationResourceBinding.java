/*
 * Abstract binding for the combination_resource layout that holds typed references to thirteen of
 * its views and five bindable values: amount coefficient, consumption flag, mode, resource and
 * write-off list mode. Each value has an abstract setter left to a subclass and a getter that
 * returns the stored field. The inflate overloads create R.layout.combination_resource through
 * ViewDataBinding.inflateInternal, and bind attaches to a view that already exists. The overloads
 * without a component pass DataBindingUtil's default component on.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import gr.caltalor.michaelprimez.searchablespinner.SearchableSpinner;

import ru.beltarel.agrohistory.R;
import ru.beltarel.agrohistory.commons.EditTextView;
import ru.beltarel.agrohistory.commons.TextViewExt;
import ru.beltarel.agrohistory.obj.CombinationResource;

public abstract class CombinationResourceBinding extends ViewDataBinding {
  @NonNull
  public final EditTextView etvCombinationResourceAmount;

  @NonNull
  public final Flow flowCombinationResourceImages;

  @NonNull
  public final ImageView imgCombinationResourceEdit;

  @NonNull
  public final ImageView imgCombinationResourceMenu;

  @NonNull
  public final ImageView ivCombinationResourceImage1;

  @NonNull
  public final ImageView ivCombinationResourceImage2;

  @NonNull
  public final ImageView ivCombinationResourceImage3;

  @NonNull
  public final ImageView ivCombinationResourceImage4;

  @NonNull
  public final AppCompatImageView ivCombinationResourceType;

  @NonNull
  public final SearchableSpinner spnCombinationResourceMaterial;

  @NonNull
  public final TextView tvCombinationResourceAmountUnit;

  @NonNull
  public final TextView tvCombinationResourceCompactInfo;

  @NonNull
  public final TextViewExt tvCombinationResourceMaterial;

  /**
   * This and the other bindable fields use boxed types, so each can be null, and each getter
   * returns null until its setter has been called.
   */
  @Bindable
  protected Double mAmountCoefficient;

  @Bindable
  protected Boolean mIsConsumption;

  /**
   * Stored exactly as the caller passes it in. No range is checked here.
   */
  @Bindable
  protected Integer mMode;

  @Bindable
  protected CombinationResource mResource;

  @Bindable
  protected Boolean mWriteoffListMode;

  /**
   * Views arrive already cast by the subclass from its mapped view array. _localFieldCount is how
   * many observable fields that subclass watches.
   */
  protected CombinationResourceBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EditTextView etvCombinationResourceAmount, Flow flowCombinationResourceImages,
      ImageView imgCombinationResourceEdit, ImageView imgCombinationResourceMenu,
      ImageView ivCombinationResourceImage1, ImageView ivCombinationResourceImage2,
      ImageView ivCombinationResourceImage3, ImageView ivCombinationResourceImage4,
      AppCompatImageView ivCombinationResourceType, SearchableSpinner spnCombinationResourceMaterial,
      TextView tvCombinationResourceAmountUnit, TextView tvCombinationResourceCompactInfo,
      TextViewExt tvCombinationResourceMaterial) {
    super(_bindingComponent, _root, _localFieldCount);
    this.etvCombinationResourceAmount = etvCombinationResourceAmount;
    this.flowCombinationResourceImages = flowCombinationResourceImages;
    this.imgCombinationResourceEdit = imgCombinationResourceEdit;
    this.imgCombinationResourceMenu = imgCombinationResourceMenu;
    this.ivCombinationResourceImage1 = ivCombinationResourceImage1;
    this.ivCombinationResourceImage2 = ivCombinationResourceImage2;
    this.ivCombinationResourceImage3 = ivCombinationResourceImage3;
    this.ivCombinationResourceImage4 = ivCombinationResourceImage4;
    this.ivCombinationResourceType = ivCombinationResourceType;
    this.spnCombinationResourceMaterial = spnCombinationResourceMaterial;
    this.tvCombinationResourceAmountUnit = tvCombinationResourceAmountUnit;
    this.tvCombinationResourceCompactInfo = tvCombinationResourceCompactInfo;
    this.tvCombinationResourceMaterial = tvCombinationResourceMaterial;
  }

  /**
   * Like the other abstract setters below, this one is expected to store the value and schedule a
   * rebind, not to touch the views directly.
   */
  public abstract void setAmountCoefficient(@Nullable Double amountCoefficient);

  @Nullable
  public Double getAmountCoefficient() {
    // Returns the field exactly as stored, including null.
    return mAmountCoefficient;
  }

  public abstract void setIsConsumption(@Nullable Boolean isConsumption);

  @Nullable
  public Boolean getIsConsumption() {
    // A Boolean, not a boolean, so callers must handle null before unboxing.
    return mIsConsumption;
  }

  public abstract void setMode(@Nullable Integer mode);

  @Nullable
  public Integer getMode() {
    // Returns the stored Integer, which may be null, so unboxing it without a check can throw.
    return mMode;
  }

  public abstract void setResource(@Nullable CombinationResource resource);

  @Nullable
  public CombinationResource getResource() {
    // Returns the same CombinationResource instance that was last passed to setResource.
    return mResource;
  }

  public abstract void setWriteoffListMode(@Nullable Boolean writeoffListMode);

  @Nullable
  public Boolean getWriteoffListMode() {
    // Null until setWriteoffListMode is called. Unboxing it then throws.
    return mWriteoffListMode;
  }

  @NonNull
  public static CombinationResourceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Forwards with DataBindingUtil's default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CombinationResourceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Following LayoutInflater's rules, root gives layout parameters, and attachToRoot decides
    // whether the inflated view is also added to it.
    return ViewDataBinding.<CombinationResourceBinding>inflateInternal(inflater, R.layout.combination_resource, root, attachToRoot, component);
  }

  @NonNull
  public static CombinationResourceBinding inflate(@NonNull LayoutInflater inflater) {
    // Forwards with DataBindingUtil's default component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CombinationResourceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is used, so the root of the layout starts without a container's layout parameters.
    return ViewDataBinding.<CombinationResourceBinding>inflateInternal(inflater, R.layout.combination_resource, null, false, component);
  }

  public static CombinationResourceBinding bind(@NonNull View view) {
    // Forwards with DataBindingUtil's default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CombinationResourceBinding bind(@NonNull View view, @Nullable Object component) {
    // Passes R.layout.combination_resource, so view is expected to be the root of that layout. The
    // result is cast to this abstract type.
    return (CombinationResourceBinding)bind(component, view, R.layout.combination_resource);
  }
}
