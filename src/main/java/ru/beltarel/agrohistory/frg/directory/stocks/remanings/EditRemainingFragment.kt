/*
 * Edits one warehouse remaining passed in through the fragment arguments, either by saving a new
 * quantity or by writing part of it off into a chosen agro operation. The write-off form has two
 * linked numbers, an amount per hectare and a total, which are converted into each other through
 * _square, the summed area of the chosen operation's suboperations. Each number field has a
 * TextWatcher that rewrites the other field, and each watcher detaches the opposite watcher while
 * it writes. The done menu item picks the branch by whether writeOffContainer is visible. The
 * nested ViewModel supplies the operations as LiveData and keeps the field, subtype and operation
 * selections in its SavedStateHandle.
 */
package ru.beltarel.agrohistory.frg.directory.stocks.remanings

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import gr.caltalor.michaelprimez.searchablespinner.interfaces.OnItemSelectedListener
import java.text.NumberFormat
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.commons.DecimalKeyListener
import ru.beltarel.agrohistory.commons.StringSearchableItem
import ru.beltarel.agrohistory.commons.adapters.AgroperSubtypeSpinnerAdapter
import ru.beltarel.agrohistory.commons.adapters.CropfieldSpinnerAdapter
import ru.beltarel.agrohistory.commons.adapters.DefaultSpinnerAdapter
import ru.beltarel.agrohistory.databinding.FragmentEditRemainingBinding
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.net.BackgroundSyncer
import ru.beltarel.agrohistory.obj.Agroper
import ru.beltarel.agrohistory.obj.AgroperGroup
import ru.beltarel.agrohistory.obj.AgroperSubtype
import ru.beltarel.agrohistory.obj.CropfieldWithStyleSimple
import ru.beltarel.agrohistory.obj.FertilizerFull
import ru.beltarel.agrohistory.obj.RemainingForView
import ru.beltarel.agrohistory.obj.SoilProtectionFull
import ru.beltarel.agrohistory.obj.SuboperationSeed
import ru.beltarel.agrohistory.util.U
import ru.beltarel.agrohistory.util.saveable

/**
 * Create it through newInstance so that the arguments carry the remaining, the stock id and the
 * overdraft flag; without the remaining item the screen closes itself in onViewCreated.
 */
class EditRemainingFragment : Fragment() {

    /**
     * Scoped to this fragment, so the selections stored in its SavedStateHandle outlive view
     * recreation.
     */
    internal val vm by viewModels<EditRemainingFragmentViewModel>()

    /**
     * Replaced on every call to initOperation; the operation listener reads items from it by
     * position, so it always sees the latest list.
     */
    private var _operationAdapter: DefaultSpinnerAdapter? = null

    /**
     * Изменяемый для редактирования объект
     */
    internal val _remItem by lazy {
        // The safe cast gives null when the argument is missing or has another type; every later
        // use goes through ?. for that reason.
        arguments?.getSerializable(REMAINING_OBJECT) as? RemainingForView
    }

    /**
     * Идентификатор склада
     */
    private val _stockId by lazy {
        // With the key missing the given default is returned, so null comes only from absent
        // arguments; a null id skips both the stock update on write-off and the quantity save.
        arguments?.getString(
            STOCK_ID,
            "00000000-0000-0000-0000-000000000000"
        )
    }

    /**
     * Признак полученного списания, превышающего остаток
     */
    private val _isOverDraft: Boolean by lazy {
        // Checked only in the write-off branch: when true, a total above the remaining quantity is
        // refused.
        arguments?.getBoolean(IS_OVER_DRAFT, false) ?: false
    }

    /**
     * Assigned in onCreateView; the menu action, the watchers and the spinner callbacks all read
     * it, so they must not run before the view exists.
     */
    internal lateinit var _binding: FragmentEditRemainingBinding

    /**
     * Суммарная площадь во всех полях, указанных в "выбранной" операции для того, что отнести
     * остаток к остатку на 1 Га, учитывая все поля, если в "выбранной" операции больше 1го поля
     */
    private var _square = 1.0

