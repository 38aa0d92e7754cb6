/*
 * Declares the shared fields of the write-off add screen across its layout variants: a scan
 * button, a tab strip, scroll containers, a guideline, a plain view and three nested bindings for
 * the consignments, items and params sub-layouts. The static inflate and bind methods go through
 * ViewDataBinding with the default component. The object they return is one of the concrete
 * subclasses, which fills these fields from the layout variant that was inflated. Not every
 * variant contains every view, so some fields marked NonNull hold null in one subclass, as noted
 * on each field below.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import ru.beltarel.agrohistory.R;

public abstract class FragmentWriteoffAddBinding extends ViewDataBinding {
  @NonNull
  public final FloatingActionButton fabScanConsignmentQrForWriteoff;

  /**
   * Null in FragmentWriteoffAddBindingImpl; only FragmentWriteoffAddBindingLandImpl sets it.
   */
  @NonNull
  public final Guideline guideline3;

  /**
   * Only FragmentWriteoffAddBindingImpl sets it; FragmentWriteoffAddBindingLandImpl passes null.
   */
  @NonNull
  public final ScrollView scrollView2;

  /**
   * Null in FragmentWriteoffAddBindingImpl; in FragmentWriteoffAddBindingLandImpl it comes from
   * the id map.
   */
  @NonNull
  public final ScrollView svWriteoffItems;

  /**
   * Null in FragmentWriteoffAddBindingImpl; in FragmentWriteoffAddBindingLandImpl it is the
   * container that holds the params include.
   */
  @NonNull
  public final ScrollView svWriteoffParams;

  @NonNull
  public final TabLayout tabWriteoffInfoTypes;

  /**
   * Null in FragmentWriteoffAddBindingImpl; only FragmentWriteoffAddBindingLandImpl sets it.
   */
  @NonNull
  public final View view13;

  /**
   * Each subclass wraps the found view with SubfragmentWriteoffConsignmentsBinding.bind, or stores
   * null if the view is absent. Unlike the other two nested bindings it is never registered as
   * contained, so the parent's invalidate, execute and lifecycle calls do not reach it.
   */
  @NonNull
  public final SubfragmentWriteoffConsignmentsBinding writeoffConsignments;

  /**
   * Both subclasses register the items and params bindings as contained. Invalidation, pending
   * checks, rebinding and the lifecycle owner are forwarded to them.
   */
  @NonNull
  public final SubfragmentWriteoffItemsBinding writeoffItems;

  @NonNull
  public final SubfragmentWriteoffParamsBinding writeoffParams;

  protected FragmentWriteoffAddBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FloatingActionButton fabScanConsignmentQrForWriteoff, Guideline guideline3,
      ScrollView scrollView2, ScrollView svWriteoffItems, ScrollView svWriteoffParams,
      TabLayout tabWriteoffInfoTypes, View view13,
      SubfragmentWriteoffConsignmentsBinding writeoffConsignments,
      SubfragmentWriteoffItemsBinding writeoffItems,
      SubfragmentWriteoffParamsBinding writeoffParams) {
    super(_bindingComponent, _root, _localFieldCount);
    this.fabScanConsignmentQrForWriteoff = fabScanConsignmentQrForWriteoff;
    this.guideline3 = guideline3;
    this.scrollView2 = scrollView2;
    this.svWriteoffItems = svWriteoffItems;
    this.svWriteoffParams = svWriteoffParams;
    this.tabWriteoffInfoTypes = tabWriteoffInfoTypes;
    this.view13 = view13;
    this.writeoffConsignments = writeoffConsignments;
    this.writeoffItems = writeoffItems;
    this.writeoffParams = writeoffParams;
  }

  @NonNull
  public static FragmentWriteoffAddBinding inflate(@NonNull LayoutInflater inflater) {
    // The default-component overloads only forward to the deprecated ones that take an explicit
    // component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentWriteoffAddBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching. Which subclass the library builds depends on
    // the layout variant that gets inflated.
    return ViewDataBinding.<FragmentWriteoffAddBinding>inflateInternal(inflater, R.layout.fragment_writeoff_add, null, false, component);
  }

  @NonNull
  public static FragmentWriteoffAddBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentWriteoffAddBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Same as the no-parent form, but the root and attach flag are passed to inflateInternal
    // unchanged.
    return ViewDataBinding.<FragmentWriteoffAddBinding>inflateInternal(inflater, R.layout.fragment_writeoff_add, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentWriteoffAddBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentWriteoffAddBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds a view already inflated from fragment_writeoff_add. The library's result is cast to
    // this base type, whichever variant subclass it is.
    return (FragmentWriteoffAddBinding)bind(component, view, R.layout.fragment_writeoff_add);
  }
}
