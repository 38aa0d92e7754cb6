/*
 * Models one disease finding within a result: a directory id for the disease plus four optional
 * numbers (spread level, spread, spread unit value, development). It moves between three forms:
 * kotlinx serialization under the SerialName keys, an Android Parcel, and a generic database row
 * that keeps its values as text. toDb puts spread, development, spreadLevel and spreadUnitValue
 * into v1 to v4 under the tag "DiseasesController". fromDb parses them back and also loads the
 * name from the directory and the attached images.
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
class FitoanalyzeDiseaseItem : PlantingFitoanalyzeResultItem {
    @SerialName("DiseaseId")
    var diseaseId : String = "00000000-0000-0000-0000-000000000000"

    @SerialName("SpreadCropLevel")
    var spreadLevel : Int? = null

    @SerialName("Spread")
    var spread : Double? = null

    @SerialName("SpreadUnitValue")
    var spreadUnitValue : Int? = null

    @SerialName("Development")
    var development : Double? = null

    constructor(): super() {}

    /**
     * Gives each newly built finding a freshly generated fitanResultId, which later serves as its
     * row key and as the key for its images.
     */
    constructor(diseaseId: String, dirName: CharSequence, spreadLevel: Int?, spread: Double?, spreadUnitValue: Int?, development: Double?): super() {
        this.fitanResultId = U.generateNewGUID()
        this.diseaseId = diseaseId
        this.dirName = dirName
        this.spreadLevel = spreadLevel
        this.spread = spread
        this.spreadUnitValue = spreadUnitValue
        this.development = development
    }

    /** Своя реализация для Parcelable. Вызов должен быть ровно в том же порядке, что и writeToParcel */
    protected constructor(parcel: Parcel) : super(parcel) {
        // The !! throws if a null string sits here; writeToParcel always writes the non-null
        // diseaseId at this spot, so a matching round trip never hits it.
        this.diseaseId = parcel.readString()!!
        // readValue pairs with writeValue so that a null survives the trip; the cast only restores
        // the nullable boxed type.
        this.spreadLevel = parcel.readValue(Int::class.java.classLoader) as Int?
        this.spread = parcel.readValue(Double::class.java.classLoader) as Double?
        this.spreadUnitValue = parcel.readValue(Int::class.java.classLoader) as Int?
        this.development = parcel.readValue(Double::class.java.classLoader) as Double?
    }

    override fun getEntityDirId(): String = diseaseId

    override fun toDb(): FitoanalyzeResultDbItem {
        return FitoanalyzeResultDbItem(
            this.fitanResultId,
            this.fitanId,
            "DiseasesController",
            this.diseaseId,
            this.spread?.toString(),
            this.development?.toString(),
            this.spreadLevel?.toString(),
            this.spreadUnitValue?.toString(),
            null,
            null
        )
    }

    /** Методы для Parcelable */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Superclass data goes first because the Parcel constructor calls super(parcel) before it
        // reads diseaseId, and the five fields after it must keep this same order.
        super.writeToParcel(parcel, flags)
        parcel.writeString(this.diseaseId)
        parcel.writeValue(this.spreadLevel)
        parcel.writeValue(this.spread)
        parcel.writeValue(this.spreadUnitValue)
        parcel.writeValue(this.development)
    }

    override fun describeContents(): Int {
        return 0
    }

    /** Методы для Parcelable */
    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<FitoanalyzeDiseaseItem> {
            override fun createFromParcel(parcel: Parcel): FitoanalyzeDiseaseItem = FitoanalyzeDiseaseItem(parcel)
            override fun newArray(size: Int): Array<FitoanalyzeDiseaseItem?> = arrayOfNulls(size)
        }

        /** Набор функций для работы с БД */
        fun fromDb(dbItem: FitoanalyzeResultDbItem): FitoanalyzeDiseaseItem {
            // Starts from the no-argument constructor, so any field that the row does not set
            // keeps its default.
            val result = FitoanalyzeDiseaseItem()
            result.fitanResultId = dbItem.fitanResultId
            result.fitanId = dbItem.fitanId
            val directoryRepository = AppDb.getInstance().DAO()
            val dirItem = directoryRepository.loadDirectoryItem(dbItem.dirId)
            // Имя берём из справочника, если элемент найден, иначе оставляем текущее
            result.dirName = dirItem?.formattedName ?: result.dirName
            result.diseaseId = dbItem.dirId
            // Text that is missing or cannot be parsed becomes null instead of throwing: "12.5"
            // gives 12.5, while "3.0" in v3 gives a null spreadLevel because toIntOrNull rejects
            // decimals.
            result.spread = dbItem.v1?.toDoubleOrNull()
            result.development = dbItem.v2?.toDoubleOrNull()
            result.spreadLevel = dbItem.v3?.toIntOrNull()
            result.spreadUnitValue = dbItem.v4?.toIntOrNull()

            // Загружаем фотографии из БД
            val images = ImageUtil.loadListFromDB(dbItem.fitanResultId)
            // Images are looked up by fitanResultId, the same id that the images were stored
            // under.
            result.images = images
            return result
        }
    }
}
