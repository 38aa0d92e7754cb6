/*
 * Weed directory record, stored by Room in the weed_full table and read from JSON with
 * kotlinx.serialization. It presents itself through DirectoryItemFull. Photos load from the local
 * database once and are then cached. fullName, parentWeed, soilProtections and params query the
 * DAO again on every read. params pairs string-resource ids with display values for a details
 * list.
 */
package ru.beltarel.agrohistory.obj

import androidx.room.Entity
import androidx.room.ColumnInfo
import androidx.room.PrimaryKey
import androidx.room.Ignore

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.util.ImageInfo
import ru.beltarel.agrohistory.util.ImageUtil

@Serializable
@Entity(tableName = "weed_full")
data class WeedFull
(
    @SerialName("Id") @PrimaryKey val id: String,
    @SerialName("Name") val name: String?,
    @SerialName("LatinName") @ColumnInfo(name = "latin_name") val latinName: String?,
    @SerialName("Description") val description: String?,
    @SerialName("ParentWeedId") @ColumnInfo(name = "parent_weed_id") val parentWeedId: String?,
    @SerialName("SoilProtectionIds") @ColumnInfo(name = "soil_protection_ids") val soilProtectionIds: List<String>?,
    @SerialName("IsDeleted") @JvmField @ColumnInfo(name = "is_deleted", defaultValue = "0") val isDeleted: Boolean,
): DirectoryItemFull, java.io.Serializable {
    // Backing cache for photosDb. It is neither serialized nor stored by Room and stays null until
    // the first read.
    @Transient @kotlin.jvm.Transient private @Ignore var _photosDb: ArrayList<ImageInfo>? = null
    @SerialName("Photos") lateinit @Ignore var photos: List<DirectoryFullItemPhoto>
        private set
    // Holds -1 when the JSON has no ModifiedId. Room never stores it.
    @SerialName("ModifiedId") @Ignore val modifiedId: Long = -1L

    // Photos are loaded from the local DB on first access and cached
    val photosDb : ArrayList<ImageInfo>
        get() {
            if (_photosDb == null) _photosDb = ImageUtil.loadListFromDB(id, true)
            return _photosDb!!
        }

    val fullName: String?
        get() {
            // A weed without a parent has no full name, which ends the recursion. For C under B
            // under root A: A gives null, B gives "B", and C gives "C/B", so the root's name never
            // appears.
            if (parentWeedId == null) return null
            return "$name${AppDb.instance.DAO().loadSingleWeedFull(parentWeedId)?.fullName?.let { "/$it" } ?: ""}"
        }

    private val parentWeed: WeedFull?
        get() = parentWeedId?.let { AppDb.instance.DAO().loadSingleWeedFull(it) }

    private val soilProtections: String
        get() = soilProtectionIds?.mapNotNull { AppDb.instance.DAO().loadSoilProtection(it) }?.joinToString() ?: ""

    override val params: List<Pair<Int, Any>>
        get() = mutableListOf<Pair<Int, Any>>().apply {
            if (name != null) add(paramsNames["name"]!! to name)
            if (latinName != null) add(paramsNames["latinName"]!! to latinName)
            if (description != null) add(paramsNames["description"]!! to description)
            // Uses the parent's fullName, so a parent that is itself a root adds no entry.
            parentWeed?.fullName?.let { add(paramsNames["parentWeedId"]!! to it) }
            if (soilProtectionIds != null) add(paramsNames["soilProtectionIds"]!! to soilProtections)
        }.filter { val v = it.second; v !is String || v.isNotEmpty() }

    override val itemId: String
        get() = id
    override val itemPhotos: ArrayList<ImageInfo>
        get() = photosDb
    override val itemName: String
        get() = name ?: "?"
    override val itemInstructions: Nothing?
        get() = null

    companion object {
        const val IMAGES_SUBFOLDER = "weed"
        const val T = "weed_full"
        /**
         * Maps params keys to label string resources. Every key used in params must be present
         * here because the lookups use !!.
         */
        private val paramsNames: Map<String, Int>
            = mapOf(
                  "name" to R.string.directory_param_name
                , "latinName" to R.string.directory_param_latin_name
                , "description" to R.string.directory_param_description
                , "parentWeedId" to R.string.directory_param_parent_weed
                , "soilProtectionIds" to R.string.directory_param_soil_protections
            )
    }
}
