/*
 * Maps one technology-map unit both to a JSON object and to a row of the techmap_unit table, tied
 * to its parent TechmapOperation through parent_operation_id. The seed, fertilizer and
 * soil-protection lists are read from JSON but are not stored as columns. When one of these lists
 * is still null during construction, it is loaded from the database by this unit's id, and each
 * loaded item gets a weak back reference to this unit.
 */
package ru.beltarel.agrohistory.obj

import androidx.room.Index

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
 * Deleting a TechmapOperation row cascades to its units. parentOperationId is left out of the
 * JSON, so it stays an empty string until the caller sets it.
 */
@Serializable
@Entity(tableName = "techmap_unit", foreignKeys = [ForeignKey(entity = TechmapOperation::class, parentColumns = ["id"], childColumns = ["parent_operation_id"], onDelete = ForeignKey.CASCADE)], indices = [Index(value = ["parent_operation_id"], name = "idx_techmap_unit_parent_operation_id")])
data class TechmapUnit(
        @SerialName("Id") @PrimaryKey val id: String,

        @Transient @ColumnInfo(name = "parent_operation_id") var parentOperationId: String = "",

        @SerialName("TechnologyUnitId") @ColumnInfo(name = "technology_unit_id") val technologyUnitId: String?,

        @SerialName("DateFrom") @ColumnInfo(name = "date_from") val dateFromStr: String,

        @SerialName("DateTo") @ColumnInfo(name = "date_to") val dateToStr: String,

        @SerialName("Quota") val quota: Double,

        @SerialName("SquarePercent") @ColumnInfo(name = "square_percent") val squarePercent: Double,

        @SerialName("SquareInGa") @ColumnInfo(name = "square_in_ga") val squareInGa: Double,

        @SerialName("ExecutorId") @ColumnInfo(name = "executor_id") val executorId: String?,

        @SerialName("MachinesRequiredCount") @ColumnInfo(name = "machines_count") val machinesCount: Int,

        @SerialName("DriversRequiredCount") @ColumnInfo(name = "drivers_count") val driversCount: Int,

        @SerialName("WorkersRequiredCount") @ColumnInfo(name = "workers_count") val workersCount: Int,

        @SerialName("HoursInDay") @ColumnInfo(name = "hours_per_day") val hoursPerDay: Double,

        @SerialName("DaysByNorm") @ColumnInfo(name = "days_by_norm") val daysByNorm: Double,
) {
    companion object {
        const val T = "techmap_unit"
    }

    // Neither serialized nor stored. Reading it before it is assigned throws
    // UninitializedPropertyAccessException.
    @Transient
    lateinit @Ignore var parentOperation: WeakReference<TechmapOperation>

    @SerialName("Seeds")
    @Ignore var seeds: List<TechmapOperationSeed>? = null

    @SerialName("Fertilizers")
    @Ignore var fertilizers: List<TechmapOperationFertilizer>? = null

    @SerialName("SoilProtections")
    @Ignore var soilProtections: List<TechmapOperationSoilProtection>? = null

    // The three lists follow the same rule. A null list is loaded by this id, and its items point
    // back to this unit through parentUnit. A list that already holds items instead has each
    // item's parentUnitId set to this id, and gets no back reference.
    init {
        if (seeds == null) {
            seeds = AppDb.getInstance().DAO().loadTechmapOperationSeeds(id)
            seeds?.forEach {
                it.parentUnit = WeakReference(this)
            }
        } else {
            // The !! holds because this branch runs only when the list is non-null.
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
