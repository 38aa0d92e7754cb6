/*
 * Declares the stock details layout's views as public final fields, one per id-bearing view, each
 * typed to its widget, including a MultiSpinner and three SearchableSpinner fields. A subclass
 * finds the views and passes them through the protected constructor. The static inflate and bind
 * methods go through ViewDataBinding with R.layout.fragment_stock_details, and the result is cast
 * to this type. The overloads without a component pass in DataBindingUtil's default component and
 * delegate to the deprecated overloads that take one.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import gr.caltalor.michaelprimez.searchablespinner.SearchableSpinner;

import ru.beltarel.agrohistory.R;
import ru.beltarel.agrohistory.frg.directory.stocks.MultiSpinner;

/**
 * The class declares no binding variables or setters, so it only offers typed access to the views.
 */
public abstract class FragmentStockDetailsBinding extends ViewDataBinding {
  @NonNull
  public final CheckBox checkOverdraft;

  @NonNull
  public final CheckBox checkSort;

  @NonNull
  public final ConstraintLayout containerNewAndEdit;

  @NonNull
  public final ConstraintLayout containerView;

  @NonNull
  public final LinearLayout coordinatsEdit;

  @NonNull
  public final TextView emptyList;

  @NonNull
  public final TextView finResp;

  @NonNull
  public final ImageView imgAddLayer;

  @NonNull
  public final ConstraintLayout panLayer;

  @NonNull
  public final RecyclerView resList;

  @NonNull
  public final NestedScrollView scroll;

  @NonNull
  public final LinearLayout sizeEdit;

  /**
   * MultiSpinner comes from the project's stocks directory package, unlike the three
   * SearchableSpinner fields. The subclass casts slot 20 to it, so the view at spinLayer's id must
   * be of that class.
   */
  @NonNull
  public final MultiSpinner spinLayer;

  @NonNull
  public final SearchableSpinner spnFinResp;

  @NonNull
  public final SearchableSpinner spnTypeOwn;

  @NonNull
  public final SearchableSpinner spnTypeStock;

  @NonNull
  public final TextView stockCoordinatesTitle;

  @NonNull
  public final EditText stockCropsAmountCount;

  @NonNull
  public final TextView stockCropsAmountTitle;

  @NonNull
  public final TextView stockDay;

  @NonNull
  public final TextView stockDayType;

  @NonNull
  public final EditText stockEditDay;

  @NonNull
  public final EditText stockEditExternal;

  @NonNull
  public final EditText stockEditHeight;

  @NonNull
  public final EditText stockEditLatitude;

  @NonNull
  public final EditText stockEditLength;

  @NonNull
  public final EditText stockEditLongitude;

  @NonNull
  public final EditText stockEditName;

  @NonNull
  public final EditText stockEditSquare;

  @NonNull
  public final EditText stockEditTotal;

  @NonNull
  public final EditText stockEditWidth;

  @NonNull
  public final TextView stockExternalTitle;

  @NonNull
  public final ExpandableListView stockGroup;

  @NonNull
  public final TextView stockSize;

  @NonNull
  public final TextView stockSquareTitle;

  @NonNull
  public final TextView stockTitle;

  @NonNull
  public final TextView stockTotal;

  @NonNull
  public final TextView stockTotalType;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView titleNewAndEdit;

  @NonNull
  public final TextView tvLayerHeader;

  @NonNull
  public final TextView typeOwn;

  @NonNull
  public final TextView typeTitle;

