/*
 * Shows one stock in a mode taken from vm.mode: 1 lists its remainings, 2 edits an existing stock,
 * and any other value fills a blank form for a new one. onViewCreated picks the visible container
 * and fills the form through the init helpers, which keep the chosen type and affiliation in
 * fields and the chosen layers in the layers adapter. Toolbar items built in onCreateOptionsMenu
 * drive the rest: edit turns the remainings view into the form, done checks name and external id
 * against the local database and calls saveStock, and delete flags the stock and queues a server
 * delete. saveStock writes the stock locally, leaves the screen and queues a background upload,
 * while allowGoingBack, shared by all of these, decides whether back must first confirm discarding
 * changes.
 */
package ru.beltarel.agrohistory.frg.directory.stocks

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.google.firebase.crashlytics.FirebaseCrashlytics
import gr.caltalor.michaelprimez.searchablespinner.interfaces.OnItemSelectedListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.internal.http2.StreamResetException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.MainActivity
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.commons.BackButtonListener
import ru.beltarel.agrohistory.commons.StringSearchableItem
import ru.beltarel.agrohistory.commons.adapters.DefaultSpinnerAdapter
import ru.beltarel.agrohistory.commons.adapters.UserSpinnerAdapter
import ru.beltarel.agrohistory.databinding.FragmentStockDetailsBinding
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.frg.directory.stocks.remanings.EditRemainingFragment
import ru.beltarel.agrohistory.frg.directory.stocks.remanings.RemainingsAdapter
import ru.beltarel.agrohistory.net.BackgroundSyncer
import ru.beltarel.agrohistory.net.ServerSync
import ru.beltarel.agrohistory.net.SyncStocks
import ru.beltarel.agrohistory.obj.Layer
import ru.beltarel.agrohistory.obj.Stock
import ru.beltarel.agrohistory.util.U

class StockDetailsFragment : Fragment(), BackButtonListener {
    companion object {
        private const val ARG_MODE = "mode"

        /**
         * Packs the stock id and the mode into the fragment arguments under the keys "item_id" and
         * ARG_MODE, since a fragment must be rebuilt from its Bundle rather than from constructor
         * parameters.
         */
        fun newInstance(itemId: String, mode: Int): StockDetailsFragment {
            val fragment = StockDetailsFragment()
            val args = Bundle()
            args.putString("item_id", itemId)
            args.putInt(ARG_MODE, mode)
            fragment.arguments = args
            return fragment
        }
    }

    private lateinit var _layerAdapter: LayersAdapter
    private lateinit var _binding: FragmentStockDetailsBinding
    private val vm: StocksDetailsViewModel by viewModels()
    /**
     * Holds the guid of the item picked in the type spinner. It stays null until a selection
     * arrives, and saveStock then stores 0.
     */
    private var _stockType: String? = null
    /**
     * Holds the guid of the item picked in the affiliation spinner, with the same null-to-0
     * fallback in saveStock.
     */
    private var _stockAffiliation: String? = null

    /**
     * While false, onBackButtonPressed asks before leaving. initEditMode and the mode 0 menu set
     * it to false, and it returns to true only after done passes its checks or the discard dialog
     * is confirmed.
     */
    private var allowGoingBack = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // The title follows the loaded stock in every mode except 0, where no stock exists yet. An
        // empty itemName becomes null through ifEmpty, so the elvis falls back to the no_name
        // string.
        if (vm.mode != 0) {
            vm.itemLiveData.observe(viewLifecycleOwner) {
                activity?.title = it.itemName.ifEmpty { null }
                    ?: getString(R.string.no_name)
            }
        }

