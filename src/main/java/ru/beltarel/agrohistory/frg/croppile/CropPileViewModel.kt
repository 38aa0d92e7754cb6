/*
 * Backs a crop pile form that creates a new pile when mode is 0 and edits the pile passed in
 * otherwise. Form values are saveable Compose state seeded once from the pile in the
 * SavedStateHandle, while the pile itself follows its database LiveData. saveCropPile validates
 * the form and settles the location from GPS coordinates, a point picked on the map, or the
 * field's title position. saveCropPileImpl then upserts the pile, queues a background sync and
 * leaves the screen. openMap and the fragment result listener from init must both be in place for
 * a map-picked point to reach manualLocation.
 */
package ru.beltarel.agrohistory.frg.croppile

import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.graphics.drawable.toBitmap
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.google.android.gms.location.LocationCallback
import java.net.UnknownHostException
import java.time.OffsetDateTime
import java.util.concurrent.CancellationException
import okhttp3.internal.http2.StreamResetException
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.commons.CropfieldAtLocationFinder
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.frg.map.DrawableShape
import ru.beltarel.agrohistory.frg.map.mapmode.MapmodePickLocation
import ru.beltarel.agrohistory.net.BackgroundSyncer
import ru.beltarel.agrohistory.net.SyncCropPiles
import ru.beltarel.agrohistory.obj.CropPile
import ru.beltarel.agrohistory.obj.Cropfield
import ru.beltarel.agrohistory.obj.CultureWithColor
import ru.beltarel.agrohistory.obj.GeoCoord
import ru.beltarel.agrohistory.obj.GeoCoordWithId
import ru.beltarel.agrohistory.util.fromLocalizedString
import ru.beltarel.agrohistory.util.saveable
import ru.beltarel.agrohistory.util.toIsoString
import ru.beltarel.agrohistory.util.toLocalizedString

class CropPileViewModel(private val state: SavedStateHandle) : ViewModel() {

    companion object {
        val TAG: String = CropPileViewModel::class.java.simpleName

        const val ARG_MODE = "arg_mode"
        const val ARG_CROP_PILE = "arg_crop_pile"
    }

    /**
     * A missing argument gives 0, so the form opens in create mode.
     */
    val mode: Int = state[ARG_MODE] ?: 0

    /**
     * Without an argument this is a fresh instance. Otherwise cropPileObserver replaces it on each
     * database emission, so a save copies the latest stored row.
     */
    var cropPile: CropPile = state[ARG_CROP_PILE] ?: CropPile.newInstance()
        private set
    /**
     * Null in create mode. In edit mode it reloads the passed pile by id, so other fields of the
     * pile stay current.
     */
    val cropPileLive: LiveData<CropPile>? = state.get<CropPile>(ARG_CROP_PILE)?.let {
        AppDb.instance.DAO().loadCropPileAsync(it.id)
    }
    private val cropPileObserver = Observer<CropPile> { cropPile = it }

    var selectedFieldId by state.saveable { mutableStateOf<String?>(null) }
    var detectedFieldId by state.saveable { mutableStateOf<String?>(null) }

    /**
     * These initializers read cropPile only once. Later database updates to cropPile therefore
     * never overwrite what the user has typed, and the values survive process recreation.
     */
    var coordinates by state.saveable { mutableStateOf(cropPile.coordinates?.toList()) }
    var locationAccuracy by state.saveable { mutableStateOf(cropPile.locationAccuracy) }
    /**
     * In create mode the sizes start empty and expirationType starts at -1. saveCropPile rejects
     * -1 for non-drafts.
     */
    var length by state.saveable { mutableStateOf(if (mode == 0) null else cropPile.length.toLocalizedString()) }
    var width by state.saveable { mutableStateOf(if (mode == 0) null else cropPile.width.toLocalizedString()) }
    var height by state.saveable { mutableStateOf(if (mode == 0) null else cropPile.height.toLocalizedString()) }
    var expirationType by state.saveable { mutableStateOf(if (mode == 0) -1 else cropPile.expirationType) }
    var status by state.saveable { mutableStateOf(cropPile.status) }
    var comment by state.saveable { mutableStateOf(cropPile.comment) }
    var isDraft by state.saveable { mutableStateOf(cropPile.isDraft) }
    var manualLocation by state.saveable { mutableStateOf<GeoCoord?>(null) }

    // Field dropdown state and the size input error of the form
    var expanded by mutableStateOf(false)
    var error: String? by mutableStateOf(null)
    val cropFields: List<Cropfield>
        get() = AgrohistoryApp.objectsCache.getCropfieldAllList(null)

