package ru.beltarel.agrohistory.frg.quality

import android.widget.Spinner

import androidx.databinding.BindingAdapter

import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.obj.QualityCriterionValue
import ru.beltarel.agrohistory.util.SpinnerUtil

private const val ARG_CROPFIELD_ID = "feature_id"
private const val ARG_MODE = "mode"
private const val ARG_QE_ID = "qe_id"

/**
 * The adapter runs only when a layout sets all five attributes, because requireAll is true.
 */
@BindingAdapter(value = ["criterion_options", "criterion_options_names", "criterion_options_acceptability", "criterion_hint", "criterion_value"], requireAll = true)
fun criterionOptionsToSpinner(
    spinner: Spinner,
    options: Array<Int>?,
    optionNames: Array<String>?,
    optionsAcceptability: Array<Int>?,
    criterionHint: String?,
    criterionValue: QualityCriterionValue
) {
    // Null option names give an adapter with no options, so only the hint row shows.
    val adapter = CriterionOptionsAdapter(
        spinner.context, R.layout.spinner_item_middle,
        optionNames ?: arrayOf(),
        optionsAcceptability
    )
    val spinnerAdapter = SpinnerUtil.NothingSelectedSpinnerAdapter(adapter, R.layout.spinner_item_middle, AgrohistoryApp.context)
    criterionHint?.also {
        spinnerAdapter.setHint(it)
    } ?: spinnerAdapter.setHint(R.string.qe_option_criterion_hint)

    spinner.adapter = spinnerAdapter
    // A blank value keeps the hint selected. A value missing from options also gives -1 + 1 = 0,
    // the hint. Example: options [5, 7, 9] and value "7" select position 2. A non-numeric value
    // makes toInt throw.
    criterionValue.value.takeIf { it.isNotBlank() }?.also {
        // Position 0 is taken by the "nothing selected" hint item
        spinner.setSelection((options?.indexOf(it.toInt()) ?: -1) + 1)
    }
}
