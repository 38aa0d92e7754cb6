/*
 * Holds the checkbox, actions icon and text view of searchable_spinner_item_with_actions, plus the
 * Layer shown in that row. The inflate overloads without a component pass DataBindingUtil's
 * default component to the deprecated ones, which inflate
 * R.layout.searchable_spinner_item_with_actions through ViewDataBinding. bind wraps an existing
 * view. setItemData is abstract, so storing the layer and rebinding belong to the subclass.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import ru.beltarel.agrohistory.obj.Layer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import ru.beltarel.agrohistory.R;

/**
 * Data-binding form of searchable_spinner_item_with_actions: a checkbox, the layer name and an actions button.
 */
public abstract class SearchableSpinnerItemWithActionsBinding extends ViewDataBinding {
  /**
   * The checkbox is tied to no variable; its state is set and read only through this reference.
   */
  @NonNull
  public final CheckBox spinnerItemCheckBox;

  /**
   * Only exposed here; nothing in this class sets a click listener on it, so whoever holds the
   * binding has to.
   */
  @NonNull
  public final ImageView ivSpinnerItemActions;

  @NonNull
  public final AppCompatTextView spinnerItemText;

  /**
   * Null until setItemData runs; getItemData returns the last layer as is.
   */
  @Bindable
  protected Layer mItemData;

  protected SearchableSpinnerItemWithActionsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CheckBox spinnerItemCheckBox, ImageView ivSpinnerItemActions, AppCompatTextView spinnerItemText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.spinnerItemCheckBox = spinnerItemCheckBox;
    this.ivSpinnerItemActions = ivSpinnerItemActions;
    this.spinnerItemText = spinnerItemText;
  }

  public abstract void setItemData(@Nullable Layer ItemData);

  @Nullable
  public Layer getItemData() {
    return mItemData;
  }

  @NonNull
  public static SearchableSpinnerItemWithActionsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // With attachToRoot false, root only supplies layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SearchableSpinnerItemWithActionsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<SearchableSpinnerItemWithActionsBinding>inflateInternal(inflater, R.layout.searchable_spinner_item_with_actions, root, attachToRoot, component);
  }

  @NonNull
  public static SearchableSpinnerItemWithActionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SearchableSpinnerItemWithActionsBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflated with no parent and not attached.
    return ViewDataBinding.<SearchableSpinnerItemWithActionsBinding>inflateInternal(inflater, R.layout.searchable_spinner_item_with_actions, null, false, component);
  }

  @NonNull
  public static SearchableSpinnerItemWithActionsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SearchableSpinnerItemWithActionsBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of that layout for the cast to hold.
    return (SearchableSpinnerItemWithActionsBinding)bind(component, view, R.layout.searchable_spinner_item_with_actions);
  }
}
