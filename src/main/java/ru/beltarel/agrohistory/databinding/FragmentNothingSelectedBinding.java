/*
 * Binds the layout shown when nothing is selected, exposing its root ConstraintLayout and the
 * single tvChooseItem label. The inflate overloads pass the inflated root to bind, which looks up
 * tvChooseItem and throws with that id's resource name if it is absent, so a returned instance
 * never holds a null label.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.beltarel.agrohistory.R;

public final class FragmentNothingSelectedBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView tvChooseItem;

  private FragmentNothingSelectedBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView tvChooseItem) {
    this.rootView = rootView;
    this.tvChooseItem = tvChooseItem;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNothingSelectedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNothingSelectedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_nothing_selected, parent, false);
    // parent must be non-null when attachToParent is true; the view is inflated unattached and
    // added by hand, so bind receives the layout root and not the parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNothingSelectedBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.tvChooseItem;
      TextView tvChooseItem = ViewBindings.findChildViewById(rootView, id);
      if (tvChooseItem == null) {
        break missingId;
      }

      // The root is cast without a check, so a root that is not a ConstraintLayout throws
      // ClassCastException here.
      return new FragmentNothingSelectedBinding((ConstraintLayout) rootView, tvChooseItem);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
