package ru.beltarel.agrohistory.frg

import android.view.View
import android.widget.ArrayAdapter
import android.widget.Spinner
import androidx.fragment.app.Fragment
import gr.caltalor.michaelprimez.searchablespinner.interfaces.OnItemSelectedListener
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.MainActivity
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.commons.BackButtonListener
import ru.beltarel.agrohistory.commons.InputFilterMax
import ru.beltarel.agrohistory.commons.OnFocusChangeListenerMin
import ru.beltarel.agrohistory.commons.adapters.DirectoryItemSpinnerAdapter
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.frg.gardening.GardeningDiseaseSpinnerAdapter
import ru.beltarel.agrohistory.obj.Directory
import ru.beltarel.agrohistory.obj.DirectorySeedItem
import ru.beltarel.agrohistory.util.SpinnerUtil

class AddItemFromDirFragment : Fragment(), BackButtonListener {

    private var ma: MainActivity? = null
    /**
     * Builds a plain string adapter for the spinner; a non-null hint wraps it in
     * NothingSelectedSpinnerAdapter, and the selection is reset to row 0 either way.
     */
    private fun initSpinner(spinner: Spinner, values: Array<String>, hint: String? = null) {
        val stringAdapter: ArrayAdapter<*> = ArrayAdapter(
            ma!!,
            R.layout.spinner_item, values
        )

        if (hint != null) {
            val adapter = SpinnerUtil
                .NothingSelectedSpinnerAdapter(
                    stringAdapter,
                    R.layout.spinner_item_middle,
                    spinner.context
                )
            adapter.setHint(hint)
            spinner.adapter = adapter
        } else {
            spinner.adapter = stringAdapter
        }

        spinner.setSelection(0)
    }
    /*===== Рабочий блок =============================================================================*/
    // Shows the panels and fills the spinners that fit the chosen directory type.
    private fun initDirectoryList(dirType: String) {
        // Types are matched by exact string; a type not listed here leaves every type-specific
        // panel hidden and keeps the default spinner message.
        val dirIsDisease = dirType == "DiseasesController"
        val dirIsWeed = dirType == "WeedsController"
        val dirIsVermin = dirType == "VerminController"
        val dirIsDamages = dirType == "_damages"
        val dirIsFertilizer =
            dirType == "_fertilizersFull" || dirType == "_pppFull" || dirType == "_seedsFull"
        val dirIsInventoryRequest = dirType == "_inventoryRequest"
        // Damages reuse the disease spread-level panel and the disease spread field.
        binding.panDiseaseSpreadLevel.visibility =
            if (dirIsDisease || dirIsDamages) View.VISIBLE else View.GONE
        // These sub-panels always start hidden here, whatever the type.
        binding.panDiseaseSpread.visibility = View.GONE
        binding.panDiseaseDevelopment.visibility = if (dirIsDisease) View.VISIBLE else View.GONE
        binding.panVerminBoundary.visibility = if (dirIsVermin) View.VISIBLE else View.GONE
        binding.panVerminBoundaryValue.visibility = View.GONE
        binding.panVerminBoundaryUnit.visibility = View.GONE
        binding.panVerminStage.visibility = if (dirIsVermin) View.VISIBLE else View.GONE
        binding.panWeedRate.visibility = if (dirIsWeed) View.VISIBLE else View.GONE
        binding.panWeedRateValue.visibility = View.GONE
        binding.panWeedRateUnit.visibility = View.GONE
        binding.panWeedStage.visibility =
            if (dirIsWeed && !AgrohistoryApp.isGardening) View.VISIBLE else View.GONE
        binding.panWeedHeight.visibility =
            if (dirIsWeed && AgrohistoryApp.isGardening) View.VISIBLE else View.GONE
        binding.panFertilizerAmountPerSquare.visibility =
            if (dirIsFertilizer) View.VISIBLE else View.GONE
        binding.panFertilizerAmount.visibility = if (dirIsFertilizer) View.VISIBLE else View.GONE
        // Shown for every fertilizer-like type when stocks are on; picking an item narrows this
        // again through canSetStockForRemaining.
        binding.panFertilizerStocks.visibility =
            if (dirIsFertilizer && vm.withStock) View.VISIBLE else View.GONE

        //Gardening
        binding.panDamageSpreadUnit.visibility = View.GONE
        binding.panWeedAmount.visibility =
            if (AgrohistoryApp.isGardening && dirIsWeed) View.VISIBLE else View.GONE
        binding.panWeedHeight.visibility =
            if (AgrohistoryApp.isGardening && dirIsWeed) View.VISIBLE else View.GONE
        binding.panEth.visibility =
            if (AgrohistoryApp.isGardening && (dirIsDisease || dirIsWeed || dirIsDamages)) View.VISIBLE else View.GONE
        binding.panEpt.visibility =
            if (AgrohistoryApp.isGardening && dirIsVermin) View.VISIBLE else View.GONE

        //Inventory
        binding.panInventoryKind.visibility = if (dirIsInventoryRequest) View.VISIBLE else View.GONE
        // Inventory requests replace the directory item panel with the inventory kind panel.
        binding.panDirItem.visibility = if (dirIsInventoryRequest) View.GONE else View.VISIBLE
        binding.spinInventoryCulture.visibility = View.GONE
        binding.spinInventoryVariety.visibility = View.GONE
        binding.spinInventoryType.visibility = View.GONE
        binding.panInventoryNorm.visibility = if (dirIsInventoryRequest) View.VISIBLE else View.GONE
        // The square, percent and amount fields appear only for inventory requests not made for a
        // recommendation.
        binding.txtInventorySquare.visibility = if (dirIsInventoryRequest && !vm.isInventoryForRecommendation) View.VISIBLE else View.GONE
        binding.edtInventorySquare.visibility = if (dirIsInventoryRequest && !vm.isInventoryForRecommendation) View.VISIBLE else View.GONE
        binding.txtInventorySquareUnit.visibility = if (dirIsInventoryRequest && !vm.isInventoryForRecommendation) View.VISIBLE else View.GONE
        binding.txtInventorySquarePercent.visibility = if (dirIsInventoryRequest && !vm.isInventoryForRecommendation) View.VISIBLE else View.GONE
        binding.edtInventorySquarePercent.visibility = if (dirIsInventoryRequest && !vm.isInventoryForRecommendation) View.VISIBLE else View.GONE
        binding.txtInventorySquarePercentUnit.visibility = if (dirIsInventoryRequest && !vm.isInventoryForRecommendation) View.VISIBLE else View.GONE
        binding.txtInventoryAmountTitle.visibility = if (dirIsInventoryRequest && !vm.isInventoryForRecommendation) View.VISIBLE else View.GONE
        binding.txtInventoryAmount.visibility = if (dirIsInventoryRequest && !vm.isInventoryForRecommendation) View.VISIBLE else View.GONE
        binding.txtInventoryAmountUnit.visibility = if (dirIsInventoryRequest && !vm.isInventoryForRecommendation) View.VISIBLE else View.GONE

        var emptySpinnerMessage = ""
        when (dirType) {
            "DiseasesController" -> {
                emptySpinnerMessage =
                    AgrohistoryApp.getStringRes(R.string.fitan_select_disease)
                // Percent-style fields: reset to 0, raised to at least 0 on focus loss, and typing
                // above 100 is filtered out.
                binding.editTextDiseaseDevelopment.setText("0")
                binding.editTextDiseaseDevelopment.onFocusChangeListener =
                    OnFocusChangeListenerMin(0)
                binding.editTextDiseaseDevelopment.filters = arrayOf(
                    InputFilterMax(100.0)
                )
                binding.editTextDiseaseSpread.setText("0")
                binding.editTextDiseaseSpread.onFocusChangeListener = OnFocusChangeListenerMin(0)
                binding.editTextDiseaseSpread.filters = arrayOf(
                    InputFilterMax(100.0)
                )
            }

            "VerminController" -> {
                emptySpinnerMessage =
                    AgrohistoryApp.getStringRes(R.string.fitan_select_vermin)
                // The vermin boundary value gets only the lower bound of 0, no upper filter.
                binding.editTextVerminBoundaryValue.setText("0")
                binding.editTextVerminBoundaryValue.onFocusChangeListener =
                    OnFocusChangeListenerMin(0)
                binding.editTextEpt.setText("0")
                binding.editTextEpt.onFocusChangeListener = OnFocusChangeListenerMin(0)
                binding.editTextEpt.filters = arrayOf(
                    InputFilterMax(100.0)
                )
            }

            "WeedsController" -> {
                emptySpinnerMessage =
                    AgrohistoryApp.getStringRes(R.string.fitan_select_weed)
                // Weed values get only the lower bound of 0, no upper filter.
                binding.editTextWeedRateValue.setText("0")
                binding.editTextWeedRateValue.onFocusChangeListener =
                    OnFocusChangeListenerMin(0)
                binding.editTextWeedAmount.setText("0")
                binding.editTextWeedAmount.onFocusChangeListener =
                    OnFocusChangeListenerMin(0)
                binding.editTextWeedHeight.setText("0")
                binding.editTextWeedHeight.onFocusChangeListener =
                    OnFocusChangeListenerMin(0)
            }

            "_fertilizersFull" -> {
                emptySpinnerMessage =
                    AgrohistoryApp.getStringRes(R.string.select_fertilizer)
            }

            "_pppFull" -> {
                emptySpinnerMessage =
                    AgrohistoryApp.getStringRes(R.string.select_soil_protection)
            }

            "_seedsFull" -> {
                emptySpinnerMessage = AgrohistoryApp.getStringRes(R.string.select_seeds)
            }

            "_damages" -> {
                emptySpinnerMessage =
                    AgrohistoryApp.getStringRes(R.string.fitan_select_damage)
                // Only the lower bound is set on this reused field in this branch.
                binding.editTextDiseaseSpread.setText("0")
                binding.editTextDiseaseSpread.onFocusChangeListener = OnFocusChangeListenerMin(0)
            }
        }

        // Gardening
        binding.editTextEth.setText("0")
        binding.editTextEth.onFocusChangeListener = OnFocusChangeListenerMin(0)
        binding.editTextEth.filters = arrayOf(
            InputFilterMax(100.0)
        )

        // Gardening items come from the database for the current user's client; otherwise the
        // in-memory directory is used.
        val list = if ( AgrohistoryApp.isGardening) {
            GardeningDiseaseSpinnerAdapter
                .createInstance(
                    AppDb.getInstance().DAO()
                        .loadGardeningDiseases(
                            AgrohistoryApp.getCurrentUser().clientId,
                            dirType
                        ), emptySpinnerMessage
                )
        } else {
            DirectoryItemSpinnerAdapter
                .createInstance(
                    Directory.getDirectory(dirType)
                        .filter {
                            // With a culture set, seeds are kept only if their variety's cultureId
                            // equals it; items that are not DirectorySeedItem or have no seed info
                            // are dropped. Without a culture, or for other types, every item is
                            // kept.
                            return@filter if (dirType == "_seedsFull" && vm.culture != null
                            ) {
                                (it as? DirectorySeedItem)?.seedInfo?.variety?.cultureId == vm.culture
                            } else
                                true
                        }, emptySpinnerMessage
                )
        }


        binding.spinDiseaseVerminWeedDirectory.setDialogMode(true)
        binding.spinDiseaseVerminWeedDirectory.setEmptyView(
            View.inflate(
                AgrohistoryApp.getMainActivity(),
                R.layout.searchable_spinner_items_not_found, null
            )
        )
        binding.spinDiseaseVerminWeedDirectory.adapter = list
        // Clears any selection before the listener below is attached.
        binding.spinDiseaseVerminWeedDirectory.setSelectedItem(-1)
        binding.spinDiseaseVerminWeedDirectory.setOnItemSelectedListener(object :
            OnItemSelectedListener {
            override fun onItemSelected(view: View, position: Int, id: Long) {
                // Unit labels become visible on any pick; the square-unit spinner only for
                // _pppFull.
                binding.txtFertilizerUnitPerUnit.visibility = View.VISIBLE
                binding.txtFertilizerUnit.visibility = View.VISIBLE
                binding.spnSquareUnit.visibility =
                    if (dirType == "_pppFull") View.VISIBLE else View.GONE
                // If the adapter is not a DirectoryItemSpinnerAdapter, value is null and only the
                // label visibility above changes.
                val value = (binding.spinDiseaseVerminWeedDirectory.adapter as? DirectoryItemSpinnerAdapter)
                    ?.getItem(position)?.data
                if (value != null) {
                    binding.panFertilizerStocks.visibility =
                        if (canSetStockForRemaining(value.id) && vm.withStock) View.VISIBLE else View.GONE
                    // Stocks that still hold a positive remainder of the selected item
                    val stockIds = _remainingMap
                        .map { r ->
                            val remaining = r.value.firstOrNull { r -> r.stockItemId == value.id }
                                ?.let { found ->
                                    if (found.quantity > 0.0) found else null
                                }
                            val stockId = remaining?.stockId
                            stockId
                        }
                        .filter { stockId ->
                            return@filter stockId != null
                        }.map { it!! }

                    // The stock adapter is rebuilt on every item pick so it reflects the stockIds
                    // just computed.
                    binding.spinStockChose.adapter =
                        StocksSpinnerAdapter
                            .createInstance(
                                _stocks
                                    .toList(),
                                AgrohistoryApp.getStringRes(R.string.stock_sing_name),
                                stockIds,
                                requireContext()
                            )
                    // With no stock selected an empty guid is passed; a missing remainder shows as
                    // "0".
                    val remaining = AppDb.getInstance().DAO().loadSingleRemaining(
                        (binding.spinStockChose.selectedItem as StocksSpinnerAdapter.StockSpinnerItem?)?.guid
                            ?: "", value.id
                    )
                    binding.stockCountValue.setText(
                        remaining?.quantity?.toString() ?: "0"
                    )

                    // Seeds and fertilizers share the same label texts; _pppFull uses
                    // unit_per_option for the per-unit label.
                    when (dirType) {
                        "_seedsFull" -> {
                            binding.txtFertilizerUnitPerUnit.text = AgrohistoryApp.getStringRes(
                                R.string.unit_per_ga,
                                value.unitName
                            )
                            binding.txtFertilizerUnit.text =
                                AgrohistoryApp.getStringRes(R.string.unit, value.unitName)
                        }
                        "_fertilizersFull" -> {
                            binding.txtFertilizerUnitPerUnit.text = AgrohistoryApp.getStringRes(
                                R.string.unit_per_ga,
                                value.unitName
                            )
                            binding.txtFertilizerUnit.text =
                                AgrohistoryApp.getStringRes(R.string.unit, value.unitName)
                        }
                        "_pppFull" -> {
                            binding.txtFertilizerUnitPerUnit.text = AgrohistoryApp.getStringRes(
                                R.string.unit_per_option,
                                value.unitName
                            )
                            binding.txtFertilizerUnit.text =
                                AgrohistoryApp.getStringRes(R.string.unit, value.unitName)
                        }
                        "_inventoryRequest" -> {
                            binding.txtInventoryNormUnit.text = AgrohistoryApp.getStringRes(
                                R.string.unit_per_ga,
                                value.unitName
                            )
                            binding.txtInventoryAmountUnit.text = value.unitName
                        }
                        "VerminController" -> {
                            // Warm-blooded vermin get only the last stage, the others all but the last
                            initSpinner(
                                binding.spinVerminStage,
                                if (AppDb.getInstance().DAO().loadVerminFullObj(value.name)
                                        ?.isWarmBlooded() == true
                                )
                                    arrayOf(
                                        AgrohistoryApp.getStringArrayRes(
                                            R.array.vermin_stage
                                        ).last()
                                    )
                                else
                                    AgrohistoryApp.getStringArrayRes(R.array.vermin_stage)
                                        .let { it.copyOfRange(0, it.lastIndex) }
                            )
                        }
                    }
                }
            }

            override fun onNothingSelected() {
            }
        })
        binding.spinStockChose.setDialogMode(true)
        binding.spinStockChose.setEmptyView(
            View.inflate(
                AgrohistoryApp.getMainActivity(),
                R.layout.searchable_spinner_items_not_found, null
            )
        )
        binding.spinStockChose.setClearButtonVisible(true)
        binding.spinStockChose.adapter = StocksSpinnerAdapter
            .createInstance(
                _stocks
                    .toList(),
                AgrohistoryApp.getStringRes(R.string.stock_sing_name),
                listOf(),
                requireContext()
            )
        binding.spinStockChose.updateSelectedView()
        binding.spinStockChose.setOnItemSelectedListener(object :
            OnItemSelectedListener {


            // Choosing a stock reloads the remainder for that stock and the selected directory
            // item, then recomputes the total from the per-square amount.
            override fun onItemSelected(view: View, position: Int, id: Long) {
                val stockId =
                    (binding.spinStockChose.adapter.getItem(position) as StocksSpinnerAdapter.StockSpinnerItem?)?.guid
                val stock = _stocks.find { it.id == stockId }
                // A guid not found in _stocks leaves the remainder and total unchanged.
                if (stock != null) {
                    val remaining = AppDb.getInstance().DAO().loadSingleRemaining(
                        stockId ?: "",
                        (binding.spinDiseaseVerminWeedDirectory.selectedItem as? DirectoryItemSpinnerAdapter.DirectoryItemSpinnerItem)?.guid
                            ?: ""
                    )
                    binding.stockCountValue.setText(
                        remaining?.quantity?.toString() ?: "0"
                    )
                    calculateAndSetTotalAmount(binding.editTextFertilizerAmountPerSquare.text)
                }
            }

            override fun onNothingSelected() {
            }
        })
        // Restores the item held in vm.dirItem, if any, in the directory spinner.
        val dirItem = vm.dirItem
        if (dirItem != null) {
            val position = list.findItemPositionById(dirItem.getEntityDirId())
            if (position != -1) {
                binding.spinDiseaseVerminWeedDirectory.setSelectedItem(position)
                // Returns early when the restored selection is not a DirectoryItemSpinnerItem,
                // leaving the stage spinner without an adapter.
                val data = (binding.spinDiseaseVerminWeedDirectory.selectedItem as? DirectoryItemSpinnerAdapter.DirectoryItemSpinnerItem)
                    ?.data ?: return
                // Runs whatever the directory type: when no vermin matches the name, all stages
                // but the last are offered, e.g. four stages give the first three.
                initSpinner(
                    binding.spinVerminStage,
                    if (AppDb.getInstance().DAO().loadVerminFullObj(data.name)
                            ?.isWarmBlooded() == true
                    )
                        arrayOf(
                            AgrohistoryApp.getStringArrayRes(R.array.vermin_stage)
                                .last()
                        )
                    else
                        AgrohistoryApp.getStringArrayRes(R.array.vermin_stage)
                            .let { it.copyOfRange(0, it.lastIndex) }
                )
            } else {
                // Item not in the list: the full stage list, last stage included.
                initSpinner(
                    binding.spinVerminStage,
                    AgrohistoryApp.getStringArrayRes(R.array.vermin_stage)
                )
            }
        } else {
            // Nothing to restore: the full stage list, last stage included.
            initSpinner(
                binding.spinVerminStage,
                AgrohistoryApp.getStringArrayRes(R.array.vermin_stage)
            )
        }

    }


}
