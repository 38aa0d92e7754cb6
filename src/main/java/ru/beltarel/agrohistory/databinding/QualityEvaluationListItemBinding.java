/*
 * Holds the views of the quality_evaluation_list_item layout and the QualityEvaluationVisualData
 * item shown in them. It also provides static factories that either inflate that layout or attach
 * to a view already inflated from it. Every factory ends in ViewDataBinding.inflateInternal or
 * bind with R.layout.quality_evaluation_list_item, so the concrete subclass returned is the one
 * the data binding library maps to that layout. The overloads without a component argument use
 * DataBindingUtil.getDefaultComponent(). Callers hand the item over through setQe, which a
 * subclass implements; getQe returns the stored field.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import ru.beltarel.agrohistory.R;
import ru.beltarel.agrohistory.commons.OutlineTextView;
import ru.beltarel.agrohistory.obj.QualityEvaluationVisualData;

public abstract class QualityEvaluationListItemBinding extends ViewDataBinding {
  @NonNull
  public final Flow flow6;

  @NonNull
  public final ImageView ivQeListItemPhotos;

  @NonNull
  public final ImageView ivQeListItemVideos;

  @NonNull
  public final ConstraintLayout qualityContainer;

  @NonNull
  public final TextView tvQeAgroperDates;

  @NonNull
  public final TextView tvQeAgroperName;

  @NonNull
  public final TextView tvQeCropfieldName;

  @NonNull
  public final TextView tvQeDate;

  @NonNull
  public final OutlineTextView tvQeListItemPhotosCount;

  @NonNull
  public final OutlineTextView tvQeListItemVideosCount;

  @NonNull
  public final TextView tvQeResult;

  @NonNull
  public final TextView tvQeUserName;

  /**
   * Item currently shown by this row; it may be null. Only setQe in the subclass writes it, and
   * getQe reads it back unchanged.
   */
  @Bindable
  protected QualityEvaluationVisualData mQe;

  /**
   * Receives the views already located by the subclass and keeps them in final fields, so each
   * reference is fixed for the life of the binding; _localFieldCount is passed straight to the
   * superclass.
   */
  protected QualityEvaluationListItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Flow flow6, ImageView ivQeListItemPhotos, ImageView ivQeListItemVideos,
      ConstraintLayout qualityContainer, TextView tvQeAgroperDates, TextView tvQeAgroperName,
      TextView tvQeCropfieldName, TextView tvQeDate, OutlineTextView tvQeListItemPhotosCount,
      OutlineTextView tvQeListItemVideosCount, TextView tvQeResult, TextView tvQeUserName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.flow6 = flow6;
    this.ivQeListItemPhotos = ivQeListItemPhotos;
    this.ivQeListItemVideos = ivQeListItemVideos;
    this.qualityContainer = qualityContainer;
    this.tvQeAgroperDates = tvQeAgroperDates;
    this.tvQeAgroperName = tvQeAgroperName;
    this.tvQeCropfieldName = tvQeCropfieldName;
    this.tvQeDate = tvQeDate;
    this.tvQeListItemPhotosCount = tvQeListItemPhotosCount;
    this.tvQeListItemVideosCount = tvQeListItemVideosCount;
    this.tvQeResult = tvQeResult;
    this.tvQeUserName = tvQeUserName;
  }

  /**
   * The implementation must store the item in mQe and schedule a rebind; the views are updated by
   * a later binding pass, not inside this call.
   */
  public abstract void setQe(@Nullable QualityEvaluationVisualData Qe);

  @Nullable
  public QualityEvaluationVisualData getQe() {
    return mQe;
  }

  /**
   * With attachToRoot false, root is used only to give the new view its layout parameters, which
   * is the usual case for list rows.
   */
  @NonNull
  public static QualityEvaluationListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static QualityEvaluationListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<QualityEvaluationListItemBinding>inflateInternal(inflater, R.layout.quality_evaluation_list_item, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the returned root view is unattached and has no parent layout
   * parameters.
   */
  @NonNull
  public static QualityEvaluationListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static QualityEvaluationListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<QualityEvaluationListItemBinding>inflateInternal(inflater, R.layout.quality_evaluation_list_item, null, false, component);
  }

  /**
   * For a view that was already inflated from quality_evaluation_list_item, for example one
   * recycled by a list.
   */
  public static QualityEvaluationListItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static QualityEvaluationListItemBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (QualityEvaluationListItemBinding)bind(component, view, R.layout.quality_evaluation_list_item);
  }
}
