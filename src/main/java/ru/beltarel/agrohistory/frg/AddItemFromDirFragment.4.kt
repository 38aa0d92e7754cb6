package ru.beltarel.agrohistory.frg

import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult
import java.text.NumberFormat
import java.util.Locale
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.MainActivity
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.commons.BackButtonListener
import ru.beltarel.agrohistory.commons.ImageListAdapter
import ru.beltarel.agrohistory.commons.adapters.DirectoryItemSpinnerAdapter
import ru.beltarel.agrohistory.frg.gardening.GardeningDiseaseSpinnerAdapter
import ru.beltarel.agrohistory.obj.DirectoryItem
import ru.beltarel.agrohistory.obj.FertilizerFull
import ru.beltarel.agrohistory.obj.FitoanalyzeDiseaseItem
import ru.beltarel.agrohistory.obj.FitoanalyzeResultItem
import ru.beltarel.agrohistory.obj.FitoanalyzeVerminItem
import ru.beltarel.agrohistory.obj.FitoanalyzeWeedItem
import ru.beltarel.agrohistory.obj.GardeningDamageItem
import ru.beltarel.agrohistory.obj.GardeningDiseaseBase
import ru.beltarel.agrohistory.obj.GardeningDiseaseItem
import ru.beltarel.agrohistory.obj.GardeningVerminItem
import ru.beltarel.agrohistory.obj.GardeningWeedItem
import ru.beltarel.agrohistory.obj.InventoryRequestItem
import ru.beltarel.agrohistory.obj.SoilProtectionFull
import ru.beltarel.agrohistory.obj.SuboperationSeed
import ru.beltarel.agrohistory.util.U

/**
 * Screen for picking a directory entry and entering values for it. The built item goes back
 * through the fragment result API under "inventoryItemResult" for inventory requests and
 * "dirItemResult" for everything else, so listeners must register the matching key.
 */
