/*
 * Holds one quality inspection of a field operation. The same object is stored as a Room row,
 * exchanged as JSON under the SerialName keys, and passed between Android components as a
 * Parcelable. Property initializers and the init block run during every construction. They load
 * images from the database, derive cropfieldId from the linked Agroper, and either compute the
 * evaluation result or restore criterion values through the criteria map. Several members query
 * AppDb directly, including the agroper getter on every access. The parcel constructor must read
 * fields in exactly the order writeToParcel writes them.
 */
package ru.beltarel.agrohistory.obj

import androidx.room.Entity
import androidx.room.ColumnInfo
import androidx.room.PrimaryKey
import androidx.room.Ignore

import android.os.Parcel
import android.os.Parcelable
import androidx.lifecycle.LiveData
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.OffsetDateTime
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.commons.CompoundGuid
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.util.ImageInfo
import ru.beltarel.agrohistory.util.ImageUtil
import ru.beltarel.agrohistory.util.U
import ru.beltarel.agrohistory.util.readSerializableList
import ru.beltarel.agrohistory.util.toIntDef
import ru.beltarel.agrohistory.util.writeSerializableList

/**
 * Fields marked Transient are absent from the JSON, so a deserialized instance takes clientId and
 * year from the current user, evaluationResult as NOT_SET, and sync state as 0.
 */
