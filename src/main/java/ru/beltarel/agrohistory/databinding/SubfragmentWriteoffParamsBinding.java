/*
 * Declares the data-binding type for the write-off parameters layout, exposing its views as final,
 * non-null fields grouped by type: one checkbox, three edit texts, eleven image views, eleven
 * ConstraintLayouts, four searchable spinners, two plain spinners and eleven text views. The bound
 * WriteoffAddFragmentViewModel is kept in mVm, and setVm is abstract, so how model changes reach
 * these views is decided by a subclass. The inflate and bind overloads all end in
 * ViewDataBinding.inflateInternal or bind with this layout's id, and the non-deprecated ones
 * supply DataBindingUtil's default component.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import gr.caltalor.michaelprimez.searchablespinner.SearchableSpinner;

import ru.beltarel.agrohistory.R;
import ru.beltarel.agrohistory.frg.inventory.WriteoffAddFragment;

/**
 * Abstract, so the objects returned by inflate and bind are instances of a concrete subclass that
 * ViewDataBinding creates.
 */
public abstract class SubfragmentWriteoffParamsBinding extends ViewDataBinding {
  /**
   * Each view field is final and set once in the constructor, so it keeps pointing at the view
   * from the inflated layout for the binding's whole lifetime.
   */
  @NonNull
  public final CheckBox cbWithoutCombination;

  /**
   * Nothing in this class reads or writes the text of these three EditTexts; code that needs the
   * entered values must read them from these fields.
   */
  @NonNull
  public final EditText edtWriteoffNote;

  @NonNull
  public final EditText edtWriteoffSquare;

  @NonNull
  public final EditText edtWriteoffSquarePercent;

  /**
   * The ImageView fields are only held here; this class attaches no click handlers or images to
   * them.
   */
  @NonNull
  public final ImageView ivWriteoffDate;

  @NonNull
  public final ImageView ivWriteoffExecutor;

  @NonNull
  public final ImageView ivWriteoffField;

  @NonNull
  public final ImageView ivWriteoffFieldPick;

  @NonNull
  public final ImageView ivWriteoffFinanciallyResponsible;

  @NonNull
  public final ImageView ivWriteoffMachine;

  @NonNull
  public final ImageView ivWriteoffNote;

  @NonNull
  public final ImageView ivWriteoffOperationType;

  @NonNull
  public final ImageView ivWriteoffSquare;

  @NonNull
  public final ImageView ivWriteoffSquarePercent;

  @NonNull
  public final ImageView ivWriteoffType;

  /**
   * These ConstraintLayout fields are containers inside the layout; callers can change their
   * visibility or handlers as a whole through these references.
   */
  @NonNull
  public final ConstraintLayout layoutWithoutCombination;

  @NonNull
  public final ConstraintLayout panWriteoffDate;

  @NonNull
  public final ConstraintLayout panWriteoffExecutor;

  @NonNull
  public final ConstraintLayout panWriteoffField;

  @NonNull
  public final ConstraintLayout panWriteoffFinanciallyResponsible;

  @NonNull
  public final ConstraintLayout panWriteoffMachine;

  @NonNull
  public final ConstraintLayout panWriteoffNote;

  @NonNull
  public final ConstraintLayout panWriteoffOperationType;

  @NonNull
  public final ConstraintLayout panWriteoffSquare;

  @NonNull
  public final ConstraintLayout panWriteoffSquarePercent;

  @NonNull
  public final ConstraintLayout panWriteoffType;

  /**
   * SearchableSpinner is a different class from the android.widget.Spinner used by
   * spnWriteoffOperationType and spnWriteoffType, so code handling all six cannot treat them as
   * one type.
   */
  @NonNull
  public final SearchableSpinner spnWriteoffExecutor;

  @NonNull
  public final SearchableSpinner spnWriteoffField;

  @NonNull
  public final SearchableSpinner spnWriteoffFinanciallyResponsible;

  @NonNull
  public final SearchableSpinner spnWriteoffMachine;

  @NonNull
  public final Spinner spnWriteoffOperationType;

  @NonNull
  public final Spinner spnWriteoffType;

  /**
   * The TextView fields get no text from this class; any text they show comes from the layout or
   * from callers.
   */
  @NonNull
  public final TextView tvWithoutCombination;

