/*
 * Declares the data-binding class for the cropfield_list_item layout: twelve view references plus
 * one bindable CropfieldWithStyleSimple value. It is abstract, and setCropfield has no body here,
 * so a concrete subclass must supply it. Every inflate and bind overload funnels into a
 * ViewDataBinding helper with this layout's id and a binding component. The overloads without a
 * component fill in DataBindingUtil's default. A caller inflates or binds, then calls setCropfield
 * to supply the row's data, and reads it back through getCropfield.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import ru.beltarel.agrohistory.R;
import ru.beltarel.agrohistory.obj.CropfieldWithStyleSimple;

public abstract class CropfieldListItemBinding extends ViewDataBinding {
  @NonNull
  public final CheckBox cbFieldItemSelect;

  @NonNull
  public final TextView cropfieldItemTitle;

  @NonNull
  public final ImageView imgFieldItemImage;

  @NonNull
  public final ConstraintLayout layoutFieldItemImageWithSquare;

  @NonNull
  public final TextView tvFieldItemCrop;

  @NonNull
  public final TextView tvFieldItemFactSquare;

  @NonNull
  public final TextView tvFieldItemHarvesting;

  @NonNull
  public final TextView tvFieldItemLayer;

  @NonNull
  public final TextView tvFieldItemSeed;

  @NonNull
  public final TextView tvFieldItemSowing;

  @NonNull
  public final TextView tvFieldItemSquare;

  @NonNull
  public final TextView tvFieldItemVariety;

  @Bindable
  protected CropfieldWithStyleSimple mCropfield;

  /**
   * The views are handed in already resolved, and this constructor only stores them;
   * _localFieldCount goes straight to the ViewDataBinding superclass.
   */
  protected CropfieldListItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CheckBox cbFieldItemSelect, TextView cropfieldItemTitle, ImageView imgFieldItemImage,
      ConstraintLayout layoutFieldItemImageWithSquare, TextView tvFieldItemCrop,
      TextView tvFieldItemFactSquare, TextView tvFieldItemHarvesting, TextView tvFieldItemLayer,
      TextView tvFieldItemSeed, TextView tvFieldItemSowing, TextView tvFieldItemSquare,
      TextView tvFieldItemVariety) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cbFieldItemSelect = cbFieldItemSelect;
    this.cropfieldItemTitle = cropfieldItemTitle;
    this.imgFieldItemImage = imgFieldItemImage;
    this.layoutFieldItemImageWithSquare = layoutFieldItemImageWithSquare;
    this.tvFieldItemCrop = tvFieldItemCrop;
    this.tvFieldItemFactSquare = tvFieldItemFactSquare;
    this.tvFieldItemHarvesting = tvFieldItemHarvesting;
    this.tvFieldItemLayer = tvFieldItemLayer;
    this.tvFieldItemSeed = tvFieldItemSeed;
    this.tvFieldItemSowing = tvFieldItemSowing;
    this.tvFieldItemSquare = tvFieldItemSquare;
    this.tvFieldItemVariety = tvFieldItemVariety;
  }

  /**
   * Abstract, so a subclass decides how storing the value updates the bound views; null is an
   * allowed argument.
   */
  public abstract void setCropfield(@Nullable CropfieldWithStyleSimple cropfield);

  @Nullable
  public CropfieldWithStyleSimple getCropfield() {
    // Returns null before any setCropfield call, or after setCropfield(null).
    return mCropfield;
  }

  @NonNull
  public static CropfieldListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default component, the same one the other component-less overloads use.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CropfieldListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Unlike the view-binding classes, attachToRoot is passed straight through, and
    // inflateInternal handles attaching.
    return ViewDataBinding.<CropfieldListItemBinding>inflateInternal(inflater, R.layout.cropfield_list_item, root, attachToRoot, component);
  }

  @NonNull
  public static CropfieldListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CropfieldListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and no attachment, matching the single-argument inflate above.
    return ViewDataBinding.<CropfieldListItemBinding>inflateInternal(inflater, R.layout.cropfield_list_item, null, false, component);
  }

  public static CropfieldListItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CropfieldListItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The result of the superclass bind is cast to this type, so it must be a
    // CropfieldListItemBinding for the cast to succeed.
    return (CropfieldListItemBinding)bind(component, view, R.layout.cropfield_list_item);
  }
}
