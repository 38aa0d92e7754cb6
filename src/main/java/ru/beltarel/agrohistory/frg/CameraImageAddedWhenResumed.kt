/*
 * Waits until the fragment is resumed, then appends a camera image to the photo list adapter,
 * mirrors the adapter's images into the view model, hides the empty-list label and logs the count.
 */
package ru.beltarel.agrohistory.frg

import android.util.Log
import android.view.View
import androidx.lifecycle.whenResumed
import ru.beltarel.agrohistory.commons.ImageListAdapter
import ru.beltarel.agrohistory.util.ImageInfo

internal suspend fun addCameraImageWhenResumed(fragment: AddItemFromDirFragment, image: ImageInfo) {
    // whenResumed suspends until the lifecycle reaches RESUMED and runs the block only while it
    // stays there.
    fragment.lifecycle.whenResumed {
        (fragment.binding.photosLayout.rvPhotos.adapter as? ImageListAdapter)?.let { iAdapter ->
            iAdapter.addImage(image)
            fragment.vm.images = iAdapter.images
        }
        // Runs even when the cast above matched nothing.
        fragment.binding.photosLayout.tvNoPhotos.visibility = View.GONE
        Log.i(
            AddItemFromDirFragment.TAG,
            "Fitoanalyze result item photo/video added. Count: ${fragment.binding.photosLayout.rvPhotos.adapter?.itemCount}"
        )
    }
}
