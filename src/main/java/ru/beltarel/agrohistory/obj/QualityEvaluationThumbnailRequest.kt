/*
 * Describes a serializable thumbnail request for quality evaluations, serializing the ids as
 * InspectionIds and the size as SideWidth.
 */
package ru.beltarel.agrohistory.obj

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class QualityEvaluationThumbnailRequest(
	@SerialName("InspectionIds") override val entityIds: List<QualityEvaluationID>,
	@SerialName("SideWidth") override val sideWidth: Int,
) : ThumbnailRequest() {

	/**
	 * The getter returns the same fixed path string every time, whatever ids or size are given.
	 */
	override val requestString: String
		get() = "WorkQuality/Inspections/Thumbnails"
}
