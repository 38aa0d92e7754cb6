/*
 * Base for fitoanalysis result entries that carry an id, a directory label, media lists and a
 * deleted flag, and can be moved through Android Parcels and Java serialization. Subclasses supply
 * the analysis id, the directory id and the database conversion. The Parcel constructor reads
 * fields in the same order writeToParcel writes them: id, label, image list, flag. Photos and
 * videos are never parceled.
 */
package ru.beltarel.agrohistory.obj

import android.os.Parcel
import android.os.Parcelable
import java.io.IOException
import java.io.ObjectInputStream
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.commons.CompoundGuid
import ru.beltarel.agrohistory.util.ImageInfo
import ru.beltarel.agrohistory.util.ImageUtil

@Serializable
abstract class FitoanalyzeResultItem protected constructor() : Parcelable, java.io.Serializable, EntityWithMedia {
    var fitanResultId = ""
    @Transient
    var dirName: CharSequence = AgrohistoryApp.getStringRes(R.string.fitan_result_unknown)
    @Transient
    override var photos: ArrayList<OneImage>? = ArrayList<OneImage>()
    @Transient
    final override var videos: ArrayList<OneVideo>? = ArrayList<OneVideo>()
    @Transient
    @kotlin.jvm.Transient
    final override var images = ArrayList<ImageInfo>()
    @Transient
    var isDeleted : Boolean = false

    /**
     * Built fresh from fitanResultId on every read, so it follows later changes to that field.
     */
    val id: CompoundGuid
        @JvmName("compoundId") get() = CompoundGuid(fitanResultId)

    override fun getId(): CompoundGuid = id

    protected constructor(`in`: Parcel) : this() {
        // Throws if the string is null, so the parcel must come from writeToParcel.
        fitanResultId = `in`.readString()!!
        dirName = `in`.readString()!!
        images = `in`.createTypedArrayList(ImageInfo.CREATOR) ?: ArrayList()
        // Any nonzero value means deleted, matching the 1 or 0 written below.
        isDeleted = `in`.readInt() != 0
    }

    override fun writeToParcel(dest: Parcel, pflags: Int) {
        dest.writeString(fitanResultId)
        dest.writeString(dirName.toString())
        dest.writeTypedList(images)
        dest.writeInt(if (isDeleted) 1 else 0)
    }

    abstract fun getEntityDirId(): String?
    val entityDirId: String? @JvmName("entityDirIdValue") get() = getEntityDirId()

    abstract var fitanId: String
    abstract fun toDb(): FitoanalyzeResultDbItem

    // Images are not serialized; they are reloaded from the database.
    @Throws(IOException::class, ClassNotFoundException::class)
    private fun readObject(ois: ObjectInputStream) {
        ois.defaultReadObject()
        // Uses the compound id, so it relies on defaultReadObject having restored fitanResultId
        // first.
        images = ImageUtil.loadListFromDB(id.toString())
    }
}
