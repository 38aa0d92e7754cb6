/*
 * Defines a soil protection product record that is stored in a Room table, exchanged as JSON
 * through kotlinx.serialization and shown in lists as a resource item. The unit type is held as an
 * Int code from 0 to 3. The companion maps these codes to localized unit labels and back, while
 * the nested serializer maps the same codes to fixed English names in JSON. Deleted records
 * display struck through, and both deletion and sync-status changes write straight to the database
 * through the DAO.
 */
package ru.beltarel.agrohistory.obj

import androidx.room.Entity
import androidx.room.ColumnInfo
import androidx.room.PrimaryKey
import androidx.room.Ignore

import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Transient
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.util.U
import ru.beltarel.agrohistory.util.strikeTrough
import kotlinx.serialization.encoding.Encoder

@Serializable
@Entity(tableName = "soil_protection")
data class SoilProtection(
    @SerialName("Id") @ColumnInfo(name = "dir_id") @PrimaryKey val id: String,
    @SerialName("Type") @ColumnInfo(name = "soil_protection_type") val type: String,
    @SerialName("Name") @ColumnInfo(name = "soil_protection_name") val name: String,
    @Serializable(UnitTypeSerializer::class) @SerialName("UnitType") @ColumnInfo(name = "resource_unit_type") val unitType: Int,
    @SerialName("Recommended") @ColumnInfo(name = "soil_protection_recommended") val recommended: Double,
    @SerialName("AdditionalDataJson") @ColumnInfo(name = "soil_protection_additional_data") val additionalData: String?,
    @Transient @ColumnInfo(name = "soil_protection_client_id") val clientId: String = AgrohistoryApp.currentUser.clientId,
    @SerialName("Code1C") val code1C: String?,

    @Transient override @ColumnInfo(name = "sync_status", defaultValue = "0") var syncStatus: Int = 0,
    @Transient override @ColumnInfo(name = "sync_error") var syncError: String? = null,
    @SerialName("IsDelete") @ColumnInfo(name = "is_deleted", defaultValue = "0") val isDeleted: Boolean = false
) : ResourceItem(), SyncableObject {

    @SerialName("IdModified")
    @Ignore var modifiedId: Long = 0
        private set

    val unitName: String
        get() = unitName(unitType)

    /**
     * Deleted records come back struck through so lists can still show them. Otherwise the plain
     * name is returned.
     */
    val formattedName: CharSequence get() {
        if (isDeleted)
            return strikeTrough(name)

        return name
    }



    companion object {

        /**
         * Codes outside 0 to 3 give "?". This includes -1, which the parsers return for text they
         * don't recognize.
         */
        fun unitName(unitType: Int): String {
            when (unitType) {
                0 -> return AgrohistoryApp.getStringRes(R.string.unit_lt)
                1 -> return AgrohistoryApp.getStringRes(R.string.unit_kg)
                2 -> return AgrohistoryApp.getStringRes(R.string.unit_package)
                3 -> return AgrohistoryApp.getStringRes(R.string.unit_cubic_m)
            }
            return "?"
        }

        /**
         * Compares against the labels in the app's current language, so only text produced by
         * unitName round-trips. For example, unitType(unitName(1)) gives 1, and any other text
         * gives -1.
         */
        fun unitType(unitName: String): Int {
            return when (unitName) {
                AgrohistoryApp.getStringRes(R.string.unit_lt) -> {
                    0
                }
                AgrohistoryApp.getStringRes(R.string.unit_kg) -> {
                    1
                }
                AgrohistoryApp.getStringRes(R.string.unit_package) -> {
                    2
                }
                AgrohistoryApp.getStringRes(R.string.unit_cubic_m) -> {
                    3
                }
                else -> -1
            }
        }
    }


    // Stores the unit type as its text name
    class UnitTypeSerializer: KSerializer<Int> {
        /**
         * Declared as STRING, so JSON carries the unit as text rather than as a number.
         */
        override val descriptor: SerialDescriptor
            get() = PrimitiveSerialDescriptor("UnitType", PrimitiveKind.STRING)

        /**
         * An unknown code is written as "?". Reading it back yields -1, not the code that was
         * written.
         */
        override fun serialize(encoder: Encoder, value: Int) {
            val str = when (value) {
                0 -> "Liter"
                1 -> "Kilogram"
                2 -> "Packages"
                3 -> "CubicMeters"
                else -> "?"
            }
            encoder.encodeString(str)
        }

        /**
         * Any name outside the four known ones decodes to -1, which unitName later shows as "?".
         */
        override fun deserialize(decoder: Decoder): Int {
            return when (decoder.decodeString()) {
                "Liter" -> 0
                "Kilogram" -> 1
                "Packages" -> 2
                "CubicMeters" -> 3
                else -> -1
            }
        }

    }

    override val resourceName: CharSequence get() {
        return formattedName
    }

    val nameWithType: CharSequence get() {
        val nameSpan = SpannableString(formattedName)
        // The name is drawn at 16 dp and the type suffix at 14 dp in the light text colour.
        // TextUtils.concat keeps the spans of both parts.
        nameSpan.setSpan(AbsoluteSizeSpan(U.dp2px(16F).toInt()), 0, name.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)

        val typeSpan = SpannableString(" - " + AgrohistoryApp.getStringRes(R.string.soil_protection))
        typeSpan.setSpan(AbsoluteSizeSpan(U.dp2px(14F).toInt()), 0, typeSpan.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        typeSpan.setSpan(ForegroundColorSpan(AgrohistoryApp.getColorRes(R.color.textColorLight)), 0, typeSpan.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)

        return TextUtils.concat(nameSpan, typeSpan)

    }

    override fun getObjectId(): String {
        return id
    }

    override fun deleteFromDb() {
        AppDb.getInstance()
            .DAO()
            .deleteSoilProtection(this)
    }

    /**
     * The DAO is given the syncStatus and syncError properties as they stand after the super call,
     * not the raw arguments. The database therefore stores whatever the base class kept.
     */
    override fun setSyncStatus(status: Int, error: String?) {
        super.setSyncStatus(status, error)
        AppDb.getInstance()
            .DAO()
            .setSoilProtectionSyncStatus(id, syncStatus, syncError)
    }

    override val resourceCode1C: String? get() {
        return code1C
    }

    override val resourceId: String get() {
        return id
    }

    /**
     * Builds a record created in the app. It gets a fresh GUID, an empty type, zero recommended
     * amount and no extra data, and it starts with sync status 1 instead of the default 0.
     */
    constructor(name: String, unitType: Int, code1C: String?) : this(
        id = U.generateNewGUID(),
        type = "",
        name = name,
        unitType = unitType,
        recommended = 0.0,
        additionalData = null,
        code1C = code1C,
        syncStatus = 1
    )

}
