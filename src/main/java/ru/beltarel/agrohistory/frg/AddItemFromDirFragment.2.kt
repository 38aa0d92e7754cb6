package ru.beltarel.agrohistory.frg

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.PopupMenu
import androidx.fragment.app.Fragment
import gr.caltalor.michaelprimez.searchablespinner.interfaces.OnItemSelectedListener
import java.text.NumberFormat
import java.util.Locale
import kotlin.math.roundToInt
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.MainActivity
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.commons.BackButtonListener
import ru.beltarel.agrohistory.commons.DecimalKeyListener
import ru.beltarel.agrohistory.commons.ImageListAdapter
import ru.beltarel.agrohistory.commons.InputFilterMax
import ru.beltarel.agrohistory.commons.OnFocusChangeListenerMin
import ru.beltarel.agrohistory.commons.adapters.CultureSpinnerAdapter
import ru.beltarel.agrohistory.commons.adapters.DirectoryItemSpinnerAdapter
import ru.beltarel.agrohistory.commons.adapters.VarietySpinnerAdapter
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.obj.Directory
import ru.beltarel.agrohistory.obj.DirectorySeedItem
import ru.beltarel.agrohistory.obj.FitoanalyzeDiseaseItem
import ru.beltarel.agrohistory.obj.FitoanalyzeVerminItem
import ru.beltarel.agrohistory.obj.FitoanalyzeWeedItem
import ru.beltarel.agrohistory.obj.GardeningDamageItem
import ru.beltarel.agrohistory.obj.GardeningDiseaseItem
import ru.beltarel.agrohistory.obj.GardeningVerminItem
import ru.beltarel.agrohistory.obj.GardeningWeedItem
import ru.beltarel.agrohistory.util.U

/**
 * Form that adds one entry of the directory selected by vm.dirType: seeds, fertilizer, soil
 * protection, inventory request, disease, vermin, weed or damage. It keeps the derived amount,
 * area and percent fields in step with each other.
 */
class AddItemFromDirFragment : Fragment(), BackButtonListener {

    private var mainActivity: MainActivity? = null
    /**
     * These are kept in fields so a watcher can detach another by reference while writing its
     * derived value.
     */
    private var watcherAmount: TextWatcher? = null
    private var watcherAmountPerSquare: TextWatcher? = null
    private var watcherInventoryNorm: TextWatcher? = null
    private var watcherInventorySquare: TextWatcher? = null
    private var watcherInventorySquarePercent: TextWatcher? = null

    // Sets up the views: the title and error text by directory type, the text watchers that recalculate
    // amounts, the spinner listeners that show and fill dependent fields, the initial values and the photo actions.
    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast throws if the host is another activity type. Null is allowed, in which case the
        // title calls below are skipped.
        mainActivity = activity as MainActivity?

        when (vm.dirType) {
            "_seedsFull" -> {
                mainActivity?.setTitle(AgrohistoryApp.getStringRes(R.string.adding_seeds))
                vm.errorText = AgrohistoryApp.getStringRes(R.string.seeds_not_selected)
            }
            "_fertilizersFull" -> {
                mainActivity?.setTitle(AgrohistoryApp.getStringRes(R.string.adding_fertilizer))
                vm.errorText = AgrohistoryApp.getStringRes(R.string.fertilizer_not_selected)
            }
            "_pppFull" -> {
                mainActivity?.setTitle(AgrohistoryApp.getStringRes(R.string.adding_soil_protection))
                vm.errorText = AgrohistoryApp.getStringRes(R.string.soil_protection_not_selected)
            }
            "_inventoryRequest" -> {
                mainActivity?.setTitle(AgrohistoryApp.getStringRes(R.string.add_inventory))
                vm.errorText = AgrohistoryApp.getStringRes(R.string.inventory_not_selected)
            }
            "DiseasesController" -> {
                mainActivity?.setTitle(AgrohistoryApp.getStringRes(R.string.adding_disease))
                vm.errorText = AgrohistoryApp.getStringRes(R.string.disease_not_selected)
            }
            "VerminController" -> {
                mainActivity?.setTitle(AgrohistoryApp.getStringRes(R.string.adding_vermin))
                vm.errorText = AgrohistoryApp.getStringRes(R.string.vermin_not_selected)
            }
            "WeedsController" -> {
                mainActivity?.setTitle(AgrohistoryApp.getStringRes(R.string.adding_weed))
                vm.errorText = AgrohistoryApp.getStringRes(R.string.weed_not_selected)
            }
            "_damages" -> {
                mainActivity?.setTitle(AgrohistoryApp.getStringRes(R.string.adding_damage))
                vm.errorText = AgrohistoryApp.getStringRes(R.string.damage_not_selected)
            }
        }

