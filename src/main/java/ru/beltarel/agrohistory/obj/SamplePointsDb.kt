/*
 * Room entity and serializable record holding the sample point list for one agro operation, keyed
 * by that operation's id and removed with it by cascade delete. Points live in an array that is
 * replaced by a new one on each add or remove. Sync status and error are stored in columns but
 * left out of serialization, and setting them also writes them to the database.
 */
package ru.beltarel.agrohistory.obj

import androidx.room.Entity
import androidx.room.ColumnInfo
import androidx.room.PrimaryKey
import androidx.room.ForeignKey
import androidx.room.Index

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.net.GeoCoordAsArraySerializer

@Serializable
@Entity(tableName = "sample_points", foreignKeys = [ForeignKey(entity = Agroper::class, parentColumns = ["agroper_id"], childColumns = ["agroper_id"], onDelete = ForeignKey.CASCADE)], indices = [Index(value = ["agroper_id"], name = "idx_sample_points_agroper_id")])
data class SamplePointsDb(
    @SerialName("OperationId")
    @ColumnInfo(name = "agroper_id") @PrimaryKey val agroperId: String,
    @SerialName("Points")
    var points: Array<@Serializable(with = GeoCoordAsArraySerializer::class) GeoCoordAsArray>?,
    @Transient
    override @ColumnInfo(name = "sync_status") var syncStatus: Int = 0,
    @Transient
    override @ColumnInfo(name = "sync_error") var syncError: String? = null
): SyncableObject, java.io.Serializable {

    override fun getObjectId(): String {
        return agroperId
    }

    fun addPoint(point: GeoCoord) {
        val newPoint = GeoCoordAsArray(point.latitude, point.longitude)
        // plus builds a new array; when points is null, the elvis starts a one-element array
        // instead.
        points = (points?.plus(newPoint))
            ?: arrayOf(newPoint)
    }

    fun removePoint(index: Int) {
        // An index out of range removes nothing, and a null array stays null.
        points = points?.filterIndexed { i, _ ->  i != index }?.toTypedArray()
    }

    fun pointsCount(): Int {
        return points?.size ?: 0
    }

    // Updates the status in memory and persists it to the database
    override fun setSyncStatus(status: Int, error: String?) {
        super.setSyncStatus(status, error)
        // Reads the fields after the super call, so it saves whatever that call left in them.
        AppDb.getInstance().DAO().setSamplePointsSyncStatus(agroperId, syncStatus, syncError)
    }

    override fun deleteFromDb() {
        AppDb.getInstance().DAO().deleteSamplePoints(this)
    }
}
