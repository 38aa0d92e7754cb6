/*
 * Models one field inspection: a Room row in table "fitan" that is also exchanged as JSON through
 * kotlinx.serialization. Constructing an instance always queries the database for its disease,
 * vermin and weed items, and it loads local images when no photos came with it. Lazy properties
 * parse the dates and fetch the task and template once per instance. The media, result, upload and
 * delete methods each cover the inspection itself and then every child item. The companion filters
 * custom parameters against a task and template, and it checks the current user's rights.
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

import java.io.IOException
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
import ru.beltarel.agrohistory.util.safeParseOffsetDateTime
import ru.beltarel.agrohistory.util.toCurrentOffsetDateTime
import ru.beltarel.agrohistory.util.toDateString

/**
 * The foreign key makes deleting a FitanTask set task_id to null here instead of deleting the
 * inspection, and the named index serves lookups by task_id.
 */
@Serializable
@Entity(tableName = "fitan", foreignKeys = [ForeignKey(entity = FitanTask::class, parentColumns = ["task_id"], childColumns = ["task_id"], onDelete = ForeignKey.SET_NULL)], indices = [Index(value = ["task_id"], name = "idx_fitan_task_id")])
data class Fitoanalyze (
    @SerialName("Id") override @ColumnInfo(name = "fitan_id") @PrimaryKey val fitanId: String,
    @Transient @ColumnInfo(name = "client_id") val clientId: String = AgrohistoryApp.currentUser.clientId,
    @SerialName ("FieldId") @JvmField @ColumnInfo(name = "feature_id") val featureId: String?,
    @SerialName("UserId") override @ColumnInfo(name = "fitan_user") val userId: String?,
    @SerialName("Date") @JvmField @ColumnInfo(name = "fitan_dt") val dateStr: String?,
    @SerialName("CreationDate") @ColumnInfo(name = "creation_date") val creationDateStr: String, // дата создания осмотра на смартфоне, независимая от проставляемой юзером
    @SerialName("Coordinates") @JvmField @ColumnInfo(name = "fitan_coordinates") val coordinates: Array<GeoCoord>?,
    @SerialName("Comment") override @ColumnInfo(name = "fitan_comment") val note: String?,
    @SerialName("TaskId") @JvmField @ColumnInfo(name = "task_id") val taskId: String?,
    @SerialName("Experienced") @JvmField @ColumnInfo(name = "fitan_experimental") val experimental: Boolean, // true если выполнен в опытной операции
    @SerialName("InspectionTemplateId") @JvmField @ColumnInfo(name = "template_id") val templateId: String?,
    @SerialName("InspectionTemplateVersion") @ColumnInfo(name = "template_version") val templateVersion: String? = null,
    @SerialName("OperationId") @JvmField @ColumnInfo(name = "operation_id") val operationId: String?,
    @Transient override @ColumnInfo(name = "sync_status", defaultValue = "0") var syncStatus: Int = 0,
    @Transient override @ColumnInfo(name = "sync_error") var syncError: String? = null,
    @SerialName("IsDelete") @ColumnInfo(name = "is_deleted") val isDeleted: Boolean = false,
    @SerialName("LocationAccuracy") @JvmField @ColumnInfo(name = "location_accuracy", defaultValue = "-1") val locationAccuracy: Int,
    @SerialName("CropPileId") @JvmField @ColumnInfo(name = "crop_pile_id") val cropPileId: String?,
    @SerialName("QrCodes") @ColumnInfo(name = "qr_codes") @field:TypeConverters(QRSListToJsonConverter::class) var qrList: List<String>? = null,
) : BaseFitan() {

    // Room ignores this list. It is filled from JSON or by loadParamValues, and on an instance
    // built from a Room row it stays empty until loadParamValues runs.
    @SerialName("CustomParameterResults")
    @Ignore var paramValues: List<FitanParamValue> = emptyList()

    // It defaults to -1 and is never reassigned here, so only a deserialized payload can carry
    // another value.
    @SerialName ("ModifiedId")
    @JvmField
    @Ignore val modifiedId: Long = -1

    @SerialName("Photos") override @Ignore var photos: ArrayList<OneImage>? = null
    @SerialName("Videos") override @Ignore var videos: ArrayList<OneVideo>? = null

    // never null, but may be empty
    @SerialName("Diseases") override @Ignore val diseases: List<FitoanalyzeDiseaseItem> = AppDb.instance.DAO().loadFitanDiseases(fitanId).map { FitoanalyzeDiseaseItem.fromDb(it) }
    // Like diseases, this uses fitanId at construction, so the child ids stay in memory after
    // deleteFromDb has removed their rows, and the image cleanup depends on that.
    @SerialName("Vermins") override @Ignore val vermin: List<FitoanalyzeVerminItem> = AppDb.instance.DAO().loadFitanVermin(fitanId).map { FitoanalyzeVerminItem.fromDb(it) }
    @SerialName("Weeds") override @Ignore val weeds: List<FitoanalyzeWeedItem> = AppDb.instance.DAO().loadFitanWeeds(fitanId).map { FitoanalyzeWeedItem.fromDb(it) }

    // It is excluded from both JSON and Java serialization, so init assigns it and readObject
    // assigns it again after Java deserialization.
    @Transient @kotlin.jvm.Transient override lateinit @Ignore var images: ArrayList<ImageInfo>

    override @delegate:Ignore val fitanDate: OffsetDateTime by lazy { safeParseOffsetDateTime(dateStr) }
    override @delegate:Ignore val creationDate: OffsetDateTime by lazy {
        try {
            // дата ожидается как OffsetDateTime в формате ISO8601,
            // иначе пробуем разобрать её как LocalDateTime без оффсета
            OffsetDateTime.parse(creationDateStr)
        } catch (_: Exception) {
            // When both parses fail, the stack trace is printed and the user-set fitanDate stands
            // in for the creation date.
            try {
                creationDateStr.let {
                    // A string with no offset, such as one ending at seconds with no zone, is read
                    // as local time and given the current offset.
                    LocalDateTime.parse(it).toCurrentOffsetDateTime()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                fitanDate
            }
        }
    }
    // Both lookups run once per instance and return null when the id is null, so later database
    // changes are not seen by the same object.
    @delegate:Ignore val template: FitanTemplate? by lazy { templateId?.let { AppDb.instance.DAO().loadFitanTemplate(it) } }
    @delegate:Ignore val task: FitanTask? by lazy { taskId?.let { AppDb.instance.DAO().loadFitanTask(it) } }

    // The result has the form "date - user - \"field\"", with "?" in place of a user or fieldObj
    // that is null.
    @delegate:Ignore val name: String by lazy {
        buildString {
            append(fitanDate.toDateString())
            append(" - ")
            append(user?.nameAndSurname() ?: "?")
            append(" - \"")
            append(fieldObj?.title ?: "?")
            append("\"")
        }
    }

    // This block runs after the property initializers above it, so the disease, vermin and weed
    // lists are already loaded here.
    init {
        // A non-null photos list means the data came with its media, so images starts empty and
        // the owners are stamped instead. Without photos, the saved local images for this id are
        // read.
        images = if (photos == null) ImageUtil.loadListFromDB(fitanId) else arrayListOf()
        photos?.forEach { it.ownerId = fitanId }
        videos?.forEach { it.ownerId = fitanId }
        paramValues.forEach { it.setOwner(fitanId) }
    }

    // A null featureId maps to the all-zero UUID string, so callers such as findField always get a
    // non-null id.
    override val fieldId: String
        get() = featureId ?: "00000000-0000-0000-0000-000000000000"

    // It replaces the list wholesale and does not call setOwner on the loaded values, unlike init.
    fun loadParamValues() {
        paramValues = AppDb.instance.DAO().loadFitanParamValues(fitanId)
    }

    // The inspection's own media comes first, then diseases, vermin, weeds and parameter values,
    // in that order.
    override fun getAllJsonMedia(): List<MediaFile> = arrayListOf<MediaFile>().also {
        it.addAll(super.getAllJsonMedia())
        diseases.forEach { dis -> it.addAll(dis.getAllJsonMedia()) }
        vermin.forEach { vrm -> it.addAll(vrm.getAllJsonMedia()) }
        weeds.forEach { wed -> it.addAll(wed.getAllJsonMedia()) }
        paramValues.forEach { param -> it.addAll(param.getAllJsonMedia()) }
    }

    override fun getAllLocalMedia(): List<ImageInfo> = arrayListOf<ImageInfo>().also {
        it.addAll(super.getAllLocalMedia())
        diseases.forEach { dis -> it.addAll(dis.getAllLocalMedia()) }
        vermin.forEach { vrm -> it.addAll(vrm.getAllLocalMedia()) }
        weeds.forEach { wed -> it.addAll(wed.getAllLocalMedia()) }
        paramValues.forEach { param -> it.addAll(param.getAllLocalMedia()) }
    }

    // Only diseases, vermin and weeds are turned into result rows, in that order. Parameter values
    // are stored through their own DAO calls.
    override val allResults: Array<FitoanalyzeResultDbItem> get() =
        (diseases.map { it.toDb() } + vermin.map { it.toDb() } + weeds.map { it.toDb() }).toTypedArray()

    // площадь поля берется из фактической площади поля осмотра, если оно есть
    val inventoryRequest: InventoryRequest? get() =
        AppDb.instance.DAO().loadInventoryRequestForFitan(fitanId)?.apply {
            // The area is 0.0 when the field is not a Cropfield or has no factSquare. Each read
            // queries the database and returns a fresh object.
            fieldSquare = ((fieldObj as? Cropfield)?.factSquare) ?: 0.0
        }

    override fun setSyncStatus(status: Int, error: String?) {
        super.setSyncStatus(status, error)
        // The stored fields are persisted, not the arguments, so whatever super kept is exactly
        // what reaches the database.
        AppDb.instance.DAO().setFitanSyncStatus(fitanId, syncStatus, syncError)
    }

    @Throws(IOException::class)
    override fun deleteFromDb() {
        // Result and parameter rows go before the inspection row. Images are removed afterwards,
        // by id, from lists read at construction or captured just below.
        AppDb.instance.DAO().deleteFitanResults(fitanId)
        val params = paramValues.ifEmpty { AppDb.instance.DAO().loadFitanParamValues(fitanId) }
        AppDb.instance.DAO().deleteFitanParamValues(fitanId)
        AppDb.instance.DAO().deleteFitan(this)
        // удаляем сохраненные изображения осмотра и всех его составляющих
        ImageUtil.removeImageInfoList(ImageUtil.loadListFromDB(fitanId))
        diseases.forEach { ImageUtil.removeImageInfoList(ImageUtil.loadListFromDB(it.id.toString())) }
        vermin.forEach { ImageUtil.removeImageInfoList(ImageUtil.loadListFromDB(it.id.toString())) }
        weeds.forEach { ImageUtil.removeImageInfoList(ImageUtil.loadListFromDB(it.id.toString())) }
        // Parameter values were read before their rows were deleted, from the database when none
        // were passed in or loaded.
        params.forEach {  ImageUtil.removeImageInfoList(ImageUtil.loadListFromDB(it.id.toString())) }
    }

    @Throws(IOException::class, ClassNotFoundException::class)
    private fun readObject(ois: ObjectInputStream) {
        ois.defaultReadObject()
        images = ImageUtil.loadListFromDB(fitanId)
    }

    override fun findField(): DrawableShape? =
        AgrohistoryApp.objectsCache.getCropfieldByFeatureId(fieldId)

    override fun getObjectId(): String = fitanId

    // returns true if none of the uploads failed
    @Throws(IOException::class)
    suspend fun uploadMediaFiles(callback: U.OnDownloadProgress): Boolean {
        // Each upload call sits on the left of ||, so every item is still attempted after a
        // failure. For example, if the first call fails (true) and the next succeeds, false ||
        // true keeps the result true, and the method returns false. Only the inspection's own
        // upload ignores the restarted state.
        var anyFails = super.sendImagesData(callback, removeFiles = true, ignoreRestartedState = true).first
        diseases.forEach { anyFails = it.sendImagesData(callback, removeFiles = true).first || anyFails }
        vermin.forEach { anyFails = it.sendImagesData(callback, removeFiles = true).first || anyFails }
        weeds.forEach { anyFails = it.sendImagesData(callback, removeFiles = true).first || anyFails }
        // Parameter media is uploaded without removing the local files, while the inspection and
        // child item files are removed.
        paramValues.forEach { anyFails = it.sendImagesData(callback, removeFiles = false).first || anyFails }
        return !anyFails
    }

    // фото болезней, вредителей и сорняков помечаются типом и связью и переносятся в общий список фото осмотра
    fun rearrangeMediaFiles() {
        // Photo types are 1 for diseases, 2 for vermin and 3 for weeds, each linked to its item
        // id. Nothing is appended when the inspection's photos is null, and calling the method
        // twice appends the same photos twice.
        diseases.forEach {
            it.photos?.forEach { image ->
                image.photoType = 1
                image.typedRelation = it.id.toString()
            }
            it.photos?.let { photos?.addAll(it) }
        }
        vermin.forEach {
            it.photos?.forEach { image ->
                image.photoType = 2
                image.typedRelation = it.id.toString()
            }
            it.photos?.let { photos?.addAll(it) }
        }
        weeds.forEach {
            it.photos?.forEach { image ->
                image.photoType = 3
                image.typedRelation = it.id.toString()
            }
            it.photos?.let { photos?.addAll(it) }
        }
    }

    // This passes the lazily loaded task and template and no preloaded list, so the parameters are
    // always read from the database.
    fun getParameters(getDeleted: Boolean): List<FitanParamWithValue> =
        Companion.getParameters(this, task, template, getDeleted, null)

    companion object {

        const val FITAN_MEDIA_SUBFOLDER = "fitan"
        
        fun getParameters(
            fitan: BaseFitan?, task: FitanTask?, template: FitanTemplate?,
            getDeleted: Boolean, preloadedParams: List<FitanParamWithValue>?
        ): List<FitanParamWithValue> {
            // When fitan is null, the all-zero id is passed, so the query returns parameters
            // without values for this inspection.
            val params = preloadedParams ?: AppDb.instance.DAO().loadFitanParamsWithValues(
                AgrohistoryApp.currentUser.clientId, fitan?.fitanId ?: "00000000-0000-0000-0000-000000000000"
            )
            // An id is kept when the template is absent or lists it, and also when there is no
            // task, the task lists it, or the task does not restrict to its selection.
            fun hasParam(id: String) =
                (template?.customParameterIds?.contains(id) ?: true) && (task == null || task.customParameterIds.contains(id) || !task.showOnlySelected)
            return params.filter { hasParam(it.id) && (getDeleted || !it.isDeleted) }
                .onEach {
                    // This mutates the shared items: a parameter is marked necessary if the task
                    // lists it or the template requires it.
                    it.isNecessary = task?.customParameterIds?.contains(it.id) == true ||
                        template?.requiredParameterIds?.contains(it.id) == true
                }.let { allParams ->
                    template?.let { allParams.associateBy { it.id }.let {
                        // With a template, the output follows the template's id order and drops
                        // ids missing from the filtered list. For example, template [b, a] with
                        // filtered a, b gives b, a. Without a template, the filtered order is
                        // kept.
                        template.customParameterIds.mapNotNull { id -> it[id] } } } ?: allParams
                }
        }

        fun getParamByFixedId(params: List<FitanParamWithValue>?, fixedId: Int): FitanParamWithValue? =
            params?.firstOrNull { it.fixedId == fixedId }

        // The rights checks compare with >= against 1, 2, 4, 8 and 16, so a higher value grants
        // every lower level. A value of 8 allows reading, adding and editing but not deleting, and
        // a missing key denies access.
        fun pageEnabled() =
            AgrohistoryApp.currentUser.rights["PageFitoanaliz"]
                ?.let { it.value >= 1 } ?: false

        fun readingEnabled() =
            AgrohistoryApp.currentUser.rights["Fitoanaliz"]
                ?.let { it.value >= 2 } ?: false

        fun addingEnabled() =
            AgrohistoryApp.currentUser.rights["Fitoanaliz"]
                ?.let { it.value >= 4 } ?: false

        fun editingEnabled() =
            AgrohistoryApp.currentUser.rights["Fitoanaliz"]
                ?.let { it.value >= 8 } ?: false

        fun deletingEnabled() =
            AgrohistoryApp.currentUser.rights["Fitoanaliz"]
                ?.let { it.value >= 16 } ?: false

        fun dateChangeEnabled() =
            AgrohistoryApp.currentUser.rights["ChangingInspectionDate"]
                ?.let { it.value >= 1 } ?: false

        // It returns true, meaning only the user's own inspections, when the right is missing or
        // its value is 0.
        fun accessOnlyMine() =
            AgrohistoryApp.currentUser.rights["AccessToAnothersInspections"]
                ?.let { it.value == 0 } ?: true
    }
}
