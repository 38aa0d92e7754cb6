/*
 * Splits the region covered by the user's cropfields and cadasters (or gardening fields, sections
 * and rows) into a grid of cells about 5 km across. Each cell records the shapes whose bounding
 * boxes overlap it, so map code can fetch only the shapes near a viewport. createAreas must run
 * first: it loads the cells for the current user, year and layer from the database or, when none
 * are stored, builds them from the objects cache and stores them. getAreasInBounds then turns a
 * viewport into column and row indices on the same grid geometry and reads the matching cells from
 * the shared map, while replaceShapeInAreas and clear update or drop cells.
 */
package ru.beltarel.agrohistory.frg.map

import android.util.Log
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.maps.android.SphericalUtil
import java.util.LinkedList
import kotlin.math.abs
import kotlin.math.roundToInt
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.obj.Cadaster
import ru.beltarel.agrohistory.obj.Cropfield
import ru.beltarel.agrohistory.obj.GardeningField
import ru.beltarel.agrohistory.obj.GardeningRow
import ru.beltarel.agrohistory.obj.GardeningSection
import ru.beltarel.agrohistory.obj.MapArea
import ru.beltarel.agrohistory.util.U
import ru.beltarel.agrohistory.util.subtractLongitudeOf

class MapAreas {
    /**
     * Snapshot of every cell, replaced as a whole rather than edited in place.
     */
    private var areasList: Collection<MapArea> = LinkedList()
        private set
    /**
     * Index of the same cells by MapArea.xy, which getAreasInBounds reads cell by cell using a
     * column and row.
     */
    private val areasMapValue: MutableMap<Int, MapArea> = HashMap()
    /**
     * Lock held by createAreas and getAreasInBounds, and also taken by the two accessors below
     * while they return their reference.
     */
    private val guard = Any()

    private val areasMap: MutableMap<Int, MapArea>
        get() = synchronized(guard) { areasMapValue }

    /**
     * Highest column and row among the current cells, used to clamp the index range in
     * getAreasInBounds; both stay 0 until createAreas finds or builds cells.
     */
    private var maxX = 0
    private var maxY = 0

    val areas: Collection<MapArea>
        get() = synchronized(guard) { areasList }

