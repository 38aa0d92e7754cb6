/*
 * Room table row, also readable by kotlinx.serialization, saying that a template's dependent
 * parameter is tied to one value of another parameter. The composite key allows one row per
 * dependent parameter within a template. The foreign key removes these rows when their
 * FitanTemplate is deleted.
 */
package ru.beltarel.agrohistory.obj

import androidx.room.Entity
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
@Entity(tableName = "fitan_param_dependency", primaryKeys = ["template_id", "dependent_param_id"], foreignKeys = [ForeignKey(entity = FitanTemplate::class, parentColumns = ["id"], childColumns = ["template_id"], onDelete = ForeignKey.CASCADE)], indices = [Index(value = ["template_id"], name = "idx_fitan_param_dependency_template_id")])
data class FitanParamDependency(
    @Transient @ColumnInfo(name = "template_id") var templateId: String = "00000000-0000-0000-0000-000000000000",
    @SerialName("DependentInspectionParameterId") @ColumnInfo(name = "dependent_param_id") val dependentParamId: String,
    @SerialName("InspectionParameterId") @ColumnInfo(name = "param_id") val paramId: String,
    @SerialName("InspectionParameterValueId") @ColumnInfo(name = "param_value_id") val paramValueId: String
): java.io.Serializable {
    companion object {
        const val T = "fitan_param_dependency"
    }
}
