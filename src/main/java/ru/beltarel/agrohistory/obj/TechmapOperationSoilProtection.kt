package ru.beltarel.agrohistory.obj

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TechmapOperationSoilProtection(
    @SerialName("SoilProtectionId") override val resourceId: String
) : TechmapOperationResource() {
    companion object {
        const val T = "techmap_operation_soil_protection"
    }

    /**
     * Resolved once on first read and left out of serialization; "?" when the directory lacks this
     * id.
     */
    override val resourceName: String by lazy {
        Directory.findItem("_pppFull", resourceId)?.name ?: "?"
    }

    override val unitName: String by lazy {
        Directory.findItem("_pppFull", resourceId)?.unitName ?: "?"
    }

}
