/*
 * Holds one entry of a server directory: it is read from JSON through kotlinx.serialization keys
 * such as "Id" and "Name", and stored as a Room row in table "directory". The secondary
 * constructor builds an entry that has only a name, zeroed ids, an empty type and no 1C code.
 * Display uses name: toString returns it, and formattedName strikes it through for deleted
 * entries. Subclasses override getUnitName, and unitName reads it.
 */
package ru.beltarel.agrohistory.obj

import androidx.room.Entity
import androidx.room.ColumnInfo
import androidx.room.PrimaryKey
import androidx.room.Ignore

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.util.strikeTrough

/**
 * Отдельный элемент справочника сервера
 */
@Serializable
@Entity(tableName = "directory")
open class DirectoryItem(
    @SerialName("Id") @ColumnInfo(name = "dir_id") @PrimaryKey val id: String,
    @SerialName("DirectoryType") @ColumnInfo(name = "dir_type") val directoryType: String,
    @SerialName("Name") @ColumnInfo(name = "dir_name") val name: String,
    @SerialName("ClientId") @ColumnInfo(name = "dir_client_id") val clientId: String,
    @SerialName("Code1C") @ColumnInfo(name = "dir_code_1c") val code1C: String?,
    @SerialName("IsDeleted") @ColumnInfo(name = "is_deleted", defaultValue = "0") val isDeleted: Boolean = false
) : java.io.Serializable {

    /**
     * Room ignores this field, so it is set only from JSON "LastModifiedId"; entries loaded from
     * the database keep 0.
     */
    @SerialName("LastModifiedId") @Ignore var modifiedId: Long = 0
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

    val formattedName: CharSequence
        get() =
            if (isDeleted) name.strikeTrough()
            else name

    /**
     * Defaults to the kilogram string resource; because unitName calls this, overrides also change
     * that property.
     */
    open fun getUnitName(): String = AgrohistoryApp.getStringRes(R.string.unit_kg)
    // Read as a property by Kotlin callers
    val unitName: String @JvmName("unitNameValue") get() = getUnitName()

    /**
     * Returns the bare name, without strike-through, even for deleted entries.
     */
    override fun toString(): String {
        return name
    }

}