  @NonNull
  public final TextView tvWriteoffDateView;

  @NonNull
  public final TextView tvWriteoffExecutor;

  @NonNull
  public final TextView tvWriteoffField;

  @NonNull
  public final TextView tvWriteoffFinanciallyResponsible;

  @NonNull
  public final TextView tvWriteoffMachine;

  @NonNull
  public final TextView tvWriteoffNote;

  @NonNull
  public final TextView tvWriteoffOperationType;

  @NonNull
  public final TextView tvWriteoffSquare;

  @NonNull
  public final TextView tvWriteoffSquarePercent;

  @NonNull
  public final TextView tvWriteoffType;

  /**
   * Null until setVm is called; subclasses read it when they push model values into the views.
   */
  @Bindable
  protected WriteoffAddFragment.WriteoffAddFragmentViewModel mVm;

  /**
   * Arguments must arrive in exactly this order; many neighbouring parameters share a type, such
   * as the eleven ImageViews, so a swapped pair would compile yet bind the wrong views.
   */
  protected SubfragmentWriteoffParamsBinding(Object _bindingComponent, View _root,
      int _localFieldCount, @NonNull CheckBox cbWithoutCombination,
      @NonNull EditText edtWriteoffNote, @NonNull EditText edtWriteoffSquare,
      @NonNull EditText edtWriteoffSquarePercent, @NonNull ImageView ivWriteoffDate,
      @NonNull ImageView ivWriteoffExecutor, @NonNull ImageView ivWriteoffField,
      @NonNull ImageView ivWriteoffFieldPick, @NonNull ImageView ivWriteoffFinanciallyResponsible,
      @NonNull ImageView ivWriteoffMachine, @NonNull ImageView ivWriteoffNote,
      @NonNull ImageView ivWriteoffOperationType, @NonNull ImageView ivWriteoffSquare,
      @NonNull ImageView ivWriteoffSquarePercent, @NonNull ImageView ivWriteoffType,
      @NonNull ConstraintLayout layoutWithoutCombination, @NonNull ConstraintLayout panWriteoffDate,
      @NonNull ConstraintLayout panWriteoffExecutor, @NonNull ConstraintLayout panWriteoffField,
      @NonNull ConstraintLayout panWriteoffFinanciallyResponsible,
      @NonNull ConstraintLayout panWriteoffMachine, @NonNull ConstraintLayout panWriteoffNote,
      @NonNull ConstraintLayout panWriteoffOperationType,
      @NonNull ConstraintLayout panWriteoffSquare, @NonNull ConstraintLayout panWriteoffSquarePercent,
      @NonNull ConstraintLayout panWriteoffType, @NonNull SearchableSpinner spnWriteoffExecutor,
      @NonNull SearchableSpinner spnWriteoffField,
      @NonNull SearchableSpinner spnWriteoffFinanciallyResponsible,
      @NonNull SearchableSpinner spnWriteoffMachine, @NonNull Spinner spnWriteoffOperationType,
      @NonNull Spinner spnWriteoffType, @NonNull TextView tvWithoutCombination,
      @NonNull TextView tvWriteoffDateView, @NonNull TextView tvWriteoffExecutor,
      @NonNull TextView tvWriteoffField, @NonNull TextView tvWriteoffFinanciallyResponsible,
      @NonNull TextView tvWriteoffMachine, @NonNull TextView tvWriteoffNote,
      @NonNull TextView tvWriteoffOperationType, @NonNull TextView tvWriteoffSquare,
      @NonNull TextView tvWriteoffSquarePercent, @NonNull TextView tvWriteoffType) {
    // _localFieldCount is how many observable slots the subclass registers; it goes straight to
    // ViewDataBinding.
    super(_bindingComponent, _root, _localFieldCount);
    this.cbWithoutCombination = cbWithoutCombination;
    this.edtWriteoffNote = edtWriteoffNote;
    this.edtWriteoffSquare = edtWriteoffSquare;
    this.edtWriteoffSquarePercent = edtWriteoffSquarePercent;
    this.ivWriteoffDate = ivWriteoffDate;
    this.ivWriteoffExecutor = ivWriteoffExecutor;
    this.ivWriteoffField = ivWriteoffField;
    this.ivWriteoffFieldPick = ivWriteoffFieldPick;
    this.ivWriteoffFinanciallyResponsible = ivWriteoffFinanciallyResponsible;
    this.ivWriteoffMachine = ivWriteoffMachine;
    this.ivWriteoffNote = ivWriteoffNote;
    this.ivWriteoffOperationType = ivWriteoffOperationType;
    this.ivWriteoffSquare = ivWriteoffSquare;
    this.ivWriteoffSquarePercent = ivWriteoffSquarePercent;
    this.ivWriteoffType = ivWriteoffType;
    this.layoutWithoutCombination = layoutWithoutCombination;
    this.panWriteoffDate = panWriteoffDate;
    this.panWriteoffExecutor = panWriteoffExecutor;
    this.panWriteoffField = panWriteoffField;
    this.panWriteoffFinanciallyResponsible = panWriteoffFinanciallyResponsible;
    this.panWriteoffMachine = panWriteoffMachine;
    this.panWriteoffNote = panWriteoffNote;
    this.panWriteoffOperationType = panWriteoffOperationType;
    this.panWriteoffSquare = panWriteoffSquare;
    this.panWriteoffSquarePercent = panWriteoffSquarePercent;
    this.panWriteoffType = panWriteoffType;
    this.spnWriteoffExecutor = spnWriteoffExecutor;
    this.spnWriteoffField = spnWriteoffField;
    this.spnWriteoffFinanciallyResponsible = spnWriteoffFinanciallyResponsible;
    this.spnWriteoffMachine = spnWriteoffMachine;
    this.spnWriteoffOperationType = spnWriteoffOperationType;
    this.spnWriteoffType = spnWriteoffType;
    this.tvWithoutCombination = tvWithoutCombination;
    this.tvWriteoffDateView = tvWriteoffDateView;
    this.tvWriteoffExecutor = tvWriteoffExecutor;
    this.tvWriteoffField = tvWriteoffField;
    this.tvWriteoffFinanciallyResponsible = tvWriteoffFinanciallyResponsible;
    this.tvWriteoffMachine = tvWriteoffMachine;
    this.tvWriteoffNote = tvWriteoffNote;
    this.tvWriteoffOperationType = tvWriteoffOperationType;
    this.tvWriteoffSquare = tvWriteoffSquare;
    this.tvWriteoffSquarePercent = tvWriteoffSquarePercent;
    this.tvWriteoffType = tvWriteoffType;
  }

