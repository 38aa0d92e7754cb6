/*
 * Shows a Compose screen that wraps a data-bound XML form. Once an operation exists, the screen
 * also shows plan and fact lists of its suboperations in a tabbed pager. Form state lives in a
 * SavedStateHandle-backed view model, seeded from the arguments written by newInstance.
 * onViewCreated loads an existing operation. initInfo wires the form's views to the view model.
 * initAgroperGroups and initAgroperSubtypes rebuild the group and subtype spinners when the type
 * or the unscheduled flag changes. save checks the input, stores one operation per selected field
 * or updates the edited one, queues background sync and navigates back.
 */
package ru.beltarel.agrohistory.frg.agroper

import android.app.DatePickerDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.TabRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.compose.saveable
import com.google.accompanist.themeadapter.appcompat.AppCompatTheme
import java.time.LocalDate
import java.util.UUID
import kotlinx.serialization.json.Json
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.commons.StringSearchableItem
import ru.beltarel.agrohistory.commons.adapters.AgroperSubtypeSpinnerAdapter
import ru.beltarel.agrohistory.commons.adapters.CropfieldSpinnerAdapter
import ru.beltarel.agrohistory.commons.adapters.DefaultSpinnerAdapter
import ru.beltarel.agrohistory.databinding.SubfragmentAgroperInfoBinding
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.net.BackgroundSyncer
import ru.beltarel.agrohistory.obj.Agroper
import ru.beltarel.agrohistory.obj.AgroperGroup
import ru.beltarel.agrohistory.obj.AgroperSubtype
import ru.beltarel.agrohistory.obj.AgroperType
import ru.beltarel.agrohistory.obj.CropfieldWithStyleSimple
import ru.beltarel.agrohistory.obj.Recommendation
import ru.beltarel.agrohistory.obj.SubOperation
import ru.beltarel.agrohistory.util.InventoryListItem
import ru.beltarel.agrohistory.util.toDateString
import ru.beltarel.agrohistory.util.toIsoString

/**
 * Card of one agro-operation with Info, Plan and Fact tabs. Mode 0 adds a new operation (for one
 * field, or for the fields of a recommendation), mode 1 shows one read-only, mode 2 edits one.
 */
class AgroperCardFragment : Fragment() {
    companion object {
        private const val ARG_MODE = "mode"
        private const val ARG_AGROPER_ID = "agroper_id"
        private const val ARG_CROPFIELD_ID = "cropfield_id"
        private const val ARG_RECOMMENDATION = "recommendation"

        /**
         * The recommendation goes into the Bundle as a JSON string. The view model decodes it from
         * its SavedStateHandle, which the default viewModels factory fills from these arguments.
         */
        @JvmStatic
        @JvmOverloads
        fun newInstance(mode: Int, agroperId: String?, cropfieldId: String?, recommendation: Recommendation? = null) =
            AgroperCardFragment().apply {
                arguments = bundleOf(
                    ARG_MODE to mode,
                    ARG_AGROPER_ID to agroperId,
                    ARG_CROPFIELD_ID to cropfieldId,
                    ARG_RECOMMENDATION to recommendation?.let { Json.encodeToString(Recommendation.serializer(), it) }
                )
            }
    }

    /**
     * Scoped to this fragment, so form state outlives view recreation and configuration changes.
     */
    internal val vm: AgroperCardFragmentViewModel by viewModels()

    /**
     * Set by initInfo when the AndroidView factory runs and cleared in onDestroyView.
     * initAgroperGroups, initAgroperSubtypes and save do nothing while it is null.
     */
    private var binding: SubfragmentAgroperInfoBinding? = null

    var forceInitSubtype = false

    fun currentMode(): Int = vm.mode

