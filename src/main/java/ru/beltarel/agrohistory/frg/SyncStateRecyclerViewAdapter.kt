/*
 * Turns a list of WorkManager WorkInfo records into rows that show an entity name plus a status
 * icon or a spinner. updateValues filters and sorts the incoming list, keeps it as a replaced
 * snapshot and redraws every row. onBindViewHolder derives each row's label from its tags in the
 * same way the sort does. It then chooses the icon, the tint and the visibility of the image and
 * progress bar from the work state.
 */
package ru.beltarel.agrohistory.frg

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkInfo
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.databinding.FragmentSyncStateListItemBinding

class SyncStateRecyclerViewAdapter : RecyclerView.Adapter<SyncStateRecyclerViewAdapter.ViewHolder>() {

    /**
     * Empty until updateValues is first called, so getItemCount returns 0 before that.
     */
    private var values: List<WorkInfo> = emptyList()

    fun updateValues(values: List<WorkInfo>) {
        // A record is kept only if it has a first tag and that tag does not contain "Dummy". A
        // record with no tags gives null == false, which is false, so it is dropped as well.
        this.values = values.filter {
            it.tags.firstOrNull()?.contains("Dummy") == false
        }.sortedBy {
            it.tags.filter {
                !it.contains("EntitySyncWorker")
            }.firstOrNull() ?: "?"
        }
        // No diffing is done, so every visible row is rebound.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(FragmentSyncStateListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = values[position]
        holder.entityName.text = item.tags.filter {
            !it.contains("EntitySyncWorker")
        }.firstOrNull() ?: "?"

        // Each branch sets the visibility of both the image and the progress bar. Holders are
        // recycled, so a value left unset would keep the state of the previous row.
        when (item.state) {
            WorkInfo.State.SUCCEEDED -> {
                holder.entityStateProgress.visibility = View.GONE
                holder.entityStateImage.setImageResource(R.drawable.ic_done_black_24dp)
                holder.entityStateImage.imageTintList = ColorStateList.valueOf(AgrohistoryApp.getColorRes(R.color.colorPrimary))
                holder.entityStateImage.visibility = View.VISIBLE
            }

            WorkInfo.State.BLOCKED,
            WorkInfo.State.ENQUEUED -> {
                holder.entityStateProgress.visibility = View.GONE
                holder.entityStateImage.setImageResource(R.drawable.ic_time)
                holder.entityStateImage.imageTintList = ColorStateList.valueOf(AgrohistoryApp.getColorRes(R.color.iconColor))
                holder.entityStateImage.visibility = View.VISIBLE
            }

            WorkInfo.State.FAILED -> {
                holder.entityStateProgress.visibility = View.GONE
                // A failure that carries "error_text" in its output shows a red error icon.
                // Without it, the row shows the same clock icon as waiting work.
                if (item.outputData.getString("error_text") != null) {
                    holder.entityStateImage.setImageResource(R.drawable.ic_error_outline_black_24dp)
                    holder.entityStateImage.imageTintList = ColorStateList.valueOf(
                        AgrohistoryApp.getColorRes(android.R.color.holo_red_light)
                    )
                } else {
                    holder.entityStateImage.setImageResource(R.drawable.ic_time)
                    holder.entityStateImage.imageTintList = ColorStateList.valueOf(AgrohistoryApp.getColorRes(R.color.iconColor))
                }
                holder.entityStateImage.visibility = View.VISIBLE
            }

            WorkInfo.State.RUNNING -> {
                holder.entityStateImage.visibility = View.GONE
                holder.entityStateProgress.visibility = View.VISIBLE
            }

            else -> {
                // The remaining state, CANCELLED, hides both indicators and leaves only the name.
                holder.entityStateImage.visibility = View.GONE
                holder.entityStateProgress.visibility = View.GONE
            }
        }
    }

    override fun getItemCount(): Int = values.size

    /**
     * Takes the three views from the binding once, so binding does not look them up again.
     */
    inner class ViewHolder(binding: FragmentSyncStateListItemBinding) : RecyclerView.ViewHolder(binding.root) {
        val entityName: TextView = binding.tvSyncEntityName
        val entityStateImage: ImageView = binding.ivSyncEntityState
        val entityStateProgress: ProgressBar = binding.pbSyncEntityState

        override fun toString(): String {
            // Appends the displayed name to the default description.
            return super.toString() + " '" + entityName.text + "'"
        }
    }
}
