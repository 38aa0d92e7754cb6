package ru.beltarel.agrohistory.obj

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
data class FitanTask (
    @SerialName("Id")
    val id: String,
    @SerialName("ClientId")
    val clientId: String,
    @SerialName("FieldId")
    val fieldId: String,
    @SerialName("CreatedAt")
    val createdAtStr: String,
    @SerialName("Deadline")
    val deadLineStr: String,
    @SerialName("PerformingUser")
    val performerId: String?,
    @SerialName("TaskAuthorUser")
    val authorId: String?,
    @SerialName("Description")
    val description: String?,
    @SerialName("Status")
    private var status: Int,
    @SerialName("InspectionTemplateId")
    @JvmField
    val templateId: String?,
    @SerialName("ShowOnlySelectedOptionsInFitoanaliz")
    val showOnlySelected: Boolean,
    @SerialName("IsDisease")
    val isDisease: Boolean,
    @SerialName("IsWeed")
    val isWeed: Boolean,
    @SerialName("IsVermin")
    val isVermin: Boolean,
    @SerialName("CustomParameterIds")
    val customParameterIds: List<String>,
    @Transient
    override var syncStatus: Int = 0,
    @Transient
    override var syncError: String? = null,
    @SerialName("IsDelete")
    val isDeleted: Boolean
    ) : java.io.Serializable, SyncableObject {

    /**
     * This is -1 when the input has no ModifiedId.
     */
    @SerialName("ModifiedId")
    val modifiedId: Long = -1L

    override val objectId: String
        get() = id

    @delegate:kotlin.jvm.Transient
    val authorName: CharSequence by lazy {
        (if (authorId != null) AppDb.getInstance().DAO().loadUser(authorId)?.formattedFio else null) ?: "?"
    }

    @delegate:kotlin.jvm.Transient
    val authorAndDate: CharSequence by lazy {
        SpannableStringBuilder("").append(authorName).append(", ").append(createdAt.toDateTimeString())
    }

    @delegate:kotlin.jvm.Transient
    val performerName: CharSequence by lazy {
        (if (performerId != null) AppDb.getInstance().DAO().loadUser(performerId)?.formattedFio else null) ?: "?"
    }

    val template: FitanTemplate? by lazy {
        AppDb.getInstance().DAO().loadFitanTemplate(templateId ?: return@lazy null)
    }

    val templateName: CharSequence by lazy {
        (if (templateId != null) AppDb.getInstance().DAO().loadFitanTemplate(templateId)?.formattedName else null) ?: AgrohistoryApp.getStringRes(R.string.no_template)
    }

    val createdAt: LocalDateTime by lazy {
        // The offset in the string is kept and the time is shifted into the device zone, e.g.
        // 10:00+03:00 reads as 07:00 on a device set to UTC.
        OffsetDateTime.parse(createdAtStr).atZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime()
    }

    val deadLine: LocalDate by lazy {
        // The deadline string carries no offset, and its time of day is dropped.
        LocalDateTime.parse(deadLineStr).toLocalDate()
    }

    /**
     * This query is started whenever an instance is built, including by deserialization. It is
     * left out of both serialization forms.
     */
    @Transient
    @kotlin.jvm.Transient
    val fitans: LiveData<List<Fitoanalyze>> = AppDb.getInstance().DAO().loadFitanTaskFitans(id)

    val params by lazy { AppDb.getInstance().DAO().loadFitanParamsByIds(AgrohistoryApp.currentUser.clientId, customParameterIds) }

    fun getFieldName() : CharSequence {
        return AgrohistoryApp.objectsCache.getCropfieldByFeatureId(fieldId)?.formattedName ?: "?"
    }

    fun isOverdue() : Boolean {
        // Only open or running tasks can be overdue. A deadline of today is not overdue until the
        // next day.
        return (status == STATUS_OPEN || status == STATUS_RUNNING) && deadLine.isBefore(LocalDate.now())
    }

    fun getStatus() : Int {
        return status
    }

    fun setStatus(newStatus: Int) {
        // Setting the same status returns here, so syncStatus stays as it is and nothing is
        // written.
        if (newStatus == status)
            return
        status = newStatus
        // Bit 2 is added only while bit 1 is clear. The row is saved either way.
        if ((syncStatus and 1) == 0)
            syncStatus = syncStatus or 2
        AppDb.getInstance().DAO().upsertFitanTask (this)
    }

    override fun setSyncStatus(status: Int, error: String?) {
        super.setSyncStatus(status, error)
        AppDb.getInstance().DAO().setFitanTaskSyncStatus(id, syncStatus, syncError)
    }

    override fun deleteFromDb() {
        AppDb.getInstance().DAO().deleteFitanTask(this)
    }

    /**
     * Equality and hash use only id, so copies with a different status compare equal.
     */
    override fun equals(other: Any?): Boolean {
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
            // A missing rights entry disables the page.
            val r = AgrohistoryApp.currentUser.rights.get("PageFitoanalysisTask")
            return r != null && r.value >= 1
        }
    }
}
