/*
 * Stores one inventory entry of a Recommendation as a Room row and a JSON record, and converts it
 * to and from InventoryRequestItem. The resource it points to is loaded through the DAO by kind on
 * first use and kept in an in-memory cache that getInventoryName and getUnitName read. Deleting
 * the parent recommendation removes its rows through the cascade.
 */
package ru.beltarel.agrohistory.obj

import androidx.room.Entity
import androidx.room.ColumnInfo
import androidx.room.PrimaryKey
import androidx.room.ForeignKey
import androidx.room.Index

import androidx.room.Ignore
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import ru.beltarel.agrohistory.db.AppDb

/**
 * recommendationId is skipped in JSON, so a deserialized item keeps the default until the caller
 * assigns the parent id.
 */
@Serializable
@Entity(tableName = "recommendation_inventory_item", foreignKeys = [ForeignKey(entity = Recommendation::class, parentColumns = ["id"], childColumns = ["recommendation_id"], onDelete = ForeignKey.CASCADE)], indices = [Index(value = ["recommendation_id"], name = "idx_recommendation_inventory_item_recommendation_id")])
data class RecommendationInventoryItem(
    @SerialName("Id") @PrimaryKey val id: String,
    @Transient @ColumnInfo(name = "recommendation_id") var recommendationId: String = "00000000-0000-0000-0000-000000000000",
    @SerialName("InvetoryKindId") val kind: Int,
    @SerialName("InvetoryId") @ColumnInfo(name = "inventory_id") val inventoryId: String,
    @SerialName("Norm") val norm: Double
) : java.io.Serializable {
    /**
     * The cache is kept out of Room, JSON and Java serialization, so a deserialized object queries
     * the database again on first access.
     */
    @Transient
    @kotlin.jvm.Transient
    private @Ignore var inventoryCache: ResourceItem? = null
    /**
     * The request's parentRequestId becomes recommendationId.
     */
    constructor(other: InventoryRequestItem) : this(other.id, other.parentRequestId, other.kind, other.inventoryId, other.norm)
    /**
     * The two trailing arguments are always passed as 0.0.
     */
    fun toInventoryRequestItem() = InventoryRequestItem(id, recommendationId, kind, inventoryId, norm, 0.0, 0.0)
    // Loaded from the database on first access, depending on the kind of inventory
    val inventory: ResourceItem?
        get() {
            // Only a non-null result is cached, so an unknown kind or a missing row repeats the
            // query on each access.
            if (inventoryCache == null) {
                inventoryCache = when (kind) {
                    KIND_SEEDS -> AppDb.instance.DAO().loadSeedFullName(inventoryId)
                    KIND_FERTILIZER -> AppDb.instance.DAO().loadFertilizer(inventoryId)
                    KIND_PPP -> AppDb.instance.DAO().loadSoilProtection(inventoryId)
                    else -> null
                }
            }
            return inventoryCache
        }
    /**
     * A null inventory, an unmatched type or a null name all give "?".
     */
    fun getInventoryName(): CharSequence {
        return when (inventory) {
            is SeedFullName -> ((inventory as SeedFullName).fullName ?: "?")
            is SoilProtection -> ((inventory as SoilProtection).nameWithType ?: "?")
            is Fertilizer -> ((inventory as Fertilizer).nameWithType ?: "?")
            else -> "?"
        }
    }
    fun getUnitName(): String {
        // For seeds the unit comes from a separate loadSeed query on the same inventoryId, not
        // from the cached object.
        return when (inventory) {
            is SeedFullName -> (AppDb.instance.DAO().loadSeed(inventoryId)?.unitName ?: "?")
            is SoilProtection -> (inventory as SoilProtection).unitName ?: "?"
            is Fertilizer -> (inventory as Fertilizer).unitName ?: "?"
            else -> "?"
        }
    }

    companion object {
        const val T = "recommendation_inventory_item"
        const val KIND_SEEDS = 0
        const val KIND_FERTILIZER = 1
        const val KIND_PPP = 2
    }
}
