/*
 * Holds typed references to the views of the consignment_detailed_info_list_item layout and to the
 * Consignment it displays, and offers static factories that either inflate that layout or attach
 * to a view already inflated from it. Every factory ends in ViewDataBinding.inflateInternal or
 * bind with the same layout id. ConsignmentDetailedInfoListItemBindingImpl is the concrete
 * subclass: it implements setConsignment and fills the views from mConsignment.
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
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

import ru.beltarel.agrohistory.R;
import ru.beltarel.agrohistory.obj.Consignment;

/**
 * The five view fields are final and set once in the constructor. Callers read them directly to
 * configure views the binding pass never writes, such as the RecyclerView.
 */
public abstract class ConsignmentDetailedInfoListItemBinding extends ViewDataBinding {
  @NonNull
  public final MaterialCardView consignmentInfoCardView;

  @NonNull
  public final ImageView ivConsignmentInfoFromQr;

  @NonNull
  public final RecyclerView rvConsignmentInfoItems;

  @NonNull
  public final TextView tvConsignmentInfoTitle;

  @NonNull
  public final View viewConsignmentInfoHeaderSeparator;

  /**
   * Last value given to setConsignment, returned unchanged by getConsignment; it may be null.
   */
  @Bindable
  protected Consignment mConsignment;

  protected ConsignmentDetailedInfoListItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, MaterialCardView consignmentInfoCardView, ImageView ivConsignmentInfoFromQr,
      RecyclerView rvConsignmentInfoItems, TextView tvConsignmentInfoTitle,
      View viewConsignmentInfoHeaderSeparator) {
    super(_bindingComponent, _root, _localFieldCount);
    this.consignmentInfoCardView = consignmentInfoCardView;
    this.ivConsignmentInfoFromQr = ivConsignmentInfoFromQr;
    this.rvConsignmentInfoItems = rvConsignmentInfoItems;
    this.tvConsignmentInfoTitle = tvConsignmentInfoTitle;
    this.viewConsignmentInfoHeaderSeparator = viewConsignmentInfoHeaderSeparator;
  }

  /**
   * The implementation stores the value in mConsignment and schedules a rebind, so the views
   * change later, not during this call.
   */
  public abstract void setConsignment(@Nullable Consignment consignment);

  @Nullable
  public Consignment getConsignment() {
    return mConsignment;
  }

  @NonNull
  public static ConsignmentDetailedInfoListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Supplies the default binding component so callers need not pass one; root gives layout
    // params and becomes the parent only when attachToRoot is true.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ConsignmentDetailedInfoListItemBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    return ViewDataBinding.<ConsignmentDetailedInfoListItemBinding>inflateInternal(inflater, R.layout.consignment_detailed_info_list_item, root, attachToRoot, component);
  }

  @NonNull
  public static ConsignmentDetailedInfoListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the root view gets no layout params from a
    // container until it is added to one.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ConsignmentDetailedInfoListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ConsignmentDetailedInfoListItemBinding>inflateInternal(inflater, R.layout.consignment_detailed_info_list_item, null, false, component);
  }

  /**
   * Expects a view inflated from consignment_detailed_info_list_item.
   */
  public static ConsignmentDetailedInfoListItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ConsignmentDetailedInfoListItemBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (ConsignmentDetailedInfoListItemBinding)bind(component, view, R.layout.consignment_detailed_info_list_item);
  }
}
