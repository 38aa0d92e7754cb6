/*
 * A disease directory record that is decoded from JSON using the SerialName keys and also stored
 * as a Room row in the disease_full table. Body properties marked Ignore (photos, decoded
 * instructions, modifiedId) come only from JSON and are not stored in the row. Instructions and
 * database photos are loaded by id on first access, and soil protection names are looked up on
 * every read. The params list turns the non-empty fields into pairs of label resource and display
 * text for the interface.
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
 * The is_deleted column defaults to 0, so a row inserted without that value reads back as not
 * deleted.
 */
@Serializable
@Entity(tableName = "disease_full")
data class DiseaseFull(
    @SerialName("Id") @PrimaryKey val id: String,
    @SerialName("Name") val name: String?,
    @SerialName("LatinName") @ColumnInfo(name = "latin_name") val latinName: String?,
    @SerialName("Description") val description: String?,
    @SerialName("Injuriousness") val injuriousness: String?,
    @SerialName("Infectious") val infectious: Boolean?,
    @SerialName("SymptomTypes") @ColumnInfo(name = "symptom_types") val symptomTypes: List<String>?,
    @SerialName("PlantOrgans") @ColumnInfo(name = "plant_organs") val plantOrgans: List<String>?,
    @SerialName("Symptoms") val symptoms: String?,
    @SerialName("IncubationPeriod") @ColumnInfo(name = "incubation_period") val incubationPeriod: String?,
    @SerialName("InfectionSource") @ColumnInfo(name = "infection_source") val infectionSource: String?,
    @SerialName("AirHumidity") @ColumnInfo(name = "air_humidity") val airHumidity: String?,
    @SerialName("OptimumTemp") @ColumnInfo(name = "optimum_temp") val optimumTemp: String?,
    @SerialName("MinTemp") @ColumnInfo(name = "min_temp") val minTemp: String?,
    @SerialName("MaxTemp") @ColumnInfo(name = "max_temp") val maxTemp: String?,
    @SerialName("VegetationPhases") @ColumnInfo(name = "vegetation_phases") val vegetationPhases: List<String>?,
    @SerialName("Regions") val regions: List<String>?,
    @SerialName("AdditionalInfo") @ColumnInfo(name = "additional_info") val additionalInfo: String?,
    @SerialName("SoilProtectionIds") @ColumnInfo(name = "soil_protection_ids") val soilProtectionIds: List<String>?,

    @SerialName("IsDeleted") @JvmField @ColumnInfo(name = "is_deleted", defaultValue = "0") val isDeleted: Boolean
) :
    java.io.Serializable, DirectoryItemFull {
    companion object {
        /**
         * Maps property names to label string resources; params looks each key up with !!, so a
         * key used there but missing here throws a NullPointerException.
         */
        private val paramsNames =
            mapOf(
                "name" to R.string.directory_param_name,
                "latinName" to R.string.directory_param_latin_name,
                "description" to R.string.directory_param_description,
                "injuriousness" to R.string.directory_param_injuriousness,
                "infectious" to R.string.directory_param_infectious,
                "symptomTypes" to R.string.directory_param_symptom_types,
                "plantOrgans" to R.string.directory_param_plant_organs,
                "symptoms" to R.string.directory_param_symptoms,
                "incubationPeriod" to R.string.directory_param_incubation_period,
                "infectionSource" to R.string.directory_param_infection_source,
                "airHumidity" to R.string.directory_param_air_humidity,
                "optimumTemp" to R.string.directory_param_optimum_temp,
                "minTemp" to R.string.directory_param_min_temp,
                "maxTemp" to R.string.directory_param_max_temp,
                "vegetationPhases" to R.string.directory_param_vegetation_phases,
                "regions" to R.string.directory_param_regions,
                "additionalInfo" to R.string.directory_param_additional_info,
                "soilProtectionIds" to R.string.directory_param_soil_protections
            )

        /**
         * Same string as the Entity tableName.
         */
        const val T = "disease_full"
        const val IMAGES_SUBFOLDER = "disease"
    }

    // Photo entries that come only with the decoded JSON; they default to an empty list when the
    // key is absent.
    @SerialName("Photos") @Ignore val photos: List<DirectoryFullItemPhoto> = emptyList()
    // Cache behind photosDb; marked transient for both serializers, so any deserialized copy
    // starts at null and reloads from the database.
    @Transient @kotlin.jvm.Transient private @Ignore var _photosDb: ArrayList<ImageInfo>? = null
    @SerialName("Instructions") @Ignore val instructionsJson: Array<DiseaseFullInstruction>? = null
    // Loads from the database by id on first access and never reads instructionsJson;
    // itemInstructions returns this value.
    @delegate:Ignore val instructions by lazy { AppDb.getInstance().DAO().loadDiseaseFullInstructions(id) }
    // Stays -1 when the JSON has no ModifiedId, and then the init block skips linking.
    @SerialName("ModifiedId") @Ignore val modifiedId: Long = -1L

    // Sets parentDiseaseId on each decoded instruction only when modifiedId is zero or more, for
    // example 0 or 5 but not the default -1.
    init {
        // Link decoded instructions to this disease
        if (modifiedId >= 0) {
            // Uses the decoded list, so the lazy database load is not triggered during construction.
            instructionsJson?.forEach { it.parentDiseaseId = id }
        }
    }

    // Loads the image list for this id once, then returns the cached list on later calls.
    val photosDb: ArrayList<ImageInfo> get() {
        if (_photosDb == null) {
            _photosDb = ImageUtil.loadListFromDB(id, true)
        }
        return _photosDb!!
    }

    // Looks up each id through the DAO, drops ids with no match and joins the rest with ", ". For
    // example, ids ["a", "b"] where only "a" is found give one name, and null ids give "". The
    // database is queried on every read.
    private  val soilProtections get() =
        soilProtectionIds?.mapNotNull{ AppDb.getInstance().DAO().loadSoilProtection(it) }?.joinToString() ?: ""

    override val itemId get() = id
    // Falls back to "?" when the name is null.
    override val itemName get() = name ?: "?"
    override val itemInstructions get() = instructions
    override val itemPhotos get() = photosDb
    // Builds pairs in a fixed display order, with latinName placed after vegetationPhases rather
    // than in map order. Null fields yield null and are removed, and empty strings are removed by
    // the final filter. For example, an empty symptomTypes list joins to "" and is dropped, and so
    // are soil protection ids that all fail to resolve.
    override val params get() = listOf(
        if (name != null) paramsNames["name"]!! to name else null,
        if (description != null) paramsNames["description"]!! to description else null,
        if (injuriousness != null) paramsNames["injuriousness"]!! to injuriousness else null,
        if (infectious != null) paramsNames["infectious"]!! to
                AgrohistoryApp.getStringRes(if (infectious) R.string.infectious else R.string.non_infectious) else null,
        if (symptomTypes != null) paramsNames["symptomTypes"]!! to symptomTypes.joinToString() else null,
        if (plantOrgans != null) paramsNames["plantOrgans"]!! to plantOrgans.joinToString() else null,
        if (symptoms != null) paramsNames["symptoms"]!! to symptoms else null,
        if (incubationPeriod != null) paramsNames["incubationPeriod"]!! to incubationPeriod else null,
        if (infectionSource != null) paramsNames["infectionSource"]!! to infectionSource else null,
        if (airHumidity != null) paramsNames["airHumidity"]!! to airHumidity else null,
        if (optimumTemp != null) paramsNames["optimumTemp"]!! to optimumTemp else null,
        if (minTemp != null) paramsNames["minTemp"]!! to minTemp else null,
        if (maxTemp != null) paramsNames["maxTemp"]!! to maxTemp else null,
        if (vegetationPhases != null) paramsNames["vegetationPhases"]!! to vegetationPhases.joinToString() else null,
        if (latinName != null) paramsNames["latinName"]!! to latinName else null,
        if (regions != null) paramsNames["regions"]!! to regions.joinToString() else null,
        if (additionalInfo != null) paramsNames["additionalInfo"]!! to additionalInfo else null,
        if (soilProtectionIds != null) paramsNames["soilProtectionIds"]!! to soilProtections else null
    ).filterNotNull().filterNot{when (it.second) {
        is String -> (it.second as String).isEmpty()
        else -> false
    }}
}
