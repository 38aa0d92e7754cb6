package ru.beltarel.agrohistory.obj

import java.time.ZoneId
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.util.safeParseOffsetDateTime

@Serializable
data class Comment(
    @SerialName("Id") val id: String,
    @SerialName("UserId") val authorId: String,
    @SerialName("FitoanalizId") val ownerId: String,
    @SerialName("Create") val dateTimeStr: String,
    @SerialName("Text") val text: String,
    @SerialName("ParentCommentId") val parentId: String?,
    @Transient override var syncStatus: Int = 0,
    @Transient override var syncError: String? = null,
    @Transient val entityType: Int = TYPE_FITAN_COMMENT,
    @Transient val title: String? =  null
) : java.io.Serializable, SyncableObject {
    companion object {
        const val TYPE_FITAN_COMMENT = 0
        const val TYPE_FIELD_NOTE = 1
    }

    /**
     * Declared in the body, so these stay outside equals, hashCode and copy.
     */
    @SerialName("IdModified")   var modifiedId = 0L
    @SerialName("IsDelete")     var isDeleted = false

    /**
     * Queried once on first read; later database changes are not seen.
     */
    val author: User? by lazy {
        AppDb.getInstance().DAO().loadUser(authorId)
    }

    val authorName by lazy { author?.formattedFullName ?: "?" }

    /**
     * Shown in the device's own time zone.
     */
    val dateTime by lazy {
        safeParseOffsetDateTime(dateTimeStr).atZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime()
    }

    val parentComment by lazy { if (parentId == null) null else AppDb.getInstance().DAO().loadComment(parentId) }

    fun isOutgoing() = authorId == AgrohistoryApp.currentUser.userId

    /**
     * The superclass call must come first, since the database write reads the syncStatus and
     * syncError it has just set.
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
     * Texts under 10 characters stay whole; longer ones keep the first 9 plus an ellipsis, so a
     * 12-character text shows as 10 characters.
     */
    val shortText by lazy {
        if (text.length < 10) text else "${text.substring(0, 9)}…"
    }
}
