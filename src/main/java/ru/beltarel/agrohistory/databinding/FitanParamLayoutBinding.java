/*
 * Abstract data binding for the fitan_param_layout layout. It holds final references to eleven
 * views and two bindable variables, param and isEdit, which a concrete subclass turns into view
 * state. Callers create it through the static inflate or bind factories, all of which pass
 * R.layout.fitan_param_layout to ViewDataBinding. Callers then hand in values through setParam and
 * setIsEdit, and the getters return whatever was last stored.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import ru.beltarel.agrohistory.R;
import ru.beltarel.agrohistory.obj.FitanParamWithValue;

public abstract class FitanParamLayoutBinding extends ViewDataBinding {
  @NonNull
  public final CheckBox cbFitanParamCheckBox;

  @NonNull
  public final EditText edtFitanParamValue;

  /**
   * An inner ConstraintLayout, distinct from the root view. The subclass fills it from mapping
   * slot 10, while the root comes from slot 0.
   */
  @NonNull
  public final ConstraintLayout fitanParamLayout;

  @NonNull
  public final Guideline guideline14;

  @NonNull
  public final ImageView ivFitanParamAddPhoto;

  @NonNull
  public final LinearLayout linearLayout3;

  @NonNull
  public final RecyclerView rvFitanParamPhotos;

  @NonNull
  public final TextView tvFitanParamDate;

  @NonNull
  public final TextView tvFitanParamTime;

  @NonNull
  public final TextView tvFitanParamTitle;

  @NonNull
  public final AppCompatTextView tvFitanParamValue;

  /**
   * Last value given to setParam. getParam reads it back, and the subclass reads it when it
   * rebinds. It is null until set.
   */
  @Bindable
  protected FitanParamWithValue mParam;

  /**
   * Boxed so it can be null. The subclass unboxes null as false, so an unset isEdit behaves like
   * read-only mode.
   */
  @Bindable
  protected Boolean mIsEdit;

  /**
   * The view arguments must already be located in the inflated tree, because the fields are final
   * and never reassigned. _localFieldCount goes straight to ViewDataBinding.
   */
  protected FitanParamLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CheckBox cbFitanParamCheckBox, EditText edtFitanParamValue,
      ConstraintLayout fitanParamLayout, Guideline guideline14, ImageView ivFitanParamAddPhoto,
      LinearLayout linearLayout3, RecyclerView rvFitanParamPhotos, TextView tvFitanParamDate,
      TextView tvFitanParamTime, TextView tvFitanParamTitle, AppCompatTextView tvFitanParamValue) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cbFitanParamCheckBox = cbFitanParamCheckBox;
    this.edtFitanParamValue = edtFitanParamValue;
    this.fitanParamLayout = fitanParamLayout;
    this.guideline14 = guideline14;
    this.ivFitanParamAddPhoto = ivFitanParamAddPhoto;
    this.linearLayout3 = linearLayout3;
    this.rvFitanParamPhotos = rvFitanParamPhotos;
    this.tvFitanParamDate = tvFitanParamDate;
    this.tvFitanParamTime = tvFitanParamTime;
    this.tvFitanParamTitle = tvFitanParamTitle;
    this.tvFitanParamValue = tvFitanParamValue;
  }

  /**
   * In the subclass this only stores the value, marks it dirty and requests a rebind; the views
   * change later.
   */
  public abstract void setParam(@Nullable FitanParamWithValue param);

  @Nullable
  public FitanParamWithValue getParam() {
    return mParam;
  }

  public abstract void setIsEdit(@Nullable Boolean isEdit);

  @Nullable
  public Boolean getIsEdit() {
    return mIsEdit;
  }

  /**
   * Uses the default component from DataBindingUtil. With attachToRoot true and a non-null root,
   * the inflated view is added to root.
   */
  @NonNull
  public static FitanParamLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FitanParamLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FitanParamLayoutBinding>inflateInternal(inflater, R.layout.fitan_param_layout, root, attachToRoot, component);
  }

  @NonNull
  public static FitanParamLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates with no parent and without attaching the result anywhere.
   */
  @NonNull
  @Deprecated
  public static FitanParamLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FitanParamLayoutBinding>inflateInternal(inflater, R.layout.fitan_param_layout, null, false, component);
  }

  /**
   * For a view already inflated from this layout, using the default component.
   */
  public static FitanParamLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FitanParamLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id tells ViewDataBinding which binding to build for the given view.
    return (FitanParamLayoutBinding)bind(component, view, R.layout.fitan_param_layout);
  }
}
