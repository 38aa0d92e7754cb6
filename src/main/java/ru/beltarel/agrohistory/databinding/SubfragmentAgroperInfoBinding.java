/*
 * Gives typed, final references to every view of subfragment_agroper_info and keeps four bindable
 * values for it. The constructor only assigns the references it is given. The four setters are
 * abstract, so storing agroper, enableUnscheduled, byRecommendation and readOnly and updating the
 * views is left to the subclass; the getters just return the stored fields. Callers obtain an
 * instance from the inflate overloads or from bind, and all of them resolve
 * R.layout.subfragment_agroper_info through ViewDataBinding. The overloads without a component use
 * DataBindingUtil's default one.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import gr.caltalor.michaelprimez.searchablespinner.SearchableSpinner;

import ru.beltarel.agrohistory.R;
import ru.beltarel.agrohistory.obj.Agroper;

/**
 * Data-binding form of subfragment_agroper_info: the operation's field, type, group, subtype,
 * dates, status, comment and approval rows, bound from agroper, enableUnscheduled,
 * byRecommendation and readOnly.
 */
public abstract class SubfragmentAgroperInfoBinding extends ViewDataBinding {
  @NonNull
  public final FloatingActionButton btnAgroperTrackShow;

  @NonNull
  public final CheckBox cbUnscheduled;

  /**
   * An EditText, unlike the TextView tvAgroperComment, so its content can change through user
   * input and has to be read back from the view.
   */
  @NonNull
  public final EditText edtAgroperComment;

  @NonNull
  public final ImageView ivAgroperComment;

  @NonNull
  public final ImageView ivAgroperEndDate;

  @NonNull
  public final ImageView ivAgroperField;

  @NonNull
  public final ImageView ivAgroperFieldPick;

  @NonNull
  public final ImageView ivAgroperGroup;

  @NonNull
  public final ImageView ivAgroperStartDate;

  @NonNull
  public final ImageView ivAgroperSubtype;

  @NonNull
  public final ImageView ivAgroperSubtype2;

  @NonNull
  public final ImageView ivAgroperType;

  @NonNull
  public final ConstraintLayout panAgroperApprovalStatus;

  @NonNull
  public final ConstraintLayout panAgroperClass;

  @NonNull
  public final ConstraintLayout panAgroperComment;

  @NonNull
  public final ConstraintLayout panAgroperEndDate;

  @NonNull
  public final ConstraintLayout panAgroperField;

  @NonNull
  public final ConstraintLayout panAgroperGroup;

  /**
   * The only panel typed LinearLayout; the other pan fields are ConstraintLayouts, so code that
   * casts their layout parameters cannot treat this one the same way.
   */
  @NonNull
  public final LinearLayout panAgroperInventory;

  @NonNull
  public final ConstraintLayout panAgroperStartDate;

  @NonNull
  public final ConstraintLayout panAgroperSubtype;

  @NonNull
  public final ConstraintLayout panAgroperType;

  @NonNull
  public final RadioButton rbAgroperStatusDone;

  @NonNull
  public final RadioButton rbAgroperStatusPlanning;

  @NonNull
  public final RadioButton rbAgroperStatusRunning;

  @NonNull
  public final RadioGroup rgAgroperStatus;

  /**
   * A plain Spinner, like spnAgroperType, unlike the SearchableSpinner fields for field, group and
   * subtype. Code shared between them cannot rely on SearchableSpinner methods.
   */
  @NonNull
  public final Spinner spnAgroperApprovalStatus;

  @NonNull
  public final SearchableSpinner spnAgroperField;

  @NonNull
  public final SearchableSpinner spnAgroperGroup;

  @NonNull
  public final SearchableSpinner spnAgroperSubtype;

  @NonNull
  public final Spinner spnAgroperType;

  @NonNull
  public final TextView tvAgroperApprovalStatusHint;

  @NonNull
  public final TextView tvAgroperComment;

  @NonNull
  public final TextView tvAgroperEndDateHint;

  @NonNull
  public final TextView tvAgroperEndDateView;

  @NonNull
  public final TextView tvAgroperField;

  @NonNull
  public final TextView tvAgroperGroup;

  @NonNull
  public final TextView tvAgroperStartDateHint;

  @NonNull
  public final TextView tvAgroperStartDateView;

  @NonNull
  public final TextView tvAgroperSubtype;

  @NonNull
  public final TextView tvAgroperType;

  /**
   * Null until setAgroper runs; getAgroper returns the same object that was last set.
   */
  @Bindable
  protected Agroper mAgroper;

  /**
   * Boxed and nullable, as are mByRecommendation and mReadOnly. Before the first set a getter
   * returns null, and unboxing that null into a boolean throws NullPointerException.
   */
  @Bindable
  protected Boolean mEnableUnscheduled;

  @Bindable
  protected Boolean mByRecommendation;

  @Bindable
  protected Boolean mReadOnly;

