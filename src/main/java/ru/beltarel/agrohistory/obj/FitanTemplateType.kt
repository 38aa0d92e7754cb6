package ru.beltarel.agrohistory.obj

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import ru.beltarel.agrohistory.util.strikeTrough

@Serializable
data class FitanTemplateType(
    @SerialName("Id") val id:String,
    @SerialName("Name") val name:String,
    @SerialName("IsDeleted") val isDeleted: Boolean
) :java.io.Serializable {

    /**
     * Outside the constructor, so equals, hashCode and copy ignore it; stays -1 when JSON lacks
     * ModifiedId.
     */
    @SerialName("ModifiedId")
    val modifiedId:Long=-1

    fun getFormattedName(): CharSequence {
        return if (isDeleted) name.strikeTrough() else name
    }

    companion object{
        const val T = "fitan_template_type"
    }



}
