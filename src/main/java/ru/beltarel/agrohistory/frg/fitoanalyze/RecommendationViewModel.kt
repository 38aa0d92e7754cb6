/*
 * Backs a recommendation editing screen. Editable fields live in the SavedStateHandle, seeded from
 * the recommendation passed as an argument or from a fresh instance. Fitoanalyses, cultures and
 * cropfields come from the local database, or from value-less MutableLiveData in test mode.
 * Choosing a culture rebuilds a forever-observed mapping that writes the filtered cropfields list.
 * saveRecommendation validates the input, writes the recommendation and its inventories, queues a
 * background sync and navigates back. Both forever observers are detached in onCleared.
 */
package ru.beltarel.agrohistory.frg.fitoanalyze

import android.util.Log
import android.widget.Toast
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.toMutableStateList
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.map
import androidx.lifecycle.ViewModel
import java.net.UnknownHostException
import java.time.LocalDate
import java.util.concurrent.CancellationException
import okhttp3.internal.http2.StreamResetException
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.net.BackgroundSyncer
import ru.beltarel.agrohistory.net.SyncRecommendations
import ru.beltarel.agrohistory.obj.CropfieldWithStyleSimple
import ru.beltarel.agrohistory.obj.CultureWithColor
import ru.beltarel.agrohistory.obj.FitanLite
import ru.beltarel.agrohistory.obj.Fitoanalyze
import ru.beltarel.agrohistory.obj.Recommendation
import ru.beltarel.agrohistory.obj.RecommendationInventoryItem
import ru.beltarel.agrohistory.util.saveable
import ru.beltarel.agrohistory.util.toIsoString

class RecommendationViewModel(private val state: SavedStateHandle) : ViewModel() {

    companion object {
        val TAG: String = RecommendationViewModel::class.java.simpleName
        const val ARG_MODE = "arg_mode"
        const val ARG_RECOMMENDATION = "arg_recommendation"
        const val ARG_TEST_MODE = "arg_test_mode"
    }

    val mode = state.get<Int>(ARG_MODE) ?: 0

    /**
     * Replaced by recommendationObserver whenever the database emits, so saveRecommendation copies
     * the latest stored row, while the editable fields below keep their initial seed.
     */
    var recommendation: Recommendation = state.get<Recommendation>(ARG_RECOMMENDATION) ?: Recommendation.newInstance()
        private set

    /**
     * Null when no recommendation argument was passed, so a new recommendation is never observed.
     */
    var recommendationLive: LiveData<Recommendation>? = state.get<Recommendation>(ARG_RECOMMENDATION)?.let {
        AppDb.getInstance().DAO().loadRecommendationAsync(it.id)
    }
        private set

    val testMode = state.get<Boolean>(ARG_TEST_MODE) ?: false

    /**
     * Only replaces the property; the observer attached in init stays on the LiveData held in
     * observedRecommendationLive.
     */
    fun reloadRecommendationLive() {
        state.get<Recommendation>(ARG_RECOMMENDATION).also {
            recommendationLive = it?.let { AppDb.getInstance().DAO().loadRecommendationAsync(it.id) }
        }
    }

    /**
     * In test mode no database query runs and the LiveData never gets a value.
     */
    val fitans = when (testMode) {
        true -> MutableLiveData<List<FitanLite>>()
        false -> AppDb.getInstance().DAO().loadFitansForRecommendationAsync(
            AgrohistoryApp.currentUser.userId,
            Fitoanalyze.accessOnlyMine(),
            AgrohistoryApp.currentUser.currentYear,
            AgrohistoryApp.currentUser.currentLayerAsSqlLike,
            AgrohistoryApp.currentUser.allowedFeatures
        )
    }

    val cultures = when (testMode) {
        true -> MutableLiveData<List<CultureWithColor>>()
        false -> AppDb.getInstance().DAO().loadCulturesWithColorsAsync(AgrohistoryApp.currentUser.clientId)
    }

    private val cropfieldsAll = when (testMode) {
        true -> MutableLiveData<List<CropfieldWithStyleSimple>>()
        false -> (
            AppDb.getInstance().DAO().loadCropfieldsWithStyleSimpleAsync(
                AgrohistoryApp.currentUser.clientId,
                AgrohistoryApp.currentUser.currentYear,
                AgrohistoryApp.currentUser.userId,
                AgrohistoryApp.currentUser.currentLayerAsSqlLike,
                AgrohistoryApp.currentUser.allowedFeatures,
                "%"
            )
        ).map {
            it.toList()
        }
    }

    /**
     * Written only by the mapping built in setCulture, never read from the database directly.
     */
    val cropfields = MutableLiveData<List<CropfieldWithStyleSimple>>()

    var inspections by state.saveable { mutableStateOf(recommendation.inspections) }

    /**
     * An empty string means no culture chosen; saveRecommendation stores it as null.
     */
    var cultureId by state.saveable { mutableStateOf(recommendation.cultureId ?: "") }
        private set

    private var cultureMapping: LiveData<Unit>? = null
    /**
     * Does nothing itself; observing forever is what keeps the cultureMapping transformation
     * running.
     */
    private val cultureMappingObserver = Observer<Unit> { }

    /**
     * Detaches the previous mapping first so only one mapping writes cropfields at a time.
     */
    fun setCulture(cultureId: String) {
        this.cultureId = cultureId
        // The mappings only run while observed; they fill cropfields as a side effect
        cultureMapping?.removeObserver(cultureMappingObserver)
        if (cultureId.isEmpty()) {
            cultureMapping = cropfieldsAll.map {
                cropfields.value = it
            }
        } else {
            cultureMapping = cropfieldsAll.map {
                // Reads this.cultureId at emission time, so each new cropfieldsAll value is
                // filtered by the current culture.
                cropfields.value = it.filter { it.cultureId == this.cultureId }
            }
            // Drops already selected fields of other cultures, e.g. selected fields with cultures
            // A, B, A keep only the two A fields when A is chosen; clearing the culture keeps the
            // selection.
            selectedFields = selectedFields.filter { it.cultureId == cultureId }
        }
        cultureMapping?.observeForever(cultureMappingObserver)
    }

