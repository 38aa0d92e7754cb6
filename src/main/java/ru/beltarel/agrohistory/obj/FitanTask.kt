/*
 * Represents a field inspection task as both a Room row in fitan_task and a kotlinx-serialized
 * object whose JSON keys are set by SerialName. Date strings are parsed lazily. Author, performer
 * and template names are fetched through AppDb's DAO on first read and then cached in fields that
 * neither Room nor serialization keeps. Status changes go through setStatus, which flags the task
 * for sync and upserts the whole row, while setSyncStatus and deleteFromDb write straight to the
 * database. Equality and hashing use id alone.
 */
package ru.beltarel.agrohistory.obj

import androidx.room.Entity
import androidx.room.ColumnInfo
import androidx.room.PrimaryKey
import androidx.room.Ignore

import android.text.SpannableStringBuilder
import androidx.lifecycle.LiveData
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.util.toDateTimeString

@Serializable
@Entity(tableName = "fitan_task")
data class FitanTask (
    @SerialName("Id")
    @ColumnInfo(name = "task_id") @PrimaryKey val id: String,
    @SerialName("ClientId")
    @ColumnInfo(name = "task_client_id") val clientId: String,
    @SerialName("FieldId")
    @ColumnInfo(name = "feature_id") val fieldId: String,
    @SerialName("CreatedAt")
    @ColumnInfo(name = "task_created_at") val createdAtStr: String,
    @SerialName("Deadline")
    @ColumnInfo(name = "task_deadline") val deadLineStr: String,
    @SerialName("PerformingUser")
    @ColumnInfo(name = "task_performer") val performerId: String?,
    @SerialName("TaskAuthorUser")
    @ColumnInfo(name = "task_author") val authorId: String?,
    @SerialName("Description")
    @ColumnInfo(name = "task_description") val description: String?,
    @SerialName("Status")
    private @ColumnInfo(name = "task_status") var status: Int,
    @SerialName("InspectionTemplateId")
    @JvmField
    @ColumnInfo(name = "template_id") val templateId: String?,
    @SerialName("ShowOnlySelectedOptionsInFitoanaliz")
    @ColumnInfo(name = "task_is_show_only_selected") val showOnlySelected: Boolean,
    @SerialName("IsDisease")
    @ColumnInfo(name = "task_is_disease") val isDisease: Boolean,
    @SerialName("IsWeed")
    @ColumnInfo(name = "task_is_weed") val isWeed: Boolean,
    @SerialName("IsVermin")
    @ColumnInfo(name = "task_is_vermin") val isVermin: Boolean,
    @SerialName("CustomParameterIds")
    @ColumnInfo(name = "custom_parameter_ids") val customParameterIds: List<String>,
    @Transient
    override @ColumnInfo(name = "sync_status", defaultValue = "0") var syncStatus: Int = 0,
    @Transient
    override @ColumnInfo(name = "sync_error") var syncError: String? = null,
    @SerialName("IsDelete")
    @ColumnInfo(name = "is_deleted", defaultValue = "0") val isDeleted: Boolean
    ) : java.io.Serializable, SyncableObject {

    // Read from JSON but ignored by Room, so an instance built from a database row holds -1.
    @SerialName("ModifiedId")
    @Ignore val modifiedId: Long = -1L

    override fun getObjectId(): String =
        id

    @Transient
    @kotlin.jvm.Transient
    @Ignore private var authorNameCache: CharSequence? = null
    // Falls back to "?" when authorId is null or no user matches. The first result is cached, so
    // later edits to that user are not seen by this instance.
    val authorName: CharSequence get() = authorNameCache ?: (
        (if (authorId != null) AppDb.getInstance().DAO().loadUser(authorId)?.formattedFio else null) ?: "?"
    ).also { authorNameCache = it }

    @Transient
    @kotlin.jvm.Transient
    @Ignore private var authorAndDateCache: CharSequence? = null
    // Builds "name, date-time" from authorName and the locally converted createdAt, and caches the
    // result after the first read.
    val authorAndDate: CharSequence get() = authorAndDateCache ?: (
        SpannableStringBuilder("").append(authorName).append(", ").append(createdAt.toDateTimeString())
    ).also { authorAndDateCache = it }

    @Transient
    @kotlin.jvm.Transient
    @Ignore private var performerNameCache: CharSequence? = null
    val performerName: CharSequence get() = performerNameCache ?: (
        (if (performerId != null) AppDb.getInstance().DAO().loadUser(performerId)?.formattedFio else null) ?: "?"
    ).also { performerNameCache = it }

    // Returns null without running a query when templateId is null.
    @delegate:Ignore val template: FitanTemplate? by lazy {
        AppDb.getInstance().DAO().loadFitanTemplate(templateId ?: return@lazy null)
    }

    // Runs its own query instead of reading template, and uses the no_template string resource
    // when there is no id or no matching row.
    @delegate:Ignore val templateName: CharSequence by lazy {
        (if (templateId != null) AppDb.getInstance().DAO().loadFitanTemplate(templateId)?.formattedName else null) ?: AgrohistoryApp.getStringRes(R.string.no_template)
    }

    // createdAtStr must include a UTC offset. The instant is shifted to the device's default zone
    // before the offset is dropped, so the same string can show different times in different
    // zones. A malformed string throws on first read.
    @delegate:Ignore val createdAt: LocalDateTime by lazy {
        OffsetDateTime.parse(createdAtStr).atZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime()
    }

    // Parsed as a date-time without an offset, and only the date part is kept.
    @delegate:Ignore val deadLine: LocalDate by lazy {
        LocalDateTime.parse(deadLineStr).toLocalDate()
    }

    /**
     * This query is started whenever an instance is built, or on first read after Java
     * deserialization. It is left out of both serialization forms.
     */
    @Transient
    @kotlin.jvm.Transient
    @Ignore private var fitansCache: LiveData<List<Fitoanalyze>>? = AppDb.getInstance().DAO().loadFitanTaskFitans(id)
    // After Java deserialization the transient field is null, so this getter runs the query again
    // and stores the result.
    val fitans: LiveData<List<Fitoanalyze>> get() = fitansCache
        ?: AppDb.getInstance().DAO().loadFitanTaskFitans(id).also { fitansCache = it }

    // Filters by the signed-in user's clientId together with this task's customParameterIds.
    @delegate:Ignore val params by lazy { AppDb.getInstance().DAO().loadFitanParamsByIds(AgrohistoryApp.currentUser.clientId, customParameterIds) }

    fun getFieldName() : CharSequence {
        // Looks the field up in the in-memory objects cache by feature id and returns "?" when
        // nothing matches.
        return AgrohistoryApp.objectsCache.getCropfieldByFeatureId(fieldId)?.formattedName ?: "?"
    }

    // Only open or running tasks can be overdue. isBefore is strict, so a deadline of today is not
    // overdue yet.
    val isOverdue: Boolean get() {
        return (status == STATUS_OPEN || status == STATUS_RUNNING) && deadLine.isBefore(LocalDate.now())
    }

    fun getStatus() : Int {
        return status
    }

    fun setStatus(newStatus: Int) {
        // Setting the current status again does nothing, so nothing is written and no sync flag is
        // set.
        if (newStatus == status)
            return
        status = newStatus
        // Adds the 2 bit only when the 1 bit is clear, so a syncStatus that already has bit 1 set
        // keeps its value.
        if ((syncStatus and 1) == 0)
            syncStatus = syncStatus or 2
        AppDb.getInstance().DAO().upsertFitanTask (this)
    }

    override fun setSyncStatus(status: Int, error: String?) {
        // After the inherited method updates the fields, only id, syncStatus and syncError are
        // written, not the full row.
        super.setSyncStatus(status, error)
        AppDb.getInstance().DAO().setFitanTaskSyncStatus(id, syncStatus, syncError)
    }

    override fun deleteFromDb() {
        AppDb.getInstance().DAO().deleteFitanTask(this)
    }

    override fun equals(other: Any?): Boolean {
        // Tasks are equal whenever their ids match, even if other fields differ, which keeps
        // equals consistent with hashCode.
        if (this === other) return true
        if (other?.javaClass != javaClass) return false
        other as FitanTask
        if (id != other.id) return false
        return true
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

    companion object {
        const val STATUS_OPEN = 0
        const val STATUS_RUNNING = 1
        const val STATUS_CLOSED = 2

        fun pageEnabled(): Boolean {
            // A missing PageFitoanalysisTask right disables the page, and so does a value below 1.
            val r = AgrohistoryApp.currentUser.rights.get("PageFitoanalysisTask")
            return r != null && r.value >= 1
        }
    }
}
