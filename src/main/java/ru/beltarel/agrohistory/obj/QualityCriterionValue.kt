package ru.beltarel.agrohistory.obj

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Quality criterion ids are plain id strings
typealias QualityCriterionID = String

/**
 * Value is always sent as a string under "Value"; Java-serializable too.
 */
@Serializable
class QualityCriterionValue(
	@SerialName("CriterionId") val criterionId: QualityCriterionID,
	@SerialName("Value") var value: String,
) : java.io.Serializable
