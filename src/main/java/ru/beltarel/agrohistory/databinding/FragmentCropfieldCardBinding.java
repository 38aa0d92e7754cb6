/*
 * Declares the typed view fields and bindable variables of the fragment_cropfield_card layout,
 * plus the factory methods that create its binding. Every inflate and bind overload passes the
 * layout id to the data binding runtime. The variable setters are abstract and implemented in
 * FragmentCropfieldCardBindingImpl, while the getters return the stored fields. Two of the
 * variables are MutableLiveData, so a new value posted to them can drive a rebind, not only a new
 * reference.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import ru.beltarel.agrohistory.R;
import ru.beltarel.agrohistory.commons.ListViewAutoHeight;
import ru.beltarel.agrohistory.obj.CropfieldWithStyleSimple;
import ru.beltarel.agrohistory.obj.GardeningSection;

public abstract class FragmentCropfieldCardBinding extends ViewDataBinding {
  @NonNull
  public final SubfragmentCropfieldInfoBinding cropfieldInfo;

  /**
   * This field is nullable because FragmentCropfieldCardBindingImpl passes null for it, so callers
   * must check it before use.
   */
  @Nullable
  public final ConstraintLayout fieldTopLayout;

  @NonNull
  public final SubfragmentFieldImageBinding layoutFieldImage;

  @NonNull
  public final ListViewAutoHeight lvCropfieldActions;

  @NonNull
  public final View viewCropfieldCardSeparator;

  @Bindable
  protected MutableLiveData<CropfieldWithStyleSimple> mCropfield;

  @Bindable
  protected Boolean mEditMode;

  @Bindable
  protected Integer mMode;

  @Bindable
  protected MutableLiveData<GardeningSection> mSection;

  /**
   * _localFieldCount is the number of observed objects the subclass tracks;
   * FragmentCropfieldCardBindingImpl passes 4.
   */
  protected FragmentCropfieldCardBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SubfragmentCropfieldInfoBinding cropfieldInfo, ConstraintLayout fieldTopLayout,
      SubfragmentFieldImageBinding layoutFieldImage, ListViewAutoHeight lvCropfieldActions,
      View viewCropfieldCardSeparator) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cropfieldInfo = cropfieldInfo;
    this.fieldTopLayout = fieldTopLayout;
    this.layoutFieldImage = layoutFieldImage;
    this.lvCropfieldActions = lvCropfieldActions;
    this.viewCropfieldCardSeparator = viewCropfieldCardSeparator;
  }

  public abstract void setCropfield(@Nullable MutableLiveData<CropfieldWithStyleSimple> cropfield);

  @Nullable
  public MutableLiveData<CropfieldWithStyleSimple> getCropfield() {
    return mCropfield;
  }

  public abstract void setEditMode(@Nullable Boolean editMode);

  @Nullable
  public Boolean getEditMode() {
    return mEditMode;
  }

  public abstract void setMode(@Nullable Integer mode);

  @Nullable
  public Integer getMode() {
    return mMode;
  }

  public abstract void setSection(@Nullable MutableLiveData<GardeningSection> section);

  @Nullable
  public MutableLiveData<GardeningSection> getSection() {
    return mSection;
  }

  @NonNull
  public static FragmentCropfieldCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the app-wide default DataBindingComponent, which is null if none has been set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentCropfieldCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // As with LayoutInflater.inflate, root must be non-null when attachToRoot is true.
    return ViewDataBinding.<FragmentCropfieldCardBinding>inflateInternal(inflater, R.layout.fragment_cropfield_card, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentCropfieldCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentCropfieldCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentCropfieldCardBinding>inflateInternal(inflater, R.layout.fragment_cropfield_card, null, false, component);
  }

  @NonNull
  public static FragmentCropfieldCardBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentCropfieldCardBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the view having been inflated from fragment_cropfield_card, because the
    // lookup is keyed by that layout id.
    return (FragmentCropfieldCardBinding)bind(component, view, R.layout.fragment_cropfield_card);
  }
}
