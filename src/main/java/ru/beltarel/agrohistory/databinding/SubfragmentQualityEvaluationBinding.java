/*
 * Binds the subfragment_quality_evaluation layout to a QualityEvaluation object. It holds one
 * final reference for each view that has an id, plus nested bindings for included layouts, and one
 * bindable QualityEvaluation variable. Callers get an instance through the static inflate or bind
 * methods. Each of these ends in a data binding library call with
 * R.layout.subfragment_quality_evaluation, and since the class is abstract, the object returned is
 * always a subclass. The variable is written through the abstract setQe and read through getQe, so
 * how a new value reaches the views is left to that subclass.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

import ru.beltarel.agrohistory.R;
import ru.beltarel.agrohistory.obj.QualityEvaluation;

/**
 * Abstract because setQe has no body here, so any instance the inflate or bind methods return is a
 * subclass that implements it.
 */
public abstract class SubfragmentQualityEvaluationBinding extends ViewDataBinding {
  @NonNull
  public final MaterialCardView cvQeCompletedOperations;

  @NonNull
  public final MaterialCardView cvQeCriteria;

  @NonNull
  public final MaterialCardView cvQeCultureParams;

  @NonNull
  public final MaterialCardView cvQeFieldParams;

  @NonNull
  public final MaterialCardView cvQeSowingParams;

  @NonNull
  public final EditText edtQeComment;

  @NonNull
  public final Flow flow2;

  @NonNull
  public final Flow flow3;

  @NonNull
  public final Flow flow4;

  @NonNull
  public final LinearLayout layoutCriteriaContainer;

  /**
   * Fields typed ValueWithTitleLayoutBinding or PhotosAddLayoutBinding are bindings in their own
   * right, not views, so callers reach the inner views through them.
   */
  @NonNull
  public final ValueWithTitleLayoutBinding layoutQeCluster;

  @NonNull
  public final ValueWithTitleLayoutBinding layoutQeCulture;

  @NonNull
  public final ValueWithTitleLayoutBinding layoutQeCutRate;

  @NonNull
  public final ValueWithTitleLayoutBinding layoutQeHarvestingDate;

  @NonNull
  public final ValueWithTitleLayoutBinding layoutQeLayer;

  @NonNull
  public final ValueWithTitleLayoutBinding layoutQePredecessor;

  @NonNull
  public final ValueWithTitleLayoutBinding layoutQeRegion;

  @NonNull
  public final ValueWithTitleLayoutBinding layoutQeSowingDate;

  @NonNull
  public final ValueWithTitleLayoutBinding layoutQeVariety;

  @NonNull
  public final PhotosAddLayoutBinding photosLayout;

  @NonNull
  public final RecyclerView rvCompletedOperations;

  @NonNull
  public final Spinner spnOperationSelection;

  @NonNull
  public final TextView tvQeAuthor;

  @NonNull
  public final TextView tvQeAuthorTitle;

  @NonNull
  public final TextView tvQeComment;

  @NonNull
  public final TextView tvQeCompletedOperationsTitle;

  @NonNull
  public final TextView tvQeCriteriaTitle;

  @NonNull
  public final TextView tvQeDate;

  @NonNull
  public final TextView tvQeDateTitle;

  @NonNull
  public final TextView tvQeField;

  @NonNull
  public final TextView tvQeFieldTitle;

  @NonNull
  public final TextView tvQeSquare;

  @NonNull
  public final TextView tvQeSquareTitle;

  @NonNull
  public final View viewCriteriaHeaderSeparator;

  /**
   * Backing field for the bindable variable; the constructor below never assigns it, so it keeps
   * its default null until setQe or a subclass stores a value.
   */
  @Bindable
  protected QualityEvaluation mQe;

