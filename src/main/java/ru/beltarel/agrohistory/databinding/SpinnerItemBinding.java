/*
 * Declares the data-binding type for the spinner_item layout and exposes its AppCompatTextView
 * text1. The static inflate and bind methods delegate to ViewDataBinding helpers keyed by
 * R.layout.spinner_item. Overloads without a component argument pass
 * DataBindingUtil.getDefaultComponent(). The protected constructor forwards the component, root
 * and local field count to ViewDataBinding and stores text1.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import ru.beltarel.agrohistory.R;

public abstract class SpinnerItemBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatTextView text1;

  /**
   * _localFieldCount is the number of observable fields the subclass tracks;
   * SpinnerItemBindingImpl passes 0.
   */
  protected SpinnerItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatTextView text1) {
    super(_bindingComponent, _root, _localFieldCount);
    this.text1 = text1;
  }

  @NonNull
  public static SpinnerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SpinnerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Unlike the plain view bindings here, attachToRoot is passed straight to inflateInternal,
    // which does the attaching itself.
    return ViewDataBinding.<SpinnerItemBinding>inflateInternal(inflater, R.layout.spinner_item, root, attachToRoot, component);
  }

  @NonNull
  public static SpinnerItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SpinnerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null root with attachToRoot false yields a detached view whose layout params are not
    // resolved against any parent.
    return ViewDataBinding.<SpinnerItemBinding>inflateInternal(inflater, R.layout.spinner_item, null, false, component);
  }

  @NonNull
  public static SpinnerItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SpinnerItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from spinner_item, since the layout id passed selects
    // which binding is created.
    return (SpinnerItemBinding)bind(component, view, R.layout.spinner_item);
  }
}