    /**
     * Null until an operation has been loaded or saved.
     */
    fun getAgroperId(): String? = vm.agroper?.agroperId

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call onCreateOptionsMenu is never invoked, and the Edit, Send and Done
        // actions would not appear.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ComposeView(requireContext()).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent { AgroperCardScreen() }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.setTitle(R.string.agroper)
        // vm.agroperId falls back to the id argument until vm.agroper is set. The lambda loads the
        // suboperations and, for a scheduled operation, restricts groups and subtypes to those
        // allowed by its field.
        vm.agroperId?.let { id ->
            LoadAgroperCallback({ agroper ->
                agroper?.loadSuboperations()
                // A null value leaves groups and subtypes unrestricted, as the spinner builders
                // fall back to all entries.
                if (!vm.unscheduled) vm.allowedGroupsAndSubtypes = agroper?.cropfield?.allowedAgroperGroupsAndSubtypes
            }, vm).invoke(AppDb.getInstance().DAO().loadAgroper(id))
        }
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    @Composable
    private fun AgroperCardScreen() {
        AppCompatTheme {
            // The order of titles fixes the page order: 0 is Info, 1 is Plan, 2 is Fact.
            val titles = arrayOf(stringResource(R.string.fitan_tab_info), stringResource(R.string.agroper_tab_plan), stringResource(R.string.agroper_tab_fact))
            val pagerState = rememberPagerState(pageCount = { titles.size })
            val scope = rememberCoroutineScope()
            // A tapped suboperation opens in its own card, always read-only.
            val onSuboperationClicked: (SubOperation) -> Unit = { suboperation ->
                val fragment = CropfieldAgroperSuboperationCardFragment()
                fragment.setReadOnlyMode(true)
                fragment.setSuboperationId(suboperation.suboperation_id)
                AgrohistoryApp.mainActivity?.setCurrentFragment(fragment, true, null)
            }
            Column(Modifier.fillMaxSize()) {
                // Plan and fact exist only for a saved operation.
                if (vm.agroper != null) {
                    TabRow(selectedTabIndex = pagerState.currentPage) { AgroperCardTabs(titles, pagerState, scope)() }
                    HorizontalPager(state = pagerState) { page -> AgroperCardTabPages(pagerState, this@AgroperCardFragment, vm, onSuboperationClicked)(page) }
                } else InfoScreen(vm)
            }
        }
    }

