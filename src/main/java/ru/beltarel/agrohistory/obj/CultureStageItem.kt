package ru.beltarel.agrohistory.obj

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import ru.beltarel.agrohistory.util.strikeTrough

/**
 * Keys follow the server's JSON names; isDeleted is left out of decoding too, so decoded items
 * always start with isDeleted = false.
 */
@Serializable
data class CultureStageItem(
    @SerialName("Id")
    var id: String,

    @SerialName("IdCrop")
    var culture_id: String,

    @SerialName("Name")
    var name: String,

    @SerialName("Scale")
    var scale: String? = null,

    @SerialName("ScaleBBCH")
    var scaleBBCH: String?=null,

    @SerialName("SortOrder")
    var sort_order: Int? = null,

    @SerialName("Phase")
    var phase: String? = null,


    @SerialName("Comment")
    var comment: String? = null,

    // Поле не потсылается на сервер (@Transient)
    @Transient
    var isDeleted: Boolean = false


) : ABase() {

    // Имя с возможностью отображения зачеркнутым
    fun getFormattedName(): CharSequence {
        // Deleted stages keep their place in lists and are only marked by struck-through text.
        return if (isDeleted) {
            name.strikeTrough()
        } else {
            name
        }
    }


}
