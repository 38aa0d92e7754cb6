/*
 * Builds and saves field inspection tasks for several performers and crop fields at once. The
 * fragment wires its spinners, date picker and parameter checkboxes to the nested view model. Each
 * setter on that view model writes the new value straight into its SavedStateHandle, so choices
 * survive recreation of the view and of the process. When the user taps the Done menu item,
 * saveFitanTasks checks the selections and stores one task per allowed performer and field pair.
 * It then queues a background send of the new tasks and closes the screen.
 */
package ru.beltarel.agrohistory.frg.fitoanalyze.task

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import gr.caltalor.michaelprimez.searchablespinner.interfaces.OnItemSelectedListener
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.AgrohistoryApp.Companion.currentUser
import ru.beltarel.agrohistory.AgrohistoryApp.Companion.getStringRes
import ru.beltarel.agrohistory.AgrohistoryApp.Companion.isGardening
import ru.beltarel.agrohistory.AgrohistoryApp.Companion.objectsCache
import ru.beltarel.agrohistory.MainActivity
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.commons.SearchableSpinnerAdapter
import ru.beltarel.agrohistory.commons.adapters.CropfieldSpinnerAdapter
import ru.beltarel.agrohistory.commons.adapters.FitanTemplateSpinnerAdapter
import ru.beltarel.agrohistory.commons.adapters.UserSpinnerAdapter
import ru.beltarel.agrohistory.databinding.FitanTaskParamLayoutBinding
import ru.beltarel.agrohistory.databinding.FragmentFitanTaskAddBinding
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.net.BackgroundSyncer
import ru.beltarel.agrohistory.net.SyncFitanTasks
import ru.beltarel.agrohistory.obj.FitanParamWithValue
import ru.beltarel.agrohistory.obj.FitanTask
import ru.beltarel.agrohistory.obj.FitanTemplate
import ru.beltarel.agrohistory.obj.Fitoanalyze
import ru.beltarel.agrohistory.util.DateDialog
import ru.beltarel.agrohistory.util.U.generateNewGUID

class FitanTaskAddFragment : Fragment() {

    //region sources
    private var _binding: FragmentFitanTaskAddBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws,
     * because _binding is null there.
     */
    private val binding get() = _binding!!

    private val vm: FitanTaskAddFragmentViewModel by viewModels()
    //endregion

    companion object {
        @JvmStatic
        fun newInstance() = FitanTaskAddFragment()
    }

    //region overrides
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call onCreateOptionsMenu is not invoked, and the Done action that saves the
        // tasks would never appear.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        activity?.title = getStringRes(R.string.adding_fitan_task_title)
        _binding = FragmentFitanTaskAddBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The date comes from the view model, so a restored screen shows the deadline picked
        // earlier and not the default.
        binding.deadline = vm.deadline
        binding.tvTaskDeadline.setOnClickListener {
            // The callback updates both the view model and the bound deadline, so the saved value
            // and the shown value stay the same.
            DateDialog(context, vm.deadline, OffsetDateTime.now().toEpochSecond() * 1000,
                       0L) { date ->
                vm.deadline = date
                binding.deadline = date
            }
        }

        binding.spnTaskPerformer.setDialogMode(true)
        val usersList = objectsCache.usersList
        val usersAdapter =
            UserSpinnerAdapter.createInstance(usersList, getStringRes(R.string.performers),
                                              true)
        SearchableSpinnerAdapter.initSpinner(binding.spnTaskPerformer, usersAdapter)
        binding.spnTaskPerformer.setSelectedItem(-1)
        // Performer GUIDs are kept as one space-separated string. Splitting it here re-checks the
        // performers picked before recreation.
        usersAdapter.setCheckedItems(vm.selectedPerformers.split(" ").toTypedArray())
        binding.spnTaskPerformer.setOnItemSelectedListener(object : OnItemSelectedListener {
            override fun onItemSelected(
                view: View,
                position: Int,
                id: Long,
            ) {
                // The selection is read from the adapter's checked GUIDs, not from position, so
                // multi-select state is copied whole on each change.
                val selectedGUIDs =
                    (binding.spnTaskPerformer.adapter as UserSpinnerAdapter).checkedItemsGUIDs
                vm.selectedPerformers = selectedGUIDs.joinToString(" ")
            }

            override fun onNothingSelected() {}
        })

