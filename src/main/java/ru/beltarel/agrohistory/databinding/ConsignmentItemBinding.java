/*
 * Holds typed references to the views of the consignment_item layout, together with the two values
 * it displays: a ConsignmentItem and a nullable Boolean editing flag. It also provides static
 * factories that inflate the layout or bind an existing view. Every factory ends in
 * ViewDataBinding.inflateInternal or bind with R.layout.consignment_item.
 * ConsignmentItemBindingImpl implements the two setters and turns the values into view state
 * during its rebind.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import gr.caltalor.michaelprimez.searchablespinner.SearchableSpinner;

import ru.beltarel.agrohistory.R;
import ru.beltarel.agrohistory.commons.EditTextView;
import ru.beltarel.agrohistory.commons.TextViewExt;
import ru.beltarel.agrohistory.obj.ConsignmentItem;

/**
 * stockOverdraft and stockOverdraftValue are never written by the subclass's binding pass, so any
 * text or visibility they get comes from code using these fields.
 */
public abstract class ConsignmentItemBinding extends ViewDataBinding {
  @NonNull
  public final EditTextView etvConsignmentItemAmount;

  @NonNull
  public final ImageView imgConsignmentItemMenu;

  @NonNull
  public final AppCompatImageView ivConsignmentItemType;

  @NonNull
  public final SearchableSpinner spnConsignmentItemMaterial;

  @NonNull
  public final TextView stockOverdraft;

  @NonNull
  public final TextView stockOverdraftValue;

  @NonNull
  public final TextView tvConsignmentItemAmountUnit;

  @NonNull
  public final TextViewExt tvConsignmentItemMaterial;

  @NonNull
  public final TextView tvConsignmentItemNumber;

  /**
   * Boxed so it can be null; the subclass unboxes null as false, so a missing flag means not
   * editing.
   */
  @Bindable
  protected Boolean mIsEditing;

  /**
   * May be null, in which case the subclass shows the defaults of its locals, such as item number
   * 0.
   */
  @Bindable
  protected ConsignmentItem mItem;

  protected ConsignmentItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EditTextView etvConsignmentItemAmount, ImageView imgConsignmentItemMenu,
      AppCompatImageView ivConsignmentItemType, SearchableSpinner spnConsignmentItemMaterial,
      TextView stockOverdraft, TextView stockOverdraftValue, TextView tvConsignmentItemAmountUnit,
      TextViewExt tvConsignmentItemMaterial, TextView tvConsignmentItemNumber) {
    super(_bindingComponent, _root, _localFieldCount);
    this.etvConsignmentItemAmount = etvConsignmentItemAmount;
    this.imgConsignmentItemMenu = imgConsignmentItemMenu;
    this.ivConsignmentItemType = ivConsignmentItemType;
    this.spnConsignmentItemMaterial = spnConsignmentItemMaterial;
    this.stockOverdraft = stockOverdraft;
    this.stockOverdraftValue = stockOverdraftValue;
    this.tvConsignmentItemAmountUnit = tvConsignmentItemAmountUnit;
    this.tvConsignmentItemMaterial = tvConsignmentItemMaterial;
    this.tvConsignmentItemNumber = tvConsignmentItemNumber;
  }

  /**
   * Both setters only record the value and schedule a rebind; the views change when pending
   * bindings execute.
   */
  public abstract void setIsEditing(@Nullable Boolean isEditing);

  public abstract void setItem(@Nullable ConsignmentItem item);

  @Nullable
  public Boolean getIsEditing() {
    return mIsEditing;
  }

  @Nullable
  public ConsignmentItem getItem() {
    return mItem;
  }

  @NonNull
  public static ConsignmentItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes the default binding component so callers need not supply one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ConsignmentItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ConsignmentItemBinding>inflateInternal(inflater, R.layout.consignment_item, root, attachToRoot, component);
  }

  @NonNull
  public static ConsignmentItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ConsignmentItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates without a parent, so the root gets no layout params from a container.
    return ViewDataBinding.<ConsignmentItemBinding>inflateInternal(inflater, R.layout.consignment_item, null, false, component);
  }

  /**
   * Expects a view inflated from consignment_item.
   */
  public static ConsignmentItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ConsignmentItemBinding bind(@NonNull View view, @Nullable Object component) {
    return (ConsignmentItemBinding)bind(component, view, R.layout.consignment_item);
  }
}
