/*
 * Lets an implementer return dated chart points for a series picked by one of the
 * CHART_DATA_TYPE_* codes; each point is a serializable Date/Value pair.
 */
package ru.beltarel.agrohistory.obj

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

interface ChartValues {
    companion object {
        const val CHART_DATA_TYPE_NDVI : Int = 1
        const val CHART_DATA_TYPE_PRCP : Int = 2
        const val CHART_DATA_TYPE_TMAX : Int = 3
        const val CHART_DATA_TYPE_TMIN : Int = 4
        const val CHART_DATA_TYPE_TAVG : Int = 5
    }

    fun getValues(valuesType: Int) : List<ChartTimedValue>

    @Serializable
    class ChartTimedValue(
        @JvmField @SerialName("Date") var rawDate: String,
        @JvmField @SerialName("Value") var value: Double
    ) {
        // Declared outside the constructor with a default, so decoding input without ModifiedId
        // leaves it 0.
        @JvmField @SerialName("ModifiedId") var modifiedId: Long = 0
    }
}
