/*
 * Declares the abstract binding for the comment_item layout. It holds typed references to the
 * header, author, date, text, reply, menu and sync-status views, together with the bound Comment.
 * Its static factories inflate or wrap that layout, and every inflate and bind overload ends in
 * the ViewDataBinding helpers with R.layout.comment_item, so callers get a concrete subclass whose
 * setComment pushes the comment's values into these views. The views are final and set once in the
 * constructor; only the comment can change afterwards.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.imageview.ShapeableImageView;

import ru.beltarel.agrohistory.R;
import ru.beltarel.agrohistory.obj.Comment;

public abstract class CommentItemBinding extends ViewDataBinding {
  @NonNull
  public final Flow flowCommentAuthorTime;

  @NonNull
  public final ShapeableImageView ivCommentAuthor;

  @NonNull
  public final ImageView ivCommentMenu;

  @NonNull
  public final ImageView ivCommentReply;

  @NonNull
  public final AppCompatImageView ivCommentSyncStatus;

  @NonNull
  public final ConstraintLayout layoutAction;

  @NonNull
  public final ConstraintLayout layoutCommentAuthorTime;

  @NonNull
  public final ConstraintLayout layoutCommentHeader;

  @NonNull
  public final TextView tvCommentAuthor;

  @NonNull
  public final TextView tvCommentDateTime;

  @NonNull
  public final TextView tvCommentReply;

  @NonNull
  public final TextView tvCommentText;

  @NonNull
  public final TextView tvCommentTitle;

  @NonNull
  public final View viewCommentBottomSpacer;

  /**
   * Last comment passed to setComment; getComment returns it and the concrete subclass reads it on
   * each binding pass. Null is allowed.
   */
  @Bindable
  protected Comment mComment;

  /**
   * Receives views that the subclass has already located and stores them; the base constructor
   * gets the binding component, the root view and the number of observed local fields.
   */
  protected CommentItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Flow flowCommentAuthorTime, ShapeableImageView ivCommentAuthor, ImageView ivCommentMenu,
      ImageView ivCommentReply, AppCompatImageView ivCommentSyncStatus,
      ConstraintLayout layoutAction, ConstraintLayout layoutCommentAuthorTime,
      ConstraintLayout layoutCommentHeader, TextView tvCommentAuthor, TextView tvCommentDateTime,
      TextView tvCommentReply, TextView tvCommentText, TextView tvCommentTitle,
      View viewCommentBottomSpacer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.flowCommentAuthorTime = flowCommentAuthorTime;
    this.ivCommentAuthor = ivCommentAuthor;
    this.ivCommentMenu = ivCommentMenu;
    this.ivCommentReply = ivCommentReply;
    this.ivCommentSyncStatus = ivCommentSyncStatus;
    this.layoutAction = layoutAction;
    this.layoutCommentAuthorTime = layoutCommentAuthorTime;
    this.layoutCommentHeader = layoutCommentHeader;
    this.tvCommentAuthor = tvCommentAuthor;
    this.tvCommentDateTime = tvCommentDateTime;
    this.tvCommentReply = tvCommentReply;
    this.tvCommentText = tvCommentText;
    this.tvCommentTitle = tvCommentTitle;
    this.viewCommentBottomSpacer = viewCommentBottomSpacer;
  }

  /**
   * The concrete binding stores the comment, marks it dirty and requests a rebind, so the views
   * change when pending bindings execute rather than inside this call.
   */
  public abstract void setComment(@Nullable Comment comment);

  @Nullable
  public Comment getComment() {
    return mComment;
  }

  @NonNull
  public static CommentItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the application-wide default binding component, which stays null unless one has been
    // set through DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static CommentItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root supplies layout params even when attachToRoot is false; when it is true, the inflated
    // item is also added to root.
    return ViewDataBinding.<CommentItemBinding>inflateInternal(inflater, R.layout.comment_item, root, attachToRoot, component);
  }

  @NonNull
  public static CommentItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static CommentItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, so the item has no parent layout params until
    // it is added to a container.
    return ViewDataBinding.<CommentItemBinding>inflateInternal(inflater, R.layout.comment_item, null, false, component);
  }

  public static CommentItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CommentItemBinding bind(@NonNull View view, @Nullable Object component) {
    // Wraps a view already inflated from comment_item; the layout id tells the binding lookup
    // which class to build.
    return (CommentItemBinding)bind(component, view, R.layout.comment_item);
  }
}
