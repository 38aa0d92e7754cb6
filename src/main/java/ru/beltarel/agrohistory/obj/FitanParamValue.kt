/*
 * Holds one inspection parameter's result for an owning record, stored in fitan_param_value and
 * keyed by owner and parameter. JSON fills paramId, value and photos, while ownerId is set later
 * through setOwner. When photos is still null during construction, as on a Room load, the init
 * block reads the images from the database instead.
 */
package ru.beltarel.agrohistory.obj

import androidx.room.Entity
import androidx.room.ColumnInfo
import androidx.room.Ignore
import androidx.room.ForeignKey
import androidx.room.Index

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import ru.beltarel.agrohistory.commons.CompoundGuid
import ru.beltarel.agrohistory.util.ImageInfo
import ru.beltarel.agrohistory.util.ImageUtil

@Serializable
@Entity(tableName = "fitan_param_value", primaryKeys = ["owner_id", "param_id"], foreignKeys = [ForeignKey(entity = FitanParam::class, parentColumns = ["id"], childColumns = ["param_id"], onDelete = ForeignKey.CASCADE)], indices = [Index(value = ["owner_id"], name = "idx_fitan_param_value_owner_id"), Index(value = ["param_id"], name = "idx_fitan_param_value_param_id")])
data class FitanParamValue (
    @Transient
    @ColumnInfo(name = "owner_id") var ownerId: String = "00000000-0000-0000-0000-000000000000",
    @SerialName("InspectionParameterId")
    @ColumnInfo(name = "param_id") val paramId: String,
    @SerialName("Result")
    val value: String?
): java.io.Serializable, EntityWithMedia {
    /**
     * Call this whenever the owner changes, so each photo's ownerId follows the new compound id;
     * images is left unchanged.
     */
    fun setOwner(ownerId: String) {
        this.ownerId = ownerId
        photos?.forEach {
            it.ownerId = id.toString()
        }
    }

    val id: CompoundGuid
        @JvmName("compoundId") get() = CompoundGuid(ownerId, paramId)

    override fun getId(): CompoundGuid = id

    @Transient
    @kotlin.jvm.Transient
    override @Ignore var images = ArrayList<ImageInfo>()

    @SerialName("Photos")
    override @Ignore var photos: ArrayList<OneImage>? = null

    @Transient
    override @Ignore var videos: ArrayList<OneVideo>? = null

    init {
        photos?.forEach {
            it.ownerId = id.toString()
        }
        // При вызове из БД
        if (photos == null) {
            // The images are keyed by the compound id string, the same key that each photo
            // receives as its ownerId.
            images = ImageUtil.loadListFromDB(id.toString())
            photos = ArrayList()
        }
    }

    /**
     * True when value has text, images has entries, or photos is non-null and non-empty; for
     * example, a null value with empty images and null photos gives false.
     */
    fun isNotEmpty(): Boolean {
        return (value?.isNotEmpty() == true) || !(images.isEmpty() && photos?.isEmpty() != false)
    }
}
