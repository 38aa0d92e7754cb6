/*
 * Abstract data-binding type for a state list item with a check box and a text label, bound to one
 * String state. Its inflate and bind overloads all end in ViewDataBinding with this item's layout,
 * and the framework returns the concrete subclass that implements setState.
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

public abstract class CropfieldStateItemBinding extends ViewDataBinding {
  @NonNull
  public final CheckBox cbStateItem;

  @NonNull
  public final AppCompatTextView stateName;

  /**
   * Holds the last value passed to setState; getState returns it as is, null included.
   */
  @Bindable
  protected String mState;

  protected CropfieldStateItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CheckBox cbStateItem, AppCompatTextView stateName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cbStateItem = cbStateItem;
    this.stateName = stateName;
  }

  public abstract void setState(@Nullable String State);

  @Nullable
  public String getState() {
    return mState;
  }

  @NonNull
  public static CropfieldStateItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component so callers need not pass one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CropfieldStateItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true, the inflated item is added to root.
    return ViewDataBinding.<CropfieldStateItemBinding>inflateInternal(inflater, R.layout.cropfield_state_item, root, attachToRoot, component);
  }

  @NonNull
  public static CropfieldStateItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CropfieldStateItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates detached, with no parent.
    return ViewDataBinding.<CropfieldStateItemBinding>inflateInternal(inflater, R.layout.cropfield_state_item, null, false, component);
  }

  @NonNull
  public static CropfieldStateItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CropfieldStateItemBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds an existing view; the cast relies on the view having been inflated from
    // cropfield_state_item.
    return (CropfieldStateItemBinding)bind(component, view, R.layout.cropfield_state_item);
  }
}
