/*
 * Holds one fitan template type, stored in the Room table fitan_template_type and read from JSON
 * by the SerialName keys. Deleted entries stay in the table and are shown struck through.
 */
package ru.beltarel.agrohistory.obj

import androidx.room.Entity
import androidx.room.ColumnInfo
import androidx.room.PrimaryKey
import androidx.room.Ignore

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import ru.beltarel.agrohistory.util.strikeTrough

@Serializable
@Entity(tableName = "fitan_template_type")
data class FitanTemplateType(
    @SerialName("Id") @PrimaryKey val id:String,
    @SerialName("Name") val name:String,
    @SerialName("IsDeleted") @ColumnInfo(name = "is_deleted") val isDeleted: Boolean
) :java.io.Serializable {

    /**
     * Room skips this field, so it is never stored and stays -1 unless deserialization supplies
     * ModifiedId.
     */
    @SerialName("ModifiedId")
    @Ignore val modifiedId:Long=-1

    fun getFormattedName(): CharSequence {
        return if (isDeleted) name.strikeTrough() else name
    }

    companion object{
        const val T = "fitan_template_type"
    }



}
