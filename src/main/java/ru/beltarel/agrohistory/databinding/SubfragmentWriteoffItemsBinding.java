/*
 * Declares the data-binding type for the write-off items layout: it exposes the checkbox and
 * expandable list view as final fields and keeps the bound WriteoffAddFragmentViewModel in mVm.
 * setVm is abstract, so a subclass decides how the model reaches the views. Every inflate and bind
 * overload ends in ViewDataBinding.inflateInternal or bind with this layout's id; the
 * non-deprecated ones only supply DataBindingUtil's default component.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import ru.beltarel.agrohistory.R;
import ru.beltarel.agrohistory.frg.inventory.WriteoffAddFragment;

public abstract class SubfragmentWriteoffItemsBinding extends ViewDataBinding {
  @NonNull
  public final CheckBox cbWriteoffApproved;

  @NonNull
  public final ExpandableListView lvWriteoffItems;

  /**
   * Null until setVm is called; getVm returns it unchanged.
   */
  @Bindable
  protected WriteoffAddFragment.WriteoffAddFragmentViewModel mVm;

  /**
   * _localFieldCount is the number of observable slots the subclass registers; it is passed
   * straight to ViewDataBinding.
   */
  protected SubfragmentWriteoffItemsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      @NonNull CheckBox cbWriteoffApproved, @NonNull ExpandableListView lvWriteoffItems) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cbWriteoffApproved = cbWriteoffApproved;
    this.lvWriteoffItems = lvWriteoffItems;
  }

  public abstract void setVm(@Nullable WriteoffAddFragment.WriteoffAddFragmentViewModel vm);

  @Nullable
  public WriteoffAddFragment.WriteoffAddFragmentViewModel getVm() {
    return mVm;
  }

  @NonNull
  public static SubfragmentWriteoffItemsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Supplies DataBindingUtil's default component so callers need not pass one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SubfragmentWriteoffItemsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout and builds the binding from it; attachToRoot is handed
    // over unchanged.
    return ViewDataBinding.<SubfragmentWriteoffItemsBinding>inflateInternal(inflater, R.layout.subfragment_writeoff_items, root, attachToRoot, component);
  }

  @NonNull
  public static SubfragmentWriteoffItemsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SubfragmentWriteoffItemsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Always inflates without a parent and without attaching.
    return ViewDataBinding.<SubfragmentWriteoffItemsBinding>inflateInternal(inflater, R.layout.subfragment_writeoff_items, null, false, component);
  }

  @NonNull
  public static SubfragmentWriteoffItemsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SubfragmentWriteoffItemsBinding bind(@NonNull View view, @Nullable Object component) {
    // The result is cast to this type, so view must be the root of this layout.
    return (SubfragmentWriteoffItemsBinding)bind(component, view, R.layout.subfragment_writeoff_items);
  }
}
