/*
 * Maps a Room view with a small subset of control_act columns, and resolves the author from the
 * app's user cache.
 */
package ru.beltarel.agrohistory.obj

import androidx.room.DatabaseView
import androidx.room.ColumnInfo
import androidx.room.Ignore

import ru.beltarel.agrohistory.AgrohistoryApp

@DatabaseView(value = ControlActLite.SQL_CREATE, viewName = "view_controlActLite")
data class ControlActLite (
    val id: String,
    @ColumnInfo(name = "layer_id") val layerId: String?,
    @ColumnInfo(name = "user_id") val userId: String,
    @ColumnInfo(name = "date_time") val dateTimeStr: String)
{
    /**
     * The lookup runs once, on first read, and gives null when userId is not in usersMap. Ignore
     * on the delegate stops Room from treating it as a column.
     */
    @delegate:Ignore val user: User? by lazy { AgrohistoryApp.objectsCache.usersMap[userId] }

    companion object {
        const val SQL_CREATE = "select id, layer_id, user_id, date_time from control_act"
        /**
         * Must match the viewName given above.
         */
        const val T = "view_controlActLite"
    }
}
