/*
 * Binds spinner_item_two_colors, a LinearLayout root containing a text view, an arrow text view,
 * two color views and a padding view. bind resolves the five children by id in declaration order,
 * from text1 through viewPadding. It throws a NullPointerException naming the first id not found,
 * so all five fields are non-null on any constructed binding. Both inflate overloads create the
 * view without attaching it and then call bind.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.beltarel.agrohistory.R;

public final class SpinnerItemTwoColorsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatTextView text1;

  @NonNull
  public final AppCompatTextView txtArrow;

  @NonNull
  public final View viewColor1;

  @NonNull
  public final View viewColor2;

  @NonNull
  public final View viewPadding;

  private SpinnerItemTwoColorsBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatTextView text1, @NonNull AppCompatTextView txtArrow,
      @NonNull View viewColor1, @NonNull View viewColor2, @NonNull View viewPadding) {
    this.rootView = rootView;
    this.text1 = text1;
    this.txtArrow = txtArrow;
    this.viewColor1 = viewColor1;
    this.viewColor2 = viewColor2;
    this.viewPadding = viewPadding;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SpinnerItemTwoColorsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SpinnerItemTwoColorsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is created unattached so layout params come from the parent without adding it;
    // addView below attaches on request and needs a non-null parent.
    View root = inflater.inflate(R.layout.spinner_item_two_colors, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SpinnerItemTwoColorsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // The order only affects the error: if viewColor1 and viewPadding are both missing, the
    // message names viewColor1, since it is checked third.
    missingId: {
      id = R.id.text1;
      AppCompatTextView text1 = ViewBindings.findChildViewById(rootView, id);
      if (text1 == null) {
        break missingId;
      }

      id = R.id.txtArrow;
      AppCompatTextView txtArrow = ViewBindings.findChildViewById(rootView, id);
      if (txtArrow == null) {
        break missingId;
      }

      id = R.id.viewColor1;
      // viewColor1, viewColor2 and viewPadding are typed as plain View, so any view class carrying
      // these ids satisfies the lookup.
      View viewColor1 = ViewBindings.findChildViewById(rootView, id);
      if (viewColor1 == null) {
        break missingId;
      }

      id = R.id.viewColor2;
      View viewColor2 = ViewBindings.findChildViewById(rootView, id);
      if (viewColor2 == null) {
        break missingId;
      }

      id = R.id.viewPadding;
      View viewPadding = ViewBindings.findChildViewById(rootView, id);
      if (viewPadding == null) {
        break missingId;
      }

      // The cast assumes a LinearLayout root; any other root class throws ClassCastException even
      // when all five children were found.
      return new SpinnerItemTwoColorsBinding((LinearLayout) rootView, text1, txtArrow, viewColor1,
          viewColor2, viewPadding);
    }
    // The id still holds the value from the failed step, so the message names exactly the view
    // that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