@Serializable
@Entity(tableName = "quality_evaluation")
data class QualityEvaluation (
        @JvmField
        @SerialName("Id")
        @PrimaryKey val id: String,
        @JvmField
        @Transient
        @ColumnInfo(name = "client_id") val clientId: String = AgrohistoryApp.currentUser.clientId,
        @JvmField
        @SerialName("InspectorId")
        @ColumnInfo(name = "user_id") val userId: String,
        @JvmField
        @Transient
        val year: Int = AgrohistoryApp.currentUser.currentYear,
        @JvmField
        @SerialName("InspectionDate")
        @ColumnInfo(name = "date") val dateStr: String,
        @JvmField
        @SerialName("OperationId")
        @ColumnInfo(name = "agroper_id") var agroperId: String,
        @JvmField
        @SerialName("Criteria")
        @ColumnInfo(name = "criteria_values") var criteriaValues: MutableList<QualityCriterionValue>,
        @JvmField
        @SerialName("Comment")
        var comment: String?,
        @Transient
        @ColumnInfo(name = "evaluation_result") var evaluationResult: Int = EVALUATION_RESULT_NOT_SET,
        @Transient
        override @ColumnInfo(name = "sync_status") var syncStatus: Int = 0,
        @Transient
        override @ColumnInfo(name = "sync_error") var syncError: String? = null,
) : EntityWithMedia, SyncableObject, Parcelable {
        /**
         * Ignored by Room, so this value only travels through serialization and is lost when the
         * row is reloaded from the database.
         */
        @JvmField
        @SerialName("ModifiedId")
        @Ignore var modifiedId: Long = 0L
        @JvmField
        @SerialName("IsDeleted")
        @Ignore var isDeleted = false

        /**
         * Reads values in writeToParcel order. A null criteria list becomes an empty mutable list
         * rather than failing.
         */
        constructor(parcel: Parcel) : this(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readSerializableList<QualityCriterionValue>()?.toMutableList() ?: mutableListOf(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()) {
                // These two values are written last, and assigning them here overrides the values
                // the property initializers computed during the delegated constructor call.
                cropfieldId = parcel.readString()!!
                images = parcel.createTypedArrayList(ImageInfo.CREATOR) ?: arrayListOf()
        }

        @SerialName("Photos")
        override @Ignore var photos: ArrayList<OneImage>? = arrayListOf()
        @SerialName("Videos")
        override @Ignore var videos: ArrayList<OneVideo>? = arrayListOf()

        /**
         * Loaded from the database by id whenever an instance is built, including parcel and JSON
         * construction.
         */
        @Transient
        override @Ignore var images: ArrayList<ImageInfo> = ImageUtil.loadListFromDB(id)
        /**
         * Defaults to the linked operation's field, falling back to a fixed GUID constant when
         * agroperId matches no Agroper.
         */
        @Transient
        @Ignore var cropfieldId: String = agroper?.cropfieldId ?: "00000000-0000-0000-0000-000000000000"
        /**
         * The query runs on first access and uses cropfieldId as it is at that moment, so later
         * changes to cropfieldId are not seen.
         */
        @delegate:Ignore val cropfield: LiveData<CropfieldWithStyleSimple> by lazy { AppDb.getInstance().DAO().loadCropfieldWithStyleSimpleAsync(cropfieldId) }
        @delegate:Ignore val user: User? by lazy { AppDb.getInstance().DAO().loadUser(userId) }
        /**
         * Expects an ISO local date-time string such as the one produced by
         * LocalDateTime.now().toString() in the secondary constructor.
         */
        @delegate:Ignore val date: LocalDate by lazy { LocalDateTime.parse(dateStr).toLocalDate() }

        companion object {
                /**
                 * A missing right counts as disabled, and any value of 1 or more enables the page.
                 */
                fun pageEnabled(): Boolean {
                        val right = AgrohistoryApp.currentUser.rights["PageQualityInspections"]
                        return right != null && right.value >= 1
                }

                const val MEDIA_SUBFOLDER = "qe"
                @JvmField
                val CREATOR = object : Parcelable.Creator<QualityEvaluation> {
                        override fun createFromParcel(parcel: Parcel): QualityEvaluation {
                                return QualityEvaluation(parcel)
                        }

                        override fun newArray(size: Int): Array<QualityEvaluation?> {
                                return arrayOfNulls(size)
                        }
                }

                const val EVALUATION_RESULT_NOT_SET = -1
                const val EVALUATION_RESULT_NEUTRAL = 0
                const val EVALUATION_RESULT_ACCEPTABLE = 1
                const val EVALUATION_RESULT_NOT_ACCEPTABLE = 2
        }

        /**
         * A stored result is kept as is, and criterion values are instead re-read through their
         * criterion definitions. Each agroper access here performs a fresh database query, once
         * per criterion value in the else branch.
         */
        init {
                if (evaluationResult == EVALUATION_RESULT_NOT_SET)
                        agroper?.let { calculateEvaluationResult(it) }
                else {
                        // Unknown criterion ids and a missing Agroper are skipped silently.
                        criteriaValues.forEach { value ->   // восстанавливаем значения из справочника критериев
                                agroper?.qualityEvaluationCriteriaMap?.get(value.criterionId)?.let {
                                        it.valueFromInvariantLocale(value)
                                }
                        }
                }

                // Gives each attached photo and video this evaluation's id as owner.
                photos?.forEach { it.ownerId = id }
                videos?.forEach { it.ownerId = id }
        }

        /**
         * Creates a fresh evaluation for a field with a new GUID, the current time and no
         * criteria.
         */
        constructor(cropfieldId: String): this(
                id = U.generateNewGUID(),
                clientId = AgrohistoryApp.currentUser.clientId,
                userId = AgrohistoryApp.currentUser.userId,
                dateStr = LocalDateTime.now().toString(),
                year = AgrohistoryApp.currentUser.currentYear,
                agroperId = "00000000-0000-0000-0000-000000000000",
                criteriaValues = arrayListOf(),
                comment = null) {
                // Assigned after init, so it replaces whatever the initializer derived from
                // agroperId.
                this.cropfieldId = cropfieldId
                // Set to 1 instead of the default 0 so the new record is distinguished from one
                // built with default sync state.
                syncStatus = 1
        }

        override fun getId(): CompoundGuid = CompoundGuid(id)

        override fun getObjectId(): String =
                id

        /**
         * Starts as ACCEPTABLE and only switches to NOT_ACCEPTABLE, never back, and NEUTRAL is
         * never assigned. Only criteria of dataType 3 are checked. For example, options [5, 7, 9]
         * with acceptability [0, 1, 0] and value "7" give idx 1, whose flag is 1, so the result
         * becomes NOT_ACCEPTABLE.
         */
        fun calculateEvaluationResult(agroper: Agroper)
        {
                evaluationResult = EVALUATION_RESULT_ACCEPTABLE
                criteriaValues.forEach { value ->
                        val crit = agroper.qualityEvaluationCriteriaMap[value.criterionId]
                        if (crit != null && crit.dataType == 3) {
                                // A value not found in options, or null options, gives -1 and
                                // leaves the result unchanged.
                                val idx = crit.options?.indexOf(value.value.toIntDef(0)) ?: -1
                                if (idx != -1 && crit.optionsAcceptability?.get(idx) == 1) {
                                        evaluationResult = EVALUATION_RESULT_NOT_ACCEPTABLE
                                }
                        }
                }
        }

        /**
         * No caching: every read queries the DAO again and yields null when no Agroper has this
         * agroperId.
         */
        val agroper: Agroper? get() {
                return AppDb.getInstance().DAO().loadAgroper(agroperId)
        }

        fun getUserName(): CharSequence {
                return user?.formattedFio ?: "?"
        }

        fun getPredecessor(fixedId: String): String {
                // Looks up the crop rotation of the previous season for the given field.
                val crn = AppDb.getInstance().DAO().loadCropRotation(fixedId, year - 1)

                return crn?.name ?: "?"
        }

        // полевая работа: текущая или самая недавняя прошедшая и все запланированные
        fun getAgropers(viewMode: Int): List<Agroper> {
                var res: List<Agroper> = AppDb.getInstance().DAO().loadAgropersForCropfield(cropfieldId)

                // из всех полевых работ оставляем либо все, либо только те, с которыми надо работать
                // (текущие и самая поздняя прошедшая)
                if (viewMode == 0) {
                        // Among operations with statusId 1, picks the one whose latest
                        // suboperation ends last. An operation without suboperations ranks as
                        // fifty years ago, so it only wins when nothing else has dates.
                        val lastOldAgroper = res.filter { it.statusId == 1 }.maxByOrNull {
                                it.suboperations.maxOfOrNull { sub -> sub.dateEnd } ?: OffsetDateTime.now().minusYears(50)
                        }
                        val current = res.filter { it.statusId == 2 }
                        val planned = res.filter { it.statusId == 0 }

                        // The result lists current operations, then planned ones, then the single
                        // most recent past one. Any viewMode other than 0 returns the DAO list
                        // unfiltered.
                        res = if (lastOldAgroper == null) {
                                current + planned
                        } else {
                                current + planned + lastOldAgroper
                        }
                }

                return res
        }

        fun findCriterionValue(criterionId: String): QualityCriterionValue? {
                // Only the first match is returned if several values share a criterion id.
                return criteriaValues.firstOrNull{ it.criterionId == criterionId }
        }

        override fun setSyncStatus(status: Int, error: String?) {
                // Updates the in-memory fields first, then persists the same values to this row by
                // id.
                super<SyncableObject>.setSyncStatus(status, error)
                AppDb.getInstance().DAO().setQualityEvaluationSyncStatus(id, syncStatus, syncError)
        }

        override fun deleteFromDb()
        {
                AppDb.getInstance().DAO().deleteQualityEvaluation(this)
        }

        suspend fun uploadMediaFiles(callback: U.OnDownloadProgress?): Boolean {
                // The first element of the returned pair is an error flag, so success is its
                // negation.
                val error = sendImagesData(callback).first
                return !error
        }

        /**
         * The order here defines the parcel format that the Parcel constructor reads back.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(id)
                parcel.writeString(clientId)
                parcel.writeString(userId)
                parcel.writeInt(year)
                parcel.writeString(dateStr)
                parcel.writeString(agroperId)
                parcel.writeSerializableList(criteriaValues)
                parcel.writeString(comment)
                parcel.writeInt(evaluationResult)
                parcel.writeInt(syncStatus)
                parcel.writeString(syncError)
                parcel.writeString(cropfieldId)
                parcel.writeTypedList(images)
        }

        override fun describeContents(): Int {
                return 0
        }
}
