/*
 * Wraps the datetime_range_layout view tree in an object holding its root plus date, time,
 * download-icon and progress-bar views. Both inflate overloads inflate the layout detached,
 * optionally add it to the parent, and pass it to bind. bind looks each child up by id in a fixed
 * order and stops at the first miss, throwing a NullPointerException with that view's resource
 * name. Only when every lookup succeeds does it call the private constructor, so a returned
 * binding never has a null field.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.beltarel.agrohistory.R;

public final class DatetimeRangeLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivTrackDownload;

  /**
   * Same object as rootView; bind gets it by casting the root rather than by an id lookup.
   */
  @NonNull
  public final LinearLayout layoutDateRange;

  @NonNull
  public final ProgressBar pbTrackDownloading;

  @NonNull
  public final TextView textViewDateBeg;

  @NonNull
  public final TextView textViewDateEnd;

  @NonNull
  public final TextView textViewTimeBeg;

  @NonNull
  public final TextView textViewTimeEnd;

  private DatetimeRangeLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivTrackDownload, @NonNull LinearLayout layoutDateRange,
      @NonNull ProgressBar pbTrackDownloading, @NonNull TextView textViewDateBeg,
      @NonNull TextView textViewDateEnd, @NonNull TextView textViewTimeBeg,
      @NonNull TextView textViewTimeEnd) {
    this.rootView = rootView;
    this.ivTrackDownload = ivTrackDownload;
    this.layoutDateRange = layoutDateRange;
    this.pbTrackDownloading = pbTrackDownloading;
    this.textViewDateBeg = textViewDateBeg;
    this.textViewDateEnd = textViewDateEnd;
    this.textViewTimeBeg = textViewTimeBeg;
    this.textViewTimeEnd = textViewTimeEnd;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DatetimeRangeLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DatetimeRangeLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater sees parent only to size the layout params; the view joins parent solely
    // through addView, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.datetime_range_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookup order is ivTrackDownload, pbTrackDownloading, textViewDateBeg, textViewDateEnd,
   * textViewTimeBeg, textViewTimeEnd. Only the first miss is reported: if both time views are
   * absent, id still holds R.id.textViewTimeBeg at the break. The message then names that view,
   * and textViewTimeEnd is never searched.
   */
  @NonNull
  public static DatetimeRangeLayoutBinding bind(@NonNull View rootView) {
    // On the first missing child view, id holds its resource id for the error message.
    int id;
    missingId: {
      id = R.id.ivTrackDownload;
      ImageView ivTrackDownload = ViewBindings.findChildViewById(rootView, id);
      if (ivTrackDownload == null) {
        break missingId;
      }

      // The cast sits after the first lookup. With ivTrackDownload missing, the missing-view
      // exception comes first. Otherwise a root that is not a LinearLayout throws
      // ClassCastException here.
      LinearLayout layoutDateRange = (LinearLayout) rootView;

      id = R.id.pbTrackDownloading;
      ProgressBar pbTrackDownloading = ViewBindings.findChildViewById(rootView, id);
      if (pbTrackDownloading == null) {
        break missingId;
      }

      id = R.id.textViewDateBeg;
      TextView textViewDateBeg = ViewBindings.findChildViewById(rootView, id);
      if (textViewDateBeg == null) {
        break missingId;
      }

      id = R.id.textViewDateEnd;
      TextView textViewDateEnd = ViewBindings.findChildViewById(rootView, id);
      if (textViewDateEnd == null) {
        break missingId;
      }

      id = R.id.textViewTimeBeg;
      TextView textViewTimeBeg = ViewBindings.findChildViewById(rootView, id);
      if (textViewTimeBeg == null) {
        break missingId;
      }

      id = R.id.textViewTimeEnd;
      TextView textViewTimeEnd = ViewBindings.findChildViewById(rootView, id);
      if (textViewTimeEnd == null) {
        break missingId;
      }

      return new DatetimeRangeLayoutBinding((LinearLayout) rootView, ivTrackDownload,
          layoutDateRange, pbTrackDownloading, textViewDateBeg, textViewDateEnd, textViewTimeBeg,
          textViewTimeEnd);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
