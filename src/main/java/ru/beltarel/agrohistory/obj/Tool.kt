package ru.beltarel.agrohistory.obj

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.util.strikeTrough
import ru.beltarel.agrohistory.util.toStrNoTrailingZeroes

@Serializable
data class Tool(
    @SerialName("Id") val id: String,
    @SerialName("Type") val type: String,
    @SerialName("Manufacturer") val manufacturer: String,
    @SerialName("Model") val model: String,
    @SerialName("AggregateWidth") val aggregateWidth: Double,
    @SerialName("RfidLabelNumber") val rfidLabelNumber: Array<String>?,
    @SerialName("Layers") val relationLayers: Array<String>?,
    @Transient val clientId: String? = AgrohistoryApp.currentUser.clientId,
    @SerialName("IsDeleted") val isDeleted: Boolean,
    @SerialName("InventoryNumber") val inventoryNumber : String?
) : ABase() {
    /**
     * Declared in the body, so it is not a constructor argument and stays 0 when the input has no
     * IdModified.
     */
    @SerialName("IdModified") var modifiedId: Long = 0

    /**
     * The inventory number and its leading comma are left out when null; the unit string follows
     * the width.
     */
    private val txtLabel
        get() = "$manufacturer - $model${
            if(inventoryNumber == null) "" else ", $inventoryNumber"
        }, ${aggregateWidth.toStrNoTrailingZeroes("%.2f")}${AgrohistoryApp.getStringRes(R.string.unit_m)}."
    val formattedName: CharSequence
        get() = if (isDeleted) txtLabel.strikeTrough() else txtLabel

    override fun toString() = txtLabel

}
