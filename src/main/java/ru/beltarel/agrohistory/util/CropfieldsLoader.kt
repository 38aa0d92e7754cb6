/*
 * Loads the current user's crop fields and gardening fields, sections, rows and trees from the
 * local database and returns each list together with map bounds that cover the loaded shapes. Crop
 * fields are read in two passes. First, serialized copies come from cropfield_fast. Then the
 * remaining rows are read from cropfield with joins, and those rows are passed to
 * saveCropfieldsFast, whose Job is kept in fastSaverJob. While that Job is active, the next crop
 * field load skips cropfield_fast and reads everything from cropfield. Every loader reports
 * through U.OnProgressCallback, sends exceptions to Crashlytics and returns whatever it collected
 * before a failure.
 */
package ru.beltarel.agrohistory.util

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import androidx.core.util.Pair
import com.google.android.gms.maps.model.LatLngBounds
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlin.math.roundToInt
import kotlinx.coroutines.Job
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.db.DbHelper
import ru.beltarel.agrohistory.db.T
import ru.beltarel.agrohistory.obj.Cropfield
import ru.beltarel.agrohistory.obj.GardeningField
import ru.beltarel.agrohistory.obj.GardeningRow
import ru.beltarel.agrohistory.obj.GardeningSection
import ru.beltarel.agrohistory.obj.GardeningTree

object CropfieldsLoader {
    private const val TAG = "CropfieldsLoader"
    /**
     * Holds the Job returned by the last saveCropfieldsFast call; each slow pass replaces it.
     * While it is active, loadCropfieldAllList treats cropfield_fast as dirty and loads every row
     * from the cropfield table.
     */
    private var fastSaverJob: Job? = null

