/*
 * Declares the view holder for one quality-criterion row: a name label, an option spinner and a
 * nested sub-criterion container, plus two bindable model fields, the criterion and its current
 * value. The setters are abstract, so a subclass must store the value and schedule a rebind; the
 * getters only read the protected fields. Every static inflate and bind overload ends in the data
 * binding library's inflateInternal or bind with the option_criterion_layout resource. The
 * overloads without a component argument pass the default component.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import ru.beltarel.agrohistory.R;
import ru.beltarel.agrohistory.obj.QualityCriterion;
import ru.beltarel.agrohistory.obj.QualityCriterionValue;

public abstract class OptionCriterionLayoutBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout criterionContainerLayout;

  @NonNull
  public final ConstraintLayout criterionLayout;

  @NonNull
  public final Guideline guideline5;

  @NonNull
  public final Spinner spnCriterionOptions;

  @NonNull
  public final LinearLayout subCriterionLayout;

  @NonNull
  public final TextView tvCriterionName;

  /**
   * Set by the subclass setter and read back both by getCriterion and by the subclass when it
   * refreshes the label and spinner.
   */
  @Bindable
  protected QualityCriterion mCriterion;

  /**
   * Holds the value shown as selected for the criterion. Null is allowed and is handed on as is.
   */
  @Bindable
  protected QualityCriterionValue mCriterionValue;

  /**
   * The views arrive already resolved from the layout. _localFieldCount is the number of
   * observable fields the base class tracks for change callbacks.
   */
  protected OptionCriterionLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout criterionContainerLayout, ConstraintLayout criterionLayout,
      Guideline guideline5, Spinner spnCriterionOptions, LinearLayout subCriterionLayout,
      TextView tvCriterionName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.criterionContainerLayout = criterionContainerLayout;
    this.criterionLayout = criterionLayout;
    this.guideline5 = guideline5;
    this.spnCriterionOptions = spnCriterionOptions;
    this.subCriterionLayout = subCriterionLayout;
    this.tvCriterionName = tvCriterionName;
  }

  public abstract void setCriterion(@Nullable QualityCriterion criterion);

  @Nullable
  public QualityCriterion getCriterion() {
    return mCriterion;
  }

  public abstract void setCriterionValue(@Nullable QualityCriterionValue criterionValue);

  @Nullable
  public QualityCriterionValue getCriterionValue() {
    return mCriterionValue;
  }

  @NonNull
  public static OptionCriterionLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static OptionCriterionLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent and attach set to false, the returned binding's root is detached, so the
    // caller must add it to a hierarchy itself.
    return ViewDataBinding.<OptionCriterionLayoutBinding>inflateInternal(inflater, R.layout.option_criterion_layout, null, false, component);
  }

  @NonNull
  public static OptionCriterionLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static OptionCriterionLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<OptionCriterionLayoutBinding>inflateInternal(inflater, R.layout.option_criterion_layout, root, attachToRoot, component);
  }

  @NonNull
  public static OptionCriterionLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static OptionCriterionLayoutBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast holds only if the view was inflated from option_criterion_layout, because the
    // library picks the concrete binding from that layout ID.
    return (OptionCriterionLayoutBinding)bind(component, view, R.layout.option_criterion_layout);
  }
}