        _binding = FragmentStockDetailsBinding.inflate(inflater)
        return _binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        when (vm.mode) {
            // An empty result only reveals the empty-list view and submits nothing to the adapter;
            // a non-empty one goes to the lazily built _adapter.
            1 -> {     //Просмотр остатков (REMAINING)
                _binding.containerView.visibility = View.VISIBLE
                _binding.resList.adapter = _adapter
                vm.remaining.observe(viewLifecycleOwner) {
                    if (it.isNotEmpty()) {
                        _adapter.submitList(it)
                    } else {
                        _binding.emptyList.visibility = View.VISIBLE
                    }
                }
                // Observation is set up before this request so the result reaches the observer
                // above.
                vm.getRemainings()
            }
            else -> {
                _binding.scroll.visibility = View.VISIBLE
                _binding.titleNewAndEdit.text = getString(
                    if (vm.mode == 2)
                        R.string.stock_title_edit
                    else
                        R.string.stock_title_new
                )
                // Mode 2 fills every field from the stored stock. Any other mode gets the helpers
                // with their defaults: first type and affiliation, no responsible person, no
                // layers.
                if (vm.mode == 2)
                    initEditMode()
                else {
                    initTypeSelector()
                    initAffiliationSelector()
                    initFinanciallyResponsible()
                    initLayers()
                }
            }
        }
    }

    /**
     * Заполнение полей для режима редактирования
     */
    private fun initEditMode() {
        // Setting the mode here matters when the method is reached from the edit menu item while
        // in mode 1: later saveStock and done read mode 2 and keep the old id, group and edit
        // toast.
        vm.mode = 2
        allowGoingBack = false

        // If the stock has not been loaded yet the form stays blank, though the mode is already 2
        // and back is already guarded.
        vm.itemLiveData.value?.let { stock ->
            _binding.run {
                stockEditName.setText(stock.itemName)
                // stock.type and stock.affiliation are passed as spinner positions, so they must
                // match indices in the stock_type and stock_affiliation string arrays.
                initTypeSelector(stock.type)
                initAffiliationSelector(stock.affiliation)
                checkSort.isChecked = stock.sorting
                checkOverdraft.isChecked = stock.isNotOverDraft
                initFinanciallyResponsible(stock.financiallyResponsiblePerson)
                // Only layers that also appear in the current user's layer list are shown, so
                // others drop out of the list that saveStock writes back.
                initLayers(stock.layers)
                // Numeric fields keep the full double, as saveStock reads it back: 12.7 is shown
                // as "12.7". Null shows as empty.
                stockEditDay.setText(stock.receivingPower?.toString() ?: "")
                stockEditTotal.setText(stock.totalStorageCapacity?.toString() ?: "")
                stockEditExternal.setText(stock.externalId)
                stockEditLength.setText(stock.stockLength)
                stockEditWidth.setText(stock.stockWidth)
                stockEditHeight.setText(stock.stockHeight)
                stockEditSquare.setText(stock.square?.toString() ?: "")
                stockEditLatitude.setText(stock.latitude?.toString() ?: "")
                stockEditLongitude.setText(stock.longitude?.toString() ?: "")
                stockCropsAmountCount.setText(stock.cropsAmount?.toString() ?: "")
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Clearing first keeps repeated calls from stacking duplicate items, since the three items
        // are always added afresh.
        menu.clear()

        // A null result means the stock is not in the local database (a new stock), which keeps
        // delete and edit hidden even when those actions are enabled.
        val stockFromDb: Stock? = AppDb.getInstance().DAO().loadSingleStock(vm.itemId)
        val menuDelete: MenuItem = menu.add(R.string.delete)
        val menuDone: MenuItem = menu.add(R.string.done)
        val menuEdit: MenuItem = menu.add(R.string.edit)
        menuDelete.isVisible = false
        menuEdit.isVisible = false
        menuDone.isVisible = false

        if (Stock.deletingEnabled()) {
            if (stockFromDb != null) {
                menuDelete.isVisible = true
            }
        }
        if (Stock.editingEnabled()) {
            if (stockFromDb != null) {
                menuEdit.isVisible = true
            }
        }
        // Only a new-stock form shows done from the start; in mode 2 or 1 it appears after the
        // edit item is tapped.
        if (vm.mode == 0) {
            menuDone.isVisible = true
            allowGoingBack = false
        }

        menuDelete.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        menuDelete.setIcon(R.drawable.ic_delete_white_24)
        menuDelete.setOnMenuItemClickListener {

            // Nothing changes until OK is pressed; cancel or dismissing the dialog leaves the
            // stock untouched.
            AlertDialog.Builder(requireContext())
                .setMessage(R.string.stock_delete)
                .setCancelable(true)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    // bit 4 of the sync status marks the stock as deleted
                    stockFromDb?.setSyncStatus(
                        stockFromDb.syncStatus or 4,
                        stockFromDb.syncError
                    )
                    // Leaves the details screen before the server call is queued, so the delete
                    // runs after this fragment is gone.
                    AgrohistoryApp.mainActivity?.onBackPressed()
                    BackgroundSyncer.enqueueSync(
                        {
                            // The block yields false only when the call throws; any finished call
                            // yields true, and a non-successful response is only logged. After a
                            // successful response the local row is rewritten with isDeleted set.
                            return@enqueueSync try {
                                stockFromDb?.let {
                                    val res = ServerSync.getWebApi().deleteStockById(it.id)
                                    if (res.isSuccessful) {
                                        AppDb.getInstance().DAO().upsertStock(
                                            it.copy(isDeleted = true)
                                        )
                                    } else {
                                        Log.w(
                                            "ServerSync",
                                            "sent ${Stock::class.simpleName}: server returned error \"$res\""
                                        )
                                    }
                                }
                                true
                            } catch (x: java.lang.Exception) {
                                // Unknown host, cancellation and stream reset are expected network
                                // failures and yield false without a stack trace; every other
                                // exception is printed first and also yields false.
                                if ((x is UnknownHostException) || (x is CancellationException) || (x is StreamResetException)) {
                                    false
                                } else {
                                    x.printStackTrace()
                                    false
                                }
                            }
                        },
                        "sync_agroperations",
                        null,
                        10
                    )
                }.show()

            // Returning true marks the click as handled, so the menu does no default processing.
            true
        }

        menuEdit.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        menuEdit.setIcon(R.drawable.ic_mode_edit_white_24dp)
        menuEdit.setOnMenuItemClickListener {
            // Hides the remainings list, shows the form and fills it from the loaded stock, then
            // swaps the toolbar so that only done is offered while editing.
            _binding.run {
                containerView.visibility = View.GONE
                scroll.visibility = View.VISIBLE
                initEditMode()
                menuDone.isVisible = true
                menuDelete.isVisible = false
                menuEdit.isVisible = false
            }

            true
        }

        menuDone.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        menuDone.setIcon(R.drawable.ic_done_white_24dp)
        menuDone.setOnMenuItemClickListener {
            // An empty external id field is skipped. A match is cleared when it is the stock being
            // edited: while editing id "A" with external id "X", a lookup returning "A" gives null
            // and no error, while "B" gives the duplicate error.
            val externalId = _binding.stockEditExternal.text.toString().ifEmpty { null }
            val externalIdFoundId = externalId?.let {
                AppDb.getInstance().DAO().loadSingleStockByExternalId(it)
            }?.let {
                if (it == vm.itemLiveData.value?.id)
                    null
                else
                    it
            }

            val name = _binding.stockEditName.text.toString().ifEmpty { null }
            // The name lookup is compared against vm.itemId below, so finding the stock's own name
            // is not treated as a duplicate.
            val nameFoundId = name?.let {
                AppDb.getInstance().DAO().loadSingleStockByName(it)
            }

            // Checks run in order: empty name, name taken by another stock, external id taken by
            // another stock. Only the first failing check shows a toast, and saving happens only
            // when all pass.
            if (_binding.stockEditName.text.toString().isNotEmpty()) {
                if (!nameFoundId.isNullOrEmpty() && vm.itemId != nameFoundId) {
                    Toast.makeText(requireContext(), R.string.stock_error_name, Toast.LENGTH_LONG)
                        .show()
                } else {
                    if (!externalIdFoundId.isNullOrEmpty()) {
                        Toast.makeText(
                            requireContext(),
                            R.string.stock_error_externalId,
                            Toast.LENGTH_LONG
                        ).show()
                    } else {
                        // Toolbar and back flag are set before saveStock so that its onBackPressed
                        // call is not stopped by the discard dialog.
                        menuDone.isVisible = false
                        menuDelete.isVisible = true
                        menuEdit.isVisible = true
                        allowGoingBack = true
                        saveStock()
                    }
                }
            } else {
                Toast.makeText(requireContext(), R.string.stock_emty_name, Toast.LENGTH_LONG)
                    .show()
            }
            true
        }
    }

    private fun saveStock() {
        // Launched in the main activity's lifecycleScope, not this fragment's, so the coroutine
        // keeps going after the fragment is popped. The database write runs on IO and the UI steps
        // return to Main.
        AgrohistoryApp.mainActivity?.lifecycleScope?.launch(Dispatchers.Main) {
            var errorMsg: String? = null
            withContext(Dispatchers.IO) {
                try {
                    // The constructor only seeds name and external id; copy sets everything else.
                    // An empty external id field ends up null through the copy, not as the empty
                    // text.
                    val stock = Stock(
                        name = _binding.stockEditName.text.toString(),
                        externalId = _binding.stockEditExternal.text.toString()
                    ).copy(
                        group = null,
                        layers = _layerAdapter.data?.map { it.layerId } ?: emptyList(),
                        type = (_stockType?.toInt() ?: 0),
                        affiliation = (_stockAffiliation?.toInt() ?: 0),
                        cropsAmount = _binding.stockCropsAmountCount.text.toString()
                        .ifEmpty { null }?.toInt(),
                        receivingPower = _binding.stockEditDay.text.toString()
                        .ifEmpty { null }?.toDouble(),
                        totalStorageCapacity = _binding.stockEditTotal.text.toString()
                        .ifEmpty { null }?.toDouble(),
                        syncStatus = 1,
                        syncError = null,
                        externalId = _binding.stockEditExternal.text.toString().ifEmpty { null },
                        square = _binding.stockEditSquare.text.toString().ifEmpty { null }
                            ?.toDouble(),
                        latitude = _binding.stockEditLatitude.text.toString()
                        .ifEmpty { null }?.toDouble(),
                        longitude = _binding.stockEditLongitude.text.toString()
                        .ifEmpty { null }?.toDouble(),
                        sorting = (_binding.checkSort.isChecked),
                        financiallyResponsiblePerson = (_binding.spnFinResp.selectedItem as? UserSpinnerAdapter.UserSpinnerItem)?.data?.id,
                        isNotOverDraft = _binding.checkOverdraft.isChecked,
                        stockLength = _binding.stockEditLength.text.toString(),
                        stockWidth = _binding.stockEditWidth.text.toString(),
                        stockHeight = _binding.stockEditHeight.text.toString()
                    )

                    // A new stock is written with syncStatus 1. In mode 2 it keeps the loaded
                    // stock's id and group and gets syncStatus 2; if no stock is loaded, the
                    // new-stock object is written as is.
                    AppDb.getInstance().DAO().upsertStock(
                        if (vm.mode == 2) {
                            vm.itemLiveData.value?.let { old ->
                                stock.copy(
                                    id = old.id,
                                    group = old.group,
                                    cropsAmount = _binding.stockCropsAmountCount.text.toString()
                                    .ifEmpty { null }?.toInt(),
                                    syncStatus = 2
                                )
                            } ?: stock
                        } else {
                            stock
                        }
                    )
                } catch (e: Exception) {
                    // Any failure while building or writing the stock is printed, reported to
                    // Crashlytics and kept as the text for the toast.
                    e.printStackTrace()
                    FirebaseCrashlytics.getInstance().recordException(e)
                    errorMsg = e.localizedMessage
                }
            }

            // On failure the form stays open with its values, and nothing is queued for sync.
            errorMsg?.let {
                Toast.makeText(activity, it, Toast.LENGTH_LONG).show()
                return@launch
            }
            // Mode 0 reports an added stock; every other mode reports an edit.
            val doneToastContent = if (vm.mode == 0)
                R.string.stock_added
            else
                R.string.stock_edited

            // Back is allowed again by now (done set allowGoingBack), so this leaves the screen
            // without the discard dialog.
            activity?.onBackPressed()
            Toast.makeText(AgrohistoryApp.mainActivity, doneToastContent, Toast.LENGTH_SHORT)
                .show()

            // Queues the upload of locally saved stocks under "sync_stock". As with delete,
            // expected network exceptions and other exceptions yield false, and a finished send
            // yields true.
            BackgroundSyncer.enqueueSync({
                try {
                    SyncStocks.sendNewStocks()
                    true
                } catch (x: java.lang.Exception) {
                    if ((x is UnknownHostException) || (x is CancellationException) || (x is StreamResetException)) {
                        false
                    } else {
                        x.printStackTrace()
                        false
                    }
                }
            }, "sync_stock", null, 10)
        }
    }

    /**
     * Spinner items are built from the stock_type string array, each paired with its array index.
     * The default 0 selects the first entry for a new stock.
     */
    private fun initTypeSelector(selectedType: Int = 0) {
        val stockType = AgrohistoryApp.getStringArrayRes(R.array.stock_type).mapIndexed { index, s ->
            StringSearchableItem(index, s)
        }
        val adapterStockType = DefaultSpinnerAdapter.createInstance(
            stockType,
            AgrohistoryApp.getStringRes(R.string.stock_type)
        )

        _binding.spnTypeStock.setDialogMode(true)
        _binding.spnTypeStock.setEmptyView(
            View.inflate(
                AgrohistoryApp.mainActivity,
                R.layout.searchable_spinner_items_not_found,
                null
            )
        )
        _binding.spnTypeStock.setClearButtonVisible(false)
        _binding.spnTypeStock.setAdapter(adapterStockType)
        _binding.spnTypeStock.setOnItemSelectedListener(object : OnItemSelectedListener {
            override fun onItemSelected(view: View?, position: Int, id: Long) {
                // Stores the picked item's guid as a string; saveStock converts it with toInt, so
                // a non-numeric guid would end up as the save error toast.
                _stockType = (adapterStockType.getItem(position) as DefaultSpinnerAdapter.DefaultSpinnerItem?)?.guid
            }

            override fun onNothingSelected() {}
        })
        // Selection is applied after the listener is set, so the listener can record the preset
        // value if the spinner reports it.
        _binding.spnTypeStock.setSelectedItem(selectedType)
    }

    /**
     * Built the same way as the type selector, from the stock_affiliation array, with a default
     * position of 0.
     */
    private fun initAffiliationSelector(selectedAffiliation: Int = 0) {
        val affiliationType =
            AgrohistoryApp.getStringArrayRes(R.array.stock_affiliation).mapIndexed { index, s ->
                StringSearchableItem(index, s)
            }
        val adapterTypeOwn = DefaultSpinnerAdapter.createInstance(
            affiliationType,
            AgrohistoryApp.getStringRes(R.string.stock_type_own)
        )
        _binding.spnTypeOwn.setDialogMode(true)
        _binding.spnTypeOwn.setEmptyView(
            View.inflate(
                AgrohistoryApp.mainActivity,
                R.layout.searchable_spinner_items_not_found,
                null
            )
        )
        _binding.spnTypeOwn.setClearButtonVisible(false)
        _binding.spnTypeOwn.setAdapter(adapterTypeOwn)
        _binding.spnTypeOwn.setOnItemSelectedListener(object : OnItemSelectedListener {
            override fun onItemSelected(view: View?, position: Int, id: Long) {
                // Feeds _stockAffiliation, read in saveStock the same way as the type guid.
                _stockAffiliation = (adapterTypeOwn.getItem(position) as DefaultSpinnerAdapter.DefaultSpinnerItem?)?.guid
            }

            override fun onNothingSelected() {}
        })
        _binding.spnTypeOwn.setSelectedItem(selectedAffiliation)
    }

    private fun initFinanciallyResponsible(id: String? = null) {
        _binding.spnFinResp.setDialogMode(true)
        _binding.spnFinResp.setEmptyView(
            View.inflate(
                AgrohistoryApp.mainActivity,
                R.layout.searchable_spinner_items_not_found,
                null
            )
        )
        // Users are sorted by full name. The selection comes from the adapter's position for the
        // given id, and saveStock reads the chosen user back from spnFinResp.selectedItem.
        val finRespAdapter = UserSpinnerAdapter.createInstance(
            AgrohistoryApp.objectsCache.usersList.sortedBy { it.fullName },
            AgrohistoryApp.getStringRes(R.string.financially_responsible_person)
        )
        _binding.spnFinResp.setAdapter(finRespAdapter)
        _binding.spnFinResp.setSelectedItem(finRespAdapter.findItemPositionById(id))
    }

    /**
     * Загрузка списка полей на склад
     */
    private fun initLayers(selectedLayers: List<String> = emptyList()) {
        val spinnerData: MutableList<Layer> = AgrohistoryApp.currentUser.getLayerList(false)
        // The adapter starts empty. Its callback recomputes the list height and copies the
        // adapter's current layers back into the multi-spinner, keeping both views showing the
        // same selection.
        _layerAdapter = LayersAdapter.load(requireContext(), ArrayList()) {
            U.setListViewHeight(_binding.stockGroup, -1)
            _binding.spinLayer.updateSelectedItems(_layerAdapter.data)
        }
        _binding.stockGroup.setAdapter(_layerAdapter)
        // The adapter's add action opens the multi-spinner, so layers are always picked from
        // spinnerData.
        _layerAdapter.onItemAddListener = {
            _binding.spinLayer.performClick()
        }
        // Chosen layers are added to the adapter, group 0 is expanded so they show, and the list
        // height is recomputed.
        _binding.spinLayer.setItems(spinnerData, listener = object : MultiSpinner.MultiSpinnerListener {
            override fun onItemsSelected(selected: List<Layer>) {
                _layerAdapter.addItems(selected)
                _binding.stockGroup.expandGroup(0)
                U.setListViewHeight(_binding.stockGroup, -1)
            }
        })
        // Passing the clicked group position lets the height be recomputed for it. Returning false
        // keeps the default expand or collapse behaviour.
        _binding.stockGroup.setOnGroupClickListener { parent, _, groupPosition, _ ->
            U.setListViewHeight(parent, groupPosition)
            false
        }
        // Only layers whose ids are in selectedLayers and in spinnerData are preselected. When
        // none match, ifEmpty gives null and both views stay empty.
        spinnerData.filter { selectedLayers.contains(it.layerId) }.ifEmpty { null }?.let {
            _binding.spinLayer.updateSelectedItems(it)
            _layerAdapter.addItems(it)
        }
    }

    /**
     * Built lazily on first use, which only happens in mode 1. Tapping a remaining opens its
     * editor only when editing stocks is enabled, passing the item, this stock's id and its
     * overdraft flag (false when no stock is loaded).
     */
    private val _adapter: RemainingsAdapter by lazy {
        RemainingsAdapter(
            onItemClick = {
                if (Stock.editingEnabled()) {
                    AgrohistoryApp.mainActivity?.setCurrentFragment(
                        EditRemainingFragment.newInstance(
                            it,
                            vm.itemId,
                            vm.itemLiveData.value?.isNotOverDraft ?: false
                        ), true, null
                    )
                }
            }
        )
    }

    /**
     * Returning false lets the back press go ahead. Returning true consumes it and shows a dialog
     * instead; cancel keeps the user on the form.
     */
    override fun onBackButtonPressed(): Boolean {
        return if (allowGoingBack) {
            false
        } else {
            AlertDialog.Builder(activity as MainActivity)
                .setTitle(R.string.warning)
                .setMessage(R.string.discarding_changes)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    allowGoingBack = true
                    // The flag is set before the repeated back press, so if that press reaches
                    // this method again it returns false instead of reopening the dialog.
                    AgrohistoryApp.mainActivity?.onBackPressed()
                }
                .setNegativeButton(android.R.string.cancel, null)
                .create()
                .show()
            true
        }
    }
}
