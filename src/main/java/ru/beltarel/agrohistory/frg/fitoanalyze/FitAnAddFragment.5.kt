package ru.beltarel.agrohistory.frg.fitoanalyze

import android.annotation.SuppressLint
import android.os.SystemClock
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import androidx.fragment.app.Fragment
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.MainActivity
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.commons.BackButtonListener
import ru.beltarel.agrohistory.commons.SearchableSpinnerAdapter
import ru.beltarel.agrohistory.commons.adapters.FitanTemplateSpinnerAdapter
import ru.beltarel.agrohistory.commons.adapters.StateFilterSpinnerAdapter
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.obj.ControlAct
import ru.beltarel.agrohistory.obj.FitanParamWithValue
import ru.beltarel.agrohistory.obj.FitanTemplate
import ru.beltarel.agrohistory.obj.Fitoanalyze
import ru.beltarel.agrohistory.obj.GardeningCrop
import ru.beltarel.agrohistory.obj.GardeningFitan
import ru.beltarel.agrohistory.obj.GeoCoord
import ru.beltarel.agrohistory.util.SpinnerUtil
import ru.beltarel.agrohistory.util.showTapTargetToolbarOnce

class FitAnAddFragment : Fragment(), BackButtonListener {
    private lateinit var ma: MainActivity

    private var menuItemDone: MenuItem? = null
    private var qrEdited = false
    private var availableTemplates: List<FitanTemplate> = ArrayList()
    private var currentSavingCheckStage: Int = 0

/*==============================================================================================*
 |                                                MENU                                          |
 *==============================================================================================*/
@Deprecated("Deprecated in Java")
override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
    super.onCreateOptionsMenu(menu, inflater)

    // Add new values of the menu
    menu.clear()

    if (vm.isReadOnly) {
        val isEditable = if (vm.controlActMode) ControlAct.editingEnabled() else Fitoanalyze.editingEnabled()
        // Editing is offered only outside gardening mode, when editing is enabled, and only to the
        // user who created the fitan.
        if (!AgrohistoryApp.isGardening && isEditable && vm.fitan != null && vm.fitan!!.userId == AgrohistoryApp.getCurrentUser().userId) {
            menu.add(R.string.edit).apply {
                setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
                setIcon(R.drawable.ic_mode_edit_white_24dp)
                var lastClickTime = 0L
                setOnMenuItemClickListener {
                    // Clicks within 1000 ms of the last accepted one are ignored, so a double tap
                    // opens only one editor. lastClickTime belongs to this menu item and starts
                    // again at 0 whenever the menu is rebuilt.
                    if (SystemClock.elapsedRealtime() - lastClickTime > 1000) {
                        lastClickTime = SystemClock.elapsedRealtime()
                        val frg = newInstance(2,
                                vm.fitan, vm.task, null, false, vm.controlActMode)
                        ma.setCurrentFragment(frg, true, null)
                    }
                    true
                }
                showTapTargetToolbarOnce(itemId, R.string.tap_target_fitan_edit_title, R.string.tap_target_fitan_edit, "FitAnAddFragment_edit")
            }
        }
    } else {
        menuItemDone = menu.add(R.string.done).apply {
            setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
            setIcon(R.drawable.ic_done_white_24dp)
            var lastClickTime = 0L
            setOnMenuItemClickListener {
                // Same 1000 ms double-tap guard as the edit item, so one tap saves only once.
                if (SystemClock.elapsedRealtime() - lastClickTime > 1000) {
                    lastClickTime = SystemClock.elapsedRealtime()
                    apply(currentSavingCheckStage)
                    qrEdited = false
                }
                true
            }
        }
        // The done item stays hidden while the template dialog still has to be shown.
        menuItemDone?.isVisible = !needToShowTemplateDialog()
    }
}
/*----------------------------------------------------------------------------------------------*/

/*==============================================================================================
  |                                          INITIALIZATION                                     |
  *============================================================================================*/
/*----------------------------------------------------------------------------------------------*/
private fun enableSpinnerColoring(spinner: Spinner) {
    spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
            changeSpinnerSelectedTextColor(parent, view)
        }

        override fun onNothingSelected(parent: AdapterView<*>) {

        }
    }
}

