/*
 * JSON model of a map type whose init copies its type code and name into each subtype, whose own
 * JSON omits them.
 */
package ru.beltarel.agrohistory.obj

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class GeotiffType(
    @SerialName("MapType")
    val type: Int,
    @SerialName("Description")
    val typeName: String,
    @SerialName("SubTypes")
    val subtypes: MutableList<GeotiffSubtype>
) {
    companion object {
        const val TYPE_AHO = 8
    }

    init {
        subtypes.forEach { subtype ->
            subtype.type = type
            subtype.typeName = typeName
        }
    }
}
