/*
 * Starts photo and video capture or gallery picks for an item, and shows up to four of an entity's
 * images in a ConstraintLayout Flow. addPhoto checks permissions and then calls addPhotoImpl,
 * which stores the item index and temp media file in companion fields. The launchers' result
 * handlers can read these after the external app returns. saveToBundle and restoreFromBundle carry
 * these two fields across activity recreation. cleanup deletes the temp file once it is no longer
 * needed.
 */
package ru.beltarel.agrohistory.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.widget.ImageView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.constraintlayout.helper.widget.Flow
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import java.io.File
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.GlideApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.obj.EntityWithMedia

class PhotoPicker {
  /**
   * Launches the system video recorder with the target Uri as EXTRA_OUTPUT and reports only
   * whether the result code was RESULT_OK.
   */
  class TakeVideoContract : ActivityResultContract<Uri, Boolean>() {
    override fun createIntent(context: Context, input: Uri): Intent {
      return Intent(MediaStore.ACTION_VIDEO_CAPTURE)
        .putExtra(MediaStore.EXTRA_OUTPUT, input)
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Boolean =
      resultCode == Activity.RESULT_OK

    /**
     * Returning null means there is never a shortcut result, so the capture activity is always
     * started.
     */
    override fun getSynchronousResult(context: Context, input: Uri): SynchronousResult<Boolean>? {
      return null
    }
  }

