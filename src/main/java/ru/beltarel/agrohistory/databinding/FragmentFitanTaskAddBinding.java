/*
 * Holds typed references to the views of the fragment_fitan_task_add layout and a bindable
 * deadline date, as an abstract data binding whose subclass maps the views and pushes the deadline
 * into the screen. Callers get an instance through an inflate method, which inflates the layout,
 * or through bind, for a view already inflated from that layout. The overloads without a component
 * pass DataBindingUtil's default component on to the deprecated overloads that take one. The
 * deadline is read back with getDeadline and written by setDeadline, which the subclass
 * implements.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.gridlayout.widget.GridLayout;

import gr.caltalor.michaelprimez.searchablespinner.SearchableSpinner;

import java.time.LocalDate;

import ru.beltarel.agrohistory.R;

public abstract class FragmentFitanTaskAddBinding extends ViewDataBinding {
  @NonNull
  public final EditText edtTaskDescription;

  @NonNull
  public final GridLayout gridTaskParams;

  @NonNull
  public final ImageView ivClearTaskFields;

  @NonNull
  public final ImageView ivClearTaskPerformer;

  @NonNull
  public final ImageView ivTaskDeadline;

  @NonNull
  public final ImageView ivTaskDescription;

  @NonNull
  public final ImageView ivTaskField;

  @NonNull
  public final ImageView ivTaskParams;

  @NonNull
  public final ImageView ivTaskPerformer;

  @NonNull
  public final ImageView ivTaskTemplate;

  @NonNull
  public final ConstraintLayout panFitanTaskDeadline;

  @NonNull
  public final ConstraintLayout panTaskDescription;

  @NonNull
  public final ConstraintLayout panTaskField;

  @NonNull
  public final ConstraintLayout panTaskParams;

  @NonNull
  public final ConstraintLayout panTaskPerformer;

  @NonNull
  public final ConstraintLayout panTaskTemplate;

  @NonNull
  public final SearchableSpinner spinTaskFields;

  @NonNull
  public final SearchableSpinner spinTaskTemplate;

  @NonNull
  public final SearchableSpinner spnTaskPerformer;

  @NonNull
  public final TextView tvTaskDeadline;

  @Bindable
  protected LocalDate mDeadline;

  /**
   * _localFieldCount tells the base class how many observable fields it tracks; each view argument
   * is stored unchanged in the final field of the same name, so none of them is looked up again
   * later.
   */
  protected FragmentFitanTaskAddBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EditText edtTaskDescription, GridLayout gridTaskParams, ImageView ivClearTaskFields,
      ImageView ivClearTaskPerformer, ImageView ivTaskDeadline, ImageView ivTaskDescription,
      ImageView ivTaskField, ImageView ivTaskParams, ImageView ivTaskPerformer,
      ImageView ivTaskTemplate, ConstraintLayout panFitanTaskDeadline,
      ConstraintLayout panTaskDescription, ConstraintLayout panTaskField,
      ConstraintLayout panTaskParams, ConstraintLayout panTaskPerformer,
      ConstraintLayout panTaskTemplate, SearchableSpinner spinTaskFields,
      SearchableSpinner spinTaskTemplate, SearchableSpinner spnTaskPerformer,
      TextView tvTaskDeadline) {
    super(_bindingComponent, _root, _localFieldCount);
    this.edtTaskDescription = edtTaskDescription;
    this.gridTaskParams = gridTaskParams;
    this.ivClearTaskFields = ivClearTaskFields;
    this.ivClearTaskPerformer = ivClearTaskPerformer;
    this.ivTaskDeadline = ivTaskDeadline;
    this.ivTaskDescription = ivTaskDescription;
    this.ivTaskField = ivTaskField;
    this.ivTaskParams = ivTaskParams;
    this.ivTaskPerformer = ivTaskPerformer;
    this.ivTaskTemplate = ivTaskTemplate;
    this.panFitanTaskDeadline = panFitanTaskDeadline;
    this.panTaskDescription = panTaskDescription;
    this.panTaskField = panTaskField;
    this.panTaskParams = panTaskParams;
    this.panTaskPerformer = panTaskPerformer;
    this.panTaskTemplate = panTaskTemplate;
    this.spinTaskFields = spinTaskFields;
    this.spinTaskTemplate = spinTaskTemplate;
    this.spnTaskPerformer = spnTaskPerformer;
    this.tvTaskDeadline = tvTaskDeadline;
  }

  /**
   * The implementation in FragmentFitanTaskAddBindingImpl stores the date, marks it dirty and
   * schedules a rebind, so tvTaskDeadline shows the new value on the next binding pass.
   */
  public abstract void setDeadline(@Nullable LocalDate deadline);

  @Nullable
  public LocalDate getDeadline() {
    return mDeadline;
  }

  @NonNull
  public static FragmentFitanTaskAddBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes whatever default component is set on DataBindingUtil, which may be null when none was
    // set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentFitanTaskAddBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated layout is added to root; with root null nothing is
    // attached and the root view gets no layout params from a parent.
    return ViewDataBinding.<FragmentFitanTaskAddBinding>inflateInternal(inflater, R.layout.fragment_fitan_task_add, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentFitanTaskAddBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentFitanTaskAddBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and never attaches, so the caller must add getRoot() to a view
    // hierarchy itself.
    return ViewDataBinding.<FragmentFitanTaskAddBinding>inflateInternal(inflater, R.layout.fragment_fitan_task_add, null, false, component);
  }

  public static FragmentFitanTaskAddBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentFitanTaskAddBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds by the fragment_fitan_task_add layout id, so the view must be the root of that layout;
    // the cast narrows the base type that bind returns.
    return (FragmentFitanTaskAddBinding)bind(component, view, R.layout.fragment_fitan_task_add);
  }
}
