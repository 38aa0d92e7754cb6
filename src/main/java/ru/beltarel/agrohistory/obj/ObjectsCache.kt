/*
 * Keeps lazily loaded in-memory copies of the app's map data: cropfields, gardening fields,
 * sections, rows and trees, cadasters, cultures, seeds, varieties, machines, tools, users and
 * tasks. Each group follows the same pattern. A nullable cache field says whether it is loaded, a
 * getter queries CropfieldsLoader or the database DAO on first use and builds id maps and bounds,
 * and a reset method nulls the field so the next read reloads. The surrounding polygons list is
 * shared by the cropfield and gardening-field loaders and guarded by its own monitor. Map areas,
 * active cultures and the average field width are derived values that several resets drop, and
 * resetAllCaches calls every reset.
 */
package ru.beltarel.agrohistory.obj

import android.util.Log
import androidx.core.util.Pair
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.firebase.crashlytics.FirebaseCrashlytics
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.commons.CurrentUser
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.frg.machine.ToolListAdapter
import ru.beltarel.agrohistory.frg.map.DrawableShape
import ru.beltarel.agrohistory.frg.map.MapAreas
import ru.beltarel.agrohistory.util.CropfieldsLoader
import ru.beltarel.agrohistory.util.SurroundingPolygonsBuilder
import ru.beltarel.agrohistory.util.U
import java.util.LinkedList
import kotlin.math.abs

/**
 * Кэш объектов с использованием ленивой инициализаци
 */
class ObjectsCache {
    /**
     * Loads the cropfield list once and afterwards serves it from memory. On the first call it
     * asks CropfieldsLoader and retries once when the first attempt yields no list. A second
     * failure leaves an empty list, which still counts as loaded, so no further attempt happens
     * until resetCropfieldAllList. Each call returns a new filtered copy: deleted and inactive
     * fields are always dropped, and with getAll false non-current ones too. Example: A current, B
     * not current, C deleted gives [A] by default and [A, B] with getAll.
     */
    @JvmOverloads
    fun getCropfieldAllList(callback: U.OnProgressCallback?, getAll: Boolean = false): List<Cropfield> {
        if (cacheCropfieldAllList == null) {
            // The second argument is null here for the full list, whereas reloadSingleCropfield
            // passes one cropfield id.
            var cfLoadingResult: Pair<MutableList<Cropfield>?, LatLngBounds?> = CropfieldsLoader.loadCropfieldAllList(callback, null)
            if (cfLoadingResult.first == null) {
                cfLoadingResult = CropfieldsLoader.loadCropfieldAllList(callback, null)
            }
            Log.i(TAG, "Cropfields loading done")
            cacheCropfieldAllList = cfLoadingResult.first?.toMutableList()
            if (cacheCropfieldAllList == null) {
                cacheCropfieldAllList = ArrayList()
            }

            // The LiveData gets a list filtered by the getAll of whichever call did the first
            // load; later calls with the other flag do not repost it.
            val cropfieldList = if (getAll) {
                cacheCropfieldAllList?.filter { !it.isDeleted && !it.isNotActive }
            } else {
                cacheCropfieldAllList?.filter { it.current && !it.isDeleted && !it.isNotActive }
            }
            cacheCropfieldAllLive.postValue(cropfieldList)
            // These bounds come from the loader; addCropfield and reloadSingleCropfield only widen
            // them afterwards.
            cropfieldsBounds = cfLoadingResult.second

            // The id maps are rebuilt from the full unfiltered list, so lookups by id also find
            // deleted, inactive and non-current fields that the returned list hides.
            cacheCropfieldsByFeatureId.clear()
            cacheCropfieldsByCropfieldId.clear()

            if (cacheCropfieldAllList?.isNotEmpty() == true) {
                // Stored surroundings for the current user, year and layer are tried first; new
                // ones are built from field rectangles below only when none exist.
                synchronized(surroundingPolygons) {
                    surroundingPolygons.clear()
                    surroundingPolygons.addAll(tryLoadSurroundingsFromDb())
                }

                val spb = SurroundingPolygonsBuilder()
                for (cf in cacheCropfieldAllList!!) {
                    cacheCropfieldsByFeatureId[cf.featureId] = cf
                    cacheCropfieldsByCropfieldId[cf.cropfieldId] = cf
                    // Only true polygons contribute rectangles, and only while no stored
                    // surroundings were found; otherwise the builder stays empty and is discarded.
                    if (surroundingPolygons.isEmpty() && cf.shapeIsTruePolygon()) {
                        spb.addRect(cf.boundaries)
                    }
                }

                // Building and saving happen only when the database returned nothing, so later
                // loads for the same user, year and layer can read the saved polygons back instead
                // of rebuilding them.
                if (surroundingPolygons.isEmpty()) {
                    val surroundingPolygonsLatLng = spb.build()
                    saveSurroundingsToDb(surroundingPolygonsLatLng)
                }
            }
        }

        return if (getAll) cacheCropfieldAllList!!.filter { !it.isDeleted && !it.isNotActive }
        else cacheCropfieldAllList!!.filter { it.current && !it.isDeleted && !it.isNotActive }
    }