    @Composable
    fun InfoScreen(vm: AgroperCardFragmentViewModel) {
        // The form and the inventory list scroll together as one column.
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
            // factory inflates the form once and initInfo keeps the binding. update runs again
            // when vm.agroper, a Compose state, changes, and pushes the new value into data
            // binding.
            AndroidView(
                modifier = Modifier.fillMaxWidth(),
                factory = { context -> initInfo(SubfragmentAgroperInfoBinding.inflate(LayoutInflater.from(context))).root },
                update = { binding?.agroper = vm.agroper }
            )
            vm.recommendation?.let { recommendation ->
                // Adding opens an empty inventory request; a tap on an item opens it filled in
                Row(Modifier.fillMaxWidth().padding(8.dp).clickable { OpenInventoryRequestAction()() }, content = ComposableSingletonsAgroperCardFragment.inventoryCaption)
                // Items cannot be opened for editing in read-only mode 1.
                recommendation.inventories.forEach { InventoryListItem(it, vm.mode == 1, InventoryItemSelectedAction()) }
            }
        }
    }

    @Composable
    fun PlanListScreen(onItemClicked: (SubOperation) -> Unit) {
        // Each suboperation falls in exactly one tab: plan_type 1 goes to Fact, any other value to
        // Plan. Without a saved operation both tabs show an empty list.
        SuboperationsList(vm.agroper?.suboperations?.filter { it.plan_type != 1 } ?: emptyList(), 0, onItemClicked)
    }

    @Composable
    fun FactListScreen(onItemClicked: (SubOperation) -> Unit) {
        SuboperationsList(vm.agroper?.suboperations?.filter { it.plan_type == 1 } ?: emptyList(), 1, onItemClicked)
    }

    /**
     * executePendingBindings applies the bound variables at once, so the views set up below
     * already reflect them. In mode 1 the method returns after the approval block, so the type,
     * field, group and subtype spinners are only set up for adding or editing.
     */
    private fun initInfo(binding: SubfragmentAgroperInfoBinding): SubfragmentAgroperInfoBinding {
        this.binding = binding
        binding.agroper = vm.agroper
        binding.readOnly = vm.mode == 1
        binding.byRecommendation = vm.recommendation != null
        binding.executePendingBindings()

        binding.edtAgroperComment.setText(vm.comment)
        binding.tvAgroperSubtype.text = vm.agroper?.subtypeName
        // The initial state is set before the listener is attached, so restoring it does not run
        // the listener.
        binding.cbUnscheduled.isChecked = vm.unscheduled
        binding.cbUnscheduled.setOnCheckedChangeListener { _, isChecked ->
            vm.unscheduled = isChecked
            vm.agroper?.unscheduled = isChecked
            // Checking unscheduled lifts the field's restriction (null). Unchecking restores it
            // from the operation's field, else from the first selected field.
            vm.allowedGroupsAndSubtypes = if (!isChecked) vm.agroper?.cropfield?.allowedAgroperGroupsAndSubtypes ?: vm.selectedFields.firstOrNull()?.cropfieldId?.let { AgrohistoryApp.objectsCache.getCropfield(it) }?.allowedAgroperGroupsAndSubtypes else null
            initAgroperGroups(null)
            // Subtypes are filtered by the selected type only for a recommendation. Otherwise
            // subtypes of all types are shown.
            initAgroperSubtypes(if (vm.recommendation != null) (binding.spnAgroperType.selectedItem as AgroperType?)?.id else null, vm.selectedGroupId, true)
        }

        // Dates
        binding.tvAgroperStartDateView.text = vm.dateStart.toDateString()
        binding.tvAgroperEndDateView.text = vm.dateEnd.toDateString()
        // Dates can only be picked when the card is not read-only.
        if (vm.mode != 1) {
            binding.tvAgroperStartDateView.setOnClickListener { pickDate(binding.tvAgroperStartDateView, vm.dateStart) { vm.dateStart = it } }
            binding.tvAgroperEndDateView.setOnClickListener { pickDate(binding.tvAgroperEndDateView, vm.dateEnd) { vm.dateEnd = it } }
        }

        // Status
        when (vm.status) {
            Agroper.STATUS_COMPLETE -> binding.rbAgroperStatusDone.isChecked = true
            Agroper.STATUS_RUNNING -> binding.rbAgroperStatusRunning.isChecked = true
            else -> binding.rbAgroperStatusPlanning.isChecked = true
        }
        binding.rgAgroperStatus.setOnCheckedChangeListener { _, checkedId ->
            vm.status = when (checkedId) {
                R.id.rbAgroperStatusDone -> Agroper.STATUS_COMPLETE
                R.id.rbAgroperStatusRunning -> Agroper.STATUS_RUNNING
                else -> Agroper.STATUS_PLANNED
            }
        }

        // Approval
        binding.panAgroperApprovalStatus.visibility = if (Agroper.approvalEnabled() || vm.approvalStatus != 0) View.VISIBLE else View.GONE
        binding.spnAgroperApprovalStatus.adapter = AgroperApprovalSpinnerAdapter(requireContext(), AgrohistoryApp.getStringArrayRes(R.array.agroper_approval_statuses))
        // Approval status values are used directly as positions in the agroper_approval_statuses
        // array.
        binding.spnAgroperApprovalStatus.setSelection(vm.approvalStatus)
        binding.spnAgroperApprovalStatus.isEnabled = Agroper.approvalEnabled()
        binding.spnAgroperApprovalStatus.onItemSelectedListener = AgroperApprovalStatusListener(this)

        if (vm.mode == 1) return binding

        // Types (shown for a recommendation)
        val types = AppDb.getInstance().DAO().loadAgroperTypes(AgrohistoryApp.currentUser.clientId).filter { !it.isDeleted && !it.forWriteoffs }
        binding.spnAgroperType.adapter = ArrayAdapter(requireContext(), R.layout.spinner_item_middle, types)
        // The recommended type is preselected if it is still in the list. Otherwise the saved
        // index is kept.
        if (vm.recommendation != null) types.indexOfFirst { it.id == vm.recommendation?.recommendedOperation }.takeIf { it >= 0 }?.let { vm.selectedTypeIdx = it }
        binding.spnAgroperType.setSelection(vm.selectedTypeIdx)
        binding.spnAgroperType.onItemSelectedListener = object : android.widget.AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: android.widget.AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Skipping the same position avoids rebuilding subtypes when the spinner reports
                // the preselected item during layout.
                if (position != vm.selectedTypeIdx) {
                    vm.selectedTypeIdx = position
                    initAgroperSubtypes(types.getOrNull(position)?.id, vm.selectedGroupId, true)
                }
            }
            override fun onNothingSelected(parent: android.widget.AdapterView<*>?) {}
        }

        // Fields
        binding.spnAgroperField.setDialogMode(true)
        // The field can only be chosen for a new operation. An edited operation keeps its field.
        if (vm.agroper == null) {
            CropfieldSpinnerAdapter.initCropfieldSpinner(
                viewLifecycleOwner, binding.spnAgroperField, null,
                vm.selectedFields.firstOrNull()?.featureId, null, vm.recommendation != null,
                onInitDone = CropfieldSpinnerSetup(binding, this)
            )
        }
        // For a scheduled recommendation the restriction is left as it is. It starts as null, so
        // subtypes are not narrowed to one field.
        if (vm.recommendation == null || vm.unscheduled)
            vm.allowedGroupsAndSubtypes = if (vm.unscheduled) null else vm.agroper?.cropfield?.allowedAgroperGroupsAndSubtypes ?: vm.selectedFields.firstOrNull()?.cropfieldId?.let { AgrohistoryApp.objectsCache.getCropfield(it) }?.allowedAgroperGroupsAndSubtypes
        initAgroperGroups(null)
        // typeId is null without a recommendation, so the subtype list covers every type.
        initAgroperSubtypes(if (vm.recommendation != null) types.getOrNull(vm.selectedTypeIdx)?.id else null, vm.selectedGroupId, true)
        return binding
    }

    private fun pickDate(view: TextView, date: LocalDate, onPicked: (LocalDate) -> Unit) {
        // DatePickerDialog counts months from 0 and LocalDate from 1. For 15 March the dialog gets
        // month 2, and the callback's 2 becomes 3 again.
        DatePickerDialog(requireContext(), { _, year, month, day ->
            val picked = LocalDate.of(year, month + 1, day)
            onPicked(picked)
            view.text = picked.toDateString()
        }, date.year, date.monthValue - 1, date.dayOfMonth).show()
    }

    /**
     * Fills the group spinner: the groups of the given subtype, else the allowed groups of the
     * field, else the groups of all subtypes.
     */
    fun initAgroperGroups(subtype: AgroperSubtype?) {
        val binding = binding ?: return
        // The elvis chain only falls through on null. An empty group list from the subtype or from
        // the allowed pair is kept and leaves the spinner empty. Deleted groups are dropped below.
        val groups: List<AgroperGroup> = subtype?.operationGroupIds?.mapNotNull { AppDb.getInstance().DAO().loadAgroperGroup(it) }
            ?: vm.allowedGroupsAndSubtypes?.first
            ?: AppDb.getInstance().DAO().loadAgroperSubtypesAll(AgrohistoryApp.currentUser.clientId)
                .flatMap { it.operationGroupIds?.toList() ?: emptyList() }.distinct()
                .mapNotNull { AppDb.getInstance().DAO().loadAgroperGroup(it) }
        val groupAdapter = DefaultSpinnerAdapter.createInstance(
            groups.filter { !it.isDeleted }.map { StringSearchableItem(it.id, it.getName()) },
            AgrohistoryApp.getStringRes(R.string.agroper_group)
        )
        binding.spnAgroperGroup.setDialogMode(true)
        binding.spnAgroperGroup.setClearButtonVisible(true)
        // The listener is detached while the adapter and the saved selection are replaced, so the
        // rebuild is not handled as a user choice.
        binding.spnAgroperGroup.setOnItemSelectedListener(null)
        binding.spnAgroperGroup.adapter = groupAdapter
        binding.spnAgroperGroup.setSelectedItem(groupAdapter.findItemPositionById(vm.selectedGroupId))
        binding.spnAgroperGroup.setOnItemSelectedListener(GroupSpinnerListener(groupAdapter, this))
    }

    /**
     * Fills the subtype spinner with the subtypes of the type and group (null: any), allowed for
     * the field.
     */
    fun initAgroperSubtypes(typeId: Int?, groupId: String?, force: Boolean) {
        val binding = binding ?: return
        // Without force, an already filled spinner is left untouched.
        if (!force && binding.spnAgroperSubtype.adapter != null) return
        // Example: typeId 3 and groupId "g" keep only non-deleted subtypes with operationType 3
        // whose group ids contain "g". A subtype with null group ids passes only when groupId is
        // null.
        val subtypes = (vm.allowedGroupsAndSubtypes?.second
            ?: AppDb.getInstance().DAO().loadAgroperSubtypesAll(AgrohistoryApp.currentUser.clientId))
            .filter { !it.isDeleted && (typeId == null || it.operationType == typeId) && (groupId == null || it.operationGroupIds?.contains(groupId) == true) }
            .sortedWith(SubtypeNameComparator(typeId == null))
        val subtypeAdapter = AgroperSubtypeSpinnerAdapter.createInstance(subtypes, AgrohistoryApp.getStringRes(R.string.agroper_subtype), typeId == null)
        binding.spnAgroperSubtype.setDialogMode(true)
        binding.spnAgroperSubtype.setOnItemSelectedListener(null)
        binding.spnAgroperSubtype.adapter = subtypeAdapter
        binding.spnAgroperSubtype.setSelectedItem(subtypeAdapter.findItemPositionById(vm.selectedSubtypeId))
        binding.spnAgroperSubtype.setOnItemSelectedListener(SubtypeSpinnerListener(subtypeAdapter, this))
    }

    fun setApprovalStatus() {
        // Does nothing until the operation exists in the database.
        val agroper = vm.agroper ?: return
        agroper.changeApprovalStatus(vm.approvalStatus)
        BackgroundSyncer.enqueueSync({ sendAgropersOnApproval() }, "sync_agroperations")
    }

    @Deprecated("Deprecated in Java")
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Removing existing items first leaves only this card's actions in the menu.
        menu.clear()
        if (vm.mode == 1) {
            if (Agroper.editingEnabled()) menu.add(R.string.edit).apply {
                setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                setIcon(R.drawable.ic_mode_edit_white_24dp)
                setOnMenuItemClickListener {
                    // Editing opens a second card in mode 2 for the same operation id.
                    AgrohistoryApp.mainActivity?.setCurrentFragment(newInstance(2, vm.agroperId, null), true, null)
                    true
                }
            }
            // Send is offered only while syncStatus is non-zero, i.e. the operation has unsent
            // changes. A linked recommendation is queued too.
            if ((vm.agroper?.syncStatus ?: 0) != 0) menu.add(R.string.send).apply {
                setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
                setOnMenuItemClickListener {
                    BackgroundSyncer.enqueueSync({ sendAgropersFromMenu() }, "sync_agroperations")
                    if (vm.agroper?.recommendationId != null) BackgroundSyncer.enqueueSync({ sendRecommendationsFromMenu() }, "sync_recommendations")
                    true
                }
            }
        } else menu.add(R.string.done).apply {
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            setIcon(R.drawable.ic_done_white_24dp)
            setOnMenuItemClickListener {
                save()
                true
            }
        }
    }

    private fun save() {
        AgrohistoryApp.mainActivity?.hideSoftKeyboard()
        val binding = binding ?: return
        vm.comment = binding.edtAgroperComment.text.toString()
        val subtypeId = vm.selectedSubtypeId
        // The first matching case wins. Example: a new operation with no fields and no subtype
        // reports select_field.
        val error = when {
            vm.agroper == null && vm.selectedFields.isEmpty() -> R.string.select_field
            subtypeId == null -> R.string.agroper_subtype_not_selected
            vm.dateEnd.isBefore(vm.dateStart) -> R.string.agroper_end_before_start
            // The comment is trimmed before its length is checked, so " abc " counts as 3
            // characters and is rejected.
            binding.enableUnscheduled == true && vm.unscheduled && vm.comment.trim().length < 5 -> R.string.note_with_min_length
            else -> null
        }
        // Repeating the subtypeId check lets the code below treat subtypeId as non-null.
        if (error != null || subtypeId == null) {
            // agroper_end_before_start shows the two dates, note_with_min_length the minimum length
            val args: Array<Any?> = if (error == R.string.agroper_end_before_start) arrayOf(vm.dateStart.toDateString(), vm.dateEnd.toDateString()) else arrayOf(5)
            Toast.makeText(requireContext(), AgrohistoryApp.getStringRes(error ?: R.string.agroper_subtype_not_selected, *args), Toast.LENGTH_LONG).show()
            return
        }
        val edited = vm.agroper
        if (edited != null) {
            edited.subtypeId = subtypeId
            edited.groupId = vm.selectedGroupId
            // the new day keeps the operation's time of day ("T08:00:00"), where it holds one
            edited.dateStartStr = vm.dateStart.toIsoString() + edited.dateStartStr.drop(10)
            edited.dateEndStr = vm.dateEnd.toIsoString() + edited.dateEndStr.drop(10)
            edited.comment = vm.comment
            edited.statusId = vm.status
            edited.unscheduled = vm.unscheduled
            // A new (bit 1) operation stays new, others are marked changed
            if (edited.syncStatus and 1 == 0) edited.syncStatus = edited.syncStatus or 2
            // Traced: syncStatus 0 becomes 2 and 2 stays 2, while 1 and 3 keep their value.
            AppDb.getInstance().DAO().upsertAgroper(edited)
        } else {
            // One operation is created per selected field. With three recommended fields three
            // rows are written, each with a fresh UUID, and vm.agroper keeps the last one.
            vm.selectedFields.forEach { field -> vm.agroper = newAgroper(field, subtypeId) }
            vm.recommendation?.updateStatus()
        }
        // Operations are always queued for sending. Recommendations are queued only when the card
        // was opened for one.
        BackgroundSyncer.enqueueSync({ sendAgropersOnSave() }, "sync_agroperations")
        if (vm.recommendation != null) BackgroundSyncer.enqueueSync({ sendRecommendationsOnSave() }, "sync_recommendations")
        AgrohistoryApp.mainActivity?.onBackPressed()
    }

    private fun newAgroper(field: CropfieldWithStyleSimple, subtypeId: String): Agroper {
        // syncStatus 1 marks the row as new, which the bit test in save keeps when it is edited
        // later. A field without an area is stored with square 0.0.
        val agroper = Agroper(
            agroperId = UUID.randomUUID().toString(),
            cropfieldId = field.cropfieldId,
            subtypeId = subtypeId,
            statusId = vm.status,
            groundInspectionUser = null,
            dateStartStr = vm.dateStart.toIsoString(),
            dateEndStr = vm.dateEnd.toIsoString(),
            square = field.square ?: 0.0,
            comment = vm.comment,
            groundInspections = null,
            groundInspectionParams = null,
            incompleteWork = false,
            approvalStatus = vm.approvalStatus,
            recommendationId = vm.recommendation?.id,
            syncStatus = 1,
            groupId = vm.selectedGroupId,
            year = AgrohistoryApp.currentUser.currentYear,
            unscheduled = vm.unscheduled
        )
        // The new operation starts with an empty suboperation list, not null.
        agroper.suboperations = arrayListOf()
        AppDb.getInstance().DAO().upsertAgroper(agroper)
        return agroper
    }

    class AgroperCardFragmentViewModel(private val state: SavedStateHandle) : ViewModel() {
        /**
         * Without a mode argument the card opens read-only.
         */
        val mode: Int = state[ARG_MODE] ?: 1
        /**
         * Prefers the loaded or newly saved operation, so an id exists after saving an added one.
         */
        val agroperId: String? get() = agroper?.agroperId ?: state[ARG_AGROPER_ID]
        val recommendation: Recommendation? = state.get<String>(ARG_RECOMMENDATION)?.let { Json.decodeFromString(Recommendation.serializer(), it) }

        /**
         * A Compose state: setting it recomposes the screen, which then shows the tabs. It is not
         * saved, and onViewCreated reloads it.
         */
        var agroper: Agroper? by mutableStateOf(null)

        /**
         * These values are stored in the SavedStateHandle, so the edited form also survives
         * process recreation.
         */
        var approvalStatus by state.saveable(init = ApprovalStatusInitializer)
        var paramsCopiedFromAgroper by state.saveable(init = ParamsCopiedFromAgroperInitializer)
        /**
         * Both dates default to the recommendation's dates, else to today.
         */
        var dateStart by state.saveable { mutableStateOf(recommendation?.operationStartDate ?: LocalDate.now()) }
        var dateEnd by state.saveable { mutableStateOf(recommendation?.operationEndDate ?: LocalDate.now()) }
        var selectedSubtypeId by state.saveable(init = SelectedSubtypeIdInitializer)
        var selectedGroupId by state.saveable(init = SelectedGroupIdInitializer)
        var selectedTypeIdx by state.saveable(init = SelectedTypeIdxInitializer)
        var comment by state.saveable(init = CommentInitializer)
        var status by state.saveable(init = StatusInitializer)
        var unscheduled by state.saveable(init = UnscheduledInitializer)

        /**
         * The fields the new operation is made for: the recommendation's fields or the one given.
         */
        var selectedFields: List<CropfieldWithStyleSimple> = recommendation?.fields
            ?: listOfNotNull(state.get<String>(ARG_CROPFIELD_ID)?.let { AgrohistoryApp.objectsCache.getCropfield(it) }
                ?.let { AgrohistoryApp.objectsCache.getCropfieldWithStyleSimpleByFeatureId(it.featureId) })

        /**
         * first holds the groups and second the subtypes allowed for the field. Null means no
         * restriction. This value is not saved in the state handle.
         */
        var allowedGroupsAndSubtypes: Pair<List<AgroperGroup>, List<AgroperSubtype>>? = null
    }
}
