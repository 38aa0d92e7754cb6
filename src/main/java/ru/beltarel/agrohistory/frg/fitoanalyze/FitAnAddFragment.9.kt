package ru.beltarel.agrohistory.frg.fitoanalyze

import android.util.Log
import androidx.fragment.app.Fragment
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import java.io.File
import java.time.OffsetDateTime
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.commons.BackButtonListener
import ru.beltarel.agrohistory.obj.BaseFitan
import ru.beltarel.agrohistory.obj.ControlAct
import ru.beltarel.agrohistory.obj.CropPile
import ru.beltarel.agrohistory.obj.FitanParamWithValue
import ru.beltarel.agrohistory.obj.FitanTask
import ru.beltarel.agrohistory.obj.FitanTemplate
import ru.beltarel.agrohistory.obj.Fitoanalyze
import ru.beltarel.agrohistory.obj.FitoanalyzeResultItem
import ru.beltarel.agrohistory.obj.GardeningFitan
import ru.beltarel.agrohistory.obj.GeoCoord
import ru.beltarel.agrohistory.obj.InventoryRequest
import ru.beltarel.agrohistory.util.ImageRecyclerViewAdapter
import ru.beltarel.agrohistory.util.U

class FitAnAddFragment : Fragment(), BackButtonListener {

    companion object {
        const val PARAM_MODE = "mode"
        const val PARAM_MEDIA_FILE = "mediaFile"
        const val PARAM_DATETIME = "date"
        const val PARAM_ROW = "rowId"
        const val PARAM_VARIETY = "varietyId"
        const val PARAM_CULTURE = "cultureId"
        const val PARAM_CROPFIELD_READONLY = "cropfield_readonly"
        const val PARAM_CONTROLACTMODE = "is_control_act"
        const val PARAM_TASK = "task"
        const val PARAM_SITE_ID = "feature"
        private val TAG = FitAnAddFragment::class.java.simpleName
    }

    // Screen state, mirrored into the SavedStateHandle so that it survives process recreation.
    class FitAnAddFragmentViewModel(private val state: SavedStateHandle): ViewModel() {
        var mediaFile = state.get<File>(PARAM_MEDIA_FILE)
            set(value){
                field = value
                state[PARAM_MEDIA_FILE] = value
            }

        var fitanDateTime = state.get<OffsetDateTime>(PARAM_DATETIME)
            set(fitanDateTime){
                field = fitanDateTime
                state[PARAM_DATETIME] = fitanDateTime
            }

        var creationDateTime = state.get<OffsetDateTime>("creationDateTime")
            set(creationDateTime){
                field = creationDateTime
                state["creationDateTime"] = creationDateTime
            }

        var picsAdapter = state.get<ImageRecyclerViewAdapter>("picsAdapter")
            set(value){
                field = value
                state["picsAdapter"] = value
            }

        var fitan = state.get<BaseFitan>("fitan")
            private set(value){
                field = value
                state["fitan"] = value
            }

        /**
         * The id comes from the saved state first, then from the restored fitan, and a new GUID is
         * generated only when neither exists.
         */
        var fitanId = state.get<String>("fitanId") ?: fitan?.fitanId ?: U.generateNewGUID()
            private set(n) {
                field = n
                state["fitanId"] = n
            }
        var rowId = state.get<String>(PARAM_ROW) ?: ""
            set(n) {
                field = n
                state[PARAM_ROW] = n
            }
        var varietyId = state.get<String>(PARAM_VARIETY) ?: ""
            set(n) {
                field = n
                state[PARAM_VARIETY] = n
            }
        var cultureId = state.get<String>(PARAM_CULTURE) ?: ""
            set(n) {
                field = n
                state[PARAM_CULTURE] = n
            }
        var multiState = state.get<List<Int>>("multiState")
            set(n) {
                field = n
                state["multiState"] = n
            }
        var selectedAreaPoints = state.get<ArrayList<GeoCoord?>>("selectedAreaPoints") ?: arrayListOf()
            set(n) {
                field = n
                state["selectedAreaPoints"] = n
            }
        /**
         * -1 marks that no accuracy has been saved yet.
         */
        var locationAccuracy = state.get<Int>("locationAccuracy") ?: -1
            set(n) {
                field = n
                state["locationAccuracy"] = n
            }

