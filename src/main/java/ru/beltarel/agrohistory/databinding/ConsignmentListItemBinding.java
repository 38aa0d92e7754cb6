/*
 * Holds typed references to the four views of the consignment list row and to the bound
 * ConsignmentVisualData. It also offers factories that inflate the row layout or attach to an
 * already inflated view. The constructor only stores the views it is given; writing data into them
 * is left to the subclass's setConsignment. The inflate and bind overloads without a component
 * pass DataBindingUtil's default component to the overloads that take one, and those end in
 * inflateInternal or bind with R.layout.consignment_list_item.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import ru.beltarel.agrohistory.R;
import ru.beltarel.agrohistory.obj.ConsignmentVisualData;

public abstract class ConsignmentListItemBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivConsignmentFromQr;

  @NonNull
  public final TextView tvConsCreatorFullName;

  @NonNull
  public final TextView tvConsDate;

  @NonNull
  public final TextView tvConsName;

  /**
   * The subclass setter writes this field, and getConsignment returns it unchanged; it stays null
   * until a consignment is bound.
   */
  @Bindable
  protected ConsignmentVisualData mConsignment;

  protected ConsignmentListItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivConsignmentFromQr, TextView tvConsCreatorFullName, TextView tvConsDate,
      TextView tvConsName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivConsignmentFromQr = ivConsignmentFromQr;
    this.tvConsCreatorFullName = tvConsCreatorFullName;
    this.tvConsDate = tvConsDate;
    this.tvConsName = tvConsName;
  }

  /**
   * Implementations store the value, mark it changed and request a rebind, so the views change on
   * the next binding pass rather than inside this call.
   */
  public abstract void setConsignment(@Nullable ConsignmentVisualData consignment);

  @Nullable
  public ConsignmentVisualData getConsignment() {
    return mConsignment;
  }

  @NonNull
  public static ConsignmentListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ConsignmentListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the row under root, attaching it only when attachToRoot is true,
    // and returns the binding tied to that layout.
    return ViewDataBinding.<ConsignmentListItemBinding>inflateInternal(inflater, R.layout.consignment_list_item, root, attachToRoot, component);
  }

  @NonNull
  public static ConsignmentListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ConsignmentListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The parent is null and nothing is attached, so the caller must add the root view to a
    // container itself.
    return ViewDataBinding.<ConsignmentListItemBinding>inflateInternal(inflater, R.layout.consignment_list_item, null, false, component);
  }

  public static ConsignmentListItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ConsignmentListItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id lets the base class pick the binding type that matches the view.
    return (ConsignmentListItemBinding)bind(component, view, R.layout.consignment_list_item);
  }
}
