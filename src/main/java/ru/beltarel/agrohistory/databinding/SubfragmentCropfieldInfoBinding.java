/*
 * Abstract data binding for the crop field information layout. It holds the two GridLayouts and
 * the child binding of each included value row, and declares five bindable variables whose setters
 * a subclass must implement. Callers get an instance from inflate, which builds the view tree from
 * R.layout.subfragment_cropfield_info, or from bind, which wraps a view already inflated from that
 * layout. Each getter only returns its protected field, so it gives back whatever the subclass
 * setter last stored, or null before that.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.gridlayout.widget.GridLayout;
import androidx.lifecycle.MutableLiveData;

import ru.beltarel.agrohistory.R;
import ru.beltarel.agrohistory.obj.CropfieldWithStyleSimple;
import ru.beltarel.agrohistory.obj.GardeningSection;

/**
 * Subclasses fill the five m fields from their setters. The Bindable mark gives each field a
 * property id that notifyPropertyChanged can announce.
 */
public abstract class SubfragmentCropfieldInfoBinding extends ViewDataBinding {
  @NonNull
  public final GridLayout gridCrop;

  @NonNull
  public final GridLayout gridGardening;

  /**
   * Each layout field holds the binding of an included row layout rather than a plain view, and
   * the row's own views and variables are reached through it.
   */
  @NonNull
  public final ValueWithTitleLayoutType2Binding layoutAntiHailMesh;

  @NonNull
  public final ValueWithTitleLayoutType2Binding layoutCropCulture;

  @NonNull
  public final ValueWithTitleLayoutType2Binding layoutCropLayer;

  /**
   * Of the included rows, only layoutCropName, layoutCropSquare and layoutProdFromWeighting have
   * the ValueEditWithTitleLayoutType2Binding type. Every other row is a
   * ValueWithTitleLayoutType2Binding.
   */
  @NonNull
  public final ValueEditWithTitleLayoutType2Binding layoutCropName;

  @NonNull
  public final ValueEditWithTitleLayoutType2Binding layoutCropSquare;

  @NonNull
  public final ValueWithTitleLayoutType2Binding layoutCropSquareFact;

  @NonNull
  public final ValueWithTitleLayoutType2Binding layoutCropVariety;

  @NonNull
  public final ValueWithTitleLayoutType2Binding layoutFactSquare;

  @NonNull
  public final ValueWithTitleLayoutType2Binding layoutGardeningCulture;

  @NonNull
  public final ValueWithTitleLayoutType2Binding layoutGardeningLayer;

  @NonNull
  public final ValueWithTitleLayoutType2Binding layoutGardeningSquare;

  @NonNull
  public final ValueWithTitleLayoutType2Binding layoutGardeningVariety;

  @NonNull
  public final ValueWithTitleLayoutType2Binding layoutHarvestingDateFrom;

  @NonNull
  public final ValueWithTitleLayoutType2Binding layoutHarvestingDateTo;

  @NonNull
  public final ValueWithTitleLayoutType2Binding layoutNdvi;

  @NonNull
  public final ValueWithTitleLayoutType2Binding layoutPlantingScheme;

  @NonNull
  public final ValueEditWithTitleLayoutType2Binding layoutProdFromWeighting;

  @NonNull
  public final ValueWithTitleLayoutType2Binding layoutRowsCount;

  @NonNull
  public final ValueWithTitleLayoutType2Binding layoutSeeds;

  @NonNull
  public final ValueWithTitleLayoutType2Binding layoutSowingDateFrom;

  @NonNull
  public final ValueWithTitleLayoutType2Binding layoutSowingDateTo;

  @NonNull
  public final ValueWithTitleLayoutType2Binding layoutTreeHolesCount;

  @NonNull
  public final ValueWithTitleLayoutType2Binding layoutTreesCount;

  /**
   * The variable is a MutableLiveData holder, so the object it carries can change after the setter
   * has been called.
   */
  @Bindable
  protected MutableLiveData<CropfieldWithStyleSimple> mCropfield;

  @Bindable
  protected MutableLiveData<GardeningSection> mSection;

  /**
   * These three variables use boxed types, so each can be null, and getEditMode, getMode and
   * getColumnCount return that null as is.
   */
  @Bindable
  protected Boolean mEditMode;

  @Bindable
  protected Integer mMode;

  @Bindable
  protected Integer mColumnCount;

