package ru.beltarel.agrohistory.obj

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Cluster(
    @JvmField @SerialName("Id") val id: String,
    @JvmField @SerialName("Name") val name: String,
    @JvmField @SerialName("IsCreatingOperationWithoutTechMapDenied") val isCreatingOperationWithoutTechMapDenied: Boolean
): java.io.Serializable {
    companion object {
        const val T : String = "cluster"
    }
}
