/*
 * Represents one damage entry of a fitoanalyze result, with spread level, spread value, spread
 * unit and eth on top of the GardeningFitoanalyzeResultItem base. The same fields move three ways.
 * kotlinx serialization uses the SerialName keys. Android Parcel round trips go through
 * writeToParcel and the private Parcel constructor. Database storage goes through toDb and fromDb,
 * which pack the fields into the generic text columns of FitoanalyzeResultDbItem.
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
class GardeningDamageItem : GardeningFitoanalyzeResultItem {
    @SerialName("DamageId")
    var damageId: String = "00000000-0000-0000-0000-000000000000"



    @SerialName("Spread")
    var spread: Int? = null

    @SerialName("SpreadValue")
    var spreadValue: Double? = null

    @SerialName("SpreadUnitValue")
    var spreadUnitValue: Int? = null

    @SerialName("Eth")
    var eth: Double? = null

    /**
     * The spreadLevel argument fills spread and the spread argument fills spreadValue, and each
     * call gets a fresh fitanResultId from U.generateNewGUID.
     */
    constructor(damageId: String, dirName: String, spreadLevel: Int?, spread: Double?, spreadUnitValue: Int?, eth: Double?) : super() {
        fitanResultId = U.generateNewGUID()
        this.damageId = damageId
        this.dirName = dirName
        this.spread = spreadLevel
        this.spreadValue = spread
        this.spreadUnitValue = spreadUnitValue
        this.eth = eth
    }

    constructor() : super()

    /**
     * Reads the fields in the same order writeToParcel writes them, after the superclass part;
     * readString()!! throws if no damageId string was written.
     */
    private constructor(parcel: Parcel) : super(parcel) {
        damageId = parcel.readString()!!
        spread = parcel.readValue(Int::class.java.classLoader) as Int?
        spreadValue = parcel.readValue(Double::class.java.classLoader) as Double?
        spreadUnitValue = parcel.readValue(Int::class.java.classLoader) as Int?
        eth = parcel.readValue(Double::class.java.classLoader) as Double?
    }

    override fun toDb(): FitoanalyzeResultDbItem {
        return FitoanalyzeResultDbItem(
                fitanResultId,
                fitanId,
                "_damages",
                damageId,
                spreadValue?.toString(),
                spread?.toString(),
                spreadUnitValue?.toString(),
                eth.toString(),
                null,
                null
        )

    }


    override fun describeContents(): Int {
        return 0
    }


    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<GardeningDamageItem> {
            override fun createFromParcel(parcel: Parcel): GardeningDamageItem {
                return GardeningDamageItem(parcel)
            }

            override fun newArray(size: Int): Array<GardeningDamageItem?> {
                return arrayOfNulls(size)
            }
        }

        fun fromDb(dbItem: FitoanalyzeResultDbItem): GardeningDamageItem {
            return GardeningDamageItem().apply {
                fitanResultId = dbItem.fitanResultId
                fitanId = dbItem.fitanId
                // Keeps the default dirName when no disease row matches dirId.
                dirName = AppDb.getInstance().DAO().loadGardeningDisease(dbItem.dirId)?.name ?: dirName
                damageId = dbItem.dirId
                spreadValue = dbItem.v1?.toDoubleOrNull()
                spread = dbItem.v2?.toIntOrNull()
                spreadUnitValue = dbItem.v3?.toIntOrNull()
                eth = dbItem.v4?.toDoubleOrNull()
                images = ImageUtil.loadListFromDB(dbItem.fitanResultId)
            }
        }

    }

    /**
     * Write order must stay in step with the Parcel constructor; writeValue and readValue carry
     * null for the nullable fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(damageId)
        parcel.writeValue(spread)
        parcel.writeValue(spreadValue)
        parcel.writeValue(spreadUnitValue)
        parcel.writeValue(eth)
    }

    override fun getEntityDirId(): String {
        return damageId
    }

}
