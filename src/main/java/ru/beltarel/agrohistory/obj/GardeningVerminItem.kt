/*
 * Represents one vermin finding in a fitoanalyze result, which can be converted to and from the
 * flat FitoanalyzeResultDbItem row and passed as a Parcelable. toDb stores the vermin id as the
 * row's directory id and the five optional measurements as strings in v1 to v5. fromDb parses
 * those strings back, takes dirName from a DAO lookup and loads images keyed by fitanResultId. The
 * parcel constructor and writeToParcel must read and write fields in the same order, after the
 * superclass part.
 */
package ru.beltarel.agrohistory.obj

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.util.ImageUtil
import ru.beltarel.agrohistory.util.U

@Serializable
class GardeningVerminItem : GardeningFitoanalyzeResultItem {
    @SerialName("VerminId")
    var verminId: String = "00000000-0000-0000-0000-000000000000"
    @SerialName("Boundary")
    var boundary: Int? = null
    @SerialName("BoundaryValue")
    var boundaryValue: Double? = null
    @SerialName("BoundaryUnitValue")
    var boundaryUnitValue: Int? = null
    @SerialName("Stage")
    var stage: Int? = null
    @SerialName("Ept")
    var ept: Double? = null

    /**
     * Creates a new result with a fresh fitanResultId, so it never reuses an existing row's key;
     * fitanId is left as the superclass sets it.
     */
    constructor(verminId: String, dirName: String, boundary: Int?,  boundaryValue: Double?, boundaryUnitValue: Int?, stage: Int?, ept: Double?): super() {
        this.verminId = verminId
        this.fitanResultId = U.generateNewGUID()
        this.dirName = dirName
        this.boundary = boundary
        this.boundaryValue = boundaryValue
        this.boundaryUnitValue = boundaryUnitValue
        this.stage = stage
        this.ept = ept
    }

    /**
     * Used only by fromDb, which fills every field itself.
     */
    private constructor() : super()

    override fun toDb(): FitoanalyzeResultDbItem {

        return FitoanalyzeResultDbItem(fitanResultId,fitanId ,
            "VerminController",
            verminId,
            boundary?.toString(),
            boundaryValue?.toString(),
            boundaryUnitValue?.toString(),
            stage?.toString(),
            ept.toString(),
            null
        )
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A null verminId string makes
     * the !! throw.
     */
    private constructor(parcel: Parcel) : super(parcel) {
        verminId = parcel.readString()!!
        boundary = parcel.readValue(Int::class.java.classLoader) as Int?
        boundaryValue = parcel.readValue(Double::class.java.classLoader) as Double?
        boundaryUnitValue = parcel.readValue(Int::class.java.classLoader) as Int?
        stage = parcel.readValue(Int::class.java.classLoader) as Int?
        ept = parcel.readValue(Double::class.java.classLoader) as Double?
    }

    /**
     * The superclass fields go first, matching the super(parcel) call in the parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(verminId)
        parcel.writeValue(boundary)
        parcel.writeValue(boundaryValue)
        parcel.writeValue(boundaryUnitValue)
        parcel.writeValue(stage)
        parcel.writeValue(ept)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun getEntityDirId(): String {
        return verminId
    }

    companion object {
        /**
         * Rebuilds an item from a row. It does one DAO lookup and one image load per call.
         */
        fun fromDb(dbItem: FitoanalyzeResultDbItem): GardeningVerminItem {
            val ep = GardeningVerminItem()
            ep.fitanResultId = dbItem.fitanResultId
            ep.fitanId = dbItem.fitanId
            // If the lookup finds nothing, dirName keeps the value the superclass constructor gave
            // it.
            val ge = AppDb.instance.DAO().loadGardeningDisease(dbItem.dirId)
            ep.dirName = ge?.let {
                it.name
            } ?: run {
                ep.dirName
            }
            ep.verminId = dbItem.dirId
            // Any value that cannot be parsed, such as "abc", becomes null rather than throwing.
            ep.boundary = dbItem.v1?.toIntOrNull()
            ep.boundaryValue = dbItem.v2?.toDoubleOrNull()
            ep.boundaryUnitValue = dbItem.v3?.toIntOrNull()
            ep.stage = dbItem.v4?.toIntOrNull()
            ep.ept = dbItem.v5?.toDoubleOrNull()
            ep.images = ImageUtil.loadListFromDB(dbItem.fitanResultId)
            return ep
        }
        @JvmField val CREATOR = object: Parcelable.Creator<GardeningVerminItem> {
            override fun createFromParcel(parcel: Parcel): GardeningVerminItem {
                return GardeningVerminItem(parcel)
            }

            override fun newArray(size: Int): Array<GardeningVerminItem?> {
                return arrayOfNulls(size)
            }

        }
    }
}
