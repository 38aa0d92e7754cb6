/*
 * Waits until the fragment is resumed, then adds a gallery image to the photo list adapter, copies
 * the adapter's images into the view model, hides the empty-list label and logs the count.
 */
package ru.beltarel.agrohistory.frg

import android.util.Log
import android.view.View
import androidx.lifecycle.whenResumed
import ru.beltarel.agrohistory.commons.ImageListAdapter
import ru.beltarel.agrohistory.util.ImageInfo

internal suspend fun addGalleryImageWhenResumed(fragment: AddItemFromDirFragment, image: ImageInfo) {
    fragment.lifecycle.whenResumed {
        (fragment.binding.photosLayout.rvPhotos.adapter as ImageListAdapter).let { adapter ->
            adapter.addImage(image)
            // Keeps the view model's images equal to the adapter's list.
            fragment.vm.images = adapter.images
        }
        fragment.binding.photosLayout.tvNoPhotos.visibility = View.GONE
        Log.i(
            AddItemFromDirFragment.TAG,
            "Image uri added. Count: ${fragment.binding.photosLayout.rvPhotos.adapter?.itemCount}"
        )
    }
}
