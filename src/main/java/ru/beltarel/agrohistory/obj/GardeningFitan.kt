/*
 * A Room entity and kotlinx-serialization model for one garden phyto-analysis record, linked to a
 * row, section, field and user, and removed by cascade when any of those parents is deleted. When
 * an instance is built, it loads its image list and its disease, vermin, weed and damage items
 * from the database by its own id, and its init block sets its id as the owner of its photos and
 * videos. allResults flattens the four item lists back into result rows, and the media methods
 * walk the record plus every item to upload or download files. Companion functions gate the screen
 * and each action by the current user's rights level.
 */
package ru.beltarel.agrohistory.obj

import androidx.room.Entity
import androidx.room.ColumnInfo
import androidx.room.PrimaryKey
import androidx.room.Ignore
import androidx.room.ForeignKey
import androidx.room.Index

import java.io.IOException
import java.io.ObjectInputStream
import java.time.OffsetDateTime
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.commons.CompoundGuid
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.frg.map.DrawableShape
import ru.beltarel.agrohistory.util.ImageInfo
import ru.beltarel.agrohistory.util.ImageUtil
import ru.beltarel.agrohistory.util.U
import ru.beltarel.agrohistory.util.downloadAndSaveImages
import ru.beltarel.agrohistory.util.safeParseOffsetDateTime

