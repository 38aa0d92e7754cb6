/*
 * Provides typed access to the views of the consignment items layout: a card, a RecyclerView, two
 * header TextViews and a separator view. The layout binds no variables. The static inflate and
 * bind overloads return an instance of this type created for
 * R.layout.subfragment_consignment_items, using the default binding component when none is passed.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

import ru.beltarel.agrohistory.R;

public abstract class SubfragmentConsignmentItemsBinding extends ViewDataBinding {
  @NonNull
  public final MaterialCardView consignmentInfoCardView;

  @NonNull
  public final RecyclerView rvConsignmentItems;

  @NonNull
  public final TextView tvConsignmentItemHint;

  @NonNull
  public final TextView tvConsignmentItemMaterial;

  @NonNull
  public final View viewConsignmentItemHeaderSeparator;

  /**
   * Receives views already located by the concrete subclass and stores them in final fields, so
   * the references never change after construction.
   */
  protected SubfragmentConsignmentItemsBinding(Object _bindingComponent, View _root,
      int _localFieldCount, MaterialCardView consignmentInfoCardView,
      RecyclerView rvConsignmentItems, TextView tvConsignmentItemHint,
      TextView tvConsignmentItemMaterial, View viewConsignmentItemHeaderSeparator) {
    super(_bindingComponent, _root, _localFieldCount);
    this.consignmentInfoCardView = consignmentInfoCardView;
    this.rvConsignmentItems = rvConsignmentItems;
    this.tvConsignmentItemHint = tvConsignmentItemHint;
    this.tvConsignmentItemMaterial = tvConsignmentItemMaterial;
    this.viewConsignmentItemHeaderSeparator = viewConsignmentItemHeaderSeparator;
  }

  @NonNull
  public static SubfragmentConsignmentItemsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default component, so callers do not need to supply one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static SubfragmentConsignmentItemsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true the inflated layout is added to root. root may be null only when
    // attachToRoot is false.
    return ViewDataBinding.<SubfragmentConsignmentItemsBinding>inflateInternal(inflater, R.layout.subfragment_consignment_items, root, attachToRoot, component);
  }

  @NonNull
  public static SubfragmentConsignmentItemsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static SubfragmentConsignmentItemsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates without a parent, so layout parameters from a parent are not applied and the caller
    // attaches the root view.
    return ViewDataBinding.<SubfragmentConsignmentItemsBinding>inflateInternal(inflater, R.layout.subfragment_consignment_items, null, false, component);
  }

  public static SubfragmentConsignmentItemsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SubfragmentConsignmentItemsBinding bind(@NonNull View view,
      @Nullable Object component) {
    // view must be the root of a view inflated from this layout. The result is cast to this type.
    return (SubfragmentConsignmentItemsBinding)bind(component, view, R.layout.subfragment_consignment_items);
  }
}
