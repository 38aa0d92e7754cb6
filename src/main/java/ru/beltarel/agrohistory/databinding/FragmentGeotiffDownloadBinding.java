/*
 * Gives typed access to fourteen required children of the fragment_geotiff_download layout and its
 * ConstraintLayout root. The children include a constraint Barrier, two filter containers, a
 * RecyclerView, a searchable spinner, a plain Spinner and several TextViews. Both inflate
 * overloads inflate that layout without attaching it and then delegate to bind. bind resolves each
 * child by id in field order and throws naming the first one absent. The cast of the root happens
 * only after all fourteen are found.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import gr.caltalor.michaelprimez.searchablespinner.SearchableSpinner;

import ru.beltarel.agrohistory.R;

public final class FragmentGeotiffDownloadBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A Barrier is a ConstraintLayout helper rather than a drawn widget, yet bind still treats it as
   * required and is the first lookup to fail if its id is absent.
   */
  @NonNull
  public final Barrier barrier4;

  @NonNull
  public final ConstraintLayout layoutDownloadAll;

  @NonNull
  public final ConstraintLayout layoutGeotiffFilter;

  @NonNull
  public final RecyclerView rvGeotiffsByDate;

  /**
   * Typed as the library SearchableSpinner, unlike spnGeotiffType, which is a plain
   * android.widget.Spinner; the two need different handling by callers.
   */
  @NonNull
  public final SearchableSpinner spnGeotiffField;

  @NonNull
  public final Spinner spnGeotiffType;

  @NonNull
  public final TextView textViewDateBeg;

  @NonNull
  public final TextView textViewDateEnd;

  @NonNull
  public final TextView tvDownloadAll;

  @NonNull
  public final TextView tvGeotiffsByDateLoading;

  @NonNull
  public final TextView txtArrow;

  @NonNull
  public final TextView txtDatesRange;

  @NonNull
  public final TextView txtGeotiffField;

  @NonNull
  public final TextView txtGeotiffType;

  /**
   * The constructor only stores its arguments; bind is responsible for passing the views in the
   * matching parameter order.
   */
  private FragmentGeotiffDownloadBinding(@NonNull ConstraintLayout rootView,
      @NonNull Barrier barrier4, @NonNull ConstraintLayout layoutDownloadAll,
      @NonNull ConstraintLayout layoutGeotiffFilter, @NonNull RecyclerView rvGeotiffsByDate,
      @NonNull SearchableSpinner spnGeotiffField, @NonNull Spinner spnGeotiffType,
      @NonNull TextView textViewDateBeg, @NonNull TextView textViewDateEnd,
      @NonNull TextView tvDownloadAll, @NonNull TextView tvGeotiffsByDateLoading,
      @NonNull TextView txtArrow, @NonNull TextView txtDatesRange,
      @NonNull TextView txtGeotiffField, @NonNull TextView txtGeotiffType) {
    this.rootView = rootView;
    this.barrier4 = barrier4;
    this.layoutDownloadAll = layoutDownloadAll;
    this.layoutGeotiffFilter = layoutGeotiffFilter;
    this.rvGeotiffsByDate = rvGeotiffsByDate;
    this.spnGeotiffField = spnGeotiffField;
    this.spnGeotiffType = spnGeotiffType;
    this.textViewDateBeg = textViewDateBeg;
    this.textViewDateEnd = textViewDateEnd;
    this.tvDownloadAll = tvDownloadAll;
    this.tvGeotiffsByDateLoading = tvGeotiffsByDateLoading;
    this.txtArrow = txtArrow;
    this.txtDatesRange = txtDatesRange;
    this.txtGeotiffField = txtGeotiffField;
    this.txtGeotiffType = txtGeotiffType;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGeotiffDownloadBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with no attachment leaves placing the returned root to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGeotiffDownloadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false returns the layout's own root; a given parent only contributes layout
    // params, and attaching is done separately.
    View root = inflater.inflate(R.layout.fragment_geotiff_download, parent, false);
    if (attachToParent) {
      // A true attachToParent needs a non-null parent, because addView is invoked on it directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGeotiffDownloadBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the id of the first missing view.
    int id;
    // Lookups run in field order, and id is set before each one, so the break leaves id on the
    // first absent child.
    missingId: {
      id = R.id.barrier4;
      Barrier barrier4 = ViewBindings.findChildViewById(rootView, id);
      if (barrier4 == null) {
        break missingId;
      }

      id = R.id.layoutDownloadAll;
      ConstraintLayout layoutDownloadAll = ViewBindings.findChildViewById(rootView, id);
      if (layoutDownloadAll == null) {
        break missingId;
      }

      id = R.id.layoutGeotiffFilter;
      ConstraintLayout layoutGeotiffFilter = ViewBindings.findChildViewById(rootView, id);
      if (layoutGeotiffFilter == null) {
        break missingId;
      }

      id = R.id.rvGeotiffsByDate;
      RecyclerView rvGeotiffsByDate = ViewBindings.findChildViewById(rootView, id);
      if (rvGeotiffsByDate == null) {
        break missingId;
      }

      id = R.id.spnGeotiffField;
      SearchableSpinner spnGeotiffField = ViewBindings.findChildViewById(rootView, id);
      if (spnGeotiffField == null) {
        break missingId;
      }

      id = R.id.spnGeotiffType;
      Spinner spnGeotiffType = ViewBindings.findChildViewById(rootView, id);
      if (spnGeotiffType == null) {
        break missingId;
      }

      // The two date TextViews are checked one after the other; if both are absent, only
      // textViewDateBeg is reported because the block stops at the first break.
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

      id = R.id.tvDownloadAll;
      TextView tvDownloadAll = ViewBindings.findChildViewById(rootView, id);
      if (tvDownloadAll == null) {
        break missingId;
      }

      id = R.id.tvGeotiffsByDateLoading;
      TextView tvGeotiffsByDateLoading = ViewBindings.findChildViewById(rootView, id);
      if (tvGeotiffsByDateLoading == null) {
        break missingId;
      }

      id = R.id.txtArrow;
      TextView txtArrow = ViewBindings.findChildViewById(rootView, id);
      if (txtArrow == null) {
        break missingId;
      }

      id = R.id.txtDatesRange;
      TextView txtDatesRange = ViewBindings.findChildViewById(rootView, id);
      if (txtDatesRange == null) {
        break missingId;
      }

      id = R.id.txtGeotiffField;
      TextView txtGeotiffField = ViewBindings.findChildViewById(rootView, id);
      if (txtGeotiffField == null) {
        break missingId;
      }

      id = R.id.txtGeotiffType;
      TextView txtGeotiffType = ViewBindings.findChildViewById(rootView, id);
      if (txtGeotiffType == null) {
        break missingId;
      }

      // All fourteen children have been found by this point, so the only failure left is a
      // ClassCastException when the root is not a ConstraintLayout.
      return new FragmentGeotiffDownloadBinding((ConstraintLayout) rootView, barrier4,
          layoutDownloadAll, layoutGeotiffFilter, rvGeotiffsByDate, spnGeotiffField, spnGeotiffType,
          textViewDateBeg, textViewDateEnd, tvDownloadAll, tvGeotiffsByDateLoading, txtArrow,
          txtDatesRange, txtGeotiffField, txtGeotiffType);
    }
    // For example, with every child present except tvDownloadAll, id is R.id.tvDownloadAll and the
    // message names that entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
