/*
 * Wraps the date_range_layout view tree in an object whose fields point straight at its root and
 * two date text views, so callers skip repeated id lookups. Both inflate overloads build the tree
 * and hand it to bind. bind either returns a fully filled binding or throws a NullPointerException
 * naming the first required child it could not find.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.beltarel.agrohistory.R;

public final class DateRangeLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This is the same object as rootView: bind fills it by casting the root itself, not by looking
   * up a child id.
   */
  @NonNull
  public final LinearLayout layoutDateRange;

  @NonNull
  public final TextView textViewDateBeg;

  @NonNull
  public final TextView textViewDateEnd;

  private DateRangeLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout layoutDateRange, @NonNull TextView textViewDateBeg,
      @NonNull TextView textViewDateEnd) {
    this.rootView = rootView;
    this.layoutDateRange = layoutDateRange;
    this.textViewDateBeg = textViewDateBeg;
    this.textViewDateEnd = textViewDateEnd;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DateRangeLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DateRangeLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater take layout params from it, while false keeps the view
    // detached until addView. With attachToParent true and a null parent, addView throws a
    // NullPointerException.
    View root = inflater.inflate(R.layout.date_range_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Casts the root to LinearLayout before any lookup, so a root of another type fails with
   * ClassCastException, not the missing-view error. It then checks textViewDateBeg before
   * textViewDateEnd.
   */
  @NonNull
  public static DateRangeLayoutBinding bind(@NonNull View rootView) {
    // On the first missing child view, id holds its resource id for the error message.
    LinearLayout layoutDateRange = (LinearLayout) rootView;

    int id;
    missingId: {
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

      return new DateRangeLayoutBinding((LinearLayout) rootView, layoutDateRange, textViewDateBeg,
          textViewDateEnd);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
