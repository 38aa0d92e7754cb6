/*
 * Declares the views and the bindable GardeningSection of the gardening section list item, and
 * leaves the update of those views to a subclass that implements setGardeningSection. The static
 * inflate methods create the item from the gardening_section_list_item layout, and the bind
 * methods wrap a view that is already inflated. The variants without a component argument pass the
 * default component from DataBindingUtil to the deprecated ones.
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
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import ru.beltarel.agrohistory.R;
import ru.beltarel.agrohistory.obj.GardeningSection;

public abstract class GardeningSectionListItemBinding extends ViewDataBinding {
  @NonNull
  public final CheckBox gardeningSectionItemCheck;

  @NonNull
  public final ImageView gardeningSectionItemImage;

  @NonNull
  public final TextView gardeningSectionItemInfo;

  @NonNull
  public final TextView gardeningSectionItemTitle;

  /**
   * The subclass setter writes this field and getGardeningSection reads it back; null is allowed.
   */
  @Bindable
  protected GardeningSection mGardeningSection;

  /**
   * The subclass passes the four views already cast, in the order check box, image, info text,
   * title text.
   */
  protected GardeningSectionListItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CheckBox gardeningSectionItemCheck, ImageView gardeningSectionItemImage,
      TextView gardeningSectionItemInfo, TextView gardeningSectionItemTitle) {
    // The local field count tells the base class how many observable fields this binding may
    // watch.
    super(_bindingComponent, _root, _localFieldCount);
    this.gardeningSectionItemCheck = gardeningSectionItemCheck;
    this.gardeningSectionItemImage = gardeningSectionItemImage;
    this.gardeningSectionItemInfo = gardeningSectionItemInfo;
    this.gardeningSectionItemTitle = gardeningSectionItemTitle;
  }

  public abstract void setGardeningSection(@Nullable GardeningSection gardeningSection);

  @Nullable
  public GardeningSection getGardeningSection() {
    return mGardeningSection;
  }

  @NonNull
  public static GardeningSectionListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // When root is given, it supplies layout parameters for the item even if attachToRoot is
    // false.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static GardeningSectionListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<GardeningSectionListItemBinding>inflateInternal(inflater, R.layout.gardening_section_list_item, root, attachToRoot, component);
  }

  @NonNull
  public static GardeningSectionListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the item gets no layout parameters from a container and is never attached.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static GardeningSectionListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<GardeningSectionListItemBinding>inflateInternal(inflater, R.layout.gardening_section_list_item, null, false, component);
  }

  public static GardeningSectionListItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static GardeningSectionListItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id lets the data-binding runtime pick the binding class for this view, and the
    // result is cast to this type.
    return (GardeningSectionListItemBinding)bind(component, view, R.layout.gardening_section_list_item);
  }
}
