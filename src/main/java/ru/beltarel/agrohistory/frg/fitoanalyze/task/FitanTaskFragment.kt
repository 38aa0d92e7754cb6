/*
 * Shows one fitoanalyze task, loaded from the local database by the id passed in the arguments,
 * together with its details, status and the buttons that move it through its statuses. onCreate
 * reads the id. onViewCreated shows a loading state and observes the task's LiveData. While the
 * task is missing, it queues a one-off server sync of fitan tasks and shows a failure message if
 * that sync fails. Once a task arrives, displayTask fills the views and wires the buttons. Each
 * button that changes status calls setStatus, refreshes the buttons and the status label, and
 * queues SyncFitanTasks.sendNewTasks under the "fitan_tasks" tag.
 */
package ru.beltarel.agrohistory.frg.fitoanalyze.task

import android.os.Bundle
import android.text.Html
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.AgrohistoryApp.Companion.getColorRes
import ru.beltarel.agrohistory.AgrohistoryApp.Companion.getStringRes
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.databinding.FragmentFitanTaskBinding
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.frg.fitoanalyze.FitAnAddFragment
import ru.beltarel.agrohistory.net.BackgroundSyncer
import ru.beltarel.agrohistory.net.ServerSync
import ru.beltarel.agrohistory.net.SyncFitanTasks
import ru.beltarel.agrohistory.obj.FitanTask
import ru.beltarel.agrohistory.obj.Fitoanalyze
import ru.beltarel.agrohistory.util.toDateString
import ru.beltarel.agrohistory.util.toDateTimeString

class FitanTaskFragment : Fragment() {

