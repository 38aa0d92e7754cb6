/*
 * View binding for fitan_task_info_window, wrapping its ConstraintLayout root and the RecyclerView
 * inside it. inflate builds the view tree and hands it to bind. bind looks the RecyclerView up by
 * id and throws when it is absent.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.beltarel.agrohistory.R;

public final class FitanTaskInfoWindowBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView rvFitanTasksByField;

  private FitanTaskInfoWindowBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView rvFitanTasksByField) {
    this.rootView = rootView;
    this.rvFitanTasksByField = rvFitanTasksByField;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FitanTaskInfoWindowBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching the result.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FitanTaskInfoWindowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching and adds the view afterwards, so attachToParent true needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.fitan_task_info_window, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FitanTaskInfoWindowBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      id = R.id.rvFitanTasksByField;
      // Searches below rootView for the id. A null result leaves the labeled block and reaches the
      // error path.
      RecyclerView rvFitanTasksByField = ViewBindings.findChildViewById(rootView, id);
      if (rvFitanTasksByField == null) {
        break missingId;
      }

      // rootView must be a ConstraintLayout, or this cast throws ClassCastException.
      return new FitanTaskInfoWindowBinding((ConstraintLayout) rootView, rvFitanTasksByField);
    }
    // The exception message uses the resource name of the id that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
