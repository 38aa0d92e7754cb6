/*
 * Describes one pest as a directory item. The same class is decoded from JSON and stored as a Room
 * row in the vermin_full table. Photos and instructions are not kept in that row: photos come from
 * the JSON list or are loaded from the database when first read, and instructions are read from
 * the DAO on first access. The DirectoryItemFull overrides at the end turn the nullable fields
 * into labelled values for display.
 */
package ru.beltarel.agrohistory.obj

import androidx.room.Entity
import androidx.room.ColumnInfo
import androidx.room.PrimaryKey
import androidx.room.Ignore

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.util.ImageInfo
import ru.beltarel.agrohistory.util.ImageUtil

/**
 * The JSON keys use PascalCase while the Room columns use snake_case. The id is both the JSON "Id"
 * and the primary key, and isDeleted is the only required field besides it.
 */
@Serializable
@Entity(tableName = "vermin_full")
data class VerminFull(
    @SerialName("Id")
    @PrimaryKey val id: String,

    @SerialName("Name")
    val name: String?,
    @SerialName("LatinName")
    @ColumnInfo(name = "latin_name") val latinName: String?,
    @SerialName("Description")
    val description: String?,
    @SerialName("IsWarmBlooded")
    @ColumnInfo(name = "is_warm_blooded") val isWarmBlooded: Boolean?,
    @SerialName("Appearance")
    val appearance: String?,
    @SerialName("AccumulatedTemp")
    @ColumnInfo(name = "accumulated_temp") val accumulatedTemp: Int?,
    @SerialName("AirHumidity")
    @ColumnInfo(name = "air_humidity") val airHumidity: String?,
    @SerialName("OptimumTemp")
    @ColumnInfo(name = "optimum_temp") val optimumTemp: String?,
    @SerialName("MinTemp")
    @ColumnInfo(name = "min_temp") val minTemp: String?,
    @SerialName("Regions")
    val regions: List<String>?,
    @SerialName("AdditionalInfo")
    @ColumnInfo(name = "additional_info") val additionalInfo: String?,
    @SerialName("SoilProtectionIds")
    @ColumnInfo(name = "soil_protection_ids") val soilProtectionIds: List<String>?,

    @JvmField
    @SerialName("IsDeleted")
    @ColumnInfo(name = "is_deleted", defaultValue = "0") val isDeleted: Boolean,
) : DirectoryItemFull, java.io.Serializable {

    companion object {
        const val IMAGES_SUBFOLDER = "vermin"
        const val T = "vermin_full"
        /**
         * Maps property names to string resource ids for labels. params reads this map with !!, so
         * every key it uses must be present here.
         */
        private val paramsNames = mapOf(
            "name" to R.string.directory_param_name,
            "latinName" to R.string.directory_param_latin_name,
            "description" to R.string.directory_param_description,
            "isWarmBlooded" to R.string.directory_param_is_warm_blooded,
            "appearance" to R.string.directory_param_appearance,
            "accumulatedTemp" to R.string.directory_param_accumulated_temp,
            "airHumidity" to R.string.directory_param_air_humidity,
            "optimumTemp" to R.string.directory_param_optimum_temp,
            "minTemp" to R.string.directory_param_min_temp,
            "regions" to R.string.directory_param_regions,
            "additionalInfo" to R.string.directory_param_additional_info,
            "soilProtectionIds" to R.string.directory_param_soil_protections
        )
    }

    /**
     * Filled only by deserialization, because the setter is private and Room ignores it. Reading
     * it on an object that was loaded from Room throws, since the lateinit is never set.
     */
    @SerialName("Photos")
    lateinit @Ignore var photos: List<DirectoryFullItemPhoto>
        private set

    @Transient
    private @Ignore var _photosDb: ArrayList<ImageInfo>? = null
    /**
     * Loads the photo list from the database on the first read and returns the same cached list on
     * later reads.
     */
    val photosDb: ArrayList<ImageInfo>
        get() {
            if (_photosDb == null)
                _photosDb = ImageUtil.loadListFromDB(id, true)
            return _photosDb!!
        }

    /**
     * Present only in decoded JSON; Room never reads or writes it.
     */
    @SerialName("Instructions")
    @Ignore val instructionsJson: Array<DiseaseFullInstruction>? = null

    /**
     * Queried by id through the DAO on first access and cached, independently of instructionsJson.
     */
    @delegate:Ignore val instructions: List<DiseaseFullInstruction>? by lazy {
        AppDb.instance.DAO().loadDiseaseFullInstructions(id)
    }

    // информация об id изменения инструкции
    @SerialName("ModifiedId")
    @Ignore val modifiedId: Long = -1L

    /**
     * Stamps the parent id onto the decoded instructionsJson while the object is being built, but
     * only when modifiedId is non-negative. The default of -1 skips the parent-id stamping.
     */
    init {
        if (modifiedId >= 0)
            // если значение не равно дефолтному,
            // прибиваем родительский ID всем инструкциям,
            // чтобы потом возможно было декодировать как полную инструкцию
            // только в том случае, если это инструкция модификации
            instructionsJson?.forEach { it.parentDiseaseId = id }
    }

    /**
     * Resolves each id with a DAO lookup, skips ids with no row and joins the rest with ", " using
     * SoilProtection's toString. For example, ids [a, b, c] with b missing give "A, C". A null or
     * empty list gives "".
     */
    private fun getSoilProtections(): String {
        var result = ""
        soilProtectionIds?.let { list ->
            val listFull = mutableListOf<SoilProtection>()
            list.forEach {soilProtectionId ->
                AppDb.instance.DAO().loadSoilProtection(soilProtectionId)?.let { soilProtection ->
                    listFull.add(soilProtection)
                }
            }
            result = listFull.joinToString()
        }
        return result
    }

    override val itemId: String get() {
        return id
    }

    override val itemName: String get() {
        return name ?: "?"
    }

    /**
     * Builds the list in display order, which differs from the column order (latinName comes after
     * minTemp). Each non-null field becomes a (label resource, value) pair.
     */
    override val params: List<Pair<Int, Any>> get() {
        val params = ArrayList<Pair<Int, Any>>()
        name?.let { params.add(paramsNames["name"]!! to it) }
        description?.let { params.add(paramsNames["description"]!! to it) }
        isWarmBlooded?.let {
            // Turns the boolean into localized yes/no text instead of passing the raw value.
            params.add(paramsNames["isWarmBlooded"]!! to AgrohistoryApp.getStringRes(
                if (it) R.string.yes
                else R.string.no
            ))
        }
        appearance?.let { params.add(paramsNames["appearance"]!! to it) }
        accumulatedTemp?.let { params.add(paramsNames["accumulatedTemp"]!! to it) }
        airHumidity?.let { params.add(paramsNames["airHumidity"]!! to it) }
        optimumTemp?.let { params.add(paramsNames["optimumTemp"]!! to it) }
        minTemp?.let { params.add(paramsNames["minTemp"]!! to it) }
        latinName?.let { params.add(paramsNames["latinName"]!! to it) }
        regions?.let { params.add(paramsNames["regions"]!! to it.joinToString()) }
        additionalInfo?.let { params.add(paramsNames["additionalInfo"]!! to it) }
        // Runs one database lookup per id each time params is read.
        soilProtectionIds?.let { params.add(paramsNames["soilProtectionIds"]!! to getSoilProtections()) }
        // Drops pairs whose value is an empty String, such as an empty regions list or ids that
        // all fail to resolve. Non-string values like the Int accumulatedTemp are always kept.
        return params.filter { it.second !is String || (it.second as String).isNotEmpty() }
    }

    override val itemInstructions: List<DiseaseFullInstruction>? get() {
        return instructions
    }

    /**
     * Returns the database-backed photos, not the deserialized photos list.
     */
    override val itemPhotos: ArrayList<ImageInfo> get() {
        return photosDb
    }
}
