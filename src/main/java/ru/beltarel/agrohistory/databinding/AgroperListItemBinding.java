/*
 * Declares the data-binding contract for the agroper_list_item row: four text views, a spacer view
 * used for padding, and two bindable variables, a Float padding and an Agroper. Subclasses
 * implement the setters so that setting a variable schedules the views to refresh, while the
 * getters only read the stored fields. Every inflate and bind overload ends in ViewDataBinding
 * with the agroper_list_item layout id, and uses DataBindingUtil's default component when none is
 * given.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import ru.beltarel.agrohistory.R;
import ru.beltarel.agrohistory.obj.Agroper;

public abstract class AgroperListItemBinding extends ViewDataBinding {
  @NonNull
  public final TextView agroperItemCropfield;

  @NonNull
  public final TextView agroperItemInfo;

  @NonNull
  public final TextView agroperItemPerformer;

  @NonNull
  public final TextView agroperItemTitle;

  @NonNull
  public final View viewAgroperItemAdditionalPadding;

  @Bindable
  protected Float mPadding;

  @Bindable
  protected Agroper mAgroper;

  protected AgroperListItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView agroperItemCropfield, TextView agroperItemInfo, TextView agroperItemPerformer,
      TextView agroperItemTitle, View viewAgroperItemAdditionalPadding) {
    super(_bindingComponent, _root, _localFieldCount);
    this.agroperItemCropfield = agroperItemCropfield;
    this.agroperItemInfo = agroperItemInfo;
    this.agroperItemPerformer = agroperItemPerformer;
    this.agroperItemTitle = agroperItemTitle;
    this.viewAgroperItemAdditionalPadding = viewAgroperItemAdditionalPadding;
  }

  /**
   * Abstract so the concrete binding can mark padding dirty and request a rebind; writing mPadding
   * directly would not update any view.
   */
  public abstract void setPadding(@Nullable Float Padding);

  @Nullable
  public Float getPadding() {
    return mPadding;
  }

  public abstract void setAgroper(@Nullable Agroper Agroper);

  @Nullable
  public Agroper getAgroper() {
    return mAgroper;
  }

  @NonNull
  public static AgroperListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Overload without a component falls back to the process-wide default component from
    // DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AgroperListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout by its id with the given root and attach flag and
    // returns the binding the data-binding runtime creates for it.
    return ViewDataBinding.<AgroperListItemBinding>inflateInternal(inflater, R.layout.agroper_list_item, root, attachToRoot, component);
  }

  @NonNull
  public static AgroperListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AgroperListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and no attaching, so the caller must add getRoot() to a hierarchy
    // itself.
    return ViewDataBinding.<AgroperListItemBinding>inflateInternal(inflater, R.layout.agroper_list_item, null, false, component);
  }

  public static AgroperListItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static AgroperListItemBinding bind(@NonNull View view, @Nullable Object component) {
    // Uses ViewDataBinding's static bind with the layout id, and the result is cast to this type.
    return (AgroperListItemBinding)bind(component, view, R.layout.agroper_list_item);
  }
}