private fun initTemplatesList() {
    FitanTemplateSpinnerAdapter.createInstance(availableTemplates).apply {
        hasFirstItem   = true
        firstItemText  = AgrohistoryApp.getStringRes(R.string.no_template)
        firstItemData  = null

        binding.viewSelectTemplate.spnTemplateSelect.setDialogMode(true)
        @SuppressLint("InflateParams")
        val itemsNotFound = View.inflate(AgrohistoryApp.getMainActivity(), R.layout.searchable_spinner_items_not_found, null)
        binding.viewSelectTemplate.spnTemplateSelect.setEmptyView(itemsNotFound)
        binding.viewSelectTemplate.spnTemplateSelect.adapter = this
        binding.viewSelectTemplate.spnTemplateSelect.setSelectedItem(0)
    }
}

private fun initStatesList() {
    val enabledStage = HashSet<Int>()
    val statesSize = AgrohistoryApp.getStringArrayRes(R.array.gardening_fitan_states).size
    // Every state index from 0 to size - 1 is enabled.
    repeat(statesSize) { st -> enabledStage.add(st) }
    val statesAdapter = StateFilterSpinnerAdapter.createInstance(enabledStage, false, AgrohistoryApp.getStringRes(R.string.gardening_fitan_state))
    SearchableSpinnerAdapter.initSpinner(binding.data.infoPage.spinMultiState, statesAdapter)

    if (vm.fitan != null) {
        val fitan = vm.fitan
        val ga = fitan as? GardeningFitan
        // A loaded fitan takes priority over vm.multiState. A fitan that is not a GardeningFitan
        // leaves no states checked.
        statesAdapter.setCheckedItems(ga?.states?.map { it.toString() }?.toTypedArray() ?: emptyArray())
    } else if (vm.multiState != null) {
        statesAdapter.setCheckedItems(vm.multiState?.map { it.toString() }?.toTypedArray() ?: emptyArray())
    }

    binding.data.infoPage.spinMultiState.setSelectedItem(-1)
}

private fun initRowPartList() {
    val adapter = ArrayAdapter<String>(ma, R.layout.spinner_item)
    val degrees = AgrohistoryApp.getStringArrayRes(R.array.row_parts)
    adapter.addAll(*degrees)

    val spinnerAdapter = SpinnerUtil.NothingSelectedSpinnerAdapter(adapter, R.layout.spinner_item, ma)
    spinnerAdapter.setHint(R.string.row_part)
    binding.data.infoPage.spinRowPart.adapter = spinnerAdapter
    if (vm.fitan != null) {
        // Adapter positions run one ahead of the array index, so rowPart 0 selects position 1.
        binding.data.infoPage.spinRowPart.setSelection((vm.fitan as GardeningFitan)
                .rowPart + 1)
    }
}

private fun initDangerDegreesList() {
    val adapter = ArrayAdapter<String>(ma, R.layout.spinner_item)
    val gardeningFitan = vm.fitan as GardeningFitan?
    val degrees = AgrohistoryApp.getStringArrayRes(R.array.fitan_danger_degrees)
    adapter.addAll(*degrees)

    val spinnerAdapter = SpinnerUtil.NothingSelectedSpinnerAdapter(adapter, R.layout.spinner_item, ma)
    spinnerAdapter.setHint(R.string.fitan_danger_degree)
    binding.data.infoPage.spinDangerDegree.adapter = spinnerAdapter
    if (vm.task != null && vm.task!!.showOnlySelected)
        // When the task shows only selected items, the danger degree panel is hidden.
        binding.data.infoPage.panDangerDegree.visibility = View.GONE

    val dangerDegree = gardeningFitan?.dangerDegree
    if (dangerDegree != null)
        // Same one-position shift as the row part: dangerDegree 0 selects position 1. With no
        // fitan, nothing is preselected.
        binding.data.infoPage.spinDangerDegree.setSelection(dangerDegree + 1)
}

