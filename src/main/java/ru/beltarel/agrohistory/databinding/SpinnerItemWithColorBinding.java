/*
 * Binds spinner_item_with_color, a ConstraintLayout holding a text view and a color view. The
 * inflate overloads create the view detached, attach it only on request and call bind. bind looks
 * up text1, then viewColor, and throws a NullPointerException naming the first missing id. A
 * binding is therefore built only when both children exist.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.beltarel.agrohistory.R;

public final class SpinnerItemWithColorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView text1;

  @NonNull
  public final View viewColor;

  private SpinnerItemWithColorBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView text1, @NonNull View viewColor) {
    this.rootView = rootView;
    this.text1 = text1;
    this.viewColor = viewColor;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SpinnerItemWithColorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SpinnerItemWithColorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; when attachToParent is true, addView below needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.spinner_item_with_color, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SpinnerItemWithColorBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // text1 is checked before viewColor, so a layout missing both reports text1 in the exception.
    missingId: {
      id = R.id.text1;
      AppCompatTextView text1 = ViewBindings.findChildViewById(rootView, id);
      if (text1 == null) {
        break missingId;
      }

      id = R.id.viewColor;
      // viewColor is a plain View, so any view class with this id is accepted.
      View viewColor = ViewBindings.findChildViewById(rootView, id);
      if (viewColor == null) {
        break missingId;
      }

      // The cast assumes a ConstraintLayout root; another root class throws ClassCastException
      // rather than the missing-view error.
      return new SpinnerItemWithColorBinding((ConstraintLayout) rootView, text1, viewColor);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
