package ru.beltarel.agrohistory.obj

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
class AgroperSubtype (
    @SerialName("Id")
    val id:String,                       // GUID подтипа
    @SerialName("ClientId")
    val clientId:String,
    @SerialName("NameRu")
    val nameRu:String?,                  // Наименование подтипа
    @SerialName("NameEn")
    val nameEn:String?,
    @SerialName("ClusterIds")
    val clustersIds:Array <String>,      // Ссылка на кластеры в которых возможно выполнение
    @SerialName("Type")
    val operationType:Int,               // Ссылка на тип операции
    @SerialName("IsForMercenary")
    val isForMercenary:Boolean?,         // Признак операции для предоставления услуг
    @SerialName("AssignedCropsIds")
    val cropsIds:Array <String>?,        // ссылка на культуры
    @SerialName("AssignedLayersIds")
    val layersIds:Array <String>?,       // ссылка на слои
    /** ссылка на группы подтипов */
    @SerialName("OperationGroupIds")
    val operationGroupIds: Array <String>?,
    @SerialName("WorkQualityType")
    val qualityEvaluationType:Int?=null, // Ссылка на тип оценки качества

    @SerialName("IsDelete")
    val isDeleted: Boolean = false
) {
    @SerialName("ModifiedId")
    val modifiedId = -1L

    /**
     * Loaded from the database on first access and then kept, using the current user's client id
     * at that moment.
     */
    val type by lazy {
        AppDb.getInstance().DAO().loadAgroperType(AgrohistoryApp.currentUser.clientId, operationType)
    }

    fun getName(withType:Boolean=false) : CharSequence {
        val locale = AgrohistoryApp.context.resources.configuration.locales[0]
        // Russian name is used for a Russian locale or when the English name is null or empty;
        // otherwise English. A missing chosen name shows as "?".
        val name = if (locale.language == "ru" || nameEn.isNullOrEmpty()) nameRu else nameEn
        val nameSpannable = name ?: "?"
        // A deleted subtype is only struck through and never gets the type prefix.
        return if (isDeleted) nameSpannable.strikeTrough()
               else if (withType)
                    // Prefix is the type name in the light text colour, or "?" when no type is
                    // found.
                    SpannableStringBuilder()
                    .append(this.type?.getFormattedName()?.textColor(AgrohistoryApp.getColorRes(R.color.textColorLight)) ?: "?")
                    .append(" / ")
                    .append(nameSpannable)
               else nameSpannable
    }

    /**
     * Not serialized; it only decides what toString shows.
     */
    @Transient
    var withType=false

     /**
      * The result is plain text with all styling dropped.
      */
     override fun toString(): String {
          return getName(withType).toString()
     }
 }