        // Clears the adapter checks, the stored string and the spinner position together, so the
        // UI and the saved state cannot drift apart.
        binding.ivClearTaskPerformer.setOnClickListener {
            val adapter = binding.spnTaskPerformer.adapter as UserSpinnerAdapter
            adapter.setCheckedItems(emptyArray())
            vm.selectedPerformers = ""
            binding.spnTaskPerformer.setSelectedItem(-1)
        }


        binding.spinTaskFields.setDialogMode(true)
        // The spinner is set up inside the callback because the listeners and the restored checks
        // need the adapter that this call creates.
        CropfieldSpinnerAdapter.initCropfieldSpinner(this, binding.spinTaskFields, null, "", null, true) { spinner ->
            (spinner.adapter as CropfieldSpinnerAdapter).nothingSelectedHint = getStringRes(R.string.cropfields)
            (spinner.adapter as CropfieldSpinnerAdapter).setCheckedItems(vm.selectedFields.split(" ").toTypedArray())
            spinner.setSelectedItem(-1)
            spinner.setOnItemSelectedListener(object : OnItemSelectedListener {
                override fun onItemSelected(
                    view: View,
                    position: Int,
                    id: Long,
                ) {
                    val selectedGUIDs =
                        (spinner.adapter as CropfieldSpinnerAdapter).checkedItemsGUIDs
                    vm.selectedFields = selectedGUIDs.joinToString(" ")
                }

                override fun onNothingSelected() {}
            })
            binding.ivClearTaskFields.setOnClickListener {
                val adapter = spinner.adapter as CropfieldSpinnerAdapter
                adapter.setCheckedItems(emptyArray())
                vm.selectedFields = ""
                spinner.setSelectedItem(-1)
            }
        }


        // Only template types the current user is allowed to use are loaded; the list is passed as
        // one joined string.
        val templates = AppDb.getInstance().DAO()
            .loadFitanTemplates(AgrohistoryApp.currentUser.allowedTemplateTypes.joinToString())
        FitanTemplateSpinnerAdapter.createInstance(templates).apply {
            // An extra first item means "no template". Its data is null, so selecting it yields a
            // null template, and every spinner position is one more than its index in templates.
            hasFirstItem = true
            firstItemText = getStringRes(R.string.no_template)
            firstItemData = null
        }.also { adapter ->
            binding.spinTaskTemplate.setDialogMode(true)
            binding.spinTaskTemplate.setEmptyView(
                View.inflate(AgrohistoryApp.mainActivity, R.layout.searchable_spinner_items_not_found, null))
            binding.spinTaskTemplate.adapter = adapter
            binding.spinTaskTemplate.setOnItemSelectedListener(object : OnItemSelectedListener {
                override fun onItemSelected(
                    view: View,
                    position: Int,
                    id: Long,
                ) {
                    val template =
                        ((binding.spinTaskTemplate.adapter.getItem(position)
                                as? FitanTemplateSpinnerAdapter.FitanTemplateSpinnerItem))?.data

                    // The parameter choices are reset only when the template id really changes.
                    // Restoring the same template after recreation fires this listener again but
                    // keeps the user's checks.
                    if (template?.id != vm.selectedTemplate) {
                        vm.selectedTemplate = template?.id
                        vm.selectedParams.clear()
                        vm.isDisease = false
                        vm.isWeed = false
                        vm.isVermin = false
                    }
                    // The grid is rebuilt on every selection, including a repeat of the current
                    // template, so it always matches the selected one.
                    addParamsToGrid(template)
                }

                override fun onNothingSelected() {

                }
            })
        }

        binding.gridTaskParams.columnCount = 1

