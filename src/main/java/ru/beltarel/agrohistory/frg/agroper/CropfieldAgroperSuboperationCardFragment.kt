/*
 * Shows one field suboperation as a card that either displays it read-only or lets the user edit
 * its dates, squares, performer, machine, tool, comment and resource list. The caller picks the
 * mode with setReadOnlyMode and supplies the data with setSuboperation or setSuboperationId before
 * the view is created. Both onViewCreated and onCreateOptionsMenu observe the same LiveData, so
 * each emission rebuilds the widgets and the toolbar actions. Edits are written straight into the
 * observed SubOperation object. The Done action then saves it to the database, deducts the used
 * resources from stock remainders and queues a background sync.
 */
package ru.beltarel.agrohistory.frg.agroper

import android.app.AlertDialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ExpandableListView
import android.widget.TableRow
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.android.material.floatingactionbutton.FloatingActionButton
import gr.caltalor.michaelprimez.searchablespinner.SearchableSpinner
import gr.caltalor.michaelprimez.searchablespinner.interfaces.OnItemSelectedListener
import java.text.DecimalFormat
import java.util.TimeZone
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.commons.DecimalKeyListener
import ru.beltarel.agrohistory.commons.adapters.MachineSpinnerAdapter
import ru.beltarel.agrohistory.commons.adapters.ToolSpinnerAdapter
import ru.beltarel.agrohistory.commons.adapters.UserSpinnerAdapter
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.frg.AddItemFromDirFragment
import ru.beltarel.agrohistory.frg.map.mapmode.MapModeTrack
import ru.beltarel.agrohistory.net.BackgroundSyncer
import ru.beltarel.agrohistory.net.ServerSync
import ru.beltarel.agrohistory.net.SyncAgroperations
import ru.beltarel.agrohistory.net.SyncStocks
import ru.beltarel.agrohistory.obj.Agroper
import ru.beltarel.agrohistory.obj.OperationResourceItem
import ru.beltarel.agrohistory.obj.OperationResources
import ru.beltarel.agrohistory.obj.SubOperation
import ru.beltarel.agrohistory.util.DateTimeDialog
import ru.beltarel.agrohistory.util.U
import ru.beltarel.agrohistory.util.fromLocalizedString
import ru.beltarel.agrohistory.util.toCurrentOffsetDateTime
import ru.beltarel.agrohistory.util.toDateTimeStringNonNull
import ru.beltarel.agrohistory.util.toIsoString
import ru.beltarel.agrohistory.util.toLocalizedString

/**
 * Reads and writes the suboperation only through suboperationLive, so one of the two setters must
 * run before the view is created; otherwise nothing is shown and the menu stays empty.
 */
class CropfieldAgroperSuboperationCardFragment : Fragment() {
    companion object {
        /**
         * The fully qualified class name, usable as a tag for this fragment.
         */
        val TAG: String = CropfieldAgroperSuboperationCardFragment::class.java.name
    }

    /**
     * The editable views are kept in fields because onDestroyView and apply read them after
     * updateUI has looked them up; they stay null until the first emission arrives.
     */
    private var edtComment: EditText? = null
    private var edtFactSquare: EditText? = null
    private var edtManualSquare: EditText? = null
    /**
     * Also read in onResume, which may run before updateUI has assigned it.
     */
    private var lvFertilizers: ExpandableListView? = null
    /**
     * Set only by setSuboperationId, so it stays null when the card was given an object directly,
     * and that null is then passed on to AddItemFromDirFragment.
     */
    private var suboperationId: String? = null

    /**
     * The single data source for the card; updateUI, onDestroyView, the menu and apply all read
     * its current value.
     */
    private var suboperationLive: LiveData<SubOperation>? = null

    /**
     * Kept across view recreation in edit mode, so resources added through the directory screen
     * survive returning to this card.
     */
    private var resourcesAdapter: ResourcesAdapter? = null

