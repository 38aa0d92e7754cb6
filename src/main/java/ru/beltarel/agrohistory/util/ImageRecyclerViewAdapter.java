/*
 * Backs a RecyclerView of media entries, each an ImageInfo holding a source code and an image
 * object (a Uri, Bitmap, drawable resource id or File, chosen by that code), and draws each row
 * from the entry's state, error text, remote path and file size. The add methods append entries
 * and notify the view, and removeImage moves entries into a separate deleted list that callers can
 * read back. The nested ItemTouchHelper callback reorders rows by drag and asks the removal
 * listener whether a row may be swiped. Each view holder reaches back into the adapter for its
 * description and delete dialogs. The adapter itself is Parcelable, saving only the entry list and
 * the default resource id.
 */
package ru.beltarel.agrohistory.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import ru.beltarel.agrohistory.AgrohistoryApp;
import ru.beltarel.agrohistory.R;
import ru.beltarel.agrohistory.obj.FileInfo;

/**
 * Positions in mImages are adapter positions, so every structural change to the list is followed
 * by the matching notifyItem call on the same index.
 */
public class ImageRecyclerViewAdapter extends RecyclerView.Adapter<ImageRecyclerViewAdapter.ImageViewHolder> implements Parcelable {
    private static final String TAG = "ImageRecyclerViewAdapter";

    /**
     * Entries shown by the list, in display order; drag moves reorder this list in place.
     */
    private final ArrayList<ImageInfo> mImages = new ArrayList<>();
    /**
     * Entries taken out by removeImage, kept so callers can act on them later; the row removed
     * while only the default image is shown is never added here.
     */
    private final ArrayList<ImageInfo> mDeletedImages = new ArrayList<>();
    /**
     * Drawable resource id used to refill an emptied list and to recognise the placeholder-only
     * state in containsDefaultImageOnly.
     */
    private int defaultImageResource;
    private OnItemClickListener onItemClickListener;
    private OnItemRemovedListener onItemRemovedListener;

    /**
     * Read by onBindViewHolder, so a change through setReadOnly only shows on rows bound
     * afterwards.
     */
    private boolean isReadOnly;

    public ImageRecyclerViewAdapter(int defaultImageResource) {
        this.defaultImageResource = defaultImageResource;
    }

    /**
     * Reads fields in the order writeToParcel writes them: typed list first, then the int. Deleted
     * entries, listeners and the read-only flag are not in the parcel and start empty, null and
     * false.
     */
    private ImageRecyclerViewAdapter(Parcel in){
        in.readTypedList(mImages, ImageInfo.CREATOR);
        defaultImageResource = in.readInt();
    }

