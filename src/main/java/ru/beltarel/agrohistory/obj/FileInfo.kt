/*
 * Describes a file attached to an owner record, stored in the Room table file and implementing
 * java.io.Serializable. The primary key is the pair of file id and owner, so one file id can be
 * stored once per owner. Indices on local path and owner back lookups by either column.
 */
package ru.beltarel.agrohistory.obj

import androidx.room.Entity
import androidx.room.ColumnInfo
import androidx.room.Index

import java.io.File
import java.io.Serializable

@Entity(tableName = "file", primaryKeys = ["file_id", "file_owner"], indices = [Index(value = ["file_local_path"], name = "idx_file_local_path"), Index(value = ["file_owner"], name = "idx_file_owner")])
data class FileInfo(
    @ColumnInfo(name = "file_id") @JvmField val id: String,
    // идентификатор того, кому принадлежит файл (точка, участок, поле, коммент и т.п.)
    @ColumnInfo(name = "file_owner", defaultValue = "'00000000-0000-0000-0000-000000000000'") @JvmField var owner: String,
    @ColumnInfo(name = "file_local_path") @JvmField var localPath: String,
    @ColumnInfo(name = "file_remote_path") @JvmField var remotePath: String?,
    @ColumnInfo(name = "file_status", defaultValue = "2") @JvmField var dbStatus: Int,
    @ColumnInfo(name = "file_description") @JvmField var description: String?,
    @ColumnInfo(name = "file_size", defaultValue = "-1") @JvmField val fileSize: Long,
    @ColumnInfo(name = "file_hash") var hash: String?,
    @ColumnInfo(name = "file_copyright") val copyrightText: String? = null,
    @ColumnInfo(name = "file_copyright_link") val copyrightLink: String? = null
): Serializable {
    /**
     * Checks only the local copy at localPath; remotePath is not consulted.
     */
    fun fileExists(): Boolean {
        return File(localPath).exists()
    }

    /**
     * Codes for dbStatus. The column default of 2 equals DB_STATUS_SYNCED, while a missing
     * fileSize defaults to -1.
     */
    companion object {
        const val DB_STATUS_AWAITING_SYNC = 0
        const val DB_STATUS_DELETED = 1
        const val DB_STATUS_SYNCED = 2
        const val DB_STATUS_PROCESSING = 3
        const val DB_STATUS_NEW = 4
    }
}
