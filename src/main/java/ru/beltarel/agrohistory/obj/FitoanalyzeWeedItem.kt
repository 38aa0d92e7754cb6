/*
 * Carries a weed observation between three forms: a JSON-serializable object, an Android Parcel
 * and a flat database row. toDb flattens the four numeric fields into string columns tagged
 * "WeedsController", and fromDb parses them back. fromDb also fills the display name and images
 * from other stores. Parcel reads must mirror the write order, after the superclass fields.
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
class FitoanalyzeWeedItem : PlantingFitoanalyzeResultItem {

    @SerialName("WeedId")
    var weedId: String = "00000000-0000-0000-0000-000000000000"

    @SerialName("Rate")
    var rate: Int? = null

    @SerialName("RateValue")
    var rateValue: Double? = null

    @SerialName("RateUnitValue")
    var rateUnitValue: Int? = null

    @SerialName("Stage")
    var stage: Int? = null


    constructor(weedId : String, dirName : String, rate : Int?, rateValue : Double?, rateUnitValue : Int?, stage: Int?) {
        this.fitanResultId = U.generateNewGUID()
        this.weedId = weedId
        this.dirName = dirName
        this.rate = rate
        this.rateValue = rateValue
        this.rateUnitValue = rateUnitValue
        this.stage = stage
    }

    /**
     * Used by fromDb, which then sets the fields from the database row.
     */
    private constructor(): super() {

    }

    private constructor(parcel: Parcel) : super(parcel) {
        // The !! holds because writeToParcel always writes a non-null weedId in this position.
        weedId = parcel.readString()!!
        // readValue returns null where writeValue wrote null, so each nullable field round-trips.
        rate = parcel.readValue(Int::class.java.classLoader) as Int?
        rateValue = parcel.readValue(Double::class.java.classLoader) as Double?
        rateUnitValue = parcel.readValue(Int::class.java.classLoader) as Int?
        stage= parcel.readValue(Int::class.java.classLoader) as Int?
    }

    /**
     * Column mapping: v1 rate, v2 rateValue, v3 rateUnitValue, v4 stage; for example, rate 3 is
     * stored as "3".
     */
    override fun toDb(): FitoanalyzeResultDbItem {
        return FitoanalyzeResultDbItem(this.fitanResultId,
            this.fitanId, "WeedsController", this.weedId,
            this.rate?.toString(), this.rateValue?.toString(), this.rateUnitValue?.toString(),
        this.stage?.toString(), null, null)
    }

    /**
     * Field order here must match the parcel constructor exactly.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(weedId)
        parcel.writeValue(rate)
        parcel.writeValue(rateValue)
        parcel.writeValue(rateUnitValue)
        parcel.writeValue(stage)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * weedId doubles as the directory id, matching the dirId column used by toDb and fromDb.
     */
    override fun getEntityDirId(): String =
        weedId

    companion object {
        fun fromDb(dbItem : FitoanalyzeResultDbItem) : FitoanalyzeWeedItem {
            val item = FitoanalyzeWeedItem()
            item.fitanResultId = dbItem.fitanResultId
            item.fitanId = dbItem.fitanId
            // If no directory row exists, dirName keeps the value set by the superclass
            // constructor.
            item.dirName = AppDb.getInstance().DAO().loadDirectoryItem(dbItem.dirId)?.formattedName ?: item.dirName
            item.weedId = dbItem.dirId
            // A malformed value such as "2.5" in an Int column becomes null instead of throwing.
            item.rate = dbItem.v1?.toIntOrNull()
            item.rateValue = dbItem.v2?.toDoubleOrNull()
            item.rateUnitValue = dbItem.v3?.toIntOrNull()
            item.stage = dbItem.v4?.toIntOrNull()
            item.images = (ImageUtil.loadListFromDB(dbItem.fitanResultId))
            return item;
        }
        @JvmField
        val CREATOR: Parcelable.Creator<FitoanalyzeWeedItem> = object : Parcelable.Creator<FitoanalyzeWeedItem> {
            override fun createFromParcel(`in`: Parcel): FitoanalyzeWeedItem {
                return FitoanalyzeWeedItem(`in`)
            }

            override fun newArray(size: Int): Array<FitoanalyzeWeedItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
