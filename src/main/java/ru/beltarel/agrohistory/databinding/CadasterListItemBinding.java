/*
 * Declares the data-binding contract for the cadaster_list_item row: four text views and one
 * bindable Cadaster variable. A concrete subclass implements setCadaster to store the value and
 * refresh the texts, while getCadaster only returns the stored field. Each inflate and bind
 * overload resolves through ViewDataBinding with the cadaster_list_item layout id, using
 * DataBindingUtil's default component when none is passed.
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
import ru.beltarel.agrohistory.obj.Cadaster;

public abstract class CadasterListItemBinding extends ViewDataBinding {
  @NonNull
  public final TextView tvCadasterLayers;

  @NonNull
  public final TextView tvCadasterName;

  @NonNull
  public final TextView tvCadasterSquareTitle;

  @NonNull
  public final TextView tvCadasterSquareValue;

  @Bindable
  protected Cadaster mCadaster;

  protected CadasterListItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView tvCadasterLayers, TextView tvCadasterName, TextView tvCadasterSquareTitle,
      TextView tvCadasterSquareValue) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvCadasterLayers = tvCadasterLayers;
    this.tvCadasterName = tvCadasterName;
    this.tvCadasterSquareTitle = tvCadasterSquareTitle;
    this.tvCadasterSquareValue = tvCadasterSquareValue;
  }

  /**
   * Abstract so the concrete binding can schedule a rebind when the value changes; assigning
   * mCadaster directly would not update views.
   */
  public abstract void setCadaster(@Nullable Cadaster Cadaster);

  @Nullable
  public Cadaster getCadaster() {
    return mCadaster;
  }

  @NonNull
  public static CadasterListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The overload without a component uses the default component from DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CadasterListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout by id with the given root and attach flag and returns
    // the matching binding instance.
    return ViewDataBinding.<CadasterListItemBinding>inflateInternal(inflater, R.layout.cadaster_list_item, root, attachToRoot, component);
  }

  @NonNull
  public static CadasterListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CadasterListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent and no attaching, so the caller must place getRoot() into a hierarchy itself.
    return ViewDataBinding.<CadasterListItemBinding>inflateInternal(inflater, R.layout.cadaster_list_item, null, false, component);
  }

  public static CadasterListItemBinding bind(@NonNull View view) {
    // Delegates with the default component to the deprecated overload below.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CadasterListItemBinding bind(@NonNull View view, @Nullable Object component) {
    // Uses ViewDataBinding's static bind with the layout id, and the result is cast to this type.
    return (CadasterListItemBinding)bind(component, view, R.layout.cadaster_list_item);
  }
}
