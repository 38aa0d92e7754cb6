/*
 * Loads all crop fields with progress reporting, then switches the progress message and reads the
 * cadaster list and map areas so they get loaded. Exceptions are printed and recorded in
 * Crashlytics rather than thrown. The result is the mapAreas value on success, otherwise Unit from
 * a catch.
 */
package ru.beltarel.agrohistory.util

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.obj.MapProgress

suspend fun loadCropObjects(max: Ref.IntRef): Any =
    try {
        // This count sizes the extra share of the progress bar beyond the crop field total.
        val cadastersCount = AppDb.instance.DAO().countCadasters(
            AgrohistoryApp.currentUser.userId,
            AgrohistoryApp.currentUser.currentLayerAsSqlLike,
            AgrohistoryApp.currentUser.getSetupLayersList().size
        )
        Log.i("loadMapObjects()", "Cadasters count: $cadastersCount")
        // The callback's total writes the crop field total into max, so callers holding this Ref
        // see it afterwards.
        AgrohistoryApp.objectsCache.getCropfieldAllList(
            CropObjectsProgressCallback(max, cadastersCount)
        )
        withContext(Dispatchers.Main) {
            MapProgress.setMessage(AgrohistoryApp.getStringRes(R.string.cadaster_list_loading_progress))
        }
        // A separate try lets a cadaster or area failure be recorded without discarding the crop
        // fields already loaded.
        try {
            // accessed for its loading side effect
            AgrohistoryApp.objectsCache.cadasterList
            AgrohistoryApp.objectsCache.mapAreas
        } catch (e: Exception) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    } catch (e: Exception) {
        e.printStackTrace()
        FirebaseCrashlytics.getInstance().recordException(e)
    }
