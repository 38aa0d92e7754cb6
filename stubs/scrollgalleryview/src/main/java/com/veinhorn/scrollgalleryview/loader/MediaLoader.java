// Stand-in for ScrollGalleryView (no registry serves it), written from the app's calls:
// fills a page's image view and a thumbnail's with one medium.
package com.veinhorn.scrollgalleryview.loader;

import android.content.Context;
import android.widget.ImageView;

public interface MediaLoader {
    /** Passed to the load calls; the app's loaders do not report back. */
    interface SuccessCallback {
    }

    boolean isImage();

    void loadMedia(Context context, ImageView imageView, SuccessCallback callback);

    void loadThumbnail(Context context, ImageView thumbnailView, SuccessCallback callback);
}
