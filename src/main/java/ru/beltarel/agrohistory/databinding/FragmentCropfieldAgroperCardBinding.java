/*
 * Declares the binding for the fragment_cropfield_agroper_card layout: an included agroper info
 * binding, a suboperations button, and two bindable variables, agroper and readOnly. Getters
 * return the stored fields directly. Setters are abstract, so the concrete subclass assigns the
 * value and decides which views to refresh. As in the other data binding classes, the static
 * factories delegate to ViewDataBinding with this layout id.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import ru.beltarel.agrohistory.R;
import ru.beltarel.agrohistory.obj.Agroper;

public abstract class FragmentCropfieldAgroperCardBinding extends ViewDataBinding {
  @NonNull
  public final SubfragmentAgroperInfoBinding agroperInfo;

  @NonNull
  public final Button butAgroperSuboperations;

  @Bindable
  protected Agroper mAgroper;

  /**
   * Boxed Boolean, so null is a possible state distinct from false, and callers reading it must
   * handle null.
   */
  @Bindable
  protected Boolean mReadOnly;

  protected FragmentCropfieldAgroperCardBinding(Object _bindingComponent, View _root,
      int _localFieldCount, SubfragmentAgroperInfoBinding agroperInfo,
      Button butAgroperSuboperations) {
    super(_bindingComponent, _root, _localFieldCount);
    this.agroperInfo = agroperInfo;
    this.butAgroperSuboperations = butAgroperSuboperations;
  }

  @Nullable
  public Agroper getAgroper() {
    return mAgroper;
  }

  /**
   * Implemented by the concrete binding, which stores the value and schedules the views that
   * depend on it for rebinding.
   */
  public abstract void setAgroper(@Nullable Agroper agroper);

  @Nullable
  public Boolean getReadOnly() {
    return mReadOnly;
  }

  public abstract void setReadOnly(@Nullable Boolean readOnly);

  @NonNull
  public static FragmentCropfieldAgroperCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the application's default DataBindingComponent.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentCropfieldAgroperCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates and binds the layout; when attachToRoot is true the view is added to root.
    return ViewDataBinding.<FragmentCropfieldAgroperCardBinding>inflateInternal(inflater, R.layout.fragment_cropfield_agroper_card, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentCropfieldAgroperCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentCropfieldAgroperCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent and false, the inflated view is not attached anywhere.
    return ViewDataBinding.<FragmentCropfieldAgroperCardBinding>inflateInternal(inflater, R.layout.fragment_cropfield_agroper_card, null, false, component);
  }

  public static FragmentCropfieldAgroperCardBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentCropfieldAgroperCardBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Casts because the inherited bind returns the base ViewDataBinding type.
    return (FragmentCropfieldAgroperCardBinding)bind(component, view, R.layout.fragment_cropfield_agroper_card);
  }
}