  /**
   * Arguments are positional and many share a type, nine ImageViews and ten TextViews among them.
   * Swapping two of the same type in the caller still compiles but wires the wrong views.
   */
  protected SubfragmentAgroperInfoBinding(Object _bindingComponent, View _root,
      int _localFieldCount, FloatingActionButton btnAgroperTrackShow, CheckBox cbUnscheduled, EditText edtAgroperComment, ImageView ivAgroperComment, ImageView ivAgroperEndDate, ImageView ivAgroperField, ImageView ivAgroperFieldPick, ImageView ivAgroperGroup, ImageView ivAgroperStartDate, ImageView ivAgroperSubtype, ImageView ivAgroperSubtype2, ImageView ivAgroperType, ConstraintLayout panAgroperApprovalStatus, ConstraintLayout panAgroperClass, ConstraintLayout panAgroperComment, ConstraintLayout panAgroperEndDate, ConstraintLayout panAgroperField, ConstraintLayout panAgroperGroup, LinearLayout panAgroperInventory, ConstraintLayout panAgroperStartDate, ConstraintLayout panAgroperSubtype, ConstraintLayout panAgroperType, RadioButton rbAgroperStatusDone, RadioButton rbAgroperStatusPlanning, RadioButton rbAgroperStatusRunning, RadioGroup rgAgroperStatus, Spinner spnAgroperApprovalStatus, SearchableSpinner spnAgroperField, SearchableSpinner spnAgroperGroup, SearchableSpinner spnAgroperSubtype, Spinner spnAgroperType, TextView tvAgroperApprovalStatusHint, TextView tvAgroperComment, TextView tvAgroperEndDateHint, TextView tvAgroperEndDateView, TextView tvAgroperField, TextView tvAgroperGroup, TextView tvAgroperStartDateHint, TextView tvAgroperStartDateView, TextView tvAgroperSubtype, TextView tvAgroperType) {
    // _localFieldCount tells the base how many observable fields to track; the view arguments are
    // not registered with it.
    super(_bindingComponent, _root, _localFieldCount);
    this.btnAgroperTrackShow = btnAgroperTrackShow;
    this.cbUnscheduled = cbUnscheduled;
    this.edtAgroperComment = edtAgroperComment;
    this.ivAgroperComment = ivAgroperComment;
    this.ivAgroperEndDate = ivAgroperEndDate;
    this.ivAgroperField = ivAgroperField;
    this.ivAgroperFieldPick = ivAgroperFieldPick;
    this.ivAgroperGroup = ivAgroperGroup;
    this.ivAgroperStartDate = ivAgroperStartDate;
    this.ivAgroperSubtype = ivAgroperSubtype;
    this.ivAgroperSubtype2 = ivAgroperSubtype2;
    this.ivAgroperType = ivAgroperType;
    this.panAgroperApprovalStatus = panAgroperApprovalStatus;
    this.panAgroperClass = panAgroperClass;
    this.panAgroperComment = panAgroperComment;
    this.panAgroperEndDate = panAgroperEndDate;
    this.panAgroperField = panAgroperField;
    this.panAgroperGroup = panAgroperGroup;
    this.panAgroperInventory = panAgroperInventory;
    this.panAgroperStartDate = panAgroperStartDate;
    this.panAgroperSubtype = panAgroperSubtype;
    this.panAgroperType = panAgroperType;
    this.rbAgroperStatusDone = rbAgroperStatusDone;
    this.rbAgroperStatusPlanning = rbAgroperStatusPlanning;
    this.rbAgroperStatusRunning = rbAgroperStatusRunning;
    this.rgAgroperStatus = rgAgroperStatus;
    this.spnAgroperApprovalStatus = spnAgroperApprovalStatus;
    this.spnAgroperField = spnAgroperField;
    this.spnAgroperGroup = spnAgroperGroup;
    this.spnAgroperSubtype = spnAgroperSubtype;
    this.spnAgroperType = spnAgroperType;
    this.tvAgroperApprovalStatusHint = tvAgroperApprovalStatusHint;
    this.tvAgroperComment = tvAgroperComment;
    this.tvAgroperEndDateHint = tvAgroperEndDateHint;
    this.tvAgroperEndDateView = tvAgroperEndDateView;
    this.tvAgroperField = tvAgroperField;
    this.tvAgroperGroup = tvAgroperGroup;
    this.tvAgroperStartDateHint = tvAgroperStartDateHint;
    this.tvAgroperStartDateView = tvAgroperStartDateView;
    this.tvAgroperSubtype = tvAgroperSubtype;
    this.tvAgroperType = tvAgroperType;
  }

  public abstract void setAgroper(@Nullable Agroper Agroper);

  @Nullable
  public Agroper getAgroper() {
    return mAgroper;
  }

  public abstract void setEnableUnscheduled(@Nullable Boolean EnableUnscheduled);

  @Nullable
  public Boolean getEnableUnscheduled() {
    return mEnableUnscheduled;
  }

  public abstract void setByRecommendation(@Nullable Boolean ByRecommendation);

  @Nullable
  public Boolean getByRecommendation() {
    return mByRecommendation;
  }

  public abstract void setReadOnly(@Nullable Boolean ReadOnly);

  @Nullable
  public Boolean getReadOnly() {
    return mReadOnly;
  }

  @NonNull
  public static SubfragmentAgroperInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The default component is null when none has been set through DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SubfragmentAgroperInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is false, root is used only for layout parameters.
    return ViewDataBinding.<SubfragmentAgroperInfoBinding>inflateInternal(inflater, R.layout.subfragment_agroper_info, root, attachToRoot, component);
  }

  @NonNull
  public static SubfragmentAgroperInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SubfragmentAgroperInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent: the view is inflated detached and without parent layout parameters.
    return ViewDataBinding.<SubfragmentAgroperInfoBinding>inflateInternal(inflater, R.layout.subfragment_agroper_info, null, false, component);
  }

  @NonNull
  public static SubfragmentAgroperInfoBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SubfragmentAgroperInfoBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of a subfragment_agroper_info layout for this cast to hold.
    return (SubfragmentAgroperInfoBinding)bind(component, view, R.layout.subfragment_agroper_info);
  }
}
