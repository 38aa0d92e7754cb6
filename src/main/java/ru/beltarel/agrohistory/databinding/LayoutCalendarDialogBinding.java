/*
 * Wraps the calendar dialog layout so that its seven required child views can be reached as final
 * fields. inflate inflates layout_calendar_dialog without attaching it, adds it to the parent only
 * when asked, and passes the root to bind. bind looks up each child by id in a fixed order. It
 * either builds an instance holding the root and all seven views, or throws on the first view it
 * cannot find. An instance keeps only these references and has no other state.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import ru.beltarel.agrohistory.R;

public final class LayoutCalendarDialogBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts whatever view it receives to ConstraintLayout, so a root of
   * any other type fails there with a ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialCalendarView calendarView;

  @NonNull
  public final ConstraintLayout constraintLayout2;

  @NonNull
  public final View geotiffCalendarBottomSpacer;

  @NonNull
  public final ImageView ivGeotiffCalendarSyncDone;

  @NonNull
  public final ImageView ivGeotiffCalendarSyncError;

  @NonNull
  public final ProgressBar pbGeotiffCalendarSyncing;

  @NonNull
  public final TextView tvGeotiffCalendarSyncStatus;

  /**
   * Private, so instances come only from bind, after every lookup has returned a non-null view.
   */
  private LayoutCalendarDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialCalendarView calendarView, @NonNull ConstraintLayout constraintLayout2,
      @NonNull View geotiffCalendarBottomSpacer, @NonNull ImageView ivGeotiffCalendarSyncDone,
      @NonNull ImageView ivGeotiffCalendarSyncError, @NonNull ProgressBar pbGeotiffCalendarSyncing,
      @NonNull TextView tvGeotiffCalendarSyncStatus) {
    this.rootView = rootView;
    this.calendarView = calendarView;
    this.constraintLayout2 = constraintLayout2;
    this.geotiffCalendarBottomSpacer = geotiffCalendarBottomSpacer;
    this.ivGeotiffCalendarSyncDone = ivGeotiffCalendarSyncDone;
    this.ivGeotiffCalendarSyncError = ivGeotiffCalendarSyncError;
    this.pbGeotiffCalendarSyncing = pbGeotiffCalendarSyncing;
    this.tvGeotiffCalendarSyncStatus = tvGeotiffCalendarSyncStatus;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root is not attached and gets no layout parameters from a
   * container.
   */
  @NonNull
  public static LayoutCalendarDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A given parent supplies layout parameters even when the view is not attached. With
   * attachToParent true and a null parent, addView throws a NullPointerException.
   */
  @NonNull
  public static LayoutCalendarDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation is always done unattached because LayoutInflater returns the parent, not the new
    // root, when it attaches. Attaching afterwards with addView keeps root pointing at the
    // inflated view that bind needs.
    View root = inflater.inflate(R.layout.layout_calendar_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutCalendarDialogBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing
    int id;
    // Each failed lookup breaks out of this block with id still set to the missing view's id. Only
    // when all lookups succeed does the return skip the exception below.
    missingId: {
      id = R.id.calendarView;
      MaterialCalendarView calendarView = ViewBindings.findChildViewById(rootView, id);
      if (calendarView == null) {
        break missingId;
      }

      id = R.id.constraintLayout2;
      ConstraintLayout constraintLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout2 == null) {
        break missingId;
      }

      id = R.id.geotiffCalendarBottomSpacer;
      View geotiffCalendarBottomSpacer = ViewBindings.findChildViewById(rootView, id);
      if (geotiffCalendarBottomSpacer == null) {
        break missingId;
      }

      id = R.id.ivGeotiffCalendarSyncDone;
      ImageView ivGeotiffCalendarSyncDone = ViewBindings.findChildViewById(rootView, id);
      if (ivGeotiffCalendarSyncDone == null) {
        break missingId;
      }

      id = R.id.ivGeotiffCalendarSyncError;
      ImageView ivGeotiffCalendarSyncError = ViewBindings.findChildViewById(rootView, id);
      if (ivGeotiffCalendarSyncError == null) {
        break missingId;
      }

      id = R.id.pbGeotiffCalendarSyncing;
      ProgressBar pbGeotiffCalendarSyncing = ViewBindings.findChildViewById(rootView, id);
      if (pbGeotiffCalendarSyncing == null) {
        break missingId;
      }

      id = R.id.tvGeotiffCalendarSyncStatus;
      TextView tvGeotiffCalendarSyncStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvGeotiffCalendarSyncStatus == null) {
        break missingId;
      }

      // All seven lookups succeeded, so every field of the new binding is non-null.
      return new LayoutCalendarDialogBinding((ConstraintLayout) rootView, calendarView,
          constraintLayout2, geotiffCalendarBottomSpacer, ivGeotiffCalendarSyncDone,
          ivGeotiffCalendarSyncError, pbGeotiffCalendarSyncing, tvGeotiffCalendarSyncStatus);
    }
    // Turns the numeric id into its resource name, so the error names the view rather than a
    // number.
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the full resource name, e.g. "ru.beltarel.agrohistory:id/calendarView". If
    // several views are missing, only the first in lookup order is reported.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