  /**
   * _localFieldCount goes to ViewDataBinding as the number of observable slots the subclass
   * tracks. Every other argument is stored unchanged in the final field of the same name.
   */
  protected SubfragmentCropfieldInfoBinding(Object _bindingComponent, View _root,
      int _localFieldCount, GridLayout gridCrop, GridLayout gridGardening,
      ValueWithTitleLayoutType2Binding layoutAntiHailMesh,
      ValueWithTitleLayoutType2Binding layoutCropCulture,
      ValueWithTitleLayoutType2Binding layoutCropLayer,
      ValueEditWithTitleLayoutType2Binding layoutCropName,
      ValueEditWithTitleLayoutType2Binding layoutCropSquare,
      ValueWithTitleLayoutType2Binding layoutCropSquareFact,
      ValueWithTitleLayoutType2Binding layoutCropVariety,
      ValueWithTitleLayoutType2Binding layoutFactSquare,
      ValueWithTitleLayoutType2Binding layoutGardeningCulture,
      ValueWithTitleLayoutType2Binding layoutGardeningLayer,
      ValueWithTitleLayoutType2Binding layoutGardeningSquare,
      ValueWithTitleLayoutType2Binding layoutGardeningVariety,
      ValueWithTitleLayoutType2Binding layoutHarvestingDateFrom,
      ValueWithTitleLayoutType2Binding layoutHarvestingDateTo,
      ValueWithTitleLayoutType2Binding layoutNdvi, ValueWithTitleLayoutType2Binding layoutPlantingScheme,
      ValueEditWithTitleLayoutType2Binding layoutProdFromWeighting,
      ValueWithTitleLayoutType2Binding layoutRowsCount, ValueWithTitleLayoutType2Binding layoutSeeds,
      ValueWithTitleLayoutType2Binding layoutSowingDateFrom,
      ValueWithTitleLayoutType2Binding layoutSowingDateTo,
      ValueWithTitleLayoutType2Binding layoutTreeHolesCount,
      ValueWithTitleLayoutType2Binding layoutTreesCount) {
    super(_bindingComponent, _root, _localFieldCount);
    this.gridCrop = gridCrop;
    this.gridGardening = gridGardening;
    this.layoutAntiHailMesh = layoutAntiHailMesh;
    this.layoutCropCulture = layoutCropCulture;
    this.layoutCropLayer = layoutCropLayer;
    this.layoutCropName = layoutCropName;
    this.layoutCropSquare = layoutCropSquare;
    this.layoutCropSquareFact = layoutCropSquareFact;
    this.layoutCropVariety = layoutCropVariety;
    this.layoutFactSquare = layoutFactSquare;
    this.layoutGardeningCulture = layoutGardeningCulture;
    this.layoutGardeningLayer = layoutGardeningLayer;
    this.layoutGardeningSquare = layoutGardeningSquare;
    this.layoutGardeningVariety = layoutGardeningVariety;
    this.layoutHarvestingDateFrom = layoutHarvestingDateFrom;
    this.layoutHarvestingDateTo = layoutHarvestingDateTo;
    this.layoutNdvi = layoutNdvi;
    this.layoutPlantingScheme = layoutPlantingScheme;
    this.layoutProdFromWeighting = layoutProdFromWeighting;
    this.layoutRowsCount = layoutRowsCount;
    this.layoutSeeds = layoutSeeds;
    this.layoutSowingDateFrom = layoutSowingDateFrom;
    this.layoutSowingDateTo = layoutSowingDateTo;
    this.layoutTreeHolesCount = layoutTreeHolesCount;
    this.layoutTreesCount = layoutTreesCount;
  }

  /**
   * Each abstract setter pairs with a getter that reads the protected field of the same name.
   */
  public abstract void setCropfield(@Nullable MutableLiveData<CropfieldWithStyleSimple> Cropfield);

  @Nullable
  public MutableLiveData<CropfieldWithStyleSimple> getCropfield() {
    return mCropfield;
  }

  public abstract void setSection(@Nullable MutableLiveData<GardeningSection> Section);

  @Nullable
  public MutableLiveData<GardeningSection> getSection() {
    return mSection;
  }

  public abstract void setEditMode(@Nullable Boolean EditMode);

  @Nullable
  public Boolean getEditMode() {
    return mEditMode;
  }

  public abstract void setMode(@Nullable Integer Mode);

  @Nullable
  public Integer getMode() {
    return mMode;
  }

  public abstract void setColumnCount(@Nullable Integer ColumnCount);

  @Nullable
  public Integer getColumnCount() {
    return mColumnCount;
  }

  /**
   * Uses DataBindingUtil's default component and passes attachToRoot through, so when it is true
   * the inflated tree is added to root.
   */
  @NonNull
  public static SubfragmentCropfieldInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static SubfragmentCropfieldInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The untyped component is passed to inflateInternal together with this class's layout id.
    return ViewDataBinding.<SubfragmentCropfieldInfoBinding>inflateInternal(inflater, R.layout.subfragment_cropfield_info, root, attachToRoot, component);
  }

  @NonNull
  public static SubfragmentCropfieldInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the caller must add getRoot() to a container itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static SubfragmentCropfieldInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Same as the four-argument form, but with a null root and attaching turned off.
    return ViewDataBinding.<SubfragmentCropfieldInfoBinding>inflateInternal(inflater, R.layout.subfragment_cropfield_info, null, false, component);
  }

  @NonNull
  public static SubfragmentCropfieldInfoBinding bind(@NonNull View view) {
    // For a view already inflated from subfragment_cropfield_info, using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SubfragmentCropfieldInfoBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The layout id tells bind which binding to build, and the result is cast to this abstract
    // type.
    return (SubfragmentCropfieldInfoBinding)bind(component, view, R.layout.subfragment_cropfield_info);
  }
}