    @JvmStatic
    fun loadCropfieldAllList(onProgressCallback: U.OnProgressCallback?,
            cropfieldId: String?): Pair<MutableList<Cropfield>?, LatLngBounds?> {
        val currentUser = AgrohistoryApp.currentUser
        var cropfieldsSlowLoadCount = 0
        var cropfieldsCount = 0
        if (cropfieldId == null) {
            Log.i(TAG, "Cropfields loading start. Year: ${currentUser.currentYear}")
        } else {
            Log.i(TAG, "Reloading cropfield. ID: $cropfieldId")
        }
        var list: ArrayList<Cropfield> = ArrayList()
        var bounds: LatLngBounds? = null
        try {
            var cursor: Cursor
            var sql: String
            val args: ArrayList<String?> = ArrayList<String?>()
            var isbounds: Boolean = false
            // set when the progress callback asks to stop loading
            var cancelled = false
            if (cropfieldId == null)
            {
                // The full count of matching cropfield rows serves as the expected total. The fast
                // pass then reduces it to the number of rows still missing from cropfield_fast.
                cropfieldsSlowLoadCount = getSlowLoadCount()
            }
            else
            {
                // A single-field reload expects at most one row, so one row is left for the slow
                // pass unless the fast table returns it.
                cropfieldsSlowLoadCount = 1
            }
            val db: SQLiteDatabase = DbHelper.getInstance().getWritableDatabase()
            args.clear()
            args.add(currentUser.clientId)
            args.add(currentUser.currentYear.toString())
            // allowedFeatures is bound twice, once for each placeholder in "(? = '' or ',' || ? ||
            // ...)". An empty value turns the feature filter off; otherwise feature_id must be one
            // whole item of its comma-separated list.
            args.add(currentUser.allowedFeatures)
            args.add(currentUser.allowedFeatures)
            // With no particular layer selected, the query takes every layer bound to the user in
            // binding_layers; otherwise it takes only the current layer. The argument is appended
            // in the same order as its placeholder.
            if (!currentUser.particularLayerSelected()) {
                sql = "select cropfield_binary from cropfield_fast a where a.client_id = ? and a.year = ? and (? = '' or ',' || ? || ',' like '%,' || a.feature_id || ',%') and cropfield_layer_id in (select user_layer_id from binding_layers where user_id = ?) "
                args.add(currentUser.userId)
            } else {
                sql = "select cropfield_binary from cropfield_fast a where a.client_id = ? and a.year = ? and (? = '' or ',' || ? || ',' like '%,' || a.feature_id || ',%') and cropfield_layer_id = ? "
                args.add(currentUser.currentLayerId)
            }
            if (cropfieldId != null)
            {
                // The id filter goes last, so its argument must be added after the layer argument
                // to line up with the placeholders.
                sql += "and cropfield_id = ? "
                args.add(cropfieldId)
            }
            // The progress callback starts at 0 before any query runs. Its return value is ignored
            // here.
            onProgressCallback?.progress(0)
            // One builder gathers corners from both the fast and slow passes, so the final bounds
            // cover every qualifying field from either source.
            val bld: LatLngBounds.Builder = LatLngBounds.builder()
            // while the fast table is still being saved, its contents can't be trusted
            val fastTableDirty = fastSaverJob != null && fastSaverJob!!.isActive
            if (fastTableDirty)
            {
                Log.i(TAG, "Cropfields fast table is dirty. Using slow load. Count: $cropfieldsSlowLoadCount")
                // In the dirty case every row comes from the slow pass, so the total is the full
                // count. The list stays the empty one created above.
                cropfieldsCount = cropfieldsSlowLoadCount
                onProgressCallback?.total(cropfieldsCount)
            }
            else
            {
                try {
                    cursor = db.rawQuery(sql, args.toTypedArray())
                    cursor.use { cursor ->
                        Log.i(TAG, "Fast load count: " + cursor.getCount())
                        cropfieldsCount = cursor.getCount()
                        // Example: 120 matching fields and 100 fast rows leave 20 for the slow
                        // pass, for a total of 120. For a single reload that finds its row here,
                        // the slow count drops from 1 to 0 and the slow pass is skipped.
                        cropfieldsSlowLoadCount -= cursor.getCount()
                        // If cropfield_fast returns more rows than the count from cropfield, the
                        // slow count is clamped to 0, the slow pass does not run, and the total
                        // equals the fast row count.
                        if (cropfieldsSlowLoadCount < 0) cropfieldsSlowLoadCount = 0
                        Log.i(TAG, "Slow load count: " + cropfieldsSlowLoadCount)
                        cropfieldsCount += cropfieldsSlowLoadCount
                        // The list is replaced with one sized for the whole expected total, so the
                        // slow rows appended later fit without growing.
                        list = ArrayList(cropfieldsCount)
                        onProgressCallback?.total(cropfieldsCount)
                        if (cursor.moveToFirst()) {
                            do {
                                val cropfieldBin: ByteArray = cursor.getBlob(0)
                                // Each blob is deserialized into a Cropfield, without joining the
                                // directory and variety tables.
                                val v: Cropfield = Cropfield.restoreFromBytes(cropfieldBin)
                                val bnd: LatLngBounds? = v.boundaries
                                list.add(v)
                                // Only full loads add to the bounds, and only for fields that are
                                // true polygons with boundaries and are neither deleted nor
                                // inactive. Those fields are still added to the list.
                                if (cropfieldId == null &&
                                    v.shapeIsTruePolygon() &&
                                    bnd != null &&
                                    !v.isDeleted &&
                                    !v.isNotActive
                                ) {
                                    bld.include(bnd.southwest)
                                    bld.include(bnd.northeast)
                                    isbounds = true
                                }
                                if (onProgressCallback != null) {
                                    val cropfieldProgress = cropfieldsCount.toFloat()
                                    val position = cursor.position.toFloat()
                                    // The position is zero-based. Example: a total of 120 at
                                    // position 30 gives 30 / 120 * 100 = 25.
                                    val percent = (position / cropfieldProgress * 100).roundToInt()
                                    // A true return from progress stops the fast pass. The
                                    // cancelled flag then keeps the slow pass from running, and
                                    // only the fast rows read so far are returned.
                                    if (onProgressCallback.progress(percent)) {
                                        cancelled = true
                                        break
                                    }
                                }
                            } while (cursor.moveToNext())
                        }
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                    // On any read or deserialization error, all cropfield_fast rows for this
                    // client are deleted, for every year. The caller gets (null, null). Once that
                    // delete succeeds, the next load finds no fast rows and reads everything from
                    // cropfield.
                    FirebaseCrashlytics.getInstance().recordException(e)
                    Log.w(TAG, "Error loading from cropfield_fast. cropfield_fast will be cleared.")
                    DbHelper.getInstance().getWritableDatabase()
                        .delete(T.cropfield_fast.toString(), "client_id = ?", arrayOf(currentUser.clientId))
                    return Pair<MutableList<Cropfield>?, LatLngBounds?>(null, null)
                }
            }
            // The slow pass runs only when rows are still missing and the user has not cancelled.
            if (cropfieldsSlowLoadCount != 0 && !cancelled) {
                args.clear()
                // When the fast table was read, the subquery excludes ids that cropfield_fast
                // already holds for this client and year, so no field appears twice in the list.
                if (!fastTableDirty) {
                    args.add(currentUser.clientId)
                    args.add(currentUser.currentYear.toString())
                    args.add(currentUser.allowedFeatures)
                    args.add(currentUser.allowedFeatures)
                    args.add(currentUser.clientId)
                    args.add(currentUser.currentYear.toString())
                    // The query left-joins directory for the culture name and variety for the
                    // variety name, so fields without a culture or variety still load, with null
                    // names.
                    sql = "select a.cropfield_id, a.feature_id, a.cropfield_name, a.cropfield_square, a.cropfield_fact_square, a.cropfield_date_sowing, a.culture_id, c.dir_name as culture_name, a.variety_id, v.variety_name, a.cropfield_index_ndvi, a.cropfield_is_new, a.cropfield_shape, a.cropfield_shape_color, a.cropfield_aho_points, a.cropfield_layer_id, a.cropfield_center_point, a.cropfield_boundaries, a.cropfield_productivity, a.cropfield_fact_productivity, a.cropfield_region_id, a.seed_id, a.cropfield_date_sowing_end, a.cropfield_date_harvesting_start, a.cropfield_date_harvesting, a.fixed_id, a.current, a.cut_rate, a.sync_status, a.sync_error, a.irrigation, a.reclamation_mode, a.fact_productivity_from_weighing, a.comment, a.is_deleted, a.is_not_active, a.techmap_ids from cropfield a left outer join directory c on a.culture_id = c.dir_id left outer join variety v on a.variety_id = v.variety_id where a.client_id = ? and a.year = ? and (? = '' or ',' || ? || ',' like '%,' || a.feature_id || ',%') and a.cropfield_id not in (select cropfield_id from cropfield_fast where client_id = ? and year = ?) "
                } else {
                    args.add(currentUser.clientId)
                    args.add(currentUser.currentYear.toString())
                    args.add(currentUser.allowedFeatures)
                    args.add(currentUser.allowedFeatures)
                    // The dirty path has no exclusion subquery because nothing was read from
                    // cropfield_fast.
                    sql = "select a.cropfield_id, a.feature_id, a.cropfield_name, a.cropfield_square, a.cropfield_fact_square, a.cropfield_date_sowing, a.culture_id, c.dir_name as culture_name, a.variety_id, v.variety_name, a.cropfield_index_ndvi, a.cropfield_is_new, a.cropfield_shape, a.cropfield_shape_color, a.cropfield_aho_points, a.cropfield_layer_id, a.cropfield_center_point, a.cropfield_boundaries, a.cropfield_productivity, a.cropfield_fact_productivity, a.cropfield_region_id, a.seed_id, a.cropfield_date_sowing_end, a.cropfield_date_harvesting_start, a.cropfield_date_harvesting, a.fixed_id, a.current, a.cut_rate, a.sync_status, a.sync_error, a.irrigation, a.reclamation_mode, a.fact_productivity_from_weighing, a.comment, a.is_deleted, a.is_not_active, a.techmap_ids from cropfield a left join directory c on a.culture_id = c.dir_id left join variety v on a.variety_id = v.variety_id where a.client_id = ? and a.year = ? and (? = '' or ',' || ? || ',' like '%,' || a.feature_id || ',%') "
                }
                if (!currentUser.particularLayerSelected()) {
                    args.add(currentUser.userId)
                    // The layer clause is appended after the base query, so its argument follows
                    // the four base arguments in the dirty case and the six in the clean case.
                    sql += "and cropfield_layer_id in (select user_layer_id from binding_layers where user_id = ?) "
                } else {
                    args.add(currentUser.currentLayerId)
                    sql += "and cropfield_layer_id = ? "
                }
                if (cropfieldId != null) {
                    sql += "and a.cropfield_id = ? "
                    args.add(cropfieldId)
                }
                // Sorting by name applies only to the slow rows. They are appended after the fast
                // rows, which keep the order of the fast-table query.
                sql += " order by cropfield_name"
                val cftemp: ArrayList<Cropfield> = ArrayList<Cropfield>(cropfieldsSlowLoadCount)
                cursor = db.rawQuery(sql, args.toTypedArray())
                cursor.use { cursor ->
                    if (cursor.moveToFirst()) {
                        do {
                            // Each Cropfield is built straight from the current cursor row of the
                            // column list above.
                            val v: Cropfield = Cropfield(cursor)
                            val bnd: LatLngBounds? = v.boundaries
                            cftemp.add(v)
                            if (cropfieldId == null &&
                                v.shapeIsTruePolygon() &&
                                bnd != null &&
                                !v.isDeleted &&
                                !v.isNotActive
                            ) {
                                bld.include(bnd.southwest)
                                bld.include(bnd.northeast)
                                isbounds = true
                            }
                            if (onProgressCallback != null) {
                                val cropfieldProgress = cropfieldsCount.toFloat()
                                // Slow-pass progress continues from where the fast pass stopped.
                                // Example: a total of 120 with 20 slow rows gives an offset of
                                // 100, so position 5 reports 105 / 120 * 100 = 87.5, which rounds
                                // to 88.
                                val position = (cursor.position + cropfieldsCount - cropfieldsSlowLoadCount).toFloat()
                                val percent = (position / cropfieldProgress * 100).roundToInt()
                                if (onProgressCallback.progress(percent)) {
                                    // Breaking here does not set cancelled. The rows read so far
                                    // are still added to the result and passed to
                                    // saveCropfieldsFast.
                                    break
                                }
                            }
                        } while (cursor.moveToNext())
                    }
                    // Bounds cover the qualifying fields from both passes. They stay null for
                    // single reloads and when no field qualified.
                    bounds = if (cropfieldId == null && isbounds) bld.build() else null
                    Log.i(TAG, "Cropfields loading OK! count=" + cursor.count)
                }
                list.addAll(cftemp)
                onProgressCallback?.progress(100)
                // Only the rows read in this slow pass are handed on. The returned Job replaces
                // the previous reference, so later loads check this newest save.
                fastSaverJob = saveCropfieldsFast(cftemp)
                return Pair<MutableList<Cropfield>?, LatLngBounds?>(list, bounds)
            }
            // This line is reached when no slow pass was needed or the fast pass was cancelled,
            // and bounds come from the fast rows alone.
            bounds = if (cropfieldId == null && isbounds) bld.build() else null
            onProgressCallback?.progress(100)
        } catch (e: java.lang.Exception) {
            // Exceptions outside the fast-table read end here. The method then returns the list
            // and bounds gathered so far, and bounds may still be null.
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        return Pair<MutableList<Cropfield>?, LatLngBounds?>(list, bounds)
    }

    /**
     * Counts the cropfield rows that match the same client, year, feature and layer filters as the
     * loading queries, without excluding cached ids. Any exception is logged and the method
     * returns 0, which leaves the slow pass with no rows to load.
     */
    private fun getSlowLoadCount() : Int
    {
        val currentUser = AgrohistoryApp.currentUser
        var sql : String

        val db = DbHelper.getInstance().getWritableDatabase()
        val args = ArrayList<String?>()
        args.add(currentUser.clientId)
        args.add(currentUser.currentYear.toString())
        args.add(currentUser.allowedFeatures)
        args.add(currentUser.allowedFeatures)
        if (currentUser.particularLayerSelected()) {
            args.add(currentUser.currentLayerId)
            sql = "select count(*) from cropfield a where a.client_id = ? and a.year = ? and (? = '' or ',' || ? || ',' like '%,' || a.feature_id || ',%') and cropfield_layer_id = ? "
        } else {
            args.add(currentUser.userId)
            sql = "select count(*) from cropfield a where a.client_id = ? and a.year = ? and (? = '' or ',' || ? || ',' like '%,' || a.feature_id || ',%') and cropfield_layer_id in (select user_layer_id from binding_layers where user_id = ?) "
        }
        try
        {
            val cursor = db.rawQuery(sql, args.toTypedArray())
            cursor.use { cursor ->
                if (cursor.count == 0) throw Exception("Couldn't get items count from cropfield tables")
                cursor.moveToFirst()
                // The count is the first and only column of the first row.
                return cursor.getInt(0);
            }
        }
        catch (e : java.lang.Exception)
        {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        return 0;
    }

    @JvmStatic
    fun loadGardeningFields(onProgressCallback: U.OnProgressCallback?) : Pair<List<GardeningField>, LatLngBounds?> {
        val list: MutableList<GardeningField> = ArrayList<GardeningField>()
        val currentUser = AgrohistoryApp.currentUser
        val bld = LatLngBounds.builder()
        var bounds: LatLngBounds? = null
        var isbounds = false

        try {
            AppDb.getInstance().DAO().loadGardeningFields(currentUser.clientId,
                    currentUser.userId,
                    currentUser.currentLayerAsSqlLike).use { cursor ->
                        onProgressCallback?.total(cursor.count)
                        while (cursor.moveToNext()) {
                            val gf = GardeningField(
                                    cursor.getString(0),
                                    cursor.getString(1),
                                    cursor.getString(2),
                                    cursor.getString(3),
                                    cursor.getString(4),
                                    cursor.getDouble(5),
                                    cursor.getInt(6) != 0
                            )
                            list.add(gf)
                            val tb: LatLngBounds? = gf.totalBoundaries
                            // Fields without totalBoundaries are still listed but add nothing to
                            // the bounds.
                            if (tb != null) {
                                bld.include(tb.southwest)
                                bld.include(tb.northeast)
                                isbounds = true
                            }
                            onProgressCallback?.progress(cursor.position)
                        }
                    }
            Log.i(TAG, "Gardening fields loading OK! count: " + list.size)
        } catch (e: Exception) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        // Bounds stay null when no field had boundaries or the query failed before any was found.
        bounds = if (isbounds) bld.build() else bounds

        return Pair(list, bounds)
    }

    @JvmStatic
    fun loadGardeningSections(onProgressCallback: U.OnProgressCallback?) : Pair<List<GardeningSection>,LatLngBounds?> {
        val list: MutableList<GardeningSection> = ArrayList<GardeningSection>()
        val currentUser = AgrohistoryApp.currentUser
        val bld = LatLngBounds.builder()
        var bounds: LatLngBounds? = null
        var isbounds = false

        try {
            AppDb.getInstance().DAO().loadGardeningSections(currentUser.clientId,
                    currentUser.userId,
                    currentUser.currentLayerAsSqlLike).use { cursor ->
                onProgressCallback?.total(cursor.count)
                while (cursor.moveToNext()) {
                    val section = GardeningSection(
                            cursor.getString(0),
                            cursor.getString(1),
                            cursor.getString(2),
                            cursor.getString(3),
                            cursor.getString(4),
                            cursor.getDouble(5),
                            cursor.getString(6),
                            if (cursor.isNull(7)) null else cursor.getInt(7),
                            cursor.getInt(8).toBoolean(),
                            cursor.getDouble(9),
                            cursor.getDouble(10),
                            if (cursor.isNull(11)) null else cursor.getString(11),
                            cursor.getString(12)
                    )
                    list.add(section)
                    val tb: LatLngBounds? = section.totalBoundaries
                    if (tb != null) {
                        bld.include(tb.southwest)
                        bld.include(tb.northeast)
                        isbounds = true
                    }
                    onProgressCallback?.progress(cursor.position)
                }
            }
            val sectionsToUpdate = ArrayList<GardeningSection>()
            list.forEach {section ->
                val mostExpectedVarietyId = section.findPrevalentVariety()?.id ?: "00000000-0000-0000-0000-000000000000"
                if (section.prevalentVariety != mostExpectedVarietyId) {
                    section.prevalentVariety = mostExpectedVarietyId
                    sectionsToUpdate.add(section)
                }
            }
            val dao = AppDb.getInstance().DAO()
            // Only changed sections are upserted, and the array is empty when nothing changed. If
            // the upsert throws, the sections already read and their bounds are still returned.
            dao.upsertGardeningSection(*sectionsToUpdate.toTypedArray())
            Log.i(TAG, "Gardening sections loading OK! count: " + list.size)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        bounds = if (isbounds) bld.build() else bounds

        return Pair(list, bounds)
    }

    @JvmStatic
    fun loadGardeningRows(onProgressCallback: U.OnProgressCallback?) : Pair<List<GardeningRow>,LatLngBounds?> {
        val list: MutableList<GardeningRow> = ArrayList<GardeningRow>()
        val currentUser = AgrohistoryApp.currentUser
        val bld = LatLngBounds.builder()
        var bounds: LatLngBounds? = null
        var isbounds = false

        try {
            AppDb.getInstance().DAO().loadGardeningRows(currentUser.clientId,
                    currentUser.userId,
                    currentUser.currentLayerAsSqlLike).use { cursor ->
                onProgressCallback?.total(cursor.count)
                while (cursor.moveToNext()) {
                    val row = GardeningRow(
                            cursor.getString(0),
                            "",
                            "",
                            cursor.getString(3),
                            cursor.getString(4),
                            cursor.getDouble(5),
                            cursor.getString(6),
                            cursor.getInt(7),
                            cursor.getDouble(8)
                    )
                    list.add(row)
                    val tb: LatLngBounds? = row.totalBoundaries
                    if (tb != null) {
                        bld.include(tb.southwest)
                        bld.include(tb.northeast)
                        isbounds = true
                    }
                    onProgressCallback?.progress(cursor.position)
                }
            }
            Log.i(TAG, "Gardening rows loading OK! count: " + list.size)
        } catch (e: Exception) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        bounds = if (isbounds) bld.build() else bounds

        return Pair(list, bounds)
    }

    @JvmStatic
    fun loadGardeningTrees(onProgressCallback: U.OnProgressCallback?) : Pair<List<GardeningTree>,LatLngBounds?> {
        val list: MutableList<GardeningTree> = ArrayList<GardeningTree>()
        val currentUser = AgrohistoryApp.currentUser
        try {
            val seasonEnd : LocalDate = if (currentUser.currentSeason.endDate.isAfter(LocalDate.now()))
                    LocalDate.now()
                else
                    currentUser.currentSeason.endDate
            AppDb.getInstance().DAO().loadActualGardeningTrees(currentUser.clientId,
                    currentUser.userId,
                    currentUser.currentLayerAsSqlLike,
                    seasonEnd.format(DateTimeFormatter.ISO_DATE)).use { cursor ->
                onProgressCallback?.total(cursor.count)
                while (cursor.moveToNext()) {
                    val tree = GardeningTree(
                            "",
                            "",
                            "",
                            cursor.getString(0),
                            "",
                            "",
                            if (cursor.isNull(1)) null else cursor.getString(1),
                            "",
                            "",
                            ""
                    )
                    list.add(tree)
                    // Progress again reports the row index, not a percentage.
                    onProgressCallback?.progress(cursor.position)
                }
            }
            Log.i(TAG, "Gardening trees loading OK! count: " + list.size)
        } catch (e: Exception) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        // Trees contribute no bounds, so the second value of the returned pair is always null.
        var bounds: LatLngBounds? = null

        return Pair(list, bounds)
    }
}