    /**
     * Операция, для которой рассчитана площадь _square
     */
    private var _squareOperationId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu is not called and the done item never appears.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        _binding = FragmentEditRemainingBinding.inflate(inflater)
        return _binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each emission rebuilds the operation spinner from id and fullInfo pairs; a null list
        // gives an empty spinner.
        vm.agropers.observe(viewLifecycleOwner) {
            initOperation(it?.map { agroper ->
                StringSearchableItem(agroper.agroperId, agroper.fullInfo)
            } ?: emptyList())
        }

        // Nothing can be edited without a remaining; the ?.let below also skips all the setup in
        // that case.
        if (_remItem == null) activity?.onBackPressed()

        _binding.apply {

            _remItem?.let { res ->
                nameRes.setText(res.formName)
                resType.setText(res.typeName)
                // The quantity is passed through U.round with 4; a null quantity leaves the field
                // empty.
                quantityRes.setText(res.quantity?.let { U.round(it, 4).toString() } ?: "")
                unitTypeRes.setText(res.unitName)
                // The write-off controls are wired only when unitType is set and below 3; in this
                // code only the fubWriteOff click makes writeOffContainer visible.
                if (res.unitType != null && res.unitType < 3) {
                    fubWriteOff.visibility = View.VISIBLE
                    // Switching to write-off is one-way: the button hides itself and the quantity
                    // field is disabled, and the done action then takes the write-off branch
                    // because it tests writeOffContainer visibility.
                    fubWriteOff.setOnClickListener {
                        fubWriteOff.visibility = View.GONE
                        writeOffContainer.visibility = View.VISIBLE
                        title.text = getString(R.string.remaining_edit_title_res)
                        quantityRes.isEnabled = false
                    }
                    priceEditForOne.setText(res.averagePrice?.toString() ?: "")
                    countGa.text = AgrohistoryApp.getStringRes(R.string.unit_per_ga, res.unitName)
                    countGaMax.text = res.unitName

                    spnField.setDialogMode(true)

                    // Set up only when the spinner has no adapter yet; the first field saved in
                    // the ViewModel, if there is one, is preselected.
                    if (spnField.adapter == null) {
                        CropfieldSpinnerAdapter.initCropfieldSpinner(
                            viewLifecycleOwner,
                            spnField, AgrohistoryApp.getStringRes(R.string.select_field),
                            vm.selectedFields.getOrNull(0)?.featureId, null, false) {
                            (spnField.adapter as? CropfieldSpinnerAdapter)?.nothingSelectedHint =
                                AgrohistoryApp.getStringRes(R.string.select_field)

                            // The listener is attached inside the completion callback, after the
                            // hint has been set on the adapter.
                            spnField.setOnItemSelectedListener(FieldSpinnerListener(this@EditRemainingFragment))
                        }
                    }

                    spnOperation.isEnabled = false

                    initSubtypes()

                    // Each field gets its own watcher, which rewrites the other field; the
                    // watchers detach each other while writing, so the two fields do not keep
                    // updating each other.
                    remainingCountGa.addTextChangedListener(_watcherAmountPerSquare)
                    remainingCountGaMax.addTextChangedListener(_watcherAmount)
                    // Устанавливаем цифровую клавиатуру для вводимых цифр
                    remainingCountGa.keyListener = DecimalKeyListener(false)
                    remainingCountGaMax.keyListener = DecimalKeyListener(false)
                }
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        // Clearing first leaves the done item as the only entry, whatever was in the menu before.
        menu.clear()
        val doneMenu = menu.add(R.string.done)
        doneMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        doneMenu.setIcon(R.drawable.ic_done_white_24dp)
        doneMenu.setOnMenuItemClickListener {

            // The visibility of writeOffContainer serves as the mode flag: visible means a
            // write-off into an operation, otherwise the edited quantity is saved.
            if (_binding.writeOffContainer.visibility == View.VISIBLE) {
                // тогда делаем списание остатка в операцию и выходим на предыдущую форму взаимодействия с остатками
                if (vm.selectedFields.isNotEmpty() && vm.selectedSubtypeId != null && vm.selectedOperationId != null) {
                    // The per-hectare amount is parsed with the device locale and passed to
                    // U.round with 3; empty or unparsable text makes parse throw, which ends in
                    // 0.0. In a comma-decimal locale "2,5" gives 2.5.
                    val countGa = _binding.remainingCountGa.text?.let { text ->
                        val format = NumberFormat.getInstance(Locale.getDefault())
                        try {
                            U.round(format.parse(text.toString())?.toDouble() ?: 0.0, 3)
                        } catch (e: Exception) {
                            null
                        }
                    } ?: 0.0
                    // The total for all fields is parsed the same way; this is the amount taken
                    // off the stock.
                    val riGa = _binding.remainingCountGaMax.text?.let { text ->
                        val format = NumberFormat.getInstance(Locale.getDefault())
                        try {
                            U.round(format.parse(text.toString())?.toDouble() ?: 0.0, 3)
                        } catch (e: Exception) {
                            null
                        }
                    } ?: 0.0
                    // With a quantity of 40 and a total of 50 on an overdraft screen the write-off
                    // is refused; returning true consumes the click and nothing is written.
                    if (_isOverDraft && riGa > (_remItem?.quantity ?: 0.0)) {
                        Toast.makeText(
                            requireContext(),
                            R.string.remaining_error_overdraft,
                            Toast.LENGTH_LONG
                        ).show()
                        return@setOnMenuItemClickListener true
                    }

                    // The stored remaining is reloaded by stock id and item id, so the subtraction
                    // uses the database quantity rather than the one in _remItem; if no row is
                    // found the stock is left as it is.
                    _stockId?.let { stockId ->
                        val remainings = AppDb.getInstance().DAO().loadSingleRemaining(
                            stockId,
                            _remItem?.stockItemId ?: ""
                        )

                        if (remainings != null) {
                            // A result of exactly zero deletes the row: 50 stored minus 50 written
                            // off removes it, while 50 minus 20 stores 30.
                            if (remainings.quantity - riGa == 0.0) {
                                // если получилось ноль окончательного остатка, то остаток удаляем
                                AppDb.getInstance().DAO().deleteRemainingById(remainings.id)
                            } else {
                                // обновляем остаток на складе по найденному значению минус списанный на операцию
                                AppDb.getInstance().DAO().upsertRemaining(
                                    remainings.copy(
                                        quantity = remainings.quantity - riGa
                                    )
                                )
                            }
                        }
                    }

                    // получаем запись операции по идентификатору записи
                    vm.agropers.value?.find {
                        // The operation is looked up in the latest value of agropers; when that
                        // value is not loaded or does not contain the id, no suboperation is
                        // updated.
                        it.agroperId == vm.selectedOperationId
                    }?.run {
                        // Only suboperations with plan_type 1 receive the resource; these are the
                        // same ones whose squares make up _square.
                        suboperations.filter {
                            it.plan_type == 1
                        }.map { // добавляем списанный ресурс в подоперации найденной операции
                            // itemType chooses the resource list: 0 adds a FertilizerFull, 2 adds
                            // a SuboperationSeed with a new GUID, 1 adds a SoilProtectionFull, and
                            // any other value adds nothing.
                            when (_remItem?.itemType) {
                                0 -> {
                                    // The per-hectare amount countGa is stored with the resource,
                                    // not the total, together with the stock id it came from.
                                    it.resources.addResourceItem(
                                        "_fertilizersFull",
                                        FertilizerFull(
                                            _remItem?.stockItemId ?: "",
                                            _remItem?.name ?: "",
                                            countGa,
                                            _stockId
                                        ),
                                        true
                                    )
                                }

                                2 -> {
                                    it.resources.addResourceItem(
                                        "_seedsFull",
                                        SuboperationSeed(
                                            U.generateNewGUID(),
                                            it.suboperation_id,
                                            _remItem?.stockItemId ?: "",
                                            countGa,
                                            _stockId,
                                            0.0,
                                            null
                                        ),
                                        true
                                    )
                                }

                                1 -> {
                                    it.resources.addResourceItem(
                                        "_pppFull",
                                        SoilProtectionFull(
                                            _remItem?.stockItemId ?: "",
                                            _remItem?.name ?: "",
                                            countGa,
                                            _remItem?.unitType ?: -1,
                                            _stockId
                                        ),
                                        true
                                    )
                                }
                            }
                            // The suboperation is saved even when no resource was added to it.
                            it.saveToDb(true)
                        }
                    }

                    // The screen is closed first, and the sync of all data is then queued under a
                    // fixed name.
                    AgrohistoryApp.mainActivity?.onBackPressed()
                    // помещаем в очередь на синхронизацию с сервером
                    BackgroundSyncer.enqueueSync(
                        { syncAll() },
                        "sync_agroperations_with_stock"
                    )
                } else {
                    // Shown when a field, subtype or operation is missing.
                    Toast.makeText(requireContext(), R.string.remaining_error_operation, Toast.LENGTH_LONG)
                        .show()
                }

            } else {
                // тогда предполагаем объект редактируемого остатка и вытягиваем внесённое значение для определения остатка
                val value =
                    _binding.quantityRes.text.toString().ifEmpty { null }
                        ?.let { it.toDoubleOrNull() ?: it.replace(',', '.').toDoubleOrNull() } ?: 0.0
                // The text is parsed directly first, then again with the comma replaced by a dot,
                // so "1,5" gives 1.5; empty or unparsable text becomes 0.0, which passes this
                // check.
                if (value < 0.0) {
                    Toast.makeText(
                        requireContext(),
                        R.string.remaining_error_quantity,
                        Toast.LENGTH_LONG
                    ).show()
                    return@setOnMenuItemClickListener true
                }

                // обновляем количество найденного остатка на складе
                _stockId?.let { stockId ->
                    lifecycleScope.launch(Dispatchers.IO) {
                        // The update runs on the IO dispatcher in lifecycleScope; the next line
                        // closes the screen without waiting for it.
                        updateRemainingLocally(stockId, this@EditRemainingFragment, value)
                    }
                    // The screen closes only when a stock id is present; without one nothing is
                    // saved and the screen stays open.
                    activity?.onBackPressed()
                }
            }

            return@setOnMenuItemClickListener true
        }
    }

    /**
     * Runs on edits of the per-hectare field: it recomputes the total first and then the price.
     */
    private val _watcherAmountPerSquare: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}

