/*
 * Shows fitan tasks in a RecyclerView, narrowing the given list in two stages. The mode chosen at
 * construction cuts values down to tasks performed by or authored by the current user, in init and
 * again in setData. The status and field filters then rebuild filteredValues from values in
 * performFiltering, which also sorts by deadline and refreshes the list. Each row is coloured by
 * overdue state and status and opens the task screen on click, while its fitans link opens the
 * first linked analysis.
 */
package ru.beltarel.agrohistory.frg.fitoanalyze.task

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.roundToInt
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.databinding.FitanTaskListItemBinding
import ru.beltarel.agrohistory.frg.fitoanalyze.FitAnAddFragment
import ru.beltarel.agrohistory.obj.FitanTask
import ru.beltarel.agrohistory.obj.Fitoanalyze
import ru.beltarel.agrohistory.util.U

/**
 * values holds the tasks left after the mode filter and is the source for every status and field
 * filter; compactMode is copied into each row binding when the row is created.
 */
class FitanTasksAdapter
    constructor(
        private var values: List<FitanTask>,
        private val mode: Int,
        private val compactMode : Boolean = false) :
    RecyclerView.Adapter<FitanTasksAdapter.ViewHolder>() {

    // mode is compared against the MODE values; status filter lists hold FILTER values, and
    // performFiltering treats a list of exactly four entries the same as an empty one, meaning no
    // status filtering.
    companion object {
        const val MODE_ALL = 0
        const val MODE_FOR_ME = 1
        const val MODE_BY_ME = 2

        const val FILTER_OPEN = 1
        const val FILTER_RUNNING = 2
        const val FILTER_OVERDUE = 3
        const val FILTER_CLOSED = 4
    }

    // Called on a row click, after the task screen has been requested, with that row's task.
    var onItemSelected: ((FitanTask) -> Unit)? = null

    // toMutableSet keeps insertion order, so the deadline sort made in performFiltering survives,
    // and a task matching two status groups is kept once.
    private var filteredValues = this.values.toMutableSet()

    private var currentStatusFilter = listOf<Int>()
    private var currentFieldFilter = listOf<String>()

    // The mode filter runs first so the status filter works on the narrowed list; the status
    // filter is still empty here, so every remaining task is shown.
    init {
        when (mode) {
            MODE_FOR_ME -> filterByPerformer(AgrohistoryApp.currentUser.userId)
            MODE_BY_ME -> filterByAuthor(AgrohistoryApp.currentUser.userId)
        }
        filterByStatus(currentStatusFilter)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = FitanTaskListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        binding.compactMode = compactMode
        binding.lifecycleOwner = parent.findViewTreeLifecycleOwner()
        binding.root.setOnClickListener {
            binding.fitanTask?.let {
                AgrohistoryApp.mainActivity?.apply {
                    setCurrentFragment(FitanTaskFragment.newInstance(it.id), true, null)
                }
            }
            onItemSelected?.invoke(binding.fitanTask!!)
        }
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The set is copied to a list on each bind, so position indexes the deadline-sorted order.
        holder.bind(filteredValues.toList()[position])
    }

    override fun getItemCount(): Int = filteredValues.size

    class ViewHolder(private val binding: FitanTaskListItemBinding) :
            RecyclerView.ViewHolder(binding.root) {

        // The fitans this row observes for its link, so a rebind stops observing the previous task's.
        private var observedFitans: LiveData<List<Fitoanalyze>>? = null
        private var fitansObserver: Observer<List<Fitoanalyze>>? = null

        fun bind(fitanTask: FitanTask) {

            binding.fitanTask = fitanTask
            // Overdue takes priority: an overdue task with status 1 is drawn red, not in the
            // accent colour.
            binding.color = when {
                fitanTask.isOverdue -> android.R.color.holo_red_light
                else -> when (fitanTask.getStatus()) {
                    0 -> R.color.colorPrimary
                    1 -> R.color.colorAccent
                    else -> R.color.textColorDark
                }
            }
            // Compact rows get 8dp vertical padding and 12sp text on all five text views.
            if (binding.compactMode == true) {
                binding.fitanTaskListItemLayout.setPadding(0, U.dp2px(8f).roundToInt(),
                    0, U.dp2px(8f).roundToInt())
                binding.tvTaskListItemFieldName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                binding.tvTaskListItemDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                binding.tvTaskListItemCreationInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                binding.tvTaskListItemPerformer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                binding.tvTaskListItemDeadline.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            }
            // Without a lifecycle owner no observer is attached, so this bind sets no click
            // listener on the fitans link.
            binding.lifecycleOwner?.let { lo ->
                val l = fitanTask.fitans
                // The old observer is removed first; otherwise a recycled row would keep receiving
                // the previous task's analyses and reset the link to open them.
                fitansObserver?.let { observedFitans?.removeObserver(it) }
                observedFitans = l
                fitansObserver = Observer<List<Fitoanalyze>> { fitans ->
                    binding.tvTaskListItemFitans.setOnClickListener {
                        // An empty analysis list leaves the link doing nothing on click.
                        fitans.firstOrNull()?.let {
                            AgrohistoryApp.mainActivity?.apply {
                                setCurrentFragment(
                                    FitAnAddFragment.newInstance(
                                        1, it,
                                        null, null, false, false
                                    ),
                                    true,
                                    null
                                )
                            }
                        }
                    }
                }.also { l.observe(lo, it) }
            }
            binding.executePendingBindings()
        }
    }

    // Returns a copy in the displayed, deadline-sorted order.
    fun getData() = filteredValues.toList()
    // The mode filter is reapplied to the new data, and the current status and field filters are
    // both kept because performFiltering applies them together.
    fun setData(data: List<FitanTask>) {
        this.values = data
        when (mode) {
            MODE_FOR_ME -> filterByPerformer(AgrohistoryApp.currentUser.userId)
            MODE_BY_ME -> filterByAuthor(AgrohistoryApp.currentUser.userId)
        }
        filterByStatus(currentStatusFilter)
        notifyDataSetChanged()
    }

    // Both mode filters overwrite values, so tasks removed here cannot return without setData.
    private fun filterByPerformer(performerId: String) {
        values = values.filter { f -> f.performerId == performerId }
    }

    private fun filterByAuthor(authorId: String) {
        values = values.filter { f -> f.authorId == authorId }
    }

    fun filterByStatus(filter: List<Int>) {
        currentStatusFilter = filter
        performFiltering()
    }

    fun filterByField(filter: List<String>) {
        currentFieldFilter = filter
        performFiltering()
    }

    private fun performFiltering() {
        // For filter [1, 3], the result is status-0 tasks that are not overdue plus every overdue
        // task, whatever its status.
        if (currentStatusFilter.isNotEmpty() && currentStatusFilter.size != 4) {
            filteredValues = mutableSetOf()
            if (currentStatusFilter.contains(FILTER_OPEN)) {
                filteredValues.addAll(values.filter { t -> t.getStatus() == 0 && !t.isOverdue })
            }
            if (currentStatusFilter.contains(FILTER_RUNNING)) {
                filteredValues.addAll(values.filter { t -> t.getStatus() == 1 && !t.isOverdue })
            }
            if (currentStatusFilter.contains(FILTER_OVERDUE)) {
                filteredValues.addAll(values.filter { t -> t.isOverdue })
            }
            if (currentStatusFilter.contains(FILTER_CLOSED)) {
                filteredValues.addAll(values.filter { t -> t.getStatus() == 2 })
            }
        } else {
            filteredValues = values.toMutableSet()
        }
        // A task whose field id has no cropfield in the cache is dropped while any field filter is
        // active.
        if (currentFieldFilter.isNotEmpty()) {
            filteredValues = filteredValues.filter { fitanTask -> AgrohistoryApp.objectsCache.getCropfieldByFeatureId(fitanTask.fieldId)?.let { field ->
                currentFieldFilter.contains(field.cropfieldId)
            } ?: false }.toMutableSet()
        }
        // Tasks with equal deadLine keep their earlier relative order, because sortedBy is stable.
        filteredValues = filteredValues.sortedBy { it.deadLine }.toMutableSet()
        notifyDataSetChanged()
    }
}
