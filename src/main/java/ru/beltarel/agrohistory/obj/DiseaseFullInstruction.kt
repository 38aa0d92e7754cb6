package ru.beltarel.agrohistory.obj

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import ru.beltarel.agrohistory.util.U

@Serializable
data class DiseaseFullInstruction(
    @Transient
    val id: String = U.generateNewGUID(),
    @Transient
    var parentDiseaseId: String ?= null,

    @SerialName("VegetationPhaseName")
    val vegetationPhaseName: String?,
    @SerialName("SoilProtectionName")
    val soilProtectionName: String?,
    @SerialName("CropName")
    val cropName: String?,
    @SerialName("UtilMin")
    val utilMin: String?,
    @SerialName("UtilMax")
    val utilMax: String?,
    @SerialName("UtilUnit")
    val utilUnit: String?,
    @SerialName("WaitingPeriod")
    val waitingPeriod: String?,
    @SerialName("UtilFrequency")
    val utilFrequency: String?,
    @SerialName("ManualLabourStartTerm")
    val manualLabourStartTerm: String?,
    @SerialName("MechanizedLabourStartTerm")
    val mechanizedLabourStartTerm: String?,
    @SerialName("Description")
    val description: String?
): java.io.Serializable {
    companion object {
        const val T = "disease_full_instruction"
    }
}
