package ru.beltarel.agrohistory.obj

import java.io.File
import java.io.Serializable

data class FileInfo(
    val id: String,
    // идентификатор того, кому принадлежит файл (точка, участок, поле, коммент и т.п.)
    var owner: String,
    var localPath: String,
    var remotePath: String?,
    var dbStatus: Int,
    var description: String?,
    val fileSize: Long,
    var hash: String?,
    val copyrightText: String? = null,
    val copyrightLink: String? = null
): Serializable {
    /**
     * Only the local copy is checked; remotePath and dbStatus play no part.
     */
    fun fileExists(): Boolean {
        return File(localPath).exists()
    }

    companion object {
        /**
         * Values for dbStatus, which holds one at a time, so they must stay distinct.
         */
        const val DB_STATUS_AWAITING_SYNC = 0
        const val DB_STATUS_DELETED = 1
        const val DB_STATUS_SYNCED = 2
        const val DB_STATUS_PROCESSING = 3
        const val DB_STATUS_NEW = 4
    }
}