    /**
     * Both getters hit the database on every read rather than caching.
     */
    val selectedField
        get() = selectedFieldId?.let { AppDb.instance.DAO().loadCropfield(it) }
    val detectedField
        get() = detectedFieldId?.let { AppDb.instance.DAO().loadCropfield(it) }

    init {
        cropPileLive?.observeForever(cropPileObserver)

        // A draft stored with zero sizes shows empty inputs instead of 0. saveCropPile turns empty
        // back into 0.0.
        if (mode != 0 && isDraft) {
            if (cropPile.length == 0.0) length = null
            if (cropPile.width == 0.0) width = null
            if (cropPile.height == 0.0) height = null
        }

        // This is registered only if the map fragment exists. The point the user picks lands in
        // manualLocation, which saveCropPile later prefers over GPS coordinates.
        AgrohistoryApp.mapManager.mapFragment.get()?.setFragmentResultListener("location_result_key") { _, bundle ->
            manualLocation = bundle.getParcelable("result")
        }
    }

    var locationCallback: LocationCallback? = null

    /**
     * Clearing the field after unregistering makes a second call do nothing.
     */
    fun removeLocationUpdates() {
        locationCallback?.let { locationCallback ->
            AgrohistoryApp.mainActivity?.fusedLocationClient?.removeLocationUpdates(locationCallback)
            this.locationCallback = null
        }
    }

    /**
     * Create mode uses the chosen field and edit mode uses the pile's own field. Nothing happens
     * when that field is null. The pointer starts at the picked point, else at the pile's first
     * stored coordinate, and its bitmap is drawn at twice the drawable's intrinsic size.
     */
    fun openMap() {
        (if (mode == 0) selectedField else cropPile.cropField)?.let { layerData ->
            val pointerDrawable = AgrohistoryApp.getDrawableRes(R.drawable.beetroot_yellow)!!

            AgrohistoryApp.mapManager.doChangeMode(
                MapmodePickLocation(
                    layerData,
                    manualLocation ?: cropPile.coordinates?.elementAtOrNull(0)?.toGeoCoord(),
                    pointerDrawable.toBitmap(
                        pointerDrawable.intrinsicWidth * 2,
                        pointerDrawable.intrinsicHeight * 2
                    )
                )
            )

            AgrohistoryApp.mainActivity?.run {
                setCurrentFragment(AgrohistoryApp.mapManager.mapFragment.get(), true, AgrohistoryApp.mapManager.state)
            }
        }
    }

    fun saveCropPile() {
        // In create mode a field the user chose wins over one detected from the location.
        val cropfieldId = if (mode == 0) selectedFieldId ?: detectedFieldId else cropPile.cropFieldId
        val cropfield = cropfieldId?.let { AppDb.instance.DAO().loadCropfield(it) }

        // A missing size becomes 0.0, which the check below accepts only for drafts.
        val length = length?.let { Double.fromLocalizedString(it) } ?: 0.0
        val width = width?.let { Double.fromLocalizedString(it) } ?: 0.0
        val height = height?.let { Double.fromLocalizedString(it) } ?: 0.0

        // Only the first failing rule is reported. Drafts skip the size and expiration checks. In
        // create mode with a manually chosen field, a map-picked point is required.
        val cropPileSaveError =
            if (cropfield == null)
                AgrohistoryApp.getStringRes(R.string.crop_pile_field_needed)
            else if (!isDraft && (length <= 0 || width <= 0 || height <= 0))
                AgrohistoryApp.getStringRes(R.string.crop_pile_size_needed)
            else if (!isDraft && expirationType == -1)
                AgrohistoryApp.getStringRes(R.string.crop_pile_expiration_type_needed)
            else if (mode == 0 && selectedFieldId != null && manualLocation == null)
                AgrohistoryApp.getStringRes(R.string.crop_pile_location_needed)
            else
                null

        if (cropPileSaveError != null) {
            Toast.makeText(AgrohistoryApp.context, cropPileSaveError, Toast.LENGTH_LONG).show()
            return
        }

        // Location updates stop before any dialog, so the coordinates stay fixed while the user
        // decides.
        removeLocationUpdates()

        if (mode == 0) {
            // Both warnings below share this builder. Go on replaces the coordinates with the
            // field's title position, or an empty list if it has none, marks accuracy as -1 and
            // saves anyway.
            val builder = AlertDialog.Builder(AgrohistoryApp.mainActivity!!).apply {
                setTitle(R.string.warning)
                setNegativeButton(android.R.string.cancel, null)
                setPositiveButton(R.string.go_on) { _, _ ->
                    cropfieldId
                        ?.let { AgrohistoryApp.objectsCache.getCropfield(it) }
                        ?.let { shape ->
                            coordinates = (shape as DrawableShape).titlePosition
                                ?.run { listOf(GeoCoordWithId(latitude, longitude)) }
                                ?: listOf()
                            locationAccuracy = -1

                            saveCropPileImpl(cropfield!!, length, width, height)
                        }
                }
            }

            // A map-picked point replaces any GPS coordinates, and accuracy -1 marks it as manual.
            if (selectedFieldId != null && manualLocation != null) {
                val point = manualLocation!!
                coordinates = listOf(GeoCoordWithId(point.latitude, point.longitude))
                locationAccuracy = -1
            }

            // With no location the user can only cancel or accept the field's title position.
            if (coordinates.isNullOrEmpty()) {
                builder
                    .setMessage(R.string.crop_pile_location_not_detected)
                    .create()
                    .show()
                return
            }

            // Only a single point is checked against the field found at that spot. A list of
            // several points skips the check.
            coordinates?.let { coordinates ->
                if (coordinates.size == 1) {
                    val selectedField = cropfieldId
                        ?.let { AgrohistoryApp.objectsCache.getCropfield(it) }
                        ?.let { it as DrawableShape }
                    val detectedField = CropfieldAtLocationFinder.getCropfieldAtLocation(
                        coordinates[0].toLatLng()
                    )?.let { it as DrawableShape }

                    // A warning appears when no field contains the point, or when the chosen field
                    // differs from the one found there.
                    if (detectedField == null || (selectedField != null && detectedField.guid != selectedField.guid)) {
                        builder
                            .setMessage(R.string.crop_pile_location_and_field_mismatch)
                            .create()
                            .show()
                        return
                    }
                }
            }
        } else if (manualLocation != null) {
            // In edit mode a picked point likewise replaces the stored coordinates.
            val point = manualLocation!!
            coordinates = listOf(GeoCoordWithId(point.latitude, point.longitude))
            locationAccuracy = -1
        }

        // The validation above has already returned when cropfield is null.
        saveCropPileImpl(cropfield!!, length, width, height)
    }

