/*
 * Abstract data-binding type for a crop-rotation list row: a colour view, an info line and a
 * title, bound to one CropRotationWithStyle. Every inflate and bind overload ends in
 * ViewDataBinding with this row's layout, and the framework supplies the subclass that implements
 * setCroprotation.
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
import ru.beltarel.agrohistory.obj.CropRotationWithStyle;

public abstract class CroprotationListItemBinding extends ViewDataBinding {
  /**
   * A plain View rather than a TextView, used as a colour swatch for the row.
   */
  @NonNull
  public final View cropRotationItemColor;

  @NonNull
  public final TextView cropRotationItemInfo;

  @NonNull
  public final TextView cropRotationItemTitle;

  /**
   * The current rotation object; getCroprotation returns it unchanged, including null before any
   * set.
   */
  @Bindable
  protected CropRotationWithStyle mCroprotation;

  protected CroprotationListItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View cropRotationItemColor, TextView cropRotationItemInfo, TextView cropRotationItemTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cropRotationItemColor = cropRotationItemColor;
    this.cropRotationItemInfo = cropRotationItemInfo;
    this.cropRotationItemTitle = cropRotationItemTitle;
  }

  public abstract void setCroprotation(@Nullable CropRotationWithStyle Croprotation);

  @Nullable
  public CropRotationWithStyle getCroprotation() {
    return mCroprotation;
  }

  @NonNull
  public static CroprotationListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default binding component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CroprotationListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Adds the row to root only when attachToRoot is true.
    return ViewDataBinding.<CroprotationListItemBinding>inflateInternal(inflater, R.layout.croprotation_list_item, root, attachToRoot, component);
  }

  @NonNull
  public static CroprotationListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CroprotationListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates the row detached from any parent.
    return ViewDataBinding.<CroprotationListItemBinding>inflateInternal(inflater, R.layout.croprotation_list_item, null, false, component);
  }

  @NonNull
  public static CroprotationListItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CroprotationListItemBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast assumes the view's root came from croprotation_list_item.
    return (CroprotationListItemBinding)bind(component, view, R.layout.croprotation_list_item);
  }
}