    /**
     * Observers receive whatever getCropfieldAllList, addCropfield, reloadSingleCropfield or
     * resetCropfieldAllList post; registering does not itself trigger a load.
     */
    fun getCropfieldAllListLive(lifecycleOwner: LifecycleOwner, observer: Observer<in List<Cropfield>?>) {
        cacheCropfieldAllLive.observe(lifecycleOwner, observer)
    }

    /**
     * Null means not loaded yet; cropfieldListLoaded and the id lookups test this to decide
     * whether to load.
     */
    private var cacheCropfieldAllList: MutableList<Cropfield>? = null
    private val cacheCropfieldAllLive: MutableLiveData<List<Cropfield>?> = MutableLiveData()
    /**
     * Union of the loaded field bounds; null until a load or addition supplies one, and set back
     * to null by resetCropfieldAllList.
     */
    var cropfieldsBounds: LatLngBounds? = null
        private set
    
    
    /**
     * Builds the areas on a worker thread but joins it at once, so the caller blocks until
     * createAreas finishes. If the wait is interrupted, the stack trace is printed and the method
     * returns while building may still run. The progress callback only logs, and only for negative
     * values.
     */
    private fun loadMapAreas() {
        val t = Thread {
            Log.i(TAG, "Loading areas started")
            cacheMapAreas?.createAreas { newProgress: Int ->
                if (newProgress < 0)
                    Log.i(TAG, "Creating areas")
            }
            Log.i(TAG, "Loading areas done. Areas loaded: ${cacheMapAreas?.areas?.size}")
        }
        t.start()

        try {
            t.join()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
    }

    /**
     * Filled from the full list in getCropfieldAllList and kept in step by addCropfield and
     * reloadSingleCropfield, like the cropfield-id map below.
     */
    private val cacheCropfieldsByFeatureId = HashMap<String, Cropfield?>()

    private val cacheCropfieldsByCropfieldId = HashMap<String, Cropfield?>()

    /**
     * Shared by the cropfield and gardening-field loaders. Every clear or refill synchronizes on
     * the list itself, and outside readers get copies through getSurroundingPolygons.
     */
    private val surroundingPolygons = mutableListOf<Surrounding>()

    /**
     * The layer id is computed the same way as in saveSurroundingsToDb, so records are looked up
     * under the key they were stored with.
     */
    private fun tryLoadSurroundingsFromDb(): List<Surrounding> {
        val user: CurrentUser = AgrohistoryApp.currentUser
        val currentLayerId = if (AgrohistoryApp.currentUser.particularLayerSelected()) AgrohistoryApp.currentUser.currentLayerId else ""
        val surrInDb = AppDb.getInstance().DAO().loadSurroundings(user.userId, user.currentYear, currentLayerId)
        Log.i(TAG, "${surrInDb.size} surroundings loaded from DB")
        return surrInDb
    }

    /**
     * Replaces the in-memory surroundings with one record per built polygon, each with a fresh
     * GUID and the current user, year and layer, then inserts them all in one batch. An exception
     * is printed and reported to Crashlytics, and the in-memory list keeps whatever polygons were
     * added before it.
     */
    private fun saveSurroundingsToDb(surroundingPolygonsLatLng: List<List<LatLng>>) {
        synchronized(surroundingPolygons) {
            val user: CurrentUser = AgrohistoryApp.currentUser
            val currentLayerId = if (AgrohistoryApp.currentUser.particularLayerSelected()) AgrohistoryApp.currentUser.currentLayerId else ""

            surroundingPolygons.clear()
            try {
                for (pLatLng in surroundingPolygonsLatLng) {
                    val s = Surrounding(
                            U.generateNewGUID(),
                            user.userId,
                            user.currentYear,
                            currentLayerId,
                            pLatLng.map { GeoCoord(it.latitude, it.longitude) }.toTypedArray(),
                            null)
                    surroundingPolygons.add(s)
                }
                AppDb.getInstance().DAO().insertSurroundings(*surroundingPolygons.toTypedArray())
                Log.i(TAG, "${surroundingPolygons.size} surroundings saved to DB")
            } catch (e: Exception) {
                e.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
    }

    /**
     * Returns a snapshot taken under the lock, so callers can iterate it while a loader clears and
     * refills the shared list.
     */
    fun getSurroundingPolygons(): List<Surrounding> {
        synchronized(surroundingPolygons) {
            return surroundingPolygons.toList()
        }
    }

    private var cacheMapAreas: MapAreas? = null
    /**
     * Rebuilds whenever there is no instance or its area list is null or empty, so an area set
     * that comes out empty is rebuilt on every access. The new instance is assigned before
     * loadMapAreas runs because that method works on the field.
     */
    val mapAreas: MapAreas get() {
        return if (cacheMapAreas?.areas.isNullOrEmpty()) {
            cacheMapAreas = MapAreas()
            loadMapAreas()
            cacheMapAreas!!
        } else
            cacheMapAreas!!
    }

    /**
     * Loads the list first, because otherwise cacheCropfieldAllList could still be null and the
     * add would do nothing. The LiveData here receives the whole list, without the current,
     * deleted and inactive filter. Bounds grow only for true polygons with boundaries, and the map
     * areas are cleared and rebuilt synchronously on this thread.
     */
    fun addCropfield(cropfield: Cropfield) {
        getCropfieldAllList(null)
        cacheCropfieldAllList?.add(cropfield)
        cacheCropfieldAllLive.postValue(cacheCropfieldAllList)
        cacheCropfieldsByCropfieldId[cropfield.cropfieldId] = cropfield
        cacheCropfieldsByFeatureId[cropfield.featureId] = cropfield
        val bounds: LatLngBounds? = cropfield.boundaries
        if (cropfield.shapeIsTruePolygon() && bounds != null) {
            // The first bounds are copied into a new object; later ones widen the box by their two
            // corners, so it never shrinks until reset.
            if (cropfieldsBounds == null) {
                cropfieldsBounds = LatLngBounds(bounds.southwest, bounds.northeast)
            } else {
                cropfieldsBounds = cropfieldsBounds?.including(bounds.southwest)
                cropfieldsBounds = cropfieldsBounds?.including(bounds.northeast)
            }
        }

        cacheMapAreas?.clear()
        cacheMapAreas?.createAreas(null)
    }

    /**
     * Replaces one cached field with a fresh copy. The passed object is removed from the list,
     * deleteCropfieldFast is called with its id and year, and CropfieldsLoader reloads just that
     * id. The first result is added to the list, both id maps and the map areas. Returns null when
     * the loader yields nothing.
     */
    fun reloadSingleCropfield(cropfield: Cropfield): Cropfield? {
        getCropfieldAllList(null)
        cacheCropfieldAllList?.remove(cropfield)
        cacheCropfieldAllLive.postValue(cacheCropfieldAllList)
        AppDb.getInstance().DAO().deleteCropfieldFast(cropfield.cropfieldId, cropfield.year)
        val cfLoadingResult = CropfieldsLoader.loadCropfieldAllList(null, cropfield.cropfieldId)
        val cf: Cropfield
        if (cfLoadingResult.first.isNullOrEmpty())
            return null
        else {
            cf = cfLoadingResult.first!![0]
            cacheCropfieldAllList?.add(cf)
            cacheCropfieldsByCropfieldId[cf.cropfieldId] = cf
            cacheCropfieldsByFeatureId[cf.featureId] = cf
            val bounds: LatLngBounds? = cf.boundaries // Cropfield bounds
            // Unlike addCropfield there is no true-polygon check here, so any boundaries widen
            // cropfieldsBounds.
            if (bounds != null) {
                if (cropfieldsBounds == null) {
                    cropfieldsBounds = LatLngBounds(bounds.southwest, bounds.northeast)
                } else {
                    cropfieldsBounds = cropfieldsBounds?.including(bounds.southwest)
                    cropfieldsBounds = cropfieldsBounds?.including(bounds.northeast)
                }
            }

            // Only this one shape is swapped inside the existing areas instead of rebuilding them
            // as addCropfield does.
            cacheMapAreas?.replaceShapeInAreas(cf as DrawableShape)
        }

        return cf
    }

    /**
     * A null id returns null without loading. Otherwise the list is loaded if needed and the
     * feature-id map is asked first. On a miss the database is queried directly; that result is
     * not cached, so repeated misses query again.
     */
    fun getCropfieldByFeatureId(featureId: String?): Cropfield? {
        if (featureId == null) return null
        if (!cropfieldListLoaded())
            getCropfieldAllList(null)
        return cacheCropfieldsByFeatureId[featureId] ?: AppDb.getInstance().DAO().loadCropfieldByFeatureId(featureId)
    }

    /**
     * Works like getCropfieldByFeatureId but is keyed by cropfield id, with the same database
     * fallback on a miss.
     */
    fun getCropfield(cropfieldId: String?): Cropfield? {
        if (cropfieldId == null) return null
        if (!cropfieldListLoaded())
            getCropfieldAllList(null)
        return cacheCropfieldsByCropfieldId[cropfieldId] ?: AppDb.getInstance().DAO().loadCropfield(cropfieldId)
    }

    /**
     * Both are filled together by either loader below. resetCropfieldAllList nulls only the array,
     * so the next getCropfieldWithStyleSimpleByFeatureId reloads and replaces this map.
     */
    internal var cacheCropfieldsWithStyleSimpleByFeatureId: Map<String?, CropfieldWithStyleSimple> = emptyMap()
    internal var cacheCropfieldsWithStyleSimple: Array<CropfieldWithStyleSimple>? = null

    /**
     * With a cached array, the observer is called at once on this thread. Otherwise the DAO
     * LiveData is observed once: the inner observer removes itself on its first value, fills both
     * caches and passes the result on. getDeleted true returns every row, and false keeps only
     * current, non-deleted, active ones. A null observer still fills the cache.
     */
    fun getCropfieldsWithStyleSimpleAsync(owner: LifecycleOwner, getDeleted: Boolean = false, observer: Observer<Array<CropfieldWithStyleSimple>>?) {
        if (cacheCropfieldsWithStyleSimple != null) {
            observer?.onChanged(if (getDeleted) cacheCropfieldsWithStyleSimple!! else cacheCropfieldsWithStyleSimple!!.filter { !it.isDeleted && !it.isNotActive && it.current }.toTypedArray())
            return
        }
        Log.i(TAG, "Cropfields with style loading started...")
        val cropfieldsLiveData = AppDb.getInstance().DAO().loadCropfieldsWithStyleSimpleAsync(
                AgrohistoryApp.currentUser.clientId, AgrohistoryApp.currentUser.currentYear,
                AgrohistoryApp.currentUser.userId,
                AgrohistoryApp.currentUser.currentLayerAsSqlLike, AgrohistoryApp.currentUser.allowedFeatures,
                "%",
                true)
        cropfieldsLiveData.observe(owner, object : Observer<Array<CropfieldWithStyleSimple>> {
            override fun onChanged(value: Array<CropfieldWithStyleSimple>) {
                Log.i(TAG, "Cropfields with style loading done: cropfields count ${value.size}")
                cropfieldsLiveData.removeObserver(this)
                cacheCropfieldsWithStyleSimple = value
                // для быстрого доступа - данные по id поля
                cacheCropfieldsWithStyleSimpleByFeatureId = value.associateBy { it.featureId }
                observer?.onChanged(if (getDeleted) value else value.filter { !it.isDeleted && !it.isNotActive && it.current }.toTypedArray())
            }
        })
    }

    /**
     * Synchronous counterpart of the async loader, using the same query arguments and the same
     * caches, and always returning the unfiltered array.
     */
    fun getCropfieldsWithStyleSimple(): Array<CropfieldWithStyleSimple> {
        if (cacheCropfieldsWithStyleSimple != null)
            return cacheCropfieldsWithStyleSimple!!

        cacheCropfieldsWithStyleSimple = AppDb.getInstance().DAO().loadCropfieldsWithStyleSimple(
                AgrohistoryApp.currentUser.clientId, AgrohistoryApp.currentUser.currentYear,
                AgrohistoryApp.currentUser.userId,
                AgrohistoryApp.currentUser.currentLayerAsSqlLike, AgrohistoryApp.currentUser.allowedFeatures,
                "%",
                true)

        // для быстрого доступа - данные по id поля
        cacheCropfieldsWithStyleSimpleByFeatureId = cacheCropfieldsWithStyleSimple!!.associateBy { it.featureId }
        return cacheCropfieldsWithStyleSimple as Array<CropfieldWithStyleSimple>
    }

    /**
     * Calls the loader only for its side effect of filling the map; a null or unknown feature id
     * returns null.
     */
    fun getCropfieldWithStyleSimpleByFeatureId(featureId: String?): CropfieldWithStyleSimple? {
        getCropfieldsWithStyleSimple()
        return cacheCropfieldsWithStyleSimpleByFeatureId[featureId]
    }

    /**
     * The value 0.0 also means not computed, so a result of zero is recomputed on every read.
     */
    private var cacheAvgFieldWidth = 0.0
    /**
     * Average longitude span in degrees of the bounding boxes of shapes wider than 100 metres. It
     * reads gardening sections in gardening mode and default-filtered cropfields otherwise. Each
     * box counts once; when none qualify, the sum is divided by 1 and stays 0.0. Example: two wide
     * fields with one box each, spanning 0.01 and 0.03 degrees, give 0.04 / 2 = 0.02.
     */
    val avgFieldWidth: Double
        get() {
            if (cacheAvgFieldWidth == 0.0) {
                var pointsCountWrightAngle = 0;
                val list: List<DrawableShape> = if (AgrohistoryApp.isGardening) getGardeningSections(null) else getCropfieldAllList(null)
                for (cf in list) {
                    if (cf.widthInMeters > 100.0f) {
                        for (bounds in cf.getBoundaries()) {
                            cacheAvgFieldWidth += abs(bounds.northeast.longitude - bounds.southwest.longitude)
                            pointsCountWrightAngle++
                        }
                    }
                }
                cacheAvgFieldWidth /= if (pointsCountWrightAngle == 0) 1 else pointsCountWrightAngle
            }
            return cacheAvgFieldWidth
        }

    fun cropfieldListLoaded(): Boolean {
        return cacheCropfieldAllList != null
    }

    /**
     * Clears every cache derived from the cropfield list: the list, bounds, style array, id maps,
     * surroundings, active cultures, average width and map areas. An empty list is posted so
     * observers stop showing the old fields before the next load.
     */
    fun resetCropfieldAllList() {
        cacheCropfieldAllList = null
        cacheCropfieldAllLive.postValue(LinkedList())
        cropfieldsBounds = null
        cacheCropfieldsWithStyleSimple = null
        cacheCropfieldsByFeatureId.clear()
        cacheCropfieldsByCropfieldId.clear()
        synchronized(surroundingPolygons) {
            surroundingPolygons.clear()
        }
        cacheActiveCultures = null
        cacheAvgFieldWidth = 0.0
        cacheMapAreas = null
        Log.i(TAG, "resetCropfieldAllList")
    }

    /** Gardening Fields **/

    private var cacheGardeningFields: List<GardeningField>? = null
    private val cacheGardeningFieldsById = HashMap<String, GardeningField?>()
    var gardeningFieldsBounds: LatLngBounds? = null
        private set

    // загрузка полей
    fun getGardeningFields(callback: U.OnProgressCallback?): List<GardeningField> {
        // Loads once like getCropfieldAllList but without retry or filtering; a null result
        // becomes an empty list that counts as loaded. When no stored surroundings exist, every
        // rectangle of each field that has total boundaries feeds the builder, and the result is
        // saved.
        if (cacheGardeningFields == null) {
            val gfLoadingResult = CropfieldsLoader.loadGardeningFields(callback)
            Log.i(TAG, "Gardening fields loading done")
            cacheGardeningFields = gfLoadingResult.first
            if (cacheGardeningFields == null) {
                cacheGardeningFields = ArrayList()
            }

            cacheGardeningFieldsById.clear()
            gardeningFieldsBounds = gfLoadingResult.second

            if (cacheGardeningFields?.isNotEmpty() == true) {
                synchronized(surroundingPolygons) {
                    surroundingPolygons.clear()
                    surroundingPolygons.addAll(tryLoadSurroundingsFromDb())
                }

                val spb = SurroundingPolygonsBuilder()
                for (gf in cacheGardeningFields!!) {
                    cacheGardeningFieldsById[gf.id] = gf
                    if (surroundingPolygons.isEmpty() && gf.totalBoundaries != null) {
                        for (bounds in gf.boundariesList)
                            spb.addRect(bounds)
                    }
                }

                if (surroundingPolygons.isEmpty()) {
                    val surroundingPolygonsLatLng = spb.build()
                    saveSurroundingsToDb(surroundingPolygonsLatLng)
                }
            }
        }

        return cacheGardeningFields!!
    }

    //  поле по Id
    fun getGardeningField(id: String): GardeningField? {
        // Triggers the load on first use; an unknown id returns null.
        if (!gardeningFieldsListLoaded()) getGardeningFields(null)
        return cacheGardeningFieldsById[id]
    }

    fun gardeningFieldsListLoaded(): Boolean {
        return cacheGardeningFields != null
    }

    /**
     * Also empties the shared surroundings, which the cropfield loader uses too, and drops the map
     * areas.
     */
    fun resetGardeningFields() {
        cacheGardeningFields = null
        cacheGardeningFieldsById.clear()
        gardeningFieldsBounds = null

        synchronized(surroundingPolygons) {
            surroundingPolygons.clear()
        }
        cacheMapAreas = null
    }


    /** Gardening Sections **/

    private var cacheGardeningSections: List<GardeningSection>? = null
    private val cacheGardeningSectionsById =  mutableMapOf<String, GardeningSection?>()
    var gardeningSectionsBounds: LatLngBounds? = null
        private set

    // загрузка участков
    fun getGardeningSections(callback: U.OnProgressCallback?): List<GardeningSection> {
        // Loads sections once and indexes them by id; no surroundings are built from sections. A
        // null result becomes an empty list that counts as loaded.
        if (cacheGardeningSections == null) {
            val gfLoadingResult = CropfieldsLoader.loadGardeningSections(callback)
            Log.i(TAG, "Gardening sections loading done")
            cacheGardeningSections = gfLoadingResult.first
            if (cacheGardeningSections == null) {
                cacheGardeningSections = ArrayList()
            }
            cacheGardeningSectionsById.clear()
            gardeningSectionsBounds = gfLoadingResult.second
            if (cacheGardeningSections?.isNotEmpty() == true) {
                for (gs in cacheGardeningSections!!)
                    cacheGardeningSectionsById[gs.id] = gs
            }
        }

        return cacheGardeningSections!!
    }

    //  участков по Id
    fun getGardeningSection(id: String): GardeningSection? {
        if (!gardeningSectionsListLoaded()) getGardeningSections(null)
        return cacheGardeningSectionsById[id]
    }

    fun gardeningSectionsListLoaded(): Boolean {
        return cacheGardeningSections != null
    }

    /**
     * Also drops the map areas so they are rebuilt on the next access.
     */
    fun resetGardeningSections() {
        cacheGardeningSections = null
        cacheGardeningSectionsById.clear()
        gardeningSectionsBounds = null
        cacheMapAreas = null
    }

    /** Gardening Rows **/

    private var cacheGardeningRows: List<GardeningRow>? = null
    private val cacheGardeningRowsById = HashMap<String, GardeningRow>()
    private val cacheGardeningRowsBySection = HashMap<String, MutableList<GardeningRow>?>()
    var gardeningRowsBounds: LatLngBounds? = null
        private set

    // загрузка рядов
    fun getGardeningRows(callback: U.OnProgressCallback?): List<GardeningRow> {
        // Indexes rows by id and groups them by section id. Each section's list is created when
        // its first row is seen and keeps load order.
        if (cacheGardeningRows == null) {
            val result = CropfieldsLoader.loadGardeningRows(callback)
            Log.i(TAG, "Gardening rows loading done")
            cacheGardeningRows = result.first
            if (cacheGardeningRows == null) {
                cacheGardeningRows = ArrayList()
            }

            cacheGardeningRowsById.clear()
            gardeningRowsBounds = result.second

            if (cacheGardeningRows?.isNotEmpty() == true) {
                for (row in cacheGardeningRows!!) {
                    cacheGardeningRowsById[row.id] = row

                    cacheGardeningRowsBySection.computeIfAbsent(row.sectionId) { arrayListOf<GardeningRow>() }?.add(row)
                }
            }
        }

        return cacheGardeningRows!!
    }

    //  ряд по Id
    fun getGardeningRow(id: String): GardeningRow? {
        // Unlike the other lookups this does not load: until getGardeningRows has run it returns
        // null for every id.
        return cacheGardeningRowsById[id]
    }

    //  все ряды участка
    fun getGardeningRowsBySection(sectionId: String): MutableList<GardeningRow>? {
        // Returns the cached mutable list itself, so changes made by the caller alter the cache; a
        // section without rows gives null.
        if (!gardeningRowsListLoaded()) getGardeningRows(null)
        return cacheGardeningRowsBySection[sectionId]
    }

    fun gardeningRowsListLoaded(): Boolean {
        return cacheGardeningRows != null
    }

    fun resetGardeningRows() {
        cacheGardeningRows = null
        cacheGardeningRowsById.clear()
        cacheGardeningRowsBySection.clear()
        gardeningRowsBounds = null
        cacheMapAreas = null
    }

    /** Gardening Trees **/

    private var cacheGardeningTrees: List<GardeningTree>? = null
    private val cacheGardeningTreesByRow = HashMap<String, MutableList<GardeningTree>>()

    // загрузка деревьев
    fun getGardeningTrees(callback: U.OnProgressCallback?): List<GardeningTree> {
        // Groups trees by row id in load order; a null result becomes an empty list that counts as
        // loaded.
        if (cacheGardeningTrees == null) {
            val result = CropfieldsLoader.loadGardeningTrees(callback)
            Log.i(TAG, "Gardening trees loading done")
            cacheGardeningTrees = result.first
            if (cacheGardeningTrees == null) {
                cacheGardeningTrees = ArrayList()
            }

            cacheGardeningTreesByRow.clear()

            if (cacheGardeningTrees?.isNotEmpty() == true) {
                for (tree in cacheGardeningTrees!!) {
                    cacheGardeningTreesByRow.getOrPut(tree.rowId) { mutableListOf<GardeningTree>() }.add(tree)
                }
            }
        }

        return cacheGardeningTrees!!
    }

    //  все деревья ряда
    fun getGardeningTreesByRow(rowId: String): MutableList<GardeningTree>? {
        // Loads trees on first use. A row with no trees gives null, and the returned list is the
        // cached one.
        if (cacheGardeningTrees == null) getGardeningTrees(null)
        return cacheGardeningTreesByRow[rowId]
    }

    fun resetGardeningTrees() {
        cacheGardeningTrees = null
        cacheGardeningTreesByRow.clear()
        cacheMapAreas = null
    }


    /**
     * Derived from the cropfield list, so resetCropfieldAllList and resetCulturesData both clear
     * it.
     */
    private var cacheActiveCultures: MutableSet<CultureWithColor>? = null

    /**
     * The set drops duplicates, so each culture appears once however many fields grow it.
     */
    val activeCultures: Set<CultureWithColor> get() {
        if (cacheActiveCultures == null) {
            cacheActiveCultures = HashSet()
            // Holds the distinct cultures of current, non-deleted, active fields.
            cacheActiveCultures = getCropfieldAllList(null).map { cf -> cf.culture }.toMutableSet()
        }
        return cacheActiveCultures!!
    }

    private var cacheCulturesData: MutableMap<String, CultureWithColor?>? = null

    /**
     * Loaded once per client from the database and kept until resetCulturesData.
     */
    val culturesData: Map<String, CultureWithColor?> get() {
        if (cacheCulturesData == null) {
            cacheCulturesData = AppDb.getInstance().DAO().loadCulturesWithColors(AgrohistoryApp.currentUser.clientId)
        }
        return cacheCulturesData!!
    }

    fun resetCulturesData() {
        cacheCulturesData = null
        cacheActiveCultures = null
    }


    private var cacheSeedsData: MutableMap<String, SeedFullNameWithColor?>? = null

    /**
     * Loaded once per client and kept until resetSeedsData.
     */
    val seedsData: Map<String, SeedFullNameWithColor?> get() {
        if (cacheSeedsData == null) {
            cacheSeedsData = AppDb.getInstance().DAO().loadSeedFullNameWithColors(AgrohistoryApp.currentUser.clientId)
        }
        return cacheSeedsData!!
    }

    fun resetSeedsData() {
        cacheSeedsData = null
    }


    private var cacheActiveGardeningVarieties: MutableSet<GardeningVarietyWithColor?>? = null

    /**
     * Looks up each section's prevalent variety in the varieties map. A section whose variety is
     * missing there adds null, and the set keeps at most one null.
     */
    val activeGardeningVarieties: Set<GardeningVarietyWithColor?> get() {
        if (cacheActiveGardeningVarieties == null) {
            cacheActiveGardeningVarieties = HashSet()
            for (gs in getGardeningSections(null)) {
                cacheActiveGardeningVarieties?.add(getGardeningVarietiesData()[gs.prevalentVariety])
            }
        }
        return cacheActiveGardeningVarieties!!
    }

    private var cacheGardeningVarietiesData: MutableMap<String?, GardeningVarietyWithColor?>? = null

    /**
     * Cached per client until resetGardeningVarietiesData, which also drops the active variety set
     * built from it.
     */
    fun getGardeningVarietiesData(): Map<String?, GardeningVarietyWithColor?> {
        if (cacheGardeningVarietiesData == null) {
            cacheGardeningVarietiesData = AppDb.getInstance().DAO().loadGardeningVarietiesWithColors(AgrohistoryApp.currentUser.clientId)
        }
        return cacheGardeningVarietiesData!!
    }

    fun resetGardeningVarietiesData() {
        cacheGardeningVarietiesData = null
        cacheActiveGardeningVarieties = null
    }

    private var cacheMachinesList: LiveData<Array<Machine?>?>? = null

    /**
     * Every caller observes the same LiveData instance, created once per client and layer, until
     * resetMachinesList.
     */
    fun getMachinesList(lifecycleOwner: LifecycleOwner, observer: Observer<in Array<Machine?>?>) {
        if (cacheMachinesList == null) {
            cacheMachinesList = AppDb.getInstance().DAO().loadMachinesAsync(AgrohistoryApp.currentUser.clientId, AgrohistoryApp.currentUser.currentLayerId)
        }
        cacheMachinesList!!.observe(lifecycleOwner, observer)
    }

    private var cacheMachinesWithPosition: LiveData<Array<MachineWithPosition>>? = null
    /**
     * Shared the same way as getMachinesList; resetMachinesList drops both.
     */
    val machinesWithPositionsList: LiveData<Array<MachineWithPosition>> get() {
        if (cacheMachinesWithPosition == null) {
            cacheMachinesWithPosition = AppDb.getInstance().DAO().loadMachinesWithPositionsAsync(AgrohistoryApp.currentUser.clientId, AgrohistoryApp.currentUser.currentLayerId)
        }
        return cacheMachinesWithPosition!!
    }

    fun resetMachinesList() {
        cacheMachinesList = null
        cacheMachinesWithPosition = null
    }


    private var cacheCadaster: List<Cadaster>? = null
    private val cacheCadastersByCadasterId = HashMap<String, Cadaster?>()
    private var cacheCadastersBounds: LatLngBounds? = null

    /**
     * Loads cadasters once, indexes them by id and joins all their boxes into one bounds. build is
     * called only when at least one corner was added, since LatLngBounds.Builder.build throws with
     * no points. With no boundaries, cacheCadastersBounds stays null.
     */
    val cadasterList: List<Cadaster> get() {
        if (cacheCadaster == null) {
            cacheCadaster = AppDb.getInstance().DAO().loadCadasters(
                    AgrohistoryApp.currentUser.userId, AgrohistoryApp.currentUser.currentLayerAsSqlLike,
                    AgrohistoryApp.currentUser.setupLayersList.size)
            cacheCadastersByCadasterId.clear()

            var boundsFilled = false
            val bb: LatLngBounds.Builder = LatLngBounds.builder()
            for (ca in cacheCadaster!!) {
                cacheCadastersByCadasterId[ca.id] = ca

                for (bounds in ca.getBoundaries()) {
                    boundsFilled = true
                    bb.include(bounds.southwest)
                    bb.include(bounds.northeast)
                }
            }

            if (boundsFilled)
                cacheCadastersBounds = bb.build()
        }
        return cacheCadaster!!
    }

    /**
     * Tests the bounds rather than the list. When the bounds stay null because no cadaster has
     * boundaries, cadasterList is read again but does not requery, since the list is already set.
     */
    fun getCadaster(cadasterId: String): Cadaster? {
        if (cacheCadastersBounds == null) {
            cadasterList
        }
        return cacheCadastersByCadasterId[cadasterId]
    }

    val cadastersBounds: LatLngBounds? get() {
        if (cacheCadastersBounds == null) {
            cadasterList
        }
        return cacheCadastersBounds
    }

    fun cadastersListLoaded(): Boolean {
        return cacheCadaster != null
    }

    fun resetCadasterList() {
        cacheCadaster = null
        cacheCadastersByCadasterId.clear()
        cacheCadastersBounds = null
        cacheMapAreas = null
    }


    private var cacheTools: ArrayList<Tool>? = null

    /**
     * Loaded through ToolListAdapter.loadFromDb on first read and kept until resetToolsList;
     * callers get the cached ArrayList itself.
     */
    val toolsList: ArrayList<Tool> get() {
        if (cacheTools == null)
            cacheTools = ToolListAdapter.loadFromDb()
        return cacheTools!!
    }

    fun resetToolsList() {
        cacheTools = null
    }


    private var cacheSeeds: MutableList<Seed?>? = null
    private var cacheSeedsFullNames: MutableMap<String, SeedFullName?>? = null

    /**
     * The raw list may hold nulls; each read returns a new list without them.
     */
    val seedsList: List<Seed> get() {
        if (cacheSeeds == null) {
            cacheSeeds = AppDb.getInstance().DAO().loadSeeds(AgrohistoryApp.currentUser.clientId)
        }
        return cacheSeeds!!.filterNotNull()
    }

    val seedsFullNames: Map<String, SeedFullName?> get() {
        if (cacheSeedsFullNames == null) {
            cacheSeedsFullNames = AppDb.getInstance().DAO().loadSeedsFullNamesMap(AgrohistoryApp.currentUser.clientId)
        }
        return cacheSeedsFullNames!!
    }

    fun resetSeedsList() {
        cacheSeeds = null
        cacheSeedsFullNames = null
    }


    private var cacheUsers: List<User>? = null
    private var cacheUsersMap: Map<String?, User>? = null

    /**
     * Reloads when either cache is missing and fills both from one query, so the list and the id
     * map always come from the same load.
     */
    val usersList: List<User> get() {
        if (cacheUsers == null || cacheUsersMap == null) {
            val usersList = AppDb.getInstance().DAO().loadUsers(AgrohistoryApp.currentUser.clientId)
            // для быстрого доступа - данные по id
            cacheUsers = usersList
            cacheUsersMap = usersList!!.associateBy { it.id }
        }
        return cacheUsers!!
    }

    /**
     * Reading usersList fills the map; an empty map is returned if it is still null.
     */
    val usersMap: Map<String?, User> get() {
        if (cacheUsersMap == null) usersList // заполним словарь
        return cacheUsersMap ?: emptyMap()
    }

    fun resetUsersList() {
        cacheUsers = null
        cacheUsersMap = null
    }


    private var fitanTasksCache: LiveData<Array<FitanTask?>?>? = null

    /**
     * The LiveData is created on the first call and shared by later observers until
     * clearFitanTasks.
     */
    fun getFitanTasksLive(lifecycleOwner: LifecycleOwner?, observerIn: Observer<in Array<FitanTask?>?>) {
        if (fitanTasksCache == null) {
            fitanTasksCache = AppDb.getInstance().DAO().loadFitanTasksAsync(AgrohistoryApp.currentUser.clientId,
                    AgrohistoryApp.currentUser.userId, AgrohistoryApp.currentUser.currentYear,
                    AgrohistoryApp.currentUser.currentLayerAsSqlLike, AgrohistoryApp.currentUser.allowedFeatures)
        }
        fitanTasksCache!!.observe(lifecycleOwner!!, observerIn)
    }

    /**
     * Only observers bound to the main activity are removed before the reference is dropped;
     * observers on other owners stay attached to the old LiveData.
     */
    private fun clearFitanTasks() {
        if (fitanTasksCache != null && AgrohistoryApp.mainActivity != null) {
            fitanTasksCache!!.removeObservers(AgrohistoryApp.mainActivity!!)
        }
        fitanTasksCache = null
    }

    /**
     * Runs every cache reset, so the next read of each group reloads for the current user, year
     * and layer.
     */
    fun resetAllCaches() {
        resetCropfieldAllList()
        resetCulturesData()
        resetMachinesList()
        resetToolsList()
        resetSeedsList()
        resetCadasterList()
        resetUsersList()
        clearFitanTasks()

        resetGardeningFields()
        resetGardeningSections()
        resetGardeningRows()
        resetGardeningTrees()
        resetGardeningVarietiesData()
        resetSeedsData()
    
        Log.i(TAG, "ObjectsCache cleared")
    }

    companion object {
        private const val TAG = "ObjectsCache"
    }
}
