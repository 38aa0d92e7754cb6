/*
 * Wraps the inflated geotiff download list item, whose root is a CardView, and holds direct
 * references to eleven of its child views. bind looks up each child by id in a fixed order inside
 * a labelled block. The first lookup that returns null breaks out with that id still in the id
 * variable, and the method turns it into a resource name for an exception message. Both inflate
 * methods pass the new view to bind, so every path requires all eleven views to be present.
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
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Barrier;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.beltarel.agrohistory.R;

public final class GeotiffDownloadListItemBinding implements ViewBinding {
  /**
   * This field is private and is exposed only through getRoot, which returns it with its CardView
   * type.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final Barrier barrier5;

  @NonNull
  public final View divider;

  @NonNull
  public final ImageView ivGeotiffDownload;

  @NonNull
  public final ImageView ivGeotiffDownloadDone;

  @NonNull
  public final ProgressBar pbGeotiffAwaitingDownload;

  @NonNull
  public final ProgressBar pbGeotiffDownloading;

  @NonNull
  public final TextView txtGeotiffCount;

  @NonNull
  public final TextView txtGeotiffCountDone;

  @NonNull
  public final TextView txtGeotiffDate;

  @NonNull
  public final TextView txtGeotiffSize;

  @NonNull
  public final TextView txtGeotiffSizeDone;

  /**
   * The constructor is private, so instances come only from bind after every view has been found.
   */
  private GeotiffDownloadListItemBinding(@NonNull CardView rootView, @NonNull Barrier barrier5,
      @NonNull View divider, @NonNull ImageView ivGeotiffDownload,
      @NonNull ImageView ivGeotiffDownloadDone, @NonNull ProgressBar pbGeotiffAwaitingDownload,
      @NonNull ProgressBar pbGeotiffDownloading, @NonNull TextView txtGeotiffCount,
      @NonNull TextView txtGeotiffCountDone, @NonNull TextView txtGeotiffDate,
      @NonNull TextView txtGeotiffSize, @NonNull TextView txtGeotiffSizeDone) {
    this.rootView = rootView;
    this.barrier5 = barrier5;
    this.divider = divider;
    this.ivGeotiffDownload = ivGeotiffDownload;
    this.ivGeotiffDownloadDone = ivGeotiffDownloadDone;
    this.pbGeotiffAwaitingDownload = pbGeotiffAwaitingDownload;
    this.pbGeotiffDownloading = pbGeotiffDownloading;
    this.txtGeotiffCount = txtGeotiffCount;
    this.txtGeotiffCountDone = txtGeotiffCountDone;
    this.txtGeotiffDate = txtGeotiffDate;
    this.txtGeotiffSize = txtGeotiffSize;
    this.txtGeotiffSizeDone = txtGeotiffSizeDone;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static GeotiffDownloadListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the item gets no layout parameters from a container and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GeotiffDownloadListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false lets the parent supply layout parameters while the view
    // is added separately below, so root is the item itself and not the parent.
    View root = inflater.inflate(R.layout.geotiff_download_list_item, parent, false);
    // When attachToParent is true, parent must not be null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GeotiffDownloadListItemBinding bind(@NonNull View rootView) {
    int id;
    // Any failed lookup jumps to the error code after this block while id still holds the id that
    // failed. If every lookup succeeds, the return inside the block is reached instead.
    missingId: {
      id = R.id.barrier5;
      // findChildViewById searches the root's descendants, not the root itself; a view of another
      // type fails at this assignment with a ClassCastException.
      Barrier barrier5 = ViewBindings.findChildViewById(rootView, id);
      if (barrier5 == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.ivGeotiffDownload;
      ImageView ivGeotiffDownload = ViewBindings.findChildViewById(rootView, id);
      if (ivGeotiffDownload == null) {
        break missingId;
      }

      id = R.id.ivGeotiffDownloadDone;
      ImageView ivGeotiffDownloadDone = ViewBindings.findChildViewById(rootView, id);
      if (ivGeotiffDownloadDone == null) {
        break missingId;
      }

      id = R.id.pbGeotiffAwaitingDownload;
      ProgressBar pbGeotiffAwaitingDownload = ViewBindings.findChildViewById(rootView, id);
      if (pbGeotiffAwaitingDownload == null) {
        break missingId;
      }

      id = R.id.pbGeotiffDownloading;
      ProgressBar pbGeotiffDownloading = ViewBindings.findChildViewById(rootView, id);
      if (pbGeotiffDownloading == null) {
        break missingId;
      }

      id = R.id.txtGeotiffCount;
      TextView txtGeotiffCount = ViewBindings.findChildViewById(rootView, id);
      if (txtGeotiffCount == null) {
        break missingId;
      }

      id = R.id.txtGeotiffCountDone;
      TextView txtGeotiffCountDone = ViewBindings.findChildViewById(rootView, id);
      if (txtGeotiffCountDone == null) {
        break missingId;
      }

      id = R.id.txtGeotiffDate;
      TextView txtGeotiffDate = ViewBindings.findChildViewById(rootView, id);
      if (txtGeotiffDate == null) {
        break missingId;
      }

      id = R.id.txtGeotiffSize;
      TextView txtGeotiffSize = ViewBindings.findChildViewById(rootView, id);
      if (txtGeotiffSize == null) {
        break missingId;
      }

      id = R.id.txtGeotiffSizeDone;
      TextView txtGeotiffSizeDone = ViewBindings.findChildViewById(rootView, id);
      if (txtGeotiffSizeDone == null) {
        break missingId;
      }

      // The root is cast to CardView, and a root of any other type throws a ClassCastException
      // here.
      return new GeotiffDownloadListItemBinding((CardView) rootView, barrier5, divider,
          ivGeotiffDownload, ivGeotiffDownloadDone, pbGeotiffAwaitingDownload,
          pbGeotiffDownloading, txtGeotiffCount, txtGeotiffCountDone, txtGeotiffDate,
          txtGeotiffSize, txtGeotiffSizeDone);
    }
    // The numeric id is turned into its resource name, so the message names the missing view
    // instead of a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    // The method throws instead of returning null, so callers never receive a binding with a view
    // missing.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
