/*
 * Shows a consignment between two stocks with its line items. Depending on the mode argument, the
 * user can create one, view it, edit it, or build one from scanned QR text and save it at once.
 * newInstance packs the mode, id, QR text and save callback into arguments. The nested view model
 * reads them through its SavedStateHandle and writes every change back, so they survive
 * recreation. onViewCreated wires the stock spinners, the item list and the list's LiveData source
 * for the mode; onCreateOptionsMenu offers Delete and Edit when viewing and a validated Done when
 * adding or editing. Every save ends in the two-argument saveConsignment, which stores the
 * consignment, replaces its items, calls the callback, leaves the screen and queues a background
 * sync.
 */
package ru.beltarel.agrohistory.frg.inventory

import android.app.AlertDialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.databinding.PropertyChangeRegistry
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import okhttp3.internal.http2.StreamResetException
import java.io.Serializable
import java.net.UnknownHostException
import java.sql.Timestamp
import java.util.concurrent.CancellationException
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.commons.ObservableViewModel
import ru.beltarel.agrohistory.databinding.FragmentConsignmentAddBinding
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.net.BackgroundSyncer
import ru.beltarel.agrohistory.net.ServerSync
import ru.beltarel.agrohistory.net.SyncConsignments
import ru.beltarel.agrohistory.obj.Consignment
import ru.beltarel.agrohistory.obj.ConsignmentItem
import ru.beltarel.agrohistory.obj.ConsignmentVisualData
import ru.beltarel.agrohistory.obj.Fertilizer
import ru.beltarel.agrohistory.obj.Seed
import ru.beltarel.agrohistory.obj.SoilProtection
import ru.beltarel.agrohistory.obj.Stock
import ru.beltarel.agrohistory.util.SpinnerUtil
import ru.beltarel.agrohistory.util.U
import ru.beltarel.agrohistory.util.parseIsoDate
import ru.beltarel.agrohistory.util.toDateString

// Modes: 0 - add, 1 - view, 2 - edit, 3 - add from QR content
class ConsignmentAddFragment : Fragment() {
    /**
     * Holds the view binding only between onCreateView and onDestroyView, where it is set back to
     * null.
     */
    private var _binding: FragmentConsignmentAddBinding? = null

    /**
     * Non-null accessor for use while the view exists; after onDestroyView the !! throws a
     * NullPointerException.
     */
    private val binding get() = _binding!!

    /**
     * Scoped to this fragment, so the view model outlives view recreation, and its
     * SavedStateHandle starts from this fragment's arguments.
     */
    private val vm: ConsignmentAddFragmentViewModel by viewModels()

    /**
     * Created in onViewCreated; its change callback keeps the hint, vm.itemsCount and the source
     * stock id in step with the list.
     */
    private var itemsAdapter: ConsignmentItemAdapter? = null

    /**
     * Local item source for modes 0 and 3, seeded from vm.items; parseQrContent pushes the parsed
     * items into it.
     */
    private lateinit var itemsLive: MutableLiveData<List<ConsignmentItem>>
    /**
     * The source that is actually observed to fill the adapter: itemsLive by default, replaced by
     * the database query in modes 1 and 2.
     */
    private lateinit var immutableItemsLive: LiveData<List<ConsignmentItem>>

    /**
     * Filled from the stored consignment in modes 1 and 2. It stays null until the first emission,
     * so the Edit item, which needs exactly false, is hidden until then.
     */
    private var isFromQr: Boolean? = null

    /**
     * Set once parseQrContent has looked up the QR number, so onCreateOptionsMenu does not repeat
     * that lookup with its toast and callback.
     */
    private var qrExistsChecked = false

