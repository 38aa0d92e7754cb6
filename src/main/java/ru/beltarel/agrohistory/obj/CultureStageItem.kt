/*
 * Describes one stage of a culture as both a Room row in culture_stage and a JSON object whose
 * keys come from the SerialName values. Each stage points to its parent CultureItem through
 * culture_id. isDeleted is kept only locally: it is left out of serialization, so a stage decoded
 * from JSON starts as not deleted. formattedName reads that flag to pick the display form.
 */
package ru.beltarel.agrohistory.obj

import androidx.room.Entity
import androidx.room.ColumnInfo
import androidx.room.PrimaryKey
import androidx.room.ForeignKey
import androidx.room.Index

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import ru.beltarel.agrohistory.util.strikeTrough

/**
 * With CASCADE, deleting a CultureItem row also deletes all of its stages. The named index on
 * culture_id backs lookups of stages by parent.
 */
@Serializable
@Entity(tableName = "culture_stage", foreignKeys = [ForeignKey(entity = CultureItem::class, parentColumns = ["culture_id"], childColumns = ["culture_id"], onDelete = ForeignKey.CASCADE)], indices = [Index(value = ["culture_id"], name = "idx_culture_stage_culture_id")])
data class CultureStageItem(
    @SerialName("Id")
    @ColumnInfo(name = "culture_stage_id") @PrimaryKey var id: String,

    @SerialName("IdCrop")
    var culture_id: String,

    @SerialName("Name")
    @ColumnInfo(name = "culture_stage_name") var name: String,

    @SerialName("Scale")
    @ColumnInfo(name = "culture_stage_scale") var scale: String? = null,

    @SerialName("ScaleBBCH")
    @ColumnInfo(name = "culture_stage_scale_bbch") var scaleBBCH: String?=null,

    @SerialName("SortOrder")
    @ColumnInfo(name = "culture_stage_sort_order") var sort_order: Int? = null,

    @SerialName("Phase")
    @ColumnInfo(name = "culture_stage_phase") var phase: String? = null,


    @SerialName("Comment")
    @JvmField @ColumnInfo(name = "culture_stage_comment") var comment: String? = null,

    // Поле не потсылается на сервер (@Transient)
    @Transient
    @ColumnInfo(name = "is_deleted", defaultValue = "0") var isDeleted: Boolean = false


) : ABase() {

    // Имя с возможностью отображения зачеркнутым
    val formattedName: CharSequence get() {
        // The flag is never filled from JSON, so only local code can turn this branch on.
        return if (isDeleted) {
            name.strikeTrough()
        } else {
            name
        }
    }


}
