/*
 * Wraps the parking marker layout and its single title label. inflate builds the view tree and
 * passes it to bind, which finds the title by ID and throws an exception naming that ID when it is
 * absent.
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

public final class ParkingMarkerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView parkingTitle;

  private ParkingMarkerBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView parkingTitle) {
    this.rootView = rootView;
    this.parkingTitle = parkingTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ParkingMarkerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ParkingMarkerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand so the returned root is the inflated layout even when a parent is
    // given. Passing attachToParent as true with a null parent makes addView throw.
    View root = inflater.inflate(R.layout.parking_marker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ParkingMarkerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.parkingTitle;
      TextView parkingTitle = ViewBindings.findChildViewById(rootView, id);
      if (parkingTitle == null) {
        break missingId;
      }

      // The root view must be a ConstraintLayout, or this cast throws ClassCastException.
      return new ParkingMarkerBinding((ConstraintLayout) rootView, parkingTitle);
    }
    // This line is reached only through the break, so id here is always R.id.parkingTitle.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
