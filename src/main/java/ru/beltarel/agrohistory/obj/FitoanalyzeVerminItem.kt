/*
 * Holds one pest finding from a plant analysis and converts it between JSON (via the serial
 * names), a generic result database row and an Android Parcel. toDb packs the four optional
 * numbers as strings into the row's value slots, and fromDb parses them back, reloading the
 * directory name and the images. The parcel writer and the parcel constructor must handle the
 * fields in the same order, after the base class part.
 */
package ru.beltarel.agrohistory.obj

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.util.ImageUtil
import ru.beltarel.agrohistory.util.U
import kotlin.text.toDoubleOrNull
import kotlin.text.toIntOrNull

@Serializable
class FitoanalyzeVerminItem: PlantingFitoanalyzeResultItem {
    @SerialName("VerminId")
    var verminId = "00000000-0000-0000-0000-000000000000"

    @SerialName("Boundary")
    var boundary: Int? = null

    @SerialName("BoundaryValue")
    var boundaryValue: Double? = null

    @SerialName("BoundaryUnitValue")
    var boundaryUnitValue: Int? = null

    @SerialName("Stage")
    var stage: Int? = null

    /**
     * Each new item gets a fresh result id. fitanId is not assigned here.
     */
    constructor(verminId: String, dirName: String, boundary: Int?, boundaryValue: Double?, boundaryUnitValue: Int?, stage: Int?) : super() {
        this.fitanResultId = U.generateNewGUID()
        this.verminId = verminId
        this.dirName = dirName
        this.boundary = boundary
        this.boundaryValue = boundaryValue
        this.boundaryUnitValue = boundaryUnitValue
        this.stage = stage
    }

    /**
     * fromDb creates the item with this constructor and then assigns every field itself.
     */
    private constructor() : super()

    override fun getEntityDirId(): String = verminId

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Slots v1 to v4 hold boundary, boundaryValue, boundaryUnitValue and stage, and fromDb reads
     * the same slots, so the two methods must change together. The last two slots stay null.
     */
    override fun toDb(): FitoanalyzeResultDbItem {
        val entity = FitoanalyzeResultDbItem(
            fitanResultId,
            fitanId,
            "VerminController",
            verminId,
            boundary?.toString(),
            boundaryValue?.toString(),
            boundaryUnitValue?.toString(),
            stage?.toString(),
            null,
            null
        )
        return entity
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Base fields go first so that super(parcel) reads them before this class's fields.
        super.writeToParcel(parcel, flags)
        parcel.writeString(verminId)
        // writeValue also records null, so optional fields come back as null after the round trip.
        parcel.writeValue(boundary)
        parcel.writeValue(boundaryValue)
        parcel.writeValue(boundaryUnitValue)
        parcel.writeValue(stage)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FitoanalyzeVerminItem> = object : Parcelable.Creator<FitoanalyzeVerminItem> {
            override fun createFromParcel(parcel: Parcel): FitoanalyzeVerminItem {
                return FitoanalyzeVerminItem(parcel)
            }

            override fun newArray(size: Int): Array<FitoanalyzeVerminItem?> {
                return arrayOfNulls(size)
            }
        }

        fun fromDb(dbItem: FitoanalyzeResultDbItem): FitoanalyzeVerminItem
        {
            val item = FitoanalyzeVerminItem()

            item.fitanResultId = dbItem.fitanResultId
            item.fitanId = dbItem.fitanId
            // If no directory item is found, dirName keeps the value it already has.
            item.dirName = AppDb.getInstance().DAO().loadDirectoryItem(dbItem.dirId)?.formattedName ?: item.dirName
            item.verminId = dbItem.dirId
            // Text that doesn't parse, such as "1.5" in an Int slot, becomes null instead of
            // throwing.
            item.boundary = dbItem.v1?.toIntOrNull()
            item.boundaryValue = dbItem.v2?.toDoubleOrNull()
            item.boundaryUnitValue = dbItem.v3?.toIntOrNull()
            item.stage = dbItem.v4?.toIntOrNull()
            // Images are stored apart from the row, keyed by the result id.
            item.images = ImageUtil.loadListFromDB(dbItem.fitanResultId)

            return item
        }
    }

    private constructor(parcel: Parcel) : super(parcel) {
        // verminId is a non-null String, so writeToParcel always writes a string here.
        verminId = parcel.readString()!!
        // Reads follow the write order: boundary, boundaryValue, boundaryUnitValue, stage.
        boundary = parcel.readValue(Int::class.java.classLoader) as Int?
        boundaryValue = parcel.readValue(Double::class.java.classLoader) as Double?
        boundaryUnitValue = parcel.readValue(Int::class.java.classLoader) as Int?
        stage = parcel.readValue(Int::class.java.classLoader) as Int?
    }
}
