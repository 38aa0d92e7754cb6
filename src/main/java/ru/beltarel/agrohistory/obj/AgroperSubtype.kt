/*
 * Operation subtype record that is both a Room row in agroper_subtype and a kotlinx-serialized
 * object keyed by PascalCase names. getName picks a localized name, optionally prefixed by the
 * lazily loaded operation type, and strikes it through when deleted. toString renders through the
 * mutable withType flag.
 */
package ru.beltarel.agrohistory.obj

import androidx.room.Entity
import androidx.room.ColumnInfo
import androidx.room.PrimaryKey
import androidx.room.Ignore

import android.text.SpannableStringBuilder
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.util.strikeTrough
import ru.beltarel.agrohistory.util.textColor

/**
 * Вид операции
 */
@Serializable
@Entity(tableName = "agroper_subtype")
class AgroperSubtype (
    @SerialName("Id")
    @PrimaryKey val id:String,                       // GUID подтипа
    @SerialName("ClientId")
    @ColumnInfo(name = "client_id") val clientId:String,
    @SerialName("NameRu")
    @ColumnInfo(name = "name_ru") val nameRu:String?,                  // Наименование подтипа
    @SerialName("NameEn")
    @ColumnInfo(name = "name_en") val nameEn:String?,
    @SerialName("ClusterIds")
    @ColumnInfo(name = "clusters_ids") val clustersIds:Array <String>,      // Ссылка на кластеры в которых возможно выполнение
    @SerialName("Type")
    @ColumnInfo(name = "operation_type") val operationType:Int,               // Ссылка на тип операции
    @SerialName("IsForMercenary")
    @ColumnInfo(name = "for_mercenary") val isForMercenary:Boolean?,         // Признак операции для предоставления услуг
    @SerialName("AssignedCropsIds")
    @ColumnInfo(name = "crops_ids") val cropsIds:Array <String>?,        // ссылка на культуры
    @SerialName("AssignedLayersIds")
    @ColumnInfo(name = "layers_ids") val layersIds:Array <String>?,       // ссылка на слои
    /** ссылка на группы подтипов */
    @SerialName("OperationGroupIds")
    @ColumnInfo(name = "operation_group_id") val operationGroupIds: Array <String>?,
    @SerialName("WorkQualityType")
    @ColumnInfo(name = "quality_evaluation_type") val qualityEvaluationType:Int?=null, // Ссылка на тип оценки качества

    @SerialName("IsDelete")
    @ColumnInfo(name = "is_deleted", defaultValue = "0") val isDeleted: Boolean = false
) {
    // Excluded from the Room table and fixed at -1.
    @SerialName("ModifiedId")
    @Ignore val modifiedId = -1L

    // The delegate is excluded from Room; the DAO query runs once on first access, on the calling
    // thread.
    @delegate:Ignore val type by lazy {
        // Keyed by the current user's client id plus operationType; the result may be null, which
        // getName handles with "?".
        AppDb.getInstance().DAO().loadAgroperType(AgrohistoryApp.currentUser.clientId, operationType)
    }

    fun getName(withType:Boolean=false) : CharSequence {
        val locale = AgrohistoryApp.context.resources.configuration.locales[0]
        // Locale "ru" gives nameRu; any other locale gives nameEn unless it is null or empty, then
        // nameRu.
        val name = if (locale.language == "ru" || nameEn.isNullOrEmpty()) nameRu else nameEn
        // When the chosen name is null, "?" is shown instead.
        val nameSpannable = name ?: "?"
        // Deletion wins: a deleted subtype shows only its struck-through name, even when withType
        // is true.
        return if (isDeleted) nameSpannable.strikeTrough()
               else if (withType)
                    // Builds "Type / Name" with the type part in the light text color, or "? /
                    // Name" when the type or its formatted name is missing.
                    SpannableStringBuilder()
                    .append(this.type?.formattedName?.textColor(AgrohistoryApp.getColorRes(R.color.textColorLight)) ?: "?")
                    .append(" / ")
                    .append(nameSpannable)
               else nameSpannable
    }

    // Kept out of both serialization and the table.
    @Transient
    @Ignore var withType=false

     // Spans are dropped, so only the plain text remains.
     override fun toString(): String {
          return getName(withType).toString()
     }
 }
