/*
 * Looks up and holds every view with an id in the fragment_fitan_task layout, so callers reach
 * them as typed fields instead of repeated lookups. inflate builds the layout and hands its root
 * to bind. bind searches the root for each required id in turn and, once all are found, passes
 * them to the private constructor. If a view is missing, bind throws NullPointerException naming
 * that id, so an instance that exists has every field set. Beyond these references and the root,
 * the object keeps no state.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ru.beltarel.agrohistory.R;

/**
 * Implementing ViewBinding lets code that knows only that interface reach the layout through
 * getRoot.
 */
public final class FragmentFitanTaskBinding implements ViewBinding {
  /**
   * The layout's root view, cast to ConstraintLayout in bind; getRoot returns it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A Barrier is a ConstraintLayout helper, but bind still requires it to be present under its id
   * like any other view.
   */
  @NonNull
  public final Barrier barrier6;

  @NonNull
  public final FloatingActionButton fabCreateFitan;

  @NonNull
  public final FloatingActionButton fabFinishTask;

  @NonNull
  public final FloatingActionButton fabStartTask;

  @NonNull
  public final ImageView imageView24;

  @NonNull
  public final ImageView imageView25;

  @NonNull
  public final ImageView imageView26;

  @NonNull
  public final ImageView imageView27;

  @NonNull
  public final ImageView imageView28;

  @NonNull
  public final ImageView imageView29;

  @NonNull
  public final ImageView imageView3;

  @NonNull
  public final ImageView imageView30;

  @NonNull
  public final ProgressBar pbTaskLoading;

  @NonNull
  public final NestedScrollView svTaskParams;

  @NonNull
  public final TextView tvTaskAuthor;

  @NonNull
  public final TextView tvTaskCreationDate;

  @NonNull
  public final TextView tvTaskDeadline;

  @NonNull
  public final TextView tvTaskDescription;

  @NonNull
  public final TextView tvTaskFitans;

  @NonNull
  public final TextView tvTaskLoadingFailed;

  @NonNull
  public final TextView tvTaskParameters;

  @NonNull
  public final TextView tvTaskPerformer;

  @NonNull
  public final TextView tvTaskStatus;

  @NonNull
  public final TextView tvTaskTemplate;

  /**
   * Typed as plain View, like view3 through view8, so bind checks only that a view with this id
   * exists and never its class.
   */
  @NonNull
  public final View view16;

  @NonNull
  public final View view3;

  @NonNull
  public final View view4;

  @NonNull
  public final View view5;

  @NonNull
  public final View view6;

  @NonNull
  public final View view7;

  @NonNull
  public final View view8;

  /**
   * Private, so bind is the only caller, and it passes each argument only after checking it is
   * non-null.
   */
  private FragmentFitanTaskBinding(@NonNull ConstraintLayout rootView, @NonNull Barrier barrier6,
      @NonNull FloatingActionButton fabCreateFitan, @NonNull FloatingActionButton fabFinishTask,
      @NonNull FloatingActionButton fabStartTask, @NonNull ImageView imageView24,
      @NonNull ImageView imageView25, @NonNull ImageView imageView26, @NonNull ImageView imageView27,
      @NonNull ImageView imageView28, @NonNull ImageView imageView29, @NonNull ImageView imageView3,
      @NonNull ImageView imageView30, @NonNull ProgressBar pbTaskLoading,
      @NonNull NestedScrollView svTaskParams, @NonNull TextView tvTaskAuthor,
      @NonNull TextView tvTaskCreationDate, @NonNull TextView tvTaskDeadline,
      @NonNull TextView tvTaskDescription, @NonNull TextView tvTaskFitans,
      @NonNull TextView tvTaskLoadingFailed, @NonNull TextView tvTaskParameters,
      @NonNull TextView tvTaskPerformer, @NonNull TextView tvTaskStatus,
      @NonNull TextView tvTaskTemplate, @NonNull View view16, @NonNull View view3,
      @NonNull View view4, @NonNull View view5, @NonNull View view6, @NonNull View view7,
      @NonNull View view8) {
    this.rootView = rootView;
    this.barrier6 = barrier6;
    this.fabCreateFitan = fabCreateFitan;
    this.fabFinishTask = fabFinishTask;
    this.fabStartTask = fabStartTask;
    this.imageView24 = imageView24;
    this.imageView25 = imageView25;
    this.imageView26 = imageView26;
    this.imageView27 = imageView27;
    this.imageView28 = imageView28;
    this.imageView29 = imageView29;
    this.imageView3 = imageView3;
    this.imageView30 = imageView30;
    this.pbTaskLoading = pbTaskLoading;
    this.svTaskParams = svTaskParams;
    this.tvTaskAuthor = tvTaskAuthor;
    this.tvTaskCreationDate = tvTaskCreationDate;
    this.tvTaskDeadline = tvTaskDeadline;
    this.tvTaskDescription = tvTaskDescription;
    this.tvTaskFitans = tvTaskFitans;
    this.tvTaskLoadingFailed = tvTaskLoadingFailed;
    this.tvTaskParameters = tvTaskParameters;
    this.tvTaskPerformer = tvTaskPerformer;
    this.tvTaskStatus = tvTaskStatus;
    this.tvTaskTemplate = tvTaskTemplate;
    this.view16 = view16;
    this.view3 = view3;
    this.view4 = view4;
    this.view5 = view5;
    this.view6 = view6;
    this.view7 = view7;
    this.view8 = view8;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the very view that bind received, not a copy or a fresh lookup.
    return rootView;
  }