        /**
         * Fallback order: saved list, then a mutable copy of the fitan's list, else empty. Copying
         * keeps edits out of fitan's own list.
         */
        var diseases = state.get<List<FitoanalyzeResultItem>>("diseases") ?: fitan?.diseases?.toMutableList() ?: arrayListOf()
            set(n) {
                field = n
                state["diseases"] = n
            }

        var vermin = state.get<List<FitoanalyzeResultItem>>("vermin") ?: fitan?.vermin?.toMutableList() ?: arrayListOf()
            set(n) {
                field = n
                state["vermin"] = n
            }

        var weeds = state.get<List<FitoanalyzeResultItem>>("weeds") ?: fitan?.weeds?.toMutableList() ?: arrayListOf()
            set(n) {
                field = n
                state["weeds"] = n
            }

        /**
         * Damages exist only on GardeningFitan; other fitan types start with an empty list.
         */
        var damages = state.get<List<FitoanalyzeResultItem>>("damages") ?: (fitan as? GardeningFitan)?.damages?.toMutableList() ?: ArrayList()
            set(n) {
                field = n
                state["damages"] = n
            }

        var inventoryRequest = state.get<InventoryRequest>("inventoryRequest") ?: (fitan as? Fitoanalyze)?.inventoryRequest
            set(value){
                field = value
                state["inventoryRequest"] = value
            }

        var selectedStagePosition = state.get<Int>("selectedStagePosition") ?: 0
            set(n) {
                field = n
                state["selectedStagePosition"] = n
            }

        var fitanParams = emptyList<FitanParamWithValue>()
            private set
        fun setFitanParams(value: List<FitanParamWithValue>){
            fitanParams = value
            // Restore values and images saved before recreation into params that have none yet
            fitanParamsValues?.let { vals ->
                fitanParams.forEach { param ->
                    val v = vals.firstOrNull { it?.paramId == param.id }
                    v?.let {
                        // Values already in a param win over restored ones, so a fresh list is
                        // filled in and never overwritten.
                        if(param.value.isNullOrEmpty())
                            param.value = it.value
                        if(param.images.isEmpty())
                            param.images = it.images
                    }
                }
            }
            // The bundle copy is rebuilt at once, so later recreations see the merged values.
            saveFitanParamsValues()
        }

        var fitanParamsValues = state.get<List<FitanParamWithValue.ValueForBundle?>>("fitanParamsValues")
            private set

        val task = state.get<FitanTask>(PARAM_TASK)

        /**
         * The template comes from the task first, then from the restored fitan, and the saved
         * value only when neither supplies one.
         */
        var template = task?.template
            ?: (fitan as? Fitoanalyze)?.template
            ?: (fitan as? ControlAct)?.template
            ?: state.get<FitanTemplate>("template")
            set(value) {
                field = value
                state["template"] = value
            }

        var templateSelected = state.get<Boolean>("templateSelected") ?: false
            set(value) {
                field = value
                state["templateSelected"] = value
            }

        /**
         * Elvis binds tighter than ||, so any task forces a read-only crop field whatever the
         * argument says.
         */
        val cropfieldIsReadonly = task != null || state.get<Boolean>(PARAM_CROPFIELD_READONLY) ?: false
        val controlActMode = state.get<Boolean>(PARAM_CONTROLACTMODE) ?: false
        var controlActName = state.get<String>("controlActName")
            set(value) {
                field = value
                state["controlActName"] = value
            }

