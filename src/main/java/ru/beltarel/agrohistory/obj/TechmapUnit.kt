package ru.beltarel.agrohistory.obj

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Ignore
import androidx.room.PrimaryKey
import java.lang.ref.WeakReference
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import ru.beltarel.agrohistory.db.AppDb

/**
 * Deleting or re-keying an operation deletes or re-keys its units with it.
 */
@Serializable
@Entity(tableName = TechmapUnit.T,
    foreignKeys = [ForeignKey(
        entity = TechmapOperation::class,
        parentColumns = arrayOf("Id"),
        childColumns = arrayOf("parent_operation_id"),
        onDelete = ForeignKey.CASCADE,
        onUpdate = ForeignKey.CASCADE)])
/**
 * Equality and hashCode use only constructor fields, so the child lists are ignored.
 */
data class TechmapUnit(
        @PrimaryKey
        @ColumnInfo(name = "Id")
        @SerialName("Id") val id: String,

        @ColumnInfo(name = "parent_operation_id", index = true)
        @Transient var parentOperationId: String = "",

        @ColumnInfo(name = "TechnologyUnitId")
        @SerialName("TechnologyUnitId") val technologyUnitId: String?,

        @ColumnInfo(name = "DateFrom")
        @SerialName("DateFrom") val dateFromStr: String,

        @ColumnInfo(name = "DateTo")
        @SerialName("DateTo") val dateToStr: String,

        @ColumnInfo(name = "Quota")
        @SerialName("Quota") val quota: Double,

        @ColumnInfo(name = "SquarePercent")
        @SerialName("SquarePercent") val squarePercent: Double,

        @ColumnInfo(name = "SquareInGa")
        @SerialName("SquareInGa") val squareInGa: Double,

        @ColumnInfo(name = "ExecutorId")
        @SerialName("ExecutorId") val executorId: String?,

        @ColumnInfo(name = "MachinesRequiredCount")
        @SerialName("MachinesRequiredCount") val machinesCount: Int,

        @ColumnInfo(name = "DriversRequiredCount")
        @SerialName("DriversRequiredCount") val driversCount: Int,

        @ColumnInfo(name = "WorkersRequiredCount")
        @SerialName("WorkersRequiredCount") val workersCount: Int,

        @ColumnInfo(name = "HoursInDay")
        @SerialName("HoursInDay") val hoursPerDay: Double,

        @ColumnInfo(name = "DaysByNorm")
        @SerialName("DaysByNorm") val daysByNorm: Double,
) {
    companion object {
        const val T = "techmap_unit"
    }

    // Reading this before the parent assigns it throws UninitializedPropertyAccessException.
    @Transient
    @Ignore
    lateinit var parentOperation: WeakReference<TechmapOperation>

    @Ignore
    @SerialName("Seeds")
    var seeds: List<TechmapOperationSeed>? = null

    @Ignore
    @SerialName("Fertilizers")
    var fertilizers: List<TechmapOperationFertilizer>? = null

    @Ignore
    @SerialName("SoilProtections")
    var soilProtections: List<TechmapOperationSoilProtection>? = null

    // Through the primary constructor these lists are still null here, so each child kind is read
    // from the database. A list decoded from JSON arrives already set and only needs its parent
    // id.
    init {
        if (seeds == null) {
            seeds = AppDb.getInstance().DAO().loadTechmapOperationSeeds(id)
            seeds?.forEach {
                // A weak back-reference keeps children from holding their unit in memory. Callers
                // must check it for null.
                it.parentUnit = WeakReference(this)
            }
        } else {
            // Decoded children carry no parent id of their own, so it is copied from this unit
            // before they are stored.
            seeds!!.forEach {
                it.parentUnitId = id
            }
        }
        if (fertilizers == null) {
            fertilizers = AppDb.getInstance().DAO().loadTechmapOperationFertilizers(id)
            fertilizers?.forEach {
                it.parentUnit = WeakReference(this)
            }
        } else {
            fertilizers!!.forEach {
                it.parentUnitId = id
            }
        }
        if (soilProtections == null) {
            soilProtections = AppDb.getInstance().DAO().loadTechmapOperationSoilProtections(id)
            soilProtections?.forEach {
                it.parentUnit = WeakReference(this)
            }
        } else {
            soilProtections!!.forEach {
                it.parentUnitId = id
            }
        }
    }
}
