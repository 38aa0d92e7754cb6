/*
 * Describes one selectable option of a parameter, stored in the fitan_param_option table and
 * decoded from JSON fields Id, Name and SortOrder. Each row is keyed by id together with
 * client_id, and Room deletes it when its parent FitanParam row is deleted.
 */
package ru.beltarel.agrohistory.obj

import androidx.room.Entity
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.TypeConverters

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.db.CharSequenceToStringConverter
import ru.beltarel.agrohistory.net.CharSequenceSerializer

/**
 * clientId and paramId are never read from JSON, so a decoded option takes the current user's
 * client and must have paramId set to an existing FitanParam id before it is inserted.
 */
@Serializable
@Entity(tableName = "fitan_param_option", primaryKeys = ["id", "client_id"], foreignKeys = [ForeignKey(entity = FitanParam::class, parentColumns = ["id"], childColumns = ["param_id"], onDelete = ForeignKey.CASCADE)], indices = [Index(value = ["param_id"], name = "idx_fitan_param_option_param_id")])
@TypeConverters(CharSequenceToStringConverter::class)
data class FitanParamOption (
    @SerialName("Id")
    val id: String,
    @Transient
    @ColumnInfo(name = "client_id") val clientId: String = AgrohistoryApp.currentUser.clientId,
    @Transient
    @ColumnInfo(name = "param_id") var paramId: String = "00000000-0000-0000-0000-000000000000",
    @SerialName("Name")
    @Serializable(with = CharSequenceSerializer::class)
    val name: CharSequence,

    @SerialName(value="SortOrder")
    @ColumnInfo(name = "sort_order") val sortOrder: Int
): java.io.Serializable
