/*
 * Holds an in-memory cache of lookup lists keyed by directory name, which loadFromDb builds for
 * the current client and getDirectory and findItem read. A load fetches the base map from the DAO,
 * may trim three directories depending on a user setting, and adds three detailed lists wrapping
 * seeds, fertilizers and soil protections. Readers get empty results until a load succeeds.
 * isLoaded becomes true only after every step finishes, and a later failed load does not reset it.
 */
package ru.beltarel.agrohistory.obj

import android.util.Log

import kotlin.jvm.JvmStatic

import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.db.AppDb

object Directory : ABase() {
    const val DIR_DISEASES: String = "DiseasesController"
    const val DIR_VERMIN: String = "VerminController"
    const val DIR_WEEDS: String = "WeedsController"
    const val DIR_DAMAGES: String = "_damages"
    const val DIR_STOCKS: String = "StocksController"
    const val FIELDS_CONTROLLER: String = "FieldsController"
    const val DIR_INVENTORY_REQUEST: String = "_inventoryRequest"
    const val DIR_SEEDS_FULL: String = "_seedsFull"
    const val DIR_FERTILIZER_FULL: String = "_fertilizersFull"
    const val DIR_PROTECTION_OF_SOIL_FULL: String = "_pppFull"
    const val TYPES_OPERATIONS: String = "TreatmentsSoilController"

    private var directoriesMap: MutableMap<String, MutableList<DirectoryItem>>? = null
    @JvmStatic
    var isLoaded: Boolean = false
        private set

    @JvmStatic
    fun loadFromDb() {
        // Failures are printed and the previous map is kept.
        val previous = directoriesMap
        try {
            directoriesMap = AppDb.getInstance().DAO().loadDirectoriesMap(AgrohistoryApp.currentUser.clientId)
            Log.i(Directory::class.java.canonicalName, "Directories map loaded")
            // When the setting is absent it defaults to false, so the trimming runs. A directory
            // missing from the map is stored back as an empty list.
            if (!AgrohistoryApp.currentUser.getSettingsItem("sync_standard_dictionary", false)) {
                // Drop the standard (client-less) entries
                directoriesMap?.put(DIR_DISEASES, (directoriesMap?.get(DIR_DISEASES)?.filter { it.clientId != "00000000-0000-0000-0000-000000000000" } ?: emptyList()).toMutableList())
                directoriesMap?.put(DIR_VERMIN, (directoriesMap?.get(DIR_VERMIN)?.filter { it.clientId != "00000000-0000-0000-0000-000000000000" } ?: emptyList()).toMutableList())
                directoriesMap?.put(DIR_WEEDS, (directoriesMap?.get(DIR_WEEDS)?.filter { it.clientId != "00000000-0000-0000-0000-000000000000" } ?: emptyList()).toMutableList())
            }

            // Fresh empty lists replace anything the DAO map held under these keys before they are
            // filled below.
            directoriesMap?.put(DIR_SEEDS_FULL, ArrayList())
            directoriesMap?.put(DIR_FERTILIZER_FULL, ArrayList())
            directoriesMap?.put(DIR_PROTECTION_OF_SOIL_FULL, ArrayList())

            val seeds = directoriesMap?.get(DIR_SEEDS_FULL)
            for (s in AgrohistoryApp.objectsCache.seedsList) {
                seeds?.add(DirectorySeedItem(s))
            }

            val fertilizers = directoriesMap?.get(DIR_FERTILIZER_FULL)
            for (fertilizer in AppDb.getInstance().DAO().loadFertilizers(AgrohistoryApp.currentUser.clientId)) {
                fertilizers?.add(DirectoryFertilizerItem(fertilizer))
            }

            val soils = directoriesMap?.get(DIR_PROTECTION_OF_SOIL_FULL)
            for (soil in AppDb.getInstance().DAO().loadSoilProtections(AgrohistoryApp.currentUser.clientId)) {
                soils?.add(DirectorySoilProtectionItem(soil))
            }

            isLoaded = true
        } catch (e: Exception) {
            directoriesMap = previous
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun getDirectory(dirType: String): List<DirectoryItem> {
        return directoriesMap?.get(dirType) ?: ArrayList()
    }

    @JvmStatic
    fun findItem(dirType: String, itemId: String): DirectoryItem? {
        // Linear scan: with duplicate ids the first match wins, and null is returned when nothing
        // is loaded, the key is missing or no id matches.
        return directoriesMap?.get(dirType)?.firstOrNull { it.id == itemId }
    }
}
