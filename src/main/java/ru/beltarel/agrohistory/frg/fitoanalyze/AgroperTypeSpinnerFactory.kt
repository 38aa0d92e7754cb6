/*
 * Builds the operation-type Spinner, preselects the item whose id equals vm.operationType, and
 * then attaches the listener that writes selections back to the view model.
 */
package ru.beltarel.agrohistory.frg.fitoanalyze

import android.content.Context
import android.widget.Spinner
import ru.beltarel.agrohistory.obj.AgroperType
import ru.beltarel.agrohistory.util.SpinnerUtil

internal class AgroperTypeSpinnerFactory(
    private val agroperTypesAdapter: SpinnerUtil.NothingSelectedSpinnerAdapter,
    private val vm: RecommendationViewModel
) : Function1<Context, Spinner> {

    override operator fun invoke(context: Context): Spinner {
        return Spinner(context).apply {
            adapter = agroperTypesAdapter
            // The loop starts at 1 and skips position 0; when nothing matches, for example with
            // operationType -1, the spinner stays at its default position.
            for (i in 1 until agroperTypesAdapter.count) {
                val agroperType = agroperTypesAdapter.getItem(i) as AgroperType
                if (agroperType.id == vm.operationType) {
                    setSelection(i)
                    break
                }
            }
            onItemSelectedListener =
                AgroperTypeSelectedListener(vm, agroperTypesAdapter)
        }
    }
}
