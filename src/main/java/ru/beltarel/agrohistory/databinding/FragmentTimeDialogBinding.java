/*
 * Binds the time dialog layout: it inflates it and exposes a confirm button and a TimePicker found
 * by id. Both inflate overloads funnel into bind, which fails fast with a NullPointerException
 * naming the first missing id rather than returning a partly filled object.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.beltarel.agrohistory.R;

public final class FragmentTimeDialogBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatButton butOK;

  @NonNull
  public final TimePicker timePicker;

  private FragmentTimeDialogBinding(@NonNull FrameLayout rootView,
      @NonNull AppCompatButton butOK, @NonNull TimePicker timePicker) {
    this.rootView = rootView;
    this.butOK = butOK;
    this.timePicker = timePicker;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTimeDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTimeDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching and adds the view manually only when asked. A null parent
    // combined with attachToParent true therefore fails at addView.
    View root = inflater.inflate(R.layout.fragment_time_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTimeDialogBinding bind(@NonNull View rootView) {
    int id;
    // The id variable always tracks the view currently being searched. A break jumps past the
    // return, so the failure path below reports exactly the first missing id, checking butOK
    // before timePicker.
    missingId: {
      id = R.id.butOK;
      AppCompatButton butOK = ViewBindings.findChildViewById(rootView, id);
      if (butOK == null) {
        break missingId;
      }

      id = R.id.timePicker;
      TimePicker timePicker = ViewBindings.findChildViewById(rootView, id);
      if (timePicker == null) {
        break missingId;
      }

      // Requires the layout root to be a FrameLayout; any other root type throws
      // ClassCastException.
      return new FragmentTimeDialogBinding((FrameLayout) rootView, butOK, timePicker);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
