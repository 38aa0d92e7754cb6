/*
 * Holds the checkbox and the two texts of the resource_consignment_spinner_item layout, together
 * with the ConsignmentItem they display. Static inflate and bind overloads all resolve to
 * R.layout.resource_consignment_spinner_item; those without a component argument use
 * DataBindingUtil.getDefaultComponent(). A caller gets a binding from one of them and then calls
 * setResource, which a subclass implements to store the item and schedule a rebind of the texts.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import ru.beltarel.agrohistory.R;
import ru.beltarel.agrohistory.obj.ConsignmentItem;

public abstract class ResourceConsignmentSpinnerItemBinding extends ViewDataBinding {
  @NonNull
  public final CheckBox cbResourceItem;

  @NonNull
  public final TextView tvResourceConsignmentName;

  @NonNull
  public final AppCompatTextView tvResourceName;

  /**
   * Item shown by this row; it may be null. Only setResource writes it, and getResource returns it
   * unchanged.
   */
  @Bindable
  protected ConsignmentItem mResource;

  /**
   * Keeps the views located by the subclass in final fields; _localFieldCount goes straight to the
   * superclass.
   */
  protected ResourceConsignmentSpinnerItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, CheckBox cbResourceItem, TextView tvResourceConsignmentName,
      AppCompatTextView tvResourceName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cbResourceItem = cbResourceItem;
    this.tvResourceConsignmentName = tvResourceConsignmentName;
    this.tvResourceName = tvResourceName;
  }

  /**
   * The implementation must store the item and request a rebind; the texts change in a later
   * binding pass, not during this call.
   */
  public abstract void setResource(@Nullable ConsignmentItem Resource);

  @Nullable
  public ConsignmentItem getResource() {
    return mResource;
  }

  /**
   * With attachToRoot false, root only supplies layout parameters, as spinner adapters usually
   * need.
   */
  @NonNull
  public static ResourceConsignmentSpinnerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ResourceConsignmentSpinnerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ResourceConsignmentSpinnerItemBinding>inflateInternal(inflater, R.layout.resource_consignment_spinner_item, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the view is unattached and has no parent layout parameters.
   */
  @NonNull
  public static ResourceConsignmentSpinnerItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ResourceConsignmentSpinnerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ResourceConsignmentSpinnerItemBinding>inflateInternal(inflater, R.layout.resource_consignment_spinner_item, null, false, component);
  }

  /**
   * Wraps a view already inflated from this layout, such as a convert view reused by a spinner
   * adapter.
   */
  public static ResourceConsignmentSpinnerItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ResourceConsignmentSpinnerItemBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (ResourceConsignmentSpinnerItemBinding)bind(component, view, R.layout.resource_consignment_spinner_item);
  }
}
