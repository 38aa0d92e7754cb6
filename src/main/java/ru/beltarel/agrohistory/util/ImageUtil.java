/*
 * Manages the media files attached to a record: it stores picked images and videos in the app's
 * images folder under an id-based name, records their FileInfo rows through the DAO, deletes files
 * together with their thumbnails and rows, and draws thumbnails into an ImageView. Thumbnail paths
 * come from a file path by inserting "_thumb" plus a size before the extension, and both the
 * thumbnail writers and the deleters rely on that naming. Saving runs two passes over one list:
 * addImagesInfoToDB stamps and inserts new entries, then processAndSaveImages stores the files and
 * rewrites each row. For images, thumbnail loading tries the EXIF preview, then a saved thumbnail,
 * then a downsampled decode that it caches. For videos, it tries a saved thumbnail, then a
 * generated frame.
 */
package ru.beltarel.agrohistory.util;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import androidx.exifinterface.media.ExifInterface;

import com.bumptech.glide.Glide;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import ru.beltarel.agrohistory.AgrohistoryApp;
import ru.beltarel.agrohistory.db.AppDb;
import ru.beltarel.agrohistory.obj.FileInfo;
import ru.beltarel.agrohistory.obj.FilePath;
import ru.beltarel.agrohistory.obj.MediaFile;

public class ImageUtil {

    static final String TAG = "ImageUtil";

    /**
     * Pixel sizes used in thumbnail file names; the remove methods delete the thumbnails of both
     * sizes, and the loader falls back to THUMB_SIZE when the source file is missing.
     */
    public static final int THUMB_SIZE = 100;
    public static final int THUMB_SIZE_BIG = 480;

    /**
     * Matches only the three listed extensions, ignoring case. The argument must be non-null, and
     * a MIME type such as video/mp4 returns false.
     */
    public static boolean isVideoFile(String fileExt) {
        return fileExt.equalsIgnoreCase("mp4") || fileExt.equalsIgnoreCase("3gp") || fileExt.equalsIgnoreCase("mov");
    }

    /**
     * Replaces everything after the last dot, e.g. "a/b.mp4" with "png" gives "a/b.png"; with no
     * dot the new extension is appended. A dot in a folder name also counts, so "dir.x/file" gives
     * "dir.png".
     */
    private static String changeFileExtension(String filePath, String newExt) {
        if (filePath.lastIndexOf('.') != -1) {
            return filePath.substring(0, filePath.lastIndexOf('.')) + "." + newExt;
        }
        return filePath + "." + newExt;
    }

    /**
     * Inserts "_thumb"+size before the extension, e.g. "/x/IMG.mp4" with 480 gives
     * "/x/IMG_thumb480.mp4". When fileShouldExist is false that name is returned unchecked.
     * Otherwise a missing file leads to the same name being tried with png, jpg and jpeg. The jpeg
     * candidate is returned even if none exists. Any exception is reported to Crashlytics and
     * yields an empty string.
     */
    public static String getThumbFileName(String filePath, int size, boolean fileShouldExist) {
        try {
            String thumbPath = addSuffixToFileName(filePath, "_thumb" + size);
            String localThumbPath = Uri.parse(thumbPath).getPath();
            if (localThumbPath == null)
                return "";
            File thumb = new File(localThumbPath);

            if (!fileShouldExist || thumb.exists()) {
                return thumbPath;
            }

            // Searching for thumb with different file extension
            String[] possibleExtensions = {"png", "jpg", "jpeg"};
            for (String possibleExtension : possibleExtensions) {
                String newFilePath = changeFileExtension(filePath, possibleExtension);
                thumbPath = addSuffixToFileName(newFilePath, "_thumb" + size);

                localThumbPath = Uri.parse(thumbPath).getPath();
                thumb = new File(localThumbPath);
                if (thumb.exists()) {
                    return thumbPath;
                }
            }

            // Reached only when no candidate exists, so callers get the jpeg-variant name rather
            // than an empty string.
            return thumbPath;
        }
        catch (Exception e) {
            Exception ex = new Exception("Error getting thumbnail path for fileName " + filePath + ": " + e.getLocalizedMessage(), e);
            ex.printStackTrace();

            FirebaseCrashlytics.getInstance().recordException(ex);
            return "";
        }
    }

