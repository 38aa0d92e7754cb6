/*
 * Defines a read-only Room view of consignments with the creator's full name and the source and
 * destination stock names filled in. Rows come from SQL_CREATE, and each selected column maps by
 * its alias to the constructor parameter with the same ColumnInfo name. The secondary constructor
 * fills the client, year, layer and creator from the current user. The name property and the click
 * handler then work on these rows for list display and navigation.
 */
package ru.beltarel.agrohistory.obj

import androidx.room.DatabaseView
import androidx.room.ColumnInfo

import java.io.Serializable
import java.sql.Timestamp
import java.text.SimpleDateFormat
import java.util.Locale

import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.frg.inventory.ConsignmentAddFragment

/**
 * Room ties each column of the view to a property by the ColumnInfo name, so every alias in
 * SQL_CREATE must match one of these names exactly.
 */
@DatabaseView(value = ConsignmentVisualData.SQL_CREATE, viewName = "view_consignmentVisualData")
data class ConsignmentVisualData (
    @ColumnInfo(name = "cons_id") val id: String,
    @ColumnInfo(name = "cons_client_id") val clientId: String,
    @ColumnInfo(name = "cons_year") val year: Int,
    @ColumnInfo(name = "cons_layer") var layer: String,
    @ColumnInfo(name = "cons_creator") val creator: String?,
    @JvmField @ColumnInfo(name = "cons_creator_full_name") val creatorFullName: String?,
    @JvmField @ColumnInfo(name = "cons_date") val date: Timestamp,
    @JvmField @ColumnInfo(name = "cons_stock_name_from") val stockFrom: String?,
    @JvmField @ColumnInfo(name = "cons_stock_name_to") val stockTo: String?,
    @ColumnInfo(name = "cons_number") val number: Int,
    @ColumnInfo(name = "sync_status") var syncStatus: Int,
    @JvmField @ColumnInfo(name = "cons_from_qr") val isFromQr: Boolean) : Serializable
{
    // Creates an unnumbered consignment for the current user with sync status 1
    constructor(id: String, date: Timestamp,
                stockFrom:String?, stockTo: String?, isFromQr: Boolean)
            : this(id, AgrohistoryApp.currentUser.clientId,
                    AgrohistoryApp.currentUser.currentYear,
                    AgrohistoryApp.currentUser.currentLayerId,
                    AgrohistoryApp.currentUser.userId,
                    AgrohistoryApp.currentUser.fullName,
                    date,
                    stockFrom, stockTo, -1,
                    1, isFromQr)

    // Built again on every read from the date format resource and the default locale. A negative
    // number, such as the -1 set by the secondary constructor, uses the template without a number,
    // so only the formatted date goes in. A number such as 5 is passed before the date.
    val name: String get() {
        val sdf = SimpleDateFormat(AgrohistoryApp.getStringRes(R.string.consignment_name_date_format), Locale.getDefault())
        return if (number < 0) {
            AgrohistoryApp.getStringRes(R.string.consignment_list_name,
                sdf.format(date)
            )
        }
        else {
            AgrohistoryApp.getStringRes(R.string.consignment_list_name_with_number,
                number, sdf.format(date)
            )
        }
    }

    // Uses the id of the argument, not of this instance, and opens ConsignmentAddFragment with
    // mode 1. Nothing happens while mainActivity is null.
    fun onConsignmentListItemClick(consignment: ConsignmentVisualData) {
        AgrohistoryApp.mainActivity?.setCurrentFragment(
            ConsignmentAddFragment.newInstance(1, consignment.id), true, null)
    }

    companion object {
        /**
         * Left joins keep a consignment even when its creator or a stock has no match, and the
         * unmatched names come back null. Stock is joined twice, as s1 for the source and s2 for
         * the destination.
         */
        const val SQL_CREATE = "select c.cons_id, c.cons_client_id, c.cons_year, c.cons_layer, " +
                "c.cons_creator, c.cons_date, c.cons_number, c.sync_status, u.user_full_name as cons_creator_full_name, " +
                "s1.stock_name as cons_stock_name_from, s2.stock_name as cons_stock_name_to, c.cons_from_qr " +
                "from consignment c " +
                "left join all_users u on u.user_id = c.cons_creator " +
                "left join stock s1 on s1.stock_id = c.cons_stock_from " +
                "left join stock s2 on s2.stock_id = c.cons_stock_to"
    }
}
