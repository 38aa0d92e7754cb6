/*
 * A crop pile is both a Room row in crop_pile and a JSON object sent to and from the server, and
 * it also draws its own Compose list row. Constructor fields hold the stored data. Lazy properties
 * work out the mass, the name and the display strings on first access and keep that value after.
 * The companion holds the status and expiration constants, the mass formula, rights checks against
 * the current user and a factory for new drafts. Sync state changes go through setSyncStatus,
 * which also writes them to the database.
 */
package ru.beltarel.agrohistory.obj

import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import androidx.lifecycle.LiveData
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.frg.fitoanalyze.FitAnAddFragment
import ru.beltarel.agrohistory.frg.fitoanalyze.FitAnListFragment
import ru.beltarel.agrohistory.util.toDateTimeStringNonNull
import ru.beltarel.agrohistory.util.toIsoString
import ru.beltarel.agrohistory.util.toLocalizedString
import ru.beltarel.agrohistory.util.twoColoredParamValuePlain
import ru.beltarel.agrohistory.util.twoColoredValues
import java.time.OffsetDateTime
import java.util.UUID
import kotlin.math.pow
import kotlin.math.roundToInt

/**
 * Transient fields (clientId, year, isDraft, syncStatus, syncError) are kept only on the device.
 * When a pile is deserialized, they take their defaults, so clientId and year come from the
 * current user at that moment.
 */
