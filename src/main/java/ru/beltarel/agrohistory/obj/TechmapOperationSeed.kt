package ru.beltarel.agrohistory.obj

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
data class TechmapOperationSeed(
    @SerialName("SeedId") override val resourceId: String
) : TechmapOperationResource() {
    /**
     * Looked up once on first access and cached; an unknown id shows "?". Not serialized, since it
     * derives from resourceId.
     */
    @Transient
    override val resourceName: String by lazy {
        Directory.findItem("_seedsFull", resourceId)?.name ?: "?"
    }

    @Transient
    override val unitName: String by lazy {
        Directory.findItem("_seedsFull", resourceId)?.getUnitName() ?: "?"
    }

    companion object {
        const val T = "techmap_operation_seed"
    }
}
