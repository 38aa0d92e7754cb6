/*
 * Declares the views and bindable inputs of the quality-criterion value layout: an EditText for
 * the value, a TextView for the criterion name and a Guideline, fed by a QualityCriterion and a
 * QualityCriterionValue. Concrete subclasses implement the two setters, and the getters only
 * return what those setters stored in mCriterion and mCriterionValue. The static inflate and bind
 * methods inflate or wrap value_criterion_layout through ViewDataBinding. They use
 * DataBindingUtil's default component unless one is passed to the deprecated overloads.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import ru.beltarel.agrohistory.R;
import ru.beltarel.agrohistory.obj.QualityCriterion;
import ru.beltarel.agrohistory.obj.QualityCriterionValue;

public abstract class ValueCriterionLayoutBinding extends ViewDataBinding {
  @NonNull
  public final EditText etCriterionValue;

  @NonNull
  public final Guideline guideline5;

  @NonNull
  public final TextView tvCriterionName;

  /**
   * Written only by the subclass setter; getCriterion returns it as is, possibly null.
   */
  @Bindable
  protected QualityCriterion mCriterion;

  @Bindable
  protected QualityCriterionValue mCriterionValue;

  protected ValueCriterionLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EditText etCriterionValue, Guideline guideline5, TextView tvCriterionName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.etCriterionValue = etCriterionValue;
    this.guideline5 = guideline5;
    this.tvCriterionName = tvCriterionName;
  }

  /**
   * ValueCriterionLayoutBindingImpl stores the criterion, marks the name and input type dirty and
   * schedules a rebind.
   */
  public abstract void setCriterion(@Nullable QualityCriterion criterion);

  @Nullable
  public QualityCriterion getCriterion() {
    return mCriterion;
  }

  /**
   * ValueCriterionLayoutBindingImpl stores the value and marks only the edit text dirty.
   */
  public abstract void setCriterionValue(@Nullable QualityCriterionValue criterionValue);

  @Nullable
  public QualityCriterionValue getCriterionValue() {
    return mCriterionValue;
  }

  @NonNull
  public static ValueCriterionLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Supplies the default component so callers need not pass one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ValueCriterionLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is false, root only supplies layout params and the view stays detached.
    return ViewDataBinding.<ValueCriterionLayoutBinding>inflateInternal(inflater, R.layout.value_criterion_layout, root, attachToRoot, component);
  }

  @NonNull
  public static ValueCriterionLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ValueCriterionLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the returned view is detached.
    return ViewDataBinding.<ValueCriterionLayoutBinding>inflateInternal(inflater, R.layout.value_criterion_layout, null, false, component);
  }

  public static ValueCriterionLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ValueCriterionLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    // Passing the layout id lets ViewDataBinding pick the binding for value_criterion_layout; the
    // cast assumes the view was inflated from that layout.
    return (ValueCriterionLayoutBinding)bind(component, view, R.layout.value_criterion_layout);
  }
}
