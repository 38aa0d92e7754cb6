package ru.beltarel.agrohistory.obj

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import ru.beltarel.agrohistory.AgrohistoryApp

/**
 * clientId is transient: it is never serialized, and decoding fills it from the user signed in at
 * that moment.
 */
@Serializable
data class CropRotationItem(
    @JvmField @SerialName("IdCrop") val cultureId: String,
    @JvmField @SerialName("IdField") val featureId: String,
    @JvmField @SerialName("Year") val year: Int,
    @JvmField @SerialName("FixedId") var fixedId: String,
    @JvmField @Transient val clientId: String = AgrohistoryApp.currentUser.clientId
) {
    // Not part of equals/hashCode/copy
    @JvmField @SerialName("IdModified") var modifiedId: Long = 0L
}