    /**
     * Looks for a thumbnail that already exists on disk.
     */
    public static String getThumbFileName(String filePath, int size) {
        return getThumbFileName(filePath, size, true);
    }

    /**
     * Stores one item as <persistent id>.<ext> in subfolder and returns the absolute path as a
     * scheme-less string. It returns null for a null item, a target that did not appear, or an
     * exception, which is reported to Crashlytics. A content Uri is copied, with its extension
     * taken from the MIME type. Any other item is looked up by name in sourceSubfolder and moved
     * with renameTo, so it leaves that folder. Videos go through the compressing copy first, and a
     * plain copy or move follows when that returns false.
     */
    private static String saveToSdCard(ImageInfo imageData, String sourceSubfolder, String subfolder) {
        if (imageData == null || imageData.image == null)
            return null;

        try {
            File imageFile;
            String fileExt = null;

            if (imageData.source != 0 && imageData.source != 3) {
                throw new Exception("Unexpected image source: " + imageData.source);
            }

            // Source 0 must hold a Uri here; a File would fail the cast and end in the catch.
            if (imageData.source == 0 &&
                    Objects.equals(((Uri)imageData.image).getScheme(), ContentResolver.SCHEME_CONTENT))
            {

                // Image behind a content URI

                ContentResolver cr = AgrohistoryApp.getContext().getContentResolver();

                MimeTypeMap mime = MimeTypeMap.getSingleton();
                // The resolver's MIME type gives the extension, e.g. image/png gives png.
                // imageFile stays null because the data is later read through the Uri.
                fileExt = mime.getExtensionFromMimeType(cr.getType((Uri)imageData.image));

                imageFile = null;
            } else {

                // Local file in the source subfolder

                if (imageData.image instanceof Uri) {
                    // Only the file name is kept and resolved inside sourceSubfolder, so the item
                    // must already sit in that folder for the move to find it.
                    imageFile = new File(AgrohistoryApp.getImagesFolder(sourceSubfolder),
                            new File(((Uri) imageData.image).getPath()).getName());
                }
                else {
                    imageFile = new File(AgrohistoryApp.getImagesFolder(sourceSubfolder),
                            ((File) imageData.image).getName());
                }

                fileExt = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(imageFile).toString());
            }

            File storageDir = AgrohistoryApp.getImagesFolder(subfolder);

            // An unknown or empty extension falls back to jpg, for videos as well.
            if (fileExt == null || fileExt.isEmpty()) {
                fileExt = "jpg";
            }

            // The target name depends only on the id and extension, so the same item always maps
            // to the same file.
            File saveToFile = new File(storageDir, imageData.persistent.id + "." + fileExt);

            Log.i(TAG, "Saving to " + saveToFile.getAbsolutePath());

            // This repeats the content-Uri test above to choose between copying through the
            // resolver and moving the local file.
            if (imageData.source == 0 &&
                    Objects.equals(((Uri)imageData.image).getScheme(), ContentResolver.SCHEME_CONTENT)) {
                if (imageData.containsVideo()) {
                    boolean result = U.copyAndCompressVideoFile((Uri) imageData.image, saveToFile, false);
                    if (!result) {
                        U.copyFile((Uri) imageData.image, saveToFile);
                    }
                } else {
                    U.copyFile((Uri) imageData.image, saveToFile);
                }
            }
            else {
                if (imageData.containsVideo()) {
                        boolean result = U.copyAndCompressVideoFile(imageFile, saveToFile, true);
                        if (!result) {
                            imageFile.renameTo(saveToFile);
                        }
                }
                else {
                    imageFile.renameTo(saveToFile);
                }
            }

            // Success is judged by the target existing, not by the copy or rename results. Parsing
            // an absolute path yields a Uri without a scheme, so the returned string equals the
            // plain path.
            if (saveToFile.exists()) {
                Uri imageUri = Uri.parse(saveToFile.getAbsolutePath());

                Log.i(TAG, "Saved to SD Card: " + imageUri.toString());

                return imageUri.toString();
            } else {

                Log.w(TAG, "Error while saving to SD Card");
            }
        }
        catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns File.delete's result, which is false when the file was absent or could not be
     * removed.
     */
    public static boolean removeFromSDCard(File imageFile) {
        boolean result = imageFile.delete();

        Log.i(TAG, "removeFromSDCard result = " + result);

        return result;
    }

