/*
 * View binding for the task count layout. inflate inflates R.layout.fitan_tasks_count, and bind
 * looks up nine child views by id and wraps them with the root ConstraintLayout in a holder whose
 * fields are final. bind checks the ids one by one. At the first view not found it throws a
 * NullPointerException naming that resource, so a layout missing any of these views fails when
 * bound rather than later.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.beltarel.agrohistory.R;

public final class FitanTasksCountBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageView21;

  @NonNull
  public final ImageView imageView22;

  @NonNull
  public final ImageView imageView23;

  @NonNull
  public final ConstraintLayout layoutOpenTasks;

  @NonNull
  public final ConstraintLayout layoutOverdueTasks;

  @NonNull
  public final ConstraintLayout layoutRunningTasks;

  @NonNull
  public final TextView tvOpenTasksCount;

  @NonNull
  public final TextView tvOverdueTasksCount;

  @NonNull
  public final TextView tvRunningTasksCount;

  /**
   * The constructor is private, so instances come only from bind, after every view has been found.
   */
  private FitanTasksCountBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView imageView21,
      @NonNull ImageView imageView22, @NonNull ImageView imageView23,
      @NonNull ConstraintLayout layoutOpenTasks, @NonNull ConstraintLayout layoutOverdueTasks,
      @NonNull ConstraintLayout layoutRunningTasks, @NonNull TextView tvOpenTasksCount,
      @NonNull TextView tvOverdueTasksCount, @NonNull TextView tvRunningTasksCount) {
    this.rootView = rootView;
    this.imageView21 = imageView21;
    this.imageView22 = imageView22;
    this.imageView23 = imageView23;
    this.layoutOpenTasks = layoutOpenTasks;
    this.layoutOverdueTasks = layoutOverdueTasks;
    this.layoutRunningTasks = layoutRunningTasks;
    this.tvOpenTasksCount = tvOpenTasksCount;
    this.tvOverdueTasksCount = tvOverdueTasksCount;
    this.tvRunningTasksCount = tvRunningTasksCount;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FitanTasksCountBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and does not attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FitanTasksCountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching, because inflate with true would return
    // the parent and bind would then search and cast the parent. If attachToParent is true, parent
    // must be non-null or addView throws.
    View root = inflater.inflate(R.layout.fitan_tasks_count, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FitanTasksCountBinding bind(@NonNull View rootView) {
    // id always holds the id being tried, so after a break it names the missing view.
    int id;
    // Each failed lookup breaks out of this labeled block to the throw below; success returns from
    // inside it.
    missingId: {
      id = R.id.imageView21;
      // findChildViewById searches the descendants of rootView for the id.
      ImageView imageView21 = ViewBindings.findChildViewById(rootView, id);
      if (imageView21 == null) {
        break missingId;
      }

      id = R.id.imageView22;
      ImageView imageView22 = ViewBindings.findChildViewById(rootView, id);
      if (imageView22 == null) {
        break missingId;
      }

      id = R.id.imageView23;
      ImageView imageView23 = ViewBindings.findChildViewById(rootView, id);
      if (imageView23 == null) {
        break missingId;
      }

      id = R.id.layoutOpenTasks;
      ConstraintLayout layoutOpenTasks = ViewBindings.findChildViewById(rootView, id);
      if (layoutOpenTasks == null) {
        break missingId;
      }

      id = R.id.layoutOverdueTasks;
      ConstraintLayout layoutOverdueTasks = ViewBindings.findChildViewById(rootView, id);
      if (layoutOverdueTasks == null) {
        break missingId;
      }

      id = R.id.layoutRunningTasks;
      ConstraintLayout layoutRunningTasks = ViewBindings.findChildViewById(rootView, id);
      if (layoutRunningTasks == null) {
        break missingId;
      }

      id = R.id.tvOpenTasksCount;
      TextView tvOpenTasksCount = ViewBindings.findChildViewById(rootView, id);
      if (tvOpenTasksCount == null) {
        break missingId;
      }

      id = R.id.tvOverdueTasksCount;
      TextView tvOverdueTasksCount = ViewBindings.findChildViewById(rootView, id);
      if (tvOverdueTasksCount == null) {
        break missingId;
      }

      id = R.id.tvRunningTasksCount;
      TextView tvRunningTasksCount = ViewBindings.findChildViewById(rootView, id);
      if (tvRunningTasksCount == null) {
        break missingId;
      }

      // Reached only when all nine lookups returned views.
      return new FitanTasksCountBinding((ConstraintLayout) rootView, imageView21, imageView22,
          imageView23, layoutOpenTasks, layoutOverdueTasks, layoutRunningTasks, tvOpenTasksCount,
          tvOverdueTasksCount, tvRunningTasksCount);
    }
    // getResourceName gives the full resource name, so the message shows which view the layout
    // lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
