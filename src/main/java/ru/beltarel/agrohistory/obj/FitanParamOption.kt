package ru.beltarel.agrohistory.obj

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.net.CharSequenceSerializer

/**
 * clientId and paramId are never read from JSON; paramId stays the all-zero GUID until the caller
 * assigns it.
 */
@Serializable
data class FitanParamOption (
    @SerialName("Id")
    val id: String,
    @Transient
    val clientId: String = AgrohistoryApp.currentUser.clientId,
    @Transient
    var paramId: String = "00000000-0000-0000-0000-000000000000",
    @SerialName("Name")
    @Serializable(with = CharSequenceSerializer::class)
    val name: CharSequence,

    @SerialName(value="SortOrder")
    val sortOrder: Int
): java.io.Serializable
