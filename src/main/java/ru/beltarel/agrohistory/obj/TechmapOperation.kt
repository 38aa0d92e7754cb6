/*
 * Models one techmap operation as both a Room row and a kotlinx-serialized object, tied to its
 * parent techmap by a cascading foreign key. Construction fills the units list: if it is still
 * null, the units are loaded from the database and each gets a weak back-reference; if it is
 * already set, each unit gets this operation's id instead. The dates and display name are worked
 * out lazily from the stored strings and from DAO lookups. The area helpers read the parent
 * through parentTechmap, which must be assigned before they are called.
 */
package ru.beltarel.agrohistory.obj

import androidx.room.Entity
import androidx.room.ColumnInfo
import androidx.room.PrimaryKey
import androidx.room.Ignore
import androidx.room.ForeignKey
import androidx.room.Index

import java.lang.ref.WeakReference
import java.time.LocalDate

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.util.safeParseLocalDate

@Serializable
@Entity(tableName = "techmap_operation", foreignKeys = [ForeignKey(entity = Techmap::class, parentColumns = ["id"], childColumns = ["parent_techmap_id"], onDelete = ForeignKey.CASCADE)], indices = [Index(value = ["parent_techmap_id"], name = "idx_techmap_operation_parent_techmap_id")])
data class TechmapOperation(
        @SerialName("Id") @PrimaryKey val id: String,
        @Transient @ColumnInfo(name = "parent_techmap_id") var parentTechmapId: String = "",
        @SerialName("TechnologyOperationId") @ColumnInfo(name = "technology_operation_id") val technologyOperationId: String?,
        @SerialName("OperationType") @ColumnInfo(name = "operation_type") val operationType: Int,
        @SerialName("DateFrom") @ColumnInfo(name = "date_from") val dateFromStr: String, //форматировано в Android как java.time.LocalDate
        @SerialName("DateTo") @ColumnInfo(name = "date_to") val dateToStr: String, //форматировано в Android как java.time.LocalDate
        @SerialName("TreatmentTypeId") @ColumnInfo(name = "treatment_type_id") val treatmentTypeId: String?, //matches a key in agroperSubtypes, otherwise look into agroperGroups_1
        @SerialName("OperationGroupId") @ColumnInfo(name = "operation_group_id") val operationGroupId: String?,  //matches a key in agroperGroups_1
        @SerialName("SeriesCount") @ColumnInfo(name = "series_count") val seriesCount: Int, //кратность обработки, например кратность внесения минеральных удобрений
        @SerialName("ShiftsCount") @ColumnInfo(name = "shifts_count") val shiftsCount: Double, //количество смен, например для сева
        @SerialName("Comment") val comment: String?, //произвольный комментарий
        @SerialName("SquareInGa") @ColumnInfo(name = "square_in_ga") val squareInGa: Double, //площадь обработки, запланированная в рамках операции (или итоговая?)
        @SerialName("OperationProperty") @ColumnInfo(name = "operation_property") val operationProperty: String?, // optional value
) {
    // Not stored or serialized. Reading it before assignment throws, and get() may return null
    // once the techmap is collected, which makes the area results 0.
    @Transient
    lateinit @Ignore var parentTechmap: WeakReference<Techmap?>

    @SerialName("Units")
    @Ignore var units: List<@Serializable TechmapUnit>? = null // разные строки под одну операцию, например для разных препаратов

    // Parsed on first read with safeParseLocalDate, then reused.
    @delegate:Ignore val dateFrom: LocalDate by lazy {
        safeParseLocalDate(dateFromStr)
    }
    @delegate:Ignore val dateTo: LocalDate by lazy {
        safeParseLocalDate(dateToStr)
    }
    // The first read hits the database. A null treatmentTypeId, or the special value compared
    // below, resolves through operationGroupId; any other value resolves through the subtype
    // table. A missing id or a missing row yields "?".
    @delegate:Ignore val name: CharSequence by lazy {
        //matches a key in agroperGroups_1 in case of "Группа операций"
        if (treatmentTypeId == null || treatmentTypeId == "00000000-0000-0000-0000-000000000000") { //strange undocumented value
            operationGroupId?.let {AppDb.getInstance().DAO().loadAgroperGroup(it)
                ?.getName(true) ?: "?"} ?: "?"
        } else {
            //matches a key in agroperSubtypes in case of "Агроприём"
            AppDb.getInstance().DAO().loadAgroperSubtype(treatmentTypeId)?.getName(true) ?: "?"
        }
    }

    init {
        // units loaded from the database get a reference to this operation, deserialized units get its id
        val currentUnits = units
        // A plain constructor call reaches this with units still null, so creating an instance
        // this way runs a DAO query.
        if (currentUnits == null) {
            units = AppDb.getInstance().DAO().loadTechmapOperationUnits(id)
            units?.forEach {
                // Weak, so a unit does not keep its operation alive.
                it.parentOperation = WeakReference<TechmapOperation>(this)
            }
        } else {
            currentUnits.forEach {
                // These units carry no object reference back, only the id.
                it.parentOperationId = id
            }
        }
    }

    // Returns null if either argument is null. Type 0 selects factSquare; every other type selects
    // square.
    private fun getCropfieldSquare(cropfield: Cropfield?, techmapSquareType: Int?): Double? {

        if (cropfield == null || techmapSquareType == null) return null

        val cropfieldSquare = when (techmapSquareType) {
            0 -> cropfield.factSquare
            else -> cropfield.square
        }
        return cropfieldSquare
    }

    // Scales the operation's share of the techmap area onto the field. For example, an operation
    // of 50 ha in a techmap of 200 ha gives 0.25, and a field area of 40 gives 10.0. A missing
    // techmap, field or square type gives 0.
    fun calcSquareForField(cropfield: Cropfield?): Double {

        val techmap: Techmap? = this.parentTechmap.get()

        val techmapOperationSquare = techmap?.squareInGa?.let {
            // A zero techmap area yields a share of 0.0 instead of dividing by zero.
            if (it == 0.0) 0.0 else this.squareInGa / it
        }

        return  (getCropfieldSquare(cropfield,  techmap?.squareType) ?: 0.0) * (techmapOperationSquare ?: 0.0)
    }

    // Expresses the field result as a percentage of the field area. With the numbers above, 10 /
    // 40 * 100 gives 25.0. A null field area gives 0.
    fun calcSquarePercentForField(cropfield: Cropfield?): Double {
        val techmap: Techmap? = this.parentTechmap.get()

        val percent: Double = getCropfieldSquare(cropfield,  techmap?.squareType)
            ?.toDouble()
            ?.let { calcSquareForField(cropfield) / it } ?: 0.0
        return percent * 100.0
    }

    // Compares only the constructor properties. Units, parentTechmap and the lazy values are left
    // out, so two operations can be equal while holding different unit lists.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TechmapOperation) return false

        if (id != other.id) return false
        if (parentTechmapId != other.parentTechmapId) return false
        if (technologyOperationId != other.technologyOperationId) return false
        if (operationType != other.operationType) return false
        if (dateFromStr != other.dateFromStr) return false
        if (dateToStr != other.dateToStr) return false
        if (treatmentTypeId != other.treatmentTypeId) return false
        if (operationGroupId != other.operationGroupId) return false
        if (seriesCount != other.seriesCount) return false
        // Double.compareTo treats NaN as equal to NaN and 0.0 as different from -0.0, which keeps
        // equals in step with Double.hashCode.
        if (shiftsCount.compareTo(other.shiftsCount) != 0) return false
        if (comment != other.comment) return false
        if (squareInGa.compareTo(other.squareInGa) != 0) return false
        if (operationProperty != other.operationProperty) return false

        return true
    }

    // Combines the same fields that equals compares, so equal operations hash alike. Null fields
    // contribute 0.
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + parentTechmapId.hashCode()
        result = 31 * result + (technologyOperationId?.hashCode() ?: 0)
        result = 31 * result + operationType
        result = 31 * result + dateFromStr.hashCode()
        result = 31 * result + dateToStr.hashCode()
        result = 31 * result + (treatmentTypeId?.hashCode() ?: 0)
        result = 31 * result + (operationGroupId?.hashCode() ?: 0)
        result = 31 * result + seriesCount
        result = 31 * result + shiftsCount.hashCode()
        result = 31 * result + (comment?.hashCode() ?: 0)
        result = 31 * result + squareInGa.hashCode()
        result = 31 * result + (operationProperty?.hashCode() ?: 0)
        return result
    }

    companion object {
        /**
         * Holds the same string as the entity's tableName.
         */
        const val T = "techmap_operation"
    }
}
