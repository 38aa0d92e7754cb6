/*
 * Holds the views of the photo attachment section: a header layout, its title, an add-photos
 * label, a no-photos label and the photo list. inflate creates the layout and passes it to bind,
 * which checks the five required children in a fixed order. The thrown message therefore names the
 * first missing view, even when later ones are absent too.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.beltarel.agrohistory.R;

public final class PhotosAddLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout photosHeaderLayout;

  @NonNull
  public final RecyclerView rvPhotos;

  @NonNull
  public final TextView tvAddPhotos;

  @NonNull
  public final TextView tvNoPhotos;

  @NonNull
  public final TextView tvPhotosHeaderTitle;

  private PhotosAddLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout photosHeaderLayout, @NonNull RecyclerView rvPhotos,
      @NonNull TextView tvAddPhotos, @NonNull TextView tvNoPhotos,
      @NonNull TextView tvPhotosHeaderTitle) {
    this.rootView = rootView;
    this.photosHeaderLayout = photosHeaderLayout;
    this.rvPhotos = rvPhotos;
    this.tvAddPhotos = tvAddPhotos;
    this.tvNoPhotos = tvNoPhotos;
    this.tvPhotosHeaderTitle = tvPhotosHeaderTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhotosAddLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhotosAddLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching and then calling addView keeps root as the inflated layout. A
    // true attach flag needs a non-null parent.
    View root = inflater.inflate(R.layout.photos_add_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhotosAddLayoutBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each lookup, so when a lookup returns null and breaks, id still
    // holds that view's ID for the error message.
    missingId: {
      id = R.id.photosHeaderLayout;
      ConstraintLayout photosHeaderLayout = ViewBindings.findChildViewById(rootView, id);
      if (photosHeaderLayout == null) {
        break missingId;
      }

      id = R.id.rvPhotos;
      RecyclerView rvPhotos = ViewBindings.findChildViewById(rootView, id);
      if (rvPhotos == null) {
        break missingId;
      }

      id = R.id.tvAddPhotos;
      TextView tvAddPhotos = ViewBindings.findChildViewById(rootView, id);
      if (tvAddPhotos == null) {
        break missingId;
      }

      id = R.id.tvNoPhotos;
      TextView tvNoPhotos = ViewBindings.findChildViewById(rootView, id);
      if (tvNoPhotos == null) {
        break missingId;
      }

      id = R.id.tvPhotosHeaderTitle;
      TextView tvPhotosHeaderTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPhotosHeaderTitle == null) {
        break missingId;
      }

      // Reached only when all five lookups succeed. The root must be a ConstraintLayout for the
      // cast to pass.
      return new PhotosAddLayoutBinding((ConstraintLayout) rootView, photosHeaderLayout, rvPhotos,
          tvAddPhotos, tvNoPhotos, tvPhotosHeaderTitle);
    }
    // getResourceName turns the numeric ID of the missing view into its full resource name for the
    // exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
