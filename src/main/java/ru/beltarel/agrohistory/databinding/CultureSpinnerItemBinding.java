/*
 * Abstract data-binding base for the culture_spinner_item row, holding its checkbox, colour view
 * and name text plus two bindable variables, a gardening variety and a culture. The static inflate
 * and bind methods hand off to ViewDataBinding, which builds the concrete binding registered for
 * this layout id. The setters are abstract so that the implementation can mark dirty bits and
 * schedule a rebind, while the getters return whatever was last stored.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import ru.beltarel.agrohistory.R;
import ru.beltarel.agrohistory.obj.CultureWithColor;
import ru.beltarel.agrohistory.obj.GardeningVarietyWithColor;

public abstract class CultureSpinnerItemBinding extends ViewDataBinding {
  @NonNull
  public final CheckBox cbCultureItem;

  @NonNull
  public final View cultureColor;

  @NonNull
  public final AppCompatTextView cultureName;

  /**
   * In the implementation the variety supplies the name only when the culture's formatted name is
   * null, and the colour only when the culture itself is null.
   */
  @Bindable
  protected GardeningVarietyWithColor mGardeningVariety;

  @Bindable
  protected CultureWithColor mCulture;

  /**
   * _localFieldCount is the number of observable fields the subclass tracks; the implementation
   * passes 0.
   */
  protected CultureSpinnerItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CheckBox cbCultureItem, View cultureColor, AppCompatTextView cultureName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cbCultureItem = cbCultureItem;
    this.cultureColor = cultureColor;
    this.cultureName = cultureName;
  }

  public abstract void setGardeningVariety(@Nullable GardeningVarietyWithColor gardeningVariety);

  @Nullable
  public GardeningVarietyWithColor getGardeningVariety() {
    return mGardeningVariety;
  }

  public abstract void setCulture(@Nullable CultureWithColor culture);

  @Nullable
  public CultureWithColor getCulture() {
    return mCulture;
  }

  @NonNull
  public static CultureSpinnerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the component set through DataBindingUtil as the default, which may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  @NonNull
  public static CultureSpinnerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates culture_spinner_item and returns the binding created for it. With attachToRoot
    // false, root only supplies layout parameters and the view is not added to it.
    return ViewDataBinding.<CultureSpinnerItemBinding>inflateInternal(inflater, R.layout.culture_spinner_item, root, attachToRoot, component);
  }

  @NonNull
  public static CultureSpinnerItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  @NonNull
  public static CultureSpinnerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and no attachment, so the row's own root layout parameters are not
    // resolved against a container.
    return ViewDataBinding.<CultureSpinnerItemBinding>inflateInternal(inflater, R.layout.culture_spinner_item, null, false, component);
  }

  @NonNull
  public static CultureSpinnerItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  @NonNull
  public static CultureSpinnerItemBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds an already inflated view; the cast holds only if the view came from
    // culture_spinner_item.
    return (CultureSpinnerItemBinding)bind(component, view, R.layout.culture_spinner_item);
  }
}
