/*
 * Holds references to the eight views of the res_item layout: name, type, quantity, price, average
 * price and total texts, plus a details icon. No bindable variable is declared, so callers write
 * these views directly rather than through a binding pass. All static inflate and bind overloads
 * resolve to R.layout.res_item; those without a component argument use
 * DataBindingUtil.getDefaultComponent().
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import ru.beltarel.agrohistory.R;

public abstract class ResItemBinding extends ViewDataBinding {
  @NonNull
  public final TextView averagePrice;

  @NonNull
  public final ImageView detailsIcon;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView priceValue;

  @NonNull
  public final TextView quantity;

  @NonNull
  public final TextView resType;

  @NonNull
  public final TextView totalCost;

  @NonNull
  public final TextView totalValue;

  /**
   * Stores the views located by the concrete subclass in final fields, so each reference stays
   * fixed for the life of the binding.
   */
  protected ResItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView averagePrice, ImageView detailsIcon, TextView name, TextView priceValue,
      TextView quantity, TextView resType, TextView totalCost, TextView totalValue) {
    super(_bindingComponent, _root, _localFieldCount);
    this.averagePrice = averagePrice;
    this.detailsIcon = detailsIcon;
    this.name = name;
    this.priceValue = priceValue;
    this.quantity = quantity;
    this.resType = resType;
    this.totalCost = totalCost;
    this.totalValue = totalValue;
  }

  /**
   * With attachToRoot false, root only supplies layout parameters, which is the usual choice for
   * list items.
   */
  @NonNull
  public static ResItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ResItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ResItemBinding>inflateInternal(inflater, R.layout.res_item, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the returned view is unattached and has no parent layout
   * parameters.
   */
  @NonNull
  public static ResItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ResItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<ResItemBinding>inflateInternal(inflater, R.layout.res_item, null, false, component);
  }

  /**
   * Wraps a view already inflated from res_item, for example a recycled row, instead of inflating
   * a new one.
   */
  public static ResItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ResItemBinding bind(@NonNull View view, @Nullable Object component) {
    return (ResItemBinding)bind(component, view, R.layout.res_item);
  }
}
