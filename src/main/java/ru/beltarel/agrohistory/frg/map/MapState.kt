package ru.beltarel.agrohistory.frg.map

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.maps.model.LatLngBounds
import ru.beltarel.agrohistory.frg.map.mapmode.MapMode
import ru.beltarel.agrohistory.frg.map.mapsurface.MapsurfaceTrack
import ru.beltarel.agrohistory.obj.Cadaster
import ru.beltarel.agrohistory.obj.CropPile
import ru.beltarel.agrohistory.obj.Cropfield
import ru.beltarel.agrohistory.obj.GardeningSection
import ru.beltarel.agrohistory.obj.Machine
import ru.beltarel.agrohistory.obj.Stock
import ru.beltarel.agrohistory.util.readSerializableList
import ru.beltarel.agrohistory.util.writeSerializableList

/**
 * Only the fields written in writeToParcel survive a save and restore. After a restore, stock,
 * stocks and pickCallback come back null.
 */
class MapState() : Parcelable {


    @JvmField var mode: MapMode.Mode? = null
    var currField: DrawableShape? = null
    var cameraPosition: LatLngBounds? = null
    var machines: List<Machine>? = null
    var machinesMode: MapsurfaceTrack.TrackSurfaceMode = MapsurfaceTrack.TrackSurfaceMode.MODE_SHOW_TRACKS
    var cadaster: Cadaster? = null
    var cropPiles: List<CropPile>? = null
    var cropPilesField: Cropfield? = null
    var stock: Stock? = null
    var stocks: List<Stock>? = null
    var currentModeState: Bundle? = null
    var pickCallback : java.util.function.Function<DrawableShape, Boolean>? = null

    /**
     * Reads must follow the exact order and types used in writeToParcel. A field added on one side
     * must be added at the same position on the other.
     */
    constructor(parcel: Parcel) : this() {
        mode = parcel.readSerializable() as MapMode.Mode?
        // The flag byte is 1 only for a Cropfield. A 0 covers a GardeningSection and also a null
        // entry, which readParcelable returns as null.
        currField = if (parcel.readByte().toInt() != 0) parcel.readParcelable(Cropfield::class.java.classLoader) else parcel.readParcelable(
            GardeningSection::class.java.classLoader)
        cameraPosition = parcel.readParcelable(LatLngBounds::class.java.classLoader)
        machines = parcel.createTypedArrayList(Machine.CREATOR)
        // The mode is stored as an ordinal. Reordering or inserting TrackSurfaceMode constants
        // changes which mode a restored state gets.
        machinesMode = MapsurfaceTrack.TrackSurfaceMode.values()[parcel.readInt()]
        cadaster = parcel.readSerializable() as? Cadaster
        cropPiles = parcel.readSerializableList()
        cropPilesField = parcel.readParcelable(Cropfield::class.java.classLoader)
        currentModeState = parcel.readBundle(Cropfield::class.java.classLoader)
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param parcel The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     * May be 0 or [.PARCELABLE_WRITE_RETURN_VALUE].
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeSerializable(mode)
        // Only a Cropfield sets the flag. Any other DrawableShape that is not a GardeningSection
        // is written as null.
        val hasCurrField  = currField is Cropfield
        parcel.writeByte(if (hasCurrField) 1 else 0)
        if (hasCurrField) parcel.writeParcelable(currField as Cropfield, flags)
        else parcel.writeParcelable(currField as? GardeningSection, flags)
        parcel.writeParcelable(cameraPosition, flags)
        parcel.writeTypedList(machines)
        parcel.writeInt(machinesMode.ordinal)
        parcel.writeSerializable(cadaster)
        parcel.writeSerializableList(cropPiles)
        parcel.writeParcelable(cropPilesField, flags)
        parcel.writeBundle(currentModeState)
    }

    /**
     * Describes the kinds of special objects contained in this Parcelable
     * instance's marshaled representation. For example, if the object will
     * include a file descriptor in the output of [.writeToParcel],
     * the return value of this method must include the
     * [.CONTENTS_FILE_DESCRIPTOR] bit.
     *
     * @return a bitmask indicating the set of special object types marshalled
     * by the Parcelable.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MapState> {
        /**
         * Create a new instance of the Parcelable class, instantiating it
         * from the given Parcel whose data had previously been written by
         * [Parcelable.writeToParcel].
         *
         * @param parcel The Parcel to read the object's data from.
         * @return Returns a new instance of the Parcelable class.
         */
        override fun createFromParcel(parcel: Parcel): MapState {
            return MapState(parcel)
        }

        /**
         * Create a new array of the Parcelable class.
         *
         * @param size Size of the array.
         * @return Returns an array of the Parcelable class, with every entry
         * initialized to null.
         */
        override fun newArray(size: Int): Array<MapState?> {
            return arrayOfNulls(size)
        }
    }
}
