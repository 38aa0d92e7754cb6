/*
 * Fertilizer is a directory record stored in the Room table "fertilizer" and exchanged through
 * kotlinx.serialization under PascalCase keys. Locally the unit is an Int code. UnitTypeSerializer
 * turns that code into English names on the wire, and the companion maps it to localized labels
 * for display. Fields marked Transient never leave the device. syncStatus and syncError change
 * through setSyncStatus, which also writes them back through the DAO.
 */
package ru.beltarel.agrohistory.obj

import androidx.room.Entity
import androidx.room.ColumnInfo
import androidx.room.PrimaryKey
import androidx.room.Ignore

import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.util.U.dp2px
import ru.beltarel.agrohistory.util.U.generateNewGUID
import ru.beltarel.agrohistory.util.strikeTrough

@Serializable
@Entity(tableName = "fertilizer")
data class Fertilizer(@SerialName("Id") @JvmField @ColumnInfo(name = "dir_id") @PrimaryKey val id: String,
                      @SerialName("Type") @JvmField @ColumnInfo(name = "fertilizer_type") val type: String,
                      @SerialName("Name") @JvmField @ColumnInfo(name = "fertilizer_name") val name: String,
                      @SerialName("UnitType") @Serializable(with = UnitTypeSerializer::class) @JvmField @ColumnInfo(name = "resource_unit_type") val unitType: Int,
                      @SerialName("Recommended") @ColumnInfo(name = "fertilizer_recommended") val recommended: Double,
                      @Transient @ColumnInfo(name = "fertilizer_client_id") val clientId: String = AgrohistoryApp.currentUser.clientId,
                      @SerialName("Code1C") @JvmField val code1C: String?,
                      @Transient override @ColumnInfo(name = "sync_status", defaultValue = "0") var syncStatus: Int = 0,
                      @Transient override @ColumnInfo(name = "sync_error") var syncError: String? = null,
                      @SerialName("IsDelete") @ColumnInfo(name = "is_deleted", defaultValue = "0") val isDeleted: Boolean = false) : ResourceItem(), SyncableObject {

    /**
     * Room ignores this field, so it lives only in memory. Because of the private setter,
     * deserialization is the only path in this code that changes it from 0.
     */
    @SerialName("IdModified")
    @Ignore var modifiedId: Long = 0L
        private set

    override val resourceId get() = id

    override val resourceCode1C get() = code1C

    /**
     * Deleted entries are passed through strikeTrough. Other entries return the raw name
     * unchanged.
     */
    val formattedName: CharSequence get() {
        return if (isDeleted) strikeTrough(name) else name
    }

    val unitName: String get() {
        return unitName(unitType)
    }

    /**
     * This is the plain-text form of the deleted marker, for example "Urea" becomes "Urea [X]"
     * once isDeleted is true.
     */
    override val resourceName: CharSequence get() {
        return name + (if (isDeleted) " [X]" else "")
    }

    val nameWithType: CharSequence get() {
        val nameStr = SpannableString(formattedName)
        // The 16dp span ends at name.length. formattedName carries the same characters as name, so
        // the span covers the whole name.
        nameStr.setSpan(AbsoluteSizeSpan(dp2px(16.0f).toInt()), 0, name.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

        var typeStr = SpannableString(" - " + AgrohistoryApp.getStringRes(R.string.fertilizer))
        typeStr.setSpan(AbsoluteSizeSpan(dp2px(14.0f).toInt()), 0, typeStr.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        typeStr.setSpan(ForegroundColorSpan(AgrohistoryApp.getColorRes(R.color.textColorLight)), 0, typeStr.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

        // TextUtils.concat keeps both span sets, giving a larger name followed by a smaller,
        // lighter " - " plus the localized fertilizer label.
        return TextUtils.concat(nameStr, typeStr)
    }

    override fun getObjectId(): String {
        return id
    }

    override fun setSyncStatus(status: Int, error: String?) {
        // super runs first so that this.syncStatus and this.syncError hold the new values before
        // the DAO persists them. Reversing the order would store the old state.
        super.setSyncStatus(status, error)
        AppDb.instance.DAO().setFertilizerSyncStatus(id, this.syncStatus, this.syncError)
    }

    override fun deleteFromDb() {
        AppDb.instance.DAO().deleteFertilizer(this)
    }

    companion object {
        /**
         * Compares against localized strings, so only a label in the current app language matches.
         * Any other text yields -1.
         */
        fun unitType(unitName: String): Int {
            return when(unitName) {
                AgrohistoryApp.getStringRes(R.string.unit_lt) -> 0
                AgrohistoryApp.getStringRes(R.string.unit_kg) -> 1
                AgrohistoryApp.getStringRes(R.string.unit_package) -> 2
                AgrohistoryApp.getStringRes(R.string.unit_cubic_m) -> 3
                else -> -1
            }
        }

        /**
         * Codes outside 0..3, including the -1 from unitType, display as "?".
         */
        fun unitName(unitType: Int): String {
            return when(unitType) {
                0 -> AgrohistoryApp.getStringRes(R.string.unit_lt)
                1 -> AgrohistoryApp.getStringRes(R.string.unit_kg)
                2 -> AgrohistoryApp.getStringRes(R.string.unit_package)
                3 -> AgrohistoryApp.getStringRes(R.string.unit_cubic_m)
                else -> "?"
            }
        }
    }

    /**
     * On the wire the unit code is a string name. An unknown code is written as "?", which decodes
     * back to -1, so out-of-range codes do not round-trip to their original number.
     */
    class UnitTypeSerializer : KSerializer<Int> {
        override val descriptor: SerialDescriptor
            get() = PrimitiveSerialDescriptor("UnitType", PrimitiveKind.STRING)

        override fun serialize(encoder: Encoder, value: Int) {
            val type = when(value) {
                0 -> "Liter"
                1 -> "Kilogram"
                2 -> "Packages"
                3 -> "CubicMeters"
                else -> "?"
            }
            encoder.encodeString(type)
        }

        override fun deserialize(decoder: Decoder): Int {
            return when(decoder.decodeString()) {
                "Liter" -> 0
                "Kilogram" -> 1
                "Packages" -> 2
                "CubicMeters" -> 3
                else -> -1
            }
        }
    }

    /**
     * Creates a new local entry with a fresh GUID, an empty type and recommended 0.0. syncStatus
     * is 1 instead of the default 0, and clientId comes from the current user.
     */
    constructor(name: String, unitType: Int, code1C: String?):
            this(
                generateNewGUID(),
                "",
                name, unitType, 0.0, code1C = code1C,
                syncStatus = 1)
}
