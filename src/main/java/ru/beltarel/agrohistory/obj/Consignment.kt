/*
 * Holds one consignment as a Room row in the "consignment" table and as a kotlinx.serialization
 * JSON object with capitalized field names. Its line items are not stored in the row, so every
 * construction either loads them from the database or links the received ones to this id. Sync
 * state changes are written straight back through the DAO. Display names come from string
 * resources, the date and the number. The companion checks the current user's "Consignments" right
 * against fixed thresholds.
 */
package ru.beltarel.agrohistory.obj

import androidx.room.ForeignKey
import androidx.room.Index

import java.sql.Timestamp
import java.text.SimpleDateFormat
import java.util.Locale

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.net.TimestampSerializerFull

/**
 * Deleting the referenced user or either stock sets the matching column to null and keeps the row,
 * which is why creator, stockFrom and stockTo are nullable.
 */
@Serializable
@Entity(tableName = "consignment", foreignKeys = [ForeignKey(entity = User::class, parentColumns = ["user_id"], childColumns = ["cons_creator"], onDelete = ForeignKey.SET_NULL), ForeignKey(entity = Stock::class, parentColumns = ["stock_id"], childColumns = ["cons_stock_to"], onDelete = ForeignKey.SET_NULL), ForeignKey(entity = Stock::class, parentColumns = ["stock_id"], childColumns = ["cons_stock_from"], onDelete = ForeignKey.SET_NULL)], indices = [Index(value = ["cons_creator"], name = "idx_consignment_cons_creator"), Index(value = ["cons_stock_to"], name = "idx_consignment_cons_stock_to"), Index(value = ["cons_stock_from"], name = "idx_consignment_cons_stock_from")])
data class Consignment(
    @JvmField
    @SerialName("Id") @ColumnInfo(name = "cons_id") @PrimaryKey val id: String,
    @JvmField
    @Transient
    @ColumnInfo(name = "cons_client_id") val clientId: String = AgrohistoryApp.currentUser.clientId,
    @JvmField
    @Deprecated("Больше не учитывается и не возвращается СЧ")
    @SerialName("Layer")
    @ColumnInfo(name = "cons_layer") var layer: String = "00000000-0000-0000-0000-000000000000",
    @JvmField
    @SerialName("Year")
    @ColumnInfo(name = "cons_year") val year: Int,
    @JvmField
    @SerialName("Prefix")
    @ColumnInfo(name = "cons_prefix") val prefix: String,
    @JvmField
    @SerialName("Creator") @ColumnInfo(name = "cons_creator") val creator: String?,
    @JvmField
    @SerialName("Date")
    @Serializable(with = TimestampSerializerFull::class)
    @ColumnInfo(name = "cons_date") val date: Timestamp,
    @JvmField
    @SerialName("StockFrom") @ColumnInfo(name = "cons_stock_from") var stockFrom: String?,
    @JvmField
    @SerialName("StockTo") @ColumnInfo(name = "cons_stock_to") var stockTo: String?,
    @JvmField
    @SerialName("Number")
    @ColumnInfo(name = "cons_number") val number: Int,
    @Transient
    override @ColumnInfo(name = "sync_status") var syncStatus: Int = 0,
    @Transient
    override @ColumnInfo(name = "sync_error") var syncError: String?= null,
    @JvmField
    @SerialName("CreatedByQRC")
    @ColumnInfo(name = "cons_from_qr") var isFromQr: Boolean = false,
    @JvmField
    @SerialName("NumberQRC")
    @ColumnInfo(name = "cons_number_qr") var numberQr:String?= null
): java.io.Serializable, SyncableObject {

    // Room ignores this field and it travels only in JSON under "Items". The init block below
    // makes sure it is filled after construction.
    @JvmField
    @SerialName("Items")
    @Ignore var items: Array<ConsignmentItem>?= null

    // This and isDelete are read only from JSON and never stored by Room; when absent they default
    // to 0 and false.
    @SerialName("ModifiedId")
    @Ignore val modifiedId: Long = 0

    @SerialName("IsDeleted")
    @Ignore val isDelete:Boolean = false

    override fun getObjectId(): String {
        return id
    }

    // Runs the SyncableObject implementation first, then writes this object's current syncStatus
    // and syncError to the row with this id, so the stored row follows the fields.
    override fun setSyncStatus(status: Int, error: String?) {
        super.setSyncStatus(status, error)
        AppDb.getInstance().DAO().setConsignmentSyncStatus(id, this.syncStatus, this.syncError)
    }

    override fun deleteFromDb() {
        AppDb.getInstance().DAO().deleteConsignment(this)
    }

    // Items that did not come with the object are loaded from the database, received ones are bound to this consignment
    init {
        if (items == null)
            // This runs on every construction that lacks items, including the secondary
            // constructor and rows read by Room, so each such consignment costs one item query.
            items = AppDb.getInstance().DAO().loadConsignmentItems(id)
        else
            for (item in items!!) {
                // This overwrites whatever consignment id the received item carried, so the items
                // always point at this consignment.
                item.consignmentId = id
            }

    }

    // A negative number means the consignment has none, so only the date is shown. For example,
    // number -1 uses consignment_list_name with the date, and number 5 uses
    // consignment_list_name_with_number with 5 and the date. The formatter is built on each read
    // from a resource pattern and the device locale.
    val name: String get() {
        val displayDateFormat= SimpleDateFormat(AgrohistoryApp.getStringRes(R.string.consignment_name_date_format),Locale.getDefault())
        if (number < 0)
            return AgrohistoryApp.getStringRes(R.string.consignment_list_name, displayDateFormat.format(date))
        else
            return AgrohistoryApp.getStringRes(R.string.consignment_list_name_with_number, number, displayDateFormat.format(date))
    }

    // This follows the same number rule as name but uses the short resource strings.
    fun getShortName(): String {
        val displayDateFormat= SimpleDateFormat(AgrohistoryApp.getStringRes(R.string.consignment_name_date_format),Locale.getDefault())
        if (number < 0)
            return AgrohistoryApp.getStringRes(R.string.consignment_short_name, displayDateFormat.format(date))
        else
            return AgrohistoryApp.getStringRes(R.string.consignment_short_name_with_number, number, displayDateFormat.format(date))
    }

    // When converted to a string, the object shows its localized list name.
    override fun toString(): String {
        return name
    }

    // Builds a consignment created on this device. The client, year and creator come from the
    // current user, the prefix is empty, and the sync fields start at 1 and "".
    constructor (id: String, date: Timestamp, stockFrom: String?, stockTo: String?, number: Int, isFromQr: Boolean, numberQr: String?) : this (
        id = id,
        clientId = AgrohistoryApp.currentUser.clientId,
        year = AgrohistoryApp.currentUser.currentYear,
        prefix= "",
        creator= AgrohistoryApp.currentUser.userId,
        date = date,
        stockFrom= stockFrom,
        stockTo= stockTo,
        number= number,
        syncStatus = 1,
        syncError = "",
        isFromQr= isFromQr,
        numberQr= numberQr
    )

    // Each check needs the "Consignments" right to exist and its value to reach 2, 4, 8 or 16.
    // Because each test is a lower bound, a value of 8 passes reading, adding and editing but not
    // deleting. A missing right fails all four.
    companion object {
        fun readingEnabled() : Boolean {
            val userRight = AgrohistoryApp.currentUser.getRights()["Consignments"]
            return userRight != null && userRight.value >= 2
        }
        fun addingEnabled() : Boolean {
            val userRight =  AgrohistoryApp.currentUser.getRights()["Consignments"]
            return userRight != null && userRight.value >= 4
        }
        fun editingEnabled() : Boolean {
            val userRight = AgrohistoryApp.currentUser.getRights()["Consignments"]
            return userRight != null && userRight.value >= 8
        }
        fun deletingEnabled() : Boolean {
            val userRight = AgrohistoryApp.currentUser.getRights()["Consignments"]
            return userRight != null && userRight.value >= 16
        }
    }
}
