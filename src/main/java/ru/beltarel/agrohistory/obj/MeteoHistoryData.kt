/*
 * Holds one crop field's daily weather history (precipitation and minimum, maximum and average
 * temperature), stored as one series per element type. toDb turns those series into Room rows, one
 * per date. fromDb reads rows for a date range and fills the four transient chart lists, which
 * getValues returns by numeric code. getModifiedId gives the largest modifiedId across all series.
 * The chart lists are filled only by fromDb, so a deserialized instance keeps them empty.
 */
package ru.beltarel.agrohistory.obj

import androidx.room.Entity
import androidx.room.ColumnInfo

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.obj.ChartValues.ChartTimedValue

@Serializable
class MeteoHistoryData (@SerialName("Id") val cropfieldId: String, @SerialName("FieldData") val cropfieldData: Array<MeteoHistoryTypedItem>): ABase(),
    ChartValues {

    /**
     * The composite key allows one row per field and date. Each reading is nullable, so a date
     * with only some elements leaves the others null.
     */
    @Entity(tableName = "meteo_history", primaryKeys = ["cropfield_id", "meteo_history_date"])
    class MeteoHistoryDbItem(@ColumnInfo(name = "cropfield_id") val cropfieldId: String, @ColumnInfo(name = "meteo_history_date") val date: String) {
        // Суточные данные за день: PRCP, TMIN, TMAX, TAVG.
        @ColumnInfo(name = "meteo_history_prcp") var prcp : Double? = null
        @ColumnInfo(name = "meteo_history_tmin") var tmin : Double? = null
        @ColumnInfo(name = "meteo_history_tmax") var tmax : Double? = null
        @ColumnInfo(name = "meteo_history_tavg") var tavg : Double? = null

        /**
         * Adds one chart point to the matching list for each non-null reading and skips null ones,
         * so the four lists can end up with different lengths.
         */
        fun toTimedValues(
            destPrcp: ArrayList<ChartTimedValue>,
            destTmin: ArrayList<ChartTimedValue>,
            destTmax: ArrayList<ChartTimedValue>,
            destTavg: ArrayList<ChartTimedValue>
        ){
            prcp?.run {
                destPrcp.add(ChartTimedValue(date, this))
            }
            tmin?.run {
                destTmin.add(ChartTimedValue(date, this))
            }
            tmax?.run {
                destTmax.add(ChartTimedValue(date, this))
            }
            tavg?.run {
                destTavg.add(ChartTimedValue(date, this))
            }
        }
    }

    @Serializable
    data class MeteoHistoryTypedItem (@SerialName("Element") val itemType: String, @SerialName("ElementData") val dailyData: Array<ChartValues.ChartTimedValue>)

    companion object {
        /**
         * Each LiveData emission builds a new instance with empty cropfieldData, so calling toDb
         * or getModifiedId on it gives an empty array or null. The observer is called for every
         * emission, including one with no rows.
         */
        fun fromDb(
            featureId: String,
            startDate: String,
            endDate: String,
            lifecycleOwner: LifecycleOwner,
            observer: Observer<MeteoHistoryData>
        ) {
            val liveData =
                AppDb.instance.DAO().loadMeteoHistoryData(featureId, startDate, endDate)
            liveData.observe(lifecycleOwner, Observer<Array<MeteoHistoryDbItem>> {
                val res = MeteoHistoryData(featureId, emptyArray())
                for (v in it) {
                    v.toTimedValues(
                        res.valuesPrcp,
                        res.valuesTMin,
                        res.valuesTMax,
                        res.valuesTAvg
                    )
                }
                observer.onChanged(res)
            })

        }
    }

    fun getModifiedId() : Long? {
        if(cropfieldData.isEmpty()) return null
        // A series with no points counts as 0. For example, series maxima 5, none and 9 give 9,
        // and if every series is empty the result is 0, not null.
        var res : Long = cropfieldData[0].dailyData.maxOfOrNull { p -> p.modifiedId } ?: 0L
        for(i in 1..cropfieldData.lastIndex) {
            val v : Long = cropfieldData[i].dailyData.maxOfOrNull { p -> p.modifiedId } ?: 0L
            if(res < v) res = v;
        }
        return res
    }

    fun toDb(): Array<MeteoHistoryDbItem> {
        // Keying by the raw date string merges all element types for the same date into one row.
        // Dates written differently stay as separate rows.
        val map = HashMap<String, MeteoHistoryDbItem>()
        for(cfd in cropfieldData){
            for(vD in cfd.dailyData){
                var it : MeteoHistoryDbItem? = map[vD.rawDate]
                if(it == null){
                    it = MeteoHistoryDbItem(cropfieldId, vD.rawDate)
                    map[vD.rawDate] = it
                }
                when{
                    cfd.itemType.equals("PRCP", true) -> it.prcp = vD.value
                    cfd.itemType.equals("TMAX", true) -> it.tmax = vD.value
                    cfd.itemType.equals("TMIN", true) -> it.tmin = vD.value
                    cfd.itemType.equals("TAVG", true) -> it.tavg = vD.value
                }
            }
        }
        // The rows come out in HashMap order, not in date order.
        return map.values.toTypedArray();
    }

    /**
     * Marked transient so these lists stay out of serialization.
     */
    @Transient
    internal val valuesPrcp = ArrayList<ChartTimedValue>()

    @Transient
    internal val valuesTMin = ArrayList<ChartTimedValue>()

    @Transient
    internal val valuesTMax = ArrayList<ChartTimedValue>()

    @Transient
    internal val valuesTAvg = ArrayList<ChartTimedValue>()

    // 2 - осадки, 3 - макс. температура, 4 - мин. температура, 5 - средняя температура
    override fun getValues(valuesType: Int): List<ChartTimedValue> {
        // Code 3 maps to the maximum and code 4 to the minimum. Any other code gives an empty
        // list. The method returns the internal list itself, not a copy.
        return when(valuesType){
            2 -> valuesPrcp
            3 -> valuesTMax
            4 -> valuesTMin
            5 -> valuesTAvg
            else -> emptyList()
        }
    }

}
