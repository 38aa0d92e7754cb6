/*
 * A comment record that is both a JSON object exchanged with the server and a row in the Room
 * comment table, and that implements SyncableObject so sync code can update its status, delete it
 * and read its id. Derived values are computed lazily on first access. Author and parent comment
 * are looked up through AppDb, so reading them first runs a query.
 */
package ru.beltarel.agrohistory.obj

import androidx.room.Entity
import androidx.room.ColumnInfo
import androidx.room.PrimaryKey
import androidx.room.Ignore

import java.time.ZoneId
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.util.safeParseOffsetDateTime

/**
 * Transient fields are never read from or written to JSON but are still Room columns; entityType's
 * default matches its column default of 0.
 */
@Serializable
@Entity(tableName = "comment")
data class Comment(
    @SerialName("Id") @PrimaryKey val id: String,
    @JvmField @SerialName("UserId") @ColumnInfo(name = "author_id") val authorId: String,
    @SerialName("FitoanalizId") @ColumnInfo(name = "owner_id") val ownerId: String,
    @SerialName("Create") @ColumnInfo(name = "date_time") val dateTimeStr: String,
    @JvmField @SerialName("Text") val text: String,
    @SerialName("ParentCommentId") @ColumnInfo(name = "parent_id") val parentId: String?,
    @Transient override @ColumnInfo(name = "sync_status") var syncStatus: Int = 0,
    @Transient override @ColumnInfo(name = "sync_error") var syncError: String? = null,
    @JvmField @Transient @ColumnInfo(name = "entity_type", defaultValue = "0") val entityType: Int = TYPE_FITAN_COMMENT,
    @JvmField @Transient val title: String? =  null
) : java.io.Serializable, SyncableObject {
    companion object {
        const val TYPE_FITAN_COMMENT = 0
        const val TYPE_FIELD_NOTE = 1
    }

    /**
     * JSON-only values; Room ignores them, so a comment read from the database has 0 and false
     * here.
     */
    @SerialName("IdModified")   @Ignore var modifiedId = 0L
    @SerialName("IsDelete")     @Ignore var isDeleted = false

    @delegate:Ignore val author: User? by lazy {
        AppDb.getInstance().DAO().loadUser(authorId)
    }

    @delegate:Ignore val authorName by lazy { author?.formattedFullName ?: "?" }

    /**
     * Keeps the instant but shows it in the device zone, e.g. 10:00+00:00 becomes 13:00 on a
     * +03:00 device.
     */
    @delegate:Ignore val dateTime by lazy {
        safeParseOffsetDateTime(dateTimeStr).atZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime()
    }

    @delegate:Ignore val parentComment by lazy { if (parentId == null) null else AppDb.getInstance().DAO().loadComment(parentId) }

    fun isOutgoing() = authorId == AgrohistoryApp.currentUser.userId

    /**
     * The DAO receives the fields as they stand after the super call, so that call must run first.
     */
    override fun setSyncStatus(status: Int, error: String?) {
        super.setSyncStatus(status, error)
        AppDb.getInstance().DAO().setCommentSyncStatus(id, syncStatus, syncError)
    }

    override fun deleteFromDb() {
        AppDb.getInstance().DAO().deleteComment(this)
    }

    override fun getObjectId() = id

    /**
     * Texts of 10 or more characters keep their first 9 characters plus an ellipsis.
     */
    @delegate:Ignore val shortText by lazy {
        if (text.length < 10) text else "${text.substring(0, 9)}…"
    }
}
