/*
 * Room converter that stores a set of map shapes as their guids joined with ", ".
 */
package ru.beltarel.agrohistory.db

import androidx.room.TypeConverter

import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.frg.map.DrawableShape

class DrawableShapesToStringConverter {
    @TypeConverter
    fun drawableShapesToString(
        value: Set<DrawableShape>
    ): String = value.joinToString { it.guid }

    @TypeConverter
    fun stringToDrawableShapes(
        value: String
    ): Set<@JvmSuppressWildcards DrawableShape> = value.split(", ").mapNotNull {
        var shape: DrawableShape? =
            if (AgrohistoryApp.objectsCache.cropfieldListLoaded())
                AgrohistoryApp.objectsCache.getCropfield(it)
            else null
        if (shape == null && AgrohistoryApp.objectsCache.cadastersListLoaded())
            shape = AgrohistoryApp.objectsCache.getCadaster(it)
        if (shape == null && AgrohistoryApp.objectsCache.gardeningFieldsListLoaded())
            shape = AgrohistoryApp.objectsCache.getGardeningField(it)
        if (shape == null && AgrohistoryApp.objectsCache.gardeningSectionsListLoaded())
            shape = AgrohistoryApp.objectsCache.getGardeningSection(it)
        if (shape == null && AgrohistoryApp.objectsCache.gardeningRowsListLoaded())
            shape = AgrohistoryApp.objectsCache.getGardeningRow(it)
        shape
    }.toSet()
}