  @NonNull
  public static FragmentFitanTaskBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root's layout params from the XML are not applied until
    // the caller adds it to one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFitanTaskBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and adding the root afterwards lets bind work on the root alone;
    // with attachToParent true, parent must not be null, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_fitan_task, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // If bind throws for a missing view, the root has already been added to parent by this point.
    return bind(root);
  }

  @NonNull
  public static FragmentFitanTaskBinding bind(@NonNull View rootView) {
    // Holds the id being searched, so after a break it still names the view that was not found.
    int id;
    // Labelled block: each failed lookup breaks out to the code after it, which throws; success
    // returns from inside the block, so the code after the block runs only when a view is missing.
    missingId: {
      id = R.id.barrier6;
      // findChildViewById searches the root's children and their descendants, not the root itself;
      // its result is cast to the declared type, so a view with this id but another class fails
      // with ClassCastException rather than the missing-view error.
      Barrier barrier6 = ViewBindings.findChildViewById(rootView, id);
      if (barrier6 == null) {
        break missingId;
      }

      // Lookups run in field order and the first absent id stops the search, so only one missing
      // view is reported even when several are absent.
      id = R.id.fabCreateFitan;
      FloatingActionButton fabCreateFitan = ViewBindings.findChildViewById(rootView, id);
      if (fabCreateFitan == null) {
        break missingId;
      }

      id = R.id.fabFinishTask;
      FloatingActionButton fabFinishTask = ViewBindings.findChildViewById(rootView, id);
      if (fabFinishTask == null) {
        break missingId;
      }

      id = R.id.fabStartTask;
      FloatingActionButton fabStartTask = ViewBindings.findChildViewById(rootView, id);
      if (fabStartTask == null) {
        break missingId;
      }

      id = R.id.imageView24;
      ImageView imageView24 = ViewBindings.findChildViewById(rootView, id);
      if (imageView24 == null) {
        break missingId;
      }

      id = R.id.imageView25;
      ImageView imageView25 = ViewBindings.findChildViewById(rootView, id);
      if (imageView25 == null) {
        break missingId;
      }

      id = R.id.imageView26;
      ImageView imageView26 = ViewBindings.findChildViewById(rootView, id);
      if (imageView26 == null) {
        break missingId;
      }

      id = R.id.imageView27;
      ImageView imageView27 = ViewBindings.findChildViewById(rootView, id);
      if (imageView27 == null) {
        break missingId;
      }

      id = R.id.imageView28;
      ImageView imageView28 = ViewBindings.findChildViewById(rootView, id);
      if (imageView28 == null) {
        break missingId;
      }

      id = R.id.imageView29;
      ImageView imageView29 = ViewBindings.findChildViewById(rootView, id);
      if (imageView29 == null) {
        break missingId;
      }

      id = R.id.imageView3;
      ImageView imageView3 = ViewBindings.findChildViewById(rootView, id);
      if (imageView3 == null) {
        break missingId;
      }

      id = R.id.imageView30;
      ImageView imageView30 = ViewBindings.findChildViewById(rootView, id);
      if (imageView30 == null) {
        break missingId;
      }

      id = R.id.pbTaskLoading;
      // If this id belongs to a view that is not a ProgressBar, the failure is a
      // ClassCastException, not a report of a missing view.
      ProgressBar pbTaskLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbTaskLoading == null) {
        break missingId;
      }

      id = R.id.svTaskParams;
      // The id must belong to a NestedScrollView, not a plain ScrollView, for the cast to succeed.
      NestedScrollView svTaskParams = ViewBindings.findChildViewById(rootView, id);
      if (svTaskParams == null) {
        break missingId;
      }

      id = R.id.tvTaskAuthor;
      TextView tvTaskAuthor = ViewBindings.findChildViewById(rootView, id);
      if (tvTaskAuthor == null) {
        break missingId;
      }

      id = R.id.tvTaskCreationDate;
      TextView tvTaskCreationDate = ViewBindings.findChildViewById(rootView, id);
      if (tvTaskCreationDate == null) {
        break missingId;
      }

      id = R.id.tvTaskDeadline;
      TextView tvTaskDeadline = ViewBindings.findChildViewById(rootView, id);
      if (tvTaskDeadline == null) {
        break missingId;
      }

      id = R.id.tvTaskDescription;
      TextView tvTaskDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvTaskDescription == null) {
        break missingId;
      }

      id = R.id.tvTaskFitans;
      TextView tvTaskFitans = ViewBindings.findChildViewById(rootView, id);
      if (tvTaskFitans == null) {
        break missingId;
      }

      id = R.id.tvTaskLoadingFailed;
      TextView tvTaskLoadingFailed = ViewBindings.findChildViewById(rootView, id);
      if (tvTaskLoadingFailed == null) {
        break missingId;
      }

      id = R.id.tvTaskParameters;
      TextView tvTaskParameters = ViewBindings.findChildViewById(rootView, id);
      if (tvTaskParameters == null) {
        break missingId;
      }

      id = R.id.tvTaskPerformer;
      TextView tvTaskPerformer = ViewBindings.findChildViewById(rootView, id);
      if (tvTaskPerformer == null) {
        break missingId;
      }

      id = R.id.tvTaskStatus;
      TextView tvTaskStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvTaskStatus == null) {
        break missingId;
      }

      id = R.id.tvTaskTemplate;
      TextView tvTaskTemplate = ViewBindings.findChildViewById(rootView, id);
      if (tvTaskTemplate == null) {
        break missingId;
      }

      id = R.id.view16;
      // Any widget class is accepted here, since the variable is a plain View.
      View view16 = ViewBindings.findChildViewById(rootView, id);
      if (view16 == null) {
        break missingId;
      }

      id = R.id.view3;
      View view3 = ViewBindings.findChildViewById(rootView, id);
      if (view3 == null) {
        break missingId;
      }

      id = R.id.view4;
      View view4 = ViewBindings.findChildViewById(rootView, id);
      if (view4 == null) {
        break missingId;
      }

      id = R.id.view5;
      View view5 = ViewBindings.findChildViewById(rootView, id);
      if (view5 == null) {
        break missingId;
      }

      id = R.id.view6;
      View view6 = ViewBindings.findChildViewById(rootView, id);
      if (view6 == null) {
        break missingId;
      }

      id = R.id.view7;
      View view7 = ViewBindings.findChildViewById(rootView, id);
      if (view7 == null) {
        break missingId;
      }

      id = R.id.view8;
      View view8 = ViewBindings.findChildViewById(rootView, id);
      if (view8 == null) {
        break missingId;
      }

      // The cast to ConstraintLayout runs only after every lookup has passed, so a root of another
      // type fails with ClassCastException at this point.
      return new FragmentFitanTaskBinding((ConstraintLayout) rootView, barrier6, fabCreateFitan,
          fabFinishTask, fabStartTask, imageView24, imageView25, imageView26, imageView27,
          imageView28, imageView29, imageView3, imageView30, pbTaskLoading, svTaskParams,
          tvTaskAuthor, tvTaskCreationDate, tvTaskDeadline, tvTaskDescription, tvTaskFitans,
          tvTaskLoadingFailed, tvTaskParameters, tvTaskPerformer, tvTaskStatus, tvTaskTemplate,
          view16, view3, view4, view5, view6, view7, view8);
    }
    // Yields a full resource name. A missing view8 gives "Missing required view with ID:
    // ru.beltarel.agrohistory:id/view8".
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException is thrown even though nothing was dereferenced; the only detail it
    // carries is the resource name built above.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
