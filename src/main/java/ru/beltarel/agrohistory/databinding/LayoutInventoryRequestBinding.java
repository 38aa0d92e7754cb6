/*
 * Declares the data-binding view for an inventory request layout, with eight view fields and three
 * bindable variables: an approving flag, a read-only flag and the request itself. The setters are
 * abstract and are carried out by a subclass, which stores the value and schedules a rebind. The
 * getters here only return the stored value. Every inflate and bind path goes through
 * ViewDataBinding, using DataBindingUtil's default component when none is given.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import gr.caltalor.michaelprimez.searchablespinner.SearchableSpinner;

import ru.beltarel.agrohistory.R;
import ru.beltarel.agrohistory.obj.InventoryRequest;

public abstract class LayoutInventoryRequestBinding extends ViewDataBinding {
  @NonNull
  public final Button btnInventoryRequestApprove;

  @NonNull
  public final Button btnInventoryRequestDecline;

  @NonNull
  public final RecyclerView rvInventoryRequestItems;

  @NonNull
  public final SearchableSpinner spnInventoryRequestCoordinator;

  @NonNull
  public final TextView tvInventoryRequestApproved;

  @NonNull
  public final TextView tvInventoryRequestAwaiting;

  @NonNull
  public final TextView tvInventoryRequestCoordinator;

  @NonNull
  public final TextView tvInventoryRequestDeclined;

  /**
   * A nullable Boolean, so unset is distinct from false. LayoutInventoryRequestBindingImpl unboxes
   * null as false when it evaluates it.
   */
  @Bindable
  protected Boolean mApprovingEnabled;

  @Bindable
  protected Boolean mReadOnly;

  /**
   * The request whose status decides which status labels and buttons are shown. It may be null.
   */
  @Bindable
  protected InventoryRequest mRequest;

  /**
   * _localFieldCount is the number of observable fields the base class tracks. The subclass passes
   * zero.
   */
  protected LayoutInventoryRequestBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button btnInventoryRequestApprove, Button btnInventoryRequestDecline,
      RecyclerView rvInventoryRequestItems, SearchableSpinner spnInventoryRequestCoordinator,
      TextView tvInventoryRequestApproved, TextView tvInventoryRequestAwaiting,
      TextView tvInventoryRequestCoordinator, TextView tvInventoryRequestDeclined) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnInventoryRequestApprove = btnInventoryRequestApprove;
    this.btnInventoryRequestDecline = btnInventoryRequestDecline;
    this.rvInventoryRequestItems = rvInventoryRequestItems;
    this.spnInventoryRequestCoordinator = spnInventoryRequestCoordinator;
    this.tvInventoryRequestApproved = tvInventoryRequestApproved;
    this.tvInventoryRequestAwaiting = tvInventoryRequestAwaiting;
    this.tvInventoryRequestCoordinator = tvInventoryRequestCoordinator;
    this.tvInventoryRequestDeclined = tvInventoryRequestDeclined;
  }

  /**
   * Implemented by the subclass, which also marks the value dirty and requests a rebind, so the
   * views update later rather than inside this call.
   */
  public abstract void setApprovingEnabled(@Nullable Boolean approvingEnabled);

  /**
   * Returns the last value handed to the setter, which may be null. It reads nothing back from the
   * views.
   */
  @Nullable
  public Boolean getApprovingEnabled() {
    return mApprovingEnabled;
  }

  public abstract void setReadOnly(@Nullable Boolean readOnly);

  @Nullable
  public Boolean getReadOnly() {
    return mReadOnly;
  }

  public abstract void setRequest(@Nullable InventoryRequest request);

  @Nullable
  public InventoryRequest getRequest() {
    return mRequest;
  }

  @NonNull
  public static LayoutInventoryRequestBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as passing DataBindingUtil's default component. The layout is inflated with no parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static LayoutInventoryRequestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // inflateInternal inflates the layout and binds it, here with no parent and without attaching.
    return ViewDataBinding.<LayoutInventoryRequestBinding>inflateInternal(inflater, R.layout.layout_inventory_request, null, false, component);
  }

  @NonNull
  public static LayoutInventoryRequestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component. With attachToRoot true, the inflated layout is added to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static LayoutInventoryRequestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<LayoutInventoryRequestBinding>inflateInternal(inflater, R.layout.layout_inventory_request, root, attachToRoot, component);
  }

  @NonNull
  public static LayoutInventoryRequestBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static LayoutInventoryRequestBinding bind(@NonNull View view, @Nullable Object component) {
    // The base bind returns a general ViewDataBinding for the layout id, so the result is cast to
    // this type.
    return (LayoutInventoryRequestBinding)bind(component, view, R.layout.layout_inventory_request);
  }
}
