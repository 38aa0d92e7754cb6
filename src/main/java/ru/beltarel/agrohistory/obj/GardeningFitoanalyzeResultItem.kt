/*
 * Base for gardening fitoanalyze result items that adds a fitan id, which is carried through a
 * Parcel but left out of kotlinx serialization.
 */
package ru.beltarel.agrohistory.obj

import android.os.Parcel

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
abstract class GardeningFitoanalyzeResultItem : FitoanalyzeResultItem {
    @Transient
    override var fitanId: String = ""
    final override var photos: ArrayList<OneImage>? = ArrayList()

    init {
        photos?.let { list ->
            for (oneImage in list) {
                oneImage.ownerId = id.toString()
            }
        }
    }

    protected constructor()

    /**
     * Superclass fields are read first and fitanId last, matching the write order in
     * writeToParcel; a null string read here throws.
     */
    protected constructor(parcel: Parcel) : super(parcel) {
        fitanId = parcel.readString()!!
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(fitanId)
    }

}