  companion object {
    val TAG = PhotoPicker::class.simpleName
    const val PHOTO_SOURCE_GALLERY = 0
    const val PHOTO_SOURCE_CAMERA = 1
    const val VIDEO_SOURCE_CAMERA = 2
    const val PHOTO_SOURCE_GALLERY_PHOTO_ONLY = 3

    /**
     * Shared, process-wide state set before each launch. -1 is the value before any launch and the
     * default on restore.
     */
    var itemIndex: Int = -1
    var tmpMediaFile: File? = null

    fun addPhoto(
      itemIndex: Int, source: Int,
      cameraLauncher: ActivityResultLauncher<Uri>?,
      videoLauncher: ActivityResultLauncher<Uri>?,
      galleryLauncher: ActivityResultLauncher<String>?,
      onLaunched: ((File?) -> Unit)? = null
    ) {
      // Permission request codes: 2 - storage, 5 - camera, 6 - camera and microphone
      val ok = when (source) {
        // The lambda also runs addPhotoImpl. It is handed to U.checkPermissions together with the
        // request code and message for this source.
        PHOTO_SOURCE_GALLERY -> U.checkPermissions(
          AgrohistoryApp.mainActivity as Activity,
          2,
          { addPhotoImpl(itemIndex, source, cameraLauncher, videoLauncher, galleryLauncher, onLaunched) },
          AgrohistoryApp.getStringRes(R.string.storage_permission_needed)
        )
        PHOTO_SOURCE_CAMERA -> U.checkPermissions(
          AgrohistoryApp.mainActivity as Activity,
          5,
          { addPhotoImpl(itemIndex, source, cameraLauncher, videoLauncher, galleryLauncher, onLaunched) },
          AgrohistoryApp.getStringRes(R.string.camera_permission_needed)
        )
        VIDEO_SOURCE_CAMERA -> U.checkPermissions(
          AgrohistoryApp.mainActivity as Activity,
          6,
          { addPhotoImpl(itemIndex, source, cameraLauncher, videoLauncher, galleryLauncher, onLaunched) },
          AgrohistoryApp.getStringRes(R.string.camera_and_mic_permission_needed)
        )
        else -> true
      }
      // The launch runs here only when the check returned true. Sources other than the three above
      // always reach this with true.
      if (ok) {
        addPhotoImpl(itemIndex, source, cameraLauncher, videoLauncher, galleryLauncher, onLaunched)
      }
    }

    private fun addPhotoImpl(
      itemIndex: Int, source: Int,
      cameraLauncher: ActivityResultLauncher<Uri>?,
      videoLauncher: ActivityResultLauncher<Uri>?,
      galleryLauncher: ActivityResultLauncher<String>?,
      onLaunched: ((File?) -> Unit)?
    ) {
      try {
        // Stored before launching, so whoever handles the result can tell which item the media
        // belongs to.
        PhotoPicker.itemIndex = itemIndex

        // Gallery sources launch immediately with a MIME filter and yield null. Camera sources
        // create a fresh "tmp" file and yield the matching launcher, which is started below.
        val cameraIntent = when (source) {
          PHOTO_SOURCE_GALLERY -> {
            galleryLauncher?.launch("*/*")
            null
          }
          PHOTO_SOURCE_CAMERA, VIDEO_SOURCE_CAMERA -> {
            val isVideo = source == VIDEO_SOURCE_CAMERA
            tmpMediaFile = ImageUtil.createMediaFile(isVideo, "tmp")
            if (isVideo) videoLauncher else cameraLauncher
          }
          PHOTO_SOURCE_GALLERY_PHOTO_ONLY -> {
            galleryLauncher?.launch("image/*")
            null
          }
          else -> null
        }

        if (cameraIntent != null) {
          // tmpMediaFile was just set in the camera branch, the only branch that yields a non-null
          // launcher. The authority string must match the app's FileProvider declaration.
          val mediaUri = FileProvider.getUriForFile(AgrohistoryApp.context, "ru.beltarel.agrohistory.fileprovider", tmpMediaFile!!)
          mediaUri?.let { cameraIntent.launch(it) }
        }
        // Called for every source. For gallery picks it passes whatever tmpMediaFile already
        // holds, possibly null or a file from an earlier camera launch.
        onLaunched?.invoke(tmpMediaFile)
      } catch (e: Exception) {
        e.printStackTrace()
      }
    }

    /**
     * Deletes the file but leaves the field set, so saveToBundle would still store its path.
     */
    fun cleanup() {
      if (tmpMediaFile?.exists() == true) {
        tmpMediaFile?.delete()
      }
    }

    fun displayImages(
      entity: EntityWithMedia,
      flow: Flow,
      imageView1: ImageView,
      imageView2: ImageView,
      imageView3: ImageView,
      imageView4: ImageView
    ) {
      // With exactly one image, the first view takes the Flow's width. Otherwise width 0 (match
      // constraint) lets the Flow size it alongside the others.
      val lp = imageView1.layoutParams as ConstraintLayout.LayoutParams
      if (entity.images.size == 1) {
        lp.width = flow.layoutParams.width
      } else {
        if (lp.width != 0) {
          lp.width = 0
          imageView1.invalidate()
        }
      }
      imageView1.layoutParams = lp

      // Removing all four and re-adding the first min(size, 4) in order keeps the Flow's
      // references in image order. With 2 images, only views 1 and 2 are added; images past the
      // fourth are not shown.
      flow.removeView(imageView1)
      flow.removeView(imageView2)
      flow.removeView(imageView3)
      flow.removeView(imageView4)
      if (entity.images.size >= 1) flow.addView(imageView1)
      if (entity.images.size >= 2) flow.addView(imageView2)
      if (entity.images.size >= 3) flow.addView(imageView3)
      if (entity.images.size >= 4) flow.addView(imageView4)

      if (entity.images.size >= 4) loadImageWithThumbnail(entity.images[3], imageView4)
      if (entity.images.size >= 3) loadImageWithThumbnail(entity.images[2], imageView3)
      if (entity.images.size >= 2) loadImageWithThumbnail(entity.images[1], imageView2)
      if (entity.images.size >= 1) loadImageWithThumbnail(entity.images[0], imageView1)

      flow.invalidate()
    }

    /**
     * Prefers the 100-size thumbnail derived from the source Uri when that file exists, and
     * otherwise loads the full source file. Both are center-cropped.
     */
    private fun loadImageWithThumbnail(imageInfo: ImageInfo, view: ImageView) {
      val thumbnailFileUri = Uri.parse(ImageUtil.getThumbFileName(imageInfo.absoluteSourceFileUri.toString(), 100))
      val file = File(thumbnailFileUri.path ?: "")
      if (file.exists()) {
        GlideApp.with(view.context).load(thumbnailFileUri).centerCrop().into(view)
      } else {
        GlideApp.with(view.context).load(imageInfo.absoluteSourceFileUri).centerCrop().into(view)
      }
    }

    fun saveToBundle(bundle: Bundle) {
      bundle.putInt("photoPicker_itemIndex", itemIndex)
      bundle.putSerializable("photoPicker_tmpMediaFile", tmpMediaFile)
    }

    fun restoreFromBundle(bundle: Bundle) {
      itemIndex = bundle.getInt("photoPicker_itemIndex", -1)
      tmpMediaFile = bundle.getSerializable("photoPicker_tmpMediaFile") as File?
    }
  }
}
