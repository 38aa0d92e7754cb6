/*
 * Pulls four kinds of gardening records (diseases, vermin, weeds and damages) from the server and
 * writes all of them through the same insertGardeningDisease call. Each kind runs the same loop in
 * turn. It pages by up to 100 records from that kind's stored cursor, stamps every record with a
 * type string for its kind, inserts the page, then advances that kind's cursor to the page's
 * highest modifiedId. The sections share the entityName, typeSince and counter variables, so each
 * section resets them before its loop.
 */
package ru.beltarel.agrohistory.net

import android.util.Log
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.obj.ABase
import ru.beltarel.agrohistory.obj.RunStatus

class SyncGardeningDiseases : ABase(), ServerSync.SyncPart {
    init {
        Name = AgrohistoryApp.getStringRes(R.string.sync_diseases_name)
    }

    /**
     * Sections run in a fixed order. A cancellation ends the current loop, and each later section
     * then skips its loop but still logs a count of zero.
     */
    override suspend fun run(ss: ServerSync): RunStatus {
        val log = TAG

        // Reassigned per section. The same key must be used both to read the cursor and to write
        // it inside that section's loop.
        var entityName = "gardening_disease"
        var httpCallAffected = 0

        //diseases
        var typeSince = AgrohistoryApp.currentUser.getModifiedId(entityName, true)
        if (!ss.syncIsCancelled()) {
            // Page through the server until it returns an empty batch
            while (true) {
                val arrBuf =
                    ServerSync.Companion.webApi.getGardeningDiseases(
                        modifiedId = typeSince,
                        limit = 100
                    )
                val arrList = arrBuf
                // An empty page ends paging; apart from cancellation, this is the only exit.
                if (arrList.isEmpty()) break
                // Every record in this section gets the same type value, which is the only field
                // this code sets differently across the four sections.
                arrBuf.forEach {
                    it.type = "DiseasesController"
                }
                AppDb.instance.DAO().insertGardeningDisease(*arrList.toTypedArray())
                httpCallAffected += arrList.size
                // Checked after the insert but before the cursor moves, so a cancelled page stays
                // stored while the cursor stays put and the page is requested again next time.
                if (ss.syncIsCancelled()) break
                // Example: a page with modifiedIds 12, 40 and 31 stores 40, and the next request
                // asks from 40.
                arrList.maxOf { data -> data.modifiedId }.let {
                    // Zero means no cursor for this entity is stored yet, so it is created with
                    // setModifiedId; later pages and later runs update it.
                    if (typeSince == 0L) {
                        ss.currentUser.setModifiedId(entityName, it, true)
                    } else {
                        ss.currentUser.updateModifiedId(entityName, it, true)
                    }
                    typeSince = it
                }
                if (ss.syncIsCancelled()) break
            }
        }
        Log.i(log, "ins/upd/del: $httpCallAffected")

        //vermins
        entityName = "gardening_vermin"
        // Reset so each section logs only its own count.
        httpCallAffected = 0
        // Reads this section's own cursor, which is why entityName is reassigned first; otherwise
        // the previous section's key would be used.
        typeSince = AgrohistoryApp.currentUser.getModifiedId(entityName, true)
        if (!ss.syncIsCancelled()) {
            while (true) {
                val arrBuf =
                    ServerSync.Companion.webApi.getGardeningVermin(modifiedId = typeSince, limit = 100)
                val arrList = arrBuf
                if (arrList.isEmpty()) break
                arrBuf.forEach {
                    it.type = "VerminController"
                }
                AppDb.instance.DAO().insertGardeningDisease(*arrList.toTypedArray())
                httpCallAffected += arrList.size
                if (ss.syncIsCancelled()) break
                arrList.maxOf { data -> data.modifiedId }.let {
                    if (typeSince == 0L) {
                        ss.currentUser.setModifiedId(entityName, it, true)
                    } else {
                        ss.currentUser.updateModifiedId(entityName, it, true)
                    }
                    typeSince = it
                }
                if (ss.syncIsCancelled()) break
            }
        }
        Log.i(log, "ins/upd/del: $httpCallAffected")

        //weeds
        entityName = "gardening_weed"
        httpCallAffected = 0
        typeSince = AgrohistoryApp.currentUser.getModifiedId(entityName, true)
        if (!ss.syncIsCancelled()) {
            while (true) {
                val arrBuf =
                    ServerSync.Companion.webApi.getGardeningWeeds(modifiedId = typeSince, limit = 100)
                val arrList = arrBuf
                if (arrList.isEmpty()) break
                arrBuf.forEach {
                    it.type = "WeedsController"
                }
                AppDb.instance.DAO().insertGardeningDisease(*arrList.toTypedArray())
                httpCallAffected += arrList.size
                if (ss.syncIsCancelled()) break
                arrList.maxOf { data -> data.modifiedId }.let {
                    if (typeSince == 0L) {
                        ss.currentUser.setModifiedId(entityName, it, true)
                    } else {
                        ss.currentUser.updateModifiedId(entityName, it, true)
                    }
                    typeSince = it
                }
                if (ss.syncIsCancelled()) break
            }
        }
        Log.i(log, "ins/upd/del: $httpCallAffected")

        //damages
        entityName = "gardening_damage"
        httpCallAffected = 0
        typeSince = AgrohistoryApp.currentUser.getModifiedId(entityName, true)
        if (!ss.syncIsCancelled()) {
            while (true) {
                val arrBuf =
                    ServerSync.Companion.webApi.getGardeningDamages(modifiedId = typeSince, limit = 100)
                val arrList = arrBuf
                if (arrList.isEmpty()) break
                arrBuf.forEach {
                    it.type = "_damages"
                }
                AppDb.instance.DAO().insertGardeningDisease(*arrList.toTypedArray())
                httpCallAffected += arrList.size
                if (ss.syncIsCancelled()) break
                arrList.maxOf { data -> data.modifiedId }.let {
                    if (typeSince == 0L) {
                        ss.currentUser.setModifiedId(entityName, it, true)
                    } else {
                        ss.currentUser.updateModifiedId(entityName, it, true)
                    }
                    typeSince = it
                }
                if (ss.syncIsCancelled()) break
            }
        }
        Log.i(log, "ins/upd/del: $httpCallAffected")

        // Always returns RunStatus(0, 0); the counts go only to the log.
        return RunStatus(0, 0)
    }

    companion object {
        /**
         * simpleName can be null, so TAG is nullable.
         */
        val TAG: String? = SyncGardeningDiseases::class.simpleName
    }
}
