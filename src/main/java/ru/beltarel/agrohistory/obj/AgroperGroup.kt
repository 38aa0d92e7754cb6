/*
 * Room entity and kotlinx-serializable record for an agroper group, mapping server JSON names to
 * table columns. clientId is left out of JSON and defaults to the current user's client id. The
 * type is fetched lazily from the database, and the display name methods build styled text from it
 * and from the deleted flag.
 */
package ru.beltarel.agrohistory.obj

import androidx.room.Entity
import androidx.room.ColumnInfo
import androidx.room.PrimaryKey
import androidx.room.Ignore

import android.text.SpannableStringBuilder
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.util.strikeTrough
import ru.beltarel.agrohistory.util.textColor

@Serializable
@Entity(tableName = "agroper_group")
data class AgroperGroup(
    @SerialName("Id") @PrimaryKey val id: String,
    @Transient @ColumnInfo(name = "client_id") val clientId: String = AgrohistoryApp.currentUser.clientId,
    @SerialName("Name") val name: String,
    @SerialName("Code1C") @ColumnInfo(name = "code_1c") val code1C: String?,
    @SerialName("MeasurementWorkUnitId") @ColumnInfo(name = "measurement_unit_id") val measurementUnitId: String?,
    @SerialName("GroupType") @ColumnInfo(name = "agroper_type") val agroperType: Int?,
    @SerialName("TmcType") @ColumnInfo(name = "inventory_type") val inventoryType: Int?,
    @SerialName("IsDeleted") @ColumnInfo(name = "is_deleted") val isDeleted: Boolean
) : java.io.Serializable {

    // Kept out of the constructor so it is not part of equals/hashCode/copy
    @SerialName("ModifiedId") @Ignore val modifiedId: Long = -1

    @delegate:Ignore val type by lazy {
        AppDb.getInstance().DAO().loadAgroperType(AgrohistoryApp.currentUser.clientId, agroperType ?: -1)
    }

    /**
     * With withType, type "Sowing" and name "Disk" give "Sowing / Disk", with the type part in the
     * light color. A null type shows as "?".
     */
    fun getName(withType: Boolean = false): CharSequence =
        if (withType) {
            SpannableStringBuilder()
                .append(type?.formattedName?.textColor(AgrohistoryApp.getColorRes(R.color.textColorLight)) ?: "?")
                .append(" / ")
                .append(this.formattedName)
        }
        else this.formattedName

    /**
     * Deleted groups are rendered struck through.
     */
    val formattedName: CharSequence
        get() = if (isDeleted) name.strikeTrough() else name

    companion object {
        /**
         * Same string as the Entity table name.
         */
        const val T = "agroper_group"
    }
}