class AddItemFromDirFragment : Fragment(),
    BackButtonListener {

    private var ma: MainActivity? = null

    /**
     * Reads the selected directory entry and the form inputs, then sends the built item back
     * through the fragment result API. Returns false if the input is invalid.
     */
    private fun reportResult(): Boolean {
        if (binding.spinDiseaseVerminWeedDirectory.selectedPosition == -1) {
            Toast.makeText(ma, vm.errorText, Toast.LENGTH_LONG).show()
            return false
        }
        // Only one of these is assigned, depending on isGardening(). Reading the other one throws
        // UninitializedPropertyAccessException, so each branch below must use the variable that
        // matches the mode.
        lateinit var item: DirectoryItem
        lateinit var gardeningItem: GardeningDiseaseBase
        if (AgrohistoryApp.isGardening())
        {
            val tempItem = (binding.spinDiseaseVerminWeedDirectory.selectedItem as? GardeningDiseaseSpinnerAdapter.GardeningDiseaseSpinnerItem)
            // If the selection is not the expected spinner item type, this returns true without
            // posting any result.
            gardeningItem = tempItem?.data ?: return true
        } else {
            val tempItem = (binding.spinDiseaseVerminWeedDirectory.selectedItem as? DirectoryItemSpinnerAdapter.DirectoryItemSpinnerItem)
            item = tempItem?.data ?: return true
        }
        if (!AgrohistoryApp.isGardening()) {
            // For the four listed types, an entry with an empty directoryType is rejected with the
            // same error as no selection. Other types accept it.
            if (item.directoryType.isEmpty()) {

                when (vm.dirType) {
                    "_damages" -> {
                        Toast.makeText(ma, vm.errorText, Toast.LENGTH_LONG).show()
                        return false
                    }
                    "VerminController" -> {
                        Toast.makeText(ma, vm.errorText, Toast.LENGTH_LONG).show()
                        return false
                    }
                    "WeedsController" -> {
                        Toast.makeText(ma, vm.errorText, Toast.LENGTH_LONG).show()
                        return false
                    }
                    "DiseasesController" -> {
                        Toast.makeText(ma, vm.errorText, Toast.LENGTH_LONG).show()
                        return false
                    }
                    else -> {}
                }
            }
        }
        try {
            // Parsing follows the device locale. In a Russian locale "2,5" reads as 2.5, while
            // "2.5" stops at the dot and reads as 2. NumberFormat.parse ignores trailing text and
            // throws ParseException when the text has no leading number, for example when it is
            // empty.
            val nf = NumberFormat.getInstance(Locale.getDefault())
            nf.isParseIntegerOnly = false
            // A dirType that matches no branch posts nothing and falls through to return true.
            when (vm.dirType) {
                "_inventoryRequest" -> {
                    val norm: Double
                    try {
                        norm = nf.parse(binding.edtInventoryNorm.text.toString())
                            ?.let { it.toDouble() }
                                ?: 0.0
                    } catch (e: Exception) {
                        Toast.makeText(ma, R.string.norm_error, Toast.LENGTH_LONG).show()
                        return false
                    }
                    val square: Double
                    try {
                        // Recommendations carry no area, so square is 0 and the total norm *
                        // square is 0 as well. Otherwise, for example, norm 2.5 and square 40 give
                        // a total of 100.
                        square = if (!vm.isInventoryForRecommendation) {
                            nf.parse(binding.edtInventorySquare.text.toString())
                                ?.let { it.toDouble() }
                                    ?: 0.0
                        } else {
                            0.0
                        }
                    } catch (e: Exception) {
                        Toast.makeText(ma, R.string.square_error, Toast.LENGTH_LONG).show()
                        return false
                    }

                    // Editing keeps the existing id and parent request; a new item gets a fresh
                    // GUID and an empty parent id. The kind is the spinner position minus one, so
                    // position 0 becomes -1.
                    val result = InventoryRequestItem(
                        vm.inventoryRequestItem?.id ?: U.generateNewGUID(),
                        vm.inventoryRequestItem?.parentRequestId ?: "",
                        binding.spinInventoryKind.selectedItemPosition - 1,
                        item.id,
                        norm,
                        square,
                        norm * square
                    )
                    // The field square comes from the view model, separately from the square typed
                    // into the form.
                    result.setFieldSquare(vm.square)
                    setFragmentResult(
                        "inventoryItemResult",
                        bundleOf(
                            "result" to result,
                            "resultType" to vm.dirType
                        )
                    )
                    return true
                }
                "_damages" -> {
                    val result: FitoanalyzeResultItem = GardeningDamageItem(
                        gardeningItem.id, gardeningItem.name,
                        binding.spinDiseaseSpreadLevel.selectedItemPosition,
                        nf.parse(binding.editTextDiseaseSpread.text.toString())?.toDouble(),
                        binding.spinDamageSpreadUnit.selectedItemPosition,
                        nf.parse(binding.editTextEth.text.toString())?.toDouble()
                    )
                    // Photos come from the photo list adapter. If the adapter is not an
                    // ImageListAdapter, the list is left empty here. The later branches use a
                    // plain cast, which throws ClassCastException in that case.
                    result.images.addAll((binding.photosLayout.rvPhotos.adapter as? ImageListAdapter)?.images?:ArrayList())
                    // When editing an existing result, its fitanResultId is carried over so the
                    // new item stays linked to the same analysis result.
                    if (vm.dirItem != null) {
                        result.fitanResultId = vm.dirItem!!.fitanResultId
                    }
                    setFragmentResult(
                        "dirItemResult", bundleOf(
                            "result" to result
                        )
                    )
                    return true
                }
                "VerminController" -> {
                    val result: FitoanalyzeResultItem =
                        if (AgrohistoryApp.isGardening()) {
                            GardeningVerminItem(
                                gardeningItem.id, gardeningItem.name,
                                binding.spinVerminBoundary.selectedItemPosition,
                                nf.parse(binding.editTextVerminBoundaryValue.text.toString())?.toDouble(),
                                binding.spinVerminBoundaryUnit.selectedItemPosition,
                                if (binding.spinVerminStage.adapter.count > 1)
                                    binding.spinVerminStage.selectedItemPosition
                                else
                                    AgrohistoryApp.getStringArrayRes(R.array.vermin_stage).lastIndex,
                                nf.parse(binding.editTextEpt.text.toString())?.toDouble()
                            )
                        } else {
                            FitoanalyzeVerminItem(
                                item.id, item.name,
                                binding.spinVerminBoundary.selectedItemPosition,
                                nf.parse(binding.editTextVerminBoundaryValue.text.toString())?.toDouble(),
                                binding.spinVerminBoundaryUnit.selectedItemPosition,
                                if (binding.spinVerminStage.adapter.count > 1)
                                    binding.spinVerminStage.selectedItemPosition
                                else
                                    AgrohistoryApp.getStringArrayRes(R.array.vermin_stage).lastIndex
                            )
                        }
                    result.images.addAll((binding.photosLayout.rvPhotos.adapter as ImageListAdapter?)?.images?:ArrayList())
                    if (vm.dirItem != null) {
                        result.fitanResultId = vm.dirItem!!.fitanResultId
                    }
                    setFragmentResult(
                        "dirItemResult", bundleOf(
                            "result" to result
                        )
                    )
                    return true
                }
                "WeedsController" -> {
                    val result: FitoanalyzeResultItem =
                        if (AgrohistoryApp.isGardening()) {
                            GardeningWeedItem(
                                gardeningItem.id, gardeningItem.name,
                                binding.spinWeedRate.selectedItemPosition,
                                nf.parse(binding.editTextWeedRateValue.text.toString())?.toDouble(),
                                binding.spinWeedRateUnit.selectedItemPosition,
                                binding.editTextWeedAmount.text.toString().toInt(),
                                nf.parse(binding.editTextWeedHeight.text.toString())?.toDouble(),
                                nf.parse(binding.editTextEth.text.toString())?.toDouble(),
                            )
                        } else {
                            FitoanalyzeWeedItem(
                                item.id, item.name,
                                binding.spinWeedRate.selectedItemPosition,
                                nf.parse(binding.editTextWeedRateValue.text.toString())?.toDouble(),
                                binding.spinWeedRateUnit.selectedItemPosition,
                                binding.spinWeedStage.selectedItemPosition
                            )
                        }
                    result.images.addAll((binding.photosLayout.rvPhotos.adapter as ImageListAdapter?)?.images?:ArrayList())
                    if (vm.dirItem != null) {
                        result.fitanResultId = vm.dirItem!!.fitanResultId
                    }
                    setFragmentResult(
                        "dirItemResult", bundleOf(
                            "result" to result
                        )
                    )
                    return true
                }
                "DiseasesController" -> {
                    val result: FitoanalyzeResultItem =
                        if (AgrohistoryApp.isGardening()) {
                            // The third count argument is always 0 for disease items in both
                            // modes.
                            GardeningDiseaseItem(
                                gardeningItem.id, gardeningItem.name,
                                binding.spinDiseaseSpreadLevel.selectedItemPosition,
                                nf.parse(binding.editTextDiseaseSpread.text.toString())?.toDouble(),
                                0,
                                nf.parse(binding.editTextEth.text.toString())?.toDouble(),
                                nf.parse(binding.editTextDiseaseDevelopment.text.toString())?.toDouble()
                            )
                        } else {
                            FitoanalyzeDiseaseItem(
                                item.id, item.name,
                                binding.spinDiseaseSpreadLevel.selectedItemPosition,
                                nf.parse(binding.editTextDiseaseSpread.text.toString())?.toDouble(),
                                0,
                                nf.parse(binding.editTextDiseaseDevelopment.text.toString())?.toDouble()
                            )
                        }
                    result.images.addAll((binding.photosLayout.rvPhotos.adapter as ImageListAdapter?)?.images?:ArrayList())
                    if (vm.dirItem != null) {
                        result.fitanResultId = vm.dirItem!!.fitanResultId
                    }
                    setFragmentResult(
                        "dirItemResult", bundleOf(
                            "result" to result
                        )
                    )
                    return true
                }
                "_seedsFull",
                "_fertilizersFull",
                "_pppFull"
                -> {
                    // The amount per square is shared by seeds, fertilizers and plant protection
                    // products. A parse failure is reported with amount_error.
                    val amount: Double
                    try {
                        amount = nf.parse(binding.editTextFertilizerAmountPerSquare.text.toString())
                            ?.let { it.toDouble() }
                                ?: 0.0
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Toast.makeText(ma, R.string.amount_error, Toast.LENGTH_LONG).show()
                        return false
                    }
                    // These branches have no return of their own and reach the final return true.
                    when (vm.dirType) {
                        "_seedsFull" -> setFragmentResult(
                            "dirItemResult",
                            bundleOf(
                                "result" to
                                        SuboperationSeed(
                                            item.id,
                                            item.name,
                                            amount,
                                            (binding.spinStockChose.selectedItem as StocksSpinnerAdapter.StockSpinnerItem?)?.guid
                                        ),
                                "resultType" to vm.dirType
                            )
                        )
                        "_fertilizersFull" -> setFragmentResult(
                            "dirItemResult",
                            bundleOf(
                                "result" to
                                        FertilizerFull(
                                            item.id,
                                            item.name,
                                            amount,
                                            (binding.spinStockChose.selectedItem as StocksSpinnerAdapter.StockSpinnerItem?)?.guid
                                        ),
                                "resultType" to vm.dirType
                            )
                        )
                        "_pppFull" -> setFragmentResult(
                            "dirItemResult",
                            bundleOf(
                                "result" to
                                        SoilProtectionFull(
                                            item.id,
                                            item.name,
                                            amount,
                                            binding.spnSquareUnit.selectedItemPosition,
                                            (binding.spinStockChose.selectedItem as StocksSpinnerAdapter.StockSpinnerItem?)?.guid
                                        ),
                                "resultType" to vm.dirType
                            )
                        )
                    }
                }
            }
        } catch (e: java.lang.NumberFormatException) {
            e.printStackTrace()
            Toast.makeText(ma, R.string.data_error, Toast.LENGTH_LONG).show()
            return false
        }
        return true
    }
}
