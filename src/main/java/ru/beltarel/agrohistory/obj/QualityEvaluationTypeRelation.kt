package ru.beltarel.agrohistory.obj

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import ru.beltarel.agrohistory.AgrohistoryApp

/**
 * clientId is never serialized; decoding fills it from the current user, so it reflects whoever is
 * logged in then.
 */
@Serializable
data class QualityEvaluationTypeRelation
    (@SerialName("Id")                  val id: String,
     @Transient                         val clientId: String = AgrohistoryApp.currentUser.clientId,
     @SerialName("TreatmentTypeId")      val agroperSubtypeId: String,
     @SerialName("CropId")               val cultureId: String?,
     @SerialName("WorkQualityType")      val qualityCriteriaSetId: Int)
