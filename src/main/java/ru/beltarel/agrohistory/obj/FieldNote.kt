/*
 * Holds a field note that is exchanged as JSON under the serial names below, with sync status and
 * error kept only locally as transient fields. It is persisted as a Comment row: toComment and
 * fromComment convert between the two, and the sync and delete overrides act on that row through
 * the DAO.
 */
package ru.beltarel.agrohistory.obj

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import ru.beltarel.agrohistory.db.AppDb

/**
 * Neither conversion carries modifiedId or isDeleted, so a note rebuilt by fromComment always has
 * 0 and false.
 */
@Serializable
data class FieldNote(
    @SerialName("Id")
    val id: String,
    @SerialName("UserId")
    val authorId: String,
    @SerialName("CropFieldId")
    val cropFieldId: String,
    @SerialName("Date")
    val dateTimeStr: String,
    @SerialName("Text")
    val text: String,
    @SerialName("Title")
    val title: String,
    @SerialName("ModifiedId")
    val modifiedId: Long = 0,
    @SerialName("IsDeleted")
    val isDeleted: Boolean = false,
    @Transient
    override var syncStatus: Int = 0,
    @Transient
    override var syncError: String? = null
) : SyncableObject {
    // Field notes are stored as comments in the local database
    override fun setSyncStatus(syncStatus: Int, syncError: String?) {
        // The super call runs first, and the DAO then reads this.syncStatus and this.syncError, so
        // it stores the values as they stand after that call.
        super.setSyncStatus(syncStatus, syncError)
        AppDb.getInstance().DAO().setCommentSyncStatus(this.id, this.syncStatus, this.syncError)
    }

    override fun deleteFromDb() {
        AppDb.getInstance().DAO().deleteComment(this.toComment())
    }

    companion object{
        /**
         * The comment's ownerId becomes cropFieldId, and a null title becomes an empty string.
         */
        fun fromComment(comment: Comment): FieldNote{
            return FieldNote(
                comment.id,
                comment.authorId,
                comment.ownerId,
                comment.dateTimeStr,
                comment.text,
                comment.title ?: "",
                syncStatus = comment.syncStatus,
                syncError = comment.syncError
            )
        }
    }

    /**
     * The sixth argument is null and entityType is fixed at 1. Sync status and error are not
     * passed.
     */
    fun toComment(): Comment{
        return Comment(
            this.id,
            this.authorId,
            this.cropFieldId,
            this.dateTimeStr,
            this.text,
            null,
            entityType = 1,
            title = this.title
        )
    }

    override fun getObjectId(): String {
        return id
    }
}