  /**
   * Left to the subclass, which stores the model in mVm and decides which views it updates.
   */
  public abstract void setVm(@Nullable WriteoffAddFragment.WriteoffAddFragmentViewModel vm);

  /**
   * Returns mVm as stored: null before the first setVm or after setVm(null).
   */
  @Nullable
  public WriteoffAddFragment.WriteoffAddFragmentViewModel getVm() {
    return mVm;
  }

  @NonNull
  public static SubfragmentWriteoffParamsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses DataBindingUtil's default component so callers need not pass one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SubfragmentWriteoffParamsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates this layout and creates the binding; attachToRoot is passed through
    // unchanged.
    return ViewDataBinding.<SubfragmentWriteoffParamsBinding>inflateInternal(inflater, R.layout.subfragment_writeoff_params, root, attachToRoot, component);
  }

  @NonNull
  public static SubfragmentWriteoffParamsBinding inflate(@NonNull LayoutInflater inflater) {
    // Parentless form: delegates with the default component, which inflates without attaching.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SubfragmentWriteoffParamsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Always inflates with no parent and without attaching, so the root has no container layout
    // params yet.
    return ViewDataBinding.<SubfragmentWriteoffParamsBinding>inflateInternal(inflater, R.layout.subfragment_writeoff_params, null, false, component);
  }

  @NonNull
  public static SubfragmentWriteoffParamsBinding bind(@NonNull View view) {
    // Binds an already inflated view using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SubfragmentWriteoffParamsBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The result is cast to this type, so view must be the root of this layout.
    return (SubfragmentWriteoffParamsBinding)bind(component, view, R.layout.subfragment_writeoff_params);
  }
}
