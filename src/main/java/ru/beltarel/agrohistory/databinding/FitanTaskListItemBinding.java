/*
 * Abstract data binding for the fitan_task_list_item layout. It holds final references to a
 * ConstraintLayout and six TextViews, plus three bindable variables, fitanTask, compactMode and
 * color, which a concrete subclass applies to the views. Callers create it through the static
 * factories, which pass R.layout.fitan_task_list_item to ViewDataBinding, and then set the
 * variables. The getters return the last stored value.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import ru.beltarel.agrohistory.R;
import ru.beltarel.agrohistory.obj.FitanTask;

public abstract class FitanTaskListItemBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout fitanTaskListItemLayout;

  @NonNull
  public final TextView tvTaskListItemCreationInfo;

  @NonNull
  public final TextView tvTaskListItemDeadline;

  @NonNull
  public final TextView tvTaskListItemDescription;

  @NonNull
  public final TextView tvTaskListItemFieldName;

  @NonNull
  public final TextView tvTaskListItemFitans;

  @NonNull
  public final TextView tvTaskListItemPerformer;

  /**
   * Null until setFitanTask runs; getFitanTask returns it as stored.
   */
  @Bindable
  protected FitanTask mFitanTask;

  /**
   * A boxed Boolean, so an unset mode reads back as null, not false.
   */
  @Bindable
  protected Boolean mCompactMode;

  /**
   * A boxed Integer; getColor returns null until setColor is called.
   */
  @Bindable
  protected Integer mColor;

  /**
   * The view arguments must already be located in the inflated tree, because these fields are
   * final and never reassigned.
   */
  protected FitanTaskListItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout fitanTaskListItemLayout, TextView tvTaskListItemCreationInfo,
      TextView tvTaskListItemDeadline, TextView tvTaskListItemDescription,
      TextView tvTaskListItemFieldName, TextView tvTaskListItemFitans,
      TextView tvTaskListItemPerformer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.fitanTaskListItemLayout = fitanTaskListItemLayout;
    this.tvTaskListItemCreationInfo = tvTaskListItemCreationInfo;
    this.tvTaskListItemDeadline = tvTaskListItemDeadline;
    this.tvTaskListItemDescription = tvTaskListItemDescription;
    this.tvTaskListItemFieldName = tvTaskListItemFieldName;
    this.tvTaskListItemFitans = tvTaskListItemFitans;
    this.tvTaskListItemPerformer = tvTaskListItemPerformer;
  }

  /**
   * Abstract: the subclass decides how the task reaches the views.
   */
  public abstract void setFitanTask(@Nullable FitanTask fitanTask);

  @Nullable
  public FitanTask getFitanTask() {
    return mFitanTask;
  }

  public abstract void setCompactMode(@Nullable Boolean compactMode);

  @Nullable
  public Boolean getCompactMode() {
    return mCompactMode;
  }

  public abstract void setColor(@Nullable Integer color);

  @Nullable
  public Integer getColor() {
    return mColor;
  }

  /**
   * Uses the default component from DataBindingUtil. With attachToRoot true and a non-null root,
   * the view is added to root.
   */
  @NonNull
  public static FitanTaskListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FitanTaskListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FitanTaskListItemBinding>inflateInternal(inflater, R.layout.fitan_task_list_item, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and without attaching the result.
   */
  @NonNull
  public static FitanTaskListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FitanTaskListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FitanTaskListItemBinding>inflateInternal(inflater, R.layout.fitan_task_list_item, null, false, component);
  }

  /**
   * For a view already inflated from this layout, using the default component.
   */
  public static FitanTaskListItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FitanTaskListItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id tells ViewDataBinding which binding to build for the view.
    return (FitanTaskListItemBinding)bind(component, view, R.layout.fitan_task_list_item);
  }
}
