package ru.beltarel.agrohistory.obj

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
data class FitanParamDependency(
    @Transient var templateId: String = "00000000-0000-0000-0000-000000000000",
    @SerialName("DependentInspectionParameterId") val dependentParamId: String,
    @SerialName("InspectionParameterId") val paramId: String,
    @SerialName("InspectionParameterValueId") val paramValueId: String
): java.io.Serializable {
    companion object {
        const val T = "fitan_param_dependency"
    }
}