@Serializable
@Entity(tableName = "crop_pile")
data class CropPile(
    @SerialName("Id")
    @PrimaryKey val id: String,

    @Transient
    @ColumnInfo(name = "client_id") val clientId: String = AgrohistoryApp.currentUser.clientId,

    @Transient
    val year: Int = AgrohistoryApp.currentUser.currentYear,

    @SerialName("CreatedAt")
    @ColumnInfo(name = "created_at") val createdAtStr: String,

    @SerialName("ChangeDate")
    @ColumnInfo(name = "modified_date") val modifiedDateStr: String,

    @SerialName("UserId")
    @ColumnInfo(name = "user_id") val userId: String,

    @SerialName("CropFieldId")
    @ColumnInfo(name = "crop_field_id") val cropFieldId: String,

    @SerialName("CropId")
    @ColumnInfo(name = "crop_id") val cropId: String,

    @SerialName("VarietyId")
    @ColumnInfo(name = "variety_id") val varietyId: String?,

    @SerialName("Length")
    var length: Double,

    @SerialName("Width")
    var width: Double,

    @SerialName("Height")
    var height: Double,

    @SerialName("Number")
    val number: Int,

    @SerialName("ExpirationDateType")
    @ColumnInfo(name = "expiration_type") var expirationType: Int,

    @SerialName("Status")
    val status: Int,

    @SerialName("Coordinates")
    val coordinates: List<GeoCoordWithId>?,

    @SerialName("LocationAccuracy")
    @ColumnInfo(name = "location_accuracy") val locationAccuracy: Int,

    @SerialName("Comment")
    val comment: String?,

    @Transient
    @ColumnInfo(name = "is_draft") val isDraft: Boolean = false,

    @SerialName("IsDeleted")
    @ColumnInfo(name = "is_deleted") val isDeleted: Boolean,

    @Transient
    override @ColumnInfo(name = "sync_status") var syncStatus: Int = 0,

    @Transient
    override @ColumnInfo(name = "sync_error") var syncError: String? = null
): SyncableObject, java.io.Serializable {
    // T matches the Room table name given in @Entity.
    companion object {
        const val T = "crop_pile"
        /**
         * Status values also serve as indexes into the crop_pile_statuses array in statusStr and
         * choose the colour in getStatusColor.
         */
        const val STATUS_CREATED = 0
        const val STATUS_LOADED = 1

        /**
         * Expiration values serve as indexes into the expiration_types array and choose the map
         * icon.
         */
        const val EXPIRATION_SHORT = 0
        const val EXPIRATION_MEDIUM = 1
        const val EXPIRATION_LONG = 2

        /**
         * The icons are loaded once, when the companion is first used, and every pile shares them.
         * Each one may be null if its resource lookup returns null.
         */
        private val iconShortTerm: Drawable? = AgrohistoryApp.getDrawableRes(R.drawable.beetroot_red)
        private val iconMediumTerm: Drawable? = AgrohistoryApp.getDrawableRes(R.drawable.beetroot_yellow)
        private val iconLongTerm: Drawable? = AgrohistoryApp.getDrawableRes(R.drawable.beetroot_white)

        // Pile volume multiplied by the mass of one cubic metre
        fun calcCropMass(cubicMetreMass: Double, length: Double, width: Double, height: Double): Int {
            // Half the width is used as the radius of the second volume term.
            val radius = width / 2.0
            // Example: length 10, width 4, height 2. The first term is 10 × 0.5 × 4 × 2 = 40. With
            // radius 2, the second term is 4 × 1.0362 × 2 = 8.2896. The volume is 48.2896.
            val volume = length * 0.5 * width * height + radius.pow(2.0) * 1.0362 * height
            // With 650 per cubic metre, 48.2896 × 650 = 31388.24, which rounds to 31388. A zero
            // mass or a zero dimension gives 0.
            return (volume * cubicMetreMass).roundToInt()
        }

        /**
         * Status 0 gives the accent colour and status 1 the primary colour. Any other value falls
         * back to the dark text colour.
         */
        @Composable
        fun getStatusColor(status: Int): Color {
            return when (status) {
                STATUS_CREATED -> colorResource(R.color.colorAccent)
                STATUS_LOADED -> colorResource(R.color.colorPrimary)
                else -> colorResource(R.color.textColorDark)
            }
        }

        /**
         * The new pile is a draft with isDraft true and sync status 1. Its number is -1, so name
         * shows "?", and location accuracy is also -1. Both timestamps are the current time in ISO
         * form.
         */
        fun newInstance(): CropPile {
            return CropPile(
                UUID.randomUUID().toString(),
                AgrohistoryApp.currentUser.clientId,
                AgrohistoryApp.currentUser.currentYear,
                OffsetDateTime.now().toIsoString(),
                OffsetDateTime.now().toIsoString(),
                AgrohistoryApp.currentUser.userId,
                UUID.randomUUID().toString(),
                UUID.randomUUID().toString(),
                UUID.randomUUID().toString(),
                0.0,
                0.0,
                0.0,
                -1,
                0,
                0,
                emptyList(),
                -1,
                "",
                true,
                false,
                1,
                null
            )
        }

        /**
         * This check reads the PageCropPiles right, while the four checks below read CropPiles. A
         * missing right always means false.
         */
        fun pageEnabled(): Boolean {
            val userRight = AgrohistoryApp.currentUser.rights["PageCropPiles"]
            return userRight != null && userRight.value >= 1
        }

        /**
         * Rights are compared with >=, not as bit flags. So a value of 8 passes the reading (2),
         * adding (4) and editing (8) checks, but not deleting (16).
         */
        fun readingEnabled(): Boolean {
            val userRight = AgrohistoryApp.currentUser.rights["CropPiles"]
            return userRight != null && userRight.value >= 2
        }

        fun addingEnabled(): Boolean {
            val userRight = AgrohistoryApp.currentUser.rights["CropPiles"]
            return userRight != null && userRight.value >= 4
        }

        fun editingEnabled(): Boolean {
            val userRight = AgrohistoryApp.currentUser.rights["CropPiles"]
            return userRight != null && userRight.value >= 8
        }

        fun deletingEnabled(): Boolean {
            val userRight = AgrohistoryApp.currentUser.rights["CropPiles"]
            return userRight != null && userRight.value >= 16
        }
    }
    // Holds the field, user and status filter values. As a data class, two instances are equal
    // when all three values match.
    data class CropPileFiltersData(val cropFieldId: String, val userId: String, val status: Int)

    // This is declared in the body, so it is not a Room column and is left out of the generated
    // equals, hashCode and copy. It still reads "ModifiedId" from JSON and defaults to -1.
    @SerialName("ModifiedId")
    @Ignore val modifiedId: Long = -1

    // This is excluded from JSON, Java serialization and Room. The getter fills it from the
    // objects cache on first read. If the cache returns null, the lookup is tried again on each
    // read.
    @Transient
    @kotlin.jvm.Transient
    @Ignore var cropField: Cropfield? = null
        private set
        get() {
            if (field == null) {
                field = AgrohistoryApp.objectsCache.getCropfield(cropFieldId)
            }
            return field
        }

    // If there is no field or culture, the mass per cubic metre is 0.0, so the mass is 0. The
    // value is fixed at first access, so later changes to length, width or height are not
    // reflected.
    @delegate:Ignore val cropMass: Int by lazy {
        val cubicMetreMass = cropField?.culture?.cubicMetreMass ?: 0.0
        calcCropMass(cubicMetreMass, length, width, height)
    }

    // For example, field "North" with number 3 gives "North/3". A missing field or a number of 0
    // or less gives "?" in that part.
    @delegate:Ignore val name: String by lazy { (cropField?.name ?: "?") + '/' + if (number > 0) number.toString() else "?" }

    // OffsetDateTime.parse throws if createdAtStr is not an ISO date-time with an offset.
    @delegate:Ignore val createdAt: OffsetDateTime by lazy {
        OffsetDateTime.parse(createdAtStr)
    }

    // The user is loaded from the database on the thread that first reads this. An unknown user
    // shows as "?".
    @delegate:Ignore val creator: CharSequence by lazy {
        AppDb.getInstance().DAO().loadUser(userId)?.formattedFullName ?: "?"
    }

    // The three dimensions are joined with multiplication signs, e.g. "10 × 4 × 2". The string is
    // fixed at first access, like cropMass.
    @delegate:Ignore val measurementsStr: String by lazy {
        length.toLocalizedString() +
                " \u00d7 " +
                width.toLocalizedString() +
                " \u00d7 " +
                height.toLocalizedString()
    }

    // Values outside the array bounds, including -1, show the "not specified" string instead.
    @delegate:Ignore val expirationTypeStr: String by lazy {
        val expirationTypes = AgrohistoryApp.getStringArrayRes(R.array.expiration_types)
        if (expirationType < 0 || expirationType > expirationTypes.lastIndex)
            AgrohistoryApp.getStringRes(R.string.not_specified_male)
        else
            expirationTypes[expirationType]
    }

    // Status values outside the array bounds show "?".
    @delegate:Ignore val statusStr: String by lazy {
        val statuses = AgrohistoryApp.getStringArrayRes(R.array.crop_pile_statuses)
        if (status < 0 || status > statuses.lastIndex)
            "?"
        else
            statuses[status]
    }

    // The LiveData is obtained when each instance is built, keyed by id. It is excluded from JSON,
    // Java serialization and Room.
    @Transient
    @kotlin.jvm.Transient
    @Ignore val inspectionsLive: LiveData<List<Fitoanalyze>> = AppDb.getInstance().DAO().loadFitansForCropPileAsync(id, emptyList(), false)

    // Any expiration type other than the three constants uses the short-term icon. The !! throws
    // if the chosen drawable is null.
    val mapIcon: Drawable
        get() {
            return when (expirationType) {
                EXPIRATION_SHORT -> iconShortTerm
                EXPIRATION_MEDIUM -> iconMediumTerm
                EXPIRATION_LONG -> iconLongTerm
                else -> iconShortTerm
            }!!
        }

    // The pile's id is its object id for syncing.
    override fun getObjectId() = id

    // The super call runs first. The DAO write then reads syncStatus and syncError, so the
    // database gets the values the super call left.
    override fun setSyncStatus(status: Int, error: String?) {
        super.setSyncStatus(status, error)
        AppDb.getInstance().DAO().setCropPileSyncStatus(id, syncStatus, syncError)
    }

    override fun deleteFromDb() {
    }

    // Compact mode drops each font size by 2 sp. Name text is 14 sp in compact mode and 16 sp
    // otherwise.
    @Composable
    fun ListItemContent(modifier: Modifier = Modifier, compactMode: Boolean = false) {
        val namePixels = if (compactMode) 14.sp else 16.sp
        val propPixels = if (compactMode) 12.sp else 14.sp
        // remember keys on the ids, so the cache and database lookups run again only when cropId
        // or varietyId changes.
        val culture = remember(cropId) { AgrohistoryApp.objectsCache.culturesData[cropId] }
        // A null varietyId skips the database load. The variety then shows as "?" in the culture
        // line.
        val variety = remember(varietyId) { varietyId?.let {
            AppDb.getInstance().DAO().loadVariety(it)
        }}
        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = name,
                color = colorResource(R.color.textColorDark),
                fontSize = namePixels,
                fontWeight = FontWeight.SemiBold
            )
            Text(
                text = twoColoredParamValuePlain(
                    stringResource(R.string.culture),
                    TextUtils.concat(
                        culture?.formattedName ?: "?",
                        " (",
                        variety?.formattedName ?: "?",
                        ")"
                    )
                ),
                fontSize = propPixels
            )
            Text(
                text = twoColoredParamValuePlain(
                    stringResource(R.string.creation_date),
                    createdAt.toDateTimeStringNonNull()
                ),
                fontSize = propPixels
            )
            Text(
                text = twoColoredParamValuePlain(
                    stringResource(R.string.created_by),
                    creator
                ),
                fontSize = propPixels
            )
            Text(
                text = twoColoredParamValuePlain(
                    stringResource(R.string.measurements_m),
                    measurementsStr
                ),
                fontSize = propPixels
            )
            Text(
                text = twoColoredParamValuePlain(
                    stringResource(R.string.mass_kg),
                    cropMass.toLocalizedString()
                ),
                fontSize = propPixels
            )
            Text(
                text = twoColoredParamValuePlain(
                    stringResource(R.string.expiration_type),
                    expirationTypeStr
                ),
                fontSize = propPixels
            )
            // The status colour is passed as a hex string of its ARGB value. It comes from the
            // extension getStatusColor, which reads this pile's status.
            Text(
                text = twoColoredValues(
                    R.string.two_colored_values_second_bold,
                    stringResource(R.string.status) + ": ",
                    null,
                    statusStr,
                    this@CropPile.getStatusColor().toArgb().toString(16)
                ),
                fontSize = propPixels
            )
            Text(
                text = twoColoredParamValuePlain(
                    stringResource(R.string.note),
                    comment
                ),
                fontSize = propPixels
            )
        }
    }

    // The inspections are observed from the receiver's inspectionsLive, while the draft flag, sync
    // state and click target come from the cropPile argument.
    @Composable
    fun CropPileListItem(modifier: Modifier = Modifier, cropPile: CropPile, onItemClicked: (CropPile) -> Unit) {
        Row(modifier = modifier
            .height(IntrinsicSize.Min)
            .fillMaxWidth()
            .then(Modifier.padding(8.dp))
            .clickable(onClick = { onItemClicked(cropPile) }),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            cropPile.ListItemContent(modifier = Modifier
                .weight(1f)
                .zIndex(1f), compactMode = false)
            // observeAsState starts with null. Until the LiveData emits, the inspections link
            // stays hidden.
            val inspections =
                inspectionsLive.observeAsState()
            Column(modifier = Modifier
                .width(IntrinsicSize.Max)
                .fillMaxHeight(), verticalArrangement = Arrangement.SpaceBetween, horizontalAlignment = Alignment.End) {
                // The draft label takes priority. A draft never shows the inspections link, even
                // if it has inspections.
                if (cropPile.isDraft) {
                    Text(
                        text = stringResource(R.string.draft),
                        color = colorResource(R.color.colorPrimary),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
                else if (!inspections.value.isNullOrEmpty()) {
                    // With exactly one inspection, the click opens that inspection in
                    // FitAnAddFragment. With more, it opens FitAnListFragment for the pile.
                    Text(
                        text = stringResource(R.string.fitan),
                        modifier = Modifier.clickable(
                            onClick = {
                                val inspectionsList = inspections.value
                                val fragment =
                                    if (inspectionsList != null && inspectionsList.size == 1) {
                                        FitAnAddFragment.newInstance(
                                            1,
                                            inspections.value!![0] as BaseFitan,
                                            null,
                                            cropPile.cropFieldId,
                                            true,
                                            false,
                                            cropPile
                                        )
                                    } else {
                                        FitAnListFragment.newInstance(
                                            null,
                                            false,
                                            cropPile
                                        )
                                    }
                                AgrohistoryApp.mainActivity?.setCurrentFragment(fragment, true, null)
                            }
                        ),
                        color = colorResource(id = R.color.colorAccent),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold,
                        textDecoration = TextDecoration.Underline
                    )
                }
                    else {
                    // The empty Box keeps two children in the column, so SpaceBetween still pushes
                    // the sync icon to the bottom.
                    Box {

                    }
                }
                // The order of checks matters: a sync error wins over every other state. A pile
                // that is neither new nor edited uses the accent tint if synced and iconColor if
                // not. New or edited piles use the primary colour.
                val tintColor =
                    when {
                        cropPile.isSyncError -> { android.R.color.holo_red_light }
                        !cropPile.isNew && !cropPile.isEdited -> {
                            if (cropPile.isSynced) R.color.colorAccent
                            else R.color.iconColor
                        }
                        else -> { R.color.colorPrimary }
                    }
                // A pile that is neither new nor edited and not synced gets no icon. Its iconColor
                // tint is then never used.
                val icon: Int? =
                    when {
                        cropPile.isSyncError -> { R.drawable.ic_baseline_error_24 }
                        !cropPile.isNew && !cropPile.isEdited -> {
                            if (cropPile.isSynced)
                                R.drawable.ic_double_tick_indicator
                            else null
                        }
                        else -> { R.drawable.ic_asterisk }
                    }
                // Only an error icon reacts to a click. It shows a long Toast with the stored sync
                // error, or the generic server sync error string if none is stored.
                if (icon != null) {
                    val tint = colorResource(id = tintColor)
                    Icon(painter = painterResource(icon),
                        contentDescription = null,
                        modifier = Modifier.clickable(
                            onClick = {
                                if (cropPile.isSyncError) {
                                    Toast.makeText(
                                        AgrohistoryApp.mainActivity,
                                        cropPile.syncError ?: AgrohistoryApp.getStringRes(R.string.server_sync_error),
                                        Toast.LENGTH_LONG
                                    )
                                        .show()
                                }
                            }
                        ),
                        tint = tint)
                }

            }
        }
    }
}

/**
 * This is callable on a null pile, so callers without a selected pile still get a colour.
 */
@Composable
fun CropPile?.getStatusColor(): Color {
    // No pile: fall back to the default text color
    if (this == null) return colorResource(R.color.textColorDark)
    // For a non-null pile, the colour comes from its status through the companion's mapping.
    return CropPile.getStatusColor(status)
}
