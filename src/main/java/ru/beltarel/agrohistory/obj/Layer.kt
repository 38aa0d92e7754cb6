package ru.beltarel.agrohistory.obj

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.db.AppDb

/**
 * syncStatus and syncError are left out of serialization and take 0 and null when decoded.
 */
@Serializable
@Entity(tableName = "binding_layers", primaryKeys = ["user_id", "user_layer_id"])
data class Layer(
    @ColumnInfo(name = "user_id") var userId: String = "00000000-0000-0000-0000-000000000000", // User ID

    @SerialName("Id")
    @ColumnInfo(name = "user_layer_id") val layerId: String, // Layer ID

    @SerialName("Name")
    @JvmField @ColumnInfo(name = "user_layer_name") var layerName: String, // Layer name

    @SerialName("IdCluster")
    @ColumnInfo(name = "cluster_id") val clusterId: String?, // Cluster id (reference), may be null

    @SerialName("RegionIds")
    @ColumnInfo(name = "region_ids") val regionIds: List<Int>?, // Layer region(s)

    @SerialName("Inn")
    @JvmField var inn: String?, // Client's INN

    @SerialName("Okpo")
    @JvmField var okpo: String?, // Client's OKPO

    @SerialName("OrgName")
    var orgName: String?, // Client organization's name

    @SerialName("LegalAddress")
    @JvmField var legalAddress: String?, // Client's legal address

    @SerialName("Phone")
    @JvmField var phone: String?, // Client's phone number

    @SerialName("Ogrn")
    @JvmField var ogrn: String?, // Client's OGRN

    @Transient
    override @ColumnInfo(name = "sync_status", defaultValue = "0") var syncStatus: Int = 0, // Sync status

    @Transient
    override @ColumnInfo(name = "sync_error") var syncError: String? = null // Last sync error
): java.io.Serializable, SyncableObject {

    /** @return true, if operations creation must be denied if no technology map available for the operation */
    val denyOperationsCreationWithoutTechnology: Boolean get() {
        // Reads the cluster from the database on every access. A null clusterId or a missing
        // cluster row both give false.
        if (clusterId != null) {
            val cluster = AppDb.getInstance().DAO().loadCluster(clusterId)
            return cluster?.isCreatingOperationWithoutTechMapDenied ?: false
        }
        else return false
    }

    // A name that is empty or only whitespace shows the localized "no name" string instead.
    fun visualName():String {
        return layerName.ifBlank { AgrohistoryApp.getStringRes(R.string.no_name) }
    }

    override fun getObjectId(): String = layerId

    // The parent call runs first so syncStatus and syncError hold the new values before they are
    // written to the row with this layerId.
    override fun setSyncStatus(status:Int, error:String?) {
        super.setSyncStatus(status, error)
        AppDb.getInstance().DAO().setLayerSyncStatus(layerId, syncStatus, syncError)
    }

    override fun deleteFromDb() {
        AppDb.getInstance().DAO().deleteLayer(this)
    }

    // Lists and adapters that call toString show the display name.
    override fun toString(): String {
        return visualName()
    }

    // The three checks compare the "ClientsManager" right value against 4, 8 and 16. For example,
    // a value of 10 allows adding and editing but not deleting. A user without that right gets
    // false from all three.
    companion object {
        /**
         * Current user right settings for layers (clients). May be referred to check if layer creation is allowed somewhere.
         *
         * @return true, if layer creation is allowed.
         */
        fun addingEnabled() =
            AgrohistoryApp.currentUser.rights["ClientsManager"]?.let{userRight -> userRight.value >= 4} ?: false

        /**
         * Current user right settings for layers (clients). May be referred to check if layer editing is allowed somewhere.
         *
         * @return true, if layer editing is allowed.
         */
        fun editingEnabled() =
            AgrohistoryApp.currentUser.rights["ClientsManager"]?.let{userRight -> userRight.value >= 8} ?: false

        /**
         * Current user right settings for layers (clients). May be referred to check if layer deleting is allowed somewhere.
         *
         * @return true, if layer deleting is allowed.
         */
        fun deletingEnabled() =
            AgrohistoryApp.currentUser.rights["ClientsManager"]?.let{userRight -> userRight.value >= 16} ?: false
    }

    // Only layerId and userId decide equality, so two copies with different names or client
    // details are equal.
    override fun equals(other: Any?): Boolean {
        return when (other) {
            !is Layer -> false
            else -> layerId == other.layerId && userId == other.userId
        }
    }

    override fun hashCode(): Int {
        var result = userId.hashCode()
        result = 31 * result + layerId.hashCode()
        return result
    }
}
