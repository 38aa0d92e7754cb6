package ru.beltarel.agrohistory.obj

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import ru.beltarel.agrohistory.commons.CompoundGuid
import ru.beltarel.agrohistory.util.ImageInfo
import ru.beltarel.agrohistory.util.ImageUtil

@Serializable
data class FitanParamValue (
    @Transient
    var ownerId: String = "00000000-0000-0000-0000-000000000000",
    @SerialName("InspectionParameterId")
    val paramId: String,
    @SerialName("Result")
    val value: String?
): java.io.Serializable, EntityWithMedia {
    /**
     * The id includes ownerId, so photo owner ids must be refreshed whenever the owner changes.
     */
    fun setOwner(ownerId: String) {
        this.ownerId = ownerId
        photos?.forEach {
            it.setOwnerId(id.toString())
        }
    }

    override val id: CompoundGuid
        get() = CompoundGuid(ownerId, paramId)

    @Transient
    @kotlin.jvm.Transient
    override var images = ArrayList<ImageInfo>()

    @SerialName("Photos")
    override var photos: ArrayList<OneImage>? = null

    @Transient
    override var videos: ArrayList<OneVideo>? = null

    init {
        photos?.forEach {
            it.setOwnerId(id.toString())
        }
        // При вызове из БД
        if (photos == null) {
            images = ImageUtil.loadListFromDB(id.toString())
            photos = ArrayList()
        }
    }

    fun isNotEmpty(): Boolean {
        // True when value has text or images or photos hold anything; a null photos list counts as
        // empty.
        return (value?.isNotEmpty() == true) || !(images.isEmpty() && photos?.isEmpty() != false)
    }
}