    /**
     * Removes every source 3 entry from the list in place and deletes its file when it holds a
     * File; entries from other sources stay. The iterator's remove lets the list shrink
     * mid-traversal without a ConcurrentModificationException.
     */
    public static void clearListAndRemoveUnsavedFromSDCard(ArrayList<ImageInfo> imagesList) {
        Iterator<ImageInfo> it = imagesList.iterator();
        while (it.hasNext()) {
            ImageInfo info = it.next();

            if (info.source == 3) {
                if (info.image instanceof File) {
                    ImageUtil.removeFromSDCard((File) info.image);
                }
                it.remove();
            }
        }
    }

    /**
     * First pass of saving. Entries with dbStatus 4 get state 5, the given owner and dbStatus 3,
     * which makes them eligible for processAndSaveImages. Every entry, changed or not, is then
     * inserted through the DAO.
     */
    public static void addImagesInfoToDB(String ownerId, List<ImageInfo> imagesList) {
        Log.i(TAG, "addImagesInfoToDB: images count " + imagesList.size());

        for (ImageInfo info : imagesList) {
            if (info.persistent.dbStatus == 4) {
                info.setState(5);
                info.persistent.owner = ownerId;
                info.persistent.dbStatus = 3;
            }

            Log.i(TAG, "Saving file info for " + info.persistent.localPath);
            AppDb.getInstance().DAO().insertFileInfo(info.persistent);
        }
    }

    /**
     * Second pass: only entries with dbStatus 3 or 4 are stored. Success sets state 0 and
     * localPath to the stored path. Failure sets state 1 and leaves localPath as it was. Either
     * way dbStatus becomes 0 and the row is inserted again, so a later call does not retry a
     * failed item.
     */
    public static void processAndSaveImages(List<ImageInfo> imagesList, String sourceSubfolder, String subfolder) {
        Log.i(TAG, "processAndSaveImages: images count " + imagesList.size());

        for (ImageInfo info : imagesList) {
            if (info.persistent.dbStatus == 3 ||
                    info.persistent.dbStatus == 4) {

                String fileName = saveToSdCard(info, sourceSubfolder, subfolder);
                if (fileName != null) {
                    info.setState(0);
                    info.persistent.localPath = fileName;
                } else {
                    info.setState(1);
                }
                info.persistent.dbStatus = 0;

                Log.i(TAG, "Saving file info for " + info.persistent.localPath);
                AppDb.getInstance().DAO().insertFileInfo(info.persistent);
            }
        }
    }

    /**
     * The order matters: the first pass moves status 4 to 3 and sets the owner before the second
     * pass writes the files and final paths.
     */
    public static void saveImagesListToDB(String ownerId, List<ImageInfo> imagesList, String sourceSubfolder, String subfolder)
    {
        addImagesInfoToDB(ownerId, imagesList);
        processAndSaveImages(imagesList, sourceSubfolder, subfolder);
    }

    /**
     * Only sets each row's status to 1 and leaves files on disk; loadFirstFromDB skips rows with
     * that status.
     */
    public static void markImagesForDeletion(ArrayList<ImageInfo> images) {
        for (ImageInfo info : images) {
            AppDb.getInstance().DAO().setFileInfoStatus(info.persistent.id, 1);
        }
    }

    public static void removeFromDB(String image_id) {
        AppDb.getInstance().DAO().deleteFileInfo(image_id);
    }

