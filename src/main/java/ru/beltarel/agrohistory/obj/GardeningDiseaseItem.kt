/*
 * Models one disease finding from a phytoanalysis and carries it across three forms: JSON through
 * the serial names, an Android Parcel, and a generic result row whose values are strings in
 * columns v1 to v5. The full constructor starts a new finding with a fresh id, toDb flattens it
 * into a row tagged "DiseasesController", and fromDb rebuilds it from such a row. fromDb also
 * looks up the display name and images, so it reads the database.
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
class GardeningDiseaseItem : GardeningFitoanalyzeResultItem {
    @SerialName("DiseaseId")
    var diseaseId: String = "00000000-0000-0000-0000-000000000000"

    /**
     * Уровень
     */
    @SerialName("Spread")
    var spread: Int? = null

    /**
     * Распространение, %
     */
    @SerialName("SpreadValue")
    var spreadValue: Double? = null

    /**
     * Единицы (распространения)
     */
    @SerialName("SpreadUnitValue")
    var spreadUnitValue: Int? = null

    /**
     * ЭПВ
     */
    @SerialName("Eth")
    var eth: Double? = null

    /**
     * Развитие, %
     */
    @SerialName("Development")
    var development: Double? = null

    /**
     * Parameter names are shifted: spreadLevel goes into spread and spread goes into spreadValue,
     * so callers must pass the level before the percentage.
     */
    constructor(
        diseaseId: String, dirName: String, spreadLevel: Int?, spread: Double?, spreadUnitValue: Int?, eth: Double?, development: Double?
    ) : super() {
        this.fitanResultId = U.generateNewGUID()

        this.diseaseId = diseaseId
        this.dirName = dirName
        this.spread = spreadLevel
        this.spreadValue = spread
        this.spreadUnitValue = spreadUnitValue
        this.eth = eth
        this.development = development
    }

    constructor() : super()

    override fun getEntityDirId(): String {
        return this.diseaseId
    }

    override fun toDb(): FitoanalyzeResultDbItem {
        return FitoanalyzeResultDbItem(
            this.fitanResultId,
            this.fitanId,
            "DiseasesController",
            this.diseaseId,
            this.spreadValue?.toString(),
            development?.toString(),
            this.spread?.toString(),
            this.spreadUnitValue?.toString(),
            this.eth.toString(),
            null
        )
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Write order must match the private Parcel constructor exactly; development is written before
     * eth in both.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(diseaseId)
        parcel.writeValue(spread)
        parcel.writeValue(spreadValue)
        parcel.writeValue(spreadUnitValue)
        parcel.writeValue(development)
        parcel.writeValue(eth)
    }

    private constructor(parcel: Parcel) : super(parcel) {
        // Safe only because writeToParcel always writes the non-null diseaseId.
        this.diseaseId = parcel.readString()!!
        // writeValue and readValue keep boxed nulls, so an absent level comes back as null, not 0.
        this.spread = parcel.readValue(Int::class.java.classLoader) as Int?
        this.spreadValue = parcel.readValue(Double::class.java.classLoader) as Double?
        this.spreadUnitValue = parcel.readValue(Int::class.java.classLoader) as Int?
        this.development = parcel.readValue(Double::class.java.classLoader) as Double?
        this.eth = parcel.readValue(Double::class.java.classLoader) as Double?
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GardeningDiseaseItem> = object : Parcelable.Creator<GardeningDiseaseItem> {
            override fun createFromParcel(parcel: Parcel): GardeningDiseaseItem {
                return GardeningDiseaseItem(parcel)
            }

            override fun newArray(size: Int): Array<GardeningDiseaseItem?> {
                return arrayOfNulls(size)
            }
        }

        fun fromDb(dbItem: FitoanalyzeResultDbItem): GardeningDiseaseItem {
            val fr = GardeningDiseaseItem()

            fr.fitanResultId = dbItem.fitanResultId
            fr.fitanId = dbItem.fitanId

            // If no disease with this id exists, the name set by the base class stays.
            fr.dirName = AppDb.getInstance().DAO().loadGardeningDisease(dbItem.dirId)?.name ?: fr.dirName
            fr.diseaseId = dbItem.dirId
            fr.spreadValue = dbItem.v1?.toDoubleOrNull()
            fr.development = dbItem.v2?.toDoubleOrNull()
            fr.spread = dbItem.v3?.toIntOrNull()
            fr.spreadUnitValue = dbItem.v4?.toIntOrNull()
            fr.eth = dbItem.v5?.toDoubleOrNull()
            // Images are keyed by the result id, not by the disease id.
            fr.images = ImageUtil.loadListFromDB(dbItem.fitanResultId)
            return fr
        }
    }

}
