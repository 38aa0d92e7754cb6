/*
 * Drives one screen that adds, shows or edits a writeoff, picked by a mode value of 0, 1 or 2 from
 * the fragment arguments. The nested view model keeps every form choice in a SavedStateHandle and,
 * through a database observer, fills its display fields from the stored writeoff. onCreateView
 * restores the item lists from the instance bundle before inflating, and onViewCreated then wires
 * spinners, watchers and observers according to the mode. Attached consignments are merged from
 * the session and the database into one sorted array, from which remaining resource limits are
 * computed for the items adapter. Saving validates the items, runs the adapter's save on the IO
 * dispatcher and queues a background sync, while add and edit modes also autodetect the field from
 * location updates between onResume and onPause.
 */
package ru.beltarel.agrohistory.frg.inventory

import android.app.ProgressDialog
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.databinding.Bindable
import androidx.databinding.PropertyChangeRegistry
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope

import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.Priority
import com.google.android.material.tabs.TabLayout
import com.google.firebase.crashlytics.FirebaseCrashlytics

import gr.caltalor.michaelprimez.searchablespinner.interfaces.OnItemSelectedListener

import java.io.File
import java.time.LocalDate
import java.time.OffsetDateTime

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.commons.BackButtonListener
import ru.beltarel.agrohistory.commons.CropfieldAtLocationFinder
import ru.beltarel.agrohistory.commons.DecimalFormatter
import ru.beltarel.agrohistory.commons.DecimalKeyListener
import ru.beltarel.agrohistory.commons.ObservableViewModel
import ru.beltarel.agrohistory.commons.adapters.CropfieldSpinnerAdapter
import ru.beltarel.agrohistory.commons.adapters.MachineSpinnerAdapter
import ru.beltarel.agrohistory.commons.adapters.UserSpinnerAdapter
import ru.beltarel.agrohistory.databinding.FragmentWriteoffAddBinding
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.frg.map.engine.MapManager
import ru.beltarel.agrohistory.frg.map.mapmode.MapModePickField
import ru.beltarel.agrohistory.net.BackgroundSyncer
import ru.beltarel.agrohistory.obj.AgroperType
import ru.beltarel.agrohistory.obj.Combination
import ru.beltarel.agrohistory.obj.Consignment
import ru.beltarel.agrohistory.obj.ConsignmentItem
import ru.beltarel.agrohistory.obj.Consumption
import ru.beltarel.agrohistory.obj.Cropfield
import ru.beltarel.agrohistory.obj.CropfieldWithStyleSimple
import ru.beltarel.agrohistory.obj.Writeoff
import ru.beltarel.agrohistory.obj.WriteoffVisualData
import ru.beltarel.agrohistory.util.DateDialog
import ru.beltarel.agrohistory.util.ImageUtil
import ru.beltarel.agrohistory.util.SpinnerUtil
import ru.beltarel.agrohistory.util.U
import ru.beltarel.agrohistory.util.fromLocalizedString
import ru.beltarel.agrohistory.util.toCurrentOffsetDateTime
import ru.beltarel.agrohistory.util.toDateString
import ru.beltarel.agrohistory.util.toLocalizedString

/**
 * Implements BackButtonListener so that onBackButtonPressed can hold back navigation behind a
 * discard dialog while the form may hold unsaved data.
 */
class WriteoffAddFragment : Fragment(), BackButtonListener {
    private var _binding: FragmentWriteoffAddBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; the !! throws if a callback reaches it
     * after the view is gone.
     */
    internal val binding get() = _binding!!
    /**
     * Scoped to this fragment, so it outlives view recreation, and its fields are mirrored in a
     * SavedStateHandle.
     */
    internal val vm: WriteoffAddFragmentViewModel by viewModels()

    /**
     * Created once in onViewCreated and kept across view recreation; later passes only point it at
     * the new list view.
     */
    var itemsAdapter: WriteoffItemsAdapter? = null

    /**
     * Starts as a LiveData holding an empty array, so observing it emits once with nothing; synced
     * modes replace it with the DAO source.
     */
    private var combinationItemsFromDb: LiveData<Array<Combination>?> = MutableLiveData(arrayOf())

    private var consumptionItemsFromDb: LiveData<Array<Consumption>?> = MutableLiveData(arrayOf())

    /**
     * Set by onRestoreInstanceState; while true, the database observers stop replacing the list
     * with stored items.
     */
    var combinationsWasRestored = false
    var consumptionsWasRestored = false

    /**
     * Consignments attached during this session, not yet saved; these alone are written to the
     * instance bundle.
     */
    var attachedConsignments = MutableLiveData<Array<Consignment>?>(arrayOf())
    /**
     * Consignments already linked to the stored writeoff, fed from the DAO in synced modes.
     */
    private var attachedConsignmentsFromDb = MutableLiveData<Array<Consignment>?>(arrayOf())

    /**
     * Union of the session and stored consignments, sorted; it drives the resource limits and is
     * excluded from the attach spinner.
     */
    private var attachedConsignmentsAll: Array<Consignment> = arrayOf()

    /**
     * Location that started the last field lookup; a new lookup starts only after moving more than
     * 5 metres from it.
     */
    var lastLocation: Location? = null
    private var locationCallback: LocationCallback? = null
    /**
     * Running field lookup; while it is active, further location results are ignored.
     */
    private var getCropfieldAtLocationTask: Job? = null

    /**
     * Every consignment selectable for attaching, loaded for the writeoff's client and year in
     * editable modes.
     */
    private var allConsignments: LiveData<Array<Consignment>?> = MutableLiveData(arrayOf())

    /**
     * Activity-scoped, so the scanner fragment sees the result listener that startScannerFragment
     * sets here.
     */
    private val qrScannerViewModel: QrScannerFragment.QrScannerViewModel by activityViewModels()

    private var restoredCombinationItems: Array<Combination> = arrayOf()
    private var restoredConsumptionItems: Array<Consumption> = arrayOf()

    private var restoredDeletedCombinations: ArrayList<Combination> = ArrayList()
    private var restoredDeletedConsumptions: ArrayList<Consumption> = ArrayList()

    /**
     * Strips formatting from typed numbers before they are parsed in the two square watchers.
     */
    private val decimalFormatter = DecimalFormatter()