    /**
     * Deletes the stored file, both thumbnail sizes and the DB row. A missing thumbnail resolves
     * to its jpeg-variant name, whose delete just returns false; all delete results are ignored.
     */
    public static void remove(MediaFile mediaFile, String subfoder) {
        File storageDir = AgrohistoryApp.getImagesFolder(subfoder);
        File imageFile = new File(storageDir, mediaFile.getFileName());
        File imageThumbFileOld = new File(ImageUtil.getThumbFileName(imageFile.getAbsolutePath(), THUMB_SIZE));
        File imageThumbFileBig = new File(ImageUtil.getThumbFileName(imageFile.getAbsolutePath(), THUMB_SIZE_BIG));
        imageFile.delete();
        imageThumbFileOld.delete();
        imageThumbFileBig.delete();

        removeFromDB(mediaFile.getImageId());

        Log.i(TAG, "Image with image_id = " + mediaFile.getImageId() + " deleted from DB and SD card");
    }

    public static void removeImageList(ArrayList<? extends MediaFile> imagesList, String subfolder) {
        for (MediaFile image : imagesList) {
            remove(image, subfolder);
        }
        Log.i(TAG, "Images list deleted from DB. Images count: " + imagesList.size());
    }

    /**
     * Deletes the file behind a source 0 or 3 item plus its two thumbnails, then the DB row by
     * persistent id. Any other source throws before anything is touched. With a null image only
     * the row goes, and the log shows an empty file name.
     */
    public static void remove(ImageInfo imageData) throws IOException {
        String fileName = "";
        if (imageData.source != 0 && imageData.source != 3)
        {
            throw new IOException("Unsupported ImageInfo type");
        }

        if (imageData.image != null) {
            File file;
            if (imageData.source == 0) {
                file = new File(((Uri) imageData.image).getPath());
            }
            else {
                file = (File)imageData.image;
            }
            fileName = file.getName();
            File imageThumbFileOld = new File(ImageUtil.getThumbFileName(file.getAbsolutePath(), THUMB_SIZE));
            File imageThumbFileBig = new File(ImageUtil.getThumbFileName(file.getAbsolutePath(), THUMB_SIZE_BIG));
            file.delete();
            imageThumbFileOld.delete();
            imageThumbFileBig.delete();
        }

        removeFromDB(imageData.persistent.id);

        Log.i(TAG, "Image file " + fileName + " with imageId = " + imageData.persistent.id + " deleted from DB and SD card");
    }

    /**
     * The first IOException stops the loop and leaves the remaining items untouched.
     */
    public static void removeImageInfoList(List<ImageInfo> imagesList) throws IOException {
        for (ImageInfo imageInfo : imagesList) {
            remove(imageInfo);
        }
        Log.i(TAG, "Images list deleted from DB. Images count: " + imagesList.size());
    }

