/*
 * Shows paged quality evaluation records in a RecyclerView, one data-bound item layout per row.
 * The paging adapter passes each loaded item to its view holder. The holder sets the bound
 * variable, tints the row by status, and uses Glide to show a thumbnail of the first photo and the
 * first video. Tapping a row opens that record in the evaluation form through the main activity.
 * DiffUtil treats rows with the same id as the same row, and rows that are equal as unchanged.
 */
package ru.beltarel.agrohistory.frg.quality

import android.annotation.SuppressLint
import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import java.io.File

import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.GlideApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.databinding.QualityEvaluationListItemBinding
import ru.beltarel.agrohistory.obj.QualityEvaluationVisualData
import ru.beltarel.agrohistory.util.ImageInfo
import ru.beltarel.agrohistory.util.ImageUtil

class QualityEvaluationListAdapter : PagingDataAdapter<QualityEvaluationVisualData,
        QualityEvaluationListAdapter.QualityEvaluationViewHolder>(DIFF_CALLBACK) {

    override fun onBindViewHolder(holder: QualityEvaluationViewHolder, position: Int) {
        // getItem returns null for a position whose page is not loaded yet; binding is then
        // skipped and the holder keeps whatever it showed before.
        val qualityEvaluationItem = getItem(position)
        qualityEvaluationItem?.also {
            holder.bind(qualityEvaluationItem)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QualityEvaluationViewHolder {
        val viewBinding =
                QualityEvaluationListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return QualityEvaluationViewHolder(viewBinding)
    }

    class QualityEvaluationViewHolder(private val binding: QualityEvaluationListItemBinding) :
            RecyclerView.ViewHolder(binding.root) {

        fun bind(qualityEvaluation: QualityEvaluationVisualData) {
            binding.qe = qualityEvaluation
            binding.ivQeListItemPhotos.clipToOutline = true

            // Status ids other than 0 and 3 get the highlight colour, for example statusId 1 gives
            // barcode_reticle_stroke. Both branches set a colour, so a recycled row never keeps
            // the previous item's tint.
            if ((qualityEvaluation.statusId != 0) && (qualityEvaluation.statusId != 3)) {
                binding.qualityContainer.setBackgroundColor(binding.root.context.resources.getColor(R.color.barcode_reticle_stroke, null))
            } else {
                binding.qualityContainer.setBackgroundColor(binding.root.context.resources.getColor(R.color.background_item_quality_color, null))
            }

            // Clearing first cancels any pending Glide load on this recycled view, so the previous
            // item's image cannot arrive after this bind. If the new item has no usable photo, the
            // view stays empty.
            GlideApp.with(binding.ivQeListItemPhotos.context).clear(binding.ivQeListItemPhotos)
            // Prefer the cached thumbnail, fall back to the non-empty source file
            if (qualityEvaluation.getPhotosCount() >= 1) {
                // The thumbnail path comes from the first photo's source URI via
                // ImageUtil.getThumbFileName with size argument 100.
                val thumbUrl: Uri = Uri.parse(
                    ImageUtil.getThumbFileName(
                        (qualityEvaluation.photos[0] as ImageInfo)
                            .absoluteSourceFileUri.toString(),
                        100
                    )
                )
                // A URI without a path becomes File(""), which does not exist, so control falls
                // through to the source-file check.
                if (File(thumbUrl.path ?: "").exists()) {
                    GlideApp.with(binding.ivQeListItemPhotos.context)
                        .load(thumbUrl)
                        .centerCrop()
                        .into(binding.ivQeListItemPhotos)
                } else if (File((qualityEvaluation.photos[0] as ImageInfo)
                        .absoluteSourceFileUri?.path ?: "").exists()
                    && File((qualityEvaluation.photos[0] as ImageInfo)
                        .absoluteSourceFileUri?.path ?: "")
                        .length() > 0
                ) {
                    GlideApp.with(binding.ivQeListItemPhotos.context)
                        .load((qualityEvaluation.photos[0] as ImageInfo).absoluteSourceFileUri)
                        .centerCrop()
                        .into(binding.ivQeListItemPhotos)
                }
            }

            // The video slot repeats the photo steps for the first video: clip, clear, then the
            // thumbnail first and the non-empty source file second.
            binding.ivQeListItemVideos.clipToOutline = true
            GlideApp.with(binding.ivQeListItemVideos.context).clear(binding.ivQeListItemVideos)

            if (qualityEvaluation.getVideosCount() >= 1) {
                val thumbUrl: Uri = Uri.parse(
                    ImageUtil.getThumbFileName(
                        (qualityEvaluation.videos[0] as ImageInfo)
                            .absoluteSourceFileUri.toString(),
                        100
                    )
                )
                if (File(thumbUrl.path ?: "").exists()) {
                    GlideApp.with(binding.ivQeListItemVideos.context)
                        .load(thumbUrl)
                        .centerCrop()
                        .into(binding.ivQeListItemVideos)
                } else if (File((qualityEvaluation.videos[0] as ImageInfo).absoluteSourceFileUri
                        ?.path ?: "").exists()
                    && File((qualityEvaluation.videos[0] as ImageInfo).absoluteSourceFileUri
                        ?.path ?: "").length() > 0
                ) {
                    GlideApp.with(binding.ivQeListItemVideos.context)
                        .load((qualityEvaluation.videos[0] as ImageInfo).absoluteSourceFileUri)
                        .centerCrop()
                        .into(binding.ivQeListItemVideos)
                }
            }

            // The form opens with first argument 1 and this record's id. The list fragment's add
            // button passes 0 and no id instead.
            binding.root.setOnClickListener {
                AgrohistoryApp.mainActivity?.setCurrentFragment(
                    QualityEvaluationAddFragment
                        .newInstance(1, qualityEvaluation.id, null),
                    true,
                    null
                )
            }

            // Applies the new qe value at once, so the row has this item's data before
            // RecyclerView measures it rather than on the next frame.
            binding.executePendingBindings()
        }
    }

    companion object {
        private val TAG = this::class.simpleName

        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<QualityEvaluationVisualData>() {

            // Matching ids mean the same row, which lets DiffUtil report moves and in-place
            // changes instead of remove-and-insert.
            override fun areItemsTheSame(
                oldItem: QualityEvaluationVisualData,
                newItem: QualityEvaluationVisualData
            ) = oldItem.id == newItem.id

            // Content equality relies on QualityEvaluationVisualData's equals. A true result skips
            // the rebind of an unchanged row.
            @SuppressLint("DiffUtilEquals")
            override fun areContentsTheSame(
                oldItem: QualityEvaluationVisualData,
                newItem: QualityEvaluationVisualData
            ) = oldItem == newItem
        }
    }
}
