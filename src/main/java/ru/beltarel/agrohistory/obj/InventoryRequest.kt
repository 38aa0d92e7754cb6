/*
 * Represents an inventory request tied to an inspection row, exchanged as JSON and stored in Room.
 * Construction fills the item list from the database whenever it is empty. The fieldSquare value
 * is pushed down to every current item. Items are merged by id in memory and only persisted when
 * saveToDb runs. Sync status changes pass through SyncableObject and are then mirrored to the
 * stored row.
 */
package ru.beltarel.agrohistory.obj

import androidx.room.ForeignKey
import androidx.room.Index

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import org.jetbrains.annotations.NotNull
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.db.AppDb

/**
 * Deleting the parent Fitoanalyze row cascades to its requests, and the index serves lookups by
 * inspection_id.
 */
@Serializable
@Entity(tableName = "inventory_request", foreignKeys = [ForeignKey(entity = Fitoanalyze::class, parentColumns = ["fitan_id"], childColumns = ["inspection_id"], onDelete = ForeignKey.CASCADE)], indices = [Index(value = ["inspection_id"], name = "idx_inventory_request_inspection_id")])
data class InventoryRequest(

    @NotNull
    @SerialName("Id")
    @PrimaryKey val id: String,

    @NotNull
    @SerialName("InspectionId")
    @ColumnInfo(name = "inspection_id") val inspectionId: String,

    @SerialName("CoordinatorId")
    @ColumnInfo(name = "coordinator_id") var coordinatorId: String?,

    @SerialName("ApproverUserId")
    @ColumnInfo(name = "approver_id") var approverId: String?,

    @SerialName("Status")
    var status: Int,

    @Transient
    override @ColumnInfo(name = "sync_status", defaultValue = "0") var syncStatus: Int = 0,

    @Transient
    override @ColumnInfo(name = "sync_error") var syncError: String? = null

) : SyncableObject, java.io.Serializable {

    /**
     * Kept out of the request table; the items are loaded separately by this request's id.
     */
    @SerialName("Inventories")
    @Ignore val inventories: MutableList<InventoryRequestItem> = ArrayList()

    /**
     * Neither stored nor serialized; setting it overwrites fieldSquare on the items present at
     * that moment, so items added later keep their own value.
     */
    @Transient
    @Ignore var fieldSquare: Double = 0.0
        set(value) {
            field = value
            inventories.forEach { it.fieldSquare = value; }
        }

    /**
     * Runs on every construction, including Room reads, so an empty list triggers a query;
     * fieldSquare is still 0.0 here, so loaded items get 0.0.
     */
    init {
        // no items were given: load the stored ones
        if (inventories.isEmpty()) inventories.addAll(
            AppDb.instance.DAO().loadInventoryRequestItems(id).also{ list -> list.forEach { it.fieldSquare = fieldSquare } }
        )
    }

    companion object {

        const val STATUS_AWAITING_APPROVAL = 0
        const val STATUS_APPROVED = 1
        const val STATUS_DECLINED = 2

        fun coordinationEnabled(): Boolean {
            // A missing right means disabled; a value of 0 gives false, while 1 or more gives
            // true.
            val right = AgrohistoryApp.getCurrentUser().rights.get("CoordinationInventoryRequests")?:return false
            return right.value >= 1
        }
    }

    override fun setOnHold() {
        super.setOnHold()
    }

    @Ignore
    override fun getObjectId(): String {
        return id
    }

    fun addInventoryItem(item: InventoryRequestItem) {
        // The parent id is set before the merge, so replaced and appended items both point to this
        // request.
        item.setParentRequestId(id)
        // replace the item with the same id or add a new one
        var exists: InventoryRequestItem? = null
        for (existing in inventories) {
            if (existing.getId() == item.getId()) {
                exists = existing
                break
            }
        }
        if (exists != null) {
            // Replacing in place keeps the list order; new ids go to the end.
            inventories[inventories.indexOfFirst { it.getId() == item.getId() } ] = item
        }
        else inventories.add(item)
    }

    fun deleteInventoryItem(item: InventoryRequestItem) {
        inventories.remove(item)
    }

    /**
     * The request row is written first, then all in-memory items in one vararg call.
     */
    fun saveToDb() {
        // save record
        AppDb.instance.DAO().insertInventoryRequest(this)
        // save details
        AppDb.instance.DAO().insertInventoryRequestItem(*inventories.toTypedArray())
    }
    
    /**
     * Any status outside the three constants shows "?".
     */
    fun getStatusString(): String {
        return when(status) {
            STATUS_AWAITING_APPROVAL -> AgrohistoryApp.getStringRes(R.string.inventory_request_awaiting)
            STATUS_APPROVED -> AgrohistoryApp.getStringRes(R.string.inventory_request_approved)
            STATUS_DECLINED -> AgrohistoryApp.getStringRes(R.string.inventory_request_declined)
            else -> "?"
        }
    }

    fun getStatusColorHex(): String {
        return when(status) {
            STATUS_AWAITING_APPROVAL -> AgrohistoryApp.getColorRes(R.color.colorAccent).toString(16)
            STATUS_APPROVED -> AgrohistoryApp.getColorRes(R.color.colorPrimaryDark).toString(16)
            STATUS_DECLINED -> AgrohistoryApp.getColorRes(android.R.color.holo_red_light).toString(16)
            else -> AgrohistoryApp.getColorRes(R.color.textColorDark).toString(16)
        }
    }

    override fun setSyncStatus(status: Int, error: String?) {
        // The base updates the fields first, and the row then receives the values the base stored.
        super.setSyncStatus(status, error)
        AppDb.instance.DAO().setInventoryRequestSyncStatus(id, this.syncStatus, this.syncError)
    }

    override fun deleteFromDb() {
        AppDb.instance.DAO().deleteInventoryRequest(this)
    }
}
