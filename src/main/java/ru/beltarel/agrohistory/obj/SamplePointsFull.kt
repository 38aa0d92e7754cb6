/*
 * Holds a journal's planned and actual sample points read from JSON, re-encoding the plan as JSON
 * text and reducing the fact entries to coordinate pairs for SamplePointsDb.
 */
package ru.beltarel.agrohistory.obj

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

@Serializable
data class SamplePointsFull(
    @SerialName("JournalId")
    val agroperId: String,
    @SerialName("PlanPolygonsData")
    val planData: Array<SamplePointsData>?,
    @SerialName("FactPolygonsData")
    val factData: Array<SamplePointsData>?
): java.io.Serializable {
    /**
     * Метод сериализации списка плановых данных в Json-строку
     */
    fun planToJsonString(): String {
        // A null planData is encoded as the JSON literal null.
        return Json.encodeToString(planData)
    }

    /**
     * Метод преобразования списка фактических данных в SamplePointsDb
     */
    fun factToSamplePointsDb(): SamplePointsDb {
        // Order is kept, a missing point or coordinate becomes 0.0 (latitude null, longitude 37.5
        // gives 0.0, 37.5), and null factData yields a null array.
        val factList = this.factData?.map { GeoCoordAsArray(it.point?.latitude ?: 0.0, it.point?.longitude ?: 0.0) }?.toTypedArray()
        return SamplePointsDb(this.agroperId, factList)
    }
}
