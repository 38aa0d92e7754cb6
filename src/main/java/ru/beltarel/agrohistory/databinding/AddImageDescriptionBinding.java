/*
 * Binds the add_image_description layout, a ConstraintLayout root holding one EditText for an
 * image description. inflate creates the view tree and passes it to bind. bind casts the root and
 * looks up the EditText by id, and throws with that id's resource name if it is missing.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.beltarel.agrohistory.R;

public final class AddImageDescriptionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as rootView, since bind casts the root for both.
   */
  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final EditText edtImageDescription;

  private AddImageDescriptionBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout constraintLayout, @NonNull EditText edtImageDescription) {
    this.rootView = rootView;
    this.constraintLayout = constraintLayout;
    this.edtImageDescription = edtImageDescription;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AddImageDescriptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AddImageDescriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that bind receives the layout root; attaching to parent, which
    // must then be non-null, happens next.
    View root = inflater.inflate(R.layout.add_image_description, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddImageDescriptionBinding bind(@NonNull View rootView) {
    // A missing required view breaks out to the error below with its id.
    ConstraintLayout constraintLayout = (ConstraintLayout) rootView;

    // The root cast above runs before this block, so a wrong root type fails with
    // ClassCastException before the EditText lookup is tried.
    int id;
    missingId: {
      id = R.id.edtImageDescription;
      EditText edtImageDescription = ViewBindings.findChildViewById(rootView, id);
      if (edtImageDescription == null) {
        break missingId;
      }

      return new AddImageDescriptionBinding((ConstraintLayout) rootView, constraintLayout,
          edtImageDescription);
    }
    // Only reached through break missingId, when id names the absent EditText.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
