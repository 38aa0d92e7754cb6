/*
 * Declares the binding for one QR list item: a text view for the code plus two bindable fields,
 * the QR string and a read-only flag. The setters are abstract and the getters just return the
 * stored fields. Every inflate and bind overload resolves through the data binding library with
 * the qr_item layout, substituting the default component when none is passed.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import ru.beltarel.agrohistory.R;

public abstract class QrItemBinding extends ViewDataBinding {
  @NonNull
  public final TextView qrId;

  @Bindable
  protected String mQr;

  /**
   * This is a boxed Boolean, so it may be null; the subclass treats null the same as false when
   * binding.
   */
  @Bindable
  protected Boolean mReadOnly;

  protected QrItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView qrId) {
    super(_bindingComponent, _root, _localFieldCount);
    this.qrId = qrId;
  }

  public abstract void setQr(@Nullable String qr);

  @Nullable
  public String getQr() {
    return mQr;
  }

  public abstract void setReadOnly(@Nullable Boolean readOnly);

  @Nullable
  public Boolean getReadOnly() {
    return mReadOnly;
  }

  @NonNull
  public static QrItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static QrItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The null parent and false attach flag return a detached root that the caller must place in a
    // hierarchy.
    return ViewDataBinding.<QrItemBinding>inflateInternal(inflater, R.layout.qr_item, null, false, component);
  }

  @NonNull
  public static QrItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static QrItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<QrItemBinding>inflateInternal(inflater, R.layout.qr_item, root, attachToRoot, component);
  }

  @NonNull
  public static QrItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static QrItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only for a view inflated from qr_item.
    return (QrItemBinding)bind(component, view, R.layout.qr_item);
  }
}