    /**
     * Reads the whole file into memory in 1 KB chunks. A missing file returns null instead of
     * throwing, while read errors propagate as IOException.
     */
    public static byte[] loadFile(String localPath) throws IOException {
        File file = new File(localPath);
        FileInputStream fis;
        try {
            fis = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int count;
        while ((count = fis.read(buffer)) != -1) {
            baos.write(buffer, 0, count);
        }
        fis.close();

        byte[] array = baos.toByteArray();
        return array;
    }

    /**
     * Uses only the Uri's path, so it suits file Uris or bare paths; a null Uri or path returns
     * null.
     */
    public static byte[] loadFileFromUri(Uri image_Uri) throws IOException {
        if (image_Uri == null) {
            return null;
        }
        String filePath = image_Uri.getPath();
        if (filePath == null) {
            return null;
        }
        return loadFile(filePath);
    }

    /**
     * Returns a file Uri for the owner's first row, in DAO order, whose dbStatus is not 1, or null
     * when there is none.
     */
    private static Uri loadFirstFromDB(String ownerId) {

        FileInfo[] dbInfo = AppDb.getInstance().DAO().loadFileInfoList(ownerId);

        for (FileInfo fileInfo : dbInfo) {
            if (fileInfo.dbStatus != 1) {
                return Uri.fromFile(new File(fileInfo.localPath));
            }
        }

        return null;
    }

    public static ArrayList<ImageInfo> loadListFromDB(String ownerId) {
        return loadListFromDB(ownerId, false);
    }

    /**
     * Wraps every row, including ones with dbStatus 1, as a source 0 ImageInfo whose image is the
     * parsed localPath.
     */
    public static ArrayList<ImageInfo> loadListFromDB(String ownerId, boolean remotePathIsDirect) {
        FileInfo[] dbInfo = AppDb.getInstance().DAO().loadFileInfoList(ownerId);
        ArrayList<ImageInfo> arrayList = new ArrayList<>();
        for (FileInfo info : dbInfo) {
            arrayList.add(new ImageInfo(info, 0, Uri.parse(info.localPath), remotePathIsDirect));
        }
        return arrayList;
    }

    private static boolean tryLoadExistingThumbnail(ImageView imageView, Uri imageUri, int thumbSize, boolean useGlide) {
        Uri thumbUri = Uri.parse(ImageUtil.getThumbFileName(imageUri.toString(), thumbSize));
        if (!isValidImageUri(thumbUri, true)) {
            return false;
        }
        if (thumbUri.getScheme() == null) {
            thumbUri = thumbUri.buildUpon().scheme("file").build();
        }
        if (useGlide) {
            Glide.with(imageView.getContext())
                    .load(thumbUri)
                    .into(imageView);
        } else {
            Bitmap thumb = BitmapFactory.decodeFile(thumbUri.getPath());
            if (thumb == null) {
                return false;
            }
            imageView.setImageBitmap(thumb);
        }
        return true;
    }

    /**
     * Shows the thumbnail of the owner's first file whose row is not marked 1, or returns false
     * when there is none.
     */
    public static boolean loadThumbnailIntoImageView(String ownerId, ImageView imageView, int thumbSize, boolean useGlide) {
        Uri imageUri = loadFirstFromDB(ownerId);

        return loadThumbnailIntoImageView(imageUri, imageView, thumbSize, useGlide);
    }

    /**
     * Returns true once a bitmap is shown. A missing or empty source falls back to a saved
     * THUMB_SIZE thumbnail, whatever thumbSize is. Exceptions outside the thumbnail-writing blocks
     * return false.
     */
    public static boolean loadThumbnailIntoImageView(Uri imageUri, ImageView imageView, int thumbSize, boolean useGlide) {
        if (imageUri == null) {
            return false;
        }

        if (!isValidImageUri(imageUri, true)) {
            return tryLoadExistingThumbnail(imageView, imageUri, ImageUtil.THUMB_SIZE, useGlide);
        }

        try {
            String filePath = imageUri.getPath();

            if (filePath == null) {
                return false;
            }

            // Holds an extension such as mp4, not a MIME type, which is what isVideoFile compares.
            String mimeType = MimeTypeMap.getFileExtensionFromUrl(imageUri.toString());
            Bitmap thumb = null;
            if (ImageUtil.isVideoFile(mimeType)) {
                if (tryLoadExistingThumbnail(imageView, imageUri, thumbSize, useGlide)) {
                    return true;
                }
                thumb = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MINI_KIND);
                if (thumb != null) {
                    // No thumbnail exists at this point, so the existence search usually ends with
                    // the jpeg variant. For example, clip.mp4 gives clip_thumb480.jpeg, which
                    // tryLoadExistingThumbnail finds on the next call.
                    String saveToFileName = ImageUtil.getThumbFileName(filePath, thumbSize);
                    try (FileOutputStream fos = new FileOutputStream(saveToFileName)) {
                        thumb.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            } else {
                ExifInterface exifInterface = new ExifInterface(filePath);
                // From API 26 the EXIF helper decodes the embedded preview itself; earlier
                // versions decode the raw preview bytes here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    thumb = exifInterface.getThumbnailBitmap();
                } else {
                    byte[] previewImage = exifInterface.getThumbnail();
                    if (previewImage != null) {
                        thumb = BitmapFactory.decodeByteArray(previewImage, 0, previewImage.length);
                    }
                }

                if (thumb == null) {
                    String thumbFilePath;
                    // A thumbSize of 0 or less uses the original file as the thumbnail source, and
                    // nothing is generated if it cannot be decoded.
                    if (thumbSize > 0)
                        thumbFilePath = ImageUtil.getThumbFileName(filePath, thumbSize);
                    else
                        thumbFilePath = filePath;
                    File thumbFile = new File(thumbFilePath);

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    if (thumbFile.exists()) {
                        thumb = BitmapFactory.decodeFile(thumbFile.getAbsolutePath(), options);
                    }
                    if (thumb == null) {
                        if (thumbSize <= 0)
                            return false;

                        // Two-pass decode: the first pass reads only the dimensions, the second
                        // subsamples. For example, a 4000 px wide photo with thumbSize 480 gets
                        // inSampleSize 4000/480+1 = 9. BitmapFactory rounds that down to the power
                        // of two 8, giving 500 px.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(filePath, options);

                        options.inJustDecodeBounds = false;
                        if (options.outWidth > thumbSize) {
                            options.inSampleSize = (options.outWidth / thumbSize) + 1;
                        }

                        thumb = BitmapFactory.decodeFile(filePath, options);
                        if (thumb != null) {
                            try {
                                try (FileOutputStream out = new FileOutputStream(thumbFile))
                                {
                                    thumb.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                }
                                // Keep the source orientation in the saved thumbnail
                                ExifInterface thumbExif = new ExifInterface(thumbFilePath);
                                // Bitmap.compress writes no EXIF, so without this copy a reloaded
                                // thumbnail would lose the rotation applied below.
                                thumbExif.setAttribute(ExifInterface.TAG_ORIENTATION, exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION));
                                thumbExif.saveAttributes();
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }
                        }
                    }

                    if (thumb != null) {
                        // If file is read from disk, rotate it too
                        exifInterface = new ExifInterface(thumbFilePath);
                    }
                }

                if (thumb != null) {
                    // Orientation 1 is the default. Values other than the three rotations leave an
                    // identity matrix, so the bitmap is only copied.
                    int or = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
                    Matrix rotationMatrix = new Matrix();
                    if (or == ExifInterface.ORIENTATION_ROTATE_90) {
                        rotationMatrix.postRotate(90);
                    } else if (or == ExifInterface.ORIENTATION_ROTATE_180) {
                        rotationMatrix.postRotate(180);
                    } else if (or == ExifInterface.ORIENTATION_ROTATE_270) {
                        rotationMatrix.postRotate(270);
                    }

                    thumb = Bitmap.createBitmap(thumb, 0, 0, thumb.getWidth(), thumb.getHeight(), rotationMatrix, true);
                }
            }

            if (thumb == null) {
                return false;
            }
            if (useGlide) {
                Glide.with(imageView.getContext())
                        .load(thumb)
                        .into(imageView);
            } else {
                imageView.setImageBitmap(thumb);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True when the Uri is non-null, its string lacks "no-photo" and, if requested, the file
     * exists with non-zero length. When FilePath.getPath returns null, the Uri string itself is
     * checked as a path.
     */
    public static boolean isValidImageUri(Uri image_uri, boolean checkFileExists) {
        if (image_uri == null) {
            return false;
        }

        String filePath = FilePath.getPath(AgrohistoryApp.getContext(), image_uri);
        if (filePath == null) {
            filePath = image_uri.toString();
        }

        return !image_uri.toString().contains("no-photo") && (!checkFileExists ||
                (new File(filePath).exists() && new File(filePath).length() > 0));
    }

    /**
     * Inserts suffix before the last dot, e.g. "/a/b.jpg" with "_thumb100" gives
     * "/a/b_thumb100.jpg"; with no dot the suffix is appended.
     */
    public static String addSuffixToFileName(String filePath, String suffix) {
        int dotIndex = filePath.lastIndexOf('.');
        if (dotIndex == -1) {
            return filePath + suffix;
        }
        else {
            return filePath.substring(0, dotIndex) + suffix + filePath.substring(dotIndex);
        }
    }

    /**
     * Only builds a name such as PHOTO_yyyyMMdd_HHmmss_.jpg in the subfolder and creates nothing
     * on disk. Two calls within the same second return the same file.
     */
    public static File createMediaFile(boolean isVideo, String subfolder) {
        String filePrefix = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());

        filePrefix = (isVideo ? "VID_" : "PHOTO_") + filePrefix + "_";

        File storageDir = AgrohistoryApp.getImagesFolder(subfolder);
        File file = new File(storageDir, filePrefix + (isVideo ? ".mp4" : ".jpg"));
        return file;
    }
}
