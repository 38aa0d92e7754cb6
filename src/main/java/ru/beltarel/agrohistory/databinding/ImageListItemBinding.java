/*
 * Wraps the image list item, whose root is a LinearLayout, and holds sixteen of its child views:
 * four ConstraintLayouts, six image views, one plain View, one progress bar and four text views.
 * bind looks up every child by id in a fixed order inside a labelled block. The first lookup that
 * returns null ends the block with that id still stored, and the method reports it by resource
 * name in an exception. The inflate methods always finish through bind, so a binding exists only
 * when every listed view was found.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.beltarel.agrohistory.R;

public final class ImageListItemBinding implements ViewBinding {
  /**
   * This field is private and is reached through getRoot with its LinearLayout type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ConstraintLayout imageDescriptionLayout;

  @NonNull
  public final ConstraintLayout imageDownloadLayout;

  @NonNull
  public final ImageView imageView11;

  @NonNull
  public final ImageView imageView18;

  @NonNull
  public final ImageView imageView5;

  /**
   * It is declared as a plain View, so a view of any type with this id is accepted, and callers
   * must cast it for anything type-specific.
   */
  @NonNull
  public final View itemImage;

  @NonNull
  public final ImageView ivDeleteFitanImage;

  @NonNull
  public final ImageView ivImageDownload;

  @NonNull
  public final ImageView ivVideoCam;

  @NonNull
  public final ProgressBar pbImageDownloading;

  @NonNull
  public final TextView tvImageDescription;

  @NonNull
  public final TextView tvImageNotFound;

  @NonNull
  public final TextView tvVideoDuration;

  @NonNull
  public final TextView tvVideoFileSize;

  @NonNull
  public final ConstraintLayout videoAttributesLayout;

  @NonNull
  public final ConstraintLayout videoSizeLayout;

  /**
   * The constructor is private, so instances are built only by bind once all sixteen views are
   * found.
   */
  private ImageListItemBinding(@NonNull LinearLayout rootView,
      @NonNull ConstraintLayout imageDescriptionLayout,
      @NonNull ConstraintLayout imageDownloadLayout, @NonNull ImageView imageView11,
      @NonNull ImageView imageView18, @NonNull ImageView imageView5, @NonNull View itemImage,
      @NonNull ImageView ivDeleteFitanImage, @NonNull ImageView ivImageDownload,
      @NonNull ImageView ivVideoCam, @NonNull ProgressBar pbImageDownloading,
      @NonNull TextView tvImageDescription, @NonNull TextView tvImageNotFound,
      @NonNull TextView tvVideoDuration, @NonNull TextView tvVideoFileSize,
      @NonNull ConstraintLayout videoAttributesLayout, @NonNull ConstraintLayout videoSizeLayout) {
    this.rootView = rootView;
    this.imageDescriptionLayout = imageDescriptionLayout;
    this.imageDownloadLayout = imageDownloadLayout;
    this.imageView11 = imageView11;
    this.imageView18 = imageView18;
    this.imageView5 = imageView5;
    this.itemImage = itemImage;
    this.ivDeleteFitanImage = ivDeleteFitanImage;
    this.ivImageDownload = ivImageDownload;
    this.ivVideoCam = ivVideoCam;
    this.pbImageDownloading = pbImageDownloading;
    this.tvImageDescription = tvImageDescription;
    this.tvImageNotFound = tvImageNotFound;
    this.tvVideoDuration = tvVideoDuration;
    this.tvVideoFileSize = tvVideoFileSize;
    this.videoAttributesLayout = videoAttributesLayout;
    this.videoSizeLayout = videoSizeLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing no parent means the item gets no layout parameters from a container and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImageListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated without attaching, so the parent only supplies layout parameters. The
    // explicit addView below does the attaching, and bind receives the item itself.
    View root = inflater.inflate(R.layout.image_list_item, parent, false);
    // A true attachToParent needs a non-null parent, because addView is called on it with no
    // check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageListItemBinding bind(@NonNull View rootView) {
    int id;
    // Each successful lookup falls through to the next one. A null result jumps past the return to
    // the error path, with id naming the view that was not found.
    missingId: {
      id = R.id.imageDescriptionLayout;
      // findChildViewById searches below the root, not the root itself; the assignment fails with
      // a ClassCastException if the view found has another type.
      ConstraintLayout imageDescriptionLayout = ViewBindings.findChildViewById(rootView, id);
      if (imageDescriptionLayout == null) {
        break missingId;
      }

      id = R.id.imageDownloadLayout;
      ConstraintLayout imageDownloadLayout = ViewBindings.findChildViewById(rootView, id);
      if (imageDownloadLayout == null) {
        break missingId;
      }

      id = R.id.imageView11;
      ImageView imageView11 = ViewBindings.findChildViewById(rootView, id);
      if (imageView11 == null) {
        break missingId;
      }

      id = R.id.imageView18;
      ImageView imageView18 = ViewBindings.findChildViewById(rootView, id);
      if (imageView18 == null) {
        break missingId;
      }

      id = R.id.imageView5;
      ImageView imageView5 = ViewBindings.findChildViewById(rootView, id);
      if (imageView5 == null) {
        break missingId;
      }

      id = R.id.item_image;
      // The R.id name item_image is spelled differently from the field itemImage; only the id has
      // to match the layout.
      View itemImage = ViewBindings.findChildViewById(rootView, id);
      if (itemImage == null) {
        break missingId;
      }

      id = R.id.ivDeleteFitanImage;
      ImageView ivDeleteFitanImage = ViewBindings.findChildViewById(rootView, id);
      if (ivDeleteFitanImage == null) {
        break missingId;
      }

      id = R.id.ivImageDownload;
      ImageView ivImageDownload = ViewBindings.findChildViewById(rootView, id);
      if (ivImageDownload == null) {
        break missingId;
      }

      id = R.id.ivVideoCam;
      ImageView ivVideoCam = ViewBindings.findChildViewById(rootView, id);
      if (ivVideoCam == null) {
        break missingId;
      }

      id = R.id.pbImageDownloading;
      ProgressBar pbImageDownloading = ViewBindings.findChildViewById(rootView, id);
      if (pbImageDownloading == null) {
        break missingId;
      }

      id = R.id.tvImageDescription;
      TextView tvImageDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvImageDescription == null) {
        break missingId;
      }

      id = R.id.tvImageNotFound;
      TextView tvImageNotFound = ViewBindings.findChildViewById(rootView, id);
      if (tvImageNotFound == null) {
        break missingId;
      }

      id = R.id.tvVideoDuration;
      TextView tvVideoDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvVideoDuration == null) {
        break missingId;
      }

      id = R.id.tvVideoFileSize;
      TextView tvVideoFileSize = ViewBindings.findChildViewById(rootView, id);
      if (tvVideoFileSize == null) {
        break missingId;
      }

      id = R.id.videoAttributesLayout;
      ConstraintLayout videoAttributesLayout = ViewBindings.findChildViewById(rootView, id);
      if (videoAttributesLayout == null) {
        break missingId;
      }

      id = R.id.videoSizeLayout;
      ConstraintLayout videoSizeLayout = ViewBindings.findChildViewById(rootView, id);
      if (videoSizeLayout == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, and a root of any other type throws a ClassCastException
      // here.
      return new ImageListItemBinding((LinearLayout) rootView, imageDescriptionLayout,
          imageDownloadLayout, imageView11, imageView18, imageView5, itemImage,
          ivDeleteFitanImage, ivImageDownload, ivVideoCam, pbImageDownloading,
          tvImageDescription, tvImageNotFound, tvVideoDuration, tvVideoFileSize,
          videoAttributesLayout, videoSizeLayout);
    }
    // The resource name replaces the bare numeric id in the message, so the failure names the
    // missing view.
    String missingId = rootView.getResources().getResourceName(id);
    // The method throws instead of returning null, so callers never receive a partly filled
    // binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
