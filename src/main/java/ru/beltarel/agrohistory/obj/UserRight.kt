/*
 * Holds one access right of a user as a Room row keyed by user and right key, read from JSON that
 * carries only the key and an integer value. The companion supplies the bit flags that value is
 * built from and the known key strings, so a right is checked by matching a key constant and
 * masking value with a flag.
 */
package ru.beltarel.agrohistory.obj

import androidx.room.ColumnInfo
import androidx.room.Entity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * userId is left out of JSON and so takes its default on decoding; because it forms the composite
 * primary key together with key, each user holds at most one row per key.
 */
@Serializable
@Entity(tableName = "user_rights", primaryKeys = ["user_id", "user_rights_key"])
data class UserRight(
    @Transient @ColumnInfo(name = "user_id") var userId: String = "00000000-0000-0000-0000-000000000000",
    @SerialName("Key") @ColumnInfo(name = "user_rights_key") @JvmField val key: String,
    @SerialName("Value") @ColumnInfo(name = "user_rights_value") @JvmField val value: Int): java.io.Serializable {

    companion object {
        /**
         * Each flag is a distinct power of two, so value can combine them: READ or CHANGE gives
         * 0b1010 = 10, and (value and READ) != 0 tests a single flag.
         */
        const val CREATE = 0b100
        const val READ = 0b10
        const val CHANGE = 0b1000
        const val ENABLED = 0b1
        const val NONE = 0b0
        const val DELETE = 0b10000

        /**
         * These strings are the values expected in the Key field, one per right the user may hold.
         */
        const val KEY_CROPFIELD = "Fields"
        const val KEY_CONSIGNMENT = "Consignments"
        const val KEY_AGROPER = "AgroOperations"
        const val KEY_FITAN = "Fitoanaliz"
        const val KEY_STOCK = "StocksCatalog"
        const val KEY_CLIENT_MANAGEMENT = "ClientsManager"
        const val KEY_MACHINES_PAGE = "PageMonitoring"
        const val KEY_CROP_PILES = "CropPiles"
        const val KEY_CROP_PILES_PAGE = "PageCropPiles"
        const val KEY_QE_PAGE = "PageQualityInspections"
        const val KEY_CONTROL_ACT_PAGE = "PageControlActs"
        const val KEY_CONTROL_ACT = "ControlActs"
        const val KEY_CROPFIELD_PAGE = "PageCropFields"
        const val KEY_FITAN_PAGE = "PageFitoanaliz"
        const val KEY_FITAN_DATE = "ChangingInspectionDate"
        const val KEY_FITAN_TASK_PAGE = "PageFitoanalysisTask"
        const val KEY_WRITEOFF_PAGE = "PageWriteOffs"
        const val KEY_AGROPER_PAGE = "PageOperations"
        const val KEY_WRITEOFF = "WriteOffs"
        const val KEY_AGROPER_APPROVAL = "ApproveOperations"
        const val KEY_WRITEOFF_APPROVAL = "WriteOffInventoriyActsApproval"
        const val KEY_AGRO_CALC_PAGE = "FosagroCalculator"
        const val KEY_ACCESS_TO_OTHER_USERS_FITANS = "AccessToAnothersInspections"
        const val KEY_INVENTORY_REQUESTS_COORDINATOR = "CoordinationInventoryRequests"
    }
}
