/*
 * Holds the NDVI readings for one crop field, read from JSON and shown as chart values, and
 * converts them to and from Room rows keyed by field id and date. toDb turns each reading into a
 * row. fromDb queries rows in a date range as LiveData, maps them back to timed values and passes
 * a new NdviData to the observer on each emission.
 */
package ru.beltarel.agrohistory.obj

import androidx.room.Entity
import androidx.room.ColumnInfo

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.map
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import ru.beltarel.agrohistory.db.AppDb

@Serializable
data class NdviData (
    @SerialName("Id") val cropfieldId: String,
    @SerialName("ListNdvi") val values: Array<ChartValues.ChartTimedValue>
) : ChartValues {

    /**
     * Scans every value for the largest modifiedId and returns null only when there are no values;
     * modifiedIds 3, 7, 5 give 7.
     */
    fun getModifiedId(): Long? {
        if (values.isEmpty()) return null
        var maxModifiedId = values[0].modifiedId
        for (i in 1..values.lastIndex) {
            if (maxModifiedId < values[i].modifiedId) maxModifiedId = values[i].modifiedId
        }
        return maxModifiedId
    }

    /**
     * valuesType is ignored, so every type gets the same list backed by the array.
     */
    override fun getValues(valuesType: Int): List<ChartValues.ChartTimedValue> {
        return values.asList()
    }

    // Arrays are compared by content, not by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as NdviData

        if (cropfieldId != other.cropfieldId) return false
        if (!values.contentEquals(other.values)) return false

        return true
    }

    override fun hashCode(): Int {
        // Combines the id with the array contents so equal objects hash alike.
        return cropfieldId.hashCode() * 31 + values.contentHashCode()
    }

    @Entity(tableName = "ndvi", primaryKeys = ["cropfield_id", "ndvi_date"])
    data class NdviDbItem (
        @ColumnInfo(name = "cropfield_id") val cropfieldId: String,
        @ColumnInfo(name = "ndvi_date") val date: String,
        @ColumnInfo(name = "ndvi_value") val value: Double?
    ) {
        fun toTimedValue(): ChartValues.ChartTimedValue {
            // A null stored value becomes NaN, so the timed value always holds a Double.
            return ChartValues.ChartTimedValue(date, value ?: Float.NaN.toDouble())
        }
    }

    fun toDb(): Array<NdviDbItem> {
        return values.map { NdviDbItem(cropfieldId, it.rawDate, it.value) }.toTypedArray()
    }

    companion object {

        fun fromDb(
            featureId: String, startDate: String, endDate: String, lifecycleOwner: LifecycleOwner,
            observer: Observer<NdviData>
        ) {

            val dbData = AppDb.instance.DAO().loadNdviData(
                featureId, startDate, endDate
            )
            val mappedData = dbData.map { data ->
                data.map {
                    it.toTimedValue()
                }
            }
            // The observer is called only while lifecycleOwner is active, and each row set is
            // wrapped with featureId as the field id.
            mappedData.observe(lifecycleOwner) {
                observer.onChanged(
                    NdviData(
                        cropfieldId = featureId,
                        values = it.toTypedArray()
                    )
                )
            }

        }

    }

}
