/*
 * Holds the views of value_with_title_layout_type_2: a title text view, a value view of the app's
 * TextViewExt type and a SearchableSpinner, with bindable title, editMode and value variables.
 * Inflate and bind overloads pass this layout's id to the data binding base class and cast the
 * result to this type. The subclass implements the abstract setters: editMode toggles whether the
 * value view and the spinner are enabled, and value fills the value view's text. Getters return
 * the stored variables.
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

import gr.caltalor.michaelprimez.searchablespinner.SearchableSpinner;

import ru.beltarel.agrohistory.R;


public abstract class ValueWithTitleLayoutType2Binding extends ViewDataBinding {
    /**
     * The spinner is bound only through its enabled state; this binding sets no items or selection
     * on it.
     */
    @NonNull
  public final SearchableSpinner spnInvisibleSpinner;
    @NonNull
  public final TextView tvValueLayoutTitle;
    @NonNull
  public final ru.beltarel.agrohistory.commons.TextViewExt tvValueLayoutValue;
  @Bindable
  protected CharSequence mTitle;
  /**
   * Null is allowed; the subclass unboxes null as false, which disables both the spinner and the
   * value view.
   */
  @Bindable
  protected Boolean mEditMode;
  @Bindable
  protected CharSequence mValue;

  /**
   * Views arrive in the order spinner, title, value, which differs from their slots in the
   * subclass's binding array.
   */
  protected ValueWithTitleLayoutType2Binding(Object _bindingComponent, View _root, int _localFieldCount
      , SearchableSpinner spnInvisibleSpinner
      , TextView tvValueLayoutTitle
      , ru.beltarel.agrohistory.commons.TextViewExt tvValueLayoutValue
  ) {
    super(_bindingComponent, _root, _localFieldCount);
    this.spnInvisibleSpinner = spnInvisibleSpinner;
    this.tvValueLayoutTitle = tvValueLayoutTitle;
    this.tvValueLayoutValue = tvValueLayoutValue;
  }
  public abstract void setTitle(@Nullable CharSequence Title);
  @Nullable
  public CharSequence getTitle() {
    return mTitle;
  }
  public abstract void setEditMode(@Nullable Boolean EditMode);
  @Nullable
  public Boolean getEditMode() {
    return mEditMode;
  }
  public abstract void setValue(@Nullable CharSequence Value);
  @Nullable
  public CharSequence getValue() {
    return mValue;
  }
  @NonNull
  public static ValueWithTitleLayoutType2Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  @Deprecated
  public static ValueWithTitleLayoutType2Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (ValueWithTitleLayoutType2Binding) inflateInternal(inflater, R.layout.value_with_title_layout_type_2, root, attachToRoot, component);
  }
  @NonNull
  public static ValueWithTitleLayoutType2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  @Deprecated
  public static ValueWithTitleLayoutType2Binding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return (ValueWithTitleLayoutType2Binding) inflateInternal(inflater, R.layout.value_with_title_layout_type_2, null, false, component);
  }
  @NonNull
  public static ValueWithTitleLayoutType2Binding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  @Deprecated
  public static ValueWithTitleLayoutType2Binding bind(@NonNull View view, @Nullable Object component) {
    return (ValueWithTitleLayoutType2Binding)bind(component, view, R.layout.value_with_title_layout_type_2);
  }
}
