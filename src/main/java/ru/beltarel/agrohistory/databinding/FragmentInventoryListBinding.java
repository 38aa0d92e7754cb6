/*
 * Holds typed references to the eight child views of the fragment_inventory_list layout and to its
 * ConstraintLayout root. inflate builds the view tree and always passes it to bind. bind looks up
 * each child by ID in a fixed order and wraps the included date-range block in its own
 * DateRangeLayoutBinding. Only after every lookup succeeds does bind call the private constructor.
 * All fields are final, so a binding never changes after it is built.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import ru.beltarel.agrohistory.R;

@SuppressWarnings("unused")
public final class FragmentInventoryListBinding implements ViewBinding {
  /**
   * Top-level view of the layout; bind casts the inflated root to ConstraintLayout before storing
   * it here.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FloatingActionButton fabAddConsignment;

  @NonNull
  public final FloatingActionButton fabAddWriteoff;

  @NonNull
  public final FloatingActionButton fabScanConsignmentQr;

  /**
   * Binding for the included date-range layout rather than a raw View, so its own children are
   * reached through this object's fields.
   */
  @NonNull
  public final DateRangeLayoutBinding inventoryDateRange;

  @NonNull
  public final RecyclerView rvInventoryList;

  @NonNull
  public final TabLayout tabInventoryTypes;

  @NonNull
  public final TextView tvAddInventoryHint;

  @NonNull
  public final LinearLayout viewInventoryFilters;

  /**
   * Only bind calls this, after all eight lookups returned a view, so none of the public fields is
   * ever null.
   */
  private FragmentInventoryListBinding(@NonNull ConstraintLayout rootView,
      @NonNull FloatingActionButton fabAddConsignment,
      @NonNull FloatingActionButton fabAddWriteoff,
      @NonNull FloatingActionButton fabScanConsignmentQr,
      @NonNull DateRangeLayoutBinding inventoryDateRange, @NonNull RecyclerView rvInventoryList,
      @NonNull TabLayout tabInventoryTypes, @NonNull TextView tvAddInventoryHint,
      @NonNull LinearLayout viewInventoryFilters) {
    this.rootView = rootView;
    this.fabAddConsignment = fabAddConsignment;
    this.fabAddWriteoff = fabAddWriteoff;
    this.fabScanConsignmentQr = fabScanConsignmentQr;
    this.inventoryDateRange = inventoryDateRange;
    this.rvInventoryList = rvInventoryList;
    this.tabInventoryTypes = tabInventoryTypes;
    this.tvAddInventoryHint = tvAddInventoryHint;
    this.viewInventoryFilters = viewInventoryFilters;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentInventoryListBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container until someone
    // adds it to one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentInventoryListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params from the root's layout
    // attributes; attachment is always done separately below, never by the inflater.
    View root = inflater.inflate(R.layout.fragment_inventory_list, parent, false);
    if (attachToParent) {
      // Precondition: attachToParent set to true needs a non-null parent, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentInventoryListBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores its ID in id before searching, and the first lookup that returns null
    // leaves this block with id still naming that view, so the error reports only the first
    // missing view in this order.
    missingId: {
      id = R.id.fabAddConsignment;
      FloatingActionButton fabAddConsignment = ViewBindings.findChildViewById(rootView, id);
      if (fabAddConsignment == null) {
        break missingId;
      }

      id = R.id.fabAddWriteoff;
      FloatingActionButton fabAddWriteoff = ViewBindings.findChildViewById(rootView, id);
      if (fabAddWriteoff == null) {
        break missingId;
      }

      id = R.id.fabScanConsignmentQr;
      FloatingActionButton fabScanConsignmentQr = ViewBindings.findChildViewById(rootView, id);
      if (fabScanConsignmentQr == null) {
        break missingId;
      }

      id = R.id.inventoryDateRange;
      // Looked up as a plain View and then wrapped; DateRangeLayoutBinding.bind applies its own
      // required-ID checks to the included layout and can throw for those children too.
      View inventoryDateRange = ViewBindings.findChildViewById(rootView, id);
      if (inventoryDateRange == null) {
        break missingId;
      }
      DateRangeLayoutBinding binding_inventoryDateRange = DateRangeLayoutBinding.bind(inventoryDateRange);

      id = R.id.rvInventoryList;
      RecyclerView rvInventoryList = ViewBindings.findChildViewById(rootView, id);
      if (rvInventoryList == null) {
        break missingId;
      }

      id = R.id.tabInventoryTypes;
      TabLayout tabInventoryTypes = ViewBindings.findChildViewById(rootView, id);
      if (tabInventoryTypes == null) {
        break missingId;
      }

      id = R.id.tvAddInventoryHint;
      TextView tvAddInventoryHint = ViewBindings.findChildViewById(rootView, id);
      if (tvAddInventoryHint == null) {
        break missingId;
      }

      id = R.id.viewInventoryFilters;
      LinearLayout viewInventoryFilters = ViewBindings.findChildViewById(rootView, id);
      if (viewInventoryFilters == null) {
        break missingId;
      }

      // Even when every child was found, this cast throws ClassCastException if the root is not a
      // ConstraintLayout.
      return new FragmentInventoryListBinding((ConstraintLayout) rootView, fabAddConsignment,
          fabAddWriteoff, fabScanConsignmentQr, binding_inventoryDateRange, rvInventoryList,
          tabInventoryTypes, tvAddInventoryHint, viewInventoryFilters);
    }
    // getResourceName turns the numeric ID into its package:id/name form, so the message names the
    // missing view rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
