/*
 * Glide listener for a field map image downloaded as a file: on success it copies the download to
 * a fixed destination and loads that copy into the map ImageView, and on failure it only records
 * the error.
 */
package ru.beltarel.agrohistory.frg.cropfield

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.File
import ru.beltarel.agrohistory.GlideApp
import ru.beltarel.agrohistory.util.U

internal class FieldImageRequestListener(private val destFile: File, private val fragment: CropfieldCardFragment) :
    RequestListener<File> {
    /**
     * Returning true marks the failure as handled, so Glide does not pass it on to the target.
     */
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<File>, isFirstResource: Boolean): Boolean {
        e?.let { FirebaseCrashlytics.getInstance().recordException(it) }
        return true
    }

    override fun onResourceReady(resource: File, model: Any, target: Target<File>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
        try {
            // Keep the downloaded image at its permanent location, show it, then drop the temporary file
            U.copyFile(resource, destFile)
            GlideApp.with(fragment).load(destFile).into(fragment.binding.layoutFieldImage.ivFieldMap)
            resource.delete()
        } catch (e: Exception) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        // True keeps Glide from delivering the file to the target; the ImageView is fed by the
        // separate load of destFile.
        return true
    }
}
