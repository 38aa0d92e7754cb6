/*
 * Holds direct references to the four child views of the suboperation edit layout: a comment
 * field, a quality-control spinner and their two labels, under a ConstraintLayout root. Both
 * inflate overloads inflate the layout and pass its root to bind, which looks up each view by id
 * and builds the object only when all four are found. There is no data binding and no state beyond
 * these references.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.beltarel.agrohistory.R;

public final class SuboperationEditLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText edtComment;

  @NonNull
  public final Spinner spnQualityControl;

  @NonNull
  public final TextView tvComment;

  @NonNull
  public final TextView tvQualityControl;

  private SuboperationEditLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull EditText edtComment, @NonNull Spinner spnQualityControl,
      @NonNull TextView tvComment, @NonNull TextView tvQualityControl) {
    this.rootView = rootView;
    this.edtComment = edtComment;
    this.spnQualityControl = spnQualityControl;
    this.tvComment = tvComment;
    this.tvQualityControl = tvQualityControl;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SuboperationEditLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout params declared on the layout's root are not resolved against any
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SuboperationEditLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false and adds the view by hand afterwards. This way root is the
    // layout's own root view rather than the parent, which bind needs, while parent still supplies
    // layout params.
    View root = inflater.inflate(R.layout.suboperation_edit_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SuboperationEditLayoutBinding bind(@NonNull View rootView) {
    // id holds the last id tried. A break leaves the block with id naming the first missing view
    // in the order edtComment, spnQualityControl, tvComment, tvQualityControl.
    int id;
    missingId: {
      id = R.id.edtComment;
      EditText edtComment = ViewBindings.findChildViewById(rootView, id);
      if (edtComment == null) {
        break missingId;
      }

      id = R.id.spnQualityControl;
      Spinner spnQualityControl = ViewBindings.findChildViewById(rootView, id);
      if (spnQualityControl == null) {
        break missingId;
      }

      id = R.id.tvComment;
      TextView tvComment = ViewBindings.findChildViewById(rootView, id);
      if (tvComment == null) {
        break missingId;
      }

      id = R.id.tvQualityControl;
      TextView tvQualityControl = ViewBindings.findChildViewById(rootView, id);
      if (tvQualityControl == null) {
        break missingId;
      }

      // rootView must itself be a ConstraintLayout; otherwise this cast throws ClassCastException.
      return new SuboperationEditLayoutBinding((ConstraintLayout) rootView, edtComment,
          spnQualityControl, tvComment, tvQualityControl);
    }
    // Turns the numeric id into its resource name so the exception message identifies the missing
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
