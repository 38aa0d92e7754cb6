package ru.beltarel.agrohistory.obj

import androidx.room.Entity
import androidx.room.ColumnInfo
import androidx.room.PrimaryKey

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.util.U

/**
 * Room row of the "remaining" table that also serializes to JSON; id and stockId get a fresh GUID
 * when not given and, having no SerialName, use their property names as keys, while syncStatus and
 * syncError are Transient, so they are stored in the database but never sent or read as JSON.
 */
@Serializable
@Entity(tableName = "remaining")
data class Remaining(
    @PrimaryKey var id: String = U.generateNewGUID(),
    @ColumnInfo(name = "stock_id") var stockId: String = U.generateNewGUID(),
    @SerialName("StockItemId") @ColumnInfo(name = "stock_item_id") var stockItemId: String,
    @SerialName("Quantity") var quantity: Double,
    @SerialName("StockItemType") @ColumnInfo(name = "item_type") var itemType: Int,
    @SerialName("AveragePrice") @ColumnInfo(name = "average_price") var averagePrice: Double,
    @SerialName("TotalCost") @ColumnInfo(name = "total_cost") var totalCost: Double,
    @kotlinx.serialization.Transient override @ColumnInfo(name = "sync_status", defaultValue = "0") var syncStatus: Int = 0,
    @kotlinx.serialization.Transient override @ColumnInfo(name = "sync_error") var syncError: String? = null,
) : SyncableObject {

    /**
     * Codes for the itemType field, which holds one of these values.
     */
    companion object {
        /** Тип номенклатуры: `Удобрение` */
        const val TYPE_FERTILIZER = 0
        /** Тип номенклатуры: `СЗР` */
        const val TYPE_SOIL_PROTECTION = 1
        /** Тип номенклатуры: `Семена` */
        const val TYPE_SEEDS = 2
        /** Тип номенклатуры: `Культура` */
        const val TYPE_CULTURE = 3
        /** Тип номенклатуры: `Культура с сортом` */
        const val TYPE_CULTURE_WITH_VARIETY = 4
    }

    override fun getObjectId(): String =
        id

    override fun setSyncStatus(status: Int, error: String?) {
        // The DAO call below reads syncStatus and syncError after this call, so the database row
        // gets whatever values it leaves in those fields.
        super.setSyncStatus(status, error)

        AppDb.getInstance().DAO().setRemainingSyncStatus(
            this.id,
            this.syncStatus,
            this.syncError
        )
    }

    override fun deleteFromDb() {
        // Removes the row matching id only; this in-memory object stays unchanged.
        AppDb.getInstance().DAO().deleteRemainingById(
            this.id
        )
    }
}
