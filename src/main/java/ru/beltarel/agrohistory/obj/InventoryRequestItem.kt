package ru.beltarel.agrohistory.obj

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import ru.beltarel.agrohistory.db.AppDb

@Serializable
data class InventoryRequestItem(
    @SerialName("Id") val id: String,
    @SerialName("InspectionRequestId") var parentRequestId: String,
    @SerialName("Kind") val kind : Int,
    @SerialName("InventoryId") val inventoryId: String,
    @SerialName("Norm") val norm: Double,
    @SerialName("Square") val square: Double,
    @SerialName("Amount") val amount: Double,
    ): java.io.Serializable{


    /**
     * Also copies fieldSquare, which data-class copy() would drop because it sits outside the
     * primary constructor. The inventory cache is not copied and reloads on first access.
     */
    constructor(other: InventoryRequestItem) :
            this(
                other.id,
                other.parentRequestId,
                other.kind,
                other.inventoryId,
                other.norm,
                other.square,
                other.amount
            ){
        fieldSquare = other.fieldSquare
    }

    companion object{
        const val KIND_SEEDS = 0
        const val KIND_FERTILIZER = 1
        const val KIND_PPP = 2
    }

    @Transient
    @kotlin.jvm.Transient
    var inventory : ResourceItem?= null
        get() {
            // Looks up once per instance. A null lookup result or an unknown kind stays null, so
            // the lookup runs again on every access.
            if (field==null) field = when(kind){
                KIND_SEEDS -> AppDb.getInstance().DAO().loadSeedFullName(inventoryId)
                KIND_FERTILIZER -> AppDb.getInstance().DAO().loadFertilizer(inventoryId)
                KIND_PPP -> AppDb.getInstance().DAO().loadSoilProtection(inventoryId)
                else -> null
            }
            return field
        }
        private set

    val inventoryName : CharSequence
        get() = when(inventory){
            is SeedFullName -> (inventory as SeedFullName?)?.fullName
            is SoilProtection -> (inventory as SoilProtection?)?.nameWithType
            is Fertilizer -> (inventory as Fertilizer?)?.nameWithType
            else -> null
        }?: "?"

    val unitName : String
        get() = when(inventory){
            is SeedFullName -> AppDb.getInstance().DAO().loadSeed(inventoryId)?.unitName
            is SoilProtection -> (inventory as SoilProtection?)?.unitName
            is Fertilizer -> (inventory as Fertilizer?)?.unitName
            else -> null
        }?: "?"

    /**
     * Skipped by kotlinx JSON, so it is 0.0 after decoding until set.
     */
    @Transient
    var fieldSquare: Double = 0.0

    /**
     * Square 25 of fieldSquare 200 gives 12.5. A zero fieldSquare yields 0 instead of dividing.
     */
    val squarePercent : Double get() = if(fieldSquare!=0.0) square/fieldSquare*100 else 0.0
}
