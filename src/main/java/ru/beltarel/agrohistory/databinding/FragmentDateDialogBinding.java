/*
 * Binds the fragment_date_dialog layout: a root ConstraintLayout with a DatePicker, a TimePicker
 * and an OK button. inflate creates the views and bind resolves the three children. The result is
 * a binding with all three non-null, or an exception naming the first missing id. Callers read the
 * picker values through the public fields.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.beltarel.agrohistory.R;

public final class FragmentDateDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton butOK;

  @NonNull
  public final DatePicker datePicker;

  @NonNull
  public final TimePicker timePicker;

  /**
   * Private; only bind constructs it, after every lookup has succeeded.
   */
  private FragmentDateDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton butOK, @NonNull DatePicker datePicker,
      @NonNull TimePicker timePicker) {
    this.rootView = rootView;
    this.butOK = butOK;
    this.datePicker = datePicker;
    this.timePicker = timePicker;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDateDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDateDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_date_dialog, parent, false);
    // parent must be non-null when attachToParent is true, otherwise addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDateDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run butOK, datePicker, timePicker. If both pickers are missing, the error names
      // datePicker, because it is checked first.
      id = R.id.butOK;
      AppCompatButton butOK = ViewBindings.findChildViewById(rootView, id);
      if (butOK == null) {
        break missingId;
      }

      id = R.id.datePicker;
      DatePicker datePicker = ViewBindings.findChildViewById(rootView, id);
      if (datePicker == null) {
        break missingId;
      }

      id = R.id.timePicker;
      TimePicker timePicker = ViewBindings.findChildViewById(rootView, id);
      if (timePicker == null) {
        break missingId;
      }

      // The root cast to ConstraintLayout throws ClassCastException if the layout root is another
      // class.
      return new FragmentDateDialogBinding((ConstraintLayout) rootView, butOK, datePicker,
          timePicker);
    }
    // getResourceName turns the integer id into its package:id/name string so the message is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
