package ru.beltarel.agrohistory.obj

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.util.strikeTrough

@Serializable
data class FitanTemplate constructor(
    @SerialName("Id") val id: String,
    @SerialName("TypeId") val typeId: String?,
    @SerialName("Name") val name: String,
    @SerialName("Version") val version: String,
    @SerialName("Comment") val comment: String?,
    @SerialName("IsDisease") val isDisease: Boolean,
    @SerialName("IsWeed") val isWeed: Boolean,
    @SerialName("IsVermin") val isVermin: Boolean,
    @SerialName("CustomParameterIds") val customParameterIds: List<String>,
    @Transient override var syncStatus: Int = 0,
    @Transient override var syncError: String? = null,
    @SerialName("IsDeleted") val isDeleted: Boolean,
    @SerialName("RequiredParameterIds") val requiredParameterIds: List<String>?
) : java.io.Serializable,
    SyncableObject {

    /**
     * Stays -1 unless decoding supplies ModifiedId, since the constructor never sets it. It must
     * be declared before paramsDependencies, whose initializer reads it.
     */
    @SerialName("ModifiedId")
    val modifiedId: Long = -1

    // Local templates load their dependencies from the database; received ones are linked to this template
    @SerialName("DependentSettings")
    val paramsDependencies: List<FitanParamDependency> =
        if (modifiedId == -1L) AppDb.getInstance().DAO().loadFitanTemplateParamDependencies(id) else listOf()

    /**
     * Runs after both properties are set, so received dependencies are linked to this template's
     * id; database-loaded ones are left as loaded.
     */
    init {
        if (modifiedId != -1L) paramsDependencies.forEach { it.templateId = id }
    }

    /**
     * Deleted templates still appear, struck through.
     */
    val formattedName: CharSequence
        get() = if (isDeleted) name.strikeTrough() else name

    override val objectId: String
        get() = id

    /**
     * Persists syncStatus and syncError as they stand after the base call.
     */
    override fun setSyncStatus(status: Int, error: String?) {
        super.setSyncStatus(status, error)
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
