/*
 * Abstract data-binding base for the culture_stage_spinner_item row, holding an info icon, a stage
 * name text and two spacer views, with bindable isSelected and stage variables. The static inflate
 * and bind methods go through ViewDataBinding, which creates the concrete binding registered for
 * this layout id. The setters are implemented there so that they flag the change and request a
 * rebind. isSelected is a boxed Boolean and can be null; the implementation unboxes null as false.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import ru.beltarel.agrohistory.R;
import ru.beltarel.agrohistory.obj.CultureStageItem;

public abstract class CultureStageSpinnerItemBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivStageInfo;

  @NonNull
  public final AppCompatTextView tvStageName;

  /**
   * The implementation shows or hides both spacer views together, based only on isSelected.
   */
  @NonNull
  public final View viewStageNameEndMargin;

  @NonNull
  public final View viewStageNameStartMargin;

  /**
   * Boxed, so it can hold null; null is treated as not selected when binding.
   */
  @Bindable
  protected Boolean mIsSelected;

  /**
   * Supplies the formatted name and the comment that decides whether the info icon is visible.
   */
  @Bindable
  protected CultureStageItem mStage;

  protected CultureStageSpinnerItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView ivStageInfo, AppCompatTextView tvStageName,
      View viewStageNameEndMargin, View viewStageNameStartMargin) {
    // The local field count comes from the subclass; the implementation passes 0, so no observable
    // fields are tracked.
    super(_bindingComponent, _root, _localFieldCount);
    this.ivStageInfo = ivStageInfo;
    this.tvStageName = tvStageName;
    this.viewStageNameEndMargin = viewStageNameEndMargin;
    this.viewStageNameStartMargin = viewStageNameStartMargin;
  }

  public abstract void setIsSelected(@Nullable Boolean isSelected);

  @Nullable
  public Boolean getIsSelected() {
    return mIsSelected;
  }

  public abstract void setStage(@Nullable CultureStageItem stage);

  @Nullable
  public CultureStageItem getStage() {
    return mStage;
  }

  @NonNull
  public static CultureStageSpinnerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes the component set through DataBindingUtil as the default, which may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  @NonNull
  public static CultureStageSpinnerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates culture_stage_spinner_item and returns the binding created for it; root is added to
    // only when attachToRoot is true.
    return ViewDataBinding.<CultureStageSpinnerItemBinding>inflateInternal(inflater, R.layout.culture_stage_spinner_item, root, attachToRoot, component);
  }

  @NonNull
  public static CultureStageSpinnerItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  @NonNull
  public static CultureStageSpinnerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and no attachment.
    return ViewDataBinding.<CultureStageSpinnerItemBinding>inflateInternal(inflater, R.layout.culture_stage_spinner_item, null, false, component);
  }

  @NonNull
  public static CultureStageSpinnerItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  @NonNull
  public static CultureStageSpinnerItemBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds an existing view; the cast holds only if the view was inflated from
    // culture_stage_spinner_item.
    return (CultureStageSpinnerItemBinding)bind(component, view, R.layout.culture_stage_spinner_item);
  }
}