  protected SubfragmentQualityEvaluationBinding(Object _bindingComponent, View _root,
      int _localFieldCount, MaterialCardView cvQeCompletedOperations,
      MaterialCardView cvQeCriteria, MaterialCardView cvQeCultureParams,
      MaterialCardView cvQeFieldParams, MaterialCardView cvQeSowingParams, EditText edtQeComment,
      Flow flow2, Flow flow3, Flow flow4, LinearLayout layoutCriteriaContainer,
      ValueWithTitleLayoutBinding layoutQeCluster, ValueWithTitleLayoutBinding layoutQeCulture,
      ValueWithTitleLayoutBinding layoutQeCutRate,
      ValueWithTitleLayoutBinding layoutQeHarvestingDate,
      ValueWithTitleLayoutBinding layoutQeLayer, ValueWithTitleLayoutBinding layoutQePredecessor,
      ValueWithTitleLayoutBinding layoutQeRegion, ValueWithTitleLayoutBinding layoutQeSowingDate,
      ValueWithTitleLayoutBinding layoutQeVariety, PhotosAddLayoutBinding photosLayout,
      RecyclerView rvCompletedOperations, Spinner spnOperationSelection, TextView tvQeAuthor,
      TextView tvQeAuthorTitle, TextView tvQeComment, TextView tvQeCompletedOperationsTitle,
      TextView tvQeCriteriaTitle, TextView tvQeDate, TextView tvQeDateTitle, TextView tvQeField,
      TextView tvQeFieldTitle, TextView tvQeSquare, TextView tvQeSquareTitle,
      View viewCriteriaHeaderSeparator) {
    // Java requires this call first; the component, root view and local field count go unchanged
    // to ViewDataBinding.
    super(_bindingComponent, _root, _localFieldCount);
    this.cvQeCompletedOperations = cvQeCompletedOperations;
    this.cvQeCriteria = cvQeCriteria;
    this.cvQeCultureParams = cvQeCultureParams;
    this.cvQeFieldParams = cvQeFieldParams;
    this.cvQeSowingParams = cvQeSowingParams;
    this.edtQeComment = edtQeComment;
    this.flow2 = flow2;
    this.flow3 = flow3;
    this.flow4 = flow4;
    this.layoutCriteriaContainer = layoutCriteriaContainer;
    this.layoutQeCluster = layoutQeCluster;
    this.layoutQeCulture = layoutQeCulture;
    this.layoutQeCutRate = layoutQeCutRate;
    this.layoutQeHarvestingDate = layoutQeHarvestingDate;
    this.layoutQeLayer = layoutQeLayer;
    this.layoutQePredecessor = layoutQePredecessor;
    this.layoutQeRegion = layoutQeRegion;
    this.layoutQeSowingDate = layoutQeSowingDate;
    this.layoutQeVariety = layoutQeVariety;
    this.photosLayout = photosLayout;
    this.rvCompletedOperations = rvCompletedOperations;
    this.spnOperationSelection = spnOperationSelection;
    this.tvQeAuthor = tvQeAuthor;
    this.tvQeAuthorTitle = tvQeAuthorTitle;
    this.tvQeComment = tvQeComment;
    this.tvQeCompletedOperationsTitle = tvQeCompletedOperationsTitle;
    this.tvQeCriteriaTitle = tvQeCriteriaTitle;
    this.tvQeDate = tvQeDate;
    this.tvQeDateTitle = tvQeDateTitle;
    this.tvQeField = tvQeField;
    this.tvQeFieldTitle = tvQeFieldTitle;
    this.tvQeSquare = tvQeSquare;
    this.tvQeSquareTitle = tvQeSquareTitle;
    this.viewCriteriaHeaderSeparator = viewCriteriaHeaderSeparator;
  }

  /**
   * Left abstract so each subclass decides how a new QualityEvaluation, which may be null, is
   * stored and handled.
   */
  public abstract void setQe(@Nullable QualityEvaluation qe);

  /**
   * Returns the reference held in mQe as it is, which may be null as the annotation states.
   */
  @Nullable
  public QualityEvaluation getQe() {
    return mQe;
  }

  /**
   * Fills in the default binding component and delegates to the four-argument overload; with
   * attachToRoot true the inflated layout is added to root.
   */
  @NonNull
  public static SubfragmentQualityEvaluationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Deprecated overload that lets the caller supply its own component instead of the default.
   */
  @NonNull
  @Deprecated
  public static SubfragmentQualityEvaluationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates subfragment_quality_evaluation and returns the binding for it,
    // typed by the explicit type argument.
    return ViewDataBinding.<SubfragmentQualityEvaluationBinding>inflateInternal(inflater, ru.beltarel.agrohistory.R.layout.subfragment_quality_evaluation, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent: it delegates to the two-argument overload, which passes null and
   * false, so the root is not attached and gets no layout params from a parent.
   */
  @NonNull
  public static SubfragmentQualityEvaluationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SubfragmentQualityEvaluationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<SubfragmentQualityEvaluationBinding>inflateInternal(inflater, ru.beltarel.agrohistory.R.layout.subfragment_quality_evaluation, null, false, component);
  }

  /**
   * For a view already inflated from subfragment_quality_evaluation; uses the default component.
   */
  public static SubfragmentQualityEvaluationBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SubfragmentQualityEvaluationBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The inherited bind returns a ViewDataBinding for the given layout id, and the cast narrows
    // it to this type.
    return (SubfragmentQualityEvaluationBinding)bind(component, view, ru.beltarel.agrohistory.R.layout.subfragment_quality_evaluation);
  }
}