    // Принадлежит определённому пользователю, году и слою
    fun createAreas(progressCallback: ((Int) -> Unit)?) {
        synchronized(guard) {
            // Read once, so the loaded cells all belong to one user, year and layer.
            val user = AgrohistoryApp.currentUser
            // the shapes the areas hold, loaded again when a sync has dropped them from the cache (the map's first
            // tile or tap after it), so that the areas from the DB find them and new areas are made of them
            if (AgrohistoryApp.isGardening) {
                AgrohistoryApp.objectsCache.getGardeningFields(null)
                AgrohistoryApp.objectsCache.getGardeningSections(null)
                AgrohistoryApp.objectsCache.getGardeningRows(null)
            } else {
                AgrohistoryApp.objectsCache.getCropfieldAllList(null)
                AgrohistoryApp.objectsCache.cadasterList
            }
            // Пробуем загрузить площадки из БД
            areasList = AppDb.getInstance().DAO().loadAreas(
                user.userId, user.currentYear, user.currentLayerId
            )
            // Rebuilt from scratch so the index holds exactly the cells just loaded.
            areasMap.clear()
            areas.forEach { areasMap[it.xy] = it }

            // Stored cells win: this return leaves the whole method, skipping both building and
            // the database insert at the end.
            if (areas.isNotEmpty()) {
                Log.i(TAG, "${areas.size} areas loaded from DB")
                maxX = areas.maxOf { it.x }
                maxY = areas.maxOf { it.y }
                return
            }
            else {
                Log.i(TAG, "Creating areas")
                // Null when the user has no fields (or gardening fields): nothing is created or stored.
                val allShapesBounds = getAllShapesBounds() ?: return

                // Общие размеры
                val partX = SphericalUtil.computeDistanceBetween(
                    LatLng(
                        allShapesBounds.northeast.latitude,
                        allShapesBounds.southwest.longitude
                    ),
                    allShapesBounds.northeast
                ).roundToInt() / 5000 + 1
                // Rows come from the length of the west edge in the same way.
                val partY = SphericalUtil.computeDistanceBetween(
                    LatLng(
                        allShapesBounds.northeast.latitude,
                        allShapesBounds.southwest.longitude
                    ),
                    allShapesBounds.southwest
                ).roundToInt() / 5000 + 1
                // The column count is the north edge's length in metres cut into 5000 m pieces
                // plus one: 12,300 m gives 12300 / 5000 = 2, plus 1 = 3 columns, and a 0.18°
                // longitude span then gives cells 0.06° wide.
                val boundsSizeX = abs(allShapesBounds.northeast.subtractLongitudeOf(allShapesBounds.southwest)) / partX
                val boundsSizeY = abs(allShapesBounds.northeast.latitude - allShapesBounds.southwest.latitude) / partY

                // Counts the same shapes that are collected into allFoc below.
                val focObjCount = if (!AgrohistoryApp.isGardening)
                    AgrohistoryApp.objectsCache.getCropfieldAllList(null).size + AgrohistoryApp.objectsCache.cadasterList.size
                else AgrohistoryApp.objectsCache.getGardeningFields(null).size +
                    AgrohistoryApp.objectsCache.getGardeningSections(null).size +
                    AgrohistoryApp.objectsCache.getGardeningRows(null).size
                // The total is passed as a negative number first and running counts as positive
                // numbers afterwards, so the callback can tell them apart.
                progressCallback?.invoke(-focObjCount)

                // Создаём площадки полей
                try {
                    // If anything here throws, the stack trace is printed and areasList keeps the
                    // empty database result, so nothing is inserted below, while areasMap may keep
                    // the cells built so far.
                    val allFoc = ArrayList<DrawableShape>()
                    if (AgrohistoryApp.isGardening) {
                        allFoc.addAll(AgrohistoryApp.objectsCache.getGardeningFields(null))
                        allFoc.addAll(AgrohistoryApp.objectsCache.getGardeningSections(null))
                        allFoc.addAll(AgrohistoryApp.objectsCache.getGardeningRows(null))
                    }
                    else {
                        allFoc.addAll(AgrohistoryApp.objectsCache.getCropfieldAllList(null))
                        allFoc.addAll(AgrohistoryApp.objectsCache.cadasterList)
                    }

                    // Progress is reported and the thread pauses 2 ms after every 100 shapes; a
                    // final batch of fewer than 100 is not reported.
                    var num = 0
                    allFoc.forEach {
                        addShapeToAreas(it, allShapesBounds, boundsSizeX, boundsSizeY)

                        num++
                        if (num % 100 == 0) {
                            progressCallback?.invoke(num)
                            Thread.sleep(2)
                        }
                    }

                    // Cells were collected only in areasMap; the list becomes a copy of its
                    // values.
                    areasList = LinkedList(areasMap.values)
                    // maxOf throws on an empty collection, so the maxima are updated only when at
                    // least one cell was built.
                    if (areas.isNotEmpty()) {
                        maxX = areas.maxOf { it.x }
                        maxY = areas.maxOf { it.y }
                    }
                    Log.i(TAG, "Created ${areas.size} areas")
                }
                catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // Reached only after building, since both earlier returns leave the method; it runs
        // outside the lock and stores every built cell.
        AppDb.getInstance().DAO().insertAreas(*areas.toTypedArray())
    }

    /**
     * Adds one shape to every cell that any of its boundary boxes overlaps, creating missing cells
     * on the way; it relies on the grid origin and cell sizes computed in createAreas.
     */
    private fun addShapeToAreas(shape: DrawableShape, allShapesBounds: LatLngBounds, boundsSizeX: Double, boundsSizeY: Double) {
        val currentUser = AgrohistoryApp.currentUser
        val currentLayerId = currentUser.currentLayerId

        // A shape can have several boxes, and each one is mapped onto the grid on its own.
        shape.getBoundaries().forEach { b ->
            val startX = (abs(b.southwest.longitude - allShapesBounds.southwest.longitude) / boundsSizeX).toInt()
            val startY = (abs(b.southwest.latitude - allShapesBounds.southwest.latitude) / boundsSizeY).toInt()
            val endX = (abs(b.northeast.longitude - allShapesBounds.southwest.longitude) / boundsSizeX).toInt()
            val endY = (abs(b.northeast.latitude - allShapesBounds.southwest.latitude) / boundsSizeY).toInt()

            // Truncation turns a box lying 0.13° to 0.20° east of the origin, with 0.06° cells,
            // into columns 2 (0.13 / 0.06 = 2.17) through 3 (0.20 / 0.06 = 3.33).
            for (px in startX..endX) {
                for (py in startY..endY) {
                    val mapAreaXY = MapArea.getXY(px, py)
                    var mapArea = areasMap[mapAreaXY]
                    // Cell bounds come from the origin plus index times cell size, not from the
                    // shape, so every shape reaching this cell shares the same bounds.
                    if (mapArea == null) {
                        val southwest = LatLng(
                            allShapesBounds.southwest.latitude + py * boundsSizeY,
                            allShapesBounds.southwest.longitude + px * boundsSizeX
                        )
                        val northeast = LatLng(
                            southwest.latitude + boundsSizeY,
                            southwest.longitude + boundsSizeX
                        )
                        val fieldLatLngBounds = LatLngBounds(southwest, northeast)

                        // A new cell gets a fresh GUID, the current user, year and layer, and
                        // empty sets for each shape kind.
                        mapArea = MapArea(
                            U.generateNewGUID(), currentUser.userId, currentUser.currentYear, currentLayerId, fieldLatLngBounds, px, py,
                            LinkedHashSet(), LinkedHashSet(), LinkedHashSet(), LinkedHashSet(), LinkedHashSet()
                        )
                        areasMap[mapArea.xy] = mapArea
                    }

                    // The sets hold a shape once even when several of its boxes reach the same
                    // cell; a shape of any other type still causes cells to be created but is
                    // stored in none of them.
                    when (shape) {
                        is Cropfield -> mapArea.cropfields.add(shape)
                        is Cadaster -> mapArea.cadasters.add(shape)
                        is GardeningField -> mapArea.gardeningFields.add(shape)
                        is GardeningSection -> mapArea.gardeningSections.add(shape)
                        is GardeningRow -> mapArea.gardeningRows.add(shape)
                        else -> {
                        }
                    }
                }
            }
        }
    }

    /**
     * Swaps an edited cropfield or cadaster into each cell that already holds a shape with the
     * same id, and saves each changed cell; other shape types are ignored and the lock is not
     * taken.
     */
    fun replaceShapeInAreas(shape: DrawableShape) {
        areas.forEach {
            when (shape) {
                is Cropfield -> {
                    // A cropfield is matched by comparing the stored shape's guid with the new
                    // shape's cropfieldId.
                    if (it.cropfields.removeIf { s -> s.guid == shape.cropfieldId }) {
                        it.cropfields.add(shape)
                        AppDb.getInstance().DAO().insertAreas(it)
                    }
                }
                is Cadaster -> {
                    if (it.cadasters.removeIf { s -> s.guid == shape.id }) {
                        it.cadasters.add(shape)
                        AppDb.getInstance().DAO().insertAreas(it)
                    }
                }
            }
        }
    }

    /**
     * Joins the cached bounds of all shape kinds, or returns null when the base kind (cropfields,
     * or gardening fields) has no bounds; the other kinds can only widen a base that is not null.
     */
    private fun getAllShapesBounds(): LatLngBounds? {
        var allShapesBounds: LatLngBounds?
        if (AgrohistoryApp.isGardening) {
            allShapesBounds = AgrohistoryApp.objectsCache.gardeningFieldsBounds
            allShapesBounds?.let {
                // Including both corners of a box makes the result cover that whole box.
                AgrohistoryApp.objectsCache.gardeningSectionsBounds?.also { b ->
                    allShapesBounds = allShapesBounds!!
                        .including(b.southwest)
                        .including(b.northeast)
                }
                AgrohistoryApp.objectsCache.gardeningRowsBounds?.also { b ->
                    allShapesBounds = allShapesBounds!!
                        .including(b.southwest)
                        .including(b.northeast)
                }
            }
        }
        else {
            allShapesBounds = AgrohistoryApp.objectsCache.cropfieldsBounds
            allShapesBounds?.let {
                AgrohistoryApp.objectsCache.cadastersBounds?.also { cb ->
                    allShapesBounds = allShapesBounds!!
                        .including(cb.southwest)
                        .including(cb.northeast)
                }
            }
        }
        return allShapesBounds
    }

    // Возвращает площадки заданных границ
    fun getAreasInBounds(bounds: LatLngBounds): Collection<MapArea> {
        // Holding the lock keeps createAreas from replacing the map or maxima while this method
        // reads them.
        synchronized(guard) {
            val areas = ArrayList<MapArea>()

            // With no base bounds there is no grid, so no cells can match.
            val allShapesBounds = getAllShapesBounds() ?: return emptyList()

            // Общие размеры
            val partX: Int = SphericalUtil.computeDistanceBetween(
                LatLng(
                    allShapesBounds.northeast.latitude,
                    allShapesBounds.southwest.longitude),
                allShapesBounds.northeast).roundToInt() / 5000 + 1
            // Same geometry as in createAreas, so these indices match the stored cells as long as
            // the cached bounds have not changed since then.
            val partY: Int = SphericalUtil.computeDistanceBetween(
                LatLng(
                    allShapesBounds.northeast.latitude,
                    allShapesBounds.southwest.longitude),
                allShapesBounds.southwest).roundToInt() / 5000 + 1
            val boundsSizeX: Double = abs(allShapesBounds.northeast.subtractLongitudeOf(allShapesBounds.southwest)) / partX
            val boundsSizeY: Double = abs(allShapesBounds.northeast.latitude - allShapesBounds.southwest.latitude) / partY

            // Start indices are clamped at 0 and end indices at maxX and maxY; a viewport edge
            // 0.05° west of the origin with 0.06° cells gives -0.83, which toInt makes 0, and a
            // viewport lying wholly outside the grid makes start exceed end, so the loops do not
            // run.
            val startX = ((bounds.southwest.subtractLongitudeOf(allShapesBounds.southwest)) / boundsSizeX).toInt().coerceAtLeast(0)
            val startY = ((bounds.southwest.latitude - allShapesBounds.southwest.latitude) / boundsSizeY).toInt().coerceAtLeast(0)
            val endX = ((bounds.northeast.subtractLongitudeOf(allShapesBounds.southwest)) / boundsSizeX).toInt().coerceAtMost(maxX)
            val endY = ((bounds.northeast.latitude - allShapesBounds.southwest.latitude) / boundsSizeY).toInt().coerceAtMost(maxY)

            // Cells that were never created, because no shape reached them, are skipped.
            for (px in startX..endX) {
                for (py in startY..endY) {
                    areasMap[MapArea.getXY(px, py)]?.also { areas.add(it) }
                }
            }
            return areas
        }
    }

    /**
     * Deletes the current user's stored cells for the current year before emptying memory, without
     * taking the lock; maxX and maxY keep their last values.
     */
    fun clear() {
        deleteAreasFromDb()
        areasList = LinkedList()
        areasMap.clear()
    }

    companion object {
        val TAG: String = MapAreas::class.java.simpleName

        /**
         * When forAllYears is set, every stored cell of the current user is deleted; otherwise
         * only those of the current year are deleted.
         */
        fun deleteAreasFromDb(forAllYears: Boolean = false) {
            val count = if (forAllYears)
                AppDb.getInstance().DAO().deleteAreas(AgrohistoryApp.currentUser.userId)
            else AppDb.getInstance().DAO().deleteAreas(
                AgrohistoryApp.currentUser.userId,
                AgrohistoryApp.currentUser.currentYear
            )
            // The DAO returns how many rows it deleted, and the message is logged only when that
            // count is above zero.
            if (count > 0) {
                Log.i(TAG, "$count areas deleted from DB")
            }
        }
    }
}
