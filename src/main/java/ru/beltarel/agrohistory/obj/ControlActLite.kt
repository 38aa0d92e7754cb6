package ru.beltarel.agrohistory.obj

import ru.beltarel.agrohistory.AgrohistoryApp

data class ControlActLite (
    val id: String,
    val layerId: String?,
    val userId: String,
    val dateTimeStr: String)
{
    /**
     * Looked up once, on first use. It stays null if the cache lacked userId at that moment.
     */
    val user: User? by lazy { AgrohistoryApp.objectsCache.usersMap[userId] }

    companion object {
        const val SQL_CREATE = "select id, layer_id, user_id, date_time from control_act"
        const val T = "view_controlActLite"
    }
}