        val mode = state.get<Int>(PARAM_MODE) ?: 0
        /**
         * The adapters are built once from the initial lists; updateFitan later hands them new
         * lists through setItems.
         */
        val diseaseAdapter = DiseaseVerminWeedListAdapter(diseases, mode == 1, "DiseasesController")
        val verminAdapter = DiseaseVerminWeedListAdapter(vermin, mode == 1, "VerminController")
        val weedAdapter = DiseaseVerminWeedListAdapter(weeds, mode == 1, "WeedsController")
        val damageAdapter = DiseaseVerminWeedListAdapter(damages, mode == 1, "_damages")

        /**
         * Task field first, then the saved site argument, else an empty string.
         */
        var featureId= task?.fieldId
            ?: state.get<String>(PARAM_SITE_ID)
            ?: ""
            // Outside add mode the field is taken from the loaded fitan
            get() {
                return if (mode == 0) field
                else fitan?.fieldId ?: ""
            }
            set(value) {
                field = value
                state[PARAM_SITE_ID] = value
            }

        /**
         * When nothing is saved, the tab comes from the user's "fitan_default_tab" setting,
         * defaulting to 0.
         */
        var selectedTab = state.get<Int>("selectedTab")
            ?: AgrohistoryApp.currentUser.getSettingsItem("fitan_default_tab", 0)
            set(n) {
                field = n
                state["selectedTab"] = n
            }

        val cropPile = state.get<CropPile>("arg_crop_pile") ?: tryLoadCropPile()

        init{
            // Reassigning fitanId to itself runs its setter, so a newly generated GUID is written
            // into the SavedStateHandle and the same id comes back after process recreation.
            fitanId = fitanId
        }

        fun updateFitan(fitoanalyze:BaseFitan){
            Log.i(TAG, "setFitoanalyze: ${fitoanalyze.fitanId}")
            fitan = fitoanalyze
            fitanId = fitoanalyze.fitanId
            featureId = fitoanalyze.fieldId
            template = (fitoanalyze as? Fitoanalyze)?.template ?: (fitoanalyze as? ControlAct)?.template
            (fitoanalyze as? Fitoanalyze)?.task?.let {
                template = it.template
            }
            diseases = fitoanalyze.diseases.toMutableList()
            vermin = fitoanalyze.vermin.toMutableList()
            weeds = fitoanalyze.weeds.toMutableList()
            damages = (fitoanalyze as? GardeningFitan)?.damages?.toMutableList() ?: ArrayList()
            diseaseAdapter.setItems(diseases)
            verminAdapter.setItems(vermin)
            weedAdapter.setItems(weeds)
            damageAdapter.setItems(damages)
            inventoryRequest = (fitoanalyze as? Fitoanalyze)?.inventoryRequest
        }

        /**
         * Replaces fitan only; id, field, template, result lists and adapters keep their current
         * contents.
         */
        fun updateFitanOnly(fitoanalyze:BaseFitan){
            fitan = fitoanalyze
        }

        private fun saveFitanParamsValues(){
            // Only non-empty params are kept, which keeps the saved bundle small; an all-empty
            // list saves an empty list, not null.
            fitanParamsValues = fitanParams.filter { it.isNotEmpty() }.map{it.getValueForBundle()}
            state["fitanParamsValues"] = fitanParamsValues
            Log.i(TAG, "Saving params values to bundle: ${fitanParamsValues?.size ?: 0}")
        }

        fun hasParamsValues():Boolean{
            // False for an empty list or when no main param has a value; values in non-main params
            // alone do not count.
            return fitanParams.filter { it.isMain() }.any { it.isNotEmpty() }
        }

        private fun saveFitanResults(){
            // The adapters hold the edited lists, so they are copied back here and written into
            // the saved state through the setters.
            diseases = diseaseAdapter.items
            vermin = verminAdapter.items
            weeds = weedAdapter.items
            damages = damageAdapter.items
        }

        fun saveState() {
            saveFitanParamsValues()
            saveFitanResults()
        }
    }
}