        val squareTextChangedListener = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                calculateAndSetTotalAmount(s)
            }
        }
        watcherAmountPerSquare = squareTextChangedListener

        val amountTextChangedListener = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                var res = 0.0
                // Parsing uses the default locale so the user's decimal separator is accepted,
                // e.g. "1,5" where the comma is the separator. Fractional digits are kept because
                // integer-only parsing is off.
                val numberFormat = NumberFormat.getInstance(Locale.getDefault())
                numberFormat.isParseIntegerOnly = false

                try {
                    // A zero field area yields 0 instead of Infinity or NaN from the division.
                    if (vm.square == 0.0)
                        res = 0.0
                    else {
                        // Example: 150 over an area of 50 gives 3.00. Empty or unparsable text
                        // throws ParseException, which is swallowed and leaves 0.
                        val amount = numberFormat.parse(s.toString())?.toDouble() ?: 0.0
                        res = amount / vm.square
                    }
                } catch (e: Exception) {
                }

                // Shows the overdraft warning when the amount exceeds what remains in the chosen stock
                run {
                    try {
                        val item = binding.spinStockChose.adapter.getItem(binding.spinStockChose.selectedPosition) as StocksSpinnerAdapter.StockSpinnerItem?
                        val stockGuid = item?.guid
                        val selectedStock = get_stocks().find { it.id == stockGuid }
                        if (selectedStock != null) {
                            // The warning is only evaluated for planType 1, with a stock flagged
                            // isNotOverDraft and a non-empty amount. For a found stock in any
                            // other case it is hidden. When no stock matches, no remaining row
                            // exists or anything throws, the visibility is left as it was.
                            if (vm.planType == 1 && selectedStock.isNotOverDraft && binding.spinStockChose.selectedItem != null && binding.editTextFertilizerAmount.text.isNotEmpty()) {
                                val rem = AppDb.getInstance().DAO().loadSingleRemaining(
                                    selectedStock.id,
                                    (binding.spinDiseaseVerminWeedDirectory.selectedItem as? DirectoryItemSpinnerAdapter.DirectoryItemSpinnerItem)?.guid ?: ""
                                )
                                if (rem != null)
                                    binding.stockOverdraft.visibility =
                                        if ((numberFormat.parse(s.toString())?.toDouble() ?: 0.0) > rem.quantity) View.VISIBLE else View.GONE
                            } else
                                binding.stockOverdraft.visibility = View.GONE
                        }
                    } catch (e: Exception) {
                    }
                }

                // The per-area watcher is detached during this write so the derived value does not
                // re-enter calculateAndSetTotalAmount as if the user had typed it.
                binding.editTextFertilizerAmountPerSquare.removeTextChangedListener(watcherAmountPerSquare)
                binding.editTextFertilizerAmountPerSquare.setText(String.format(Locale.getDefault(), "%.2f", res))
                binding.editTextFertilizerAmountPerSquare.addTextChangedListener(watcherAmountPerSquare)
            }
        }
        watcherAmount = amountTextChangedListener

        watcherInventoryNorm = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                var res = 0.0
                val numberFormat = NumberFormat.getInstance(Locale.getDefault())
                numberFormat.isParseIntegerOnly = false

                try {
                    val norm = numberFormat.parse(s.toString())?.toDouble() ?: 0.0
                    // The total is norm times area, e.g. 200 by 12.5 gives 2500.00. If either
                    // field fails to parse, the total shows 0.00.
                    res = norm * (numberFormat.parse(binding.edtInventorySquare.text.toString())?.toDouble() ?: 0.0)
                } catch (e: Exception) {
                }

                // No watcher is registered on txtInventoryAmount in this method, so it is written
                // without detaching anything.
                binding.txtInventoryAmount.setText(String.format(Locale.getDefault(), "%.2f", res))
            }
        }

        watcherInventorySquare = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                var res = 0.0
                var percent = 0
                val numberFormat = NumberFormat.getInstance(Locale.getDefault())
                numberFormat.isParseIntegerOnly = false

                try {
                    // The percent is the share of vm.square, rounded to a whole number: 12.5 of 50
                    // is 25. With a zero vm.square it stays 0.
                    if (vm.square != 0.0) percent =
                        ((numberFormat.parse(s.toString())?.toDouble() ?: 0.0) / vm.square * 100).roundToInt()

                    val square = numberFormat.parse(s.toString())?.toDouble() ?: 0.0
                    res = square * (numberFormat.parse(binding.edtInventoryNorm.text.toString())?.toDouble() ?: 0.0)
                } catch (e: Exception) {
                }

                // The percent watcher is detached while the rounded percent is written. Otherwise
                // it would rebuild the area from that rounded value and overwrite what the user
                // typed. With vm.square 50, typing 12.34 gives 25 percent, which would turn the
                // area back into 12.50.
                binding.edtInventorySquarePercent.removeTextChangedListener(watcherInventorySquarePercent)
                binding.edtInventorySquarePercent.setText(String.format(Locale.getDefault(), "%d", percent))
                binding.edtInventorySquarePercent.addTextChangedListener(watcherInventorySquarePercent)

                binding.txtInventoryAmount.setText(String.format(Locale.getDefault(), "%.2f", res))
            }
        }

        watcherInventorySquarePercent = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                var res = 0.0
                var square = 0.0
                val numberFormat = NumberFormat.getInstance(Locale.getDefault())
                numberFormat.isParseIntegerOnly = false

                try {
                    // This is the inverse of the area watcher: 25 percent of 50 gives 12.50. A
                    // failed parse leaves both area and total at 0, and that 0 is still written to
                    // the area field.
                    square = (numberFormat.parse(s.toString())?.toDouble() ?: 0.0) * vm.square / 100

                    val norm = numberFormat.parse(binding.edtInventoryNorm.text.toString())?.toDouble() ?: 0.0
                    res = square * norm
                } catch (e: Exception) {
                }

                // Detached so the area watcher does not recompute the percent from this value and
                // write it back, which would re-enter this watcher in turn.
                binding.edtInventorySquare.removeTextChangedListener(watcherInventorySquare)
                binding.edtInventorySquare.setText(String.format(Locale.getDefault(), "%.2f", square))
                binding.edtInventorySquare.addTextChangedListener(watcherInventorySquare)

                binding.txtInventoryAmount.setText(String.format(Locale.getDefault(), "%.2f", res))
            }
        }

        // Watchers are attached before the saved norm and area are set at the end of this method,
        // so those initial values already recalculate the percent and the total amount.
        binding.editTextFertilizerAmountPerSquare.addTextChangedListener(watcherAmountPerSquare)
        binding.editTextFertilizerAmount.addTextChangedListener(watcherAmount)
        binding.edtInventoryNorm.addTextChangedListener(watcherInventoryNorm)
        binding.edtInventorySquare.addTextChangedListener(watcherInventorySquare)
        binding.edtInventorySquarePercent.addTextChangedListener(watcherInventorySquarePercent)

        binding.editTextFertilizerAmountPerSquare.keyListener = DecimalKeyListener(false)
        binding.editTextFertilizerAmount.keyListener = DecimalKeyListener(false)
        binding.editTextDiseaseSpread.keyListener = DecimalKeyListener(false)
        binding.editTextDiseaseDevelopment.keyListener = DecimalKeyListener(false)
        binding.editTextWeedRateValue.keyListener = DecimalKeyListener(false)
        binding.editTextVerminBoundaryValue.keyListener = DecimalKeyListener(false)
        binding.editTextWeedHeight.keyListener = DecimalKeyListener(false)
        binding.editTextEth.keyListener = DecimalKeyListener(false)
        binding.editTextEpt.keyListener = DecimalKeyListener(false)
        binding.edtInventoryNorm.keyListener = DecimalKeyListener(false)
        binding.edtInventorySquare.keyListener = DecimalKeyListener(false)

        binding.spinDiseaseSpreadLevel.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The spread value panel only appears for the first level. Damages also show their
                // unit panel then.
                binding.panDiseaseSpread.visibility = if (position == 0) View.VISIBLE else View.GONE
                if (vm.dirType == "_damages") binding.panDamageSpreadUnit.visibility =
                    if (position == 0) View.VISIBLE else View.GONE
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        binding.spinVerminBoundary.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                binding.panVerminBoundaryValue.visibility = if (position == 0) View.VISIBLE else View.GONE
                binding.panVerminBoundaryUnit.visibility= if (position == 0) View.VISIBLE else View.GONE
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        binding.spinWeedRate.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                binding.panWeedRateValue.visibility = if (position == 0) View.VISIBLE else View.GONE
                binding.panWeedRateUnit.visibility = if (position == 0) View.VISIBLE else View.GONE
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        binding.spinInventoryKind.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // spinInventoryKind is built with a hint at position 0, so position - 1 is the
                // kind: 0 seeds, 1 fertilizer, 2 soil protection. Only seeds use the culture and
                // variety spinners.
                binding.spinInventoryCulture.visibility = if (position - 1 == 0) View.VISIBLE else View.GONE
                binding.spinInventoryVariety.visibility = if (position - 1 == 0 && binding.spinInventoryCulture.selectedPosition != -1) View.VISIBLE else View.GONE
                // For an inventory request the directory panel stays hidden until a seed variety
                // is chosen. For fertilizer and soil protection, the type listener shows it once a
                // type is picked.
                binding.panDirItem.visibility = if (vm.dirType == "_inventoryRequest" && (position - 1 != 0 || binding.spinInventoryVariety.selectedPosition == -1)) View.GONE else View.VISIBLE
                when (position - 1) {
                    0 -> {
                        vm.inventoryRequestItem?.let {
                            val seed = AppDb.getInstance().DAO().loadSeed(it.inventoryId)
                            // Yields -1 when the seed or its culture is not in the adapter, or the
                            // adapter is missing, which leaves the culture spinner unselected.
                            val pos = (binding.spinInventoryCulture.adapter as? CultureSpinnerAdapter)?.findItemPositionById(seed?.variety?.cultureId ?: "") ?: -1
                            binding.spinInventoryCulture.setSelectedItem(pos)
                        }
                    }
                    1 -> {
                        val types = AppDb.getInstance().DAO().loadFertilizersTypes(AgrohistoryApp.currentUser.clientId)
                        initSpinner(binding.spinInventoryType, types, AgrohistoryApp.getStringRes(R.string.specify_fertilizer_type))
                        vm.inventoryRequestItem?.let {
                            // indexOf gives -1 when the saved item's type is not in the list, so +
                            // 1 lands on the hint at position 0.
                            binding.spinInventoryType.setSelection(types.indexOf(AppDb.getInstance().DAO().loadFertilizer(it.inventoryId)?.type) + 1)
                        }
                    }
                    2 -> {
                        val types = AppDb.getInstance().DAO().loadSoilProtectionsTypes(AgrohistoryApp.currentUser.clientId)
                        initSpinner(binding.spinInventoryType, types, AgrohistoryApp.getStringRes(R.string.specify_soil_protection_type))
                        vm.inventoryRequestItem?.let {
                            binding.spinInventoryType.setSelection(types.indexOf(AppDb.getInstance().DAO().loadSoilProtection(it.inventoryId)?.type) + 1)
                        }
                    }
                }
                // Hidden for the hint and for seeds, because only fertilizer and soil protection
                // are narrowed by type.
                binding.spinInventoryType.visibility = if (position <= 0 || position - 1 == 0) View.GONE else View.VISIBLE
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        binding.spinInventoryType.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                (binding.spinInventoryType.selectedItem as? String)?.let { type ->
                    if (binding.spinInventoryKind.selectedItemPosition - 1 == 1) {
                        val ids = AppDb.getInstance().DAO().loadFertilizersIdsByType(AgrohistoryApp.currentUser.clientId, type)
                        val items = Directory.getDirectory("_fertilizersFull").filter { ids.contains(it.id) }
                        binding.spinDiseaseVerminWeedDirectory.adapter = DirectoryItemSpinnerAdapter.createInstance(items, AgrohistoryApp.getStringRes(R.string.select_fertilizer))
                        // indexOfFirst returns -1 when the saved request item is not among the
                        // filtered entries, and -1 leaves the spinner with nothing selected. A new
                        // entry always starts cleared.
                        vm.inventoryRequestItem?.let { request ->
                            binding.spinDiseaseVerminWeedDirectory.setSelectedItem(items.indexOfFirst { it.id == request.inventoryId })
                        } ?: run { binding.spinDiseaseVerminWeedDirectory.setSelectedItem(-1) }
                    } else if (binding.spinInventoryKind.selectedItemPosition - 1 == 2) {
                        val ids = AppDb.getInstance().DAO().loadSoilProtectionsIdsByType(AgrohistoryApp.currentUser.clientId, type)
                        val items = Directory.getDirectory("_pppFull").filter { ids.contains(it.id) }
                        binding.spinDiseaseVerminWeedDirectory.adapter = DirectoryItemSpinnerAdapter.createInstance(items, AgrohistoryApp.getStringRes(R.string.select_soil_protection))
                        vm.inventoryRequestItem?.let { request ->
                            binding.spinDiseaseVerminWeedDirectory.setSelectedItem(items.indexOfFirst { it.id == request.inventoryId })
                        } ?: run { binding.spinDiseaseVerminWeedDirectory.setSelectedItem(-1) }
                    }
                }
                // Position 0 is the type hint, so the directory panel appears only after a real
                // type is chosen.
                binding.panDirItem.visibility = if (vm.dirType == "_inventoryRequest" && position <= 0) View.GONE else View.VISIBLE
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        binding.spinInventoryCulture.setOnItemSelectedListener(object : OnItemSelectedListener {
            override fun onItemSelected(view: View, position: Int, id: Long) {
                val item = binding.spinInventoryCulture.adapter.getItem(position) as? CultureSpinnerAdapter.CultureSpinnerItem
                val selectedItem = item?.data
                selectedItem?.let {
                    val items = AppDb.getInstance().DAO().loadVarieties(it.id)
                    binding.spinInventoryVariety.adapter = VarietySpinnerAdapter.createInstance(items)
                    vm.inventoryRequestItem?.let { request ->
                        val seed = AppDb.getInstance().DAO().loadSeed(request.inventoryId)
                        binding.spinInventoryVariety.setSelectedItem(items.indexOfFirst { it.id == seed?.varietyId })
                    } ?: run { binding.spinInventoryVariety.setSelectedItem(-1) }
                }
                binding.spinInventoryVariety.visibility = if (selectedItem != null) View.VISIBLE else View.GONE
            }

            override fun onNothingSelected() {
            }
        })

        binding.spinInventoryVariety.setOnItemSelectedListener(object : OnItemSelectedListener {
            override fun onItemSelected(view: View, position: Int, id: Long) {
                val item = binding.spinInventoryVariety.adapter.getItem(position) as? VarietySpinnerAdapter.VarietySpinnerItem
                val selectedItem = item?.data
                selectedItem?.let {
                    // Seeds are narrowed to the chosen variety. Entries that are not
                    // DirectorySeedItem never match.
                    val items = Directory.getDirectory("_seedsFull").filter { (it as? DirectorySeedItem)?.seedInfo?.variety?.id == selectedItem.id }
                    binding.spinDiseaseVerminWeedDirectory.adapter = DirectoryItemSpinnerAdapter.createInstance(items, AgrohistoryApp.getStringRes(R.string.select_seeds))
                    vm.inventoryRequestItem?.let { request ->
                        binding.spinDiseaseVerminWeedDirectory.setSelectedItem(items.indexOfFirst { it.id == request.inventoryId })
                    } ?: run { binding.spinDiseaseVerminWeedDirectory.setSelectedItem(-1) }
                }
                binding.panDirItem.visibility = if (vm.dirType == "_inventoryRequest" && selectedItem == null) View.GONE else View.VISIBLE
            }

            override fun onNothingSelected() {
            }
        })

        binding.spinInventoryCulture.setDialogMode(true)
        binding.spinInventoryCulture.setEmptyView(View.inflate(AgrohistoryApp.mainActivity, R.layout.searchable_spinner_items_not_found, null))
        // Deleted cultures are excluded. The adapter has to be set before the kind spinner reaches
        // its seeds branch, which looks positions up through it; otherwise that lookup falls back
        // to -1.
        binding.spinInventoryCulture.setAdapter(CultureSpinnerAdapter.createInstance(AgrohistoryApp.objectsCache.activeCultures.filter { !it.isDeleted }))
        // Starting with no culture selected also keeps the variety spinner hidden in the kind
        // listener.
        binding.spinInventoryCulture.setSelectedItem(-1)
        binding.spinInventoryVariety.setDialogMode(true)
        binding.spinInventoryVariety.setEmptyView(View.inflate(AgrohistoryApp.mainActivity, R.layout.searchable_spinner_items_not_found, null))

        binding.edtInventoryNorm.onFocusChangeListener = OnFocusChangeListenerMin(0)
        binding.edtInventorySquare.onFocusChangeListener = OnFocusChangeListenerMin(0)
        binding.edtInventorySquarePercent.onFocusChangeListener = OnFocusChangeListenerMin(0)

        // The area cap is rounded to two decimals to match the "%.2f" text the field is filled
        // with. Without a positive vm.square no cap applies. The percent is always capped at 100.
        if (vm.square > 0.0) binding.edtInventorySquare.filters = arrayOf<InputFilter>(InputFilterMax(U.round(vm.square, 2)))
        binding.edtInventorySquarePercent.filters = arrayOf<InputFilter>(InputFilterMax(100.0))
        binding.txtInventoryNormUnit.text = AgrohistoryApp.getStringRes(R.string.unit_per_ga, AgrohistoryApp.getStringRes(R.string.unit_kg))
        binding.txtInventoryAmountUnit.text = AgrohistoryApp.getStringRes(R.string.unit_kg)

        initDirectoryList(vm.dirType)

        initSpinner(binding.spinDiseaseSpreadLevel, AgrohistoryApp.getStringArrayRes(R.array.disease_spread_level))
        initSpinner(binding.spinVerminBoundary, AgrohistoryApp.getStringArrayRes(R.array.vermin_boundary_level))
        initSpinner(binding.spinVerminBoundaryUnit, if (AgrohistoryApp.isGardening()) AgrohistoryApp.getStringArrayRes(R.array.gardening_vermin_boundary_unit) else AgrohistoryApp.getStringArrayRes(R.array.vermin_boundary_unit))
        initSpinner(binding.spinWeedRate, AgrohistoryApp.getStringArrayRes(R.array.weed_rate_level))
        initSpinner(binding.spinWeedRateUnit, AgrohistoryApp.getStringArrayRes(R.array.weed_rate_unit))
        initSpinner(binding.spinWeedStage, AgrohistoryApp.getStringArrayRes(R.array.weed_stage))
        initSpinner(binding.spinDamageSpreadUnit, AgrohistoryApp.getStringArrayRes(R.array.damage_spread_unit))
        initSpinner(binding.spinInventoryKind, AgrohistoryApp.getStringArrayRes(R.array.inventory_kinds), AgrohistoryApp.getStringRes(R.string.specify_inventory_kind))

        (vm.dirItem as? FitoanalyzeDiseaseItem)?.let {
            binding.spinDiseaseSpreadLevel.setSelection(it.spreadLevel ?: 0)
            binding.editTextDiseaseSpread.setText(String.format(Locale.getDefault(), "%.2f", it.spread ?: 0.0))
            binding.editTextDiseaseDevelopment.setText(String.format(Locale.getDefault(), "%.2f", it.development ?: 0.0))
        } ?: (vm.dirItem as? GardeningDiseaseItem)?.let {
            binding.spinDiseaseSpreadLevel.setSelection(it.spread ?: 0)
            binding.editTextDiseaseSpread.setText(String.format(Locale.getDefault(), "%.2f", it.spreadValue ?: 0.0))
            binding.editTextDiseaseDevelopment.setText(String.format(Locale.getDefault(), "%.2f", it.development ?: 0.0))
            binding.editTextEth.setText(String.format(Locale.getDefault(), "%.2f", it.eth ?: 0.0))
        } ?: (vm.dirItem as? FitoanalyzeWeedItem)?.let {
            binding.spinWeedRate.setSelection(it.rate ?: 0)
            binding.spinWeedRateUnit.setSelection(it.rateUnitValue ?: 0)
            binding.spinWeedStage.setSelection(it.stage ?: 0)
            binding.editTextWeedRateValue.setText(String.format(Locale.getDefault(), "%.2f", it.rateValue ?: 0.0))
        } ?: (vm.dirItem as? GardeningWeedItem)?.let {
            binding.spinWeedRate.setSelection(it.rate ?: 0)
            binding.spinWeedRateUnit.setSelection(it.rateUnitValue ?: 0)
            binding.editTextWeedRateValue.setText(String.format(Locale.getDefault(), "%.2f", it.rateValue ?: 0.0))
            binding.editTextWeedAmount.setText((it.numberPerSqm ?: 0).toString())
            binding.editTextWeedHeight.setText(String.format(Locale.getDefault(), "%.2f", it.height ?: 0.0))
            binding.editTextEth.setText(String.format(Locale.getDefault(), "%.2f", it.eth ?: 0.0))
        } ?: (vm.dirItem as? FitoanalyzeVerminItem)?.let {
            binding.spinVerminBoundary.setSelection(it.boundary ?: 0)
            binding.spinVerminBoundaryUnit.setSelection(it.boundaryUnitValue ?: 0)
            // The stage is only restored when the stage spinner holds more than one entry.
            if (binding.spinVerminStage.adapter.count > 1) binding.spinVerminStage.setSelection(it.stage ?: 0)
            binding.editTextVerminBoundaryValue.setText(String.format(Locale.getDefault(), "%.2f", it.boundaryValue ?: 0.0))
        } ?: (vm.dirItem as? GardeningVerminItem)?.let {
            binding.spinVerminBoundary.setSelection(it.boundary ?: 0)
            binding.spinVerminBoundaryUnit.setSelection(it.boundaryUnitValue ?: 0)
            if (binding.spinVerminStage.adapter.count > 1) binding.spinVerminStage.setSelection(it.stage ?: 0)
            binding.editTextVerminBoundaryValue.setText(String.format(Locale.getDefault(), "%.2f", it.boundaryValue ?: 0.0))
            binding.editTextEpt.setText(String.format(Locale.getDefault(), "%.2f", it.ept ?: 0.0))
        } ?: (vm.dirItem as? GardeningDamageItem)?.let {
            binding.spinDiseaseSpreadLevel.setSelection(it.spread ?: 0)
            binding.editTextDiseaseSpread.setText(String.format(Locale.getDefault(), "%.2f", it.spreadValue ?: 0.0))
            binding.editTextEth.setText(String.format(Locale.getDefault(), "%.2f", it.eth ?: 0.0))
        }

        vm.inventoryRequestItem?.let {
            // kind + 1 skips the hint at position 0 of the kind spinner.
            binding.spinInventoryKind.setSelection(it.kind + 1)
            binding.edtInventoryNorm.setText(String.format(Locale.getDefault(), "%.2f", it.norm))
            binding.edtInventorySquare.setText(String.format(Locale.getDefault(), "%.2f", it.square))
        }

        binding.spnSquareUnit.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Changing the area unit recomputes the total from the per-area text already
                // entered.
                calculateAndSetTotalAmount(binding.editTextFertilizerAmountPerSquare.text)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        binding.photosLayout.photosHeaderLayout.visibility = if (vm.dirType == "DiseasesController" || vm.dirType == "WeedsController" || vm.dirType == "VerminController" || vm.dirType == "_damages") View.VISIBLE else View.GONE
        binding.photosLayout.rvPhotos.visibility = if (binding.photosLayout.photosHeaderLayout.visibility == View.VISIBLE) View.VISIBLE else View.GONE
        binding.photosLayout.rvPhotos.adapter = ImageListAdapter(vm.images)
        // The empty-list notice only shows when the photo list itself is visible and has no
        // images.
        binding.photosLayout.tvNoPhotos.visibility = if (binding.photosLayout.rvPhotos.visibility == View.VISIBLE && (binding.photosLayout.rvPhotos.adapter?.itemCount ?: 0) == 0) View.VISIBLE else View.GONE
        // Photo source 1 is the camera, 3 the gallery
        binding.photosLayout.tvAddPhotos.setOnClickListener {
            AgrohistoryApp.mainActivity?.hideSoftKeyboard()
            if (AgrohistoryApp.currentUser.disablePhotoFromGallery)
                // With the gallery disabled, the camera opens directly without a menu.
                addPhoto(1)
            else {
                val menu = PopupMenu(context, binding.photosLayout.tvAddPhotos)
                menu.menuInflater.inflate(R.menu.media_files_actions, menu.menu)
                // The shared menu's video and delete actions do not apply when adding a photo
                // here.
                menu.menu.findItem(R.id.mediaActionAddCameraVideo)?.isVisible = false
                menu.menu.findItem(R.id.mediaActionDelete)?.isVisible = false
                menu.menu.findItem(R.id.mediaActionAddGalleryPhoto)?.isVisible = !AgrohistoryApp.currentUser.disablePhotoFromGallery
                menu.setOnMenuItemClickListener { item ->
                    when(item.itemId) {
                        R.id.mediaActionAddCameraPhoto -> addPhoto(1)
                        R.id.mediaActionAddGalleryPhoto -> addPhoto(3)
                    }
                    true
                }
                menu.show()
            }
        }
    }
}