    companion object {
        /**
         * The id is stored under ARG_TASK_ID. onCreate requires these arguments, so a fragment
         * created without this factory throws in onCreate.
         */
        fun newInstance(fitanTaskId: String) = FitanTaskFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_TASK_ID, fitanTaskId)
            }
        }

        private const val ARG_TASK_ID = "fitanTask"
    }

    /**
     * Set once in onCreate and used as the key for the DAO query in onViewCreated.
     */
    private lateinit var fitanTaskId: String

    private var _binding: FragmentFitanTaskBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView, because _binding is null outside that
     * window and the !! would then throw.
     */
    private val binding get() = _binding!!

    /**
     * Holds the last non-null task the DAO emitted. The sync callback reads it so that a failed
     * sync does not replace a task that is already shown with the failure message.
     */
    var currentTask: FitanTask? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val arguments = this.requireArguments()
        // The !! throws if the argument was never put.
        fitanTaskId = arguments.getString(ARG_TASK_ID)!!
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // This is a generic title. The observer replaces it with the full header, including the
        // field name, once the task loads.
        AgrohistoryApp.mainActivity?.setTitle(getStringRes(R.string.task_header))

        _binding = FragmentFitanTaskBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        AgrohistoryApp.mainActivity?.setToolbar(null)
        // With a null task and isLoading true, only the progress bar is visible.
        displayTask(null, true)

        val viewScope = viewLifecycleOwner.lifecycleScope
        val dao = AppDb.getInstance().DAO()
        // Observed with viewLifecycleOwner, so emissions stop once the view is destroyed.
        val data = dao.loadFitanTaskAsync(fitanTaskId)
        data.observe(viewLifecycleOwner) {
            if(it == null) {
                // The sync is queued only when BackgroundSyncer reports no general activity and no
                // "display_task" activity, so repeated null emissions do not stack up syncs.
                if (!BackgroundSyncer.isActive() && !BackgroundSyncer.isActive("display_task")) {
                    BackgroundSyncer.enqueueSync(
                        {
                            try {
                                // Any exception from the sync becomes a false result, which the
                                // completion callback below turns into the failed state.
                                ServerSync.run(
                                    null,
                                    arrayListOf(
                                        SyncFitanTasks()
                                    )
                                )

                                return@enqueueSync true
                            } catch (e: Exception) {
                                return@enqueueSync false
                            }
                        },
                        "display_task",
                        lifecycleScope,
                        1,
                        null
                    ) {
                        // Runs only for a failed sync while no task has ever arrived. Launching
                        // through viewScope ties the UI update to the view's lifecycle, so it is
                        // dropped if the view is already gone.
                        if(!it && currentTask == null) {
                            viewScope.launch(Dispatchers.Main) {
                                displayTask(null, false)
                            }
                        }
                    }
                }
            } else {
                currentTask = it
                AgrohistoryApp.mainActivity?.setTitle(getStringRes(R.string.task_header_full, it.getFieldName()))
                displayTask(it, false)
            }
        }
    }

    /**
     * Maps the arguments to visibility. For example, (null, true) shows only the spinner, (null,
     * false) shows only the failure text, and a non-null task shows the content and all three
     * buttons. The buttons are then narrowed by setActionButtonsVisibility at the end.
     */
    fun displayTask(fitanTask: FitanTask?, isLoading: Boolean) {
        binding.svTaskParams.visibility = if(fitanTask != null) View.VISIBLE else View.GONE
        binding.fabStartTask.visibility = if(fitanTask != null) View.VISIBLE else View.GONE
        binding.fabFinishTask.visibility = if(fitanTask != null) View.VISIBLE else View.GONE
        binding.fabCreateFitan.visibility = if(fitanTask != null) View.VISIBLE else View.GONE
        binding.pbTaskLoading.visibility =
            if(isLoading && fitanTask == null) View.VISIBLE else View.GONE
        binding.tvTaskLoadingFailed.visibility =
            if(isLoading || fitanTask != null) View.GONE else View.VISIBLE

        // A null task stops here, before any task field is read.
        if(fitanTask == null) { return }
        displayStatus(fitanTask)

        val fitanLiveData = fitanTask.fitans
        // The fitoanalyze list text is shown only when the task has at least one fitoanalyze.
        fitanLiveData.observe(viewLifecycleOwner) { fitoanalyzes ->
            binding.tvTaskFitans.visibility =
                if(fitoanalyzes.isEmpty()) View.GONE else View.VISIBLE
            binding.tvTaskFitans.text = Html.fromHtml(
                getStringRes(R.string.fitan_task_list_fitan),
                Html.FROM_HTML_MODE_LEGACY
            )
            binding.tvTaskFitans.setOnClickListener {
                // Opens the first fitoanalyze in FitAnAddFragment with mode 1. firstOrNull makes a
                // click on an empty list do nothing.
                fitoanalyzes.firstOrNull()?.let { fitoanalyze ->
                    AgrohistoryApp.mainActivity?.setCurrentFragment(
                        FitAnAddFragment.newInstance(
                            1, fitoanalyze, null, null,
                            cropfieldIsReadonly = false,
                            isControlAct = false
                        ),
                        true,
                        null
                    )
                }
            }
        }

        binding.tvTaskAuthor.text = fitanTask.authorName
        binding.tvTaskCreationDate.text = fitanTask.createdAt.toDateTimeString()
        binding.tvTaskPerformer.text = fitanTask.performerName
        binding.tvTaskDeadline.text = fitanTask.deadLine.toDateString()
        binding.tvTaskTemplate.text = fitanTask.templateName
        // An overdue deadline gets red text.
        if(fitanTask.isOverdue) {
            binding.tvTaskDeadline.setTextColor(getColorRes(android.R.color.holo_red_light))
        }
        binding.tvTaskDescription.text = fitanTask.description

        // Builds one bullet line per parameter, then one line each for the disease, weed and
        // vermin flags. For example, two params with only isWeed set give three lines, each ending
        // in a newline.
        val parameters = SpannableStringBuilder("")
        fitanTask.params.forEach {
            parameters.append("• ").append(it.formattedName).append("\n")
        }
        if(fitanTask.isDisease) {
            parameters.append("• " + getStringRes(R.string.diseases_title) + "\n")
        }
        if(fitanTask.isWeed) {
            parameters.append("• " + getStringRes(R.string.weeds_title) + "\n")
        }
        if(fitanTask.isVermin) {
            parameters.append("• " + getStringRes(R.string.vermin_title) + "\n")
        }
        binding.tvTaskParameters.text = parameters

        // After confirmation, the task moves to status 1. The start button then hides, and finish
        // shows unless completion without a fitoanalyze is denied. The local change is sent with
        // up to 3 retries.
        binding.fabStartTask.setOnClickListener {
            AlertDialog.Builder(requireContext())
                .setMessage(R.string.task_run_question)
                .setCancelable(true)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    // status 1: running
                    fitanTask.setStatus(1)
                    setActionButtonsVisibility(fitanTask)
                    displayStatus(fitanTask)
                    BackgroundSyncer.enqueueSync(
                        {
                            SyncFitanTasks.sendNewTasks()
                        },
                        "fitan_tasks",
                        retriesCount = 3
                    )
                }
                .show()
        }

        // Status 2 makes setActionButtonsVisibility hide all three buttons, so a closed task
        // offers no further actions.
        binding.fabFinishTask.setOnClickListener {
            AlertDialog.Builder(requireContext())
                .setTitle(R.string.warning)
                .setMessage(R.string.task_finish_question)
                .setCancelable(true)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    // status 2: closed
                    fitanTask.setStatus(2)
                    setActionButtonsVisibility(fitanTask)
                    displayStatus(fitanTask)
                    BackgroundSyncer.enqueueSync(
                        {
                            SyncFitanTasks.sendNewTasks()
                        },
                        "fitan_tasks",
                        retriesCount = 3
                    )
                }
                .show()
        }

        // Opens the add screen in mode 0 with this task attached.
        binding.fabCreateFitan.setOnClickListener {
            val fragment = FitAnAddFragment.newInstance(
                0, null, fitanTask, null,
                cropfieldIsReadonly = false,
                isControlAct = false
            )
            AgrohistoryApp.mainActivity?.setCurrentFragment(fragment, true, null)

            // When the added fragment sets the "fitan_added" result, the task is closed and queued
            // for sending. This listener does not update this fragment's views itself.
            fragment.setFragmentResultListener("fitan_added") { _, _ ->
                // A fitoanalyze was added for the task: close it
                fitanTask.setStatus(2)
                BackgroundSyncer.enqueueSync(
                    {
                        SyncFitanTasks.sendNewTasks()
                    },
                    "fitan_tasks",
                    retriesCount = 3
                )
            }
        }

        // Must run last, because it overrides the blanket VISIBLE set at the top of this method.
        setActionButtonsVisibility(fitanTask)
    }

    /**
     * A user who is not the performer gets no buttons at all. For the performer, the create button
     * reads the finish button's visibility, so finish must be assigned before create. For example,
     * with adding enabled and status 0, the deny flag set gives start hidden, finish hidden and
     * create visible. With the flag clear, start is visible and finish and create are hidden.
     */
    private fun setActionButtonsVisibility(fitanTask: FitanTask) {
        val isPerformer = fitanTask.performerId == AgrohistoryApp.currentUser.userId
        if(!isPerformer) {
            binding.fabStartTask.visibility = View.GONE
            binding.fabFinishTask.visibility = View.GONE
            binding.fabCreateFitan.visibility = View.GONE
            return
        }

        // status: 0 = open, 1 = running, 2 = closed
        binding.fabStartTask.visibility =
            if(Fitoanalyze.addingEnabled() && fitanTask.getStatus() == 0 &&
                !AgrohistoryApp.currentUser.denyTaskCompletionWithoutFitan) View.VISIBLE else View.GONE
        binding.fabFinishTask.visibility =
            if(fitanTask.getStatus() == 1 &&
                !AgrohistoryApp.currentUser.denyTaskCompletionWithoutFitan) View.VISIBLE else View.GONE
        binding.fabCreateFitan.visibility =
            if(fitanTask.getStatus() != 2 && Fitoanalyze.addingEnabled() &&
                (binding.fabFinishTask.visibility == View.VISIBLE ||
                AgrohistoryApp.currentUser.denyTaskCompletionWithoutFitan)) View.VISIBLE else View.GONE
    }

    /**
     * Starts from the open text and primary color, so any status outside 0 to 2 shows as open.
     * Overdue appends a suffix and overrides the color with red. For example, status 1 when
     * overdue shows the running text followed by the overdue suffix, in red.
     */
    private fun displayStatus(fitanTask: FitanTask) {
        var statusString = getStringRes(R.string.task_status_open)
        var textColor = R.color.colorPrimary
        when(fitanTask.getStatus()) {
            0 -> statusString = getStringRes(R.string.task_status_open)
            1 -> {
                statusString = getStringRes(R.string.task_status_running)
                textColor = R.color.colorAccent
            }
            2 -> {
                statusString = getStringRes(R.string.task_status_closed)
                textColor = R.color.textColorDark
            }
        }
        if(fitanTask.isOverdue) {
            statusString += " (" + getStringRes(R.string.task_status_overdue) + ")"
            textColor = android.R.color.holo_red_light
        }
        binding.tvTaskStatus.text = statusString
        binding.tvTaskStatus.setTextColor(getColorRes(textColor))
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Clears the binding so that the destroyed view hierarchy is not kept. Later binding
        // access throws until a new view is created.
        _binding = null
    }
}
