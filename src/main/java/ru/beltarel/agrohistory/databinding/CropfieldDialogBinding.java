/*
 * Declares the binding for the cropfield dialog layout. It holds typed references to the layout's
 * button, the included info sub-binding, a flow helper, a scroll container and four text views,
 * plus three bindable variables: cropfield, mode and section. Callers get an instance through
 * inflate or bind, which hand R.layout.cropfield_dialog to ViewDataBinding. They then push data
 * through the abstract setters that concrete subclasses implement. Each getter returns whatever
 * its setter last stored, so it is null until that setter runs.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import ru.beltarel.agrohistory.R;
import ru.beltarel.agrohistory.obj.CropfieldWithStyleSimple;
import ru.beltarel.agrohistory.obj.GardeningSection;

public abstract class CropfieldDialogBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatButton butOpenCard;

  @NonNull
  public final SubfragmentCropfieldInfoBinding cropfieldInfo;

  @NonNull
  public final Flow flowCropfieldAdditionalInfo;

  @NonNull
  public final View scrollView2;

  @NonNull
  public final TextView txtCropfieldAgroperCount;

  @NonNull
  public final TextView txtCropfieldFitanCount;

  @NonNull
  public final TextView txtCropfieldWriteoffCount;

  @NonNull
  public final TextView txtFieldName;

  /**
   * LiveData whose current value supplies the title and the info panel; subclasses observe it, so
   * a new value triggers a rebind without calling the setter again.
   */
  @Bindable
  protected MutableLiveData<CropfieldWithStyleSimple> mCropfield;

  /**
   * Plain Integer selector, not observed; in the shown subclasses null unboxes to 0, so a missing
   * mode acts like mode 0.
   */
  @Bindable
  protected Integer mMode;

  /**
   * LiveData for the section; in the shown subclasses its value is read only when mode is not 0,
   * or when forwarded to the info panel.
   */
  @Bindable
  protected MutableLiveData<GardeningSection> mSection;

  /**
   * Receives views already resolved by the subclass from its mapped binding array;
   * _localFieldCount is the number of observable slots the superclass tracks for change callbacks.
   */
  protected CropfieldDialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatButton butOpenCard, SubfragmentCropfieldInfoBinding cropfieldInfo,
      Flow flowCropfieldAdditionalInfo, View scrollView2, TextView txtCropfieldAgroperCount,
      TextView txtCropfieldFitanCount, TextView txtCropfieldWriteoffCount, TextView txtFieldName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.butOpenCard = butOpenCard;
    this.cropfieldInfo = cropfieldInfo;
    this.flowCropfieldAdditionalInfo = flowCropfieldAdditionalInfo;
    this.scrollView2 = scrollView2;
    this.txtCropfieldAgroperCount = txtCropfieldAgroperCount;
    this.txtCropfieldFitanCount = txtCropfieldFitanCount;
    this.txtCropfieldWriteoffCount = txtCropfieldWriteoffCount;
    this.txtFieldName = txtFieldName;
  }

  /**
   * Implementations register the LiveData for observation, store it, set a dirty bit and schedule
   * a rebind, so a later assignment replaces the previous observation.
   */
  public abstract void setCropfield(@Nullable MutableLiveData<CropfieldWithStyleSimple> Cropfield);

  @Nullable
  public MutableLiveData<CropfieldWithStyleSimple> getCropfield() {
    return mCropfield;
  }

  public abstract void setMode(@Nullable Integer Mode);

  @Nullable
  public Integer getMode() {
    return mMode;
  }

  public abstract void setSection(@Nullable MutableLiveData<GardeningSection> Section);

  @Nullable
  public MutableLiveData<GardeningSection> getSection() {
    return mSection;
  }

  /**
   * The root supplies layout parameters, and attachToRoot decides whether the inflated view is
   * also added to it.
   */
  @NonNull
  public static CropfieldDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static CropfieldDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<CropfieldDialogBinding>inflateInternal(inflater, R.layout.cropfield_dialog, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the returned root view is detached and the caller must add it.
   */
  @NonNull
  public static CropfieldDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static CropfieldDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<CropfieldDialogBinding>inflateInternal(inflater, R.layout.cropfield_dialog, null, false, component);
  }

  /**
   * Wraps an already inflated view instead of inflating a new one.
   */
  public static CropfieldDialogBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CropfieldDialogBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from R.layout.cropfield_dialog.
    return (CropfieldDialogBinding)bind(component, view, R.layout.cropfield_dialog);
  }
}
