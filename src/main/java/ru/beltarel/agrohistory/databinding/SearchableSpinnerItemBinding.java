/*
 * Holds the checkbox, padding view and text view of searchable_spinner_item, plus one bindable
 * value of any type. The inflate overloads without a component pass DataBindingUtil's default
 * component to the deprecated ones, which inflate R.layout.searchable_spinner_item through
 * ViewDataBinding. bind wraps a view that already exists. setItemData is abstract, so storing the
 * value and scheduling the rebind belong to the subclass.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import ru.beltarel.agrohistory.R;

/**
 * Data-binding form of searchable_spinner_item: a checkbox for multi-selection and the item text, bound from itemData.
 */
public abstract class SearchableSpinnerItemBinding extends ViewDataBinding {
  @NonNull
  public final CheckBox spinnerItemCheckBox;

  @NonNull
  public final View viewPadding;

  @NonNull
  public final AppCompatTextView spinnerItemText;

  /**
   * Null until the subclass's setItemData runs; getItemData returns the last value as is.
   */
  @Bindable
  protected Object mItemData;

  protected SearchableSpinnerItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CheckBox spinnerItemCheckBox, View viewPadding, AppCompatTextView spinnerItemText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.spinnerItemCheckBox = spinnerItemCheckBox;
    this.viewPadding = viewPadding;
    this.spinnerItemText = spinnerItemText;
  }

  public abstract void setItemData(@Nullable Object ItemData);

  @Nullable
  public Object getItemData() {
    return mItemData;
  }

  @NonNull
  public static SearchableSpinnerItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // When attachToRoot is false, root only supplies layout parameters and the row stays detached.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SearchableSpinnerItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<SearchableSpinnerItemBinding>inflateInternal(inflater, R.layout.searchable_spinner_item, root, attachToRoot, component);
  }

  @NonNull
  public static SearchableSpinnerItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SearchableSpinnerItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // No parent is given, so the row gets no layout parameters from one and is not attached.
    return ViewDataBinding.<SearchableSpinnerItemBinding>inflateInternal(inflater, R.layout.searchable_spinner_item, null, false, component);
  }

  @NonNull
  public static SearchableSpinnerItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SearchableSpinnerItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of a searchable_spinner_item layout for the cast to hold.
    return (SearchableSpinnerItemBinding)bind(component, view, R.layout.searchable_spinner_item);
  }
}
