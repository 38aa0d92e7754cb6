/*
 * Shows a list of ImageInfo entries in a RecyclerView. Each row loads a thumbnail into its image
 * view, and tapping a row opens a GalleryFragment over the whole list. The adapter owns the list
 * passed to it: addImage appends to it and notifies the RecyclerView. onBindViewHolder hands each
 * item and its position to the holder, which reads the adapter's images again on click.
 */
package ru.beltarel.agrohistory.commons

import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.GlideApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.databinding.ImageHorizontalListItemBinding
import ru.beltarel.agrohistory.frg.GalleryFragment
import ru.beltarel.agrohistory.util.ImageInfo
import ru.beltarel.agrohistory.util.ImageUtil

class ImageListAdapter(val images: ArrayList<ImageInfo>) : RecyclerView.Adapter<ImageListAdapter.ImageListViewHolder>() {

    class ImageListViewHolder(private val binding: ImageHorizontalListItemBinding, private val parentAdapter: ImageListAdapter) : RecyclerView.ViewHolder(binding.root) {

        fun bind(imageInfo: ImageInfo, position: Int) {
            val uri = Uri.parse(ImageUtil.getThumbFileName(imageInfo.absoluteSourceFileUri.toString(), 100))
            // A URI with no path gives an empty File name, so exists() is false and the source URI
            // is loaded instead of the derived thumbnail name.
            val file = File(uri.path ?: "")
            if (file.exists()) {
                // Both branches need AgrohistoryApp.mainActivity to be non-null, and both show
                // R.drawable.no_photos until the load finishes.
                GlideApp.with(AgrohistoryApp.mainActivity!!).load(uri).placeholder(R.drawable.no_photos).into(binding.ivImage)
            } else {
                GlideApp.with(AgrohistoryApp.mainActivity!!).load(imageInfo.absoluteSourceFileUri).placeholder(R.drawable.no_photos).into(binding.ivImage)
            }

            binding.root.setOnClickListener {
                val fragment = GalleryFragment()
                fragment.setImages(parentAdapter.images)
                // The tapped item is looked up by the position captured when the row was bound.
                fragment.setCurrentItem(parentAdapter.images.get(position))
                AgrohistoryApp.mainActivity?.setCurrentFragment(fragment, true, null)
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageListViewHolder {
        val binding: ImageHorizontalListItemBinding = ImageHorizontalListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        // Clips the loaded image to the image view's outline.
        binding.ivImage.clipToOutline = true
        return ImageListViewHolder(binding, this)
    }

    override fun onBindViewHolder(holder: ImageListViewHolder, position: Int) {

        val item = images.get(position)
        holder.bind(item, position)
    }

    override fun getItemCount(): Int {
        return images.size
    }

    /**
     * Добавляет фотографию в галерею
     */
    fun addImage(imageInfo: ImageInfo) {
        images.add(imageInfo)
        // The new item sits at the end, so with three images the insertion is reported at index 3.
        notifyItemInserted(images.size - 1)
    }

}
