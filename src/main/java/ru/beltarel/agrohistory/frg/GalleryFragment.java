/*
 * Shows a swipeable gallery of ImageInfo entries in a ScrollGalleryView, along with a description
 * line, a video size or duration line and a download/error panel for the page in view. loadImages
 * turns the images list into exactly one page per entry, picking a MediaLoader by source kind, so
 * page index i always matches images index i. The display methods read images at the selected
 * position and rerun when the page changes or when an entry reports a state change. The list and
 * currentItem survive recreation through the instance state Bundle. Leaving for the magnifier or
 * video player sets needReload, so onResume rebuilds the pages and returns to currentItem.
 */
package ru.beltarel.agrohistory.frg;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.veinhorn.scrollgalleryview.ImageFragment;
import com.veinhorn.scrollgalleryview.MediaInfo;
import com.veinhorn.scrollgalleryview.ScrollGalleryView;
import com.veinhorn.scrollgalleryview.loader.MediaLoader;

import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import ru.beltarel.agrohistory.AgrohistoryApp;
import ru.beltarel.agrohistory.MainActivity;
import ru.beltarel.agrohistory.R;
import ru.beltarel.agrohistory.util.ImageInfo;
import ru.beltarel.agrohistory.util.ImageUtil;

/**
 * The images list must be set through setImages, or restored from a Bundle, before the view is
 * created, because loadImages and the display methods index it without a null check.
 */
public class GalleryFragment extends Fragment {

