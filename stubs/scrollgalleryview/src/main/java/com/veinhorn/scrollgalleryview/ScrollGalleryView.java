// Stand-in for ScrollGalleryView (no registry serves it), written from the app's calls:
// a plain view with a pager of the media added to it, each page an ImageView the media's loader
// fills, above a scrolling row of their thumbnails (a tap on one opens its page). The fragment
// manager and zoom setting are kept; pages are plain views, and zoom is not offered.
package com.veinhorn.scrollgalleryview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.veinhorn.scrollgalleryview.loader.MediaLoader;

import java.util.ArrayList;
import java.util.List;

public class ScrollGalleryView extends LinearLayout {
    private static final MediaLoader.SuccessCallback NO_CALLBACK = new MediaLoader.SuccessCallback() {
    };

    private final List<MediaInfo> mMedia = new ArrayList<>();
    private final ViewPager mPager;
    private final LinearLayout mThumbnails;
    private int mThumbnailSize = 100;
    private boolean mZoom;
    private FragmentManager mFragmentManager;

    private final PagerAdapter mAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return mMedia.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            container.addView(imageView);
            // Every medium gets the same plain ImageView page filled through loadMedia, and its
            // loader's isImage is never asked, so a video shows only what its loader draws into
            // that view. The library, by contrast, chooses each page by isImage and gives a video
            // a page of its own.
            mMedia.get(position).getLoader().loadMedia(getContext(), imageView, NO_CALLBACK);
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        // Pages are made anew after the media change.
        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }
    };

    public ScrollGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mPager = new ViewPager(context);
        mPager.setAdapter(mAdapter);
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        mThumbnails = new LinearLayout(context);
        scroll.addView(mThumbnails);
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public ScrollGalleryView setThumbnailSize(int size) {
        mThumbnailSize = size;
        return this;
    }

    public ScrollGalleryView setZoom(boolean zoom) {
        mZoom = zoom;
        return this;
    }

    public ScrollGalleryView setFragmentManager(FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
        return this;
    }

    public ScrollGalleryView addMedia(MediaInfo media) {
        final int position = mMedia.size();
        mMedia.add(media);
        ImageView thumbnail = new ImageView(getContext());
        thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        thumbnail.setOnClickListener(v -> setCurrentItem(position));
        mThumbnails.addView(thumbnail, new LayoutParams(mThumbnailSize, mThumbnailSize));
        media.getLoader().loadThumbnail(getContext(), thumbnail, NO_CALLBACK);
        mAdapter.notifyDataSetChanged();
        return this;
    }

    public void clearGallery() {
        mMedia.clear();
        mThumbnails.removeAllViews();
        mAdapter.notifyDataSetChanged();
    }

    public void setCurrentItem(int position) {
        mPager.setCurrentItem(position, false);
    }

    public int getCurrentItem() {
        return mPager.getCurrentItem();
    }

    public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mPager.addOnPageChangeListener(listener);
    }
}
