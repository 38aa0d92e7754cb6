/*
 * Glide request listener for PictureDrawable loads. It sets the target ImageView's layer type on
 * success and resets it on failure. Both callbacks cast the target to ImageViewTarget, so it is
 * only usable with ImageView targets.
 */
package ru.beltarel.agrohistory.util

import android.graphics.drawable.PictureDrawable
import android.view.View
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.ImageViewTarget
import com.bumptech.glide.request.target.Target

// Switches the target view to a software layer so that SVG pictures render correctly
class SvgSoftwareLayerSetter : RequestListener<PictureDrawable> {
  /**
   * Resets to no layer, so a view that failed to load does not keep a software layer from an
   * earlier success.
   */
  override fun onLoadFailed(
    e: GlideException?, model: Any?, target: Target<PictureDrawable>,
    isFirstResource: Boolean
  ): Boolean {
    val view = (target as ImageViewTarget<*>).view
    view.setLayerType(View.LAYER_TYPE_NONE, null)
    // Returning false lets Glide continue its normal failure handling, such as showing an error
    // drawable.
    return false
  }

  override fun onResourceReady(
    resource: PictureDrawable, model: Any, target: Target<PictureDrawable>?,
    dataSource: DataSource, isFirstResource: Boolean
  ): Boolean {
    val view = (target as ImageViewTarget<*>).view
    view.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
    // Returning false lets Glide place the drawable into the view itself.
    return false
  }
}