//Фитоанализ сада
@Serializable
@Entity(tableName = "gardening_fitan", foreignKeys = [ForeignKey(entity = GardeningRow::class, parentColumns = ["id"], childColumns = ["row_id"], onDelete = ForeignKey.CASCADE), ForeignKey(entity = GardeningSection::class, parentColumns = ["id"], childColumns = ["section_id"], onDelete = ForeignKey.CASCADE), ForeignKey(entity = GardeningField::class, parentColumns = ["id"], childColumns = ["field_id"], onDelete = ForeignKey.CASCADE), ForeignKey(entity = User::class, parentColumns = ["user_id"], childColumns = ["user_id"], onDelete = ForeignKey.CASCADE)], indices = [Index(value = ["row_id"], name = "idx_gardening_fitan_row_id"), Index(value = ["section_id"], name = "idx_gardening_fitan_section_id"), Index(value = ["field_id"], name = "idx_gardening_fitan_field_id"), Index(value = ["user_id"], name = "idx_gardening_fitan_user_id")])
data class GardeningFitan (
    @SerialName("Id")
    override @ColumnInfo(name = "id") @PrimaryKey val fitanId: String,
    @SerialName("UserId")
    override @ColumnInfo(name = "user_id") val userId: String,
    @Transient
    @JvmField
    @ColumnInfo(name = "client_id") val clientId: String = AgrohistoryApp.currentUser.clientId,
    @SerialName("LayerId")
    @JvmField
    @ColumnInfo(name = "layer_id") val layerId: String,
    @SerialName("TreeFieldId")
    @JvmField
    @ColumnInfo(name = "field_id") val gardeningFieldId: String,
    @SerialName("TreeSectionId")
    @JvmField
    @ColumnInfo(name = "section_id") val sectionId: String,
    @SerialName("TreeRowId")
    @JvmField
    @ColumnInfo(name = "row_id") val rowId: String,
    @SerialName("TreeRowPart")
    @JvmField
    @ColumnInfo(name = "row_part") val rowPart: Int,
    @SerialName("TreeCount")
    @JvmField
    @ColumnInfo(name = "tree_count") val treeCount: Int,
    @SerialName("Date")
    @JvmField
    @ColumnInfo(name = "date") val dateStr: String,
    @SerialName("CropId")
    @JvmField
    @ColumnInfo(name = "crop_id") val cropId: String,
    @SerialName("VarietyId")
    @JvmField
    @ColumnInfo(name = "variety_id") val varietyId: String,
    @SerialName("Comment")
    override @ColumnInfo(name = "comment") val note: String?,
    @SerialName("DangerDegree")
    @ColumnInfo(name = "danger_degree") val dangerDegree: Int? = null,
    @SerialName("States")
    @JvmField
    val states: Array<Int>?,
    @SerialName("Stage")
    @JvmField
    val stage: Int?,
    @SerialName("FruitDiameter")
    @JvmField
    @ColumnInfo(name = "fruit_diameter") val fruitDiameter: Int?,
    @Transient
    override @ColumnInfo(name = "sync_status", defaultValue = "0") var syncStatus: Int = 0,
    @Transient
    override @ColumnInfo(name = "sync_error") var syncError: String? = null
) : BaseFitan() {
    // Parsed from dateStr on first access and then cached; Room skips the delegate.
    override @delegate:Ignore val fitanDate: OffsetDateTime by lazy { safeParseOffsetDateTime(dateStr) }

    // Loaded once, on first access, with one DAO query by cropId; it is null when the DAO finds no
    // crop.
    @delegate:Ignore val crop: GardeningCrop? by lazy {
        AppDb.getInstance().DAO().loadGardeningCrop(cropId)
    }

    // Not stored or serialized, so it holds the moment this instance was created, not when the
    // record was made.
    @Transient
    override @Ignore val creationDate: OffsetDateTime = OffsetDateTime.now()

    // Excluded from both kotlinx and Java serialization and reloaded from the database by fitanId,
    // so readObject has to restore it by hand.
    @Transient
    @kotlin.jvm.Transient
    override @Ignore var images: ArrayList<ImageInfo> = ImageUtil.loadListFromDB(fitanId)

    // Starts empty; the init block below runs after this and videos are set, so every photo and
    // video gets this record's id as owner.
    @SerialName("Photos")
    override @Ignore var photos: ArrayList<OneImage>? = ArrayList()

    @SerialName("Videos")
    override @Ignore var videos: ArrayList<OneVideo>? = ArrayList()

    // Not stored by Room; it stays -1 unless deserialized input supplies it.
    @SerialName("ModifiedId")
    @JvmField
    @Ignore val modifiedId: Long = -1

    @SerialName("IsDeleted")
    @JvmField
    @Ignore var isDeleted: Boolean = false

    // This and the three lists below are read from the database when the object is built, so each
    // instance costs four extra queries and holds the item rows as they were at that moment.
    @SerialName("Diseases")
    override @Ignore val diseases: List<GardeningDiseaseItem> =
        AppDb.getInstance().DAO().loadFitanDiseases(fitanId).map { GardeningDiseaseItem.fromDb(it) }

    @SerialName("Vermins")
    override @Ignore val vermin: List<GardeningVerminItem> =
        AppDb.getInstance().DAO().loadFitanVermin(fitanId).map { GardeningVerminItem.fromDb(it) }

    @SerialName("Weeds")
    override @Ignore val weeds: List<GardeningWeedItem> =
        AppDb.getInstance().DAO().loadFitanWeeds(fitanId).map { GardeningWeedItem.fromDb(it) }

    @SerialName("Damages")
    @Ignore val damages: List<GardeningDamageItem> =
        AppDb.getInstance().DAO().loadFitanDamages(fitanId).map { GardeningDamageItem.fromDb(it) }

    // Maps to sectionId, not gardeningFieldId, so findField looks up a gardening section.
    override val fieldId: String
        get() = sectionId

    init {
        photos?.forEach { it.ownerId = fitanId }
        videos?.forEach { it.ownerId = fitanId }
    }

    override fun getId(): CompoundGuid {
        return CompoundGuid(fitanId)
    }

    // Java deserialization does not run property initializers, so images would be missing after
    // defaultReadObject; it is reloaded here.
    @Throws(IOException::class, ClassNotFoundException::class)
    private fun readObject(inputStream: ObjectInputStream) {
        inputStream.defaultReadObject()
        images = ImageUtil.loadListFromDB(fitanId)
    }

    fun stateToString(): String {
        // Each state index is resolved through the string array, and unresolved ones are dropped;
        // for example, states [0, 2] give two names joined with ", ". Null states, or none
        // resolved, yield the not-specified text.
        val stateStr = states?.mapNotNull { U.valueFromStringArray(R.array.gardening_fitan_states, it, null) } ?: emptyList<String>()
        return if (stateStr.isNotEmpty()) stateStr.joinToString()
        else AgrohistoryApp.getStringRes(R.string.fitan_state_not_specified)
    }

    fun dangerDegreeToString(): String {
        // Looks dangerDegree up in the danger-degree array and passes the not-specified text as
        // the default value, for example when dangerDegree is null.
        return U.valueFromStringArray(R.array.fitan_danger_degrees, dangerDegree, AgrohistoryApp.getStringRes(R.string.fitan_danger_rate_not_specified))
    }

    // Builds a new array on every access, in the order diseases, vermin, weeds, damages, and sets
    // fitanId on each row so the saved results point to this record.
    override val allResults: Array<FitoanalyzeResultDbItem> get() {
        return (diseases.map{it.toDb()} +
                vermin.map{it.toDb()} +
                weeds.map{it.toDb()} +
                damages.map{it.toDb()})
            .toTypedArray()
            .also {
                it.forEach { result ->
                    result.fitanId = fitanId
                }
            }
    }

    // Returns an empty list when states is null.
    fun getStates(): List<Int> {
        return this.states?.asList() ?: emptyList()
    }

    override fun findField(): DrawableShape? {
        return AgrohistoryApp.objectsCache.getGardeningSection(fieldId)
    }


    override fun setSyncStatus(syncStatus: Int, syncError: String?) {
        // The base call updates the fields first; the DAO then writes this.syncStatus and
        // this.syncError, so it saves whatever the base call stored.
        super.setSyncStatus(syncStatus, syncError)
        AppDb.getInstance().DAO().setFitanSyncStatus(fitanId, this.syncStatus, this.syncError)
    }

    override fun deleteFromDb() {
        AppDb.getInstance().DAO().deleteGardeningFitan(this)
    }

    override fun getObjectId(): String {
        return fitanId
    }

    // A true first element from sendImagesData counts as a failure. Every item is still tried
    // after a failure, and the result is false if any one failed.
    suspend fun uploadMediaFiles(callback: U.OnDownloadProgress): Boolean {
        var success = true
        if (sendImagesData(callback, false).first) success = false
        diseases.forEach { if (it.sendImagesData(callback, false).first) success = false }
        vermin.forEach { if (it.sendImagesData(callback, false).first) success = false }
        weeds.forEach { if (it.sendImagesData(callback, false).first) success = false }
        damages.forEach { if (it.sendImagesData(callback, false).first) success = false }
        return success
    }

    suspend fun downloadMediaFiles(callback: U.OnDownloadProgress) {
        // Collects the record's own photos and videos plus each item's photos; item videos are not
        // included.
        val imageFiles = ArrayList<MediaFile>().apply(){
            photos?.let { addAll(it) }
            videos?.let { addAll(it) }
            diseases.forEach { it.photos?.let { itemPhotos -> addAll(itemPhotos) } }
            vermin.forEach { it.photos?.let { itemPhotos -> addAll(itemPhotos) } }
            weeds.forEach { it.photos?.let { itemPhotos -> addAll(itemPhotos) } }
            damages.forEach { it.photos?.let { itemPhotos -> addAll(itemPhotos) } }
        }
        downloadAndSaveImages(callback, imageFiles, FITAN_MEDIA_SUBFOLDER)
    }

    // Kept as a no-op.
    fun rearrangeMediaFiles() {
        // Nothing to do here
    }

    companion object {
        const val FITAN_MEDIA_SUBFOLDER = "fitan"

        /**
         * The page needs level 1 or more on "PageFitoanaliz", while the action checks compare
         * "Fitoanaliz" with 2, 4, 8 and 16 using >=. The levels therefore stack: a value of 8
         * allows reading, adding and editing but not deleting. A missing right gives false.
         */
        fun pageEnabled() =
            AgrohistoryApp.currentUser.rights["PageFitoanaliz"]?.let {
                it.value >= 1
            } ?: false
        fun readingEnabled() =
            AgrohistoryApp.currentUser.rights["Fitoanaliz"]?.let {
                it.value >= 2} ?: false
        fun addingEnabled() =
            AgrohistoryApp.currentUser.rights["Fitoanaliz"]?.let {
                it.value >= 4} ?: false
        fun editingEnabled() =
            AgrohistoryApp.currentUser.rights["Fitoanaliz"]?.let {
                it.value >= 8} ?: false
        fun deletingEnabled() =
            AgrohistoryApp.currentUser.rights["Fitoanaliz"]?.let {
                it.value >= 16} ?: false
    }
}
