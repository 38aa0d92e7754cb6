/*
 * Holds the checkbox and text view of searchable_spinner_item_formatted_text, plus a CharSequence
 * to show. The inflate overloads without a component pass DataBindingUtil's default component on
 * to the deprecated ones. Those overloads and bind resolve
 * R.layout.searchable_spinner_item_formatted_text through ViewDataBinding. setText is abstract, so
 * storing the text and rebinding belong to the subclass.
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

/**
 * Data-binding form of searchable_spinner_item_formatted_text: a checkbox and an already formatted text.
 */
public abstract class SearchableSpinnerItemFormattedTextBinding extends ViewDataBinding {
  @NonNull
  public final CheckBox spinnerItemCheckBox;

  @NonNull
  public final AppCompatTextView spinnerItemText;

  /**
   * A CharSequence can carry spans, and the subclass passes it to the view unchanged.
   */
  @Bindable
  protected CharSequence mText;

  protected SearchableSpinnerItemFormattedTextBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CheckBox spinnerItemCheckBox, AppCompatTextView spinnerItemText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.spinnerItemCheckBox = spinnerItemCheckBox;
    this.spinnerItemText = spinnerItemText;
  }

  /**
   * This is the binding's own setter, not TextView.setText; the row's text changes only when the
   * rebind it schedules runs.
   */
  public abstract void setText(@Nullable CharSequence Text);

  @Nullable
  public CharSequence getText() {
    return mText;
  }

  @NonNull
  public static SearchableSpinnerItemFormattedTextBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Root only supplies layout parameters unless attachToRoot is true.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SearchableSpinnerItemFormattedTextBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<SearchableSpinnerItemFormattedTextBinding>inflateInternal(inflater, R.layout.searchable_spinner_item_formatted_text, root, attachToRoot, component);
  }

  @NonNull
  public static SearchableSpinnerItemFormattedTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SearchableSpinnerItemFormattedTextBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflated without a parent and left detached.
    return ViewDataBinding.<SearchableSpinnerItemFormattedTextBinding>inflateInternal(inflater, R.layout.searchable_spinner_item_formatted_text, null, false, component);
  }

  @NonNull
  public static SearchableSpinnerItemFormattedTextBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SearchableSpinnerItemFormattedTextBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of that layout for the cast to hold.
    return (SearchableSpinnerItemFormattedTextBinding)bind(component, view, R.layout.searchable_spinner_item_formatted_text);
  }
}
