/*
 * Sealed base for a resource used by a techmap unit, holding its serialized amount, norm per
 * hectare and share of the area as a percentage. Per-field figures are derived by following weak
 * references from parentUnit to its operation and on to the techmap. parentUnit must be assigned
 * before any calc method runs, or the lateinit access throws. The techmap's squareType decides
 * which cropfield area every calculation uses.
 */
package ru.beltarel.agrohistory.obj

import java.lang.ref.WeakReference

import androidx.room.ColumnInfo
import androidx.room.Ignore

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
sealed class TechmapOperationResource(
        @SerialName("Id") var id: String = "",
        @Transient @ColumnInfo(name = "parent_unit_id") var parentUnitId: String = "",
        @SerialName("Amount") var amount: Double = 0.0,
        @SerialName("NormPerGa") @ColumnInfo(name = "norm_per_ga") var normPerGa: Double = 0.0,
        @SerialName("SquarePercent") @ColumnInfo(name = "square_percent") var squarePercent: Double = 0.0
) {
    abstract val resourceId: String
    abstract val resourceName: String
    abstract val unitName: String

    @Transient
    @Ignore
    lateinit var parentUnit: WeakReference<TechmapUnit>

    /**
     * A squareType of 0 picks factSquare and any other value picks square; null comes back when
     * either argument is null.
     */
    private fun getCropfieldSquare(cropfield: Cropfield?, squareType: Int?) : Double? {
        if ((cropfield != null) && (squareType != null)) {
            return if (squareType == 0) {
                // Фактическая площадь
                cropfield.factSquare
            } else {
                // Площадь контура
                cropfield.square
            }
        }
        return null
    }

    /**
     * The amount is scaled by cropfield area over techmap area, e.g. amount 10, field 50, techmap
     * 100 gives 5.
     */
    fun calcAmountForField(cropfield: Cropfield?): Double {
        val parentTechmap: Techmap? = parentUnit.get()?.parentOperation?.get()?.parentTechmap?.get()

        // algorithm:
        // - scale the amount by the ratio of the cropfield square (chosen by
        //      squareType value in parentTechmap) to the techmap square
        //
        var squarePro: Double = 1.0
        // A missing techmap, or one with a null or zero area, leaves the amount unscaled, which
        // also avoids dividing by zero.
        if (parentTechmap?.squareInGa != null && parentTechmap.squareInGa != 0.0) {
            getCropfieldSquare(cropfield, parentTechmap?.squareType)?.let {
                squarePro = it / parentTechmap.squareInGa
            }
        }

        return amount * squarePro
    }

    /**
     * Cropfield area times the operation-to-techmap area ratio times squarePercent, e.g. field 50,
     * operation 80, techmap 100, 50% gives 50*0.8*0.5 = 20.
     */
    fun calcSquareForField(cropfield: Cropfield?): Double {
        val parentTechmap: Techmap? = parentUnit.get()?.parentOperation?.get()?.parentTechmap?.get()
        var techmapRate: Double? = 0.0
        parentTechmap?.let {
            // A missing techmap or a zero techmap area leaves the rate at 0, so the result is 0.
            if (it.squareInGa != 0.0) {
                val operationSquare = parentUnit.get()?.parentOperation?.get()?.squareInGa ?: 0.0
                techmapRate = operationSquare / it.squareInGa
            }
        }

        return (getCropfieldSquare(cropfield, parentTechmap?.squareType) ?: 0.0) *
                (techmapRate ?: 0.0) * (squarePercent / 100)
    }

    /**
     * The field area from calcSquareForField as a percent of the cropfield area, e.g. 20 of 50
     * gives 40; a missing cropfield area gives 0.
     */
    fun calcSquarePercentForField(cropfield: Cropfield?): Double {
        val parentTechmap: Techmap? = parentUnit.get()?.parentOperation?.get()?.parentTechmap?.get()
        var cropfieldSquare: Double?
        val squareType: Int? = parentTechmap?.squareType
        cropfieldSquare = getCropfieldSquare(cropfield, squareType)?.let {
            calcSquareForField(cropfield) / it
        } ?: 0.0

        return cropfieldSquare * 100
    }
}
