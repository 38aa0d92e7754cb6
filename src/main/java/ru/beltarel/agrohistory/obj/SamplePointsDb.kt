package ru.beltarel.agrohistory.obj

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.net.GeoCoordAsArraySerializer

/**
 * The sync fields are transient, so only OperationId and Points are serialized.
 */
@Serializable
data class SamplePointsDb(
    @SerialName("OperationId")
    val agroperId: String,
    @SerialName("Points")
    var points: Array<@Serializable(with = GeoCoordAsArraySerializer::class) GeoCoordAsArray>?,
    @Transient
    override var syncStatus: Int = 0,
    @Transient
    override var syncError: String? = null
): SyncableObject, java.io.Serializable {

    override fun getObjectId(): String {
        return agroperId
    }

    fun addPoint(point: GeoCoord) {
        val newPoint = GeoCoordAsArray(point.latitude, point.longitude)
        // Arrays are fixed-size, so plus builds a new array; a null list becomes a one-point
        // array.
        points = (points?.plus(newPoint))
            ?: arrayOf(newPoint)
    }

    fun removePoint(index: Int) {
        // An index outside the range removes nothing; a null list stays null.
        points = points?.filterIndexed { i, _ ->  i != index }?.toTypedArray()
    }

    fun pointsCount(): Int {
        return points?.size ?: 0
    }

    // Updates the status in memory and persists it to the database
    override fun setSyncStatus(status: Int, error: String?) {
        super.setSyncStatus(status, error)
        AppDb.getInstance().DAO().setSamplePointsSyncStatus(agroperId, syncStatus, syncError)
    }

    override fun deleteFromDb() {
        AppDb.getInstance().DAO().deleteSamplePoints(this)
    }
}