    /**
     * True unless setReadOnlyMode(false) is called before the view exists; changing it later does
     * not reshow widgets until the next emission.
     */
    private var isReadOnly = true

    /**
     * Keeps the adapter's per-hectare calculations in step with the fact square while the user
     * types; text that does not parse is ignored and the last valid square stays in effect.
     */
    private val watcherSquare = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            // For example, typing "12,5" in a locale with a comma separator gives 12.5, which goes
            // straight to setSquare; an empty or partial entry yields null and changes nothing.
            Double.fromLocalizedString(s.toString())?.let { square ->
                resourcesAdapter?.setSquare(square)
            }
        }
        // Only afterTextChanged is needed; the interface forces these two overrides.
        override fun beforeTextChanged(
            s: CharSequence,
            start: Int,
            count: Int,
            after: Int
        ) {} // empty
        override fun onTextChanged(
            s: CharSequence,
            start: Int,
            before: Int,
            count: Int
        ) {
        } // empty
    }

    /**
     * Wraps the given object in a LiveData that already holds a value, so observers get it
     * immediately; a null value is skipped by both observers.
     */
    fun setSuboperation(subOperation: SubOperation?) {
        suboperationLive = MutableLiveData(subOperation)
    }

    /**
     * Loads the suboperation from the database asynchronously; the card fills in once the query
     * emits.
     */
    fun setSuboperationId(subOperationId: String) {
        suboperationId = subOperationId
        suboperationLive = AppDb.getInstance().DAO().loadSuboperationAsync(subOperationId)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call onCreateOptionsMenu is never invoked and the delete, edit and done
        // actions never appear.
        setHasOptionsMenu(true)
    }

    override fun onResume() {
        // Runs before super.onResume and only when updateUI has already assigned the list.
        lvFertilizers?.let { U.setListViewHeight(it, -1) }
        super.onResume()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
            R.layout.fragment_cropfield_agroper_suboperation_card,
            container,
            false
        )
    }

    /**
     * Observes with viewLifecycleOwner so the observer is removed with the view; each non-null
     * emission repaints the whole card through updateUI.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        suboperationLive?.observe(viewLifecycleOwner) { suboperation ->
            if (suboperation != null) updateUI(view, suboperation)
        }
    }

    /**
     * Switches every row between a read-only text row and an edit row by mode and fills each from
     * the suboperation; in edit mode it wires widgets to write back into the same object.
     */
    private fun updateUI(view: View, suboperation: SubOperation) {
        // The cropfield!! throws if the parent agroper has no cropfield while in read-only mode.
        if (isReadOnly) AgrohistoryApp.mainActivity?.setTitle(
            // При просмотре в заголовке поле, при редактировании - тип операции
                AgrohistoryApp.getTextRes(
                    R.string.suboperation_on_field,
                    suboperation.parentAgroper.cropfield!!.formattedName
                )
        ) else AgrohistoryApp.mainActivity?.setTitle(suboperation.parentAgroper.subtypeName)

        val txtAgroperName: TextView = view.findViewById(R.id.txtAgroperName)
        txtAgroperName.text = suboperation.parentAgroper.subtypeName

        // Даты работы
        if (isReadOnly) {
            view.findViewById<View>(R.id.rowDatesEdit).visibility = View.GONE
            view.findViewById<View>(R.id.rowDates).visibility = View.VISIBLE

            view.findViewById<TextView>(R.id.txtSuboperationDates).text =
                suboperation.startEndString
        } else {
            view.findViewById<View>(R.id.rowDates).visibility = View.GONE
            view.findViewById<View>(R.id.rowDatesEdit).visibility = View.VISIBLE
            // This hides the operation-type line in edit mode only.
            txtAgroperName.visibility = View.GONE  // Скрываем тип операции, он показан в заголовке

            val txtSuboperationDateStart: TextView =
                view.findViewById(R.id.txtSuboperationDateStart)
            txtSuboperationDateStart.text =
                suboperation.dateStart.toDateTimeStringNonNull()
            // For plan_type 0 the dialog gets the parent agroper's start and end dates as epoch
            // milliseconds at local midnight; any other plan type passes 0 for both.
            txtSuboperationDateStart.setOnClickListener {
                DateTimeDialog(
                    AgrohistoryApp.mainActivity!!,
                    suboperation.dateStart.toLocalDateTime(),
                    if (suboperation.plan_type == 0) {
                        // For example, a parent start date of 10 May converts to the epoch millis
                        // of 10 May 00:00 in the device's default zone.
                        suboperation.parentAgroper.dateStart.atStartOfDay(
                            TimeZone.getDefault().toZoneId()
                        ).toInstant().toEpochMilli()
                    } else {
                        0
                    },
                    if (suboperation.plan_type == 0) {
                        suboperation.parentAgroper.dateEnd.atStartOfDay(
                            TimeZone.getDefault().toZoneId()
                        ).toInstant().toEpochMilli()
                    } else {
                        0
                    }
                ) {
                    // The chosen local time is stored as an ISO string with the current offset,
                    // and the label is refreshed from the same converted value.
                    suboperation.suboperation_date_start = it.toCurrentOffsetDateTime().toIsoString()
                    txtSuboperationDateStart.text =
                        it.toCurrentOffsetDateTime().toDateTimeStringNonNull()
                }
            }

            val txtSuboperationDateEnd: TextView = view.findViewById(R.id.txtSuboperationDateEnd)
            txtSuboperationDateEnd.text =
                suboperation.dateEnd.toDateTimeStringNonNull()
            txtSuboperationDateEnd.setOnClickListener {
                DateTimeDialog(
                    AgrohistoryApp.mainActivity!!,
                    suboperation.dateEnd.toLocalDateTime(),
                    if (suboperation.plan_type == 0) {
                        suboperation.parentAgroper.dateStart.atStartOfDay(
                            TimeZone.getDefault().toZoneId()
                        ).toInstant().toEpochMilli()
                    } else {
                        0
                    },
                    if (suboperation.plan_type == 0) {
                        suboperation.parentAgroper.dateEnd.atStartOfDay(
                            TimeZone.getDefault().toZoneId()
                        ).toInstant().toEpochMilli()
                    } else {
                        0
                    }
                ) {
                    // Same flow as the start date: the suboperation object is updated in memory,
                    // and it reaches the database only when apply runs.
                    suboperation.suboperation_date_end = it.toCurrentOffsetDateTime().toIsoString()
                    txtSuboperationDateEnd.text =
                        it.toCurrentOffsetDateTime().toDateTimeStringNonNull()
                }
            }
        }

        // Фактическая площадь
        val txtFactSquare: TextView = view.findViewById(R.id.txtFactSquare)
        // Looked up in both modes, because onDestroyView parses it whatever the mode.
        edtFactSquare = view.findViewById(R.id.edtFactSquare)
        if (isReadOnly) {
            txtFactSquare.text = "${
                AgrohistoryApp.getStringRes(
                    R.string.square_double_ha,
                    suboperation.suboperation_square
                )
            } (${AgrohistoryApp.getStringRes(R.string.square_fact)})"
        } else {
            edtFactSquare?.keyListener = DecimalKeyListener(false)
            // The watcher is detached while the text is set, so filling the field does not call
            // setSquare from the watcher; it is then reattached for user typing.
            edtFactSquare?.removeTextChangedListener(watcherSquare)
            // Shows two decimals, for example 12.5 is shown as "12.50" in a locale with a dot
            // separator.
            edtFactSquare?.setText(suboperation.suboperation_square.toLocalizedString(2))
            edtFactSquare?.addTextChangedListener(watcherSquare)
        }
        view.findViewById<View>(R.id.rowFactSquare).visibility =
            if (isReadOnly) View.VISIBLE else View.GONE
        view.findViewById<View>(R.id.rowFactSquareEdit).visibility =
            if (isReadOnly) View.GONE else View.VISIBLE

        // площадь по учётным данным
        val txtManualSquare: TextView = view.findViewById(R.id.txtManualSquare)
        // Unlike the fact square, the manual square has no watcher, because the resource amounts
        // follow only the fact square.
        edtManualSquare = view.findViewById(R.id.edtManualSquare)
        if (isReadOnly) {
            txtManualSquare.text = "${
                AgrohistoryApp.getStringRes(
                    R.string.square_double_ha,
                    suboperation.squareManual
                )
            } (${AgrohistoryApp.getStringRes(R.string.square_accounting)})"
        } else {
            edtManualSquare?.keyListener = DecimalKeyListener(false)
            edtManualSquare?.setText(suboperation.squareManual.toLocalizedString(2))
        }
        view.findViewById<View>(R.id.rowManualSquare).visibility =
            if (isReadOnly) View.VISIBLE else View.GONE
        view.findViewById<View>(R.id.rowManualSquareEdit).visibility =
            if (isReadOnly) View.GONE else View.VISIBLE


        // Исполнитель
        val txtPerformer: TextView = view.findViewById(R.id.txtPerformer)
        val spinnerPerformer: SearchableSpinner = view.findViewById(R.id.spinPerformer)
        // In edit mode the spinner is set up only while it is empty, so later emissions for the
        // same view keep the existing adapter, selection and listener.
        if (isReadOnly) {
            spinnerPerformer.visibility = View.GONE
            txtPerformer.text = suboperation.performerName
        } else if (spinnerPerformer.count == 0) {
            txtPerformer.visibility = View.GONE
            val adapter = UserSpinnerAdapter.createInstance(
                AgrohistoryApp.objectsCache.usersList, AgrohistoryApp.getStringRes(R.string.performer), false
            )
            spinnerPerformer.setDialogMode(true)
            spinnerPerformer.setEmptyView(
                View.inflate(context, R.layout.searchable_spinner_items_not_found, null)
            )
            spinnerPerformer.setAdapter(adapter)
            // Preselects the user whose id matches performer_id; the lookup is left to the
            // adapter.
            spinnerPerformer.setSelectedItem(adapter.findItemPositionById(suboperation.performer_id))
            spinnerPerformer.setOnItemSelectedListener(object : OnItemSelectedListener {
                override fun onItemSelected(view: View, position: Int, id: Long) {
                    AgrohistoryApp.mainActivity?.hideSoftKeyboard()
                    // Stores the picked user's id, or null when the item or its data is missing.
                    suboperation.performer_id = adapter.getItem(position)?.data?.id
                }

                override fun onNothingSelected(){}
            })
        }

        // Трактор
        val txtMachine: TextView = view.findViewById(R.id.txtMachine)
        val spinnerMachines: SearchableSpinner = view.findViewById(R.id.spinMachine)
        if (isReadOnly) {
            spinnerMachines.visibility = View.GONE
            txtMachine.text = suboperation.machineName
        } else if (spinnerMachines.count == 0) {
            txtMachine.visibility = View.GONE
            // Disabled until the machine list arrives, because the adapter is built only inside
            // the asynchronous callback.
            spinnerMachines.isEnabled = false
            // The callback is tied to viewLifecycleOwner and sets up the spinner once the list is
            // available; null entries and a null list are dropped to an empty list before the
            // adapter is built.
            AgrohistoryApp.objectsCache.getMachinesList(viewLifecycleOwner) { machinesList ->
                spinnerMachines.setDialogMode(true)
                spinnerMachines.setEmptyView(
                    View.inflate(AgrohistoryApp.mainActivity, R.layout.searchable_spinner_items_not_found, null)
                )
                spinnerMachines.isEnabled = true
                val adapter =
                    MachineSpinnerAdapter.createInstance(
                        machinesList.orEmpty().filterNotNull(),
                        AgrohistoryApp.getStringRes(R.string.machines_list)
                    )
                spinnerMachines.setAdapter(adapter)
                spinnerMachines.setSelectedItem(adapter.findItemPositionById(suboperation.machine_id))
                spinnerMachines.setOnItemSelectedListener(object : OnItemSelectedListener {
                    override fun onItemSelected(view1: View, position: Int, id: Long) {
                        AgrohistoryApp.mainActivity?.hideSoftKeyboard()
                        // Machines and tools are stored by guid, while the performer is stored by
                        // the user's id.
                        suboperation.machine_id = adapter.getItem(position)?.guid
                    }
                    override fun onNothingSelected(){}
                })
            }
        }

        // Инвентарь
        val txtTool: TextView = view.findViewById(R.id.txtTool)
        val spinnerTool: SearchableSpinner = view.findViewById(R.id.spinTool)
        if (isReadOnly) {
            spinnerTool.visibility = View.GONE
            txtTool.text = suboperation.toolName
        } else if (spinnerTool.count == 0) {
            txtTool.visibility = View.GONE
            spinnerTool.setDialogMode(true)
            spinnerTool.setEmptyView(
                View.inflate(AgrohistoryApp.mainActivity, R.layout.searchable_spinner_items_not_found, null)
            )
            // Read from the cache synchronously, unlike machines; null entries are removed first.
            val toolsList = AgrohistoryApp.objectsCache.toolsList.filterNotNull()
            val adapter = ToolSpinnerAdapter.createInstance(
                toolsList,
                AgrohistoryApp.getStringRes(R.string.tool)
            )
            spinnerTool.setAdapter(adapter)
            spinnerTool.setSelectedItem(adapter.findItemPositionById(suboperation.tool_id))
            spinnerTool.setOnItemSelectedListener(object : OnItemSelectedListener {
                override fun onItemSelected(view: View, position: Int, id: Long) {
                    AgrohistoryApp.mainActivity?.hideSoftKeyboard()
                    suboperation.tool_id = adapter.getItem(position)?.guid
                }
                override fun onNothingSelected(){}
            })
        }

        // Комментарий
        val txtSuboperationComment: TextView = view.findViewById(R.id.txtSuboperationComment)
        edtComment = view.findViewById(R.id.edtSuboperationComment)
        if (isReadOnly) {
            edtComment?.visibility = View.GONE
            // A comment stored as null, or as the text "null" in any letter case, leaves the
            // read-only label untouched.
            if (suboperation.comment != null && !suboperation.comment.equals("null", true))
                txtSuboperationComment.text = suboperation.comment
        } else {
            txtSuboperationComment.visibility = View.GONE
            // setText(null) gives an empty field, and apply later writes back whatever the field
            // holds.
            edtComment?.setText(suboperation.comment)
        }

        // Качество выполнения работ (кач-во контроля)
        val txtSuboperationQualityControl: TextView = view.findViewById(R.id.txtSuboperationQualityControl)
        val rowSuboperationQualityControl: TableRow = view.findViewById(R.id.rowQualityControl)
        if (isReadOnly) {
            // A missing rating shows the first entry of the quality value array; otherwise the
            // number is formatted with at most one decimal, for example 4.0 gives "4" and 4.56
            // gives "4.6".
            if (suboperation.qualityControl == null) {
                txtSuboperationQualityControl.text =
                    AgrohistoryApp.getStringArrayRes(R.array.suboperation_quality_control_values)[0]
            } else {
                val formatDouble = DecimalFormat("#.#")
                txtSuboperationQualityControl.text =
                    formatDouble.format(suboperation.qualityControl)
            }
        } else {
            // The quality row exists only in read-only mode and cannot be edited here.
            rowSuboperationQualityControl.visibility = View.GONE
        }

        // Ресурсы (состав работы)
        lvFertilizers = view.findViewById(R.id.lvFertilizers)
        // Read-only mode always rebuilds the adapter from the stored resources; edit mode builds
        // it once and then reuses it, so in-progress resource changes are not overwritten by a new
        // emission.
        if (resourcesAdapter == null || isReadOnly) {
            resourcesAdapter = ResourcesAdapter.load(requireContext(), suboperation.resources)
                .apply {
                    // load may return null, so every setup call goes through this?.
                    this?.setReadOnly(isReadOnly)
                    this?.setSquare(suboperation.suboperation_square)
                    // Opens the directory picker for the tapped group. For seeds, fertilizers and
                    // plant protection, it excludes the directory ids of items already tied to a
                    // stock, so the same stock item cannot be added twice; other group types
                    // exclude nothing. The square passed along is parsed from the edit field, so
                    // it is null if the text does not parse.
                    this?.onItemAddListener = { dirType ->
                        val excludeList = when (dirType) {
                            "_seedsFull" ->
                                resourcesAdapter?.data?.seedsList
                                    ?.filter { it.stockId != null }
                                    ?.map { it.dirId } ?: emptyList()

                            "_fertilizersFull" ->
                                resourcesAdapter?.data?.fertilizersList
                                    ?.filter { it.stockId != null }
                                    ?.map { it.dirId } ?: emptyList()

                            "_pppFull" ->
                                resourcesAdapter?.data?.soilProtectionsList
                                    ?.filter { it.stockId != null }
                                    ?.map { it.dirId } ?: emptyList()

                            else -> emptyList()
                        }

                        val square = Double.fromLocalizedString(edtFactSquare?.text.toString())
                        val planType = suboperationLive?.value?.plan_type
                        val agroper_id = suboperationLive?.value?.agroper_id
                        val fragment = AddItemFromDirFragment.newInstance(
                            dirType,
                            null,
                            square,
                            null,
                            planType,
                            agroper_id,
                            suboperationId,
                            ArrayList(excludeList),
                            true
                        )
                        AgrohistoryApp.mainActivity?.setCurrentFragment(fragment, true, null)
                    }
                }
        }
        // The adapter may be null when load returned null; the list is then left empty.
        lvFertilizers?.setAdapter(resourcesAdapter)
        lvFertilizers?.setOnGroupClickListener { parent, view, groupPosition, id ->
            U.setListViewHeight(parent, groupPosition)
            // Returning false lets the list still expand or collapse the group after the height is
            // recalculated.
            false
        }


        // Receives the item picked in AddItemFromDirFragment and adds it to the current adapter
        // under its result type; both bundle entries are required, and the !! throws if either is
        // missing.
        setFragmentResultListener("dirItemResult") { key, bundle ->
            run {
                // When no adapter exists yet, the result is ignored.
                val currentResourcesAdapter = resourcesAdapter ?: return@run
                val resultType = bundle.getString("resultType")!!
                val result = (bundle.getSerializable("result") as OperationResourceItem?)!!
                currentResourcesAdapter.addItem(resultType,  result)
            }
        }

        // Маршрут работы
        val btnSubopShowRoute: FloatingActionButton = view.findViewById(R.id.btnSuboperationTrackShow)
        // The route button is offered only when viewing, and only when machine_id is set and not
        // the all-zero GUID string.
        if (isReadOnly && suboperation.machine_id != null &&
            suboperation.machine_id != "00000000-0000-0000-0000-000000000000") {
            btnSubopShowRoute.visibility = View.VISIBLE
            btnSubopShowRoute.setOnClickListener {
                // The current map state is kept and passed to setCurrentFragment, and the map is
                // switched to track mode for this single suboperation.
                val prevState = AgrohistoryApp.mapManager.state
                AgrohistoryApp.mapManager.doChangeMode(MapModeTrack(mutableListOf(suboperation)))
                AgrohistoryApp.mainActivity?.setCurrentFragment(
                    AgrohistoryApp.mapManager.mapFragment.get(),
                    true,
                    prevState
                )
            }
        } else {
            btnSubopShowRoute.visibility = View.GONE
        }
    }

    /**
     * Copies squares and the comment from the edit fields into the in-memory object before the
     * view goes away, so a recreated view shows the user's edits; nothing is written to the
     * database here.
     */
    override fun onDestroyView() {
        // сохранение изменений
        suboperationLive?.value?.let { currentSuboperation ->
            Double.fromLocalizedString(edtFactSquare?.text.toString())?.let { square ->
                currentSuboperation.suboperation_square = square
            }
            // A value that does not parse leaves the stored value as it was, unlike apply, which
            // resets the manual square to 0.0.
            Double.fromLocalizedString(edtManualSquare?.text.toString())?.let { manualSquare ->
                currentSuboperation.squareManual = manualSquare
            }
            // The comment is copied back only in edit mode, because in read-only mode its field
            // was never filled.
            if (!isReadOnly) currentSuboperation.comment = edtComment?.text.toString()
        }
        super.onDestroyView()
    }

    //region menu
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Cleared both now and on every emission, so actions from an earlier emission are not
        // duplicated.
        menu.clear()
        // The menu is built inside the observer because the actions need the loaded suboperation;
        // until it arrives, the menu stays empty.
        suboperationLive?.observe(viewLifecycleOwner) { subOperation ->
            menu.clear()
            if (subOperation == null) return@observe
            if (isReadOnly) {
                // Delete and Edit appear only in read-only mode, and each only when the Agroper
                // check allows it.
                if (Agroper.deletingEnabled()) {
                    menu.add(R.string.delete).apply {
                        setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                        setIcon(R.drawable.ic_delete_white_24)
                        setOnMenuItemClickListener {
                            // Only after the user confirms is the suboperation flagged in the
                            // database and a sync queued. For example, a syncStatus of 1 becomes
                            // 5.
                            AlertDialog.Builder(requireContext())
                                .setMessage(R.string.delete_suboperation_question)
                                .setCancelable(true)
                                .setNegativeButton(android.R.string.cancel, null)
                                .setPositiveButton(android.R.string.ok) { dialog, which ->
                                        with (AppDb.getInstance().DAO()) {
                                            // Помечаем работу как удалённую
                                            setSuboperationSyncStatus(
                                                subOperation.suboperation_id,
                                                subOperation.syncStatus or 4,
                                                subOperation.syncError
                                            )
                                            BackgroundSyncer.enqueueSync(
                                                {
                                                    // The queued task reports true when sending succeeds
                                                    // and false when it throws, after printing the stack
                                                    // trace.
                                                    return@enqueueSync try {
                                                        SyncAgroperations.sendNewAgropers(); true
                                                    } catch (e: Exception) { e.printStackTrace(); false }
                                                },
                                                "sync_agroperations",
                                            )
                                        }

                                    // Goes back right away, without waiting for the queued sync.
                                    AgrohistoryApp.mainActivity?.onBackPressed()
                                }
                                .show()
                            true
                        }
                    }
                }
                if (Agroper.editingEnabled()) {
                    menu.add(R.string.edit).apply {
                        setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                        setIcon(R.drawable.ic_mode_edit_white_24dp)
                        setOnMenuItemClickListener {
                            // Editing opens a new card instance in edit mode that reloads the
                            // suboperation by id from the database, not from this instance's
                            // object.
                            val editFragment =
                                CropfieldAgroperSuboperationCardFragment().apply {
                                    setReadOnlyMode(false)
                                    setSuboperationId(subOperation.suboperation_id)
                                }
                            AgrohistoryApp.mainActivity?.setCurrentFragment(editFragment, true, null)
                            true
                        }
                    }
                }
            }
            if (!isReadOnly) {
                menu.add(R.string.done).apply {
                    setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                    setIcon(R.drawable.ic_done_white_24dp)
                    setOnMenuItemClickListener {
                        // Qualified with the fragment, because inside apply {} on the menu item a
                        // bare apply() would not resolve to the fragment's method.
                        this@CropfieldAgroperSuboperationCardFragment.apply()
                        true
                    }
                }
            }
        }
    }
    //endregion

    private fun apply() {
        // Saves the edited suboperation and deducts stock. It stops early with no data when
        // LiveData has not emitted, and with a toast when the fact square does not parse.
        AgrohistoryApp.mainActivity?.hideSoftKeyboard()
        val currentSuboperation = suboperationLive?.value ?: return
        (Double.fromLocalizedString(edtFactSquare?.text.toString())
            ?: return Toast.makeText(context, R.string.square_error, Toast.LENGTH_LONG).show()).let {
            // The parsed square is also pushed to the adapter, so the resources taken from it
            // below match the saved square.
            currentSuboperation.suboperation_square = it
            resourcesAdapter?.setSquare(it)
        }
        // An unparsable or empty manual square is saved as 0.0 rather than blocking the save.
        currentSuboperation.squareManual = Double.fromLocalizedString(edtManualSquare?.text.toString()) ?: 0.0
        // Комментарий
        currentSuboperation.comment = edtComment?.text.toString()
        // Ресурсы
        currentSuboperation.resources = resourcesAdapter?.data ?: OperationResources()

        // Сохранить изменения (в том числе состав работы) в БД
        with(currentSuboperation) {
            // saveToDb receives false when bit 1 of syncStatus is set and true otherwise; for
            // example, status 5 passes false and status 4 passes true. When the save fails,
            // nothing after this runs: no stock deduction, no navigation, no sync.
            saveToDb(if (syncStatus and 1 != 0) false else true).let { isSaved ->
                if (!isSaved) return
                // Списываем остатки ресурсов
                seeds?.forEach {
                    // Each resource list is deducted using the just-saved fact square, so the
                    // amount per unit of area is multiplied by that square.
                    updateRemaining(it, suboperation_square)
                }
                fertilizers?.forEach {
                    updateRemaining(it, suboperation_square)
                }
                soilProtections?.forEach {
                    updateRemaining(it, suboperation_square)
                }

                // Уведомить владельца о смене данных
                parentAgroper.addSuboperation(this)
                // Navigation back happens before the sync is queued, and the sync runs on its own.
                AgrohistoryApp.mainActivity?.onBackPressed()
                // Sends agroperations first and then refreshes stocks; an exception in either one
                // makes the task report false.
                BackgroundSyncer.enqueueSync(
                    {
                        return@enqueueSync try {
                            SyncAgroperations.sendNewAgropers()
                            SyncStocks().run(ServerSync.createForFutureExecution())
                            true
                        } catch (e: Exception) { e.printStackTrace(); false }
                    },
                    "sync_agroperations_with_stock"
                )
            }
        }
    }

    /**
     * Reduces the local stock remainder for one resource by its rate times the area. Items without
     * a stockId, or with no matching remainder, are skipped.
     */
    private fun updateRemaining(resourceItem: OperationResourceItem, suboperationSquare: Double) {
        val stockId = resourceItem.stockId ?: return
        AppDb.getInstance().DAO().loadSingleRemaining(stockId, resourceItem.dirId)?.let { remaining ->
            val leftAmount = resourceItem.amount * suboperationSquare
            // For example, an amount of 2.5 over 10.0 gives 25.0; a remainder of 40.0 is saved as
            // 15.0, and a remainder of exactly 25.0 is deleted.
            if (remaining.quantity - leftAmount == 0.0) {
                AppDb.getInstance().DAO().deleteRemainingById(remaining.id)
            } else {
                // The remainder is updated by copying it with the new quantity, so the other
                // fields keep their values.
                AppDb.getInstance().DAO().upsertRemaining(
                    remaining.copy(
                        quantity = remaining.quantity - leftAmount
                    )
                )
            }
        }
    }

    /**
     * Must be called before the view is created, because updateUI and the menu read the flag on
     * every emission.
     */
    fun setReadOnlyMode(_isReadOnly: Boolean) {
        isReadOnly = _isReadOnly
    }
}