    private fun saveCropPileImpl(cropfield: Cropfield, length: Double, width: Double, height: Double) {
        // The local copy shadows the property only after this initializer, so every cropPile
        // inside the copy call reads the current property. createdAtStr is new only in create
        // mode, and crop and variety come from the field. syncStatus keeps its value when bit 1 is
        // set and becomes 2 otherwise: 3 stays 3, while 4 becomes 2.
        val cropPile = cropPile.copy(
            cropFieldId = cropfield.cropfieldId,
            createdAtStr = if (mode == 0) OffsetDateTime.now().toIsoString() else cropPile.createdAtStr,
            modifiedDateStr = OffsetDateTime.now().toIsoString(),
            cropId = cropfield.cultureId,
            varietyId = cropfield.varietyId,
            length = length,
            width = width,
            height = height,
            coordinates = coordinates,
            locationAccuracy = locationAccuracy,
            expirationType = expirationType,
            status = status,
            comment = comment,
            isDraft = isDraft,
            syncStatus = if (cropPile.syncStatus and 1 > 0)
                cropPile.syncStatus else 2,
        )

        AppDb.instance.DAO().upsertCropPile(cropPile)
        Log.i(TAG, "Crop pile saved: $cropPile")
        Toast.makeText(AgrohistoryApp.context, R.string.crop_pile_saved, Toast.LENGTH_LONG).show()

        // The task returns true when sending succeeds and false on any exception. Host lookup,
        // stream reset and cancellation failures are not printed.
        BackgroundSyncer.enqueueSync(
            {
                try {
                    SyncCropPiles.sendNewCropPiles()
                    true
                } catch (e: Exception) {
                    if (e !is UnknownHostException && e !is StreamResetException && e !is CancellationException)
                        e.printStackTrace()
                    false
                }
            },
            "sync_crop_piles",
            null,
            10
        )

        // Leaves the form once the save and the sync request are done.
        AgrohistoryApp.mainActivity?.onBackPressed()
    }

    /**
     * Only the status bit 4 is added, so the row stays in the database: 2 becomes 6. The sync
     * error is written back unchanged.
     */
    fun deleteCropPile() {
        AppDb.instance.DAO().setCropPileSyncStatus(
            cropPile.id,
            cropPile.syncStatus or 4,
            cropPile.syncError,
        )
    }

    /**
     * observeForever has no lifecycle owner, so the observer must be removed here or it outlives
     * the view model.
     */
    override fun onCleared() {
        cropPileLive?.removeObserver(cropPileObserver)
        super.onCleared()
    }

    /**
     * Returns null when the cache has no entry for the pile's cropId.
     */
    fun getCulture(): CultureWithColor? = AgrohistoryApp.objectsCache.culturesData[cropPile.cropId]

    fun getVariety() = cropPile.varietyId?.let {
        AppDb.instance.DAO().loadVariety(it)
    }
}
