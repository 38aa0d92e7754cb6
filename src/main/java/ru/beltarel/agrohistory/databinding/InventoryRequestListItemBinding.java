/*
 * Declares the data-binding holder for the inventory_request_list_item row. It exposes the menu
 * icon, a container and four text views as final fields, and holds two bindable variables, item
 * and readOnly, whose setters a concrete subclass supplies. Every static inflate and bind overload
 * ends in ViewDataBinding.inflateInternal or bind with this layout id, uses the default binding
 * component when none is passed, and casts the result to this type.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import ru.beltarel.agrohistory.R;
import ru.beltarel.agrohistory.obj.InventoryRequestItem;

public abstract class InventoryRequestListItemBinding extends ViewDataBinding {
  @NonNull
  public final ImageView imgInventoryRequestListItemMenu;

  @NonNull
  public final LinearLayout linearLayout2;

  @NonNull
  public final TextView tvDiseaseVerminWeedName;

  @NonNull
  public final TextView tvInventoryRequestListItemAmount;

  @NonNull
  public final TextView tvInventoryRequestListItemNorm;

  @NonNull
  public final TextView tvInventoryRequestListItemSquare;

  /**
   * Row data shown in the views. It is null until setItem runs, and getItem returns it as stored.
   */
  @Bindable
  protected InventoryRequestItem mItem;

  /**
   * Boxed, so it may be null. The subclass unboxes it with safeUnbox, which reads null as false.
   */
  @Bindable
  protected Boolean mReadOnly;

  /**
   * _localFieldCount is how many observable fields the subclass tracks. The views arrive already
   * looked up by the subclass, in the parameter order shown.
   */
  protected InventoryRequestListItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imgInventoryRequestListItemMenu, LinearLayout linearLayout2,
      TextView tvDiseaseVerminWeedName, TextView tvInventoryRequestListItemAmount,
      TextView tvInventoryRequestListItemNorm, TextView tvInventoryRequestListItemSquare) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imgInventoryRequestListItemMenu = imgInventoryRequestListItemMenu;
    this.linearLayout2 = linearLayout2;
    this.tvDiseaseVerminWeedName = tvDiseaseVerminWeedName;
    this.tvInventoryRequestListItemAmount = tvInventoryRequestListItemAmount;
    this.tvInventoryRequestListItemNorm = tvInventoryRequestListItemNorm;
    this.tvInventoryRequestListItemSquare = tvInventoryRequestListItemSquare;
  }

  /**
   * Abstract because the implementation must also mark its dirty bit and schedule a rebind, not
   * just store the value.
   */
  public abstract void setItem(@Nullable InventoryRequestItem item);

  @Nullable
  public InventoryRequestItem getItem() {
    return mItem;
  }

  public abstract void setReadOnly(@Nullable Boolean readOnly);

  @Nullable
  public Boolean getReadOnly() {
    return mReadOnly;
  }

  @NonNull
  public static InventoryRequestListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates to the deprecated overload with the application's default binding component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static InventoryRequestListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates inventory_request_list_item and returns the binding for its root, cast to this
    // type.
    return ViewDataBinding.<InventoryRequestListItemBinding>inflateInternal(inflater, R.layout.inventory_request_list_item, root, attachToRoot, component);
  }

  @NonNull
  public static InventoryRequestListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attach.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static InventoryRequestListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent and no attach, the caller must place the returned root into a view tree.
    return ViewDataBinding.<InventoryRequestListItemBinding>inflateInternal(inflater, R.layout.inventory_request_list_item, null, false, component);
  }

  public static InventoryRequestListItemBinding bind(@NonNull View view) {
    // Binds an already inflated view using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static InventoryRequestListItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view came from inventory_request_list_item.
    return (InventoryRequestListItemBinding)bind(component, view, R.layout.inventory_request_list_item);
  }
}
