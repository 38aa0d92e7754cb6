/*
 * Maps a link between a treatment subtype, an optional crop and a quality criteria set, both as
 * JSON through kotlinx.serialization and as a Room row.
 */
package ru.beltarel.agrohistory.obj

import androidx.room.Entity
import androidx.room.ColumnInfo
import androidx.room.PrimaryKey

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import ru.beltarel.agrohistory.AgrohistoryApp

/**
 * clientId is left out of JSON, so a decoded record gets the current user's clientId when it is
 * built. JSON keys differ from column names; for example, TreatmentTypeId is stored in
 * agroper_subtype_id.
 */
@Serializable
@Entity(tableName = "qe_type_relation")
data class QualityEvaluationTypeRelation
    (@SerialName("Id")                  @PrimaryKey val id: String,
     @Transient                         @ColumnInfo(name = "client_id") val clientId: String = AgrohistoryApp.currentUser.clientId,
     @SerialName("TreatmentTypeId")      @ColumnInfo(name = "agroper_subtype_id") val agroperSubtypeId: String,
     @SerialName("CropId")               @ColumnInfo(name = "culture_id") val cultureId: String?,
     @SerialName("WorkQualityType")      @ColumnInfo(name = "criteria_set_id") val qualityCriteriaSetId: Int)
