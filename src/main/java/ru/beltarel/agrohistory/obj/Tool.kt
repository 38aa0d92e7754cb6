/*
 * Defines a tool record that is both decoded from JSON and stored as a Room row. Each field
 * carries a JSON key and a column name. clientId is skipped by serialization, so a decoded tool
 * takes the current user's client id when it is built. The getters turn manufacturer, model,
 * optional inventory number and width into a display label, which is struck through when the tool
 * is deleted.
 */
package ru.beltarel.agrohistory.obj

import androidx.room.Entity
import androidx.room.ColumnInfo
import androidx.room.PrimaryKey
import androidx.room.Ignore

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.util.strikeTrough
import ru.beltarel.agrohistory.util.toStrNoTrailingZeroes

@Serializable
@Entity(tableName = "tool")
data class Tool(
    @SerialName("Id") @ColumnInfo(name = "tool_id") @PrimaryKey val id: String,
    @SerialName("Type") @ColumnInfo(name = "tool_type") val type: String,
    @SerialName("Manufacturer") @ColumnInfo(name = "tool_manufacturer") val manufacturer: String,
    @SerialName("Model") @ColumnInfo(name = "tool_model") val model: String,
    @SerialName("AggregateWidth") @ColumnInfo(name = "tool_aggregate_width") val aggregateWidth: Double,
    @SerialName("RfidLabelNumber") @ColumnInfo(name = "tool_rfid_label_number") val rfidLabelNumber: Array<String>?,
    @SerialName("Layers") @ColumnInfo(name = "tool_relation_layers") val relationLayers: Array<String>?,
    @Transient @ColumnInfo(name = "tool_id_client") val clientId: String? = AgrohistoryApp.currentUser.clientId,
    @SerialName("IsDeleted") @ColumnInfo(name = "is_deleted", defaultValue = "0") val isDeleted: Boolean,
    @SerialName("InventoryNumber") @ColumnInfo(name = "inventory_number") val inventoryNumber : String?
) : ABase() {
    /**
     * Serialized as "IdModified" but ignored by Room; declared in the body, so data-class equals,
     * hashCode and copy leave it out.
     */
    @SerialName("IdModified") @Ignore var modifiedId: Long = 0

    /**
     * The inventory number segment is dropped entirely when null, leaving "manufacturer - model,
     * width" followed by the metre unit.
     */
    private val txtLabel
        get() = "$manufacturer - $model${
            if(inventoryNumber == null) "" else ", $inventoryNumber"
        }, ${aggregateWidth.toStrNoTrailingZeroes("%.2f")}${AgrohistoryApp.getStringRes(R.string.unit_m)}."
    val formattedName: CharSequence
        get() = if (isDeleted) txtLabel.strikeTrough() else txtLabel

    override fun toString() = txtLabel

}
