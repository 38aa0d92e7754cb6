/*
 * Seed is both a Room row in the "seed" table and a kotlinx-serialization payload, built through
 * one primary constructor. It presents itself to the rest of the app as a resource (id, code,
 * display name) and as a syncable object whose status changes are written straight back to the
 * database. The unit type is kept as an Int code 0, 1 or 2. UnitTypeSerializer turns that code
 * into wire strings, and the companion turns it into localized labels. Unknown values become -1 or
 * "?".
 */
package ru.beltarel.agrohistory.obj

import androidx.room.Entity
import androidx.room.ColumnInfo
import androidx.room.PrimaryKey
import androidx.room.Ignore

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.util.U
import ru.beltarel.agrohistory.util.strikeTrough

@Serializable
@Entity(tableName = "seed")
data class Seed(
        @JvmField
        @SerialName("Id")
        @ColumnInfo(name = "seed_id") @PrimaryKey val id: String,

        @JvmField
        @SerialName("IdVariety")
        @ColumnInfo(name = "variety_id") val varietyId: String,

        @JvmField
        @SerialName("Reproduction")
        @ColumnInfo(name = "seed_reproduction") val reproduction: String?,

        @JvmField
        @SerialName("UnitType")
        @Serializable(with = UnitTypeSerializer::class)
        @ColumnInfo(name = "resource_unit_type") val unitType: Int,

        @Transient @ColumnInfo(name = "seed_client_id") val clientId: String = AgrohistoryApp.currentUser.clientId,

        @JvmField
        @SerialName("Code1C")
        val code1C: String?,

        @Transient override @ColumnInfo(name = "sync_status", defaultValue = "0") var syncStatus: Int = 0,
        @Transient override @ColumnInfo(name = "sync_error") var syncError: String? = null,

        @SerialName("IsDelete")
        @ColumnInfo(name = "is_deleted", defaultValue = "0") val isDeleted: Boolean = false,

        @SerialName("IdStyle")
        @ColumnInfo(name = "id_style", defaultValue = "'00000000-0000-0000-0000-000000000000'") val styleId: String
) : ResourceItem(), SyncableObject {

    /**
     * modifiedId is not a Room column and defaults to 0. Its setter is private, so outside this
     * class only deserialization can fill it.
     */
    @SerialName("IdModified")
    @Ignore var modifiedId: Long = 0L
        private set

    // если сорт не пришёл вместе с семенами, он подгружается из локальной БД
    @SerialName("Variety")
    @Ignore val variety: Variety? = AppDb.getInstance().DAO().loadVariety(varietyId)

    /**
     * Creates a new, locally made seed with a fresh GUID and syncStatus 1. It is not deleted, and
     * its styleId is the same value as the column default.
     */
    constructor(reproduction: String?, varietyId: String, unitType: Int, code1C: String?) : this(
            id = U.generateNewGUID(),
            varietyId = varietyId,
            reproduction = reproduction,
            unitType = unitType,
            code1C = code1C,
            syncStatus = 1,
            syncError = null,
            isDeleted = false,
            styleId = "00000000-0000-0000-0000-000000000000")

    override val resourceId: String
        get() = id

    override val resourceCode1C: String?
        get() = code1C

    /**
     * The resource name uses formattedName, so lists that show resources also show deleted seeds
     * struck through.
     */
    override val resourceName: CharSequence
        get() = formattedName

    // удалённые записи выводятся зачёркнутыми
    val formattedName: CharSequence
        get() = if (isDeleted) {
            // A null reproduction gives "" through the elvis in both branches, so a deleted seed
            // with no reproduction shows an empty name.
            reproduction?.strikeTrough()
        } else {
            reproduction
        } ?: ""

    val unitName: String
        get()  = unitName(unitType)


    override fun getObjectId(): String =
        id

    override fun setSyncStatus(syncStatus: Int, syncError: String?) {
        // super runs first so that the object's fields are updated. The DAO call then saves those
        // fields, not the raw arguments, which keeps the row and the object in step.
        super.setSyncStatus(syncStatus, syncError)
        AppDb.getInstance().DAO().setSeedSyncStatus(id, this.syncStatus, this.syncError)
    }

    override fun toString(): String {
        return formattedName.toString()
    }

    override fun deleteFromDb() {
        // Only the database row is removed. This instance keeps its fields, including isDeleted.
        AppDb.getInstance().DAO().deleteSeed(this)
    }


    /**
     * The mapping does not round-trip for unknown codes. Serializing 5 writes "?", and decoding
     * "?" returns -1.
     */
    class UnitTypeSerializer : KSerializer<Int> {
        override val descriptor: SerialDescriptor
            get() = PrimitiveSerialDescriptor("UnitType", PrimitiveKind.STRING)

        override fun serialize(encoder: Encoder, value: Int) {
            when (value) {
                0 -> encoder.encodeString("Kilogram")
                1 -> encoder.encodeString("SowingUnit")
                2 -> encoder.encodeString("ThousandPieces")
                else -> {encoder.encodeString("?")
                    // TODO notify about uncoded unit-type
                }
            }

        }

        override fun deserialize(decoder: Decoder): Int {
            return when (val unitName = decoder.decodeString()) {
                "Kilogram" -> 0
                "SowingUnit" -> 1
                "ThousandPieces" -> 2
                else -> {
                    // TODO notify about uncoded unit-type
                    -1
                }
            }
        }

    }

    companion object {
        /**
         * Matching is done against localized labels, so only strings produced by unitName in the
         * current locale resolve. For example, unitType(unitName(1)) returns 1, and any other text
         * returns -1.
         */
        fun unitType(unitName: String) =
                when (unitName) {
                    AgrohistoryApp.getStringRes(R.string.unit_kg) -> 0
                    AgrohistoryApp.getStringRes(R.string.unit_sowing) -> 1
                    AgrohistoryApp.getStringRes(R.string.unit_thousand_pieces) -> 2
                    else -> -1
                }

        /**
         * Any code outside 0 to 2, including the -1 from deserialize, is shown as "?".
         */
        fun unitName(unitType: Int) =
                when (unitType) {
                    0 -> AgrohistoryApp.getStringRes(R.string.unit_kg)
                    1 -> AgrohistoryApp.getStringRes(R.string.unit_sowing)
                    2 -> AgrohistoryApp.getStringRes(R.string.unit_thousand_pieces)
                    else -> "?"
                }
    }
}
