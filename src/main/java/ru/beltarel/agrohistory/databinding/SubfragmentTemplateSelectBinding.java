/*
 * Wraps the card-rooted template-selection layout so callers reach its edit text, searchable
 * spinner, three text views and separator through typed final fields. Both inflate overloads end
 * in bind, which looks up each required child by id and builds the instance only when all six are
 * found; otherwise it throws with the missing view's resource name.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import gr.caltalor.michaelprimez.searchablespinner.SearchableSpinner;

import ru.beltarel.agrohistory.R;

public final class SubfragmentTemplateSelectBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which narrows the return type to
   * MaterialCardView.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final EditText edtControlActName;

  @NonNull
  public final SearchableSpinner spnTemplateSelect;

  @NonNull
  public final TextView tvSelectTemplateCancel;

  @NonNull
  public final TextView tvSelectTemplateOk;

  @NonNull
  public final TextView tvTemplateSelectTitle;

  @NonNull
  public final View viewTemplateSelectSeparator;

  private SubfragmentTemplateSelectBinding(@NonNull MaterialCardView rootView,
      @NonNull EditText edtControlActName, @NonNull SearchableSpinner spnTemplateSelect,
      @NonNull TextView tvSelectTemplateCancel, @NonNull TextView tvSelectTemplateOk,
      @NonNull TextView tvTemplateSelectTitle, @NonNull View viewTemplateSelectSeparator) {
    this.rootView = rootView;
    this.edtControlActName = edtControlActName;
    this.spnTemplateSelect = spnTemplateSelect;
    this.tvSelectTemplateCancel = tvSelectTemplateCancel;
    this.tvSelectTemplateOk = tvSelectTemplateOk;
    this.tvTemplateSelectTitle = tvTemplateSelectTitle;
    this.viewTemplateSelectSeparator = viewTemplateSelectSeparator;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static SubfragmentTemplateSelectBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params until the caller adds it to a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SubfragmentTemplateSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when attaching, because LayoutInflater returns the parent rather than the
    // new view when it attaches itself; passing parent still lets the inflater build matching
    // layout params.
    View root = inflater.inflate(R.layout.subfragment_template_select, parent, false);
    // When attachToParent is true the parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SubfragmentTemplateSelectBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so breaking out leaves id on the first missing
    // view in this order: if both the spinner and the OK text are absent, the spinner's id is
    // reported.
    missingId: {
      id = R.id.edtControlActName;
      EditText edtControlActName = ViewBindings.findChildViewById(rootView, id);
      if (edtControlActName == null) {
        break missingId;
      }

      id = R.id.spnTemplateSelect;
      SearchableSpinner spnTemplateSelect = ViewBindings.findChildViewById(rootView, id);
      if (spnTemplateSelect == null) {
        break missingId;
      }

      id = R.id.tvSelectTemplateCancel;
      TextView tvSelectTemplateCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectTemplateCancel == null) {
        break missingId;
      }

      id = R.id.tvSelectTemplateOk;
      TextView tvSelectTemplateOk = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectTemplateOk == null) {
        break missingId;
      }

      id = R.id.tvTemplateSelectTitle;
      TextView tvTemplateSelectTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTemplateSelectTitle == null) {
        break missingId;
      }

      id = R.id.viewTemplateSelectSeparator;
      View viewTemplateSelectSeparator = ViewBindings.findChildViewById(rootView, id);
      if (viewTemplateSelectSeparator == null) {
        break missingId;
      }

      // The cast requires the layout root to be a MaterialCardView; any other root type fails here
      // with a ClassCastException instead of the missing-view error.
      return new SubfragmentTemplateSelectBinding((MaterialCardView) rootView, edtControlActName,
          spnTemplateSelect, tvSelectTemplateCancel, tvSelectTemplateOk, tvTemplateSelectTitle,
          viewTemplateSelectSeparator);
    }
    // Turns the numeric id into its resource name so the exception message names the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
