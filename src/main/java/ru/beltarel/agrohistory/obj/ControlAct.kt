/*
 * Models a control act as a Room row in control_act and as a JSON object for sync, with parameter
 * values, photos and videos carried beside it but not stored in its row. Each construction reads
 * the act's stored images from the database, and the init block stamps the act's id as owner on
 * any photos, videos and parameter values present at that point. Parameter values otherwise arrive
 * through loadParamValues, so media gathering and upload see them only after that call, while
 * deletion falls back to the database. Rights checks in the companion read the current user's
 * rights map, and deletion and sync-status changes write straight to the database through the
 * shared DAO.
 */
package ru.beltarel.agrohistory.obj

import androidx.room.Entity
import androidx.room.ColumnInfo
import androidx.room.PrimaryKey
import androidx.room.Ignore
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.TypeConverters
import ru.beltarel.agrohistory.db.QRSListToJsonConverter

import java.io.ObjectInputStream
import java.time.LocalDateTime
import java.time.OffsetDateTime
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.frg.map.DrawableShape
import ru.beltarel.agrohistory.util.ImageInfo
import ru.beltarel.agrohistory.util.ImageUtil
import ru.beltarel.agrohistory.util.U
import ru.beltarel.agrohistory.util.toCurrentOffsetDateTime

