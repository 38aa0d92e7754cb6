/*
 * Gives typed access to the ten required child views of the fragment_gallery layout, plus its
 * ConstraintLayout root. Both inflate overloads inflate that layout without attaching it and then
 * hand the root to bind. bind fills the fields in declaration order by id lookup and throws on the
 * first absent child. Because the cast to ConstraintLayout runs last, every child must be found
 * before the root type is checked.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.veinhorn.scrollgalleryview.ScrollGalleryView;

import ru.beltarel.agrohistory.R;

public final class FragmentGalleryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout imageDownloadLayout;

  @NonNull
  public final ImageView ivImageDownload;

  @NonNull
  public final ImageView ivPlayVideo;

  @NonNull
  public final ImageView ivVideoCam;

  @NonNull
  public final ProgressBar pbImageDownloading;

  /**
   * The only field typed with a class from the scroll-gallery library, so that library must be on
   * the classpath for this binding to load.
   */
  @NonNull
  public final ScrollGalleryView scrollGalleryView;

  @NonNull
  public final TextView tvImageDescriptionFull;

  @NonNull
  public final TextView tvImageNotFound;

  @NonNull
  public final TextView tvVideoDurationOrSize;

  @NonNull
  public final ConstraintLayout videoAttributesLayout;

  private FragmentGalleryBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout imageDownloadLayout, @NonNull ImageView ivImageDownload,
      @NonNull ImageView ivPlayVideo, @NonNull ImageView ivVideoCam,
      @NonNull ProgressBar pbImageDownloading, @NonNull ScrollGalleryView scrollGalleryView,
      @NonNull TextView tvImageDescriptionFull, @NonNull TextView tvImageNotFound,
      @NonNull TextView tvVideoDurationOrSize, @NonNull ConstraintLayout videoAttributesLayout) {
    this.rootView = rootView;
    this.imageDownloadLayout = imageDownloadLayout;
    this.ivImageDownload = ivImageDownload;
    this.ivPlayVideo = ivPlayVideo;
    this.ivVideoCam = ivVideoCam;
    this.pbImageDownloading = pbImageDownloading;
    this.scrollGalleryView = scrollGalleryView;
    this.tvImageDescriptionFull = tvImageDescriptionFull;
    this.tvImageNotFound = tvImageNotFound;
    this.tvVideoDurationOrSize = tvVideoDurationOrSize;
    this.videoAttributesLayout = videoAttributesLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGalleryBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with a null parent and no attachment, so the caller is responsible for placing the
    // returned root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGalleryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false flag keeps the inflater from attaching the view, so the return value is the layout
    // root even when a parent is given; the parent then only shapes the layout params.
    View root = inflater.inflate(R.layout.fragment_gallery, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGalleryBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the id of the first missing view.
    int id;
    // Each lookup overwrites id before searching, so a break leaves id set to the view that was
    // not found.
    missingId: {
      id = R.id.imageDownloadLayout;
      ConstraintLayout imageDownloadLayout = ViewBindings.findChildViewById(rootView, id);
      if (imageDownloadLayout == null) {
        break missingId;
      }

      id = R.id.ivImageDownload;
      ImageView ivImageDownload = ViewBindings.findChildViewById(rootView, id);
      if (ivImageDownload == null) {
        break missingId;
      }

      id = R.id.ivPlayVideo;
      ImageView ivPlayVideo = ViewBindings.findChildViewById(rootView, id);
      if (ivPlayVideo == null) {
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

      // This id uses the snake_case name scroll_gallery_view, while the field uses camel case; a
      // search for a camel-case id will not reach this lookup.
      id = R.id.scroll_gallery_view;
      ScrollGalleryView scrollGalleryView = ViewBindings.findChildViewById(rootView, id);
      if (scrollGalleryView == null) {
        break missingId;
      }

      id = R.id.tvImageDescriptionFull;
      TextView tvImageDescriptionFull = ViewBindings.findChildViewById(rootView, id);
      if (tvImageDescriptionFull == null) {
        break missingId;
      }

      id = R.id.tvImageNotFound;
      TextView tvImageNotFound = ViewBindings.findChildViewById(rootView, id);
      if (tvImageNotFound == null) {
        break missingId;
      }

      id = R.id.tvVideoDurationOrSize;
      TextView tvVideoDurationOrSize = ViewBindings.findChildViewById(rootView, id);
      if (tvVideoDurationOrSize == null) {
        break missingId;
      }

      id = R.id.videoAttributesLayout;
      ConstraintLayout videoAttributesLayout = ViewBindings.findChildViewById(rootView, id);
      if (videoAttributesLayout == null) {
        break missingId;
      }

      // The cast runs after all ten children were found; a root of another type fails here with
      // ClassCastException instead of the missing-view message.
      return new FragmentGalleryBinding((ConstraintLayout) rootView, imageDownloadLayout,
          ivImageDownload, ivPlayVideo, ivVideoCam, pbImageDownloading, scrollGalleryView,
          tvImageDescriptionFull, tvImageNotFound, tvVideoDurationOrSize, videoAttributesLayout);
    }
    // For example, if the first five children exist but scroll_gallery_view does not, id is
    // R.id.scroll_gallery_view and the message carries that resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