    /**
     * Returns the culture shared by all fitans, or null on a mismatch, since commonCultureId is
     * never assigned. Null cultures before the first non-null one are skipped: [null, "a", "a"]
     * gives "a", ["a", "b"] gives null, and an empty list gives null.
     */
    fun findCommonCulture(fitans: List<FitanLite>): String? {
        var firstCultureId: String? = null
        var commonCultureId: String? = null
        for (fitan in fitans) {
            if (firstCultureId == null) {
                firstCultureId = fitan.cultureId
            } else if (fitan.cultureId != firstCultureId) {
                return commonCultureId
            }
        }
        return firstCultureId
    }

    var selectedFields by state.saveable { mutableStateOf(recommendation.fields) }

    var operationType by state.saveable { mutableStateOf(recommendation.recommendedOperation) }

    var operationStartDate by state.saveable { mutableStateOf(recommendation.operationStartDate) }

    var operationEndDate by state.saveable { mutableStateOf(recommendation.operationEndDate) }

    var cultureStageId by state.saveable { mutableStateOf(recommendation.cultureStage) }

    /**
     * Restored from the "inventories" state key first; the recommendation's own list is used only
     * when nothing was saved.
     */
    var inventories: SnapshotStateList<RecommendationInventoryItem> = state.get<ArrayList<RecommendationInventoryItem>>("inventories")?.toMutableStateList()?: recommendation.inventories.toMutableStateList()
        set(value) {
            field = value
            // Stored as an ArrayList copy so the list can be written to the saved state.
            state["inventories"] = ArrayList(value)
        }

    /**
     * Queried by recommendation.id even for a newly created instance.
     */
    var inventoriesLive = AppDb.getInstance().DAO().loadRecommendationInventoriesAsync(recommendation.id)

    var comment by state.saveable { mutableStateOf(recommendation.comment) }

    var status by state.saveable { mutableStateOf(recommendation.status) }

    private val recommendationObserver = Observer<Recommendation> { recommendation = it }
    private var observedRecommendationLive: LiveData<Recommendation>? = null

    /**
     * The order matters: the observer starts tracking the row, then setCulture starts the
     * cropfields mapping with the restored culture.
     */
    init {
        observedRecommendationLive = recommendationLive?.also { it.observeForever(recommendationObserver) }
        setCulture(cultureId)
        // Self-assignment runs the setter so the saved state holds the list from the start.
        inventories = inventories
    }

    /**
     * The when yields an error message or null; the trailing apply shows a toast only for a
     * non-null message.
     */
    fun saveRecommendation() {
        when {
            selectedFields.isEmpty() -> AgrohistoryApp.getStringRes(R.string.recommendation_fields_needed)
            operationType == -1 -> AgrohistoryApp.getStringRes(R.string.recommendation_agroper_needed)
            else -> null.also {
                // Built from the latest observed recommendation with the edited fields applied.
                val recommendation = recommendation.copy(
                    inspectionsIds = inspections.map { it.fitanId },
                    cultureId = cultureId.ifEmpty { null },
                    fieldsIds = selectedFields.map { it.featureId },
                    recommendedOperation = operationType,
                    operationStartDateStr = operationStartDate?.toIsoString(),
                    operationEndDateStr = operationEndDate?.toIsoString(),
                    cultureStage = cultureStageId,
                    comment = comment,
                    status = status
                ).run {
                    // If bit 0 of syncStatus is clear the status becomes 2, otherwise it is kept:
                    // 0 becomes 2, 1 stays 1, 3 stays 3.
                    when (syncStatus.and(1) == 0) {
                        true -> copy(syncStatus = 2)
                        else -> copy()
                    }
                }
                AppDb.getInstance().DAO().upsertRecommendation(recommendation)
                // Deletes the stored inventories before inserting the current ones, so the stored
                // set exactly matches the list.
                AppDb.getInstance().DAO().deleteRecommendationInventories(recommendation.id)
                AppDb.getInstance().DAO().insertRecommendationInventory(*inventories.toTypedArray())
                Log.i(TAG, "Recommendation saved: $recommendation")
                Toast.makeText(AgrohistoryApp.context, R.string.recommendation_saved, Toast.LENGTH_LONG).show()

                // The lambda reports success as true; any exception gives false, and only
                // exceptions other than these three types print a stack trace.
                BackgroundSyncer.enqueueSync({
                    try {
                        SyncRecommendations.sendNewRecommendations()
                        true
                    } catch (e: Exception) {
                        if (e !is UnknownHostException
                            && e !is StreamResetException
                            && e !is CancellationException
                        ) {
                            e.printStackTrace()
                        }
                        false
                    }
                }, "sync_recommendations", null, 10)

                // Leaves the screen only after a save that passed validation.
                AgrohistoryApp.mainActivity?.onBackPressed()
            }
        }?.apply {
            Toast.makeText(AgrohistoryApp.context, this, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Forever observers are not tied to a lifecycle, so they must be removed here or they keep
     * this ViewModel referenced.
     */
    override fun onCleared() {
        observedRecommendationLive?.removeObserver(recommendationObserver)
        cultureMapping?.removeObserver(cultureMappingObserver)
        super.onCleared()
    }
}
