package ru.beltarel.agrohistory.obj

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.util.strikeTrough

/**
 * clientId and isDeleted are never read from or written to JSON; clientId takes the current user's
 * clientId when the object is created.
 */
@Serializable
data class AgroperType (@SerialName("Id") val id: Int,
                        @Transient val clientId: String = AgrohistoryApp.currentUser.clientId,
                        @SerialName("Name") val name: String,
                        @SerialName("ForWriteOffs") val forWriteoffs: Boolean,
                        @Transient var isDeleted: Boolean = false) {

    val formattedName: CharSequence
        get() = if (isDeleted) strikeTrough( name) else name

    override fun toString(): String {
        return formattedName.toString()
    }
}
