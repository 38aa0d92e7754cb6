/*
 * Gives typed access to the views of fitan_disease_vermin_weed_list_item and holds a bindable
 * FitoanalyzeResultItem for that row. The class is abstract: a concrete subclass must implement
 * setItem, while getItem just returns the protected mItem field. Every inflate and bind overload
 * goes through ViewDataBinding's static inflateInternal or bind with this layout's id. The
 * overloads without a component fill it in from DataBindingUtil.getDefaultComponent().
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import ru.beltarel.agrohistory.R;
import ru.beltarel.agrohistory.commons.OutlineTextView;
import ru.beltarel.agrohistory.obj.FitoanalyzeResultItem;

public abstract class FitanDiseaseVerminWeedListItemBinding extends ViewDataBinding {
  @NonNull
  public final Guideline guideline4;

  @NonNull
  public final ImageView imgDanger;

  @NonNull
  public final ImageView imgDiseaseVerminWeedMenu;

  @NonNull
  public final ImageView ivDiseaseVerminWeedImage;

  @NonNull
  public final LinearLayout linearLayout2;

  @NonNull
  public final OutlineTextView tvDiseaseVerminWeedImageCount;

  @NonNull
  public final OutlineTextView tvDiseaseVerminWeedImageTitle;

  @NonNull
  public final TextView tvDiseaseVerminWeedName;

  @NonNull
  public final TextView tvDiseaseVerminWeedValue1;

  @NonNull
  public final TextView tvDiseaseVerminWeedValue2;

  @NonNull
  public final TextView tvDiseaseVerminWeedValue3;

  @NonNull
  public final TextView tvDiseaseVerminWeedValue4;

  @Bindable
  protected FitoanalyzeResultItem mItem;

  /**
   * The binding component, root and local field count go unchanged to ViewDataBinding. The view
   * references are stored as given, with no null or type checks in this class.
   */
  protected FitanDiseaseVerminWeedListItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Guideline guideline4, ImageView imgDanger,
      ImageView imgDiseaseVerminWeedMenu, ImageView ivDiseaseVerminWeedImage,
      LinearLayout linearLayout2, OutlineTextView tvDiseaseVerminWeedImageCount,
      OutlineTextView tvDiseaseVerminWeedImageTitle, TextView tvDiseaseVerminWeedName,
      TextView tvDiseaseVerminWeedValue1, TextView tvDiseaseVerminWeedValue2,
      TextView tvDiseaseVerminWeedValue3, TextView tvDiseaseVerminWeedValue4) {
    super(_bindingComponent, _root, _localFieldCount);
    this.guideline4 = guideline4;
    this.imgDanger = imgDanger;
    this.imgDiseaseVerminWeedMenu = imgDiseaseVerminWeedMenu;
    this.ivDiseaseVerminWeedImage = ivDiseaseVerminWeedImage;
    this.linearLayout2 = linearLayout2;
    this.tvDiseaseVerminWeedImageCount = tvDiseaseVerminWeedImageCount;
    this.tvDiseaseVerminWeedImageTitle = tvDiseaseVerminWeedImageTitle;
    this.tvDiseaseVerminWeedName = tvDiseaseVerminWeedName;
    this.tvDiseaseVerminWeedValue1 = tvDiseaseVerminWeedValue1;
    this.tvDiseaseVerminWeedValue2 = tvDiseaseVerminWeedValue2;
    this.tvDiseaseVerminWeedValue3 = tvDiseaseVerminWeedValue3;
    this.tvDiseaseVerminWeedValue4 = tvDiseaseVerminWeedValue4;
  }

  /**
   * Declared abstract with a nullable parameter, so each concrete subclass decides how an item, or
   * null, is applied to the views.
   */
  public abstract void setItem(@Nullable FitoanalyzeResultItem item);

  @Nullable
  public FitoanalyzeResultItem getItem() {
    return mItem;
  }

  /**
   * Fills in DataBindingUtil's default component and defers to the deprecated overload, so both
   * paths share one inflateInternal call.
   */
  @NonNull
  public static FitanDiseaseVerminWeedListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Attaches only when attachToRoot is true. The component argument is passed straight through to
   * inflateInternal.
   */
  @NonNull
  @Deprecated
  public static FitanDiseaseVerminWeedListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FitanDiseaseVerminWeedListItemBinding>inflateInternal(inflater, R.layout.fitan_disease_vermin_weed_list_item, root, attachToRoot, component);
  }

  @NonNull
  public static FitanDiseaseVerminWeedListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FitanDiseaseVerminWeedListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The parent is fixed to null and attachment to false, so the result is always a detached
    // tree.
    return ViewDataBinding.<FitanDiseaseVerminWeedListItemBinding>inflateInternal(inflater, R.layout.fitan_disease_vermin_weed_list_item, null, false, component);
  }

  public static FitanDiseaseVerminWeedListItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FitanDiseaseVerminWeedListItemBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The static bind in ViewDataBinding takes the component, view and layout id, and its result
    // is cast to this type. That cast is what gives callers the typed fields above.
    return (FitanDiseaseVerminWeedListItemBinding)bind(component, view, R.layout.fitan_disease_vermin_weed_list_item);
  }
}
