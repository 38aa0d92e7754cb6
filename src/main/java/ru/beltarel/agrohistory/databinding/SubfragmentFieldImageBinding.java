/*
 * Declares the abstract data binding for subfragment_field_image, with five view fields filled
 * once at construction and four bindable variables: a LiveData of GardeningSection, an Integer
 * mode, a LiveData of CropfieldWithStyleSimple and an Integer height. The getters only return the
 * protected fields, while the abstract setters, left to a subclass, store values and decide
 * whether to rebind. Every factory ends in ViewDataBinding.inflateInternal or bind with the same
 * layout id, and the library picks the concrete class returned.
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
import androidx.lifecycle.LiveData;

import ru.beltarel.agrohistory.R;
import ru.beltarel.agrohistory.commons.SquareImageViewHorizontal;
import ru.beltarel.agrohistory.obj.CropfieldWithStyleSimple;
import ru.beltarel.agrohistory.obj.GardeningSection;

public abstract class SubfragmentFieldImageBinding extends ViewDataBinding {
  @NonNull
  public final SquareImageViewHorizontal ivFieldImage;

  @NonNull
  public final SquareImageViewHorizontal ivFieldMap;

  @NonNull
  public final ConstraintLayout layoutFieldImage;

  @NonNull
  public final TextView tvEditFieldShape;

  @NonNull
  public final TextView tvNavigateToField;

  /**
   * Holds the LiveData reference itself, not its current value; the value is read with getValue
   * when bindings run.
   */
  @Bindable
  protected LiveData<GardeningSection> mSection;

  @Bindable
  protected Integer mMode;

  @Bindable
  protected LiveData<CropfieldWithStyleSimple> mCropfield;

  @Bindable
  protected Integer mHeight;

  /**
   * _localFieldCount tells the base class how many observable slots to reserve, and the view
   * arguments must arrive in exactly the order the subclass passes them.
   */
  protected SubfragmentFieldImageBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SquareImageViewHorizontal ivFieldImage, SquareImageViewHorizontal ivFieldMap,
      ConstraintLayout layoutFieldImage, TextView tvEditFieldShape, TextView tvNavigateToField) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivFieldImage = ivFieldImage;
    this.ivFieldMap = ivFieldMap;
    this.layoutFieldImage = layoutFieldImage;
    this.tvEditFieldShape = tvEditFieldShape;
    this.tvNavigateToField = tvNavigateToField;
  }

  public abstract void setSection(@Nullable LiveData<GardeningSection> Section);

  @Nullable
  public LiveData<GardeningSection> getSection() {
    return mSection;
  }

  public abstract void setMode(@Nullable Integer Mode);

  @Nullable
  public Integer getMode() {
    return mMode;
  }

  public abstract void setCropfield(@Nullable LiveData<CropfieldWithStyleSimple> Cropfield);

  @Nullable
  public LiveData<CropfieldWithStyleSimple> getCropfield() {
    return mCropfield;
  }

  /**
   * Like the other setters it is abstract, so the subclass decides whether storing the value also
   * schedules a rebind.
   */
  public abstract void setHeight(@Nullable Integer Height);

  @Nullable
  public Integer getHeight() {
    return mHeight;
  }

  @NonNull
  public static SubfragmentFieldImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default DataBindingComponent registered through DataBindingUtil, which may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SubfragmentFieldImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout into root, attaching only when attachToRoot is true, and
    // returns the binding built for it.
    return ViewDataBinding.<SubfragmentFieldImageBinding>inflateInternal(inflater, R.layout.subfragment_field_image, root, attachToRoot, component);
  }

  @NonNull
  public static SubfragmentFieldImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SubfragmentFieldImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and no attach, so the caller must add getRoot to a container itself.
    return ViewDataBinding.<SubfragmentFieldImageBinding>inflateInternal(inflater, R.layout.subfragment_field_image, null, false, component);
  }

  @NonNull
  public static SubfragmentFieldImageBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SubfragmentFieldImageBinding bind(@NonNull View view, @Nullable Object component) {
    // The base bind call resolves a binding by layout id; the cast assumes that id maps to this
    // class.
    return (SubfragmentFieldImageBinding)bind(component, view, R.layout.subfragment_field_image);
  }
}