    private ScrollGalleryView scrollGalleryView;
    private TextView tvImageDescriptionFull;
    private ConstraintLayout videoAttributesLayout, imageDownloadLayout;
    private ImageView ivImageDownload, ivPlayVideo;
    private ProgressBar pbImageDownloading;
    private TextView tvVideoDurationOrSize, tvImageNotFound;
    /**
     * Shared by every method here; its order defines the gallery's page order.
     */
    private ArrayList<ImageInfo> images;
    /**
     * Index of the last selected page, defaulting to 0; it is saved in the Bundle and reapplied
     * after every rebuild.
     */
    private int currentItem = 0;
    /**
     * Set by the magnifier menu item and by the video play button just before another fragment
     * replaces this one.
     */
    private boolean needReload = false; //flag indicates that the fragment must be restored onResume and its elements reloaded

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the magnifier item never appears.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gallery, container, false);
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs before loadImages so that a recreated fragment rebuilds from the saved list and
        // page instead of defaults.
        restoreInstanceState(savedInstanceState);

        scrollGalleryView = view.findViewById(R.id.scroll_gallery_view);
        tvImageDescriptionFull = view.findViewById(R.id.tvImageDescriptionFull);
        videoAttributesLayout = view.findViewById(R.id.videoAttributesLayout);
        imageDownloadLayout = view.findViewById(R.id.imageDownloadLayout);
        ivImageDownload = view.findViewById(R.id.ivImageDownload);
        pbImageDownloading = view.findViewById(R.id.pbImageDownloading);
        ivPlayVideo = view.findViewById(R.id.ivPlayVideo);
        tvVideoDurationOrSize = view.findViewById(R.id.tvVideoDurationOrSize);
        tvImageNotFound = view.findViewById(R.id.tvImageNotFound);

        // A setImages call made before the view existed returned early because scrollGalleryView
        // was still null, so this is where the pages are first built.
        loadImages();

        // The page listener is registered only below, so the starting page's description, video
        // line and panel are drawn by hand here.
        scrollGalleryView.setCurrentItem(currentItem);
        displayImageDescription(currentItem);
        displayVideoAttributes(currentItem);
        displayImageDownloadLayout(currentItem);

        scrollGalleryView.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeping the index lets a rebuild in onResume or a saved state return to this
                // page.
                currentItem = position;

                displayImageDescription(position);
                displayVideoAttributes(position);
                displayImageDownloadLayout(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onSaveInstanceState(@NotNull Bundle bundle) {
        // Both the index and the whole list are stored, so ImageInfo must be Parcelable for this
        // to work.
        bundle.putInt("currentItem", currentItem);
        bundle.putParcelableArrayList("images", images);
        super.onSaveInstanceState(bundle);
    }

    /**
     * A null Bundle means a first creation, and the fields keep whatever setImages already put
     * there.
     */
    private void restoreInstanceState(Bundle bundle) {
        if (bundle == null)
            return;

        currentItem = bundle.getInt("currentItem");
        images = bundle.getParcelableArrayList("images");
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem menu_item = menu.add(R.string.magnifier_mode);
        // The magnifier icon is always shown in the action bar rather than in the overflow menu.
        menu_item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        menu_item.setIcon(R.drawable.magnify_plus_outline);
        menu_item.setOnMenuItemClickListener(item -> {
            MagnifierFragment f = new MagnifierFragment();
            // The gallery's current page maps to the same index in images, so the magnifier opens
            // the entry in view.
            f.setImageInfo(images.get(scrollGalleryView.getCurrentItem()));
            AgrohistoryApp.getMainActivity().setCurrentFragment(f, true, null);
            // Set after the switch, so the pages are rebuilt when this fragment resumes.
            needReload = true;
            return true;
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared first, so one return from the magnifier or player triggers a single
        // rebuild and later resumes do not.
        if (needReload) {
            needReload = false;
            loadImages();
            scrollGalleryView.setCurrentItem(currentItem);
        }
    }

    /**
     * Replaces the list and rebuilds right away if the view exists; otherwise onViewCreated builds
     * it. currentItem is not reset.
     */
    public void setImages(ArrayList<ImageInfo> _images) {
        images = _images;
        loadImages();
    }

    /**
     * Returns early while the view is not bound, which is the normal case when setImages comes
     * before onCreateView.
     */
    private void loadImages() {
        if (scrollGalleryView == null)
            return;

        // The thumbnail size 100 is the same size passed to getThumbFileName when picking cached
        // thumbnail files.
        scrollGalleryView
                .setThumbnailSize(100)
                .setZoom(true)
                .setFragmentManager(AgrohistoryApp.getMainActivity().getSupportFragmentManager());

        // Clearing first keeps a rebuild from appending a second copy of every page.
        scrollGalleryView.clearGallery();

        for (int i = 0; i < images.size(); i++) {
            ImageInfo info = images.get(i);
            // Source codes: 0 Uri, 1 Bitmap, 2 resource id, 3 File. Any other value, or an unusable
            // Uri, gets an empty page so that pages stay aligned with the list.
            boolean paged = true;
            switch (info.source) {
                case 0: // Uri path
                    paged = false;
                    if (ImageUtil.isValidImageUri((Uri) info.image, false)) {
                        Uri absoluteUri = info.getAbsoluteSourceFileUri();

                        if (absoluteUri != null) {
                            // Copied into an effectively final local so the state callbacks below
                            // can refer to this entry's page.
                            int index = i;
                            // The display methods ignore the call unless this entry is the current
                            // page, so a background entry changing state does not overwrite what
                            // is on screen.
                            info.setOnStateChanged(state -> {
                                displayImageDownloadLayout(index);
                                displayVideoAttributes(index);
                                return null;
                            });

                            scrollGalleryView.addMedia(MediaInfo.mediaLoader(new MediaLoader() {
                                @Override
                                public boolean isImage() {
                                    return !info.containsVideo();
                                }

                                @Override
                                public void loadMedia(Context context, ImageView imageView, SuccessCallback callback) {
                                    // States 3, 4 and 1 take the waiting path; states 3 and 4 get
                                    // the cached thumbnail as a placeholder, while state 1 leaves
                                    // the view empty.
                                    if (info.getState() == 3 || info.getState() == 4 || info.getState() == 1) {
                                        // full image not available yet: show the thumbnail and wait for the state change
                                        if (info.getState() != 1)
                                            Glide.with(context).load(
                                                    Uri.parse(
                                                            ImageUtil.getThumbFileName(absoluteUri.toString(), 100))).into(imageView);

                                        // Replaces the listener set above; once the entry reaches
                                        // state 0, the full image is loaded into this same view
                                        // and the listener is cleared, so later changes do not
                                        // reload it.
                                        info.setOnStateChanged(state -> {
                                            displayImageDownloadLayout(index);
                                            displayVideoAttributes(index);
                                            if (info.getState() == 0) {
                                                Glide.with(context).load(absoluteUri).into(imageView);
                                                info.setOnStateChanged(null);
                                            }
                                            return null;
                                        });

                                        // Only images in state 3 start downloading automatically;
                                        // a video in state 3 waits for a tap on the download icon.
                                        if (info.getState() == 3 && !info.containsVideo()) {
                                            info.downloadFullImage();
                                        }
                                        return;
                                    }

                                    // Any other state loads the full image straight away.
                                    Glide.with(context).load(absoluteUri).into(imageView);
                                }

                                @Override
                                public void loadThumbnail(Context context, final ImageView thumbnailView, SuccessCallback callback) {
                                    // A thumbnail file already on disk is preferred; otherwise the
                                    // full image is loaded and scaled into the thumbnail slot.
                                    Uri thumbUri = Uri.parse(ImageUtil.getThumbFileName(absoluteUri.toString(), 100));
                                    String pth = thumbUri.getPath();
                                    if (pth != null && new File(pth).exists())  {
                                        Glide.with(context).load(thumbUri).into(thumbnailView);
                                    } else {
                                        Glide.with(context).load(absoluteUri).into(thumbnailView);
                                    }
                                }
                            }));
                            // Marks the page as added so no filler page follows.
                            paged = true;
                        }
                    }
                    break;
                case 1: // Bitmap
                    scrollGalleryView.addMedia(MediaInfo.mediaLoader(new MediaLoader() {
                        @Override
                        public boolean isImage() {
                            return true;
                        }

                        @Override
                        public void loadMedia(Context context, ImageView imageView, SuccessCallback callback) {
                            Glide.with(context).load((Bitmap) info.image).into(imageView);
                        }

                        @Override
                        public void loadThumbnail(Context context, ImageView thumbnailView, SuccessCallback callback) {
                            Glide.with(context).load((Bitmap) info.image).into(thumbnailView);
                        }
                    }));
                    break;
                case 2: // resource id
                    scrollGalleryView.addMedia(MediaInfo.mediaLoader(new MediaLoader() {
                        @Override
                        public boolean isImage() {
                            return true;
                        }

                        @Override
                        public void loadMedia(Context context, ImageView imageView, SuccessCallback callback) {
                            Glide.with(context).load((Integer) info.image).into(imageView);
                        }

                        @Override
                        public void loadThumbnail(Context context, ImageView thumbnailView, SuccessCallback callback) {
                            Glide.with(context).load((Integer) info.image).into(thumbnailView);
                        }
                    }));
                    break;
                case 3: // File
                    scrollGalleryView.addMedia(MediaInfo.mediaLoader(new MediaLoader() {
                        @Override
                        public boolean isImage() {
                            return !info.containsVideo();
                        }

                        @Override
                        public void loadMedia(Context context, ImageView imageView, SuccessCallback callback) {
                            Glide.with(context).load((File) info.image).into(imageView);
                        }

                        @Override
                        public void loadThumbnail(Context context, ImageView thumbnailView, SuccessCallback callback) {
                            Glide.with(context).load((File) info.image).into(thumbnailView);
                        }
                    }));
                    break;
                default:
                    paged = false;
                    break;
            }
            // The filler page, which has empty loaders, keeps the count aligned: if entry 2 has an
            // unusable Uri it still takes page 2, so page 3 still shows entry 3.
            if (!paged)
                scrollGalleryView.addMedia(MediaInfo.mediaLoader(new MediaLoader() {
                    @Override
                    public boolean isImage() {
                        return true;
                    }

                    @Override
                    public void loadMedia(Context context, ImageView imageView, SuccessCallback callback) {
                    }

                    @Override
                    public void loadThumbnail(Context context, ImageView thumbnailView, SuccessCallback callback) {
                    }
                }));
        }
    }

    /**
     * Matches by reference, not equals; if nothing matches, currentItem stays as it was. When the
     * view is not yet bound, the index is applied later in onViewCreated.
     */
    public void setCurrentItem(ImageInfo imageInfo) {
        for (int i = 0; i < images.size(); i++)
            if (images.get(i) == imageInfo) {
                currentItem = i;
                if (scrollGalleryView != null)
                    scrollGalleryView.setCurrentItem(i);
                break;
            }
    }

    private void displayImageDescription(int position) {
        // Guards against an index past the end of the list, for example an empty list with
        // currentItem 0.
        if (position >= images.size())
            return;

        ImageInfo info = images.get(position);

        tvImageDescriptionFull.setText(info.persistent.description);

        // The line is hidden when the description is null or empty, so it takes no space.
        if (info.persistent.description == null || info.persistent.description.isEmpty())
            tvImageDescriptionFull.setVisibility(View.GONE);
        else
            tvImageDescriptionFull.setVisibility(View.VISIBLE);
    }

    private void displayVideoAttributes(int position) {
        // Only the current page drives these shared views, so state callbacks from other entries
        // return here without changing anything.
        if (position >= images.size() || position != scrollGalleryView.getCurrentItem())
            return;
        ImageInfo info = images.get(position);
        videoAttributesLayout.setVisibility(info.containsVideo() ? View.VISIBLE : View.GONE);
        if (!info.containsVideo())
            return;

        // The play button is shown only in state 0; in every other state the file size is shown
        // instead of the duration.
        ivPlayVideo.setVisibility(info.getState() == 0 ? View.VISIBLE : View.INVISIBLE);
        if (info.getState() != 0) {
            // Sizes under 1024 are shown in bytes, for example 500; 2048 shows as 2 KB by integer
            // division; 3145728 shows as 3.0 MB as a float.
            if (info.persistent.fileSize < 1024L)
                tvVideoDurationOrSize.setText(AgrohistoryApp.getStringRes(R.string.size_bytes, info.persistent.fileSize));
            else
            if (info.persistent.fileSize < 1024L * 1024L)
                tvVideoDurationOrSize.setText(AgrohistoryApp.getStringRes(R.string.size_kb, info.persistent.fileSize / 1024L));
            else
                tvVideoDurationOrSize.setText(AgrohistoryApp.getStringRes(R.string.size_mb, (float)info.persistent.fileSize / (1024f * 1024f)));
        } else {
            // Stays 0 if the metadata cannot be read, which displays as 0:00.
            long duration = 0;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(getContext(), info.getSourceFileUri());
                String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                duration = Long.parseLong(time);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    // Released in finally so the retriever is freed even when reading fails.
                    retriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Formats minutes and two-digit seconds: 125000 ms gives 2 minutes and 125 % 60 = 5,
            // so "2:05"; minutes do not wrap, so 3700000 ms gives "61:40".
            tvVideoDurationOrSize.setText(String.format(Locale.getDefault(), "%d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(duration),
                    TimeUnit.MILLISECONDS.toSeconds(duration) % 60));

            // The listener is set again on each refresh so it captures the entry now on screen.
            ivPlayVideo.setOnClickListener(view -> {
                VideoFragment f = new VideoFragment();
                f.setSourceFile(Objects.requireNonNull(info.getSourceFileUri()));
                AgrohistoryApp.getMainActivity().setCurrentFragment(f, true, null);
                needReload = true;
            });
        }
    }

    private void displayImageDownloadLayout(int position) {
        if (position >= images.size() || position != scrollGalleryView.getCurrentItem())
            return;
        ImageInfo info = images.get(position);
        // The panel shows in states 4 and 1, and in state 3 only for videos, because images in
        // state 3 start downloading by themselves in loadMedia.
        imageDownloadLayout.setVisibility(info.getState() == 4 || info.getState() == 1 || (info.getState() == 3 && info.containsVideo()) ? View.VISIBLE : View.GONE);
        // The progress bar appears only in state 4.
        pbImageDownloading.setVisibility(info.getState() == 4 ? View.VISIBLE : View.INVISIBLE);
        // The download icon is hidden only while the progress bar is showing and a remote path
        // exists.
        ivImageDownload.setVisibility(pbImageDownloading.getVisibility() != View.VISIBLE || info.persistent.remotePath == null ? View.VISIBLE : View.INVISIBLE);
        ivImageDownload.setOnClickListener(view -> info.downloadFullImage());

        // The error is shown whenever it is non-empty and is read as HTML; the reload hint is
        // added only when a remote path exists to reload from.
        tvImageNotFound.setVisibility(!info.error.isEmpty() ? View.VISIBLE : View.GONE);
        if (info.persistent.remotePath != null)
            tvImageNotFound.setText(Html.fromHtml(info.error + "<br/>" + AgrohistoryApp.getStringRes(R.string.push_to_reload), Html.FROM_HTML_MODE_LEGACY));
        else
            tvImageNotFound.setText(Html.fromHtml(info.error, Html.FROM_HTML_MODE_LEGACY));
    }

    /**
     * Cleanup is posted to the main thread's queue, so it runs after this fragment has finished
     * being destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // image fragments are removed in a posted task, after this fragment has been destroyed
        new Handler().post(() -> {
            scrollGalleryView.clearGallery();
            MainActivity mainActivity = AgrohistoryApp.getMainActivity();
            if (mainActivity != null) {
                List<Fragment> frags = mainActivity.getSupportFragmentManager().getFragments();
                // loadImages gave the gallery the activity's fragment manager, so its page
                // fragments live there and are removed from there.
                FragmentTransaction fragmentTransaction = mainActivity.getSupportFragmentManager().beginTransaction();
                // Removes every ImageFragment in that manager, not just those created by this
                // gallery.
                for (Fragment f : frags)
                    if (f instanceof ImageFragment)
                        fragmentTransaction.remove(f);
                // Commits while allowing state loss because the posted task can run after the
                // activity has saved its state.
                fragmentTransaction.commitAllowingStateLoss();
            }
        });
    }
}
