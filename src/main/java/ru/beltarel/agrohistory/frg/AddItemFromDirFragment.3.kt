package ru.beltarel.agrohistory.frg

import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import java.text.NumberFormat
import java.util.Locale
import ru.beltarel.agrohistory.MainActivity
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.commons.BackButtonListener
import ru.beltarel.agrohistory.commons.adapters.DirectoryItemSpinnerAdapter
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.obj.Stock
import ru.beltarel.agrohistory.util.PhotoPicker

class AddItemFromDirFragment : Fragment(), BackButtonListener {

    private lateinit var contractsObserver: MyLifecycleObserver

    private var watcherAmount: TextWatcher? = null

    private var ma: MainActivity? = null


    private fun addPhoto(choice: Int) {

        PhotoPicker.addPhoto(
            0,
            choice,
            contractsObserver.cameraLauncher,
            null,
            contractsObserver.galleryLauncher,
            onPickDone = { file -> vm.tmpMediaFile = file })
    }




    private fun calculateAndSetTotalAmount(ed: Editable) {
        val format = NumberFormat.getInstance(Locale.getDefault())
        format.isParseIntegerOnly = false
        var totalAmountValue: Double = 0.0

        try {
            // NumberFormat parses a leading numeric prefix, so "2,5x" gives 2.5 in a comma-decimal
            // locale; input with no digits throws and the total stays 0.0.
            val number = format.parse(ed.toString())
            val perHectareValue = number?.toDouble() ?: 0.0
            // Example: 2.5 with square 10 gives 25.0.
            totalAmountValue = perHectareValue * vm.square // N * M

            // Дополнительная логика для единиц площади кв. метр
            if (vm.dirType == "_pppFull") {
                // выбрана позиция кв м - разделим на 1000
                if (binding.spnSquareUnit.selectedItemPosition == 1) {
                    // Only for "_pppFull" with unit position 1: 25.0 becomes 0.025.
                    totalAmountValue /= 1000
                }
            }


        } catch (e: Exception) {
            // Если парсинг не удался (например, на неполном вводе), считаем с уже полученным значением
        }

        // Устанавливаем значение, избегая рекурсивного вызова
        binding.editTextFertilizerAmount.removeTextChangedListener(watcherAmount)


        // Empty input leaves the field empty rather than "0.00"; the default locale matches the
        // one used for parsing.
        binding.editTextFertilizerAmount.setText(if (ed.toString().length == 0) "" else String.format(
            Locale.getDefault(),
            "%.2f",
            totalAmountValue))

        // лимит остаток
        val stk = binding.spinStockChose.adapter.getItem(binding.spinStockChose.selectedPosition) as StocksSpinnerAdapter.StockSpinnerItem?
        var s: String? = stk?.guid
        // With no matching stock, or a null remaining row, the warning keeps its previous
        // visibility.
        val stock: Stock? = get_stocks().find { it.id == s }
        if (stock != null) {
            if ((vm.planType == 1) && (stock.isNotOverDraft) && (binding.spinStockChose.selectedItem != null)) {
                // контроль лимитов включен
                // если введено количество удобрений
                if (binding.editTextFertilizerAmount.text.isNotEmpty()) {
                    AppDb.getInstance().DAO().loadSingleRemaining(
                        stock.id,(binding.spinDiseaseVerminWeedDirectory.selectedItem as? DirectoryItemSpinnerAdapter.DirectoryItemSpinnerItem)?.guid?:""
                    )?.run {
                        // A total equal to the remaining quantity is allowed; only a larger one
                        // shows the overdraft warning.
                        binding.stockOverdraft.setVisibility(if (totalAmountValue > quantity) View.VISIBLE else View.GONE)
                    }
                } else binding.stockOverdraft.setVisibility(View.GONE)
            } else binding.stockOverdraft.setVisibility(View.GONE)
        }

        // The watcher was removed before setText; it must be re-added on every path or later edits
        // stop recalculating.
        binding.editTextFertilizerAmount.addTextChangedListener(watcherAmount)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Clears any items added elsewhere so only the done action shows.
        menu.clear()

        val item = menu.add(R.string.done)
        with(item) {
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            setIcon(R.drawable.ic_done_white_24dp)
        }

        item.setOnMenuItemClickListener {

            // если контроль лимитов включен и ввели сумму большую чем остаток на складе
            if (binding.stockOverdraft.visibility == View.VISIBLE && binding.spinStockChose.selectedItem != null) {
                Toast.makeText(requireContext(), R.string.remaining_error_overdraft, Toast.LENGTH_LONG).show()
            } else {
                // Focus is dropped first so any focus-loss handlers on these fields run before
                // reportResult.
                binding.editTextDiseaseDevelopment.clearFocus()
                binding.editTextDiseaseSpread.clearFocus()
                binding.editTextWeedRateValue.clearFocus()
                binding.editTextVerminBoundaryValue.clearFocus()

                if (reportResult()) {
                    ma?.onBackPressed()

                }
            }
            // Returning true marks the click handled.
            true
        }
    }

}