// Не предполагает информацию о заданиях, полигонах и пр., присущих Fitan
@Serializable
@Entity(tableName = "control_act", foreignKeys = [ForeignKey(entity = FitanTemplate::class, parentColumns = ["id"], childColumns = ["template_id"]), ForeignKey(entity = User::class, parentColumns = ["user_id"], childColumns = ["user_id"])], indices = [Index(value = ["template_id"], name = "idx_control_act_template_id"), Index(value = ["user_id"], name = "idx_control_act_user_id")])
data class ControlAct (
    @SerialName("Id") override @ColumnInfo(name = "id") @PrimaryKey val fitanId: String,
    @SerialName("LayerId") @ColumnInfo(name = "layer_id") val layerId: String?,
    @Transient @ColumnInfo(name = "client_id") val clientId: String = AgrohistoryApp.currentUser.clientId,
    @SerialName("UserId") override @ColumnInfo(name = "user_id") val userId: String,
    @SerialName("CreationDate") @JvmField @ColumnInfo(name = "date_time") val dateTimeStr: String,
    @SerialName("TemplateId") @JvmField @ColumnInfo(name = "template_id") val templateId: String?,
    @SerialName("TemplateVersion") @ColumnInfo(name = "template_version") val templateVersion: String? = null,
    @SerialName("Name") val name: String?,
    @SerialName("Comment") override val note: String?,
    @Transient override @ColumnInfo(name = "sync_status") var syncStatus: Int = 0,
    @Transient override @ColumnInfo(name = "sync_error") var syncError: String? = null,
    @SerialName("QrCodes") @ColumnInfo(name = "qr_codes") @field:TypeConverters(QRSListToJsonConverter::class) var qrList: MutableList<String>? = null,
) : BaseFitan() {
    // ParameterResult
    @SerialName("ParameterResults")
    @Ignore var paramValues = listOf<FitanParamValue>()
    // Not stored by Room; keeps -1 unless incoming JSON carries ModifiedId.
    @SerialName("ModifiedId") @JvmField @Ignore val modifiedId: Long = -1
    @SerialName("IsDeleted") @JvmField @Ignore var isDeleted = false

    // repeat
    @SerialName("Photos") override @Ignore var photos: ArrayList<OneImage>? = null
    @SerialName("Videos") override @Ignore var videos: ArrayList<OneVideo>? = null


    // Each check reads the current user's rights entry and compares its value with a threshold,
    // and a missing entry gives false; for example a ControlActs value of 6 passes readingEnabled
    // and addingEnabled but fails editingEnabled and deletingEnabled.
    companion object {
        fun pageEnabled() = AgrohistoryApp.currentUser.rights["PageControlActs"]?.let { it.value >= 1 } ?: false
        fun readingEnabled() = AgrohistoryApp.currentUser.rights["ControlActs"]?.let { it.value >= 2 } ?: false
        fun addingEnabled() = AgrohistoryApp.currentUser.rights["ControlActs"]?.let { it.value >= 4 } ?: false
        fun editingEnabled() = AgrohistoryApp.currentUser.rights["ControlActs"]?.let { it.value >= 8 } ?: false
        fun deletingEnabled() = AgrohistoryApp.currentUser.rights["ControlActs"]?.let { it.value >= 16 } ?: false

        const val MEDIA_SUBFOLDER = "control_acts"
    }


    // Initializers and init blocks run in declaration order, so this sees photos, videos and
    // paramValues as they stand once their initializers have run, and gives each item this act's
    // fitanId as owner.
    init {
        if (this.photos != null && (this.photos as ArrayList<OneImage>).isNotEmpty())
            (this.photos as ArrayList<OneImage>).forEach { it.ownerId = this.fitanId }
        if (this.videos != null && (this.videos as ArrayList<OneVideo>).isNotEmpty())
            (this.videos as ArrayList<OneVideo>).forEach { it.ownerId = this.fitanId }
        if (paramValues.isNotEmpty())
            paramValues.forEach { it.setOwner(this.fitanId) }
    }


    // Filled from the database by fitanId on every construction, so building an act costs a query.
    @Transient
    override @Ignore var images: ArrayList<ImageInfo> = ImageUtil.loadListFromDB(this.fitanId)
    // Java serialization hook: after the default field restore, images is reassigned from the
    // database, replacing whatever the stream held.
    private fun readObject(input: ObjectInputStream) {
        input.defaultReadObject()

        images = ImageUtil.loadListFromDB(fitanId)
    }

    // Queried on first access only and then cached; stays null when templateId is null.
    @Transient @delegate:Ignore val template by lazy { templateId?.let { AppDb.getInstance().DAO().loadFitanTemplate(it) } }

    // Tries dateTimeStr first as a date-time with offset, then as a local date-time moved to the
    // current offset; if both fail the stack trace is printed and fitanDate, the moment the object
    // was built, is used. Being lazy, it reads fitanDate only after construction, when that
    // property is already set.
    @Transient override @delegate:Ignore val creationDate: OffsetDateTime by lazy {
        var d: OffsetDateTime = fitanDate
        try {
            d = OffsetDateTime.parse(dateTimeStr)
        } catch (e: Exception) {
            // Пытаемся прочитать дату, как LocalDateTime
            try { d = LocalDateTime.parse(dateTimeStr).toCurrentOffsetDateTime() }
            catch (e: Exception) { e.printStackTrace() }
        }
        d
    }
    // These three lists are always empty for a control act, so allResults always yields an empty
    // array.
    @Transient override @Ignore val diseases = listOf<FitoanalyzeDiseaseItem>()
    @Transient override @Ignore val vermin = listOf<FitoanalyzeVerminItem>()
    @Transient override @Ignore val weeds = listOf<FitoanalyzeWeedItem>()
    @Transient override @Ignore val fitanDate: OffsetDateTime = OffsetDateTime.now()


    // Replaces paramValues with the rows stored for this act; media gathering and upload below
    // read this list, so call this first when the list must be complete.
    fun loadParamValues() { paramValues = AppDb.getInstance().DAO().loadFitanParamValues(fitanId) }

    // Collects the act's own media from the base class first, then each parameter value's in list
    // order; parameters not loaded contribute nothing.
    override fun getAllJsonMedia(): List<MediaFile> {
        val files = mutableListOf<MediaFile>()

        files.addAll(super.getAllJsonMedia()) // репейты

        // кастомные параметры
        paramValues.forEach { pV -> files.addAll(pV.getAllJsonMedia()) }

        return files
    }

    // Same order as getAllJsonMedia, for files held on the device.
    override fun getAllLocalMedia(): List<ImageInfo> {
        val files = mutableListOf<ImageInfo>()

        files.addAll(super.getAllLocalMedia()) // репейты

        // кастомные параметры
        paramValues.forEach { pV -> files.addAll(pV.getAllLocalMedia()) }

        return files
    }

    //
    // FitoanalyzeResultDb
    //
    override val allResults: Array<FitoanalyzeResultDbItem> get() {
        return (diseases.map { it.toDb() } +
                vermin.map { it.toDb() } +
                weeds.map { it.toDb() })
            .toTypedArray()
    }
    //
    // //FitoanalyzeResultDb
    //

    override fun setSyncStatus(status: Int, error: String?) {
        // The DAO receives syncStatus and syncError as they are after the base call, so that call
        // must come first.
        super.setSyncStatus(status, error)

        AppDb.getInstance().DAO().setControlActSyncStatus(this.fitanId, this.syncStatus, this.syncError)
    }

    // The act row goes first, then the parameter rows, then media files looked up by the act's id
    // and by each parameter's id as text.
    override fun deleteFromDb() {
        // ControlAct
        AppDb.getInstance().DAO().deleteControlAct(this)
        // ParameterResult
        val params = paramValues.ifEmpty { AppDb.getInstance().DAO().loadFitanParamValues(fitanId) }
        AppDb.getInstance().DAO().deleteFitanParamValues(fitanId)

        // удаляем локальные медиафайлы акта и всех его параметров
        ImageUtil.removeImageInfoList(ImageUtil.loadListFromDB(this.fitanId))
        // Parameter values were read before their rows were deleted, from the database when none
        // were passed in or loaded.
        params.forEach { pV ->
            ImageUtil.removeImageInfoList(ImageUtil.loadListFromDB(pV.id.toString()))
        }
    }

    // A fixed constant, not a column; with findField returning null, no field shape is attached to
    // the act.
    override val fieldId: String get() = "00000000-0000-0000-0000-000000000000"
    override fun getObjectId(): String = fitanId

    // Reads template, so the first call may run its database query.
    fun getParameters(getDeleted: Boolean) =
        Fitoanalyze.getParameters(this, null, template, getDeleted, null)

    protected override fun findField(): DrawableShape? = null

    // Sends the act's media, then each parameter value's; a true first element of the returned
    // pair counts as an error, yet sending continues with the rest.
    suspend fun uploadMediaFiles(callback: U.OnDownloadProgress): Boolean {
        var error = false

        if ((this.sendImagesData(callback, ignoreRestartedState = false)).first)
            error = true

        // кастомные параметры
        this.paramValues.forEach { chemicalCustomParamValue ->
            if ((chemicalCustomParamValue.sendImagesData(callback, ignoreRestartedState = false)).first)
                error = true
        }

        // True only when no send reported an error.
        return !error
    }
}
