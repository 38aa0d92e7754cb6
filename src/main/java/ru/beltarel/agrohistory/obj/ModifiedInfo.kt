package ru.beltarel.agrohistory.obj

/**
 * All fields are read-only, so any change needs a new instance, for example through copy().
 */
data class ModifiedInfo(
    @JvmField val serverAddr: String,
    @JvmField val userId: String,
    @JvmField val year: Int,
    @JvmField val modifiedInfoObject: String,
    @JvmField val layerId: String,
    @JvmField val additionalInfo: String,
    @JvmField val modifiedId: Long
    ) {
    companion object {
        const val T = "modified_info"
    }
}
