/*
 * Defines a crop-monitoring parameter that Room stores in the fitan_param table and that
 * kotlinx.serialization decodes from JSON, with each JSON key mapped through SerialName.
 * Construction also loads the parameter's own option list from the database when it is an option
 * parameter with its own values, then stamps every option with this parameter's id. The companion
 * object holds the integer codes that the type, photoAvailability, sourceType and related fields
 * take. getOperator turns each formulaItems string into an Operator, so that callers can walk a
 * formula item by item.
 */
package ru.beltarel.agrohistory.obj

import androidx.room.Entity
import androidx.room.ColumnInfo
import androidx.room.PrimaryKey
import androidx.room.Ignore

import java.util.UUID
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.util.strikeTrough
import ru.beltarel.agrohistory.util.toIntDef

/**
 * clientId is Transient, so it is never read from JSON and always takes the current user's
 * clientId at construction time, while Room still stores it as client_id.
 */
@Serializable
@Entity(tableName = "fitan_param")
data class FitanParam(
        @SerialName("Id") @PrimaryKey val id: String,
        @Transient @ColumnInfo(name = "client_id") val clientId: String = AgrohistoryApp.currentUser.clientId,
        @SerialName("Name") val name: String,
        @SerialName("Code") val code: String?,
        @SerialName("FixedId") @ColumnInfo(name = "fixed_id") val fixedId: Int?,
        @SerialName("ParameterType") val type: Int,
        @SerialName("PhotoAvailabilityId") @ColumnInfo(name = "photo_availability") val photoAvailability: Int,
        @SerialName("MeasurementUnitId") @ColumnInfo(name = "measurement_unit_id") val measurementUnitId: String?,
        @SerialName("IsMainParameter") @ColumnInfo(name = "is_main") val isMain: Boolean,
        @SerialName("IsReadOnly") @ColumnInfo(name = "is_read_only") val isReadOnly: Boolean,
        @SerialName("AllowedValues") @ColumnInfo(name = "allowed_values") val allowedValues: Int?,
        @SerialName("SourceType") @ColumnInfo(name = "source_type") val sourceType: Int?,
        @SerialName("GuideControllerName") @ColumnInfo(name = "guide_controller_name") val guideControllerName: String?,
        @SerialName("GuideName") @ColumnInfo(name = "guide_name") val guideName: String?,
        @SerialName("MinValue") @ColumnInfo(name = "min_value") val minValue: Double?,
        @SerialName("MaxValue") @ColumnInfo(name = "max_value") val maxValue: Double?,
        @SerialName("Step") val step: Double?,
        @SerialName("IsDeleted") @JvmField @ColumnInfo(name = "is_deleted") val isDeleted: Boolean,
        @SerialName("FormulaItems") @ColumnInfo(name = "formula_items", defaultValue = "''") val formulaItems: List<String>
): java.io.Serializable {

    // The DB query runs only when type is PARAM_TYPE_OPTION (1) and sourceType is OPTION_TYPE_OWN
    // (1), for example type 1 with sourceType 1; every other combination gets an empty list. The
    // query runs synchronously inside the constructor, and Ignore keeps the list out of the table.
    @SerialName("OwnValues")
    @Ignore val paramOptions: List<FitanParamOption> = if (type == PARAM_TYPE_OPTION && sourceType == OPTION_TYPE_OWN)
        AppDb.getInstance().DAO().loadFitanParamOptions(id) else listOf()

    // Ignore keeps this out of Room, so a row loaded from the database always has -1 here; only
    // JSON decoding can supply another value.
    @SerialName("ModifiedId")
    @JvmField
    @Ignore val modifiedId: Long = -1

    // Property initializers run before this block in declaration order, so paramOptions is already
    // filled; an empty list simply leaves nothing to stamp.
    init {
        paramOptions.forEach {option -> option.paramId = id }
    }

    // Deleted parameters keep their name but are shown struck through, which is why this is a
    // CharSequence rather than a String.
    val formattedName: CharSequence
        get() = if (isDeleted) name.strikeTrough() else name

    companion object {

        /**
         * Values of the type field; PARAM_TYPE_OPTION takes part in deciding whether paramOptions
         * is loaded.
         */
        const val PARAM_TYPE_VALUE = 0
        const val PARAM_TYPE_OPTION = 1
        const val PARAM_TYPE_FORMULA = 2
        const val PARAM_TYPE_CHECKBOX = 3


        /**
         * Values of the photoAvailability field.
         */
        const val PHOTO_TYPE_NO_PHOTO = 0
        const val PHOTO_TYPE_OPTIONAL = 1
        const val PHOTO_TYPE_REQUIRED = 2

        /**
         * Values of sourceType; only OPTION_TYPE_OWN causes the option lookup in the constructor.
         */
        const val OPTION_TYPE_DIRECTORY = 0
        const val OPTION_TYPE_OWN = 1

        const val VALUE_TYPE_INTEGER = 0
        const val VALUE_TYPE_DOUBLE = 1
        const val VALUE_TYPE_TEXT = 2
        const val VALUE_TYPE_FREE_TEXT = 3
        const val VALUE_TYPE_DATE_TIME = 4

        const val TYPE_UNKNOWN = -1
        const val TYPE_INTEGER = 0
        const val TYPE_DOUBLE = 1
        const val TYPE_SIGNED_DOUBLE = 2
        const val TYPE_LIST = 3
        const val TYPE_DATETIME = 4
        const val TYPE_TEXT = 5
        const val TYPE_DIRECTORY_LIST = 6
        const val TYPE_CUSTOM_LIST = 7
        const val TYPE_CHECKBOX = 8
        const val TYPE_FORMULA = 9

        const val FITAN_TYPE = 2

        const val STATE = 0

        const val DANGER_DEGREE = 1
        const val SCALE = 4
        const val SCALE_BBCH = 5
        const val HEALTHY_PLANTS_PERCENTAGE = 6
        const val INFECTED_PLANTS_PERCENTAGE = 7
        const val WEED_PERCENTAGE = 8
        const val INFESTATION_BY_PESTS_PERCENTAGE = 9
        const val STAGE = 3
        const val THICKNESS = 10
        const val LENGTH = 11
        const val SOIL_MOISTURE = 12
        const val SOIL_TEMPERATURE = 13
        const val WIND_SPEED = 14
        const val TILLAGE_DEPTH = 15
        const val MOISTURE_DEPTH = 16
        const val LODGING_PLANTS = 17
        const val LOSSES_BEHIND_COMBINE = 18
        const val PRODUCTIVE_SPIKES_FROM_5PLANTS = 19
        const val FULL_WEIGHT_GRAINS_IN_SPIKE_FROM_5PLANTS = 20
        const val SHEDDING_OF_GRAIN_PER_M2 = 21
        const val PLANT_HEIGHT = 22
        const val MASS_RATIO_OF_1000SEEDS = 23
        const val NDVI = 24
        const val NTESTER = 25
        const val DEPTH = 26
        const val PLANTS_SQM = 27
        const val PLANTS_RUNM = 28
        const val PRODUCTIVE_STALK_SQM = 29
        const val PRODUCTIVE_STALK_RUNM = 30
        const val DISEASES = 31
        const val WEEDS = 32
        const val VERMIN = 33
        const val OPERATION_QA = 34
        const val SPREADER_SETUP_ACCORDANCE = 35
        const val FERTILIZER_RATE_ACCORDANCE = 36
        const val FERTILIZER_RATE = 37
        const val FERTILIZER_SPREADING_WIDTH = 38
        const val EAR_GRAINS_COUNT = 39
        const val EARS_COUNT = 40
        const val FRAME_PLANTS_COUNT = 41
        const val STALK_SQM = 42
        const val YIELD_OVER_PLAN = 43
        const val YIELD_OVER_PLAN_EXPECTED = 44
        const val RISK_AREA = 45
        const val RISK_REASON = 46
        const val CROP_LOSS_RISK_DEGREE = 47
        const val AVAILABLE_WORK_TIME_FROM = 48
        const val AVAILABLE_WORK_TIME_TO = 49
        const val UNCUT_WEEDS_COUNT = 50
        const val CLODS_COUNT = 51
        const val CROP_RESIDUE = 52
        const val SOWING_DEPTH = 53
        const val UNCOVERED_SEEDS_COUNT_TRACTOR = 54
        const val UNCOVERED_SEEDS_COUNT_SEEDER = 55
        const val SEED_SUPPLY_CHECK_DONE = 56
        const val FAN_SPEED_OK = 57
        const val SOIL_TEMPERATURE_AT_SEEDING_DEPTH = 58
        const val SEEDING_RATE = 59
        const val SEEDS_COUNT_RUNM = 60
        const val ROW_SPACING_WIDTH = 61
        const val SOIL_STRUCTURE = 62
        const val SOIL_GRANULOMETRIC_COMPOSITION = 63

        /**
         * A string that parses as a UUID is a reference to another parameter and yields PARAM.
         * Otherwise, any text containing "const" yields CONST_VAL, and anything else is matched by
         * its integer against Operator.value. For example, "3" yields DIV, and text that toIntDef
         * maps to -2 yields UNKNOWN. A number with no matching value, such as "9", makes first
         * throw NoSuchElementException.
         */
        fun getOperator(formulaItem: String) : Operator {
            try {
                UUID.fromString(formulaItem)
                return Operator.PARAM
            } catch (e: Exception) {
                return if (formulaItem.contains("const")) {
                    Operator.CONST_VAL
                } else {
                    Operator.values().first {
                        it.value == formulaItem.toIntDef(-2)
                    }
                }
            }
        }
    }

    // value is the integer code a formula item carries; getOperator reaches UNKNOWN through the -2
    // default and normally reaches PARAM and CONST_VAL through the UUID and "const" checks.
    enum class Operator(val value: Int) {
        UNKNOWN(-2),
        PARAM(-1),
        PLUS(0),
        MINUS(1),
        MULT(2),
        DIV(3),
        OPEN_BRACKET(4),
        CLOSE_BRACKET(5),
        CONST_VAL(6)
    }


}
