/*
 * Holds one weed observation result with optional rate, density, height and eth values, and moves
 * it between three forms: a kotlinx-serialized object, a database row and an Android Parcel. toDb
 * flattens the numbers into strings in slots v1 to v6 under the tag "WeedsController". fromDb
 * parses those slots back and reloads images by result id. The parcel constructor must read fields
 * in the same order writeToParcel writes them, after the superclass part.
 */
package ru.beltarel.agrohistory.obj

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.util.ImageUtil
import ru.beltarel.agrohistory.util.U

/**
 * Обнаружение сорняков
 * Простой объект для заполнения формы данными, конвертируется в json, из него же можно заполнить форму данными
 */

@SuppressLint("ParcelCreator")
@Serializable
class GardeningWeedItem : GardeningFitoanalyzeResultItem {

    @SerialName("WeedId")
    var weedId = "00000000-0000-0000-0000-000000000000"

    @SerialName("Rate")
    var rate: Int? = null

    @SerialName("RateValue")
    var rateValue: Double? = null

    @SerialName("RateUnitValue")
    var rateUnitValue: Int? = null

    @SerialName("NumberPerSquareMeter")
    var numberPerSqm: Int? = null

    @SerialName("Height")
    var height: Double? = null

    @SerialName("Eth")
    var eth: Double? = null



    /**
     * Private no-argument constructor, used by fromDb, which then assigns every field itself.
     */
    private constructor()

    /**
     * A new result gets a freshly generated fitanResultId; fitanId is not assigned here.
     */
    constructor( weedId:String, dirName:String, rate:Int?, rateValue:Double?, rateUnitValue:Int?,
                 numberPerSquare:Int?, height:Double?, eth:Double? ){
        this.fitanResultId = U.generateNewGUID()
        this.weedId = weedId
        this.dirName = dirName
        this.rate = rate
        this.rateValue = rateValue
        this.rateUnitValue = rateUnitValue
        this.numberPerSqm = numberPerSquare
        this.height = height
        this.eth = eth
    }

    /**
     * The weed id serves as the directory entity id.
     */
    override fun getEntityDirId(): String? {
        return weedId
    }

    /**
     * Slot order is v1 rate, v2 rateValue, v3 rateUnitValue, v4 numberPerSqm, v5 height, v6 eth;
     * fromDb reads the slots back by these same positions.
     */
    override fun toDb(): FitoanalyzeResultDbItem {
        return FitoanalyzeResultDbItem(
            fitanResultId, fitanId, "WeedsController", weedId,
            rate?.toString(),
            rateValue?.toString(),
            rateUnitValue?.toString(),
            numberPerSqm?.toString(),
            height?.toString(),
            eth.toString()
        )
    }

    /**
     * Superclass fields come first, then these seven in writeToParcel order; readString()!! throws
     * NullPointerException if weedId arrives as null.
     */
    private constructor(parcel: Parcel) : super(parcel) {
        weedId = parcel.readString()!!
        rate = parcel.readValue(Int::class.java.classLoader) as Int?
        rateValue = parcel.readValue(Double::class.java.classLoader) as Double?
        rateUnitValue = parcel.readValue(Int::class.java.classLoader) as Int?
        numberPerSqm = parcel.readValue(Int::class.java.classLoader) as Int?
        height = parcel.readValue(Double::class.java.classLoader) as Double?
        eth = parcel.readValue(Double::class.java.classLoader) as Double?
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(weedId)
        parcel.writeValue(rate)
        parcel.writeValue(rateValue)
        parcel.writeValue(rateUnitValue)
        parcel.writeValue(numberPerSqm)
        parcel.writeValue(height)
        parcel.writeValue(eth)
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        fun fromDb( dbItem:FitoanalyzeResultDbItem ):GardeningWeedItem {
            val res = GardeningWeedItem()
            res.fitanResultId = dbItem.fitanResultId
            res.fitanId = dbItem.fitanId
            // If the lookup returns no row, dirName keeps its current value.
            res.dirName = AppDb.getInstance()
                .DAO().loadGardeningDisease( dbItem.dirId )
                ?.name ?: res.dirName
            res.weedId = dbItem.dirId
            // toIntOrNull turns unparseable text into null instead of throwing, so "12" gives 12
            // while "12.5" or "" gives null.
            res.rate = dbItem.v1?.toIntOrNull()
            res.rateValue = dbItem.v2?.toDoubleOrNull()
            res.rateUnitValue = dbItem.v3?.toIntOrNull()
            res.numberPerSqm = dbItem.v4?.toIntOrNull()
            res.height = dbItem.v5?.toDoubleOrNull()
            res.eth = dbItem.v6?.toDoubleOrNull()

            // Images are not in the row; they are loaded separately by the result id.
            res.images = ImageUtil.loadListFromDB(dbItem.fitanResultId)

            return res
        }

        @JvmField val CREATOR = object : Parcelable.Creator<GardeningWeedItem> {
            override fun createFromParcel(parcel: Parcel): GardeningWeedItem {
                return GardeningWeedItem(parcel)
            }

            override fun newArray(size: Int): Array<GardeningWeedItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
