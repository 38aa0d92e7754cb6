/*
 * Turns the culture stages into options for the stages parameter and, unless the view model is
 * read-only, adds a spinner adapter and a selection listener for the date parameters. Afterwards
 * it puts back any saved stage value and has the main or additional params list redraw the
 * parameter.
 */
package ru.beltarel.agrohistory.frg.fitoanalyze

import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.commons.adapters.CultureStageSpinnerAdapter
import ru.beltarel.agrohistory.obj.CultureStageItem
import ru.beltarel.agrohistory.obj.FitanParamOption
import ru.beltarel.agrohistory.obj.FitanParamWithValue
import ru.beltarel.agrohistory.obj.Fitoanalyze

class StagesParamCustomizer(
    private val stagesParam: FitanParamWithValue,
    private val fragment: FitAnAddFragment
) : Function1<List<CultureStageItem>, Unit> {

    override fun invoke(cultureStageItems: List<CultureStageItem>) {
        val stagesOptions = mutableListOf<FitanParamOption>()
        // Options keep the stage order: the third stage gets i = 2 as its last argument, next to
        // its id, the current user's client id, this parameter's id and its formatted name.
        cultureStageItems.indices.forEach { i ->
            cultureStageItems[i].run {
                stagesOptions += FitanParamOption(
                    this.id,
                    AgrohistoryApp.currentUser.clientId,
                    stagesParam.id,
                    this.formattedName,
                    i
                )
            }
        }

        // Read-only mode sets the options with a null adapter and attaches no selection listener.
        if (fragment.vm.isReadOnly) {
            stagesParam.setCustomOptions(stagesOptions, null)
        } else {
            val stageSpinnerAdapter = CultureStageSpinnerAdapter.createInstance(
                cultureStageItems, AgrohistoryApp.getStringRes(R.string.fitan_param_option_hint)
            )
            stagesParam.setCustomOptions(stagesOptions, stageSpinnerAdapter)

            // the selected stage fills the parameters with fixed ids 4 and 5 and locks those it defines
            stagesParam.customOnItemSelectedListener = { _, it ->
                fragment.vm.selectedStagePosition = it
                val startDateParam =
                    Fitoanalyze.getParamByFixedId(fragment.vm.fitanParams, 4)
                val endDateParam =
                    Fitoanalyze.getParamByFixedId(fragment.vm.fitanParams, 5)
                if (it in cultureStageItems.indices) {
                    // The stage's fourth and fifth components are its start and end dates; each is
                    // written even when null, but only a non-null date locks its field.
                    val (_, _, _, startDateValue, endDateValue) = cultureStageItems[it]
                    startDateParam?.setValueAndUpdateUi(startDateValue)
                    startDateParam?.editingDisabled = startDateValue != null

                    endDateParam?.setValueAndUpdateUi(endDateValue)
                    endDateParam?.editingDisabled = endDateValue != null
                } else {
                    // Any position outside the list, such as -1, unlocks both dates but keeps
                    // their current values.
                    startDateParam?.editingDisabled = false
                    endDateParam?.editingDisabled = false
                }
            }
        }
        // When the fragment holds a saved stage value, it is reassigned after the options have
        // been set.
        if (fragment.savedStageParamValue != null) {
            stagesParam.value = fragment.savedStageParamValue
        }

        // isMain picks which of the two lists shows this parameter; a missing adapter makes the
        // update a no-op.
        if (stagesParam.isMain) {
            (fragment.binding.data.fitanParamsList.adapter as FitanParamsAdapter?)?.updateParam(
                stagesParam)
        } else {
            (fragment.binding.data.fitanAdditionalParamsList.adapter as FitanParamsAdapter?)?.updateParam(
                stagesParam)
        }
    }
}
