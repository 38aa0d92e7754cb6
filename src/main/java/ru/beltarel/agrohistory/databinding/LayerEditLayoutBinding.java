/*
 * Declares the data-binding holder for the layer_edit_layout form. It has six TextInputEditText
 * editors, each paired with its TextInputLayout wrapper, and one bindable variable, layer, whose
 * setter a concrete subclass implements. Every static inflate and bind overload ends in
 * ViewDataBinding.inflateInternal or bind with this layout id, uses the default binding component
 * when none is given, and casts the result to this type.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import ru.beltarel.agrohistory.R;
import ru.beltarel.agrohistory.obj.Layer;

public abstract class LayerEditLayoutBinding extends ViewDataBinding {
  @NonNull
  public final TextInputEditText edtLayerInn;

  @NonNull
  public final TextInputEditText edtLayerLegalAddress;

  @NonNull
  public final TextInputEditText edtLayerName;

  @NonNull
  public final TextInputEditText edtLayerOgrn;

  @NonNull
  public final TextInputEditText edtLayerOkpo;

  @NonNull
  public final TextInputEditText edtLayerPhone;

  @NonNull
  public final TextInputLayout tiLayerInn;

  @NonNull
  public final TextInputLayout tiLayerLegalAddress;

  @NonNull
  public final TextInputLayout tiLayerName;

  @NonNull
  public final TextInputLayout tiLayerOgrn;

  @NonNull
  public final TextInputLayout tiLayerOkpo;

  @NonNull
  public final TextInputLayout tiLayerPhone;

  /**
   * The form's backing object. It is null until setLayer runs, and getLayer returns it as stored.
   */
  @Bindable
  protected Layer mLayer;

  /**
   * Twelve views: six editors first, then six wrappers, each group in the same field order. The
   * subclass supplies them from its slot array.
   */
  protected LayerEditLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextInputEditText edtLayerInn, TextInputEditText edtLayerLegalAddress,
      TextInputEditText edtLayerName, TextInputEditText edtLayerOgrn,
      TextInputEditText edtLayerOkpo, TextInputEditText edtLayerPhone,
      TextInputLayout tiLayerInn, TextInputLayout tiLayerLegalAddress,
      TextInputLayout tiLayerName, TextInputLayout tiLayerOgrn,
      TextInputLayout tiLayerOkpo, TextInputLayout tiLayerPhone) {
    super(_bindingComponent, _root, _localFieldCount);
    this.edtLayerInn = edtLayerInn;
    this.edtLayerLegalAddress = edtLayerLegalAddress;
    this.edtLayerName = edtLayerName;
    this.edtLayerOgrn = edtLayerOgrn;
    this.edtLayerOkpo = edtLayerOkpo;
    this.edtLayerPhone = edtLayerPhone;
    this.tiLayerInn = tiLayerInn;
    this.tiLayerLegalAddress = tiLayerLegalAddress;
    this.tiLayerName = tiLayerName;
    this.tiLayerOgrn = tiLayerOgrn;
    this.tiLayerOkpo = tiLayerOkpo;
    this.tiLayerPhone = tiLayerPhone;
  }

  /**
   * Abstract because the implementation must also set its dirty bit and request a rebind.
   */
  public abstract void setLayer(@Nullable Layer layer);

  @Nullable
  public Layer getLayer() {
    return mLayer;
  }

  @NonNull
  public static LayerEditLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the application's default binding component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayerEditLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates layer_edit_layout and returns the binding for its root, cast to this type.
    return ViewDataBinding.<LayerEditLayoutBinding>inflateInternal(inflater, R.layout.layer_edit_layout, root, attachToRoot, component);
  }

  @NonNull
  public static LayerEditLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attach.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayerEditLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent and no attach, the caller must add the returned root to a view tree.
    return ViewDataBinding.<LayerEditLayoutBinding>inflateInternal(inflater, R.layout.layer_edit_layout, null, false, component);
  }

  public static LayerEditLayoutBinding bind(@NonNull View view) {
    // Binds an already inflated view with the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LayerEditLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view came from layer_edit_layout.
    return (LayerEditLayoutBinding)bind(component, view, R.layout.layer_edit_layout);
  }
}
