/*
 * Gives typed access to the views of the fragment_comments layout, so callers never look views up
 * by id themselves. Both inflate overloads inflate the layout and pass its root to bind. bind
 * looks up each of the fourteen required children by resource id and builds an instance only when
 * all of them are found. Otherwise it throws, naming the first id that is missing. The root must
 * be a ConstraintLayout because bind casts it. Every field is final and set once in the private
 * constructor, so an instance reflects the view tree as it was at bind time.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.beltarel.agrohistory.R;

public final class FragmentCommentsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText etTitle;

  @NonNull
  public final EditText etWriteComment;

  @NonNull
  public final ImageView ivCancelReply;

  @NonNull
  public final ImageView ivSendComment;

  @NonNull
  public final ConstraintLayout layoutCommentOptions;

  @NonNull
  public final ConstraintLayout layoutCommentTitle;

  @NonNull
  public final ConstraintLayout layoutReplyToComment;

  @NonNull
  public final ConstraintLayout layoutWriteComment;

  @NonNull
  public final RecyclerView rvComments;

  @NonNull
  public final TextView tvNoCommentsYet;

  @NonNull
  public final TextView tvReplyText;

  @NonNull
  public final TextView tvReplyUser;

  @NonNull
  public final View viewReplyDelimiter;

  @NonNull
  public final View viewTitleDelimiter;

  /**
   * Private, so instances come only from bind, which has already checked that every argument is
   * non-null.
   */
  private FragmentCommentsBinding(@NonNull ConstraintLayout rootView, @NonNull EditText etTitle,
      @NonNull EditText etWriteComment, @NonNull ImageView ivCancelReply,
      @NonNull ImageView ivSendComment, @NonNull ConstraintLayout layoutCommentOptions,
      @NonNull ConstraintLayout layoutCommentTitle, @NonNull ConstraintLayout layoutReplyToComment,
      @NonNull ConstraintLayout layoutWriteComment, @NonNull RecyclerView rvComments,
      @NonNull TextView tvNoCommentsYet, @NonNull TextView tvReplyText,
      @NonNull TextView tvReplyUser, @NonNull View viewReplyDelimiter,
      @NonNull View viewTitleDelimiter) {
    this.rootView = rootView;
    this.etTitle = etTitle;
    this.etWriteComment = etWriteComment;
    this.ivCancelReply = ivCancelReply;
    this.ivSendComment = ivSendComment;
    this.layoutCommentOptions = layoutCommentOptions;
    this.layoutCommentTitle = layoutCommentTitle;
    this.layoutReplyToComment = layoutReplyToComment;
    this.layoutWriteComment = layoutWriteComment;
    this.rvComments = rvComments;
    this.tvNoCommentsYet = tvNoCommentsYet;
    this.tvReplyText = tvReplyText;
    this.tvReplyUser = tvReplyUser;
    this.viewReplyDelimiter = viewReplyDelimiter;
    this.viewTitleDelimiter = viewTitleDelimiter;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCommentsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the root's own layout params are not resolved
    // against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCommentsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, so the parent only supplies layout params; the
    // explicit addView below does any attaching. Passing attachToParent true with a null parent
    // therefore fails with a NullPointerException at addView.
    View root = inflater.inflate(R.layout.fragment_comments, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCommentsBinding bind(@NonNull View rootView) {
    // Holds the id currently being looked up, so after a break the error message can name exactly
    // that view.
    int id;
    // Every failed lookup breaks out of this labeled block, skipping the constructor and falling
    // through to the throw. Lookups run in field order, so only the first missing id is reported.
    // For example, if etTitle and etWriteComment exist but ivCancelReply does not, id is
    // R.id.ivCancelReply when the break happens.
    missingId: {
      id = R.id.etTitle;
      // findChildViewById searches the descendants of rootView for the id and yields null when
      // nothing matches.
      EditText etTitle = ViewBindings.findChildViewById(rootView, id);
      if (etTitle == null) {
        break missingId;
      }

      id = R.id.etWriteComment;
      EditText etWriteComment = ViewBindings.findChildViewById(rootView, id);
      if (etWriteComment == null) {
        break missingId;
      }

      id = R.id.ivCancelReply;
      ImageView ivCancelReply = ViewBindings.findChildViewById(rootView, id);
      if (ivCancelReply == null) {
        break missingId;
      }

      id = R.id.ivSendComment;
      ImageView ivSendComment = ViewBindings.findChildViewById(rootView, id);
      if (ivSendComment == null) {
        break missingId;
      }

      id = R.id.layoutCommentOptions;
      ConstraintLayout layoutCommentOptions = ViewBindings.findChildViewById(rootView, id);
      if (layoutCommentOptions == null) {
        break missingId;
      }

      id = R.id.layoutCommentTitle;
      ConstraintLayout layoutCommentTitle = ViewBindings.findChildViewById(rootView, id);
      if (layoutCommentTitle == null) {
        break missingId;
      }

      id = R.id.layoutReplyToComment;
      ConstraintLayout layoutReplyToComment = ViewBindings.findChildViewById(rootView, id);
      if (layoutReplyToComment == null) {
        break missingId;
      }

      id = R.id.layoutWriteComment;
      ConstraintLayout layoutWriteComment = ViewBindings.findChildViewById(rootView, id);
      if (layoutWriteComment == null) {
        break missingId;
      }

      id = R.id.rvComments;
      RecyclerView rvComments = ViewBindings.findChildViewById(rootView, id);
      if (rvComments == null) {
        break missingId;
      }

      id = R.id.tvNoCommentsYet;
      TextView tvNoCommentsYet = ViewBindings.findChildViewById(rootView, id);
      if (tvNoCommentsYet == null) {
        break missingId;
      }

      id = R.id.tvReplyText;
      TextView tvReplyText = ViewBindings.findChildViewById(rootView, id);
      if (tvReplyText == null) {
        break missingId;
      }

      id = R.id.tvReplyUser;
      TextView tvReplyUser = ViewBindings.findChildViewById(rootView, id);
      if (tvReplyUser == null) {
        break missingId;
      }

      id = R.id.viewReplyDelimiter;
      View viewReplyDelimiter = ViewBindings.findChildViewById(rootView, id);
      if (viewReplyDelimiter == null) {
        break missingId;
      }

      id = R.id.viewTitleDelimiter;
      View viewTitleDelimiter = ViewBindings.findChildViewById(rootView, id);
      if (viewTitleDelimiter == null) {
        break missingId;
      }

      // The cast throws ClassCastException if bind was given a root that is not a
      // ConstraintLayout, for example a view from another layout.
      return new FragmentCommentsBinding((ConstraintLayout) rootView, etTitle, etWriteComment,
          ivCancelReply, ivSendComment, layoutCommentOptions, layoutCommentTitle,
          layoutReplyToComment, layoutWriteComment, rvComments, tvNoCommentsYet, tvReplyText,
          tvReplyUser, viewReplyDelimiter, viewTitleDelimiter);
    }
    // Turns the numeric id left by the failed lookup into its readable resource name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
