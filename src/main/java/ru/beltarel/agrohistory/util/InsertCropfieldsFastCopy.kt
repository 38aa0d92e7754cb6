/*
 * Like insertCropfieldsFast, it spreads the list into varargs for a single insertCropfieldFast
 * call.
 */
package ru.beltarel.agrohistory.util

import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.obj.CropfieldFast

suspend fun insertCropfieldsFastCopy(fastCropfields: ArrayList<CropfieldFast>) {
    val dao = AppDb.getInstance().DAO()
    dao.insertCropfieldFast(*fastCropfields.toTypedArray())
}
