// Stand-in for ScrollGalleryView (no registry serves it), written from the app's calls:
// one medium of the gallery, given by the loader that fills its views.
package com.veinhorn.scrollgalleryview;

import com.veinhorn.scrollgalleryview.loader.MediaLoader;

public class MediaInfo {
    private final MediaLoader mLoader;

    private MediaInfo(MediaLoader loader) {
        mLoader = loader;
    }

    public static MediaInfo mediaLoader(MediaLoader loader) {
        return new MediaInfo(loader);
    }

    public MediaLoader getLoader() {
        return mLoader;
    }
}