    public static final Creator<ImageRecyclerViewAdapter> CREATOR = new Creator<ImageRecyclerViewAdapter>() {
        @Override
        public ImageRecyclerViewAdapter createFromParcel(Parcel in) {
            return new ImageRecyclerViewAdapter(in);
        }

        @Override
        public ImageRecyclerViewAdapter[] newArray(int size) {
            return new ImageRecyclerViewAdapter[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(mImages);
        dest.writeInt(this.defaultImageResource);
    }

    /**
     * Returns the field itself, so a caller's changes to the list change the adapter's record.
     */
    public final ArrayList<ImageInfo> getDeletedImages() {
        return mDeletedImages;
    }

    public final ArrayList<ImageInfo> getImages() {
        return mImages;
    }
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnItemRemovedListener(OnItemRemovedListener listener) {
        this.onItemRemovedListener = listener;
    }

    /**
     * Moves one entry by swapping neighbours step by step, which shifts every entry in between by
     * one. For [A,B,C] moved from 0 to 2, the swaps give [B,A,C] and then [B,C,A]. Always returns
     * true, so ItemTouchHelper treats every drag step as accepted.
     */
    private boolean onItemMove(int fromPosition, int toPosition) {
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(mImages, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(mImages, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    private void onItemDismiss(int position) {

    }

    /**
     * The callback looks up the image's current index when its state changes. Posting to the main looper
     * keeps notifyItemChanged on the main thread, whichever thread reports the state change.
     */
    public void addImage(ImageInfo imageInfo) {
        mImages.add(imageInfo);
        Log.i(TAG, "Image added. Images count: " + mImages.size());
        int imagePosition = mImages.size() - 1;
        imageInfo.setOnStateChanged(state -> {
            Log.i(TAG, "Image " + imagePosition + " state changed to " + state);
            new Handler(Looper.getMainLooper()).post(() -> {
                int currentPosition = mImages.indexOf(imageInfo);
                if (currentPosition >= 0) notifyItemChanged(currentPosition);
            });
            return null;
        });
        notifyItemInserted(imagePosition);
    }

    /**
     * The new entry is built with source code 0 and the Uri as its image object. That source is
     * the branch in onBindViewHolder that loads from getAbsoluteSourceFileUri. The state callback
     * is wired as in addImage.
     */
    public void addImageUri(Uri uri, String description) {
        ImageInfo imageInfo = new ImageInfo(new FileInfo(U.generateNewGUID(), "00000000-0000-0000-0000-000000000000", uri.toString(), null, 4, description, -1L, null, null, null), 0, uri, false);
        mImages.add(imageInfo);
        Log.i(TAG, "Image URI added. Images count: " + mImages.size());
        // Captured only for the log line and the insert notification; the refresh posted later
        // looks up the entry's current index instead.
        int imagePosition = mImages.size() - 1;
        imageInfo.setOnStateChanged(state -> {
            Log.i(TAG, "Image " + imagePosition + " state changed to " + state);
            new Handler(Looper.getMainLooper()).post(() -> {
                int currentPosition = mImages.indexOf(imageInfo);
                if (currentPosition >= 0) notifyItemChanged(currentPosition);
            });
            return null;
        });
        notifyItemInserted(imagePosition);
    }

    public void addDefaultImage() {
        addImageResource(this.defaultImageResource);
    }

    /**
     * The resource id is stored both as the image object (source 2) and inside the path string.
     * Unlike addImage and addImageUri, no state callback is attached here or in addImagePhoto.
     */
    private void addImageResource(int imageResourceId) {
        mImages.add(new ImageInfo(new FileInfo(U.generateNewGUID(), "00000000-0000-0000-0000-000000000000", "resource://" + imageResourceId, null, 4, null, -1L, null, null, null), 2, imageResourceId, false));
        Log.i(TAG, "Image resource added. Images count: " + mImages.size());
        notifyItemInserted(mImages.size() - 1);
    }

    /**
     * Stores the File itself with source 3, which removeImage later uses to pass the file to
     * ImageUtil.removeFromSDCard.
     */
    public void addImagePhoto(File photo) {
        mImages.add(new ImageInfo(new FileInfo(U.generateNewGUID(), "00000000-0000-0000-0000-000000000000", photo.getAbsolutePath(), null, 4, null, -1L, null, null, null), 3, photo, false));
        Log.i(TAG, "Image photo added. Images count: " + mImages.size());
        notifyItemInserted(mImages.size() - 1);
    }

    /**
     * When the list holds only the default image, that entry is removed without file cleanup and
     * without going into mDeletedImages. Any exception, such as an out-of-range position, is
     * recorded to Crashlytics and swallowed, and in that case notifyItemRemoved is skipped.
     */
    public void removeImage(int position) {
        try {
            if (!containsDefaultImageOnly()) {
                ImageInfo deletedImage = mImages.get(position);
                if (deletedImage.source == 3) {
                    if (deletedImage.image != null) {
                        ImageUtil.removeFromSDCard((File) deletedImage.image);
                    }
                }
                // Called before the entry leaves the list, so the entry stops reporting to its
                // database observer before it is moved to mDeletedImages.
                deletedImage.stopObservingDb();
                mDeletedImages.add(mImages.remove(position));
                Log.i(TAG, "Image removed. Images count: " + mImages.size());
            } else {
                mImages.remove(position);
            }
            notifyItemRemoved(position);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Builds a new list on each call, holding only the entries whose eligibleForGallery returns
     * true, in display order; it is empty, never null, when none qualify.
     */
    @NonNull
    public final ArrayList<ImageInfo> getValidImages() {
        ArrayList<ImageInfo> validImages = new ArrayList<>();
        for (ImageInfo imageInfo : mImages) {
            if (imageInfo.eligibleForGallery()) {
                validImages.add(imageInfo);
            }
        }
        return validImages;
    }

    /**
     * True only for exactly one entry with source 2 whose resource id equals defaultImageResource.
     * An empty list returns false, which also guards the get(0) below.
     */
    public boolean containsDefaultImageOnly() {
        if (getItemCount() == 0)
            return false;
        ImageInfo imageInfo = getImages().get(0);
        return getItemCount() == 1 && imageInfo.source == 2 && imageInfo.image != null && (int) imageInfo.image == defaultImageResource;
    }

    public interface OnItemClickListener {
        void onItemClick(ImageInfo item);
        boolean onItemLongClick(ImageInfo item, int position);
    }

    public interface OnItemRemovedListener {
        void onItemRemoved(int position);
        boolean onItemRemoving(int position);
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                                  .inflate(R.layout.image_list_item, parent, false);

        // In portrait the row is widened to the full display width taken from the main activity's
        // window, so each row spans the screen. In other orientations the width comes from the
        // inflated layout.
        if (parent.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            AgrohistoryApp.getMainActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = displayMetrics.widthPixels;
            view.setLayoutParams(layoutParams);
        }
        return new ImageViewHolder(view, this.defaultImageResource);
    }

    @Override
    public void onBindViewHolder(@NonNull final ImageViewHolder holder, int position) {

        final ImageInfo item = mImages.get(position);
        ImageView image = holder.image;
        Context context = image.getContext();

        // The visibilities below depend on each other, so their order matters. The description
        // layout copies the image's visibility, the video size layout copies the download icon's,
        // and the progress bar shows only when the download icon is hidden and a remote path
        // exists. Example: state 3, a video, remotePath set gives a visible download icon and a
        // hidden progress bar.
        image.setVisibility(item.getState() == 1 || item.getState() == 2 || item.getState() == 5 ? View.INVISIBLE : View.VISIBLE);
        holder.imageDescriptionLayout.setVisibility(image.getVisibility());
        holder.ivDeleteFitanImage.setVisibility(!isReadOnly && !containsDefaultImageOnly() ? View.VISIBLE : View.GONE);
        holder.imageDownloadLayout.setVisibility(item.getState() == 0 ? View.INVISIBLE : View.VISIBLE);
        holder.ivImageDownload.setVisibility((item.getState() == 1 || (item.getState() == 3 && (item.containsVideo() || !item.error.isEmpty()))) && item.persistent.remotePath != null ? View.VISIBLE : View.INVISIBLE);
        holder.videoSizeLayout.setVisibility(item.containsVideo() && item.persistent.fileSize > 0 ? holder.ivImageDownload.getVisibility() : View.INVISIBLE);
        holder.pbImageDownloading.setVisibility(holder.ivImageDownload.getVisibility() != View.VISIBLE && item.persistent.remotePath != null ? View.VISIBLE : View.INVISIBLE);
        holder.videoAttributesLayout.setVisibility(item.getState() == 0 && item.containsVideo() ? View.VISIBLE : View.INVISIBLE);

        if (item.getState() == 3) {
            UKt.showTapTargetOnce(holder.ivImageDownload, R.string.tap_target_sync_fitans_images_title, R.string.tap_target_sync_fitans_images, "syncFitanImages");
        }

        // For state 1 the default not-found text is written into item.error itself, so it persists
        // on the entry and makes the error branch below show it on this and later binds.
        if (item.getState() == 1) {
            if (item.error.isEmpty()) {
                item.error = item.containsVideo() ? context.getString(R.string.video_not_found) : context.getString(R.string.image_not_found);
            }
        } else if (item.getState() == 2) {
            holder.tvImageNotFound.setText(AgrohistoryApp.getTextRes(R.string.loading));
        } else if (item.getState() == 5) {
            holder.tvImageNotFound.setText(AgrohistoryApp.getTextRes(R.string.media_file_processing));
        }
        // Set before the error branch, so a non-empty error replaces the state 2 or 5 text on the
        // same view.
        holder.tvImageNotFound.setVisibility(!item.error.isEmpty() || item.getState() == 2 || item.getState() == 5 ? View.VISIBLE : View.GONE);
        if (!item.error.isEmpty()) {
            // With a remote path, the error gets an extra line appended from the push_to_reload
            // string. The text goes through Html.fromHtml, so that line break and any markup in
            // the error are rendered, not shown literally.
            if (item.persistent.remotePath != null) {
                String errorText = item.error + "<br/>" + AgrohistoryApp.getStringRes(R.string.push_to_reload);
                holder.tvImageNotFound.setText(Html.fromHtml(errorText, Html.FROM_HTML_MODE_LEGACY));
            } else {
                holder.tvImageNotFound.setText(Html.fromHtml(item.error, Html.FROM_HTML_MODE_LEGACY));
            }
        }

        if (holder.imageDescriptionLayout.getVisibility() == View.VISIBLE) {
            TextView tvImageDescription = holder.imageDescriptionLayout.findViewById(R.id.tvImageDescription);
            if (item.persistent.description != null && !item.persistent.description.isEmpty()) {
                tvImageDescription.setText(item.persistent.description);
            } else if (isReadOnly || (item.source == 2 && item.image != null && ((int) item.image == R.drawable.fitan_large || (int) item.image == R.drawable.control_act))) {
                holder.imageDescriptionLayout.setVisibility(View.INVISIBLE);
            } else {
                tvImageDescription.setText(context.getString(R.string.tap_to_add_description));
            }
        }

        // Glide is called only when the image view is visible and the entry has an image object.
        // The source code selects the cast, so an object of another type than the code expects
        // fails at the cast.
        if (image.getVisibility() == View.VISIBLE && item.image != null) {
            switch (item.source) {
                case 0:
                    Uri sourceFileUri = item.getAbsoluteSourceFileUri();
                    if (sourceFileUri != null) {
                        // States 3 and 4 load the 100-size thumbnail file with a 20-second timeout
                        // instead of the source itself. In state 3, with no error and a non-video
                        // entry, the bind also starts downloadFullImage; this happens again on
                        // every rebind in that state.
                        if (item.getState() == 3 || item.getState() == 4) {
                            String thumbFileName = ImageUtil.getThumbFileName(sourceFileUri.toString(), 100);
                            Glide.with(context)
                                    .load(Uri.parse(thumbFileName))
                                    .timeout(20 * 1000)
                                    .into(image);
                            if (item.error.isEmpty() && item.getState() == 3 && !item.containsVideo()) {
                                item.downloadFullImage();
                            }
                        } else {
                            Glide.with(context)
                                    .load(sourceFileUri)
                                    .into(image);
                            Log.i(TAG, "Loading " + sourceFileUri);
                        }
                    }
                    break;
                case 3:
                    Glide.with(context)
                            .load((File) item.image)
                            .into(image);
                    break;
                case 1:
                    Glide.with(context)
                            .load((Bitmap) item.image)
                            .into(image);
                    break;
                case 2:
                    Glide.with(context)
                            .load((int) item.image)
                            .into(image);
                    break;
            }
        }

        // Reads the duration synchronously on the binding thread. If the retriever fails,
        // including a null duration that makes parseLong throw, duration stays 0 and the label
        // shows 0:00. Example: 125000 ms gives 2 minutes and 125 % 60 = 5 seconds, so 2:05.
        if (holder.videoAttributesLayout.getVisibility() == View.VISIBLE) {
            long duration = 0;
            MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
            try {
                metadataRetriever.setDataSource(context, item.getSourceFileUri());
                duration = Long.parseLong(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    metadataRetriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            holder.tvVideoDuration.setText(String.format(Locale.getDefault(), "%d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(duration),
                    TimeUnit.MILLISECONDS.toSeconds(duration) % 60));
        }

        if (holder.videoSizeLayout.getVisibility() == View.VISIBLE) {
            // Three ranges: under 1024 shows bytes. Under 1024*1024 shows whole kilobytes by
            // integer division, so 5000 gives 4. Larger sizes pass a float number of megabytes, so
            // 3145728 gives 3.0, and the string resource decides the rounding.
            if (item.persistent.fileSize < 1024) {
                holder.tvVideoFileSize.setText(context.getString(R.string.size_bytes, item.persistent.fileSize));
            } else if (item.persistent.fileSize < 1024 * 1024) {
                holder.tvVideoFileSize.setText(context.getString(R.string.size_kb, item.persistent.fileSize / 1024));
            } else {
                holder.tvVideoFileSize.setText(context.getString(R.string.size_mb, item.persistent.fileSize / (1024 * 1024f)));
            }
        }

        // The click listener is attached only while the download icon is visible.
        if (holder.ivImageDownload.getVisibility() == View.VISIBLE) {
            holder.ivImageDownload.setOnClickListener(v -> item.downloadFullImage());
        }

        // Wires the holder's description, delete and item clicks for this entry on every bind,
        // because holders are reused for other positions.
        holder.setOnClickListener(item, onItemClickListener, isReadOnly);
    }

    @Override
    public int getItemCount() {
        return mImages.size();
    }

    public void setReadOnly(boolean readOnly) {
        isReadOnly = readOnly;
    }

    /**
     * Drag and swipe both start from user gestures. Dragging calls onItemMove on the wrapped
     * adapter. Swiping is routed to onItemDismiss.
     */
    public static class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

        private final ImageRecyclerViewAdapter mAdapter;

        public SimpleItemTouchHelperCallback(ImageRecyclerViewAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return true;
        }

        /**
         * Requires a LinearLayoutManager, since the cast fails otherwise. A horizontal list gets
         * no drag directions and a vertical one gets up and down. Swiping in either direction is
         * allowed when no removal listener is set or when onItemRemoving returns true for this
         * row's position. This method reads the listener from the RecyclerView's current adapter,
         * not mAdapter.
         */
        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int dragFlags = linearLayoutManager.getOrientation() == LinearLayoutManager.HORIZONTAL ? 0 : ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            int swipeFlags = ((ImageRecyclerViewAdapter) recyclerView.getAdapter()).onItemRemovedListener == null ||
                    ((ImageRecyclerViewAdapter) recyclerView.getAdapter()).onItemRemovedListener.onItemRemoving(viewHolder.getAdapterPosition()) ? ItemTouchHelper.START | ItemTouchHelper.END : 0;

            return makeMovementFlags(dragFlags, swipeFlags);
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
            return mAdapter.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
        }
    }

    /**
     * Not static, so its dialogs can call removeImage, getItemCount and addImageResource on the
     * enclosing adapter.
     */
    public final class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView tvImageNotFound;
        ConstraintLayout videoAttributesLayout;
        TextView tvVideoDuration;
        TextView tvVideoFileSize;
        ConstraintLayout imageDescriptionLayout;
        ConstraintLayout imageDownloadLayout;
        ConstraintLayout videoSizeLayout;
        ImageView ivImageDownload;
        ProgressBar pbImageDownloading;
        ImageView ivDeleteFitanImage;

        /**
         * Copied from the adapter at creation, then used to refill the list after the last entry
         * is deleted.
         */
        int defaultImageResource;

        ImageViewHolder(View itemView, int defaultImageResource) {
            super(itemView);
            this.defaultImageResource = defaultImageResource;
            image = itemView.findViewById(R.id.item_image);
            tvImageNotFound = itemView.findViewById(R.id.tvImageNotFound);
            videoAttributesLayout = itemView.findViewById(R.id.videoAttributesLayout);
            tvVideoDuration = itemView.findViewById(R.id.tvVideoDuration);
            tvVideoFileSize = itemView.findViewById(R.id.tvVideoFileSize);
            imageDescriptionLayout = itemView.findViewById(R.id.imageDescriptionLayout);
            imageDownloadLayout = itemView.findViewById(R.id.imageDownloadLayout);
            videoSizeLayout = itemView.findViewById(R.id.videoSizeLayout);
            ivImageDownload = itemView.findViewById(R.id.ivImageDownload);
            pbImageDownloading = itemView.findViewById(R.id.pbImageDownloading);
            ivDeleteFitanImage = itemView.findViewById(R.id.ivDeleteFitanImage);
        }

        /**
         * In read-only mode no description or delete handlers are attached here. A null listener
         * returns early, so the row gets no click or long-click handler from this call.
         */
        void setOnClickListener(final ImageInfo item, @Nullable final OnItemClickListener listener, boolean isReadOnly) {
            if (!isReadOnly) {
                imageDescriptionLayout.setOnClickListener(v -> {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(itemView.getContext());
                    View view = LayoutInflater.from(itemView.getContext()).inflate(R.layout.add_image_description, (ViewGroup) itemView, false);

                    EditText edtImageDescription = view.findViewById(R.id.edtImageDescription);
                    TextView imageDescriptionText = imageDescriptionLayout.findViewById(R.id.tvImageDescription);

                    // Pre-fills the editor and puts the cursor at the end of any existing
                    // description; a null description leaves the field empty.
                    edtImageDescription.setText(item.persistent.description);
                    edtImageDescription.requestFocus();
                    if (item.persistent.description != null)
                        edtImageDescription.setSelection(item.persistent.description.length());

                    dialogBuilder.setView(view);
                    dialogBuilder.setPositiveButton(R.string.done, (dialog, which) -> {
                        dialog.dismiss();

                        // Writes the trimmed text straight into the entry and updates only this
                        // row's label, without notifying the adapter. Cancel leaves the
                        // description as it was.
                        item.persistent.description = edtImageDescription.getText().toString().trim();

                        if (item.persistent.description.isEmpty())
                            imageDescriptionText.setText(itemView.getContext().getString(R.string.tap_to_add_description));
                        else
                            imageDescriptionText.setText(item.persistent.description);
                    });

                    dialogBuilder.setNegativeButton(R.string.cancel, (dialog, which) -> {
                        dialog.cancel();
                    });

                    dialogBuilder.show();
                });

                ivDeleteFitanImage.setOnClickListener(v -> new AlertDialog.Builder(itemView.getContext())
                                                           .setTitle(R.string.warning)
                                                           .setMessage(R.string.delete_media_question)
                                                           .setPositiveButton(R.string.yes,
                                                                   (dialog, which) -> {
                                                                       // Uses the holder's current position at confirmation
                                                                       // time, not the position it had when bound. If
                                                                       // removal empties the list, the default image is
                                                                       // added back, so deleting through this dialog never
                                                                       // leaves the list empty.
                                                                       removeImage(getAbsoluteAdapterPosition());
                                                                       if (getItemCount() == 0) {
                                                                           addImageResource(defaultImageResource);
                                                                       }
                                                                   })
                                                           .setNegativeButton(R.string.no, null)
                                                           .show());
            }
            if (listener == null)
                return;
            itemView.setOnClickListener(v -> listener.onItemClick(item));
            // Passes the holder's adapter position at the moment of the long click.
            itemView.setOnLongClickListener(v -> listener.onItemLongClick(item, getAdapterPosition()));
        }
    }
}
