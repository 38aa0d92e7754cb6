/*
 * Holds one stock remainder row for display, with its quantity, average price and total cost. The
 * itemType code picks the unit label, the type label and how the display name is built. Deleted
 * items have their name struck through with strikeTrough.
 */
package ru.beltarel.agrohistory.obj

import android.text.SpannableStringBuilder
import kotlinx.serialization.Serializable
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.util.strikeTrough

@Serializable
data class RemainingForView (
        var stockItemId: String?,
        val name: String?,
        val varietyName: String?,
        val cultureName: String?,
        val isDeleted: Boolean = false,
        val unitType: Int? = 0,
        var itemType: Int? = 0,
        var quantity: Double?,
        var averagePrice: Double?,
        var totalCost: Double?
): java.io.Serializable {
        /**
         * Types 3 and 4 always show kilograms. Types 0–2 look up the unit in their own class,
         * passing -1 when unitType is null.
         */
        val unitName: String get() = when (itemType) {
                3, 4 -> AgrohistoryApp.getStringRes(R.string.unit_kg)
                2 -> Seed.unitName(unitType ?: -1)
                0 -> Fertilizer.unitName(unitType ?: -1)
                1 -> SoilProtection.unitName(unitType ?: -1)
                else -> "?"
        }

        /**
         * Only seeds (itemType 2) put the culture first.
         */
        val formName get() = if (itemType == 2) {
                getFormattedSeedName()
        } else {
                getFormattedName()
        }

        fun getFormattedName(): CharSequence {
                // Example: name "Urea" with varietyName "X" gives "Urea, X". A null variety adds
                // nothing.
                var formattedName: CharSequence = "${name ?: ""}${if (varietyName == null) "" else ", $varietyName"}"
                if (isDeleted) {
                        formattedName = formattedName.strikeTrough()
                }
                return formattedName
        }

        private fun getFormattedSeedName(): CharSequence {
                val sb = SpannableStringBuilder()
                sb.append(cultureName ?: "")
                sb.append(", ")
                // Only this part is struck through, never the culture prefix. Example: culture
                // "Wheat", null variety, name "B" gives "Wheat, ? (B)".
                var formattedName: CharSequence =
                        "${varietyName ?: "?"} (${name ?: "?"})"
                if (isDeleted) {
                        formattedName = formattedName.strikeTrough()
                }
                sb.append(formattedName)
                return sb
        }

        /**
         * An unknown itemType gives an empty label, while unitName gives "?".
         */
        val typeName: String get() = when (itemType) {
                0 -> AgrohistoryApp.getStringRes(R.string.fertilizers)
                2 -> AgrohistoryApp.getStringRes(R.string.seeds)
                1 -> AgrohistoryApp.getStringRes(R.string.soil_protection_name)
                3, 4 -> AgrohistoryApp.getStringRes(R.string.culture_name)
                else -> ""
        }
}
