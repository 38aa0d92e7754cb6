/*
 * Holds one line of a consignment as a Room row and as a JSON object for the server, linked to its
 * parent consignment and to a fertilizer, soil protection or seed record through type and
 * resourceId. Amount changes go through setAmount, which clamps negatives and pushes the result
 * into amountLive for observers. The name, unit and consignment getters query AppDb on every read.
 * When there is no matching local record, they fall back to values taken from a QR code.
 * tryFindExistingByExternalId can reassign type and resourceId from that QR code's external id.
 */
package ru.beltarel.agrohistory.obj

import androidx.room.Entity
import androidx.room.ColumnInfo
import androidx.room.PrimaryKey
import androidx.room.Ignore
import androidx.room.ForeignKey
import androidx.room.Index

import android.util.Log
import androidx.lifecycle.MutableLiveData
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import ru.beltarel.agrohistory.db.AppDb

/**
 * Deleting a parent consignment row cascades to its items, and the index on the parent column
 * serves that lookup.
 */
@Serializable
@Entity(tableName = "consignment_item", foreignKeys = [ForeignKey(entity = Consignment::class, parentColumns = ["cons_id"], childColumns = ["cons_item_parent_id"], onDelete = ForeignKey.CASCADE)], indices = [Index(value = ["cons_item_parent_id"], name = "idx_consignment_item_cons_item_parent_id")])
data class ConsignmentItem(
        @JvmField
        @SerialName("Id")
        @ColumnInfo(name = "cons_item_id") @PrimaryKey val id: String,
        @JvmField
        @Transient
        @ColumnInfo(name = "cons_item_parent_id") var consignmentId: String = "00000000-0000-0000-0000-000000000000"
        //Ссылка на Consignment
        , @JvmField @SerialName("Number") @ColumnInfo(name = "cons_item_number") var number: Int //Номер в документе
        , @JvmField @SerialName("Type") @ColumnInfo(name = "cons_item_type") var type: Int //0 удобрения, 1 СЗР, 2 семена
        , @JvmField @SerialName("Resource") @ColumnInfo(name = "cons_item_resource_id") var resourceId: String //Ссылка на удобрение, СЗР или семена

        , @SerialName("Amount") private @ColumnInfo(name = "cons_item_amount") var amount: Double //Количество
) : java.io.Serializable {

    fun getAmount(): Double = amount

    // Negative amounts are clamped to zero
    fun setAmount(newAmount: Double) {
        // Assigns first and then clamps, so amountLive always receives the clamped value. For
        // example, -2.5 is stored and published as 0.0. Setting LiveData.value must happen on the
        // main thread.
        amount = newAmount
        if (newAmount < 0) {
            amount = 0.0
        }
        amountLive.value = amount
    }

    fun addAmount(amountToAdd: Double) {
        // The sum passes through setAmount, so 3.0 plus -5.0 ends up as 0.0 rather than -2.0.
        setAmount(amount + amountToAdd)
    }

    fun subtractAmount(amountToSubtract: Double) {
        // Going below zero clamps as well: 2.0 minus 5.0 leaves 0.0.
        setAmount(amount - amountToSubtract)
    }

    /**
     * Cache filled by consignmentName. Neither stored nor serialized.
     */
    @Transient     //чтобы не отправлялось при запросах на сервер
    @Ignore var consignment: Consignment? = null


    /**
     * Shown by itemName when type and resourceId match no local record.
     */
    @Transient     //чтобы не отправлялось при запросах на сервер
    @Ignore var itemNameFromQr: String = ""

    @Transient     //чтобы не отправлялось при запросах на сервер
    @Ignore var itemUnitFromQr: String = ""

    /**
     * The key that tryFindExistingByExternalId searches by.
     */
    @Transient     //чтобы не отправлялось при запросах на сервер
    @Ignore var externalIdFromQr: String = ""

    @Transient     //чтобы не отправлялось при запросах на сервер
    @Ignore var selectedCulture: CultureWithColor? = null

    @Transient     //чтобы не отправлялось при запросах на сервер
    @Ignore var selectedVariety: Variety? = null

    @JvmField
    @Transient     //чтобы не отправлялось при запросах на сервер
    @Ignore var isEditing = false

    /**
     * Excluded from both kotlinx and java.io serialization. It holds no value until setAmount,
     * addAmount or subtractAmount first runs, because the constructor does not publish the amount.
     */
    @Transient
    @kotlin.jvm.Transient
    @Ignore val amountLive: MutableLiveData<Double> = MutableLiveData()


    companion object {
        val TAG = ConsignmentItem::class.simpleName

        const val TYPE_UNSPECIFIED = -1
        const val TYPE_FERTILIZER = 0
        const val TYPE_SOIL_PROTECTION = 1
        const val TYPE_SEEDS = 2

        // Maps the external type code to the local one. For example, 2 maps to TYPE_FERTILIZER (0)
        // and 3 maps to TYPE_SEEDS (2). Any unknown code maps to TYPE_UNSPECIFIED.
        fun theirTypeToOurs(theirType: Int): Int {
            return when (theirType) {
                1 -> TYPE_SOIL_PROTECTION
                2 -> TYPE_FERTILIZER
                3 -> TYPE_SEEDS
                else -> TYPE_UNSPECIFIED
            }
        }
    }

    /**
     * Runs a database query on each read, choosing the table by type. It falls back to
     * itemNameFromQr, and to an empty string when that is also empty.
     */
    val itemName: CharSequence get() {

        val _name: CharSequence? = when (type) {
            TYPE_FERTILIZER -> {
                val fertilizer = AppDb.getInstance().DAO()
                        .loadFertilizer(resourceId)
                fertilizer?.formattedName
            }
            TYPE_SOIL_PROTECTION -> {
                val soilProtection = AppDb.getInstance().DAO()
                        .loadSoilProtection(resourceId)
                soilProtection?.formattedName
            }
            TYPE_SEEDS -> {
                val seed = AppDb.getInstance().DAO()
                        .loadSeed(resourceId)
                seed?.formattedName
            }
            else -> null
        }

        return if (_name == null) {
            if (itemNameFromQr.isNotEmpty()) itemNameFromQr else ""
        } else _name
    }

    /**
     * Same lookup as itemName, but it returns "?" when neither a record nor a QR unit is
     * available.
     */
    val unitName: String get() {

        val _name: String? = when (type) {
            TYPE_FERTILIZER -> AppDb.getInstance().DAO()
                    .loadFertilizer(resourceId)
                    ?.unitName
            TYPE_SOIL_PROTECTION -> AppDb.getInstance().DAO()
                    .loadSoilProtection(resourceId)
                    ?.unitName
            TYPE_SEEDS -> AppDb.getInstance().DAO()
                    .loadSeed(resourceId)
                    ?.unitName
            else -> null
        }

        return if (_name == null) {
            if (itemUnitFromQr.isNotEmpty()) itemUnitFromQr else "?"
        } else _name
    }

    val consignmentName: String get() {
        // Loaded only once and then cached. A null result leaves the cache empty, so the next call
        // queries again.
        if (consignment == null) {
            consignment = AppDb.getInstance().DAO().loadSingleConsignment(consignmentId)
        }
        return consignment?.name ?: ""
    }

    /**
     * Searches seeds, then fertilizers, then soil protections, and the first match wins. If
     * nothing matches, type and resourceId keep their previous values.
     */
    fun tryFindExistingByExternalId() {
        Log.i(TAG, "Searching item with code1C " + externalIdFromQr + " among existing seeds, fertilizers and soil protections")
        val seed = AppDb.getInstance().DAO().loadSeedByCode1C(externalIdFromQr)
        if (seed != null) {
            type = TYPE_SEEDS
            resourceId = seed.id
            Log.i(TAG, "Found in seeds: " + seed.reproduction)
            return
        }

        val fertilizer = AppDb.getInstance().DAO().loadFertilizerByCode1C(externalIdFromQr)
        if (fertilizer != null) {
            type = TYPE_FERTILIZER
            resourceId = fertilizer.id
            Log.i(TAG, "Found in fertilizers: " + fertilizer.name)
            return
        }

        val soilProtection = AppDb.getInstance().DAO().loadSoilProtectionByCode1C(externalIdFromQr)
        if (soilProtection != null) {
            type = TYPE_SOIL_PROTECTION
            resourceId = soilProtection.id
            Log.i(TAG, "Found in soil protections: " + soilProtection.name)
            return
        }

        Log.i(TAG, "Not found in existing resources")
    }

    override fun toString(): String {
        // Lists only the persisted fields. The QR, selection and editing fields are omitted.
        return "ConsignmentItem(id=$id, consignmentId=$consignmentId, number=$number, type=$type, resourceId=$resourceId, amount=$amount)"
    }

    /**
     * Equality uses the same six persisted fields as hashCode, so transient UI state never affects
     * it. Amount is compared with compareTo instead of ==.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is ConsignmentItem) return false

        if (id != other.id) return false
        if (consignmentId != other.consignmentId) return false
        if (number != other.number) return false
        if (type != other.type) return false
        if (resourceId != other.resourceId) return false
        return amount.compareTo(other.amount) == 0
    }

    override fun hashCode(): Int {
        // Combines the six fields with the multiplier 31, in the same order equals checks them.
        var result = id.hashCode()
        result = 31 * result + consignmentId.hashCode()
        result = 31 * result + number.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + resourceId.hashCode()
        result = 31 * result + amount.hashCode()
        return result
    }


}
