/*
 * Models a gardening section as a Room row, a kotlinx-serialized JSON object, a Parcelable and a
 * drawable map shape. Construction runs the init block, which loads the section's rows from the
 * app's object cache. It then either parses the GeoJSON geometry and measures its extents, or
 * picks the prevalent variety. Tree counts, variety and crop names and the planting scheme are
 * computed lazily from those rows and then cached. Drawing, whether onto a caller's canvas or into
 * a cached preview bitmap, colours the shape with the prevalent variety. The companion holds a SQL
 * ordering fragment, the folder path for filled section images and the Parcelable creator.
 */
package ru.beltarel.agrohistory.obj

import androidx.room.Entity
import androidx.room.ColumnInfo
import androidx.room.PrimaryKey
import androidx.room.Ignore
import androidx.room.ForeignKey
import androidx.room.Index

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.location.Location
import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.File
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.frg.map.DrawableShape
import ru.beltarel.agrohistory.util.U
import ru.beltarel.agrohistory.util.toStrNoTrailingZeroes
import kotlin.math.roundToInt

/**
 * Each section's fieldId must match an existing gardening_field id. Deleting that field deletes
 * its sections through the cascade, and field_id is indexed for that link.
 */
@Serializable
@Entity(tableName = "gardening_section", foreignKeys = [ForeignKey(entity = GardeningField::class, parentColumns = ["id"], childColumns = ["field_id"], onDelete = ForeignKey.CASCADE)], indices = [Index(value = ["field_id"], name = "idx_gardening_section_field_id")])
data class GardeningSection(
    @SerialName("Id") @PrimaryKey val id: String,
    @Transient @ColumnInfo(name = "client_id") val clientId: String = AgrohistoryApp.currentUser.clientId,
    @SerialName("LayerId") @ColumnInfo(name = "layer_id") val layerId: String,
    @SerialName("Number") @JvmField val number: String,
    @SerialName("Geometry") public override @ColumnInfo(name = "geometry") var geojsonStr: String,
    @SerialName("SquareInGa") @JvmField val square: Double,
    @SerialName("TreeFieldId") @ColumnInfo(name = "field_id") val fieldId: String,
    @SerialName("UprootingYear") @ColumnInfo(name = "uprooting_year") val uprootingYear: Int?,
    @SerialName("HasAntiHailMesh") @ColumnInfo(name = "has_anti_hail_mesh") val hasAntiHailMesh: Boolean,
    @SerialName("SpacingWidth") @ColumnInfo(name = "spacing_width") val spacingWidth: Double,
    @SerialName("RegistrySquareInHa") @ColumnInfo(name = "registry_square") val registrySquare: Double,
    @SerialName("RootstockType") @ColumnInfo(name = "rootstock_type") val rootstockType: String?,
    @Transient @ColumnInfo(name = "prevalent_variety") var prevalentVariety: String = "00000000-0000-0000-0000-000000000000",
    @SerialName("IsDeleted") @ColumnInfo(name = "is_deleted", defaultValue = "0") val isDeleted: Boolean = false
) : DrawableShape(), Parcelable {

    // This is not a constructor parameter, so Room and parcel construction leave it at -1. JSON
    // decoding can set it from "ModifiedId", and init branches on its value.
    @SerialName("ModifiedId")
    @Ignore val modifiedId: Long = -1

    override val guid: String
        get() = id

    override val title: String
        get() = number

    override val subtitle: String
        get() = ""

    // Each outer element is one polygon: its first ring is the outer boundary and every later ring
    // is a hole, as drawShape and createBitmap read it.
    @Transient
    override @Ignore var multipolygon: ArrayList<ArrayList<Array<GeoCoord>>> = ArrayList()

    // createBitmap reads this by the same index as multipolygon, so the two lists must stay the
    // same length and order.
    @Transient
    override @Ignore var boundariesList: MutableList<LatLngBounds> = ArrayList()

    @Transient
    override @Ignore var centerPoint: LatLng? = null

    // The default of 1 holds until init measures totalBoundaries, or the parcel constructor
    // restores a written value.
    @Transient
    override @Ignore var widthInMeters: Float = 1f
    @Transient
    override @Ignore var heightInMeters: Float = 1f

    // The bitmap is built on first access and reused afterwards, so later geometry or row changes
    // do not redraw it.
    @delegate:kotlin.jvm.Transient
    @delegate:Ignore val bitmap by lazy {
        createBitmap()
    }

    @Transient
    @Ignore var rows: List<GardeningRow>? = null

    // Like the other lazy totals below, this is computed once from rows as they are at first
    // access. A row with null trees adds 0, and null rows give 0.
    @delegate:kotlin.jvm.Transient
    @delegate:Ignore val treesCount by lazy {
        var count = 0
        rows?.forEach {
            count += it.trees?.size ?: 0
        }
        count
    }

    @delegate:kotlin.jvm.Transient
    @delegate:Ignore val treeHolesCount by lazy {
        var count = 0
        rows?.forEach {
            count += it.treeHolesCount
        }
        count
    }

    // Varieties repeated across rows are listed once, judged by id. For example, rows holding
    // varieties A, B and A give "A, B". Null rows give an empty string.
    @delegate:kotlin.jvm.Transient
    @delegate:Ignore val varietiesNames: String by lazy {
        rows?.flatMap { it.varieties }?.distinctBy { it.id }?.map { it.name }?.joinToString(separator = ", ") ?: ""
    }

    // Duplicates are removed by crop name, not by variety. Two varieties of the same crop
    // therefore give that crop's name once.
    @delegate:kotlin.jvm.Transient
    @delegate:Ignore val cropsNames: String by lazy {
        rows?.flatMap { it.varieties }?.map { it.cropName }?.distinct()?.joinToString(separator = ", ") ?: ""
    }

    // Resolved from the current user at first access and cached. An unknown layer gives an empty
    // string.
    @delegate:kotlin.jvm.Transient
    @delegate:Ignore val layerName: String by lazy {
        AgrohistoryApp.currentUser.getLayerNameById(layerId) ?: ""
    }

    // A field missing from the object cache shows as "?".
    @delegate:kotlin.jvm.Transient
    @delegate:Ignore val fieldName: String by lazy {
        AgrohistoryApp.objectsCache.getGardeningField(fieldId)?.number ?: "?"
    }

    // Rows with zero spacing are skipped, and repeated spacings are listed once. Each entry pairs
    // spacingWidth with a row's treesSpacing. After two entries the joined text ends with the
    // default "..." marker. The result is null when rows is null, and empty when no row has a
    // nonzero spacing.
    @delegate:kotlin.jvm.Transient
    @delegate:Ignore val plantingScheme: String? by lazy {
        rows?.filter { it.treesSpacing != 0.0 }
            ?.distinctBy { it.treesSpacing }
            ?.joinToString(" ", limit = 2) {
                "${spacingWidth.toStrNoTrailingZeroes("%.2f")}x${it.treesSpacing.toStrNoTrailingZeroes("%.2f")}"
            }
    }

    // Reads must follow the exact order of writeToParcel. Calling the primary constructor runs
    // init first, so the three fields restored below overwrite what init computed.
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readDouble(),
        parcel.readString()!!,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readByte() != 0.toByte(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readString(),
        parcel.readString()!!,
        parcel.readByte() != 0.toByte()
    ) {
        centerPoint = parcel.readParcelable(LatLng::class.java.classLoader)
        widthInMeters = parcel.readFloat()
        heightInMeters = parcel.readFloat()
    }

    // This block is declared after the property initializers above, so rows, multipolygon and the
    // extent fields already hold their defaults when it runs. Placed earlier, those initializers
    // would overwrite what it sets.
    init {
        // The rows stored for this section; they also give its prevalent variety below.
        rows = AgrohistoryApp.objectsCache.getGardeningRowsBySection(id)
        // Only the -1 branch parses the geometry and measures the extents. Any other value skips
        // that and just records the prevalent variety's id.
        if (modifiedId == (-1).toLong()) {
            parseGeojsonStr()
            totalBoundaries?.let {
                val result = FloatArray(1)
                // Width is the east–west distance along the northern edge, written in meters into
                // result[0]. The same array is reused for the height below.
                Location.distanceBetween(
                    it.northeast.latitude,
                    it.southwest.longitude,
                    it.northeast.latitude,
                    it.northeast.longitude,
                    result
                )
                widthInMeters = result[0]

                // Height is the north–south distance along the eastern edge.
                Location.distanceBetween(
                    it.northeast.latitude,
                    it.northeast.longitude,
                    it.southwest.latitude,
                    it.northeast.longitude,
                    result
                )
                heightInMeters = result[0]
            }
        } else {
            prevalentVariety = findPrevalentVariety()?.id ?: "00000000-0000-0000-0000-000000000000"
        }
    }

    // Trees from all rows are counted per varietyId, and the id with the highest count wins. Ties
    // go to the id met first, since the grouping keeps insertion order: trees a, b, a, b give a.
    // The result is null when rows is null, when there are no trees, or when the id is missing
    // from the varieties data.
    fun findPrevalentVariety(): GardeningVarietyWithColor? {
        val varietyId = rows?.flatMap { it.trees ?: emptyList() }
            ?.groupingBy { it.varietyId }
            ?.eachCount()
            ?.maxByOrNull { it.value }
            ?.key
        if (varietyId == null) {
            return null
        }

        return AgrohistoryApp.objectsCache.getGardeningVarietiesData()[varietyId]
    }

    override fun drawShape(
        canvas: Canvas,
        fillPaint: Paint?,
        strokePaint: Paint?,
        holePaint: Paint?,
        scale: Int,
        offsetX: Int,
        offsetY: Int,
        isSeedBitmap: Boolean
    ) {
        // Without a prevalent variety, the shape is painted with the companion's placeholder
        // colours.
        val variety = findPrevalentVariety() ?: emptyVariety
        preparePainters(variety, fillPaint, strokePaint)

        // Empty polygons are skipped because each must have ring 0.
        multipolygon.filter {
            it.isNotEmpty()
        }.forEach {
            it[0].let { component ->
                fillPaint?.let { draw(component, canvas, it, scale, offsetX, offsetY) }
                strokePaint?.let { draw(component, canvas, it, scale, offsetX, offsetY) }
            }

            // Holes are filled with holePaint and then outlined, so their edge stays visible. A
            // null paint skips its pass.
            for (i in 1..<it.size) {
                it[i].let { hole ->
                    holePaint?.let { draw(hole, canvas, it, scale, offsetX, offsetY) }
                    strokePaint?.let { draw(hole, canvas, it, scale, offsetX, offsetY) }
                }
            }
        }
    }

    override val shapeBitmap: Bitmap get() {
        return bitmap
    }

    private fun createBitmap(): Bitmap {
        // size is the side of the square preview, and the longer side of a non-square one.
        val size = U.dp2px(48f).roundToInt()

        fun getDefaultBitmap(): Bitmap {
            val defaultBit = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
            return defaultBit
        }

        // Without bounds, the result is a blank size×size bitmap.
        val boundaries = totalBoundaries ?: return getDefaultBitmap()

        val result = FloatArray(1)
        Location.distanceBetween(
            boundaries.northeast.latitude,
            boundaries.southwest.longitude,
            boundaries.northeast.latitude,
            boundaries.northeast.longitude,
            result
        )
        val mapPixelsWidth = result[0]

        Location.distanceBetween(
            boundaries.northeast.latitude,
            boundaries.northeast.longitude,
            boundaries.southwest.latitude,
            boundaries.northeast.longitude,
            result
        )
        val mapPixelsHeight = result[0]
        val lonRange = boundaries.northeast.longitude - boundaries.southwest.longitude
        val latRange = boundaries.northeast.latitude - boundaries.southwest.latitude

        val w: Int
        val h: Int

        // The aspect of the measured extents sets the bitmap shape. For example, with size 144, a
        // 200 m × 100 m section gives w=144, h=72. Equal extents give a ratio of 1, so both sides
        // equal size.
        if (mapPixelsWidth > mapPixelsHeight) {
            w = size
            h = (size * (mapPixelsHeight / mapPixelsWidth)).roundToInt()
        } else if (mapPixelsHeight > mapPixelsWidth) {
            h = size
            w = (size * (mapPixelsWidth / mapPixelsHeight)).roundToInt()
        } else {
            w = (size * (mapPixelsWidth / mapPixelsHeight)).roundToInt()
            h = (size * (mapPixelsHeight / mapPixelsWidth)).roundToInt()
        }
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        val fillPaint = Paint().apply {
            style = Paint.Style.FILL
        }
        val strokePaint = Paint().apply {
            style = Paint.Style.STROKE
        }
        // DST_IN keeps the destination scaled by the source alpha, so a source alpha of 0 clears
        // the filled area inside each hole to transparent.
        val holePaint = Paint().apply {
            style = Paint.Style.FILL
            alpha = 0
            xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
        }

        val variety = findPrevalentVariety() ?: emptyVariety
        preparePainters(variety, fillPaint, strokePaint)

        // Each ring is mapped to bitmap points using its polygon's own bounds, the bitmap size and
        // the total longitude and latitude ranges.
        for (i in multipolygon.indices) {
            val mposit = multipolygon[i]
            mposit[0].let {
                val points = shapeToPoints(boundariesList[i], it, w, h, lonRange, latRange)
                fillPaint.let { fillPaint -> drawImpl(points, canvas, fillPaint) }
                strokePaint.let { strokePaint -> drawImpl(points, canvas, strokePaint) }
            }
            // The stroke is drawn after the hole is cleared, so the hole's outline survives the
            // DST_IN pass.
            for (j in 1..<mposit.size) {
                mposit[j].let {
                    val points = shapeToPoints(boundariesList[i], it, w, h, lonRange, latRange)
                    holePaint.let { holePaint -> drawImpl(points, canvas, holePaint) }
                    strokePaint.let { strokePaint -> drawImpl(points, canvas, strokePaint) }
                }
            }
        }

        return bitmap
    }

    // The parcel constructor reads fields in this same order, so any change here must be mirrored
    // there. modifiedId, rows and geometry-derived lists are not written.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(clientId)
        parcel.writeString(layerId)
        parcel.writeString(number)
        parcel.writeString(geojsonStr)
        parcel.writeDouble(square)
        parcel.writeString(fieldId)
        // writeValue keeps a null uprootingYear, and the constructor reads it back as a nullable
        // Int.
        parcel.writeValue(uprootingYear)
        parcel.writeByte(if (hasAntiHailMesh) 1 else 0)
        parcel.writeDouble(spacingWidth)
        parcel.writeDouble(registrySquare)
        parcel.writeString(rootstockType)
        parcel.writeString(prevalentVariety)
        parcel.writeByte(if (isDeleted) 1 else 0)
        parcel.writeParcelable(centerPoint, flags)
        parcel.writeFloat(widthInMeters)
        parcel.writeFloat(heightInMeters)
    }

    override fun describeContents(): Int {
        return 0
    }


    companion object {
        /**
         * The path is rebuilt on every access from the current user, season and layer. It
         * therefore points elsewhere after any of these change.
         */
        val filledBasePath: String get() {
            val user = AgrohistoryApp.currentUser
            return "${AgrohistoryApp.getImagesFolder("tiles/gardening_sections_filled")}/${user.userId}/${user.currentSeason.id}/${user.currentLayerId}"
        }

        /**
         * The directory tree for the current user, season and layer is removed. Failures are
         * printed and reported to Crashlytics, not thrown.
         */
        fun deleteBitmaps() {
            try {
                File(filledBasePath).deleteRecursively()
            } catch (e: Exception) {
                e.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }

        /**
         * Each access creates a new instance, using one colour value for both area and line.
         */
        val emptyVariety: GardeningVarietyWithColor
            get() = GardeningVarietyWithColor(
                name = AgrohistoryApp.getStringRes(R.string.not_used), cropName = AgrohistoryApp.getStringRes(R.string.not_used), areaColor = 0xE687D1, lineColor = 0xE687D1,
                areaTransparent = 33)

        /**
         * This SQL ORDER BY fragment sorts section numbers of the form "X-Y" numerically by X,
         * then by Y. For "12-3", instr is 3, so the first part is "12" and the second "3". Without
         * a '-', instr is 0, so the first key becomes 0 and the second is the whole number.
         */
        const val orderBySql = """CAST(substr(number, 0, instr(number, '-')) as REAL),
               CAST(substr(number, instr(number, '-') + 1, length(number)) as REAL)"""

        /**
         * Android uses this creator to rebuild sections; createFromParcel delegates to the parcel
         * constructor.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<GardeningSection> = object : Parcelable.Creator<GardeningSection> {
            override fun createFromParcel(parcel: Parcel): GardeningSection {
                return GardeningSection(parcel)
            }

            override fun newArray(size: Int): Array<GardeningSection?> {
                return arrayOfNulls(size)
            }
        }
    }
}
