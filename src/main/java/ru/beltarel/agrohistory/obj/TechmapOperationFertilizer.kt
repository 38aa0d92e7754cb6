package ru.beltarel.agrohistory.obj

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TechmapOperationFertilizer(
        @SerialName("FertilizerId") override val resourceId: String
) : TechmapOperationResource() {

    companion object {
        const val T = "techmap_operation_fertilizer"
    }

    /**
     * Resolved once on first access and cached, even as "?" when the id is not found.
     */
    override val resourceName: String by lazy {
        Directory.findItem("_fertilizersFull", resourceId)?.name ?: "?"
    }

    override val unitName: String by lazy {
        Directory.findItem("_fertilizersFull", resourceId)?.unitName ?: "?"
    }

}
