package ru.beltarel.agrohistory.obj

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import ru.beltarel.agrohistory.AgrohistoryApp

/**
 * clientId is never decoded and takes the current user's clientId at construction.
 */
@Serializable
data class GardeningCrop (
    @SerialName("Id")
    val id: String,
    @Transient
    val clientId: String = AgrohistoryApp.currentUser.clientId,
    @SerialName("Name")
    val name: String,
    @SerialName("Stages")
    val stages: List<Int>,
    @SerialName("IsDeleted")
    val isDeleted: Boolean
) : java.io.Serializable {
    /**
     * As a body property, this is left out of equals, hashCode and copy.
     */
    @SerialName("ModifiedId")
    var modifiedId: Long = 0

    override fun toString(): String {
        return name
    }
}
