/*
 * Represents one seed, fertilizer or plant-protection line of an inventory request, stored by Room
 * and read from JSON. It is deleted along with its parent request. The linked resource is loaded
 * lazily from the database according to kind and then cached. The display name and unit come from
 * that resource and fall back to "?". fieldSquare is supplied by callers and feeds squarePercent.
 */
package ru.beltarel.agrohistory.obj

import androidx.room.Entity
import androidx.room.ColumnInfo
import androidx.room.PrimaryKey
import androidx.room.Ignore
import androidx.room.ForeignKey
import androidx.room.Index

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import ru.beltarel.agrohistory.db.AppDb

@Serializable
@Entity(tableName = "inventory_request_item", foreignKeys = [ForeignKey(entity = InventoryRequest::class, parentColumns = ["id"], childColumns = ["parent_request_id"], onDelete = ForeignKey.CASCADE)], indices = [Index(value = ["parent_request_id"], name = "idx_inventory_request_item_parent_request_id")])
data class InventoryRequestItem(
    @SerialName("Id") @PrimaryKey val id: String,
    @SerialName("InspectionRequestId") @ColumnInfo(name = "parent_request_id") var parentRequestId: String,
    @SerialName("Kind") val kind : Int,
    @SerialName("InventoryId") @ColumnInfo(name = "inventory_id") val inventoryId: String,
    @SerialName("Norm") val norm: Double,
    @SerialName("Square") val square: Double,
    @SerialName("Amount") val amount: Double,
    ): java.io.Serializable{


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
        // fieldSquare is not a primary-constructor property, so copying it here is the only way a
        // copy keeps it.
        fieldSquare = other.fieldSquare
    }

    // Function forms that callers use beside the properties; @Ignore: Room reads the properties
    @Ignore @JvmName("idFun") fun getId(): String = id
    @Ignore @JvmName("parentRequestIdSetFun") fun setParentRequestId(value: String) { parentRequestId = value }

    companion object{
        /**
         * These kind codes pick the DAO lookup in inventory; any other value leaves inventory
         * null.
         */
        const val KIND_SEEDS = 0
        const val KIND_FERTILIZER = 1
        const val KIND_PPP = 2
    }

    @Transient
    @kotlin.jvm.Transient
    @Ignore var inventory : ResourceItem?= null
        get() {
            // The database is queried only while the cache is null. An unmatched kind or a missing
            // row repeats the query on every read.
            if (field==null) field = when(kind){
                KIND_SEEDS -> AppDb.getInstance().DAO().loadSeedFullName(inventoryId)
                KIND_FERTILIZER -> AppDb.getInstance().DAO().loadFertilizer(inventoryId)
                KIND_PPP -> AppDb.getInstance().DAO().loadSoilProtection(inventoryId)
                else -> null
            }
            return field
        }
        /**
         * Only the getter fills the value; outside code cannot replace it.
         */
        private set

    val inventoryName : CharSequence
        get() = when(inventory){
            is SeedFullName -> (inventory as SeedFullName?)?.fullName
            is SoilProtection -> (inventory as SoilProtection?)?.nameWithType
            is Fertilizer -> (inventory as Fertilizer?)?.nameWithType
            else -> null
        }?: "?"

    /**
     * For seeds the unit is not in the cached SeedFullName, so every read queries loadSeed.
     */
    val unitName : String
        get() = when(inventory){
            is SeedFullName -> AppDb.getInstance().DAO().loadSeed(inventoryId)?.unitName
            is SoilProtection -> (inventory as SoilProtection?)?.unitName
            is Fertilizer -> (inventory as Fertilizer?)?.unitName
            else -> null
        }?: "?"

    /**
     * Room and JSON skip this field, so it stays 0.0 until a caller sets it.
     */
    @Transient
    @Ignore var fieldSquare: Double = 0.0

    /**
     * A square of 25 over a fieldSquare of 200 gives 12.5. A fieldSquare of 0 returns 0.0 instead
     * of dividing by zero.
     */
    val squarePercent : Double get() = if(fieldSquare!=0.0) square/fieldSquare*100 else 0.0
}
