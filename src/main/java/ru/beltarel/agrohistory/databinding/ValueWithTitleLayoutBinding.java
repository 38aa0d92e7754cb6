/*
 * Holds two text views of the value_with_title_layout layout, a title and a value, and the title
 * and value variables bound to them. The static inflate and bind overloads pass this layout's id
 * to the data binding base class and cast the result. The abstract setters are implemented by the
 * subclass, which stores the variable and refreshes the matching text view on the next rebind. The
 * getters return the stored variables, which can be ahead of what the views show until that rebind
 * runs.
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


public abstract class ValueWithTitleLayoutBinding extends ViewDataBinding {
    @NonNull
  public final TextView tvValueLayoutTitle;
    @NonNull
  public final TextView tvValueLayoutValue;
  /**
   * Written by the subclass setters before the rebind is requested, which is why the getters see
   * new values immediately.
   */
  @Bindable
  protected CharSequence mTitle;
  @Bindable
  protected CharSequence mValue;

  /**
   * Receives both text views already located by the subclass from its binding array.
   */
  protected ValueWithTitleLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount
      , TextView tvValueLayoutTitle
      , TextView tvValueLayoutValue
  ) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvValueLayoutTitle = tvValueLayoutTitle;
    this.tvValueLayoutValue = tvValueLayoutValue;
  }
  public abstract void setTitle(@Nullable CharSequence Title);
  @Nullable
  public CharSequence getTitle() {
    return mTitle;
  }
  public abstract void setValue(@Nullable CharSequence Value);
  @Nullable
  public CharSequence getValue() {
    return mValue;
  }
  @NonNull
  public static ValueWithTitleLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  @Deprecated
  public static ValueWithTitleLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (ValueWithTitleLayoutBinding) inflateInternal(inflater, R.layout.value_with_title_layout, root, attachToRoot, component);
  }
  @NonNull
  public static ValueWithTitleLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }
  /**
   * Deprecated overload taking an explicit component; inflates with no parent and without
   * attaching.
   */
  @NonNull
  @Deprecated
  public static ValueWithTitleLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return (ValueWithTitleLayoutBinding) inflateInternal(inflater, R.layout.value_with_title_layout, null, false, component);
  }
  @NonNull
  public static ValueWithTitleLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }
  /**
   * Casts whatever the base bind returns for this view and layout id to this type.
   */
  @NonNull
  @Deprecated
  public static ValueWithTitleLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    return (ValueWithTitleLayoutBinding)bind(component, view, R.layout.value_with_title_layout);
  }
}