private fun initStagesList(featureId: String?, currentCrop: GardeningCrop?) {
    var localCrop = currentCrop
    if(AgrohistoryApp.isGardening) {
        // The fitan's own crop is used only when no crop was passed in and the fitan already has a
        // stage.
        val fitan = vm.fitan as GardeningFitan?
        if(localCrop == null && fitan != null && fitan.stage != null &&
                fitan.cropId != "00000000-0000-0000-0000-000000000000")
            localCrop = fitan.crop

        val adapter = ArrayAdapter<String>(ma, R.layout.spinner_item)
        val stages = AgrohistoryApp.getStringArrayRes(R.array.gardening_fitan_stages)
        if (localCrop != null)
            // Only stages that the crop lists are added, in array order. With no crop the spinner
            // has no stage entries.
            stages.indices.filter { localCrop.stages.contains(it) }.forEach { adapter.add(stages[it]) }

        val spinnerAdapter = SpinnerUtil.NothingSelectedSpinnerAdapter(adapter, R.layout.spinner_item, ma)
        spinnerAdapter.setHint(R.string.culture_stage)
        binding.data.infoPage.spinStage.adapter = spinnerAdapter
        if (localCrop != null && fitan != null)
            // indexOf gives -1 when the fitan's stage is not among the crop's stages, and adding 1
            // then selects position 0.
            binding.data.infoPage.spinStage.setSelection(localCrop.stages.indexOf(fitan.stage) + 1)
    } else {
        // Outside gardening mode, stages come from the culture of the field's crop. A null
        // featureId gives no culture.
        val cropField = if (featureId != null) AgrohistoryApp.getObjectsCache().getCropfieldByFeatureId(featureId) else null
        customizeStagesParam(cropField?.cultureId)
    }
}

private fun customizeStagesParam(cultureId: String?) {
    val stageParam = Fitoanalyze.getParamByFixedId(vm.fitanParams, 3)
    if (stageParam != null) {
        val liveData = AppDb.getInstance().DAO().loadCultureStagesAsync(cultureId ?: "00000000-0000-0000-0000-000000000000", vm.isReadOnly)
        // The observer is tied to the view lifecycle, so updates stop once the view is destroyed.
        // Each new stage list refreshes the parameters.
        liveData.observe(viewLifecycleOwner) { stages ->
            stageParam.cultureStages = stages
            refreshParamsList()
        }
    }
}

private fun putSelectedArea(points: List<GeoCoord>): Boolean {
    vm.setSelectedAreaPoints(ArrayList(points))
    vm.setLocationAccuracy(-1)
    return true
}
/*----------------------------------------------------------------------------------------------*/

/*==============================================================================================*
 |                                            TASK SHOW CHECKS                                  |
 *==============================================================================================*/
private fun isTaskParametersFilled(): Boolean {
    vm.task?.run {
        // && binds tighter than ||, so each kind of task is checked only against its own list.
        if(isDisease() && vm.diseaseAdapter.allItems.isEmpty() ||
                isVermin()  && vm.verminAdapter.allItems.isEmpty() ||
                isWeed() && vm.weedAdapter.allItems.isEmpty())
            return false
        vm.fitanParams.forEach {
            // Every custom parameter of the task needs a non-empty value.
            if(it.value.isNullOrEmpty() && it.id in customParameterIds) return false
        }
    }
    return true
}

private fun getParameterWithMissedPhoto(): FitanParamWithValue? {
    vm.fitanParams.forEach {
        // Returns the first visible parameter whose photoAvailability is 2 and that has no images,
        // or null when there is none.
        if (it.isVisible && it.photoAvailability == 2 &&
                it.images.isEmpty()) return it
    }
    return null
}

private fun isTemplateRequiredParametersFilled(): Boolean {
    vm.template?.run {
        var missedParam: FitanParamWithValue? = null
        // Only whether some visible required parameter is empty matters, not which one. A null
        // requiredParameterIds list requires nothing.
        vm.fitanParams.forEach { if(it.isVisible && requiredParameterIds?.contains(it.id) == true && it.value.isNullOrEmpty()) missedParam = it }
        return missedParam == null
    }
    // With no template there is nothing required, so the check passes.
    return true
}
/*----------------------------------------------------------------------------------------------*/
}
