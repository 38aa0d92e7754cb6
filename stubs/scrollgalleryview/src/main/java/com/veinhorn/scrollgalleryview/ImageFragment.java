// Stand-in for ScrollGalleryView (no registry serves it), written from the app's calls:
// the fragment type of a gallery page. This stand-in shows its pages as plain views and adds no
// fragments; the class is there for the app, which removes any it finds.
package com.veinhorn.scrollgalleryview;

import androidx.fragment.app.Fragment;

public class ImageFragment extends Fragment {
}
