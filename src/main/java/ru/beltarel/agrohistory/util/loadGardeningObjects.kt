/*
 * Loads gardening trees, rows, sections and fields in that order, setting the progress message on
 * the main thread between stages. Any exception skips the remaining stages and is printed and
 * recorded in Crashlytics. The result is mapAreas on success or Unit from the catch.
 */
package ru.beltarel.agrohistory.util

import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.obj.MapProgress

suspend fun loadGardeningObjects(): Any =
    try {
        // Each stage gets its own callback from loadCallback().
        AgrohistoryApp.objectsCache.getGardeningTrees(loadCallback())
        withContext(Dispatchers.Main) {
            MapProgress.setMessage(AgrohistoryApp.getStringRes(R.string.row_list_loading_progress))
        }
        AgrohistoryApp.objectsCache.getGardeningRows(loadCallback())
        withContext(Dispatchers.Main) {
            MapProgress.setMessage(AgrohistoryApp.getStringRes(R.string.section_list_loading_progress))
        }
        AgrohistoryApp.objectsCache.getGardeningSections(loadCallback())
        withContext(Dispatchers.Main) {
            MapProgress.setMessage(AgrohistoryApp.getStringRes(R.string.cropfield_list_loading_progress))
        }
        AgrohistoryApp.objectsCache.getGardeningFields(loadCallback())
        // Read for its loading side effect, and it is also the function's return value.
        AgrohistoryApp.objectsCache.mapAreas
    } catch (e: Exception) {
        e.printStackTrace()
        FirebaseCrashlytics.getInstance().recordException(e)
    }
