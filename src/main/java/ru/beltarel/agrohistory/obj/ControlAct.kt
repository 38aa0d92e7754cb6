package ru.beltarel.agrohistory.obj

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
data class ControlAct (
    @SerialName("Id") override val fitanId: String,
    @SerialName("LayerId") val layerId: String?,
    @Transient val clientId: String = AgrohistoryApp.currentUser.clientId,
    @SerialName("UserId") override val userId: String,
    @SerialName("CreationDate") @JvmField val dateTimeStr: String,
    @SerialName("TemplateId") @JvmField val templateId: String?,
    @SerialName("TemplateVersion") val templateVersion: String? = null,
    @SerialName("Name") val name: String?,
    @SerialName("Comment") override val note: String?,
    @Transient override var syncStatus: Int = 0,
    @Transient override var syncError: String? = null,
    @SerialName("QrCodes") var qrList: MutableList<String>? = null,
) : BaseFitan() {
    // ParameterResult
    @SerialName("ParameterResults")
    var paramValues = listOf<FitanParamValue>()
    @SerialName("ModifiedId") @JvmField val modifiedId: Long = -1
    @SerialName("IsDeleted") @JvmField var isDeleted = false

    // repeat
    @SerialName("Photos") override var photos: ArrayList<OneImage>? = null
    @SerialName("Videos") override var videos: ArrayList<OneVideo>? = null


    companion object {
        /**
         * Each check passes when the stored right value is at least the threshold, and a missing
         * right means false. A value of 8 allows reading, adding and editing but not deleting.
         */
        fun pageEnabled() = AgrohistoryApp.currentUser.rights["PageControlActs"]?.let { it.value >= 1 } ?: false
        fun readingEnabled() = AgrohistoryApp.currentUser.rights["ControlActs"]?.let { it.value >= 2 } ?: false
        fun addingEnabled() = AgrohistoryApp.currentUser.rights["ControlActs"]?.let { it.value >= 4 } ?: false
        fun editingEnabled() = AgrohistoryApp.currentUser.rights["ControlActs"]?.let { it.value >= 8 } ?: false
        fun deletingEnabled() = AgrohistoryApp.currentUser.rights["ControlActs"]?.let { it.value >= 16 } ?: false

        const val MEDIA_SUBFOLDER = "control_acts"
    }


    init {
        if (this.photos != null && (this.photos as ArrayList<OneImage>).isNotEmpty())
            (this.photos as ArrayList<OneImage>).forEach { it.ownerId = this.fitanId }
        if (this.videos != null && (this.videos as ArrayList<OneVideo>).isNotEmpty())
            (this.videos as ArrayList<OneVideo>).forEach { it.ownerId = this.fitanId }
        if (this.photos != null && paramValues.isNotEmpty())
            paramValues.forEach { it.owner = this.fitanId }
    }


    @Transient
    override var images: ArrayList<ImageInfo> = ImageUtil.loadListFromDB(this.fitanId)
    /**
     * Java deserialization skips this class's initializers, so the image list is reloaded from the
     * database here.
     */
    private fun readObject(input: ObjectInputStream) {
        input.defaultReadObject()

        images = ImageUtil.loadListFromDB(fitanId)
    }

    /**
     * Loaded from the database once, on first access. It is null when templateId is null.
     */
    @Transient val template by lazy { templateId?.let { AppDb.getInstance().DAO().loadFitanTemplate(it) } }

    /**
     * If neither parse succeeds, this falls back to fitanDate, the moment this object was built. A
     * string without an offset is read as local time and given the current offset.
     */
    @Transient override val creationDate: OffsetDateTime by lazy {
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
    /**
     * These always stay empty, so getAllResults returns an empty array.
     */
    @Transient override val diseases = listOf<FitoanalyzeDiseaseItem>()
    @Transient override val vermin = listOf<FitoanalyzeVerminItem>()
    @Transient override val weeds = listOf<FitoanalyzeWeedItem>()
    @Transient override val fitanDate: OffsetDateTime = OffsetDateTime.now()


    fun loadParamValues() { paramValues = AppDb.getInstance().DAO().loadFitanParamValues(fitanId) }

    override fun getAllJsonMedia(): List<MediaFile> {
        val files = mutableListOf<MediaFile>()

        // Media from repeats come first, then media from the custom parameters.
        files.addAll(super.getAllJsonMedia()) // репейты

        // кастомные параметры
        paramValues.forEach { pV -> files.addAll(pV.getAllJsonMedia()) }

        return files
    }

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
    override fun getAllResults(): Array<FitoanalyzeResultDbItem> {
        return (diseases.map { it.toDb() } +
                vermin.map { it.toDb() } +
                weeds.map { it.toDb() })
            .toTypedArray()
    }
    //
    // //FitoanalyzeResultDb
    //

    override fun setSyncStatus(status: Int, error: String?) {
        // The parent call updates syncStatus and syncError first, and those values are then
        // written to the database.
        super.setSyncStatus(status, error)

        AppDb.getInstance().DAO().setControlActSyncStatus(this.fitanId, this.syncStatus, this.syncError)
    }

    override fun deleteFromDb() {
        // ControlAct
        AppDb.getInstance().DAO().deleteControlAct(this)
        // ParameterResult
        AppDb.getInstance().DAO().deleteFitanParamValues(fitanId)

        // удаляем локальные медиафайлы акта и всех его параметров
        ImageUtil.removeImageInfoList(ImageUtil.loadListFromDB(this.fitanId))
        // Parameter media are found through the in-memory paramValues. Call loadParamValues first,
        // or only the act's own media are removed.
        paramValues.forEach { pV ->
            ImageUtil.removeImageInfoList(ImageUtil.loadListFromDB(pV.id.toString()))
        }
    }

    override val fieldId: String get() = "00000000-0000-0000-0000-000000000000"
    override val objectId: String get() = fitanId

    fun getParameters(getDeleted: Boolean) =
        Fitoanalyze.getParameters(this, field = null, template, getDeleted, templateToVersion = null)

    protected override fun findField(): DrawableShape? = null

    suspend fun uploadMediaFiles(callback: U.OnDownloadProgress): Boolean {
        var error = false

        // A true first value means the upload failed. The remaining parameters are still attempted
        // after a failure.
        if ((this.sendImagesData(callback, ignoreRestartedState = false)).first)
            error = true

        // кастомные параметры
        this.paramValues.forEach { chemicalCustomParamValue ->
            if ((chemicalCustomParamValue.sendImagesData(callback, ignoreRestartedState = false)).first)
                error = true
        }

        // True only when the act and every parameter uploaded without error.
        return !error
    }
}
