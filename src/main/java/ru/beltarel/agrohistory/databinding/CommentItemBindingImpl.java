/*
 * Turns one Comment into a chat-style list item: bubble side and padding, author photo and name,
 * text, date, title, reply quote, menu and sync-state icon. Setting the comment or invalidating
 * sets bits in mDirtyFlags and requests a rebind. executeBindings later takes and clears those
 * bits under the lock and derives every view value from the comment. Along the way it adds further
 * bits to its local copy, which decide whether optional values such as the owner check, reply
 * quote, sync icon and date format get computed. All view writes sit in one final block behind the
 * same 0x3 test, so a pass with neither bit set writes nothing.
 */
package ru.beltarel.agrohistory.databinding;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.Converters;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;

import java.time.LocalDateTime;

import ru.beltarel.agrohistory.AgrohistoryApp;
import ru.beltarel.agrohistory.R;
import ru.beltarel.agrohistory.commons.AnnotatedStringResourceKt;
import ru.beltarel.agrohistory.obj.Comment;
import ru.beltarel.agrohistory.obj.User;
import ru.beltarel.agrohistory.util.ImageInfo;
import ru.beltarel.agrohistory.util.UKt;

public class CommentItemBindingImpl extends CommentItemBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    // Views that carry an id but no binding expression, mapped to their slots 10 to 14 in the
    // bindings array; the views with expressions take slots 0 to 9, and slot 0 is the root.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.layoutCommentHeader, 10);
    sViewsWithIds.put(R.id.layoutCommentAuthorTime, 11);
    sViewsWithIds.put(R.id.flowCommentAuthorTime, 12);
    sViewsWithIds.put(R.id.layoutAction, 13);
    sViewsWithIds.put(R.id.viewCommentBottomSpacer, 14);
  }
  // views
  @NonNull
  private final ConstraintLayout mboundView0;

  /**
   * Bit 0x1 means the comment changed and 0x2 means everything was invalidated; executeBindings
   * tests both together with the 0x3 mask. Starting at all ones keeps hasPendingBindings true
   * until the first pass runs.
   */
  private long mDirtyFlags = -1L;

  public CommentItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // mapBindings walks the inflated tree and fills 15 slots: the tagged views plus the five
    // id-only views listed above.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
  }
  private CommentItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (androidx.constraintlayout.helper.widget.Flow) bindings[12]
        , (com.google.android.material.imageview.ShapeableImageView) bindings[1]
        , (android.widget.ImageView) bindings[5]
        , (android.widget.ImageView) bindings[4]
        , (androidx.appcompat.widget.AppCompatImageView) bindings[9]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[13]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[11]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[10]
        , (android.widget.TextView) bindings[2]
        , (android.widget.TextView) bindings[3]
        , (android.widget.TextView) bindings[6]
        , (android.widget.TextView) bindings[8]
        , (android.widget.TextView) bindings[7]
        , (android.view.View) bindings[14]
        );
    // Clears the tags mapBindings used to find each bound view.
    this.ivCommentAuthor.setTag(null);
    this.ivCommentMenu.setTag(null);
    this.ivCommentReply.setTag(null);
    this.ivCommentSyncStatus.setTag(null);
    this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.tvCommentAuthor.setTag(null);
    this.tvCommentDateTime.setTag(null);
    this.tvCommentReply.setTag(null);
    this.tvCommentText.setTag(null);
    this.tvCommentTitle.setTag(null);
    // Associates this binding with the root view, then invalidateAll schedules the first full
    // pass.
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Assigns rather than ORs, so a pending 0x1 is dropped; this is harmless because 0x2 alone
        // already enables every computation guarded by 0x3.
        mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // Variable id 10 is the comment; any other id leaves the binding unchanged and returns false.
    if (10 == variableId) {
      setComment((ru.beltarel.agrohistory.obj.Comment) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setComment(@Nullable ru.beltarel.agrohistory.obj.Comment Comment) {
    this.mComment = Comment;
    synchronized(this) {
        // Set under the same monitor that executeBindings uses to read and clear the flags, so a
        // change made while a pass is running stays pending for the next pass.
        mDirtyFlags |= 0x1L;
    }
    // Notifies listeners of the comment property, using the same id 10 as setVariable, before
    // scheduling the rebind.
    notifyPropertyChanged(10);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observable fields are registered (the local field count is 0), so field changes never
    // trigger a rebind; the comment must be set again to refresh the item.
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Snapshot and clear happen atomically; a setComment arriving after this point leaves its
      // bit for the next pass.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // The whole pass works on this local copy of the comment.
    ru.beltarel.agrohistory.obj.Comment mComment = this.mComment;
    int syncStatusTint = 0;
    Comment parentComment;
    boolean titleNull;
    Spanned commentText;
    boolean synced;
    boolean entityTypeOne;
    boolean entityTypeZero;
    float paddingEnd;
    float paddingStart;
    Drawable background;
    int syncStatusVisibility;
    boolean noParent;
    boolean hasParent;
    int syncStatus;
    Uri authorPhotoUri;
    CharSequence authorName;
    int titleVisibility;
    int replyButtonVisibility;
    String title;

    if ((dirtyFlags & 0x3L) != 0) {
        String text;
        User author;
        int entityType;
        boolean outgoing;
        if (mComment != null) {
            title = mComment.title;
            text = mComment.text;
            syncStatus = mComment.getSyncStatus();
            author = mComment.getAuthor();
            authorName = mComment.getAuthorName();
            entityType = mComment.entityType;
            outgoing = mComment.isOutgoing();
            parentComment = mComment.getParentComment();
        }
        else {
            // A null comment renders as an incoming, synced, type 0 item with no title, text,
            // author or parent.
            entityType = 0;
            outgoing = false;
            syncStatus = 0;
            title = null;
            text = null;
            author = null;
            authorName = null;
            parentComment = null;
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // Each |= in this pass records which branch a derived flag took; later blocks test
            // these bits to decide whether to compute the date text, reply quote, sync styling or
            // owner check.
            dirtyFlags |= outgoing ? 2099744L : 1049872L;
        }
        titleNull = title == null;
        commentText = text != null ? Html.fromHtml(text) : null;
        // Only a sync status of exactly 0 counts as synced; any other value gets the pending or
        // error styling below.
        synced = syncStatus == 0;
        entityTypeOne = entityType == 1;
        entityTypeZero = entityType == 0;
        Resources resources = mboundView0.getResources();
        // Outgoing bubbles get the increased padding at the end and the normal padding at the
        // start; incoming bubbles get the reverse.
        paddingEnd = outgoing ? resources.getDimension(R.dimen.comment_increased_padding)
                : resources.getDimension(R.dimen.comment_normal_padding);
        paddingStart = outgoing ? mboundView0.getResources().getDimension(R.dimen.comment_normal_padding)
                : mboundView0.getResources().getDimension(R.dimen.comment_increased_padding);
        background = outgoing
                ? AppCompatResources.getDrawable(mboundView0.getContext(), R.drawable.comment_bubble_outgoing)
                : AppCompatResources.getDrawable(mboundView0.getContext(), R.drawable.comment_bubble_incoming);
        // Only outgoing comments show the sync-status icon.
        syncStatusVisibility = outgoing ? View.VISIBLE : View.GONE;
        noParent = parentComment == null;
        hasParent = parentComment != null;
        if ((dirtyFlags & 0x3L) != 0) {
            dirtyFlags |= titleNull ? 8192L : 4096L;
        }
        if ((dirtyFlags & 0x3L) != 0) {
            if (synced) {
                dirtyFlags |= 0xa0000L;
            }
            else {
                // Unsynced comments set 0x10000 and 0x40000, which gate the error-aware tint and
                // icon below.
                dirtyFlags |= 0x50000L;
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // Type 1 sets bit 0x2000000, the only route into the current-user ownership check
            // below.
            dirtyFlags |= entityTypeOne ? 167772160L : 83886080L;
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // Type 0 adds 0x88, whose 0x80 bit asks for the full date-and-time text; any other
            // type adds 0x44, whose 0x40 bit asks for the date only. So for type 1 only
            // toDateString runs below.
            dirtyFlags |= entityTypeZero ? 136L : 68L;
        }
        if ((dirtyFlags & 0x3L) != 0) {
            if (noParent) {
                // Bit 0x400000, set only when a parent exists, gates building the reply quote.
                dirtyFlags |= 0x800000L;
            }
            else {
                dirtyFlags |= 0x400000L;
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            dirtyFlags |= hasParent ? 32768L : 16384L;
        }
        ImageInfo localPhoto;
        if (author != null) {
            localPhoto = author.getLocalPhoto();
        }
        else {
            localPhoto = null;
        }
        // The title shows only for type 1 comments and the reply button only for type 0.
        titleVisibility = entityTypeOne ? View.VISIBLE : View.GONE;
        replyButtonVisibility = entityTypeZero ? View.VISIBLE : View.GONE;
        if (localPhoto != null) {
            authorPhotoUri = localPhoto.getAbsoluteSourceFileUri();
        }
        else {
            authorPhotoUri = null;
        }
    }
    else {
        paddingEnd = 0.0F;
        paddingStart = 0.0F;
        syncStatusVisibility = 0;
        titleNull = false;
        entityTypeZero = false;
        noParent = false;
        hasParent = false;
        synced = false;
        entityTypeOne = false;
        syncStatus = 0;
        titleVisibility = 0;
        replyButtonVisibility = 0;
        background = null;
        title = null;
        commentText = null;
        parentComment = null;
        authorPhotoUri = null;
        authorName = null;
    }

    // whether the comment was written by the current user
    boolean ownComment;
    // Reached only for type 1 comments. It compares the comment's authorId with the current user's
    // id, and a null authorId never counts as the user's own.
    if ((dirtyFlags & 0x2000000L) != 0) {
        String userId = AgrohistoryApp.getCurrentUser().getUserId();
        String authorId;
        if (mComment != null) {
            authorId = mComment.authorId;
        }
        else {
            authorId = null;
        }
        if (authorId != null) {
            ownComment = authorId.equals(userId);
        }
        else {
            ownComment = false;
        }
    }
    else {
        ownComment = false;
    }

    int replyVisibility;
    if ((dirtyFlags & 0x3L) != 0) {
        if (titleNull) {
            // A missing title is bound as an empty string.
            title = "";
        }
        boolean replyVisible;
        // The quoted reply line shows only when the comment has a parent and is type 0; for
        // example, a type 1 comment with a parent keeps it hidden.
        if (hasParent) {
            replyVisible = entityTypeZero;
        }
        else {
            replyVisible = false;
        }
        if ((dirtyFlags & 0x3L) != 0) {
            dirtyFlags |= replyVisible ? 2147483648L : 1073741824L;
        }
        replyVisibility = replyVisible ? View.VISIBLE : View.GONE;
    }
    else {
        replyVisibility = 0;
        title = null;
    }

    CharSequence replyText;
    if ((dirtyFlags & 0x400000L) != 0) {
        CharSequence parentAuthorName;
        String parentShortText;
        if (parentComment != null) {
            parentAuthorName = parentComment.getAuthorName();
            parentShortText = parentComment.getShortText();
        }
        else {
            parentAuthorName = null;
            parentShortText = null;
        }
        // Builds the quote from the comment_reply resource, filling in the parent's author name
        // and short text.
        replyText = AnnotatedStringResourceKt.getText(getRoot().getContext().getResources(), R.string.comment_reply,
                parentAuthorName, parentShortText);
    }
    else {
        replyText = null;
    }

    int syncStatusColor;
    Drawable pendingSyncDrawable;
    // For an unsynced comment, bit 0x100 of the status selects the error styling. For example,
    // status 0x100 gives holo_red_light and the error icon, while status 0x001 gives
    // textColorLight and the ic_time icon.
    if ((dirtyFlags & 0x50000L) != 0) {
        // sync error bit
        boolean syncError = (syncStatus & 0x100) != 0;
        if ((dirtyFlags & 0x10000L) != 0) {
            dirtyFlags |= syncError ? 536870912L : 268435456L;
        }
        if ((dirtyFlags & 0x40000L) != 0) {
            dirtyFlags |= syncError ? 8589934592L : 4294967296L;
        }
        // The tint is computed here only when bit 0x10000 is set; a synced comment gets its colour
        // further down.
        syncStatusColor = (dirtyFlags & 0x10000L) != 0
                ? getColorFromResource(ivCommentSyncStatus,
                syncError ? android.R.color.holo_red_light : R.color.textColorLight) : 0;
        if ((dirtyFlags & 0x40000L) != 0) {
            pendingSyncDrawable = AppCompatResources.getDrawable(ivCommentSyncStatus.getContext(),
                    syncError ? R.drawable.ic_error_outline_black_24dp : R.drawable.ic_time);
        }
        else {
            pendingSyncDrawable = null;
        }
    }
    else {
        syncStatusColor = 0;
        pendingSyncDrawable = null;
    }

    String dateText;
    String dateTimeText;
    // Computes whichever date form the entity-type bits asked for; the other form stays null.
    if ((dirtyFlags & 0xc0L) != 0) {
        LocalDateTime dateTime;
        if (mComment != null) {
            dateTime = mComment.getDateTime();
        }
        else {
            dateTime = null;
        }
        dateText = (dirtyFlags & 0x40L) != 0 ? UKt.toDateString(dateTime) : null;
        dateTimeText = (dirtyFlags & 0x80L) != 0 ? UKt.toDateTimeString(dateTime) : null;
    }
    else {
        dateTimeText = null;
        dateText = null;
    }

    Drawable syncStatusDrawable;
    int menuVisibility;
    if ((dirtyFlags & 0x3L) != 0) {
        // Comments of any type other than 0 put the date-only text into the date view, so type 1
        // shows a date while type 0 shows date and time.
        if (!entityTypeZero) {
            dateTimeText = dateText;
        }
        // Synced comments replace the tint with the primary colour and use the done icon.
        if (synced) {
            syncStatusColor = getColorFromResource(ivCommentSyncStatus, R.color.colorPrimary);
        }
        syncStatusDrawable = synced
                ? AppCompatResources.getDrawable(ivCommentSyncStatus.getContext(), R.drawable.ic_done_black_24dp)
                : pendingSyncDrawable;
        // Comments without a parent bind an empty quote.
        if (noParent) {
            replyText = "";
        }
        // Ownership counts only for type 1; for every other type the menu stays hidden.
        if (!entityTypeOne) {
            ownComment = false;
        }
        if ((dirtyFlags & 0x3L) != 0) {
            dirtyFlags |= ownComment ? 34359738368L : 17179869184L;
        }
        menuVisibility = ownComment ? View.VISIBLE : View.GONE;
        syncStatusTint = syncStatusColor;
    }
    else {
        menuVisibility = 0;
        dateTimeText = null;
        syncStatusDrawable = null;
        replyText = null;
    }

    // Every view write happens here, using the values fixed above for this pass, including the
    // defaults for a null comment.
    if ((dirtyFlags & 0x3L) != 0) {
        // Passes a null uri when the comment has no author or the author has no local photo.
        UKt.loadImageUri(ivCommentAuthor, authorPhotoUri);
        ivCommentMenu.setVisibility(menuVisibility);
        ivCommentReply.setVisibility(replyButtonVisibility);
        ivCommentSyncStatus.setVisibility(syncStatusVisibility);
        ivCommentSyncStatus.setImageDrawable(syncStatusDrawable);
        // The bubble drawable and the padding go on the root, so the whole item shifts sides
        // between outgoing and incoming comments.
        ViewBindingAdapter.setBackground(mboundView0, background);
        ViewBindingAdapter.setPaddingStart(mboundView0, paddingStart);
        ViewBindingAdapter.setPaddingEnd(mboundView0, paddingEnd);
        TextViewBindingAdapter.setText(tvCommentAuthor, authorName);
        TextViewBindingAdapter.setText(tvCommentDateTime, dateTimeText);
        TextViewBindingAdapter.setText(tvCommentReply, replyText);
        tvCommentReply.setVisibility(replyVisibility);
        TextViewBindingAdapter.setText(tvCommentText, commentText);
        TextViewBindingAdapter.setText(tvCommentTitle, title);
        tvCommentTitle.setVisibility(titleVisibility);
        // api-level
        if (getBuildSdkInt() >= 21) {
            ivCommentSyncStatus.setImageTintList(Converters.convertColorToColorStateList(syncStatusTint));
        }
    }
  }
}
