/*
 * Declares the shared shape of the bindings for the fitan-add layout: the included data and
 * template-select bindings, the view container and a set of optional views. Fields marked
 * @Nullable are filled by FragmentCropfieldFitanAddBindingLandImpl and passed as null by
 * FragmentCropfieldFitanAddBindingImpl, so callers must check them before use. Each static inflate
 * and bind overload without a component argument uses DataBindingUtil's default component. They
 * hand the layout id to the data-binding library, which creates the concrete subclass.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ru.beltarel.agrohistory.R;

public abstract class FragmentCropfieldFitanAddBinding extends ViewDataBinding {
  /**
   * The included binding for the fitan-add subform; both subclasses register it as their single
   * observed local field.
   */
  @NonNull
  public final SubfragmentFitanAddBinding data;

  /**
   * These floating buttons are null when the bound layout variant does not contain them.
   */
  @Nullable
  public final FloatingActionButton floatButtonPhoto;

  @Nullable
  public final FloatingActionButton floatButtonVideo;

  /**
   * The three guidelines are only present in the variant that maps them by id.
   */
  @Nullable
  public final Guideline guideline10;

  @Nullable
  public final Guideline guideline11;

  @Nullable
  public final Guideline guideline12;

  /**
   * The picture list exists only in the variant that has separate picture controls.
   */
  @Nullable
  public final RecyclerView rvFitanPics;

  @NonNull
  public final ConstraintLayout viewFitan;

  /**
   * Built by calling SubfragmentTemplateSelectBinding.bind on the mapped view, not through an
   * include.
   */
  @NonNull
  public final SubfragmentTemplateSelectBinding viewSelectTemplate;

  protected FragmentCropfieldFitanAddBinding(Object _bindingComponent, View _root,
      int _localFieldCount, SubfragmentFitanAddBinding data,
      FloatingActionButton floatButtonPhoto, FloatingActionButton floatButtonVideo,
      Guideline guideline10, Guideline guideline11, Guideline guideline12,
      RecyclerView rvFitanPics, ConstraintLayout viewFitan,
      SubfragmentTemplateSelectBinding viewSelectTemplate) {
    // The local field count tells the base class how many observed slots to set up.
    super(_bindingComponent, _root, _localFieldCount);
    this.data = data;
    this.floatButtonPhoto = floatButtonPhoto;
    this.floatButtonVideo = floatButtonVideo;
    this.guideline10 = guideline10;
    this.guideline11 = guideline11;
    this.guideline12 = guideline12;
    this.rvFitanPics = rvFitanPics;
    this.viewFitan = viewFitan;
    this.viewSelectTemplate = viewSelectTemplate;
  }

  @NonNull
  public static FragmentCropfieldFitanAddBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes the default component on to the deprecated Object-typed overload, which does the
    // work.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static FragmentCropfieldFitanAddBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The library inflates the fitan-add layout and returns whichever concrete binding fits the
    // inflated variant.
    return ViewDataBinding.<FragmentCropfieldFitanAddBinding>inflateInternal(inflater, R.layout.fragment_cropfield_fitan_add, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentCropfieldFitanAddBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static FragmentCropfieldFitanAddBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching.
    return ViewDataBinding.<FragmentCropfieldFitanAddBinding>inflateInternal(inflater, R.layout.fragment_cropfield_fitan_add, null, false, component);
  }

  public static FragmentCropfieldFitanAddBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  public static FragmentCropfieldFitanAddBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Binds an already-inflated view; the result is cast because the library returns the general
    // binding type.
    return (FragmentCropfieldFitanAddBinding)bind(component, view, R.layout.fragment_cropfield_fitan_add);
  }
}
