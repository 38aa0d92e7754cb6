/*
 * Holds typed references to the views of the consumption card and to the bound Consumption. These
 * views are the card, the header, the amount editor, the image Flow, four image slots, the
 * resource list, the unit and combination labels, and the header separator. The constructor only
 * stores the views it receives. setConsumption is left to the subclass, which writes the data into
 * the views. The inflate and bind factories all resolve R.layout.consumption, and the overloads
 * without a component pass DataBindingUtil's default component.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

import ru.beltarel.agrohistory.R;
import ru.beltarel.agrohistory.commons.EditTextView;
import ru.beltarel.agrohistory.obj.Consumption;

public abstract class ConsumptionBinding extends ViewDataBinding {
  @NonNull
  public final MaterialCardView cardView;

  @NonNull
  public final ConstraintLayout consumptionHeaderLayout;

  @NonNull
  public final EditTextView etvConsumptionAmount;

  @NonNull
  public final Flow flowConsumptionImages;

  @NonNull
  public final ImageView imgConsumptionMenu;

  /**
   * There are four fixed image slots. The subclass shows slot n only when the consumption has more
   * than n-1 images, so any images past the fourth get no slot.
   */
  @NonNull
  public final ImageView ivConsumptionImage1;

  @NonNull
  public final ImageView ivConsumptionImage2;

  @NonNull
  public final ImageView ivConsumptionImage3;

  @NonNull
  public final ImageView ivConsumptionImage4;

  @NonNull
  public final RecyclerView rvConsumptionResources;

  @NonNull
  public final TextView tvConsumptionAmountUnit;

  @NonNull
  public final TextView tvConsumptionCombination;

  @NonNull
  public final View viewConsumptionHeaderSeparator;

  /**
   * The subclass's setConsumption writes this field, and getConsumption returns it unchanged; it
   * is null until a consumption is bound.
   */
  @Bindable
  protected Consumption mConsumption;

  protected ConsumptionBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialCardView cardView, ConstraintLayout consumptionHeaderLayout,
      EditTextView etvConsumptionAmount, Flow flowConsumptionImages, ImageView imgConsumptionMenu,
      ImageView ivConsumptionImage1, ImageView ivConsumptionImage2, ImageView ivConsumptionImage3,
      ImageView ivConsumptionImage4, RecyclerView rvConsumptionResources,
      TextView tvConsumptionAmountUnit, TextView tvConsumptionCombination,
      View viewConsumptionHeaderSeparator) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cardView = cardView;
    this.consumptionHeaderLayout = consumptionHeaderLayout;
    this.etvConsumptionAmount = etvConsumptionAmount;
    this.flowConsumptionImages = flowConsumptionImages;
    this.imgConsumptionMenu = imgConsumptionMenu;
    this.ivConsumptionImage1 = ivConsumptionImage1;
    this.ivConsumptionImage2 = ivConsumptionImage2;
    this.ivConsumptionImage3 = ivConsumptionImage3;
    this.ivConsumptionImage4 = ivConsumptionImage4;
    this.rvConsumptionResources = rvConsumptionResources;
    this.tvConsumptionAmountUnit = tvConsumptionAmountUnit;
    this.tvConsumptionCombination = tvConsumptionCombination;
    this.viewConsumptionHeaderSeparator = viewConsumptionHeaderSeparator;
  }

  /**
   * Implementations record the value and schedule a rebind; they do not update the views inside
   * this call.
   */
  public abstract void setConsumption(@Nullable Consumption consumption);

  @Nullable
  public Consumption getConsumption() {
    return mConsumption;
  }

  @NonNull
  public static ConsumptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ConsumptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout is inflated under root and attached only when attachToRoot is true; the binding
    // tied to R.layout.consumption is returned.
    return ViewDataBinding.<ConsumptionBinding>inflateInternal(inflater, R.layout.consumption, root, attachToRoot, component);
  }

  @NonNull
  public static ConsumptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ConsumptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The parent is null and nothing is attached, so the caller must place the root view in a
    // container itself.
    return ViewDataBinding.<ConsumptionBinding>inflateInternal(inflater, R.layout.consumption, null, false, component);
  }

  public static ConsumptionBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ConsumptionBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id lets the base class choose the binding type for this view.
    return (ConsumptionBinding)bind(component, view, R.layout.consumption);
  }
}
