package ru.beltarel.agrohistory.obj

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.util.strikeTrough

/**
 * Отдельный элемент справочника сервера
 */
@Serializable
open class DirectoryItem(
    @SerialName("Id") val id: String,
    @SerialName("DirectoryType") val directoryType: String,
    @SerialName("Name") val name: String,
    @SerialName("ClientId") val clientId: String,
    @SerialName("Code1C") val code1C: String?,
    @SerialName("IsDeleted") val isDeleted: Boolean = false
) : java.io.Serializable {

    /**
     * Serialized as "LastModifiedId" but only settable from inside the class; stays 0 when the
     * field is absent.
     */
    @SerialName("LastModifiedId") var modifiedId: Long = 0
        private set

    /**
     * элемент только с именем и нулевыми идентификаторами
     */
    constructor(name: String) : this(
        id = "00000000-0000-0000-0000-000000000000",
        directoryType = "",
        name = name,
        clientId = "00000000-0000-0000-0000-000000000000",
        code1C = null
    )

    /**
     * Deleted items keep their name but show it struck through; toString still returns the plain
     * name.
     */
    val formattedName: CharSequence
        get() =
            if (isDeleted) name.strikeTrough()
            else name

    /**
     * Default unit is kilograms; seed and soil protection items override it.
     */
    open fun getUnitName(): String = AgrohistoryApp.getStringRes(R.string.unit_kg)

    override fun toString(): String {
        return name
    }

}
