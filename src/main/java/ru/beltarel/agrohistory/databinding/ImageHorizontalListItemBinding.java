/*
 * Holds the single image view of the horizontal image list item. Bindings are made either by
 * inflating the image_horizontal_list_item layout or by wrapping a view that is already inflated.
 * No bindable variable is declared, so callers set the image on ivImage themselves. The variants
 * without a component argument pass the default component from DataBindingUtil.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import ru.beltarel.agrohistory.R;

public abstract class ImageHorizontalListItemBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivImage;

  /**
   * The local field count goes to the base class unchanged; this class registers no fields itself.
   */
  protected ImageHorizontalListItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivImage) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivImage = ivImage;
  }

  @NonNull
  public static ImageHorizontalListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ImageHorizontalListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The data-binding runtime picks the binding class for this layout id, and the result is
    // returned as this type.
    return ViewDataBinding.<ImageHorizontalListItemBinding>inflateInternal(inflater, R.layout.image_horizontal_list_item, root, attachToRoot, component);
  }

  @NonNull
  public static ImageHorizontalListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ImageHorizontalListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent the item is neither attached nor given layout parameters from a container.
    return ViewDataBinding.<ImageHorizontalListItemBinding>inflateInternal(inflater, R.layout.image_horizontal_list_item, null, false, component);
  }

  public static ImageHorizontalListItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ImageHorizontalListItemBinding bind(@NonNull View view, @Nullable Object component) {
    // This cast relies on the view having been inflated from image_horizontal_list_item.
    return (ImageHorizontalListItemBinding)bind(component, view, R.layout.image_horizontal_list_item);
  }
}