        // Maps the saved template id to a spinner position, allowing for the extra first item. For
        // example, a match at index 2 selects position 3, while no match or no saved template
        // selects 0, the "no template" item.
        val selectedItem =
            templates.indexOfFirst { it.id == vm.selectedTemplate }.takeIf { it != -1 }?.plus(1) ?: 0
        binding.spinTaskTemplate.setSelectedItem(selectedItem)
    }

    private fun addParamsToGrid(template: FitanTemplate?) {

        // Inflates one checkbox row into the grid and sends its check changes to the listener. A
        // row either shows a real parameter or, when param is null, a fixed label from textId.
        fun addStandardParam(
            fragment: FitanTaskAddFragment,
            template: FitanTemplate?,
            checked: Boolean,
            param: FitanParamWithValue?,
            textId: Int?,
            listener: (Boolean) -> Unit,
        ) {
            FitanTaskParamLayoutBinding.inflate(fragment.layoutInflater, fragment.binding.gridTaskParams, false).also {
                fragment.binding.gridTaskParams.addView(it.root)
                it.cbFitanParam.setOnCheckedChangeListener { _, isChecked ->
                    listener(isChecked)
                }
                it.template = template
                it.checked = checked
                param?.let { p ->
                    it.param = p
                } ?: kotlin.run {
                    // Pending bindings are flushed first, so the label set just after is applied
                    // after the binding's own updates.
                    it.executePendingBindings()
                    textId?.let { id -> it.cbFitanParam.setText(id) }
                }
            }
        }

        // Rows from the earlier template are removed before new ones are added. In gardening mode
        // the grid stays empty.
        binding.gridTaskParams.removeAllViews()
        if (isGardening) return
        Fitoanalyze.getParameters(null, null, template,
                                  false, null).forEach { param ->
            val checked = if (template != null) {
                // A parameter listed in the template's own parameter ids is always shown as
                // checked. Other parameters follow what the user checked before.
                if (param.id in template.customParameterIds) {
                    true // определенные шаблоном параметры всегда отмечены
                } else {
                    vm.selectedParams.any { it.paramId == param.id }
                }
            } else {
                vm.selectedParams.any { it.paramId == param.id }
            }

            addStandardParam(this, template, checked, param,
                             null) { isChecked ->
                vm.selectedParams.removeIf { it.paramId == param.id }
                if (isChecked) {
                    vm.selectedParams.add(param.getValueForBundle(true)!!)
                }
                // Changing the list in place does not call the setter. Assigning it to itself
                // makes the setter write the list into SavedStateHandle.
                vm.selectedParams = vm.selectedParams // для сохранения значения в SavedStateHandle
            }
        }
        // The disease row appears when there is no template or when the template enables it, and
        // is hidden only when the template flag is false. A template that enables it also forces
        // it checked. The weed and vermin rows below follow the same rule.
        if (template?.isDisease != false) {
            val checked = if (template?.isDisease == true) true else vm.isDisease
            addStandardParam(this, template, checked, null,
                             R.string.diseases_title) { vm.isDisease = it }
        }
        if (template?.isWeed != false) {
            val checked = if (template?.isWeed == true) true else vm.isWeed
            addStandardParam(this, template, checked, null,
                             R.string.weeds_title) { vm.isWeed = it }
        }
        if (template?.isVermin != false) {
            val checked = if (template?.isVermin == true) true else vm.isVermin
            addStandardParam(this, template, checked, null,
                             R.string.vermin_title) { vm.isVermin = it }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Removes any items already in the menu, so this screen shows only its own Done action.
        menu.clear()
        val add = menu.add(R.string.done)
        add.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        add.setIcon(R.drawable.ic_done_white_24dp)
        add.setOnMenuItemClickListener {
            saveFitanTasks()
            return@setOnMenuItemClickListener true
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the fragment does not hold views after they are destroyed; the view
        // model keeps the entered state.
        _binding = null
    }
    //endregion

    //region methods
    @Suppress("DEPRECATION")
    private fun saveFitanTasks() {
        // Only the first failed check is reported. The order is performers, then fields, then at
        // least one parameter or category flag.
        fun checkBeforeSaving(): Boolean {
            if (vm.selectedPerformers.isBlank()) {
                Toast.makeText(activity,
                               getStringRes(R.string.fitan_task_need_select_performers),
                               Toast.LENGTH_LONG).show()
                return false
            }

            if (vm.selectedFields.isBlank()) {
                Toast.makeText(activity,
                               getStringRes(R.string.fitan_task_need_select_fields),
                               Toast.LENGTH_LONG).show()
                return false
            }

            if (vm.selectedParams.isEmpty() && !vm.isDisease && !vm.isWeed && !vm.isVermin) {
                Toast.makeText(activity,
                               getStringRes(R.string.fitan_task_need_select_params),
                               Toast.LENGTH_LONG).show()
                return false
            }

            return true
        }

        if (!checkBeforeSaving()) return

        // Builds the cross product of performers and fields. For example, 2 performers and 3
        // fields give up to 6 tasks.
        for (userId in vm.selectedPerformers.split(" ")) {
            // Performers not found in the database are skipped without notice.
            val user = AppDb.getInstance().DAO().loadUser(userId) ?: continue

            for (fieldId in vm.selectedFields.split(" ")) {
                val cropfield = objectsCache.getCropfield(fieldId) ?: continue
                // A performer with binding layers gets tasks only for fields in those layers. A
                // performer with no layers gets tasks for every selected field.
                if (user.bindingLayers.isNotEmpty() && cropfield.layerId !in user.bindingLayers) continue

                // Each task gets a new GUID. The creation time is stored with its offset, while
                // the deadline is stored as local midnight of the chosen day with no offset.
                AppDb.getInstance().DAO().upsertFitanTask(
                    FitanTask(
                        generateNewGUID(),
                        currentUser.clientId,
                        cropfield.featureId,
                        OffsetDateTime.now().format(DateTimeFormatter.ISO_OFFSET_DATE_TIME),
                        vm.deadline.atStartOfDay().format(DateTimeFormatter.ISO_LOCAL_DATE_TIME),
                        userId,
                        currentUser.userId,
                        binding.edtTaskDescription.text.toString(),
                        0,
                        vm.selectedTemplate,
                        vm.selectedTemplate != null,
                        vm.isDisease,
                        vm.isWeed,
                        vm.isVermin,
                        vm.selectedParams.map { it.paramId },
                        1,
                        null,
                        false,
                    ))
            }
        }

        // The send is queued only after all tasks are written to the database, so the sync can
        // pick up every new task.
        BackgroundSyncer.enqueueSync({
            SyncFitanTasks.sendNewTasks()
        }, "fitan_tasks", null, 3)
        (activity as? MainActivity)?.onBackPressed()
    }
    //endregion

    class FitanTaskAddFragmentViewModel(private val state: SavedStateHandle) : ViewModel() {

        /**
         * Defaults to the day after today when no deadline was saved.
         */
        var deadline: LocalDate = state.get<LocalDate>("deadline") ?: LocalDate.now().plusDays(1)
            set(value) {
                field = value
                state.set("deadline", value)
            }

        /**
         * Space-separated performer GUIDs; an empty string means none are selected.
         */
        var selectedPerformers: String = state.get<String>("selectedPerformers") ?: ""
            set(value) {
                field = value
                state.set("selectedPerformers", value)
            }

        /**
         * Space-separated crop field GUIDs, in the same format as selectedPerformers.
         */
        var selectedFields: String = state.get<String>("selectedFields") ?: ""
            set(value) {
                field = value
                state.set("selectedFields", value)
            }

        /**
         * Null means "no template", which matches the null data of the spinner's first item.
         */
        var selectedTemplate: String? = state.get<String>("selectedTemplate")
            set(value) {
                field = value
                state.set("selectedTemplate", value)
            }

        /**
         * Changes made in place are not saved until the list is assigned again. addParamsToGrid
         * does this after each change.
         */
        var selectedParams: MutableList<FitanParamWithValue.ValueForBundle> =
            state.get<MutableList<FitanParamWithValue.ValueForBundle>>("selectedParams")
                ?: mutableListOf<FitanParamWithValue.ValueForBundle>()
            set(value) {
                field = value
                state.set("selectedParams", value)
            }

        /**
         * The three category flags hold only the user's own choice. A template that enables a
         * category forces the checkbox on, but the flag changes only when the user toggles it.
         */
        var isDisease: Boolean = state.get<Boolean>("isDisease") ?: false
            set(value) {
                field = value
                state.set("isDisease", value)
            }

        var isWeed: Boolean = state.get<Boolean>("isWeed") ?: false
            set(value) {
                field = value
                state.set("isWeed", value)
            }

        var isVermin: Boolean = state.get<Boolean>("isVermin") ?: false
            set(value) {
                field = value
                state.set("isVermin", value)
            }
    }
}