    // Updates the square percent from the entered square
    private val watcherWriteoffSquare = object : TextWatcher {
        // Parses the typed text, or null for empty text, then writes the derived percent into the
        // other field.
        override fun afterTextChanged(s: Editable?) {
            try {
                vm.square = if (!s.isNullOrEmpty()) Double.fromLocalizedString(decimalFormatter.cleanup(s.toString())) else null
                // Percent is square divided by cropfield.square. For example, 12.5 entered against a
                // square of 50 gives 12.5 / 50 * 100 = 25. If cropfield or its square is null,
                // the percent is null.
                vm.squarePercent = vm.cropfield?.square?.let { fieldSquare ->
                    vm.square?.let { it / fieldSquare * 100 }
                }
            } catch (e: Exception) {
                // unparsable input keeps the previous values
            }
            // The percent watcher is detached while its field is set, otherwise its own
            // afterTextChanged would recompute the square and rewrite this field in a loop.
            binding.writeoffParams.edtWriteoffSquarePercent.removeTextChangedListener(watcherWriteoffSquarePercent)
            binding.writeoffParams.edtWriteoffSquarePercent.setText(vm.squarePercent?.toLocalizedString() ?: "")
            binding.writeoffParams.edtWriteoffSquarePercent.addTextChangedListener(watcherWriteoffSquarePercent)
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    }

    // Updates the square from the entered square percent
    private val watcherWriteoffSquarePercent: TextWatcher = object : TextWatcher {
        // Mirror of the square watcher: parses the percent and derives the square.
        override fun afterTextChanged(s: Editable?) {
            try {
                vm.squarePercent = if (!s.isNullOrEmpty()) Double.fromLocalizedString(decimalFormatter.cleanup(s.toString())) else null
                // Square is the percent share of cropfield.square: 25 entered against a square of
                // 50 gives 50 * (25 / 100) = 12.5. Without a cropfield or its square, the square
                // becomes null even when a percent was typed.
                vm.square = vm.squarePercent?.let { percent ->
                    vm.cropfield?.square?.let { it * (percent / 100.0) }
                }
            } catch (e: Exception) {
                // unparsable input keeps the previous values
            }
            // Detached during setText for the same reason as in the square watcher, keeping the
            // two watchers from triggering each other.
            binding.writeoffParams.edtWriteoffSquare.removeTextChangedListener(watcherWriteoffSquare)
            binding.writeoffParams.edtWriteoffSquare.setText(vm.square?.toLocalizedString() ?: "")
            binding.writeoffParams.edtWriteoffSquare.addTextChangedListener(watcherWriteoffSquare)
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Enables onCreateOptionsMenu, which builds a different menu for view mode than for the
        // add and edit modes.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Runs before inflation and before onViewCreated, so the restored items, deleted lists and
        // flags are ready when the view is wired.
        onRestoreInstanceState(savedInstanceState)
        _binding = FragmentWriteoffAddBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.setTitle(R.string.writeoff_add_title)

        // Gives the data-bound layouts the view model whose display fields feed the read-only text
        // views.
        binding.writeoffParams.vm = vm
        binding.writeoffItems.vm = vm

        if (itemsAdapter == null) {
            // The deleted lists are handed over as the same objects that were restored, so they
            // carry on in the new adapter.
            itemsAdapter = WriteoffItemsAdapter.load(binding.writeoffItems.lvWriteoffItems).apply {
                writeoffId = vm.writeoffId
                deletedCombinations = restoredDeletedCombinations
                deletedConsumptions = restoredDeletedConsumptions
            }
        } else {
            // The surviving adapter must follow the ExpandableListView of the newly inflated
            // layout.
            itemsAdapter!!.parentListView = binding.writeoffItems.lvWriteoffItems
        }

        // mode: 0 - adding, 1 - viewing, 2 - editing
        val editable = vm.mode == 0 || vm.mode == 2
        // Synced means a stored writeoff exists: mode 1 is synced only, mode 2 is synced and
        // editable, mode 0 is editable only.
        val synced = vm.mode == 1 || vm.mode == 2

        if (synced) {
            // The title follows the stored writeoff's name on every emission of the view model's
            // LiveData.
            vm.liveData.observe(viewLifecycleOwner) {
                activity?.title = it.name
            }

            // Approval changes are sent through setWriteoffApproved, which queues a sync only in
            // view mode.
            binding.writeoffItems.cbWriteoffApproved.setOnClickListener {
                this.setWriteoffApproved(binding.writeoffItems.cbWriteoffApproved.isChecked)
            }

            // Both item sources are swapped for DAO-backed LiveData keyed by the writeoff id;
            // their observers are attached further below.
            combinationItemsFromDb =
                AppDb.getInstance().DAO().loadWriteoffCombinationsAsync(vm.writeoffId)
            consumptionItemsFromDb =
                AppDb.getInstance().DAO().loadWriteoffConsumptionsAsync(vm.writeoffId)

            // Two steps: the DAO emission is turned into an array in attachedConsignmentsFromDb,
            // and this observer then rebuilds the joined list.
            attachedConsignmentsFromDb.observe(viewLifecycleOwner) {
                joinAndSetAttachedConsignmentsList()
            }
            AppDb.getInstance().DAO().loadWriteoffWithConsignmentsAsync(vm.writeoffId)
                .observe(viewLifecycleOwner) { attachedConsignmentsFromDb.value = it?.consignments?.toTypedArray() ?: arrayOf() }
        } else {
            // In add mode nothing stored sets the date text, so it is shown straight from the view
            // model's date.
            binding.writeoffParams.tvWriteoffDateView.text = vm.date.toDateString()
        }

        if (editable) {
            binding.writeoffParams.tvWriteoffDateView.setOnClickListener {
                // Dates older than three days before today cannot be changed at all; the dialog
                // itself allows from now minus three days up to now, passed as epoch milliseconds.
                if (vm.date.toLocalDate() < LocalDate.now().minusDays(3)) return@setOnClickListener
                DateDialog(context, vm.date.toLocalDate(),
                    OffsetDateTime.now().minusDays(3).toEpochSecond() * 1000,
                    OffsetDateTime.now().toEpochSecond() * 1000) {
                    // The chosen day is kept as its start of day with the current offset, then
                    // shown again.
                    vm.date = it.atStartOfDay().toCurrentOffsetDateTime()
                    binding.writeoffParams.tvWriteoffDateView.text = vm.date.toDateString()
                }
            }
        }

        if (editable)
            // Only editable modes watch session attachments; view mode lists only what the
            // database holds.
            attachedConsignments.observe(viewLifecycleOwner) {
                joinAndSetAttachedConsignmentsList()
            }

        // Each pair shows a plain text view in view mode and the input control in the add and edit
        // modes.
        binding.writeoffParams.tvWriteoffType.visibility = if (editable) View.GONE else View.VISIBLE
        binding.writeoffParams.spnWriteoffType.visibility = if (editable) View.VISIBLE else View.GONE

        binding.writeoffParams.tvWriteoffExecutor.visibility = if (editable) View.GONE else View.VISIBLE
        binding.writeoffParams.spnWriteoffExecutor.visibility = if (editable) View.VISIBLE else View.GONE

        binding.writeoffParams.tvWriteoffMachine.visibility = if (editable) View.GONE else View.VISIBLE
        binding.writeoffParams.spnWriteoffMachine.visibility = if (editable) View.VISIBLE else View.GONE

        binding.writeoffParams.tvWriteoffOperationType.visibility = if (editable) View.GONE else View.VISIBLE
        binding.writeoffParams.spnWriteoffOperationType.visibility = if (editable) View.VISIBLE else View.GONE

        binding.writeoffParams.tvWriteoffField.visibility = if (editable) View.GONE else View.VISIBLE
        binding.writeoffParams.spnWriteoffField.visibility = if (editable) View.VISIBLE else View.GONE
        // The map pick icon is also hidden when the field is fixed by the caller.
        binding.writeoffParams.ivWriteoffFieldPick.visibility = if (editable && !vm.fieldIsReadonly) View.VISIBLE else View.GONE

        binding.writeoffConsignments.panAttachConsignment.visibility =
            if (editable) View.VISIBLE else View.GONE

        binding.writeoffParams.cbWithoutCombination.visibility = View.GONE

        binding.writeoffParams.tvWriteoffFinanciallyResponsible.visibility = if (editable) View.GONE else View.VISIBLE
        binding.writeoffParams.spnWriteoffFinanciallyResponsible.visibility = if (editable) View.VISIBLE else View.GONE

        binding.writeoffParams.tvWriteoffNote.visibility = if (editable) View.GONE else View.VISIBLE
        binding.writeoffParams.edtWriteoffNote.visibility = if (editable) View.VISIBLE else View.GONE

        binding.writeoffParams.tvWriteoffSquare.visibility = if (editable) View.GONE else View.VISIBLE
        binding.writeoffParams.edtWriteoffSquare.visibility = if (editable) View.VISIBLE else View.GONE

        binding.writeoffParams.tvWriteoffSquarePercent.visibility = if (editable) View.GONE else View.VISIBLE
        binding.writeoffParams.edtWriteoffSquarePercent.visibility = if (editable) View.VISIBLE else View.GONE

        // A fixed field also locks the type spinner, since the field panels depend on the type.
        binding.writeoffParams.spnWriteoffType.isEnabled = !vm.fieldIsReadonly
        binding.writeoffParams.spnWriteoffField.isEnabled = !vm.fieldIsReadonly
        binding.writeoffItems.cbWriteoffApproved.isEnabled = Writeoff.approvalEnabled()

        // Watchers are attached to the freshly inflated fields; DecimalKeyListener limits what the
        // keyboard accepts.
        binding.writeoffParams.edtWriteoffSquare.addTextChangedListener(watcherWriteoffSquare)
        binding.writeoffParams.edtWriteoffSquarePercent.addTextChangedListener(watcherWriteoffSquarePercent)
        binding.writeoffParams.edtWriteoffSquare.keyListener = DecimalKeyListener(false)
        binding.writeoffParams.edtWriteoffSquarePercent.keyListener = DecimalKeyListener(false)

        // Restored items go into the adapter only in editable modes, before the database observers
        // run.
        itemsAdapter?.mode = vm.mode
        if (editable) {
            if (combinationsWasRestored)
                itemsAdapter?.setCombinations(restoredCombinationItems)
            if (consumptionsWasRestored)
                itemsAdapter?.setConsumptions(restoredConsumptionItems)
        }

        if (editable) {
            // The stored writeoff supplies fallbacks for each spinner; in add mode it is null and
            // the saved or default indexes apply.
            val writeoff = if (synced) AppDb.getInstance().DAO().loadSingleWriteoff(vm.writeoffId) else null

            val typeAdapter = ArrayAdapter(binding.writeoffParams.spnWriteoffType.context, R.layout.spinner_item_middle,
                AgrohistoryApp.getStringArrayRes(R.array.writeoff_types))
            binding.writeoffParams.spnWriteoffType.adapter = typeAdapter
            // Type position 1 shows the operation type, field, square and percent panels; the
            // change is posted so it runs after this callback returns.
            binding.writeoffParams.spnWriteoffType.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(p0: AdapterView<*>?, p1: View?, pos: Int, p3: Long) {
                    vm.selectedTypeIdx = pos
                    Handler(Looper.getMainLooper()).post {
                        binding.writeoffParams.panWriteoffOperationType.visibility = if (pos == 1) View.VISIBLE else View.GONE
                        binding.writeoffParams.panWriteoffField.visibility = if (pos == 1) View.VISIBLE else View.GONE
                        binding.writeoffParams.panWriteoffSquare.visibility = if (pos == 1) View.VISIBLE else View.GONE
                        binding.writeoffParams.panWriteoffSquarePercent.visibility = if (pos == 1) View.VISIBLE else View.GONE
                    }
                }

                override fun onNothingSelected(p0: AdapterView<*>?) {}
            }
            // Saved index first, then the stored type, then 1; a new writeoff with no saved index
            // opens on position 1 with the field panels shown.
            binding.writeoffParams.spnWriteoffType.setSelection(
                if (vm.selectedTypeIdx >= 0) vm.selectedTypeIdx else
                    writeoff?.type ?: 1)

            val operationResult = AppDb.getInstance().DAO().loadAgroperTypes(AgrohistoryApp.getCurrentUser().clientId)
            // Only agroper types flagged forWriteoffs are offered.
            val operationTypes = operationResult.filter { it.forWriteoffs }
            // The spinner position is the list index plus one, so position 0 is not an operation
            // type and saveWriteoff's cast yields null for it.
            val operationsAdapter = SpinnerUtil.NothingSelectedSpinnerAdapter(ArrayAdapter(binding.writeoffParams.spnWriteoffOperationType.context,
                R.layout.spinner_item_middle, operationTypes), R.layout.spinner_item_middle, context)
            operationsAdapter.setHint(R.string.agroper_type)
            binding.writeoffParams.spnWriteoffOperationType.adapter = operationsAdapter
            binding.writeoffParams.spnWriteoffOperationType.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(adapterView: AdapterView<*>, v: View?, pos: Int, id: Long) {
                    vm.selectedOperationIdx = pos
                }

                override fun onNothingSelected(adapterView: AdapterView<*>?) {}
            }
            // With no saved choice and a stored writeoff, its operation type is looked up; a type
            // missing from the filtered list gives -1 + 1 = 0.
            binding.writeoffParams.spnWriteoffOperationType.setSelection(
                if (vm.selectedOperationIdx <= 0 && writeoff != null)
                    operationTypes.indexOfFirst { it.id == writeoff.operationType } + 1
                else vm.selectedOperationIdx)

            // Searchable spinner shown as a dialog, with a not-found view for empty searches.
            binding.writeoffParams.spnWriteoffExecutor.setDialogMode(true)
            binding.writeoffParams.spnWriteoffExecutor.setEmptyView(View.inflate(AgrohistoryApp.getMainActivity(), R.layout.searchable_spinner_items_not_found, null))
            val usersList = AgrohistoryApp.getObjectsCache().usersList
            val usersAdapter = UserSpinnerAdapter.createInstance(usersList, AgrohistoryApp.getStringRes(R.string.writeoff_executor))
            binding.writeoffParams.spnWriteoffExecutor.adapter = usersAdapter
            binding.writeoffParams.spnWriteoffExecutor.setOnItemSelectedListener(object : OnItemSelectedListener {
                override fun onItemSelected(view: View?, position: Int, id: Long) {
                    vm.selectedUserIdx = position
                }

                override fun onNothingSelected() {
                    // do nothing
                }
            })
            // Saved index if one exists, otherwise the stored executor's index in usersList, which
            // is -1 when absent.
            binding.writeoffParams.spnWriteoffExecutor.setSelectedItem(
                if (vm.selectedUserIdx < 0 && writeoff != null)
                    usersList.indexOfFirst { it.id == writeoff.executorId }
                else vm.selectedUserIdx)

            binding.writeoffParams.spnWriteoffFinanciallyResponsible.setDialogMode(true)
            binding.writeoffParams.spnWriteoffFinanciallyResponsible.setEmptyView(View.inflate(AgrohistoryApp.getMainActivity(), R.layout.searchable_spinner_items_not_found, null))
            // Candidates are the distinct users named as financially responsible on the current
            // user's stocks, ordered by id.
            val stocks = AppDb.getInstance().DAO().loadStocks(AgrohistoryApp.getCurrentUser().userId)
            val allowedFrps = stocks.mapNotNull { it.financiallyResponsiblePerson }.distinct()
            val usersListFrp = AgrohistoryApp.getObjectsCache().usersList.filter { allowedFrps.contains(it.id) }.sortedBy { it.id }
            val usersAdapterFrp = UserSpinnerAdapter.createInstance(usersListFrp, AgrohistoryApp.getStringRes(R.string.financially_responsible_person))
            binding.writeoffParams.spnWriteoffFinanciallyResponsible.adapter = usersAdapterFrp
            binding.writeoffParams.spnWriteoffFinanciallyResponsible.setOnItemSelectedListener(object : OnItemSelectedListener {
                override fun onItemSelected(view: View?, position: Int, id: Long) {
                    vm.selectedFrpIdx = position
                }

                override fun onNothingSelected() {
                    // do nothing
                }
            })
            // Same precedence as the executor, but the stored person's position comes from the
            // adapter's own lookup.
            val selectedFrp = if (vm.selectedFrpIdx < 0 && writeoff != null)
                usersAdapterFrp.findItemPositionById(writeoff.financiallyResponsiblePerson)
            else vm.selectedFrpIdx
            binding.writeoffParams.spnWriteoffFinanciallyResponsible.setSelectedItem(selectedFrp)

            // The machine list arrives through a callback tied to the view lifecycle, so this
            // spinner is built and its selection applied only once it arrives.
            AgrohistoryApp.getObjectsCache().getMachinesList(viewLifecycleOwner) { machinesList ->
                binding.writeoffParams.spnWriteoffMachine.setDialogMode(true)
                binding.writeoffParams.spnWriteoffMachine.setEmptyView(View.inflate(AgrohistoryApp.getMainActivity(), R.layout.searchable_spinner_items_not_found, null))
                val machinesAdapter = MachineSpinnerAdapter.createInstance(machinesList.orEmpty().filterNotNull(), AgrohistoryApp.getStringRes(R.string.writeoff_machine))
                binding.writeoffParams.spnWriteoffMachine.adapter = machinesAdapter
                binding.writeoffParams.spnWriteoffMachine.setOnItemSelectedListener(object : OnItemSelectedListener {
                    override fun onItemSelected(view: View?, position: Int, id: Long) {
                        vm.selectedMachineIdx = position
                    }

                    override fun onNothingSelected() {
                        // do nothing
                    }
                })

                // Saved index first; otherwise the stored machine's index in the delivered list.
                val selectedPosition = if (vm.selectedMachineIdx < 0 && writeoff != null)
                    machinesList.orEmpty().indexOfFirst { it?.id == writeoff.machineId }
                else vm.selectedMachineIdx
                binding.writeoffParams.spnWriteoffMachine.setSelectedItem(selectedPosition)
            }

            binding.writeoffParams.spnWriteoffField.setDialogMode(true)
            // The initial field comes from the stored writeoff, else from the view model's
            // featureId set by arguments or a map pick.
            CropfieldSpinnerAdapter.initCropfieldSpinner(viewLifecycleOwner, binding.writeoffParams.spnWriteoffField,
                AgrohistoryApp.getStringRes(R.string.field_autodetection_undefined), writeoff?.featureId ?: vm.featureId, null, false, false) {
            }
            binding.writeoffParams.spnWriteoffField.setOnItemSelectedListener(object : OnItemSelectedListener {
                // Picking a field resets the square to the whole field and the percent to 100; a
                // field of 40 gives 40 and 100, and a field without square clears both.
                override fun onItemSelected(view: View?, position: Int, id: Long) {
                    vm.featureId = (binding.writeoffParams.spnWriteoffField.adapter.getItem(position) as CropfieldSpinnerAdapter.CropfieldSpinnerItem?)?.featureId
                    vm.square = vm.cropfield?.square
                    vm.squarePercent = if (vm.square != null) 100.0 else null
                    // Both watchers are detached while the two texts are set, so neither
                    // recomputes from the other.
                    binding.writeoffParams.edtWriteoffSquare.removeTextChangedListener(watcherWriteoffSquare)
                    binding.writeoffParams.edtWriteoffSquarePercent.removeTextChangedListener(watcherWriteoffSquarePercent)
                    binding.writeoffParams.edtWriteoffSquare.setText(vm.square?.toLocalizedString() ?: "")
                    binding.writeoffParams.edtWriteoffSquarePercent.setText(vm.squarePercent?.toLocalizedString() ?: "")
                    binding.writeoffParams.edtWriteoffSquare.addTextChangedListener(watcherWriteoffSquare)
                    binding.writeoffParams.edtWriteoffSquarePercent.addTextChangedListener(watcherWriteoffSquarePercent)
                }

                override fun onNothingSelected() {
                    // do nothing
                }
            })
            // After a map pick the spinner must not restore its old position but show the new
            // featureId; the flag is cleared so this happens once.
            if (vm.dontRestoreSelectedField) {
                binding.writeoffParams.spnWriteoffField.dontRestorePosition()
                vm.dontRestoreSelectedField = false
            }
            binding.writeoffParams.ivWriteoffFieldPick.setOnClickListener {
                // The current map state is captured so it can be handed over with the map
                // fragment.
                val oldState = AgrohistoryApp.getMapManager().state
                val cropfieldAdapter = binding.writeoffParams.spnWriteoffField.adapter as CropfieldSpinnerAdapter
                // The pick callback only records the feature id and the flag; the spinner picks
                // them up when this view is rebuilt.
                AgrohistoryApp.getMapManager().doChangeMode(MapModePickField { cropfield ->
                    vm.featureId = (cropfield as? Cropfield)?.featureId
                    vm.dontRestoreSelectedField = true
                    true
                })
                AgrohistoryApp.getMainActivity()?.setCurrentFragment(AgrohistoryApp.getMapManager().mapFragment.get(),
                    true, oldState)
            }

            // Consignments are loaded for the stored writeoff's client and year, falling back to
            // the current user's client and year.
            allConsignments = AppDb.getInstance().DAO().loadConsignments(
                writeoff?.clientId ?: AgrohistoryApp.getCurrentUser().clientId, writeoff?.year ?: AgrohistoryApp.getCurrentUser().currentYear)
            allConsignments.observe(viewLifecycleOwner) {
                setAllConsignmentsList()
            }
            // Attaches the spinner's current consignment; a selection that is not a Consignment
            // adds nothing, and a null list stays null.
            binding.writeoffConsignments.ivAttachConsignment.setOnClickListener {
                (binding.writeoffConsignments.spnAttachConsignment.selectedItem as? Consignment)?.let { consignment ->
                    attachedConsignments.value = attachedConsignments.value?.let { it + consignment }
                }
                // A manual attach hides the QR button and records false, which keeps the button
                // hidden from then on.
                binding.fabScanConsignmentQrForWriteoff.visibility = View.GONE
                vm.consignmentsFromQr = false
            }
            // The scanner opens here only when U.checkPermissions returns true; otherwise the
            // lambda handed to it is the only path to startScannerFragment.
            binding.fabScanConsignmentQrForWriteoff.setOnClickListener {
                if (!U.checkPermissions(AgrohistoryApp.getMainActivity(), 3,
                        { startScannerFragment() }, AgrohistoryApp.getStringRes(R.string.camera_permission_needed))) return@setOnClickListener

                startScannerFragment()
            }
            binding.writeoffParams.cbWithoutCombination.setOnCheckedChangeListener { _, checked ->
                setWriteoffApproved(checked)
            }
            (writeoff as? Writeoff)?.apply {
                vm.consignmentsFromQr = this.consignmentsFromQr
            }
        }

        // Recomputes the list height for the clicked group; returning false keeps the default
        // expand and collapse.
        binding.writeoffItems.lvWriteoffItems.setOnGroupClickListener { parent, _, groupPosition, _ ->
            U.setListViewHeight(parent, groupPosition)
            false
        }

        // The adapter is attached only to a list view that has none, as after inflating a new
        // layout.
        if (binding.writeoffItems.lvWriteoffItems.adapter == null)
            binding.writeoffItems.lvWriteoffItems.setAdapter(itemsAdapter)

        // In edit mode, every emission from the stored sources disables the type spinner. The array
        // content is not inspected.
        combinationItemsFromDb.observe(viewLifecycleOwner) {
            if (editable && synced)
                binding.writeoffParams.spnWriteoffType.isEnabled = false
            // the stored items fill the list, unless the form's own were restored
            if (!combinationsWasRestored) it?.let { itemsAdapter?.setCombinations(it) }
        }
        consumptionItemsFromDb.observe(viewLifecycleOwner) {
            if (editable && synced)
                binding.writeoffParams.spnWriteoffType.isEnabled = false
            // Each consumption is linked to its combination object in the adapter before the list
            // is shown.
            if (!consumptionsWasRestored) it?.let { consumptions ->
                itemsAdapter?.let { linkConsumptionsWithCombinations(it.combinations, consumptions.asList()) }
                itemsAdapter?.setConsumptions(consumptions)
            }
        }
        // The main tab shows items and parameters, the additional tab shows consignments;
        // readingEnabled switches between the consignment list and a hint.
        binding.tabWriteoffInfoTypes.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab ?: return
                vm.tabIndex = tab.position
                binding.writeoffItems.root.visibility = if (tab.position == TAB_MAIN_INFO) View.VISIBLE else View.GONE
                binding.writeoffParams.root.visibility = if (tab.position == TAB_MAIN_INFO) View.VISIBLE else View.GONE
                binding.writeoffConsignments.root.visibility = if (tab.position == TAB_ADDITIONAL_INFO) View.VISIBLE else View.GONE
                // Whenever a tab is selected, this replaces the editable-based visibility of the
                // attach panel set above.
                binding.writeoffConsignments.panAttachConsignment.visibility = if (Consignment.readingEnabled()) View.VISIBLE else View.GONE
                binding.writeoffConsignments.rvWriteoffConsignments.visibility = if (Consignment.readingEnabled()) View.VISIBLE else View.GONE
                binding.writeoffConsignments.tvAttachedConsignmentsHint.visibility = if (Consignment.readingEnabled()) View.GONE else View.VISIBLE
            }

