/*
 * Abstract parcelable and serializable result item that adds a fitanId string, read in the parcel
 * constructor right after the parent's fields, in the order writeToParcel writes them.
 */
package ru.beltarel.agrohistory.obj

import android.os.Parcel
import kotlinx.serialization.Serializable

@Serializable
abstract class PlantingFitoanalyzeResultItem : FitoanalyzeResultItem {
    final override var fitanId = ""

    protected constructor() : super(){}
    protected constructor(parcel: Parcel) : super(parcel) {
        fitanId = parcel.readString()!!
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(this.fitanId)
    }
}
