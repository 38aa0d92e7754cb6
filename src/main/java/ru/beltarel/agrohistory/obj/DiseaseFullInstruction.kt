/*
 * Describes one usage instruction for a disease that is decoded from JSON with PascalCase keys and
 * stored as a Room row in disease_full_instruction. The id and parentDiseaseId fields are left out
 * of JSON, so the caller must set parentDiseaseId after decoding to link the row to its disease.
 * The other fields keep their raw text values, and description is stored under its field name.
 */
package ru.beltarel.agrohistory.obj

import androidx.room.Entity
import androidx.room.ColumnInfo
import androidx.room.PrimaryKey
import androidx.room.Index

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import ru.beltarel.agrohistory.util.U

/**
 * Each decode calls U.generateNewGUID(), so decoding the same JSON twice gives two rows with
 * different keys. The index speeds up lookups by parent.
 */
@Serializable
@Entity(tableName = "disease_full_instruction", indices = [Index(value = ["parent_disease_id"], name = "idx_disease_full_instruction_parent_disease_id")])
data class DiseaseFullInstruction(
    @Transient
    @PrimaryKey val id: String = U.generateNewGUID(),
    @Transient
    @ColumnInfo(name = "parent_disease_id") var parentDiseaseId: String ?= null,

    @SerialName("VegetationPhaseName")
    @ColumnInfo(name = "vegetation_phase_name") val vegetationPhaseName: String?,
    @SerialName("SoilProtectionName")
    @ColumnInfo(name = "soil_protection_name") val soilProtectionName: String?,
    @SerialName("CropName")
    @ColumnInfo(name = "crop_name") val cropName: String?,
    @SerialName("UtilMin")
    @ColumnInfo(name = "util_min") val utilMin: String?,
    @SerialName("UtilMax")
    @ColumnInfo(name = "util_max") val utilMax: String?,
    @SerialName("UtilUnit")
    @ColumnInfo(name = "util_unit") val utilUnit: String?,
    @SerialName("WaitingPeriod")
    @ColumnInfo(name = "waiting_period") val waitingPeriod: String?,
    @SerialName("UtilFrequency")
    @ColumnInfo(name = "util_frequency") val utilFrequency: String?,
    @SerialName("ManualLabourStartTerm")
    @ColumnInfo(name = "manual_labour_start_term") val manualLabourStartTerm: String?,
    @SerialName("MechanizedLabourStartTerm")
    @ColumnInfo(name = "mechanized_labour_start_term") val mechanizedLabourStartTerm: String?,
    @SerialName("Description")
    val description: String?
): java.io.Serializable {
    companion object {
        /**
         * Holds the same text as the tableName literal above, so a rename must change both.
         */
        const val T = "disease_full_instruction"
    }
}
