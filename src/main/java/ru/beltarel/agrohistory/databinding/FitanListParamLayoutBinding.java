/*
 * Base class for binding layout fitan_list_param_layout to a FitanParamWithValue and an edit flag.
 * It holds the seven views as final fields, the two bindable variables with their getters, and
 * static factories that inflate or bind the layout through ViewDataBinding and DataBindingUtil.
 * FitanListParamLayoutBindingImpl supplies the setters and the code that writes values into the
 * views.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import gr.caltalor.michaelprimez.searchablespinner.SearchableSpinner;

import ru.beltarel.agrohistory.R;
import ru.beltarel.agrohistory.obj.FitanParamWithValue;

public abstract class FitanListParamLayoutBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout fitanParamLayout;

  @NonNull
  public final Guideline guideline14;

  @NonNull
  public final ImageView ivFitanParamAddPhoto;

  @NonNull
  public final RecyclerView rvFitanParamPhotos;

  @NonNull
  public final SearchableSpinner spnFitanParamOptions;

  @NonNull
  public final TextView tvFitanParamTitle;

  @NonNull
  public final AppCompatTextView tvFitanParamValue;

  /**
   * Read by the subclass's executeBindings; it may be null, and null yields empty texts and
   * default visibilities.
   */
  @Bindable
  protected FitanParamWithValue mParam;

  /**
   * A Boolean object, so it can be null; the subclass unboxes it with safeUnbox, which treats null
   * as false.
   */
  @Bindable
  protected Boolean mIsEdit;

  /**
   * _localFieldCount is the number of observable fields the binding tracks; the subclass passes 0.
   */
  protected FitanListParamLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout fitanParamLayout, Guideline guideline14, ImageView ivFitanParamAddPhoto,
      RecyclerView rvFitanParamPhotos, SearchableSpinner spnFitanParamOptions,
      TextView tvFitanParamTitle, AppCompatTextView tvFitanParamValue) {
    super(_bindingComponent, _root, _localFieldCount);
    this.fitanParamLayout = fitanParamLayout;
    this.guideline14 = guideline14;
    this.ivFitanParamAddPhoto = ivFitanParamAddPhoto;
    this.rvFitanParamPhotos = rvFitanParamPhotos;
    this.spnFitanParamOptions = spnFitanParamOptions;
    this.tvFitanParamTitle = tvFitanParamTitle;
    this.tvFitanParamValue = tvFitanParamValue;
  }

  /**
   * The subclass stores the value, sets dirty bit 0x1 and requests a rebind. The views update
   * later, not during this call.
   */
  public abstract void setParam(@Nullable FitanParamWithValue param);

  @Nullable
  public FitanParamWithValue getParam() {
    // Returns the last value set, not anything read back from the views.
    return mParam;
  }

  /**
   * The subclass stores the value, sets dirty bit 0x2 and requests a rebind.
   */
  public abstract void setIsEdit(@Nullable Boolean isEdit);

  @Nullable
  public Boolean getIsEdit() {
    return mIsEdit;
  }

  @NonNull
  public static FitanListParamLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses whatever default component DataBindingUtil currently holds, which may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FitanListParamLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The data binding library inflates the layout and creates the binding class registered for
    // this layout ID.
    return ViewDataBinding.<FitanListParamLayoutBinding>inflateInternal(inflater, R.layout.fitan_list_param_layout, root, attachToRoot, component);
  }

  @NonNull
  public static FitanListParamLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FitanListParamLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FitanListParamLayoutBinding>inflateInternal(inflater, R.layout.fitan_list_param_layout, null, false, component);
  }

  /**
   * For a view tree that is already inflated; no inflation happens.
   */
  public static FitanListParamLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FitanListParamLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from fitan_list_param_layout.
    return (FitanListParamLayoutBinding)bind(component, view, R.layout.fitan_list_param_layout);
  }
}
