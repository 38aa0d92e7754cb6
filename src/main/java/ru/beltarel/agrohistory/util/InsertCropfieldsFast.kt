/*
 * Inserts every given CropfieldFast in one DAO call by spreading the list into varargs.
 */
package ru.beltarel.agrohistory.util

import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.obj.CropfieldFast

suspend fun insertCropfieldsFast(fastCropfields: ArrayList<CropfieldFast>) {
    val dao = AppDb.getInstance().DAO()
    dao.insertCropfieldFast(*fastCropfields.toTypedArray())
}
