/*
 * Gives typed access to the views of the fragment_fitan_task_list layout through one object. Both
 * inflate overloads end in bind, and a caller can also call bind directly on a view it already
 * holds. bind looks up each required child by id in field order and throws on the first one that
 * is absent. The tasksDateRange child is wrapped in its own DateRangeLayoutBinding, so its inner
 * views are reached through that nested object.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import ru.beltarel.agrohistory.R;

public final class FragmentFitanTaskListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FloatingActionButton fabAddTask;

  @NonNull
  public final FloatingActionButton fabShowTasks;

  @NonNull
  public final RecyclerView rvFitanTasks;

  @NonNull
  public final TabLayout tabTaskTypes;

  /**
   * Holds a nested binding for the date-range child rather than the raw view; bind builds it from
   * the view found under R.id.tasksDateRange.
   */
  @NonNull
  public final DateRangeLayoutBinding tasksDateRange;

  @NonNull
  public final LinearLayout viewTasksFilters;

  private FragmentFitanTaskListBinding(@NonNull ConstraintLayout rootView,
      @NonNull FloatingActionButton fabAddTask, @NonNull FloatingActionButton fabShowTasks,
      @NonNull RecyclerView rvFitanTasks, @NonNull TabLayout tabTaskTypes,
      @NonNull DateRangeLayoutBinding tasksDateRange, @NonNull LinearLayout viewTasksFilters) {
    this.rootView = rootView;
    this.fabAddTask = fabAddTask;
    this.fabShowTasks = fabShowTasks;
    this.rvFitanTasks = rvFitanTasks;
    this.tabTaskTypes = tabTaskTypes;
    this.tasksDateRange = tasksDateRange;
    this.viewTasksFilters = viewTasksFilters;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFitanTaskListBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the inflated root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFitanTaskListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here makes inflate return the layout's own root instead of the parent; a given
    // parent only supplies layout params, and any attaching happens in the next step.
    View root = inflater.inflate(R.layout.fragment_fitan_task_list, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null because addView is called on it
      // directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFitanTaskListBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.fabAddTask;
      FloatingActionButton fabAddTask = ViewBindings.findChildViewById(rootView, id);
      if (fabAddTask == null) {
        break missingId;
      }

      id = R.id.fabShowTasks;
      FloatingActionButton fabShowTasks = ViewBindings.findChildViewById(rootView, id);
      if (fabShowTasks == null) {
        break missingId;
      }

      id = R.id.rvFitanTasks;
      RecyclerView rvFitanTasks = ViewBindings.findChildViewById(rootView, id);
      if (rvFitanTasks == null) {
        break missingId;
      }

      id = R.id.tabTaskTypes;
      TabLayout tabTaskTypes = ViewBindings.findChildViewById(rootView, id);
      if (tabTaskTypes == null) {
        break missingId;
      }

      id = R.id.tasksDateRange;
      View tasksDateRange = ViewBindings.findChildViewById(rootView, id);
      if (tasksDateRange == null) {
        break missingId;
      }
      // This nested bind runs before viewTasksFilters is checked, so anything it throws surfaces
      // ahead of a missing viewTasksFilters.
      DateRangeLayoutBinding binding__tasksDateRange = DateRangeLayoutBinding.bind(tasksDateRange);

      id = R.id.viewTasksFilters;
      LinearLayout viewTasksFilters = ViewBindings.findChildViewById(rootView, id);
      if (viewTasksFilters == null) {
        break missingId;
      }

      // The cast comes only after every lookup has passed, so a root that is not a
      // ConstraintLayout fails here with ClassCastException.
      return new FragmentFitanTaskListBinding((ConstraintLayout) rootView, fabAddTask, fabShowTasks,
          rvFitanTasks, tabTaskTypes, binding__tasksDateRange, viewTasksFilters);
    }
    // id still holds the last value assigned. For example, if both buttons exist but the list does
    // not, id is R.id.rvFitanTasks and the message names that entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
