/*
 * Holds the checkbox and the name text of the resource_spinner_item layout, together with the
 * ResourceItem they show. Static inflate and bind overloads all resolve to
 * R.layout.resource_spinner_item; those without a component argument use
 * DataBindingUtil.getDefaultComponent(). After obtaining a binding, a caller passes the item
 * through setResource, which a subclass implements to store it and schedule a rebind.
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
import ru.beltarel.agrohistory.obj.ResourceItem;

public abstract class ResourceSpinnerItemBinding extends ViewDataBinding {
  @NonNull
  public final CheckBox cbResourceItem;

  @NonNull
  public final AppCompatTextView tvResourceName;

  /**
   * Item shown by this row; it may be null. Only setResource writes it, and getResource returns it
   * unchanged.
   */
  @Bindable
  protected ResourceItem mResource;

  /**
   * Keeps the two views located by the subclass in final fields; _localFieldCount goes straight to
   * the superclass.
   */
  protected ResourceSpinnerItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CheckBox cbResourceItem, AppCompatTextView tvResourceName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cbResourceItem = cbResourceItem;
    this.tvResourceName = tvResourceName;
  }

  /**
   * The implementation must store the item and request a rebind, so the name text changes in a
   * later binding pass.
   */
  public abstract void setResource(@Nullable ResourceItem Resource);

  @Nullable
  public ResourceItem getResource() {
    return mResource;
  }

  /**
   * With attachToRoot false, root only supplies layout parameters for the new view.
   */
  @NonNull
  public static ResourceSpinnerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ResourceSpinnerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ResourceSpinnerItemBinding>inflateInternal(inflater, R.layout.resource_spinner_item, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the view is unattached and has no parent layout parameters.
   */
  @NonNull
  public static ResourceSpinnerItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ResourceSpinnerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ResourceSpinnerItemBinding>inflateInternal(inflater, R.layout.resource_spinner_item, null, false, component);
  }

  /**
   * Wraps a view already inflated from resource_spinner_item instead of inflating a new one.
   */
  public static ResourceSpinnerItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ResourceSpinnerItemBinding bind(@NonNull View view, @Nullable Object component) {
    return (ResourceSpinnerItemBinding)bind(component, view, R.layout.resource_spinner_item);
  }
}
