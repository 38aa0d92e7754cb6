/*
 * Declares the typed view references and static factories shared by every variant of the
 * fragment_consignment_add layout. Two included sub-layouts are exposed as their own bindings,
 * next to two floating action buttons and a guideline that may be null. Every inflate and bind
 * overload resolves to ViewDataBinding.inflateInternal or the inherited bind with this layout id,
 * and the data binding runtime supplies the concrete subclass.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ru.beltarel.agrohistory.R;

public abstract class FragmentConsignmentAddBinding extends ViewDataBinding {
  @NonNull
  public final SubfragmentConsignmentItemsBinding consignmentItems;

  @NonNull
  public final SubfragmentConsignmentParamsBinding consignmentParams;

  @NonNull
  public final FloatingActionButton fabAddConsignmentItem;

  @NonNull
  public final FloatingActionButton fabShowConsignmentWriteoffs;

  /**
   * Nullable: the default variant passes null here and only the landscape variant binds a view, so
   * callers must check it before use.
   */
  @Nullable
  public final Guideline guideline2;

  /**
   * _localFieldCount tells the base class how many observed local fields the subclass tracks; both
   * subclasses pass 2, one for each include.
   */
  protected FragmentConsignmentAddBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SubfragmentConsignmentItemsBinding consignmentItems,
      SubfragmentConsignmentParamsBinding consignmentParams,
      FloatingActionButton fabAddConsignmentItem,
      FloatingActionButton fabShowConsignmentWriteoffs, Guideline guideline2) {
    super(_bindingComponent, _root, _localFieldCount);
    this.consignmentItems = consignmentItems;
    this.consignmentParams = consignmentParams;
    this.fabAddConsignmentItem = fabAddConsignmentItem;
    this.fabShowConsignmentWriteoffs = fabShowConsignmentWriteoffs;
    this.guideline2 = guideline2;
  }

  @NonNull
  public static FragmentConsignmentAddBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default DataBindingComponent set for the application, which may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentConsignmentAddBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates the layout and binds it in one step; when attachToRoot is true the inflated view is
    // added to root.
    return ViewDataBinding.<FragmentConsignmentAddBinding>inflateInternal(inflater, R.layout.fragment_consignment_add, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentConsignmentAddBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentConsignmentAddBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent and false, so the result is not attached to anything.
    return ViewDataBinding.<FragmentConsignmentAddBinding>inflateInternal(inflater, R.layout.fragment_consignment_add, null, false, component);
  }

  public static FragmentConsignmentAddBinding bind(@NonNull View view) {
    // For a view that is already inflated, such as the view a fragment already holds.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentConsignmentAddBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast is needed because the inherited bind returns the base ViewDataBinding type.
    return (FragmentConsignmentAddBinding)bind(component, view, R.layout.fragment_consignment_add);
  }
}
