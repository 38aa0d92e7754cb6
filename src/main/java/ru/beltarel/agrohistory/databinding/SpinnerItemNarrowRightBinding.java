/*
 * Binds the spinner_item_narrow_right layout, a lone AppCompatTextView that serves as both the
 * root and the text1 field. Every inflate path creates the view detached, attaches it only on
 * request and finishes in bind. bind checks for null and then casts the root, so there is no
 * missing-child case to report.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import ru.beltarel.agrohistory.R;

public final class SpinnerItemNarrowRightBinding implements ViewBinding {
  @NonNull
  private final AppCompatTextView rootView;

  @NonNull
  public final AppCompatTextView text1;

  private SpinnerItemNarrowRightBinding(@NonNull AppCompatTextView rootView,
      @NonNull AppCompatTextView text1) {
    this.rootView = rootView;
    this.text1 = text1;
  }

  @Override
  @NonNull
  public AppCompatTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static SpinnerItemNarrowRightBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SpinnerItemNarrowRightBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; a true attachToParent with a null parent fails in
    // addView.
    View root = inflater.inflate(R.layout.spinner_item_narrow_right, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SpinnerItemNarrowRightBinding bind(@NonNull View rootView) {
    // The check gives a clear NullPointerException naming rootView, because annotations are not
    // checked at run time.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // rootView and text1 are the same object; the cast throws ClassCastException if the root is a
    // different class.
    AppCompatTextView text1 = (AppCompatTextView) rootView;

    return new SpinnerItemNarrowRightBinding((AppCompatTextView) rootView, text1);
  }
}
