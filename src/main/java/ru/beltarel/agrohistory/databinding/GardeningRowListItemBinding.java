/*
 * Declares the data binding for one gardening row in a list: a row-number TextView plus a bindable
 * GardeningRow variable. The row is assigned through the abstract setter, and a subclass is
 * expected to push it into the views; the getter returns the stored value. The static inflate and
 * bind overloads go through ViewDataBinding, and the versions without a component use the default
 * component.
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
import ru.beltarel.agrohistory.obj.GardeningRow;

public abstract class GardeningRowListItemBinding extends ViewDataBinding {
  @NonNull
  public final TextView tvRowNumber;

  /**
   * Bindable, so the library can observe changes to the row. It holds whatever the subclass setter
   * last stored and is null until then.
   */
  @Bindable
  protected GardeningRow mGardeningRow;

  protected GardeningRowListItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView tvRowNumber) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvRowNumber = tvRowNumber;
  }

  /**
   * Abstract: storing the row and scheduling the rebind that shows it are left to the concrete
   * subclass.
   */
  public abstract void setGardeningRow(@Nullable GardeningRow gardeningRow);

  @Nullable
  public GardeningRow getGardeningRow() {
    // Returns the stored row, which may be null if nothing was set yet.
    return mGardeningRow;
  }

  @NonNull
  public static GardeningRowListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses the default component and forwards to the deprecated overload.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static GardeningRowListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates gardening_row_list_item with no parent and without attaching; the root must be
    // added by the caller.
    return ViewDataBinding.<GardeningRowListItemBinding>inflateInternal(inflater, R.layout.gardening_row_list_item, null, false, component);
  }

  @NonNull
  public static GardeningRowListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Same defaulting for the overload that takes a parent.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static GardeningRowListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The root and attach flag are passed to inflateInternal unchanged.
    return ViewDataBinding.<GardeningRowListItemBinding>inflateInternal(inflater, R.layout.gardening_row_list_item, root, attachToRoot, component);
  }

  @NonNull
  public static GardeningRowListItemBinding bind(@NonNull View view) {
    // Binds a view already inflated from this layout, using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static GardeningRowListItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The result of ViewDataBinding.bind is cast to this type for the gardening_row_list_item
    // layout.
    return (GardeningRowListItemBinding)bind(component, view, R.layout.gardening_row_list_item);
  }
}
