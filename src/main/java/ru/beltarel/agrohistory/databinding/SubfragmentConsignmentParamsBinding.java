/*
 * Provides typed access to the views of the consignment parameters layout and holds one bindable
 * ConsignmentAddFragmentViewModel variable, vm. The concrete subclass implements setVm to store
 * the model in mVm and update the views. getVm returns whatever was last stored there. The static
 * inflate and bind overloads create or attach a binding for
 * R.layout.subfragment_consignment_params, using the default binding component when none is
 * passed.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import ru.beltarel.agrohistory.R;
import ru.beltarel.agrohistory.frg.inventory.ConsignmentAddFragment;

public abstract class SubfragmentConsignmentParamsBinding extends ViewDataBinding {
  @NonNull
  public final Barrier barrier7;

  @NonNull
  public final ImageView imageView31;

  @NonNull
  public final ImageView imageView32;

  @NonNull
  public final ImageView imageView33;

  @NonNull
  public final ImageView imageView34;

  @NonNull
  public final ImageView imageView35;

  @NonNull
  public final ImageView ivConsignmentFromQr;

  @NonNull
  public final Spinner spnStockFrom;

  @NonNull
  public final Spinner spnStockTo;

  @NonNull
  public final TextView tvConsignmentDate;

  @NonNull
  public final TextView tvStockFrom;

  @NonNull
  public final TextView tvStockTo;

  @NonNull
  public final View view10;

  @NonNull
  public final View view11;

  @NonNull
  public final View view12;

  @Bindable
  protected ConsignmentAddFragment.ConsignmentAddFragmentViewModel mVm;

  /**
   * Stores the views located by the concrete subclass. The references are final and remain fixed
   * for the life of the binding.
   */
  protected SubfragmentConsignmentParamsBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Barrier barrier7, ImageView imageView31, ImageView imageView32,
      ImageView imageView33, ImageView imageView34, ImageView imageView35,
      ImageView ivConsignmentFromQr, Spinner spnStockFrom, Spinner spnStockTo,
      TextView tvConsignmentDate, TextView tvStockFrom, TextView tvStockTo, View view10,
      View view11, View view12) {
    super(_bindingComponent, _root, _localFieldCount);
    this.barrier7 = barrier7;
    this.imageView31 = imageView31;
    this.imageView32 = imageView32;
    this.imageView33 = imageView33;
    this.imageView34 = imageView34;
    this.imageView35 = imageView35;
    this.ivConsignmentFromQr = ivConsignmentFromQr;
    this.spnStockFrom = spnStockFrom;
    this.spnStockTo = spnStockTo;
    this.tvConsignmentDate = tvConsignmentDate;
    this.tvStockFrom = tvStockFrom;
    this.tvStockTo = tvStockTo;
    this.view10 = view10;
    this.view11 = view11;
    this.view12 = view12;
  }

  /**
   * The implementation decides which views refresh when vm changes. A null vm is accepted, as the
   * annotation shows.
   */
  public abstract void setVm(
      @Nullable ConsignmentAddFragment.ConsignmentAddFragmentViewModel vm);

  @Nullable
  public ConsignmentAddFragment.ConsignmentAddFragmentViewModel getVm() {
    // Returns the current field value without triggering any binding work, so it may be null
    // before setVm runs.
    return mVm;
  }

  @NonNull
  public static SubfragmentConsignmentParamsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Same as the four-argument form but with the default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static SubfragmentConsignmentParamsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, the returned root is not added to root, though root may still
    // supply layout parameters.
    return ViewDataBinding.<SubfragmentConsignmentParamsBinding>inflateInternal(inflater, R.layout.subfragment_consignment_params, root, attachToRoot, component);
  }

  @NonNull
  public static SubfragmentConsignmentParamsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static SubfragmentConsignmentParamsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the caller must add the root view to a hierarchy itself.
    return ViewDataBinding.<SubfragmentConsignmentParamsBinding>inflateInternal(inflater, R.layout.subfragment_consignment_params, null, false, component);
  }

  public static SubfragmentConsignmentParamsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SubfragmentConsignmentParamsBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The view passed in must come from this layout. The cast assumes the binding found for it is
    // of this type.
    return (SubfragmentConsignmentParamsBinding)bind(component, view, R.layout.subfragment_consignment_params);
  }
}
