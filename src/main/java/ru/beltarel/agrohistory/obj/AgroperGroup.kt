package ru.beltarel.agrohistory.obj

import android.text.SpannableStringBuilder
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.util.strikeTrough
import ru.beltarel.agrohistory.util.textColor

/**
 * clientId is never serialized, so each decoded instance takes the current user's clientId.
 */
@Serializable
data class AgroperGroup(
    @SerialName("Id") val id: String,
    @Transient val clientId: String = AgrohistoryApp.currentUser.clientId,
    @SerialName("Name") val name: String,
    @SerialName("Code1C") val code1C: String?,
    @SerialName("MeasurementWorkUnitId") val measurementUnitId: String?,
    @SerialName("GroupType") val agroperType: Int?,
    @SerialName("TmcType") val inventoryType: Int?,
    @SerialName("IsDeleted") val isDeleted: Boolean
) : java.io.Serializable {

    // Kept out of the constructor so it is not part of equals/hashCode/copy
    @SerialName("ModifiedId") val modifiedId: Long = -1

    /**
     * Loaded from the database on first access and cached for this object, including a null
     * result; a null agroperType is looked up as -1.
     */
    val type by lazy {
        AppDb.getInstance().DAO().loadAgroperType(AgrohistoryApp.currentUser.clientId, agroperType ?: -1)
    }

    fun getName(withType: Boolean = false): CharSequence =
        if (withType) {
            // Shows "?" when no type matches.
            SpannableStringBuilder()
                .append(type?.formattedName?.textColor(AgrohistoryApp.getColorRes(R.color.textColorLight)) ?: "?")
                .append(" / ")
                .append(this.formattedName)
        }
        else this.formattedName

    /**
     * Deleted groups keep their name but render struck through.
     */
    val formattedName: CharSequence
        get() = if (isDeleted) name.strikeTrough() else name

    companion object {
        const val T = "agroper_group"
    }
}
