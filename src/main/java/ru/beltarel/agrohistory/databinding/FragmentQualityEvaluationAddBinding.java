/*
 * Declares the data-binding class for the quality evaluation add layout, exposing a ScrollView and
 * two nested bindings for the included parameter and crop-field selection sublayouts. The class is
 * abstract, and its static inflate and bind methods obtain instances through ViewDataBinding's
 * inflateInternal and bind with this layout's id. The overloads without a component fill it from
 * DataBindingUtil.getDefaultComponent() and forward to the deprecated overloads that take it as
 * Object.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import ru.beltarel.agrohistory.R;

public abstract class FragmentQualityEvaluationAddBinding extends ViewDataBinding {
  @NonNull
  public final SubfragmentQualityEvaluationBinding layoutQualityEvaluationParams;

  @NonNull
  public final SubfragmentCropfieldSelectBinding layoutQualityEvaluationSelectField;

  @NonNull
  public final ScrollView svQualityEvaluationAdd;

  /**
   * Protected, so it is reachable only from subclasses and this package; it forwards the
   * component, root and local field count to ViewDataBinding and stores the three views unchanged.
   */
  protected FragmentQualityEvaluationAddBinding(Object _bindingComponent, View _root,
      int _localFieldCount, SubfragmentQualityEvaluationBinding layoutQualityEvaluationParams,
      SubfragmentCropfieldSelectBinding layoutQualityEvaluationSelectField,
      ScrollView svQualityEvaluationAdd) {
    super(_bindingComponent, _root, _localFieldCount);
    this.layoutQualityEvaluationParams = layoutQualityEvaluationParams;
    this.layoutQualityEvaluationSelectField = layoutQualityEvaluationSelectField;
    this.svQualityEvaluationAdd = svQualityEvaluationAdd;
  }

  @NonNull
  public static FragmentQualityEvaluationAddBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Unlike the plain ViewBinding classes, attaching is left to inflateInternal, which receives
    // root and attachToRoot directly.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  @NonNull
  public static FragmentQualityEvaluationAddBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentQualityEvaluationAddBinding>inflateInternal(inflater, R.layout.fragment_quality_evaluation_add, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentQualityEvaluationAddBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  @NonNull
  public static FragmentQualityEvaluationAddBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and no attachment, so the caller must add the root to a container
    // itself.
    return ViewDataBinding.<FragmentQualityEvaluationAddBinding>inflateInternal(inflater, R.layout.fragment_quality_evaluation_add, null, false, component);
  }

  @NonNull
  public static FragmentQualityEvaluationAddBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  @NonNull
  public static FragmentQualityEvaluationAddBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The layout id lets ViewDataBinding pick the binding for this view, and the result is then
    // cast to this abstract type.
    return (FragmentQualityEvaluationAddBinding)bind(component, view, R.layout.fragment_quality_evaluation_add);
  }
}
