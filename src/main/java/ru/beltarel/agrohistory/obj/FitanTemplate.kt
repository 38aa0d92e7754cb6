/*
 * Describes a template row kept both in the Room table fitan_template and in JSON read by
 * kotlinx.serialization, with PascalCase JSON keys. The sync fields stay out of JSON and are
 * written to the database on each setSyncStatus call. Body properties outside the table decide at
 * construction whether parameter dependencies come from the database or from received data, so
 * modifiedId must be declared before paramsDependencies.
 */
package ru.beltarel.agrohistory.obj

import androidx.room.Entity
import androidx.room.ColumnInfo
import androidx.room.PrimaryKey
import androidx.room.Ignore

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.util.strikeTrough

@Serializable
@Entity(tableName = "fitan_template")
data class FitanTemplate constructor(
    @SerialName("Id") @PrimaryKey val id: String,
    @SerialName("TypeId") @ColumnInfo(name = "type_id") val typeId: String?,
    @SerialName("Name") val name: String,
    @SerialName("Version") @ColumnInfo(defaultValue = "''") val version: String,
    @SerialName("Comment") val comment: String?,
    @SerialName("IsDisease") @ColumnInfo(name = "is_disease") val isDisease: Boolean,
    @SerialName("IsWeed") @ColumnInfo(name = "is_weed") val isWeed: Boolean,
    @SerialName("IsVermin") @ColumnInfo(name = "is_vermin") val isVermin: Boolean,
    @SerialName("CustomParameterIds") @ColumnInfo(name = "custom_parameter_ids") val customParameterIds: List<String>,
    @Transient override @ColumnInfo(name = "sync_status", defaultValue = "0") var syncStatus: Int = 0,
    @Transient override @ColumnInfo(name = "sync_error") var syncError: String? = null,
    @SerialName("IsDeleted") @ColumnInfo(name = "is_deleted") val isDeleted: Boolean,
    @SerialName("RequiredParameterIds") @ColumnInfo(name = "required_parameter_ids") val requiredParameterIds: List<String>?
) : java.io.Serializable,
    SyncableObject {

    /**
     * Stays -1 for objects built by Room or in code, since the constructor cannot set it; only a
     * received JSON value can change it, which selects the branch below.
     */
    @SerialName("ModifiedId")
    @Ignore val modifiedId: Long = -1

    // Local templates load their dependencies from the database; received ones are linked to this template
    @SerialName("DependentSettings")
    @Ignore val paramsDependencies: List<FitanParamDependency> =
        if (modifiedId == -1L) AppDb.getInstance().DAO().loadFitanTemplateParamDependencies(id) else listOf()

    init {
        // Points each received dependency at this template's id.
        if (modifiedId != -1L) paramsDependencies.forEach { it.templateId = id }
    }

    /**
     * Deleted templates keep their name but pass it through strikeTrough.
     */
    val formattedName: CharSequence
        get() = if (isDeleted) name.strikeTrough() else name

    override fun getObjectId(): String =
        id

    override fun setSyncStatus(status: Int, error: String?) {
        super.setSyncStatus(status, error)
        // Writes syncStatus and syncError as they stand after the interface's handling, so the
        // stored row matches this object.
        AppDb.getInstance().DAO().setFitanTemplateSyncStatus(id, syncStatus, syncError)
    }

    override fun deleteFromDb() {
        AppDb.getInstance().DAO().deleteFitanTemplate(this)
    }

    override fun toString(): String {
        return name
    }

    companion object {
        const val T = "fitan_template"
    }
}