    companion object {
        /**
         * Base for internal numbers when no consignment has one yet: the first saved consignment
         * gets -100000 + 1 = -99999.
         */
        const val INITIAL_INTERNAL_NUMBER = -100000

        /**
         * These keys are also the SavedStateHandle keys in the view model below, so each argument
         * is read there under the same name.
         */
        private const val ARG_MODE = "mode"
        private const val ARG_CONSIGNMENT_ID = "vm.consignmentId"
        private const val ARG_QR_CONTENT = "qrContent"
        private const val ARG_ON_CONSIGNMENT_SAVED = "onConsignmentSaved"

        /**
         * Builds the fragment with its arguments; mode values follow the class comment. The
         * callback goes in through a cast to Serializable, so a function object that is not
         * Serializable makes the cast throw a ClassCastException.
         */
        @JvmStatic
        fun newInstance(mode: Int,
                        consignmentId: String? = null,
                        qrContent: String? = null,
                        onConsignmentSaved: ((Consignment) -> Unit)? = null
        ): ConsignmentAddFragment {
            return ConsignmentAddFragment()
                .apply {
                    arguments = Bundle().apply {
                        putInt(ARG_MODE, mode)
                        putString(ARG_CONSIGNMENT_ID, consignmentId)
                        putString(ARG_QR_CONTENT, qrContent)
                        putSerializable(ARG_ON_CONSIGNMENT_SAVED, onConsignmentSaved as Serializable?)
                    }
                }
        }

        val TAG = ConsignmentAddFragment::class.simpleName
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call, onCreateOptionsMenu is not invoked for this fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentConsignmentAddBinding.inflate(inflater, container, false)
        val view = binding.root
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        activity?.setTitle(R.string.consignment_add_title)

        // Gives the parameters layout the view model for data binding; in QR mode, parseQrContent
        // later sets vm.consignment and flushes the binding.
        binding.consignmentParams.vm = vm

        // Seeded from vm.items, so items restored from saved state appear again after recreation.
        itemsLive = MutableLiveData(vm.items)
        immutableItemsLive = itemsLive

        // Only add (0) and edit (2) allow changing stocks and items; view (1) and edit (2) both
        // read an existing consignment from the database.
        val editable = vm.mode == 0 || vm.mode == 2
        val hasConsignment = vm.mode == 1 || vm.mode == 2

        // The callback receives the adapter's list. An empty list shows the hint in place of the
        // rows, and the list size becomes vm.itemsCount, which the add button and the Done checks
        // rely on. The source stock id is re-read from the spinner each time, so the adapter
        // always has the current selection.
        itemsAdapter = ConsignmentItemAdapter(ArrayList(), editable) {
            if (it.isEmpty()) {
                binding.consignmentItems.tvConsignmentItemHint.visibility = View.VISIBLE
                binding.consignmentItems.rvConsignmentItems.visibility = View.GONE
            } else {
                binding.consignmentItems.tvConsignmentItemHint.visibility = View.GONE
                binding.consignmentItems.rvConsignmentItems.visibility = View.VISIBLE
            }
            vm.itemsCount = it.size
            binding.consignmentItems.rvConsignmentItems.requestLayout()
            itemsAdapter?.stockId = (binding.consignmentParams.spnStockFrom.selectedItem as? Stock)?.id
        }

        if (hasConsignment) {
            // Each emission updates the title and isFromQr, then rebuilds the options menu so the
            // Edit item reflects the new isFromQr.
            vm.liveData.observe(viewLifecycleOwner) {
                activity?.setTitle(it.name)
                isFromQr = it.isFromQr
                AgrohistoryApp.getMainActivity()?.invalidateOptionsMenu()
            }
            // For stored consignments the list comes from the database instead of itemsLive.
            immutableItemsLive = AppDb.getInstance().DAO().loadConsignmentItemsAsync(vm.consignmentId)
        } else if (vm.mode == 3) {
            // In QR mode the list is filled by parsing the scanned text, which also saves the
            // consignment right away.
            vm.qrContent?.let {
                parseQrContent(it)
            }
        } else {
            // A new consignment shows vm.date, which defaults to the time the view model was
            // created.
            binding.consignmentParams.tvConsignmentDate.text = vm.date.toDateString()
        }

        // Editable modes show the spinners and the add button; read-only modes show plain stock
        // text views and the write-offs button instead. INVISIBLE keeps the spinners' space in the
        // layout.
        binding.fabAddConsignmentItem.visibility = if (editable) View.VISIBLE else View.GONE
        binding.consignmentItems.tvConsignmentItemHint.visibility = if (editable) View.VISIBLE else View.GONE
        binding.consignmentParams.spnStockFrom.visibility = if (editable) View.VISIBLE else View.INVISIBLE
        binding.consignmentParams.spnStockTo.visibility = if (editable) View.VISIBLE else View.INVISIBLE
        binding.consignmentParams.tvStockFrom.visibility = if (editable) View.GONE else View.VISIBLE
        binding.consignmentParams.tvStockTo.visibility = if (editable) View.GONE else View.VISIBLE
        binding.fabShowConsignmentWriteoffs.visibility = if (editable) View.GONE else View.VISIBLE

        if (editable) {
            // The current user's stocks fill one array adapter that both spinners share.
            val stocks = AppDb.getInstance().DAO().loadStocks(AgrohistoryApp.getCurrentUser().userId)

            val spinnerAdapter = ArrayAdapter<Stock>(requireContext(), R.layout.spinner_item)
            spinnerAdapter.clear()
            spinnerAdapter.addAll(*stocks)

            binding.consignmentParams.spnStockTo.adapter = SpinnerUtil.NothingSelectedSpinnerAdapter(spinnerAdapter, R.layout.spinner_item, AgrohistoryApp.getMainActivity())
                .apply {
                    setHint(R.string.stock_to)
                }

            binding.consignmentParams.spnStockFrom.adapter = SpinnerUtil.NothingSelectedSpinnerAdapter(spinnerAdapter, R.layout.spinner_item, AgrohistoryApp.getMainActivity())
                .apply {
                    setHint(R.string.stock_from)
                }
            // Changing the source stock passes its id to the adapter, then resets the data with a
            // copy of the same list so the rows are bound again with that stock.
            binding.consignmentParams.spnStockFrom.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    itemsAdapter?.stockId = (binding.consignmentParams.spnStockFrom.selectedItem as? Stock)?.id
                    itemsAdapter?.getData()?.toMutableList()?.let { itemsAdapter?.setData(it) }
                }
                override fun onNothingSelected(parent: AdapterView<*>?) { }
            }