  /**
   * Views arrive in alphabetical order of field name, not layout order, and a subclass must pass
   * them in exactly this order. Many neighboring parameters share a type, such as the run of
   * EditText fields, so swapping two compiles but binds the wrong view. _localFieldCount is the
   * number of observed fields the subclass tracks, passed straight to ViewDataBinding.
   */
  protected FragmentStockDetailsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CheckBox checkOverdraft, CheckBox checkSort, ConstraintLayout containerNewAndEdit,
      ConstraintLayout containerView, LinearLayout coordinatsEdit, TextView emptyList,
      TextView finResp, ImageView imgAddLayer, ConstraintLayout panLayer, RecyclerView resList,
      NestedScrollView scroll, LinearLayout sizeEdit, MultiSpinner spinLayer,
      SearchableSpinner spnFinResp, SearchableSpinner spnTypeOwn, SearchableSpinner spnTypeStock,
      TextView stockCoordinatesTitle, EditText stockCropsAmountCount,
      TextView stockCropsAmountTitle, TextView stockDay, TextView stockDayType,
      EditText stockEditDay, EditText stockEditExternal, EditText stockEditHeight,
      EditText stockEditLatitude, EditText stockEditLength, EditText stockEditLongitude,
      EditText stockEditName, EditText stockEditSquare, EditText stockEditTotal,
      EditText stockEditWidth, TextView stockExternalTitle, ExpandableListView stockGroup,
      TextView stockSize, TextView stockSquareTitle, TextView stockTitle, TextView stockTotal,
      TextView stockTotalType, TextView title, TextView titleNewAndEdit, TextView tvLayerHeader,
      TextView typeOwn, TextView typeTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.checkOverdraft = checkOverdraft;
    this.checkSort = checkSort;
    this.containerNewAndEdit = containerNewAndEdit;
    this.containerView = containerView;
    this.coordinatsEdit = coordinatsEdit;
    this.emptyList = emptyList;
    this.finResp = finResp;
    this.imgAddLayer = imgAddLayer;
    this.panLayer = panLayer;
    this.resList = resList;
    this.scroll = scroll;
    this.sizeEdit = sizeEdit;
    this.spinLayer = spinLayer;
    this.spnFinResp = spnFinResp;
    this.spnTypeOwn = spnTypeOwn;
    this.spnTypeStock = spnTypeStock;
    this.stockCoordinatesTitle = stockCoordinatesTitle;
    this.stockCropsAmountCount = stockCropsAmountCount;
    this.stockCropsAmountTitle = stockCropsAmountTitle;
    this.stockDay = stockDay;
    this.stockDayType = stockDayType;
    this.stockEditDay = stockEditDay;
    this.stockEditExternal = stockEditExternal;
    this.stockEditHeight = stockEditHeight;
    this.stockEditLatitude = stockEditLatitude;
    this.stockEditLength = stockEditLength;
    this.stockEditLongitude = stockEditLongitude;
    this.stockEditName = stockEditName;
    this.stockEditSquare = stockEditSquare;
    this.stockEditTotal = stockEditTotal;
    this.stockEditWidth = stockEditWidth;
    this.stockExternalTitle = stockExternalTitle;
    this.stockGroup = stockGroup;
    this.stockSize = stockSize;
    this.stockSquareTitle = stockSquareTitle;
    this.stockTitle = stockTitle;
    this.stockTotal = stockTotal;
    this.stockTotalType = stockTotalType;
    this.title = title;
    this.titleNewAndEdit = titleNewAndEdit;
    this.tvLayerHeader = tvLayerHeader;
    this.typeOwn = typeOwn;
    this.typeTitle = typeTitle;
  }

  @NonNull
  public static FragmentStockDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // getDefaultComponent supplies the app-wide DataBindingComponent, which may be null when none
    // is set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentStockDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout id and binds the result. When attachToRoot is true the
    // view is attached to root, and the returned binding still refers to the inflated layout.
    return ViewDataBinding.<FragmentStockDetailsBinding>inflateInternal(inflater, R.layout.fragment_stock_details, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentStockDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // Same default component as above, but for a view with no parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentStockDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The null parent and false attach leave the view detached, so the caller must add getRoot()
    // to a container.
    return ViewDataBinding.<FragmentStockDetailsBinding>inflateInternal(inflater, R.layout.fragment_stock_details, null, false, component);
  }

  @NonNull
  public static FragmentStockDetailsBinding bind(@NonNull View view) {
    // Binds a view that was inflated elsewhere, using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentStockDetailsBinding bind(@NonNull View view, @Nullable Object component) {
    // The binding is looked up by layout id. The cast requires that id to map to a
    // FragmentStockDetailsBinding subclass.
    return (FragmentStockDetailsBinding)bind(component, view, R.layout.fragment_stock_details);
  }
}
