/*
 * Holds a flat copy of a crop field in the cropfield_fast Room table, keyed by field id, with its
 * year, layer, status flags and serialized bytes. fromCropfield builds one from a full Cropfield
 * by copying each column across.
 */
package ru.beltarel.agrohistory.obj

import androidx.room.Entity
import androidx.room.ColumnInfo
import androidx.room.PrimaryKey

import java.util.Arrays

import ru.beltarel.agrohistory.AgrohistoryApp

@Entity(tableName = "cropfield_fast")
data class CropfieldFast(
        @JvmField
        @ColumnInfo(name = "cropfield_id") @PrimaryKey val cropfieldId: String,

        @JvmField
        @ColumnInfo(name = "feature_id") val featureId: String?,

        @JvmField
        @ColumnInfo(name = "client_id") val clientId: String = AgrohistoryApp.currentUser.clientId,

        @JvmField
        val year: Int,

        @JvmField
        @ColumnInfo(name = "cropfield_layer_id") val layerId: String?,

        @JvmField
        val current: Boolean,

        @JvmField
        @ColumnInfo(name = "is_deleted") val isDeleted: Boolean,

        @JvmField
        @ColumnInfo(name = "is_not_active") val isNotActive: Boolean,

        @JvmField
        @ColumnInfo(name = "cropfield_binary") val binary: ByteArray
) {
    // Equality and hash depend only on the binary contents
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing runtime classes keeps a subclass instance from equalling a base instance.
        if (javaClass != other?.javaClass) return false

        other as CropfieldFast

        // Compares array contents rather than references, so two rows with the same bytes but
        // different ids or flags count as equal.
        if (!Arrays.equals(binary, other.binary)) return false

        return true
    }

    override fun hashCode(): Int {
        // Built from the array contents to agree with equals.
        return Arrays.hashCode(binary)
    }

    companion object {
        /**
         * Lets Java callers call fromCropfield without going through Companion; the byte array is
         * passed on without copying here.
         */
        @JvmStatic
        fun fromCropfield(cropfield: Cropfield) =
                CropfieldFast(
                        cropfieldId = cropfield.cropfieldId,
                        featureId = cropfield.featureId,
                        clientId = cropfield.clientId,
                        year = cropfield.year,
                        layerId = cropfield.layerId,
                        current = cropfield.current,
                        isDeleted = cropfield.isDeleted,
                        isNotActive = cropfield.isNotActive,
                        binary = cropfield.bytes
                )
    }
}
