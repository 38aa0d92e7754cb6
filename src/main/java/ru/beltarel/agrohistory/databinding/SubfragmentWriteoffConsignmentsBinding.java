/*
 * Gives typed access to the views of the ConstraintLayout-rooted consignment write-off layout: an
 * image view, an inner ConstraintLayout, a RecyclerView, a Spinner and a TextView. inflate creates
 * the view tree and passes it to bind, which resolves the five children by id in a fixed order and
 * throws a NullPointerException naming the first one that is absent. The instance only holds
 * references; it sets no adapters or listeners, so filling the RecyclerView and spinner is left to
 * the caller.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.beltarel.agrohistory.R;

public final class SubfragmentWriteoffConsignmentsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivAttachConsignment;

  @NonNull
  public final ConstraintLayout panAttachConsignment;

  @NonNull
  public final RecyclerView rvWriteoffConsignments;

  @NonNull
  public final Spinner spnAttachConsignment;

  @NonNull
  public final TextView tvAttachedConsignmentsHint;

  private SubfragmentWriteoffConsignmentsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivAttachConsignment, @NonNull ConstraintLayout panAttachConsignment,
      @NonNull RecyclerView rvWriteoffConsignments, @NonNull Spinner spnAttachConsignment,
      @NonNull TextView tvAttachedConsignmentsHint) {
    this.rootView = rootView;
    this.ivAttachConsignment = ivAttachConsignment;
    this.panAttachConsignment = panAttachConsignment;
    this.rvWriteoffConsignments = rvWriteoffConsignments;
    this.spnAttachConsignment = spnAttachConsignment;
    this.tvAttachedConsignmentsHint = tvAttachedConsignmentsHint;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SubfragmentWriteoffConsignmentsBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means no layout params are taken from a container at inflation time.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SubfragmentWriteoffConsignmentsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the returned view is the layout root itself; LayoutInflater would
    // return the parent instead if it attached.
    View root = inflater.inflate(R.layout.subfragment_writeoff_consignments, parent, false);
    // A true attachToParent requires a non-null parent, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SubfragmentWriteoffConsignmentsBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before every lookup, so on a break it holds the id of the first missing view
    // in this order.
    missingId: {
      id = R.id.ivAttachConsignment;
      ImageView ivAttachConsignment = ViewBindings.findChildViewById(rootView, id);
      if (ivAttachConsignment == null) {
        break missingId;
      }

      id = R.id.panAttachConsignment;
      // This inner ConstraintLayout is looked up by its own id among the root's descendants; the
      // root, also a ConstraintLayout, is passed separately.
      ConstraintLayout panAttachConsignment = ViewBindings.findChildViewById(rootView, id);
      if (panAttachConsignment == null) {
        break missingId;
      }

      id = R.id.rvWriteoffConsignments;
      RecyclerView rvWriteoffConsignments = ViewBindings.findChildViewById(rootView, id);
      if (rvWriteoffConsignments == null) {
        break missingId;
      }

      id = R.id.spnAttachConsignment;
      Spinner spnAttachConsignment = ViewBindings.findChildViewById(rootView, id);
      if (spnAttachConsignment == null) {
        break missingId;
      }

      id = R.id.tvAttachedConsignmentsHint;
      TextView tvAttachedConsignmentsHint = ViewBindings.findChildViewById(rootView, id);
      if (tvAttachedConsignmentsHint == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout.
      return new SubfragmentWriteoffConsignmentsBinding((ConstraintLayout) rootView,
          ivAttachConsignment, panAttachConsignment, rvWriteoffConsignments, spnAttachConsignment,
          tvAttachedConsignmentsHint);
    }
    // Converts the id to its resource name so the error message identifies which view the layout
    // lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