            override fun onTabUnselected(p0: TabLayout.Tab?) {
                // do nothing
            }

            override fun onTabReselected(p0: TabLayout.Tab?) {
                (this as TabLayout.OnTabSelectedListener).onTabSelected(p0)
            }
        })
        // A first display opens tab 0; later ones reopen the saved tab.
        if (vm.tabIndex == -1)
            vm.tabIndex = 0
        binding.tabWriteoffInfoTypes.selectTab(binding.tabWriteoffInfoTypes.getTabAt(vm.tabIndex))
        // Consignments from a QR scan pin the form to the main tab and hide the tab bar.
        if (vm.consignmentsFromQr == true) {
            binding.tabWriteoffInfoTypes.selectTab(binding.tabWriteoffInfoTypes.getTabAt(TAB_MAIN_INFO))
            binding.tabWriteoffInfoTypes.visibility = View.GONE
        }
        // Shown in editable modes while the QR flag is null or true and adding consignments is
        // enabled; false, set by a manual attach, hides it.
        binding.fabScanConsignmentQrForWriteoff.visibility = if (editable && vm.consignmentsFromQr != false && Consignment.addingEnabled()) View.VISIBLE else View.GONE
    }

    /**
     * Only view mode queues the approval change; in the other modes the value is not sent from
     * here.
     */
    private fun setWriteoffApproved(isApproved: Boolean) {
        if (vm.mode == 1) {
            BackgroundSyncer.enqueueSync({ WriteoffApprovedTask(isApproved)(it) }, "sync_writeoffs", null, 10, vm.writeoffId)
        }
    }

    /**
     * Rebuilds the shown list from both sources; called by either source's observer, so it runs
     * again on each emission.
     */
    private fun joinAndSetAttachedConsignmentsList() {
        attachedConsignmentsAll = (attachedConsignments.value ?: arrayOf()) + (attachedConsignmentsFromDb.value ?: arrayOf())
        // Sorted by the text of each consignment for a stable order.
        attachedConsignmentsAll.sortWith { c1, c2 -> compareValues(c1.toString(), c2.toString()) }
        val adapter = WriteoffConsignmentInfoAdapter(attachedConsignmentsAll)
        binding.writeoffConsignments.rvWriteoffConsignments.adapter = adapter
        // In view mode the tab bar only appears when something is attached; with nothing attached
        // the first tab is selected and the bar hidden.
        if (vm.mode == 1) {
            if (adapter.itemCount == 0) {
                binding.tabWriteoffInfoTypes.selectTab(binding.tabWriteoffInfoTypes.getTabAt(0))
            }
            binding.tabWriteoffInfoTypes.visibility = if (adapter.itemCount > 0) View.VISIBLE else View.GONE
        }
        recalculateLimits()
        setAllConsignmentsList()
    }

    /**
     * Each consignment's items are copied, merged per resource and reduced by what the DAO reports
     * as used for this consignment and writeoff id. Two items of resource R with 10 and 5 merge to
     * 15; 4 already used leaves 11.
     */
    internal fun recalculateLimits() {
        val allAvailable = ArrayList<ConsignmentItem>()
        for (consignment in attachedConsignmentsAll) {
            val usedResources = AppDb.getInstance().DAO()
                .loadCombinationResourcesForConsignment(consignment.id, vm.writeoffId).groupBy { it.resourceId }
            val consignmentAllAvailable = ArrayList<ConsignmentItem>()
            // Copies keep the consignment's own items untouched by setAmount and subtractAmount.
            consignment.items?.forEach { consignmentAllAvailable.add(it.copy()) }
            // merge items of the same resource into the first one
            val itemsByResource = consignmentAllAvailable.groupBy { it.resourceId }
            itemsByResource.values.forEach { itemsList ->
                itemsList.first().setAmount(itemsList.sumOf { it.getAmount() })
            }
            // groupBy keeps first-appearance order, so each resource appears once, in its first
            // position.
            consignmentAllAvailable.clear()
            itemsByResource.values.forEach { consignmentAllAvailable.add(it.first()) }
            consignmentAllAvailable.forEach { item ->
                item.subtractAmount(usedResources[item.resourceId]?.sumOf { it.amount } ?: 0.0)
            }
            // One resource present in two consignments is added as two separate entries.
            allAvailable.addAll(consignmentAllAvailable)
        }

        itemsAdapter?.let {
            // With nothing attached the adapter gets null instead of a list; otherwise it gets the
            // list, which can be empty.
            if (attachedConsignmentsAll.isNotEmpty()) it.availableResources = allAvailable
            else it.availableResources = null
        }
    }

    /**
     * Offers only consignments not yet attached, compared with equals; a new adapter is built on
     * every call, which resets the selection.
     */
    private fun setAllConsignmentsList() {
        val available = allConsignments.value?.filter { it !in attachedConsignmentsAll }?.toTypedArray()
        val allConsignmentsAdapter = SpinnerUtil.NothingSelectedSpinnerAdapter(ArrayAdapter(binding.writeoffConsignments.spnAttachConsignment.context,
            R.layout.spinner_item, available ?: arrayOf()), R.layout.spinner_item, context)
        allConsignmentsAdapter.setHint(R.string.attach_consignment_hint)
        binding.writeoffConsignments.spnAttachConsignment.adapter = allConsignmentsAdapter
    }

    override fun onResume() {
        super.onResume()

        // The scanner callback left a flag and content; the flag is cleared first so the
        // consignment form opens once, 200 ms later.
        if (vm.qrScanned) {
            vm.qrScanned = false

            Handler(Looper.getMainLooper()).postDelayed({
                // The new consignment is attached as a session attachment and marks the form as
                // filled from QR.
                val fragment = ConsignmentAddFragment.newInstance(3, null, vm.qrContent) { consignment ->
                    attachedConsignments.value = attachedConsignments.value?.let { it + consignment }
                    vm.consignmentsFromQr = true
                }
                AgrohistoryApp.getMainActivity()?.setCurrentFragment(fragment, true, null)
            }, 200)
        }

        // Location updates run only in editable modes, high accuracy with a 10000 ms interval.
        if (vm.mode == 0 || vm.mode == 2) {
            locationCallback = object: LocationCallback() {
                override fun onLocationResult(locationResult: LocationResult) {
                    val location = locationResult.lastLocation
                    // A result starts a lookup when there was no previous location or it moved
                    // more than 5 m, and no lookup is running; a 3 m shift is ignored.
                    if (location != null && (lastLocation == null ||
                                (lastLocation != null && location.distanceTo(lastLocation!!) > 5)) &&
                        (getCropfieldAtLocationTask == null || !getCropfieldAtLocationTask!!.isActive)) {
                        lastLocation = location
                        getCropfieldAtLocationTask =
                            CropfieldAtLocationFinder.launch(viewLifecycleOwner.lifecycle, location) { field, _ ->
                                setAutodetectedCropfield(field as Cropfield?)
                            }
                    }
                }
            }
            AgrohistoryApp.getMapManager().requestLocationUpdates(LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 10000).build(), locationCallback!!)
        }

        Handler(Looper.getMainLooper()).postDelayed({
            // Recomputes the list height 100 ms after resuming, with -1 passed as the group.
            U.setListViewHeight(binding.writeoffItems.lvWriteoffItems, -1)
        }, 100)
    }

    override fun onPause() {
        // Removes the callback registered in onResume and clears it, so only one registration
        // exists between resume and pause.
        locationCallback?.let {
            AgrohistoryApp.getMainActivity()?.fusedLocationClient?.removeLocationUpdates(it)
            locationCallback = null
        }

        super.onPause()
    }

    /**
     * Only session attachments are saved; stored ones are loaded again from the database.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArray("combinationItems", itemsAdapter?.combinations?.toTypedArray())
        outState.putParcelableArray("consumptionItems", itemsAdapter?.consumptions?.toTypedArray())
        outState.putParcelableArrayList("deletedCombinations", itemsAdapter?.deletedCombinations)
        outState.putParcelableArrayList("deletedConsumptions", itemsAdapter?.deletedConsumptions)
        outState.putSerializable("attachedConsignments", attachedConsignments.value)
    }

    private fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            // Any bundle marks both lists as restored, even when an array is missing and an empty
            // one is used.
            restoredCombinationItems = (savedInstanceState.getParcelableArray("combinationItems") ?: arrayOf()).map { it as Combination }.toTypedArray()
            combinationsWasRestored = true
            restoredConsumptionItems = (savedInstanceState.getParcelableArray("consumptionItems") ?: arrayOf()).map { it as Consumption }.toTypedArray()
            consumptionsWasRestored = true
            // Rebuilds the links between restored consumptions and combinations before the adapter
            // receives them.
            linkConsumptionsWithCombinations(restoredCombinationItems.asList(), restoredConsumptionItems.asList())

            restoredDeletedCombinations = savedInstanceState.getParcelableArrayList("deletedCombinations") ?: ArrayList()
            restoredDeletedConsumptions = savedInstanceState.getParcelableArrayList("deletedConsumptions") ?: ArrayList()
            // Written on the main thread during onCreateView; editable modes then pass it to the
            // joined list through their observer.
            attachedConsignments.value = savedInstanceState.getSerializable("attachedConsignments") as Array<Consignment>
        }
    }

    /**
     * For each combination, only the first consumption with a matching combinationId gets the
     * reference; later matches keep what they had.
     */
    internal fun linkConsumptionsWithCombinations(combinations: Collection<Combination>, consumptions: Collection<Consumption>) {
        for (combination in combinations) {
            consumptions.firstOrNull { it.combinationId == combination.id }?.combination = combination
        }
    }

    private fun startScannerFragment() {
        // The listener only stores the content and a flag in the view model; onResume acts on them
        // once this fragment is back.
        qrScannerViewModel.qrResultListener = object : QrScannerFragment.QrResultListener {
            override fun onQrScanned(qrContent: String) {
                vm.qrContent = qrContent
                vm.qrScanned = true
            }
        }

        AgrohistoryApp.getMainActivity()?.setCurrentFragment(QrScannerFragment(), true, null)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // The menu is rebuilt from scratch on each call.
        menu.clear()

        // Only view mode counts here; edit mode gets the same done item as add mode.
        val synced = vm.mode == 1
        if (synced) {
            val writeoff = AppDb.getInstance().DAO().loadSingleWriteoff(vm.writeoffId)
            // Delete and edit are offered only when enabled and the current user created the
            // writeoff.
            if (Writeoff.deletingEnabled() && writeoff?.creator == AgrohistoryApp.getCurrentUser().userId) {
                val deleteItem = menu.add(R.string.delete)
                deleteItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                deleteItem.setIcon(R.drawable.ic_delete_white_24)
                deleteItem.setOnMenuItemClickListener {
                    val alertDialogBuilder = AlertDialog.Builder(requireContext())
                        .setMessage(R.string.delete_writeoff_question)
                        .setCancelable(true)
                        .setNegativeButton(android.R.string.cancel, null)
                        .setPositiveButton(android.R.string.ok) { dialog, id ->
                            AppDb.getInstance().DAO().setWriteoffSyncStatus(vm.writeoffId, writeoff!!.syncStatus or 4, writeoff.syncError)
                            writeoff.deleteAllMediaFiles()
                            AppDb.getInstance().DAO().deleteCombination(*(writeoff.combinations ?: arrayOf()))
                            AgrohistoryApp.getMainActivity()?.onBackPressed()
                        }
                    alertDialogBuilder.show()
                    true
                }
            }
            if (Writeoff.editingEnabled() && writeoff?.creator == AgrohistoryApp.getCurrentUser().userId) {
                val editItem = menu.add(R.string.edit)
                editItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                editItem.setIcon(R.drawable.ic_mode_edit_white_24dp)
                editItem.setOnMenuItemClickListener {
                    // Editing opens a new instance in mode 2 with the same writeoff id.
                    AgrohistoryApp.getMainActivity()?.setCurrentFragment(newInstance(2, vm.writeoffId, null), true, null)
                    true
                }
            }
        } else {
            val saveItem = menu.add(R.string.done)
            saveItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            saveItem.setIcon(R.drawable.ic_done_white_24dp)
            saveItem.setOnMenuItemClickListener {
                // For type position 1, a user who must have GPS gets the GPS check before saving.
                if (AgrohistoryApp.getCurrentUser().gpsIsObligatory() && binding.writeoffParams.spnWriteoffType.selectedItemPosition == 1) {
                    MapManager.ensureGpsIsOn(AgrohistoryApp.getMainActivity()!!) {
                        saveWriteoff()
                    }
                } else
                    saveWriteoff()
                true
            }
        }
    }

    /**
     * Checks the field, then each combination and its resources, then each consumption; -1.0 marks
     * an amount not entered. A later failing item overwrites the error, so the toast shows the
     * last one found.
     */
    private fun validateItems(): Boolean {
        var errorId: Int? = null
        if (binding.writeoffParams.spnWriteoffType.selectedItemPosition == 1 && vm.featureId == null)
            errorId = R.string.warning_empty_field
        else {
            itemsAdapter?.combinations?.forEach { combination ->
                if (combination.name.isEmpty()) errorId = R.string.warning_combination_name
                else if (combination.amount == -1.0) errorId = R.string.warning_combination_amount
                else if (combination.resources.isNullOrEmpty()) errorId = R.string.warning_combination_no_resources

                // Once any earlier combination has failed, resources of later combinations are not
                // checked.
                if (errorId == null)
                    combination.resources?.let { resources ->
                        for (res in resources) {
                            if (res.resourceId.isEmpty()) errorId = R.string.warning_resource_selection
                            else if (res.amount == -1.0) errorId = R.string.warning_resource_amount
                            else if (res.images.isEmpty() && AgrohistoryApp.getCurrentUser()
                                    .writeoffMediaRequired
                            ) errorId = R.string.warning_resource_media

                            // Stops at the first failing resource of this combination.
                            if (errorId != null) break
                        }
                    }
            }

            if (errorId == null)
                itemsAdapter?.consumptions?.forEach { consumption ->
                    if (consumption.amount == -1.0) errorId = R.string.warning_consumption_amount
                }
        }

        return if (errorId != null) {
            Toast.makeText(context, errorId!!, Toast.LENGTH_LONG).show()
            // The adapter is told to mark faulty items after a failed check.
            itemsAdapter?.highlightErrors = true
            false
        } else true
    }

    internal fun saveWriteoff() {
        try {
            if (!validateItems()) return

            // Database emissions during saving would replace the adapter's lists and the spinner
            // state, so all three observers are removed first.
            combinationItemsFromDb.removeObservers(viewLifecycleOwner)
            consumptionItemsFromDb.removeObservers(viewLifecycleOwner)
            attachedConsignmentsFromDb.removeObservers(viewLifecycleOwner)

            // Runs in the main activity's lifecycle scope, so it is tied to the activity rather
            // than this fragment.
            AgrohistoryApp.getMainActivity()?.lifecycleScope?.launch(Dispatchers.Main) {
                val typeIdx = binding.writeoffParams.spnWriteoffType.selectedItemPosition
                val operationType =
                    if (typeIdx == 1) {
                        val selectedOperation =
                            binding.writeoffParams.spnWriteoffOperationType.selectedItem as? AgroperType
                        selectedOperation?.id
                    } else null

                val note = binding.writeoffParams.edtWriteoffNote.text.toString()
                val adapter =
                    binding.writeoffItems.lvWriteoffItems.expandableListAdapter as WriteoffItemsAdapter
                // A non-cancelable dialog stays up while the adapter writes on the IO dispatcher.
                val progressDialog = ProgressDialog(context).apply {
                    setCancelable(false)
                    setMessage(AgrohistoryApp.getContext().getString(R.string.saving_writeoff))
                }
                progressDialog.show()
                var errorMessage: String? = null
                withContext(Dispatchers.IO) {
                    // Returns an error message or null; the form values were read on the main
                    // thread above.
                    errorMessage = adapter.saveWriteoff(this@WriteoffAddFragment, typeIdx, operationType, note)
                }
                progressDialog.dismiss()
                if (errorMessage != null)
                    Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show()
                else {
                    val toastMsgRes =
                        if (vm.mode == 0) R.string.writeoff_added else R.string.writeoff_edited
                    // Setting mode 1 makes hasUnsavedData false, so the back press below is not
                    // caught by the discard dialog.
                    vm.mode = 1
                    activity?.onBackPressed()
                    Toast.makeText(
                        AgrohistoryApp.getMainActivity(),
                        toastMsgRes,
                        Toast.LENGTH_SHORT
                    ).show()

                    // A writeoff sync is queued after every successful save.
                    BackgroundSyncer.enqueueSync({ WriteoffSyncTask()() }, "sync_writeoffs", null, 10)
                }
            }
        } catch (e: Exception) {
            // Covers validation and the launch call; the coroutine body runs after this block has
            // returned.
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            Toast.makeText(activity, e.localizedMessage, Toast.LENGTH_LONG).show()
        }
    }

    private fun hasUnsavedData(): Boolean {
        // Add and edit modes always count as unsaved, whatever was entered.
        return vm.mode != 1
    }

    /**
     * Deletes stored image files whose source is 3, from current and deleted combinations and from
     * their current and deleted resources.
     */
    private fun removeUnsavedMedia() {
        ((itemsAdapter?.combinations ?: listOf()) + (itemsAdapter?.deletedCombinations ?: listOf())).forEach { combination ->
            combination.deletedResources.plus(combination.resources ?: arrayOf()).forEach { res ->
                res.images.forEach { img ->
                    if (img.source == 3) {
                        ImageUtil.removeFromSDCard(img.image as File)
                    }
                }
            }
        }
    }

    override fun onBackButtonPressed(): Boolean {
        // Returning false leaves the back press to the default handling.
        if (!hasUnsavedData()) return false

        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle(R.string.warning)
        builder.setMessage(R.string.discarding_changes)
        // Confirming deletes the session's images, switches to mode 1 so the next back press
        // passes, then sends it again.
        builder.setPositiveButton(android.R.string.ok) { _, _ ->
            removeUnsavedMedia()
            vm.mode = 1
            AgrohistoryApp.getMainActivity()?.onBackPressed()
        }
        builder.setNegativeButton(android.R.string.cancel, null)
        builder.create().show()
        return true
    }

    /**
     * Called when a field lookup ends; it puts the detected field into the spinner's first item.
     * With GPS obligatory and accuracy under 50 m, the spinner is locked and forced to position 0;
     * at 30 m this happens, at 60 m the current position stays.
     */
    internal fun setAutodetectedCropfield(cropfieldAtLoc: Cropfield?) {
        var pos = binding.writeoffParams.spnWriteoffField.selectedPosition
        if (AgrohistoryApp.getCurrentUser().gpsIsObligatory()) {
            // lastLocation is set before each lookup starts, so it holds the location this result
            // came from.
            if (lastLocation!!.accuracy < 50) {
                binding.writeoffParams.spnWriteoffField.isEnabled = false
                binding.writeoffParams.spnWriteoffField.close()
                binding.writeoffParams.ivWriteoffFieldPick.visibility = View.GONE
                pos = 0
            }
        }

        val selectedCropfield = (binding.writeoffParams.spnWriteoffField.selectedItem as? CropfieldSpinnerAdapter.CropfieldSpinnerItem)
        // Nothing changes when both are null or the selected item already shows the detected
        // field.
        if ((cropfieldAtLoc == null && selectedCropfield == null) ||
            (cropfieldAtLoc != null && selectedCropfield != null &&
                    (selectedCropfield.data as CropfieldWithStyleSimple).featureId == cropfieldAtLoc.featureId)) return

        (binding.writeoffParams.spnWriteoffField.adapter as CropfieldSpinnerAdapter?)?.let { adapter ->
            if (cropfieldAtLoc == null) {
                adapter.firstItemText = AgrohistoryApp.getStringRes(R.string.field_autodetection_undefined)
                adapter.setFirstItemData(null)
            } else {
                // A detected field missing from the adapter leaves the first item unchanged,
                // though the selection is still set.
                val found = adapter.findItemById(cropfieldAtLoc.cropfieldId)
                if (found != null) {
                    adapter.firstItemText = AgrohistoryApp.getStringRes(R.string.field_autodetection, cropfieldAtLoc.name)
                    adapter.setFirstItemData(found)
                }
            }

            binding.writeoffParams.spnWriteoffField.setSelectedItem(pos)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view binding, so later access through binding fails.
        _binding = null
    }

    /**
     * Each writable property stores its value in the SavedStateHandle, which also holds the
     * fragment arguments, so values survive recreation and process death. Display fields come from
     * the stored writeoff through an observer on the DAO LiveData.
     */
    class WriteoffAddFragmentViewModel(private val state: SavedStateHandle): ViewModel(), ObservableViewModel {

        var cropfieldName: String? = null
            private set

        var executorName: CharSequence? = null
            private set

        var frpName: CharSequence? = null
            private set

        var isApproved: Boolean = false
            private set

        /**
         * Callback registry used by ObservableViewModel for data-binding notifications.
         */
        override var mCallbacks: PropertyChangeRegistry? = null

        var machineName: CharSequence? = null
            private set

        var note: String? = null
            private set

        var operationType: String? = null
            private set

        @Bindable
        var typeString: String? = null
            private set(value) {
                field = value
                notifyPropertyChanged(50)
            }

        /**
         * Taken from the mode argument, 0 when missing.
         */
        var mode: Int = state[ARG_MODE] ?: 0
            set(value) {
                field = value
                state[ARG_MODE] = value
            }

        /**
         * A missing id gets a fresh GUID, which init writes back so it stays the same after
         * recreation.
         */
        var writeoffId: String = state[ARG_WRITEOFF_ID] ?: U.generateNewGUID()
            set(value) {
                field = value
                state[ARG_WRITEOFF_ID] = value
            }

        /**
         * -1 means no choice yet, so onViewCreated falls back to the stored writeoff.
         */
        var selectedTypeIdx: Int = state["selectedTypeIdx"] ?: -1
            set(value) {
                field = value
                state["selectedTypeIdx"] = value
            }

        var selectedMachineIdx: Int = state["selectedMachineIdx"] ?: -1
            set(value) {
                field = value
                state["selectedMachineIdx"] = value
            }

        var selectedUserIdx: Int = state["selectedUserIdx"] ?: -1
            set(value) {
                field = value
                state["selectedUserIdx"] = value
            }

        /**
         * Defaults to 0, the spinner position before any operation type, which is why its check
         * uses <= 0.
         */
        var selectedOperationIdx: Int = state["selectedOperationIdx"] ?: 0
            set(value) {
                field = value
                state["selectedOperationIdx"] = value
            }

        var selectedFrpIdx: Int = state["selectedFrpIdx"] ?: -1
            set(value) {
                field = value
                state["selectedFrpIdx"] = value
            }

        var tabIndex: Int = state["tabIndex"] ?: -1
            set(value) {
                field = value
                state["tabIndex"] = value
            }

        var date: OffsetDateTime = state["date"] ?: OffsetDateTime.now()
            set(value) {
                field = value
                state["date"] = value
            }

        /**
         * Three states: null when not decided, true when filled from QR, false after a manual
         * attach.
         */
        var consignmentsFromQr: Boolean? = state["consignmentsFromQr"]
            set(value) {
                field = value
                state["consignmentsFromQr"] = value
            }

        var dontRestoreSelectedField: Boolean = state["dontRestoreSelectedField"] ?: false
            set(value) {
                field = value
                state["dontRestoreSelectedField"] = value
            }

        /**
         * Setting it also looks up the cropfield from the objects cache, or clears it for null.
         */
        var featureId: String? = state[ARG_FEATURE_ID]
            set(value) {
                field = value
                state[ARG_FEATURE_ID] = value
                cropfield = value?.let { AgrohistoryApp.getObjectsCache().getCropfieldByFeatureId(it) }
            }

        var qrContent: String? = state["qrContent"]
            set(value) {
                field = value
                state["qrContent"] = value
            }

        var qrScanned: Boolean = state["qrScanned"] ?: false
            set(value) {
                field = value
                state["qrScanned"] = value
            }

        var fieldIsReadonly: Boolean = state[ARG_FIELD_IS_READONLY] ?: false
            set(value) {
                field = value
                state[ARG_FIELD_IS_READONLY] = value
            }

        var square: Double? = state["square"]
            set(value) {
                field = value
                state["square"] = value
            }

        var squarePercent: Double? = state["squarePercent"]
            set(value) {
                field = value
                state["squarePercent"] = value
            }

        var type = 1
            private set

        /**
         * Initializers skip the featureId setter, so the cropfield for the initial id is looked up
         * here.
         */
        var cropfield: Cropfield? = featureId?.let { AgrohistoryApp.getObjectsCache().getCropfieldByFeatureId(it) }

        val liveData = MutableLiveData<WriteoffVisualData>()
        private var observer: Observer<WriteoffVisualData?>
        private var writeoffLiveData: LiveData<WriteoffVisualData?>

        init {
            // stores the id, possibly a newly generated one, in the saved state
            writeoffId = writeoffId
            // Null emissions are skipped, so an id with no stored row keeps the defaults.
            observer = Observer {
                if (it == null) return@Observer
                // Every non-null emission overwrites date, field, square and percent, including
                // values the edit form writes.
                assignWriteoffData(it)
                notifyChange()
                liveData.value = it
            }
            writeoffLiveData = AppDb.getInstance().DAO().loadSingleWriteoffVisualData(writeoffId)
            // observeForever because the view model has no lifecycle; onCleared removes the
            // observer.
            writeoffLiveData.observeForever(observer)
        }

        private fun assignWriteoffData(data: WriteoffVisualData) {
            date = data.date
            // Goes through the setter, which also refreshes cropfield and the saved state.
            featureId = data.featureId
            type = data.type
            typeString = data.typeString
            cropfieldName = data.cropfieldName
            executorName = data.executorFullNameFormatted
            machineName = data.machineName
            operationType = data.operationType
            frpName = data.frpFullNameFormatted
            note = data.note
            isApproved = data.isApproved
            square = data.square
            squarePercent = data.squarePercent
        }

        override fun onCleared() {
            writeoffLiveData.removeObserver(observer)
            super.onCleared()
        }
    }

    companion object {
        val TAG = WriteoffAddFragment::class.simpleName

        /**
         * Creates a new instance of this fragment with the given parameters.
         *
         * @param mode 0 to add, 1 to view, 2 to edit a writeoff.
         * @return A new instance of fragment WriteoffAddFragment.
         */
        @JvmStatic
        fun newInstance(mode: Int, writeoffId: String?, featureId: String?, fieldIsReadonly: Boolean = false): WriteoffAddFragment {
            // The view model reads these keys from its SavedStateHandle; a null writeoffId leads
            // to a newly generated id.
            return WriteoffAddFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_MODE, mode)
                    putString(ARG_WRITEOFF_ID, writeoffId)
                    putString(ARG_FEATURE_ID, featureId)
                    putBoolean(ARG_FIELD_IS_READONLY, fieldIsReadonly)
                }
            }
        }

        private const val ARG_MODE = "mode"
        private const val ARG_WRITEOFF_ID = "writeoffId"
        private const val ARG_FEATURE_ID = "featureId"
        private const val ARG_FIELD_IS_READONLY = "fieldIsReadonly"
        const val INITIAL_INTERNAL_NUMBER = -100000

        /**
         * Tab positions compared by the tab listener and forced when consignments came from QR.
         */
        const val TAB_MAIN_INFO = 0
        const val TAB_ADDITIONAL_INFO = 1
    }
}