            if (hasConsignment) {
                // In edit mode the stored stocks are preselected. The spinner position is the
                // stock index plus one, so a stock at index 0 is selected at position 1; an id not
                // in the list (index -1) leaves the spinner as it is.
                val consignment = AppDb.getInstance().DAO().loadSingleConsignment(vm.consignmentId)

                stocks.indexOfFirst { it.id == consignment?.stockFrom }.let {
                    if (it != -1) binding.consignmentParams.spnStockFrom.setSelection(it + 1)
                }
                stocks.indexOfFirst { it.id == consignment?.stockTo }.let {
                    if (it != -1) binding.consignmentParams.spnStockTo.setSelection(it + 1)
                }

                // Shows "?" when the consignment or its date cannot be loaded.
                binding.consignmentParams.tvConsignmentDate.text = consignment?.date?.toDateString() ?: "?"
            }
        }

        binding.fabAddConsignmentItem.setOnClickListener {
            // A new row gets the next sequence number (itemsCount + 1), type -1, an empty resource
            // id and amount -1.0, and opens in editing state; the Done checks reject these values
            // until the user fills them in.
            val newItem = ConsignmentItem(U.generateNewGUID(), vm.consignmentId, vm.itemsCount + 1, -1, "", -1.0)
            newItem.isEditing = true
            itemsAdapter?.addItem(newItem)
        }

        binding.fabShowConsignmentWriteoffs.setOnClickListener {
            // Observes once: on the first value the observer removes itself, then either reports
            // that there are no related write-offs or opens their list.
            val writeoffsLive = AppDb.getInstance().DAO().loadConsignmentWithWriteoffsAsync(vm.consignmentId)
            writeoffsLive.observe(viewLifecycleOwner) {
                writeoffsLive.removeObservers(viewLifecycleOwner)
                if (it?.actualWriteoffs.isNullOrEmpty()) {
                    Toast.makeText(context, R.string.no_related_writeoffs, Toast.LENGTH_LONG).show()
                    return@observe
                }
                AgrohistoryApp.getMainActivity()?.setCurrentFragment(WriteoffListFragment.newInstance(vm.consignmentId), true, null)
            }
        }

        binding.consignmentItems.rvConsignmentItems.layoutManager = LinearLayoutManager(AgrohistoryApp.getContext())
        // A fixed size lets RecyclerView skip remeasuring itself on adapter changes; the adapter
        // callback requests layout explicitly instead.
        binding.consignmentItems.rvConsignmentItems.setHasFixedSize(true)
        binding.consignmentItems.rvConsignmentItems.adapter = itemsAdapter
        // Each emission replaces the adapter data with a mutable copy of the emitted list.
        immutableItemsLive.observe(viewLifecycleOwner) {
            itemsAdapter?.setData(it.toMutableList())
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Cleared first because the menu is rebuilt on every invalidateOptionsMenu, which would
        // otherwise stack duplicate items.
        menu.clear()

        // Mode 1 offers Delete and Edit, mode 3 adds nothing, and modes 0 and 2 offer Done.
        if (vm.mode == 1) {
            if (Consignment.deletingEnabled()) {
                menu.add(R.string.delete).apply {
                    setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                    setIcon(R.drawable.ic_delete_white_24)
                }.setOnMenuItemClickListener {
                    // Deletion is refused while the consignment has actual write-offs; the dialog
                    // lists their names, one per line.
                    AppDb.getInstance().DAO().loadConsignmentWithWriteoffs(vm.consignmentId)?.let {
                        if (!it.actualWriteoffs.isNullOrEmpty()) {
                            AlertDialog.Builder(requireContext())
                                .setMessage(AgrohistoryApp.getStringRes(R.string.consignment_delete_impossible, it.actualWriteoffs.joinToString("\n") { it.name }))
                                .setCancelable(true)
                                .setPositiveButton(android.R.string.ok, null)
                                .show()
                            return@setOnMenuItemClickListener true
                        }
                    }

                    androidx.appcompat.app.AlertDialog.Builder(requireContext())
                        .setMessage(R.string.delete_consignment_question)
                        .setCancelable(true)
                        .setNegativeButton(android.R.string.cancel, null)
                        .setPositiveButton(android.R.string.ok) { _, _ ->
                            AppDb.getInstance().DAO().let {
                                val consignment = it.loadSingleConsignment(vm.consignmentId)
                                // Here deletion only ORs bit 4 into syncStatus and keeps the other
                                // bits and the sync error. For example, status 2 becomes 6, and a
                                // missing record counts as 0, giving 4.
                                it.setConsignmentSyncStatus(vm.consignmentId, (consignment?.syncStatus ?: 0) or 4, consignment?.syncError)
                            }
                            AgrohistoryApp.getMainActivity()?.onBackPressed()
                        }
                        .show()
                    return@setOnMenuItemClickListener true
                }
            }

            // Shown only when isFromQr is known and false, so a consignment that came from a QR
            // code is not offered for editing here.
            if (isFromQr == false && Consignment.editingEnabled()) {
                menu.add(R.string.edit).apply {
                    setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                    setIcon(R.drawable.ic_mode_edit_white_24dp)
                }.setOnMenuItemClickListener {
                    // Editing is refused the same way while write-offs exist; otherwise a new
                    // instance in mode 2 is opened for the same id.
                    AppDb.getInstance().DAO().loadConsignmentWithWriteoffs(vm.consignmentId)?.let {
                        if (!it.actualWriteoffs.isNullOrEmpty()) {
                            AlertDialog.Builder(requireContext())
                                .setMessage(
                                    AgrohistoryApp.getStringRes(
                                        R.string.consignment_edit_impossible,
                                        it.actualWriteoffs.joinToString("\n") { it.name }
                                    )
                                )
                                .setCancelable(true)
                                .setPositiveButton(android.R.string.ok, null)
                                .show()
                            return@setOnMenuItemClickListener true
                        }
                    }
                    AgrohistoryApp.getMainActivity()?.setCurrentFragment(
                        newInstance(2, vm.consignmentId),
                        true,
                        null
                    )
                    return@setOnMenuItemClickListener true
                }
            }
        } else if (vm.mode == 3) {
            // Re-checks for a duplicate QR number only if parseQrContent has not done so already;
            // on a match the toast and callback fire and the menu stays empty.
            vm.qrNumber?.let {
                if (!qrExistsChecked && checkConsignmentExists(it))
                    return
            }
        } else {
            menu.add(R.string.done).apply {
                setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                setIcon(R.drawable.ic_done_white_24dp)
            }.setOnMenuItemClickListener {
                // The checks run in this order and stop at the first failure, each with its own
                // toast: the adapter's canSave (anything but true fails, including a missing
                // adapter), no items, an item of type -1, an item with an empty resource id, then
                // a negative amount. A row just added with the button fails the type check first.
                if (itemsAdapter?.canSave() != true) {
                    Toast.makeText(requireContext(), R.string.remaining_error_overdraft, Toast.LENGTH_LONG).show()
                    return@setOnMenuItemClickListener true
                }

                if (vm.itemsCount == 0) {
                    Toast.makeText(AgrohistoryApp.getMainActivity(), R.string.consignment_needs_items, Toast.LENGTH_LONG).show()
                    return@setOnMenuItemClickListener true
                }

                itemsAdapter?.getData()?.let {
                    it.firstOrNull { it.type == -1 }?.let {
                        Toast.makeText(AgrohistoryApp.getMainActivity(), R.string.consignment_needs_items_types, Toast.LENGTH_LONG).show()
                        return@setOnMenuItemClickListener true
                    }
                }
                itemsAdapter?.getData()?.let {
                    it.firstOrNull { it.resourceId.isEmpty() }?.let {
                        Toast.makeText(AgrohistoryApp.getMainActivity(), R.string.consignment_needs_items_resources, Toast.LENGTH_LONG).show()
                        return@setOnMenuItemClickListener true
                    }
                }
                itemsAdapter?.getData()?.let {
                    it.firstOrNull { it.getAmount() < 0 }?.let {
                        Toast.makeText(AgrohistoryApp.getMainActivity(), R.string.consignment_needs_items_amount, Toast.LENGTH_LONG).show()
                        return@setOnMenuItemClickListener true
                    }
                }

                saveConsignment()
                return@setOnMenuItemClickListener true
            }
        }
    }

    /**
     * Looks up a stored consignment with this QR number. When one is found, it shows a toast,
     * hands the stored consignment to the save callback as if it had just been saved, and returns
     * true.
     */
    private fun checkConsignmentExists(qrNumber: String): Boolean {
        AppDb.getInstance().DAO().loadConsignmentByQr(qrNumber)?.let {
            Toast.makeText(context, R.string.consignment_already_scanned, Toast.LENGTH_SHORT).show()
            vm.onConsignmentSaved?.invoke(it)
            return true
        }
        return false
    }

    private fun printParseError(qrContent: String) {
        Toast.makeText(activity, R.string.invalid_qr_content, Toast.LENGTH_LONG).show()
        Log.w(TAG, "${AgrohistoryApp.getStringRes(R.string.invalid_qr_content)}: $qrContent")
    }

    /**
     * Expects '&'-separated records after trimming '&' from both ends: a header, then item
     * records, each with '#'-separated fields. Header fields are the QR number, ISO date, source
     * stock name and external id, then target stock name and external id. Item fields are name,
     * type code, external id, unit, a field that is not read, and amount. Fewer than two records,
     * or fewer than six fields in any record, stops parsing with a toast.
     */
    private fun parseQrContent(qrContent: String) {
        try {
            val split = qrContent.trim('&').split("&")
            if (split.size < 2) {
                printParseError(qrContent)
                return
            }

            val head = split[0].split("#")
            if (head.size < 6) {
                printParseError(qrContent)
                return
            }

            // A fresh consignment id is generated here; the QR number is kept separately for
            // duplicate detection.
            vm.qrNumber = head[0]
            vm.qrStockFromName = head[2]
            vm.qrStockFromExternalId = head[3]
            vm.qrStockToName = head[4]
            vm.qrStockToExternalId = head[5]
            vm.consignmentId = U.generateNewGUID()
            vm.date = parseIsoDate(head[1])
            // Setting vm.consignment notifies data binding, and executePendingBindings pushes the
            // change to the views at once instead of at the next frame.
            vm.consignment = ConsignmentVisualData(
                vm.consignmentId,
                vm.date,
                vm.qrStockFromName,
                vm.qrStockToName,
                true
            )
            binding.executePendingBindings()

            // Items are numbered by record position, so the first item after the header gets 1.
            for (i in 1..split.lastIndex) {
                val splitItem = split[i].split("#")

                if (splitItem.size < 6) {
                    printParseError(qrContent)
                    return
                }

                val itemExternalId = splitItem[2]
                // The type code goes through theirTypeToOurs. The amount accepts a comma as
                // decimal separator and ignores whitespace, so "1 250,5" becomes 1250.5; a
                // non-numeric type or amount throws and lands in the catch below. The resource id
                // starts as the fixed value that the two-argument saveConsignment recognises and
                // replaces.
                vm.items.add(ConsignmentItem(
                    U.generateNewGUID(), vm.consignmentId, i,
                    ConsignmentItem.theirTypeToOurs(splitItem[1].toInt()),
                    "00000000-0000-0000-0000-000000000000",
                    splitItem[5].replace(',', '.').replace(Regex("\\s"), "").toDouble()
                ).apply {
                    // The QR name, unit and external id are stored on the item before
                    // tryFindExistingByExternalId runs, and they stay available for the save step.
                    itemNameFromQr = splitItem[0]
                    itemUnitFromQr = splitItem[3]
                    externalIdFromQr = itemExternalId

                    tryFindExistingByExternalId()
                })
            }

            // Setting the value before the adapter observer is attached means that observer
            // receives these items when onViewCreated subscribes.
            itemsLive.value = vm.items

            vm.qrNumber?.let {
                qrExistsChecked = true
                if (checkConsignmentExists(it)) {
                    // Back navigation is posted to the main looper so it runs after onViewCreated
                    // finishes, not in the middle of building the view.
                    Handler(Looper.getMainLooper()).post {
                        AgrohistoryApp.getMainActivity()?.onBackPressed()
                    }
                    return
                }
            }

            // The adapter is filled directly because saveConsignment reads its items from the
            // adapter, and the LiveData observer is not attached yet.
            itemsAdapter?.setData(itemsLive.value?.toMutableList() ?: arrayListOf())

            // Save right now
            saveConsignment()
        } catch (e: Exception) {
            // Any failure, such as a non-numeric type or amount, is sent to Crashlytics and shown
            // with the exception's message; the save call after it is not reached.
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            Toast.makeText(context, AgrohistoryApp.getStringRes(R.string.qr_parse_error, e.localizedMessage), Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Builds the consignment for the current mode and hands it to the two-argument overload. Items
     * always come from the adapter, so the list as edited is what gets saved. View mode (1) has no
     * branch and saves nothing.
     */
    private fun saveConsignment() {
        try {
            val consignmentItems = itemsAdapter?.getData()?.toTypedArray()

            // The next internal number is one above the largest stored; for example 41 gives 42,
            // and with none stored it starts at -99999.
            val internalNumber = (AppDb.getInstance().DAO().getConsignmentMaxInternalNumber() ?: INITIAL_INTERNAL_NUMBER) + 1

            when (vm.mode) {
                0 -> {
                    // New consignments take the spinner selections; a spinner without a chosen
                    // Stock gives null for that side.
                    val consignment = Consignment(
                            vm.consignmentId,
                            vm.date,
                            (binding.consignmentParams.spnStockFrom.selectedItem as? Stock)?.id,
                            (binding.consignmentParams.spnStockTo.selectedItem as? Stock)?.id,
                            internalNumber, false, null
                    )
                    saveConsignment(consignment, consignmentItems)
                }
                2 -> {
                    // Edit mode updates the stored record in place; if the record cannot be
                    // loaded, nothing is saved.
                    AppDb.getInstance().DAO().loadSingleConsignment(vm.consignmentId)?.apply {
                        stockFrom = (binding.consignmentParams.spnStockFrom.selectedItem as? Stock)?.id
                        stockTo = (binding.consignmentParams.spnStockTo.selectedItem as? Stock)?.id

                        // Set the edited flag (2) only when flag 1 is not set
                        if ((this.syncStatus and 1) == 0) {
                            this.syncStatus = this.syncStatus or 2
                        }

                        saveConsignment(this, consignmentItems)
                    }
                }
                3 -> {
                    // Stocks load asynchronously, so the save finishes inside the observer, which
                    // removes itself so it runs only once.
                    val stocksLive = AppDb.getInstance().DAO().loadStocksAsync(AgrohistoryApp.getCurrentUser().userId)
                    stocksLive.observe(viewLifecycleOwner) { stockList ->
                        stocksLive.removeObservers(viewLifecycleOwner)

                        // Each side matches a local stock by external id. If none matches and both
                        // the QR external id and name are non-empty, a new Stock is upserted and
                        // used; otherwise that side stays null.
                        val fromStock = stockList.firstOrNull { it.externalId == vm.qrStockFromExternalId }
                                ?: vm.qrStockFromExternalId?.takeIf { it != "" }?.let { id ->
                                    vm.qrStockFromName?.takeIf { it != "" }?.let { name ->
                                        Stock(name, id).also {
                                            AppDb.getInstance().DAO().upsertStock(it)
                                            Log.i(TAG, "New stock added: ${vm.qrStockFromName}")
                                        }
                                    }
                                }
                        val toStock = stockList.firstOrNull { it.externalId == vm.qrStockToExternalId }
                                ?: vm.qrStockToExternalId?.takeIf { it != "" }?.let { id ->
                                    vm.qrStockToName?.takeIf { it != "" }?.let { name ->
                                        Stock(name, id).also {
                                            AppDb.getInstance().DAO().upsertStock(it)
                                            Log.i(TAG, "New stock added: ${vm.qrStockToName}")
                                        }
                                    }
                                }
                        // Marked as from QR and carrying the QR number, which
                        // checkConsignmentExists matches on later.
                        val consignment = Consignment(
                                vm.consignmentId,
                                vm.date,
                                fromStock?.id,
                                toStock?.id,
                                internalNumber, true, vm.qrNumber
                        )
                        saveConsignment(consignment, consignmentItems)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            Toast.makeText(activity, e.localizedMessage, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Upserts the consignment, then, in mode 3 only, resolves each item's resource before
     * replacing the stored items.
     */
    private fun saveConsignment(consignment: Consignment, consignmentItems: Array<ConsignmentItem>?) {
        try {
            AppDb.getInstance().DAO().upsertConsignment(consignment)
            consignmentItems?.let {
                if (vm.mode == 3) {
                    it.forEach { item ->
                        if (item.resourceId.isEmpty() || item.resourceId == "00000000-0000-0000-0000-000000000000") {
                            if (item.type == 2) {
                                (AppDb.getInstance().DAO().loadSeed(item.externalIdFromQr) ?: Seed(item.itemNameFromQr, item.selectedVariety?.id ?: "00000000-0000-0000-0000-000000000000", Seed.unitType(item.itemUnitFromQr), item.externalIdFromQr).also {
                                    AppDb.getInstance().DAO().upsertSeed(it)
                                    Log.i(TAG, "New seed added: ${item.itemNameFromQr}")
                                    // The seeds cache is reset so that lists built from it include
                                    // the new seed.
                                    AgrohistoryApp.getObjectsCache().resetSeedsList()
                                }).let {
                                    item.resourceId = it.id
                                }
                            }
                            if (item.type == 0) {
                                (AppDb.getInstance().DAO().loadFertilizer(item.externalIdFromQr) ?: Fertilizer(item.itemNameFromQr, Fertilizer.unitType(item.itemUnitFromQr), item.externalIdFromQr).also {
                                    AppDb.getInstance().DAO().upsertFertilizer(it)
                                    Log.i(TAG, "New fertilizer added: ${item.itemNameFromQr}")
                                }).let {
                                    item.resourceId = it.id
                                }
                            }
                            if (item.type == 1) {
                                (AppDb.getInstance().DAO().loadSoilProtection(item.externalIdFromQr) ?: SoilProtection(item.itemNameFromQr, SoilProtection.unitType(item.itemUnitFromQr), item.externalIdFromQr).also {
                                    AppDb.getInstance().DAO().upsertSoilProtection(it)
                                    Log.i(TAG, "New soil protection added: ${item.itemNameFromQr}")
                                }).let {
                                    item.resourceId = it.id
                                }
                            }
                        }
                    }
                }
                // Deleting before inserting makes the stored items exactly the adapter's list, so
                // removed rows disappear; with null items the stored ones are left untouched.
                AppDb.getInstance().DAO().deleteAllConsignmentItems(consignment.id)
                AppDb.getInstance().DAO().insertConsignmentItem(*it)
            }
            // Attached so the callback receives the consignment together with its items.
            consignment.items = consignmentItems

            vm.onConsignmentSaved?.invoke(consignment)

            // Leaves the screen, then shows a toast: "added" for modes 0 and 3, "edited" for mode
            // 2.
            activity?.onBackPressed()
            Toast.makeText(AgrohistoryApp.getMainActivity(), if (vm.mode == 0 || vm.mode == 3) R.string.consignment_added else R.string.consignment_edited, Toast.LENGTH_SHORT).show()

            // Queues a consignment sync. The task returns true on success and false on any
            // exception, printing the trace unless it is an unknown-host, stream-reset or
            // cancellation error.
            BackgroundSyncer.enqueueSync({ _ -> try { SyncConsignments().run(ServerSync.createForFutureExecution()); true } catch (e: Exception) { if (!(e is UnknownHostException || e is StreamResetException || e is CancellationException)) { e.printStackTrace() }; false } }, "sync_writeoffs", null, 10)
        } catch (e: Exception) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            Toast.makeText(activity, e.localizedMessage, Toast.LENGTH_LONG).show()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view tree is not held by the fragment.
        _binding = null
    }

    /**
     * Every property mirrors a SavedStateHandle entry: it starts from the stored value or a
     * default, and its setter writes the new value back, so values survive process death. The ARG_
     * keys match the fragment arguments the handle is seeded with.
     */
    class ConsignmentAddFragmentViewModel(private val state: SavedStateHandle) : ViewModel(), ObservableViewModel {
        override var mCallbacks: PropertyChangeRegistry? = null

        var mode = state.get<Int>(ARG_MODE) ?: 0
            set(value) {
                field = value
                state.set(ARG_MODE, value)
            }

        /**
         * Without an argument a new id is generated; the init block writes it back so that
         * recreation keeps the same id.
         */
        var consignmentId: String = state.get<String>(ARG_CONSIGNMENT_ID) ?: U.generateNewGUID()
            set(value) {
                field = value
                state.set(ARG_CONSIGNMENT_ID, value)
            }

        var qrContent = state.get<String?>(ARG_QR_CONTENT)
            set(value) {
                field = value
                state.set(ARG_QR_CONTENT, value)
            }

        var onConsignmentSaved = state.get<((Consignment) -> Unit)?>(ARG_ON_CONSIGNMENT_SAVED)
            set(value) {
                field = value
                state.set(ARG_ON_CONSIGNMENT_SAVED, value)
            }

        /**
         * Mirrors the adapter's list size; the add button numbers new rows from it, and Done
         * refuses zero.
         */
        var itemsCount = state.get<Int>("itemsCount") ?: 0
            set(value) {
                field = value
                state.set("itemsCount", value)
            }

        /**
         * Defaults to the time the view model is created; parseQrContent and the database observer
         * overwrite it.
         */
        var date = state.get<Timestamp>("date") ?: Timestamp(System.currentTimeMillis())
            set(value) {
                field = value
                state.set("date", value)
            }

        var qrNumber = state.get<String?>("qrNumber")
            set(value) {
                field = value
                state.set("qrNumber", value)
            }

        var qrStockFromName = state.get<String?>("qrStockFromName")
            set(value) {
                field = value
                state.set("qrStockFromName", value)
            }

        var qrStockToName = state.get<String?>("qrStockToName")
            set(value) {
                field = value
                state.set("qrStockToName", value)
            }

        var qrStockFromExternalId = state.get<String?>("qrStockFromExternalId")
            set(value) {
                field = value
                state.set("qrStockFromExternalId", value)
            }

        var qrStockToExternalId = state.get<String?>("qrStockToExternalId")
            set(value) {
                field = value
                state.set("qrStockToExternalId", value)
            }

        /**
         * Only parseQrContent fills this list; modes 1 and 2 take their items from the database
         * instead.
         */
        var items = state.get<MutableList<ConsignmentItem>>("items") ?: arrayListOf<ConsignmentItem>()
            set(value) {
                field = value
                state.set("items", value)
            }

        /**
         * The setter calls notifyChange so data-bound views refresh.
         */
        var consignment = state.get<ConsignmentVisualData?>("consignment")
            set(value) {
                field = value
                state.set("consignment", value)
                notifyChange()
            }

        /**
         * Emits each loaded consignment so the fragment can set the title and isFromQr.
         */
        val liveData = MutableLiveData<ConsignmentVisualData>()

        init {
            // Persist the (possibly generated) id in the saved state
            this.consignmentId = consignmentId
        }

        /**
         * Ignores null emissions; otherwise it copies the loaded record into consignment and date
         * before forwarding it.
         */
        private var observer = Observer<ConsignmentVisualData?> {
            if (it == null)
                return@Observer
            consignment = it
            date = it.date
            notifyChange()
            liveData.value = it // Live-update consignment name in title
        }

        /**
         * Declared after the init block, so consignmentId is already final when the query starts.
         * observeForever has no lifecycle owner, so onCleared has to remove the observer.
         */
        private var consignmentLive = AppDb.getInstance().DAO().loadSingleConsignmentVisualData(consignmentId).also {
            it.observeForever(observer)
        }

        override fun onCleared() {
            super.onCleared()
            consignmentLive.removeObserver(observer)
        }
    }
}
