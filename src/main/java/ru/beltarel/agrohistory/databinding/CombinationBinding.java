/*
 * Abstract binding for the combination layout that holds typed, non-null references to nine of its
 * views, plus the bindable Combination. The inflate overloads build the layout through
 * ViewDataBinding.inflateInternal, and bind attaches to a view that already exists. The overloads
 * that take no component pass DataBindingUtil's default component to the deprecated ones that do.
 * A concrete subclass supplies setCombination, which stores the object and schedules the view
 * update.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

import ru.beltarel.agrohistory.R;
import ru.beltarel.agrohistory.commons.EditTextView;
import ru.beltarel.agrohistory.obj.Combination;

public abstract class CombinationBinding extends ViewDataBinding {
  @NonNull
  public final MaterialCardView cardView;

  @NonNull
  public final ConstraintLayout combinationHeaderLayout;

  @NonNull
  public final EditTextView etvCombinationAmount;

  @NonNull
  public final EditTextView etvCombinationName;

  @NonNull
  public final ImageView imgCombinationEdit;

  @NonNull
  public final ImageView imgCombinationMenu;

  @NonNull
  public final RecyclerView rvCombinationResources;

  @NonNull
  public final TextView tvCombinationAmountUnit;

  @NonNull
  public final View viewCombinationHeaderSeparator;

  /**
   * Written only through setCombination in the subclass. getCombination returns it as stored, so
   * it is null until a combination is set.
   */
  @Bindable
  protected Combination mCombination;

  /**
   * The views arrive already cast by the subclass from its mapped array. _localFieldCount is the
   * number of observable fields the subclass watches for changes.
   */
  protected CombinationBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialCardView cardView, ConstraintLayout combinationHeaderLayout,
      EditTextView etvCombinationAmount, EditTextView etvCombinationName,
      ImageView imgCombinationEdit, ImageView imgCombinationMenu,
      RecyclerView rvCombinationResources, TextView tvCombinationAmountUnit,
      View viewCombinationHeaderSeparator) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cardView = cardView;
    this.combinationHeaderLayout = combinationHeaderLayout;
    this.etvCombinationAmount = etvCombinationAmount;
    this.etvCombinationName = etvCombinationName;
    this.imgCombinationEdit = imgCombinationEdit;
    this.imgCombinationMenu = imgCombinationMenu;
    this.rvCombinationResources = rvCombinationResources;
    this.tvCombinationAmountUnit = tvCombinationAmountUnit;
    this.viewCombinationHeaderSeparator = viewCombinationHeaderSeparator;
  }

  /**
   * Implementations store the value, mark it dirty and request a rebind. The views are updated
   * later, not inside this call.
   */
  public abstract void setCombination(@Nullable Combination combination);

  @Nullable
  public Combination getCombination() {
    return mCombination;
  }

  @NonNull
  public static CombinationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Forwards to the component-taking overload with DataBindingUtil's default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CombinationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // Following LayoutInflater's rules, root supplies layout parameters, and with attachToRoot
    // true the inflated view is also added to it.
    return ViewDataBinding.<CombinationBinding>inflateInternal(inflater, R.layout.combination, root, attachToRoot, component);
  }

  @NonNull
  public static CombinationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CombinationBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates with no parent, so the root of the layout gets no layout parameters from a
    // container until the caller adds it to one.
    return ViewDataBinding.<CombinationBinding>inflateInternal(inflater, R.layout.combination, null, false, component);
  }

  public static CombinationBinding bind(@NonNull View view) {
    // Forwards to the component-taking overload with DataBindingUtil's default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CombinationBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id R.layout.combination is passed along, so view is expected to be the root of
    // that layout. The result is cast to this abstract type.
    return (CombinationBinding)bind(component, view, R.layout.combination);
  }
}