        override fun afterTextChanged(editable: Editable) {
            calculateAndSetTotalAmount(editable)
            // This call is needed because the total field's own watcher, which would also update
            // the price, is detached while the total is written.
            updateTotalPrice()
        }

        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}
    }

    /**
     * Пересчитываем общую стоимость списания
     */
    private fun updateTotalPrice() {
        // по введённому "Списанию" и средней цене рассчитываем суммарную цену за всё списание
        _remItem?.averagePrice?.let { priceForOne ->
            val amount = _binding.remainingCountGaMax.text.toString().ifEmpty { null }
            // An empty total clears the price field, and with no average price nothing changes.
            // Otherwise the total is parsed in the device locale: an average price of 12.5 and a
            // total of 50 give 625.00.
            if (amount != null) {
                val format = NumberFormat.getInstance(Locale.getDefault())
                try {
                    _binding.priceEditForAll.setText(
                        String.format(
                            Locale.getDefault(), "%.2f",
                            priceForOne * (format.parse(amount)?.toDouble() ?: 0.0)
                        )
                    )
                } catch (e: Exception) {
                    // On a parse failure the price field keeps its previous text.
                    Toast.makeText(
                        requireContext(),
                        R.string.remaining_number_input_error,
                        Toast.LENGTH_LONG
                    ).show()
                }
            } else {
                _binding.priceEditForAll.setText("")
            }
        }
    }


    /**
     * Subtypes come from allowedGroupsAndSubtypes when it is set, and otherwise from all subtypes
     * of the current user's client in the database, sorted with SubtypeNameComparator.
     */
    fun initSubtypes() {
        val spnsa = (vm.allowedGroupsAndSubtypes?.second
            ?: AppDb.getInstance().DAO().loadAgroperSubtypesAll(
                AgrohistoryApp.currentUser.clientId
            )).sortedWith(SubtypeNameComparator())

        val adapter = AgroperSubtypeSpinnerAdapter.createInstance(
            spnsa,
            AgrohistoryApp.getStringRes(R.string.agroper_subtype), true
        )

        _binding.apply {
            spnSubtype.setDialogMode(true)
            spnSubtype.setEmptyView(View.inflate(AgrohistoryApp.mainActivity, R.layout.searchable_spinner_items_not_found, null))
            spnSubtype.setClearButtonVisible(true)
            spnSubtype.adapter = adapter
            spnSubtype.setOnItemSelectedListener(SubtypeSelectedListener(adapter, this@EditRemainingFragment))
            // Restores the subtype saved in the ViewModel; the id passed here may be null.
            spnSubtype.setSelectedItem(adapter.findItemPositionById(vm.selectedSubtypeId))
        }
    }

    /**
     * Инициализация спиннера выбора операции
     */
    internal fun initOperation(data: List<StringSearchableItem> = emptyList()) {
        // A new adapter is created on each call, so the spinner always shows the latest list of
        // operations.
        _operationAdapter = DefaultSpinnerAdapter.createInstance(
            data,
            AgrohistoryApp.getStringRes(R.string.menuOperations)
        )

        _binding.apply {
            spnOperation.setDialogMode(true)
            spnOperation.setEmptyView(View.inflate(AgrohistoryApp.mainActivity, R.layout.searchable_spinner_items_not_found, null))
            spnOperation.setClearButtonVisible(true)
            spnOperation.adapter = _operationAdapter
            spnOperation.setOnItemSelectedListener(null)
            spnOperation.setOnItemSelectedListener(object : OnItemSelectedListener {
                override fun onItemSelected(view: View?, position: Int, id: Long) {
                    // A null item gives a null id, which is still stored and so clears the
                    // selected operation.
                    val operationId =
                        (_operationAdapter?.getItem(position) as DefaultSpinnerAdapter.DefaultSpinnerItem?)?.getGuid()
                    // Skip recalculation when the same operation is reported again and its area is
                    // already computed. The spinner is rebuilt on every agropers emission.
                    if (operationId != vm.selectedOperationId || operationId != _squareOperationId) {
                        vm.selectedOperationId = operationId
                        _squareOperationId = operationId

                        if (operationId != null) {
                            // выполняем расчёт для операции по расчёту суммы площади по её обработке для оценки
                            // того, какой остаток нам доступен к списанию
                            _square = operationId.let {
                                // With plan_type 1 suboperations of 10 and 15, _square becomes 25;
                                // with no matching suboperations it becomes 0.0.
                                AppDb.getInstance().DAO().loadSuboperations(it)
                                    .toList()
                            }.filter {
                                it.plan_type == 1
                            }.sumOf {
                                it.suboperation_square
                            }

                            // When a per-hectare amount has already been entered, the total is
                            // recalculated for the new area: 2 per hectare over 25 gives 50.0000.
                            if (_binding.remainingCountGa.text.isNotEmpty())
                                calculateAndSetTotalAmount(_binding.remainingCountGa.text)
                        }
                    }
                }

                override fun onNothingSelected() {}
            })

            spnOperation.updateSelectedView()
        }
    }

    /**
     * The per-hectare text is multiplied by _square, which stays 1.0 until an operation is chosen.
     * 2 with _square 25 gives 50.0000, and unparsable text gives 0.0000.
     */
    private fun calculateAndSetTotalAmount(s: Editable) {
        var square = 0.0
        val format = NumberFormat.getInstance(Locale.getDefault())
        format.isParseIntegerOnly = false

        try {
            square = ((format.parse(s.toString())?.toDouble() ?: 0.0) * _square)
        } catch (e: Exception) {
        }

        // _watcherAmount is detached during the write so that it does not compute the per-hectare
        // value back and overwrite the field being typed in.
        _binding.remainingCountGaMax.removeTextChangedListener(_watcherAmount)

        // Empty input clears the total instead of writing zero.
        _binding.remainingCountGaMax.setText(
            if (s.toString().isEmpty()) ""
            else String.format(Locale.getDefault(), "%.4f", square)
        )

        _binding.remainingCountGaMax.addTextChangedListener(_watcherAmount)
    }

    /**
     * Works in the opposite direction: the typed total is divided by _square, so 50 over 25 writes
     * 2.0000. When _square is 0.0, or when the text is empty or unparsable, 0.0000 is written.
     */
    private val _watcherAmount: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(editable: Editable) {
            var valueS = 0.0
            val format = NumberFormat.getInstance(Locale.getDefault())
            format.isParseIntegerOnly = false
            try {
                if (_square != 0.0) {
                    val square = format.parse(editable.toString())?.toDouble() ?: 0.0
                    valueS = square / _square
                }
            } catch (e: Exception) {
            }

            // The per-hectare watcher is detached for the same reason, so it does not multiply the
            // value back into the total field.
            _binding.remainingCountGa.removeTextChangedListener(_watcherAmountPerSquare)
            _binding.remainingCountGa.setText(
                    String.format(
                        Locale.getDefault(), "%.4f",
                            valueS
                        )
            )
            _binding.remainingCountGa.addTextChangedListener(_watcherAmountPerSquare)

            // пересчитываем общую стоимость списания
            updateTotalPrice()
        }
    }

    companion object {
        private const val REMAINING_OBJECT = "remaining_object"
        private const val STOCK_ID = "stock_id"
        private const val IS_OVER_DRAFT = "over_draft"

        /**
         * Fills the three argument keys read by the lazy properties; isOverDraft defaults to
         * false, so the overdraft limit is then not applied.
         */
        fun newInstance(
            item: RemainingForView,
            stockId: String,
            isOverDraft: Boolean = false
        ): EditRemainingFragment {
            val retval = EditRemainingFragment()
            retval.arguments = Bundle().apply {
                putSerializable(REMAINING_OBJECT, item)
                putString(STOCK_ID, stockId)
                putBoolean(IS_OVER_DRAFT, isOverDraft)
            }
            return retval
        }
    }

    class EditRemainingFragmentViewModel(state: SavedStateHandle) : ViewModel() {

        /**
         * A plain field that is not kept in the saved state; while it is null, initSubtypes loads
         * all subtypes from the database.
         */
        var allowedGroupsAndSubtypes: Pair<List<AgroperGroup>, List<AgroperSubtype>>? = null

        /**
         * Created once per ViewModel; each emission rebuilds the operation spinner through the
         * observer in onViewCreated.
         */
        val agropers: LiveData<List<Agroper>> = AppDb.getInstance().DAO().loadAgropersAsync()

        /**
         * Backed by the SavedStateHandle through saveable with its init value, as are the two ids
         * below.
         */
        var selectedFields: List<CropfieldWithStyleSimple> by state.saveable(init = EditRemainingViewModelSelectedFields)

        var selectedSubtypeId: String? by state.saveable(init = EditRemainingViewModelSelectedSubtypeId)

        var selectedOperationId: String? by state.saveable(init = EditRemainingViewModelSelectedOperationId)

    }

}
