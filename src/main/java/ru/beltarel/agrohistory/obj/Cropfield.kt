/*
 * Models one crop field for a year as a Room row, a kotlinx-serialization record and a Parcelable,
 * and draws it on a map. A field can come from serialized input, from a raw database cursor read
 * by column position, from a Parcel or byte array, or from a newly drawn outline. Each path fills
 * polygon, a list of rings whose first entry is the outer border and whose later entries are
 * holes. From polygon the class derives and caches centerPoint, boundaries, sizes in meters, an
 * outer-ring LatLng list and a thumbnail bitmap; setShape rebuilds all of these when the geometry
 * changes. Drawing prepares paints from culture or seed colors first, then fills, strokes and cuts
 * holes, and the companion converts geometry to and from database text and checks the current
 * user's rights.
 */
package ru.beltarel.agrohistory.obj

import androidx.room.Entity
import androidx.room.ColumnInfo
import androidx.room.PrimaryKey
import androidx.room.Ignore

import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Shader
import android.location.Location
import android.os.Parcel
import android.os.Parcelable
import android.text.SpannableStringBuilder
import android.util.Log

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.toBitmap

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.maps.android.SphericalUtil

import java.io.File
import java.util.UUID

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.frg.map.DrawableShape
import ru.beltarel.agrohistory.util.U
import ru.beltarel.agrohistory.util.colorWithTransparency
import ru.beltarel.agrohistory.util.readSerializableList
import ru.beltarel.agrohistory.util.strikeTrough
import ru.beltarel.agrohistory.util.toBoolean
import ru.beltarel.agrohistory.util.toInt
import ru.beltarel.agrohistory.util.writeSerializableList
import ru.beltarel.agrohistory.util.colorToHtmlHex

import kotlin.math.roundToInt

@Serializable
@Entity(tableName = "cropfield")
data class Cropfield (

    @SerialName("Id")
    @JvmField @ColumnInfo(name = "cropfield_id") @PrimaryKey val cropfieldId: String,

    @Transient
    @JvmField @ColumnInfo(name = "client_id") var clientId: String = AgrohistoryApp.currentUser.clientId,

    @SerialName("Year")
    @JvmField var year: Int,
    @SerialName("IdFeature")
    @JvmField @ColumnInfo(name = "feature_id") val featureId: String,
    @SerialName("Name")
    @JvmField @ColumnInfo(name = "cropfield_name") val name: String,
    @SerialName("FactSquare")
    @JvmField @ColumnInfo(name = "cropfield_square") var square: Double?,
    @SerialName("Square")
    @JvmField @ColumnInfo(name = "cropfield_fact_square") var factSquare: Double?,

    @SerialName("DateSowing")
    @JvmField @ColumnInfo(name = "cropfield_date_sowing") val sowingStartDateStr: String?,
    @SerialName("DateSowingEnd")
    @JvmField @ColumnInfo(name = "cropfield_date_sowing_end") val sowingEndDateStr: String?,

    @SerialName("DateHarvestingStart")
    @JvmField @ColumnInfo(name = "cropfield_date_harvesting_start") val harvestingStartDateStr: String?,
    @SerialName("DateHarvesting")
    @JvmField @ColumnInfo(name = "cropfield_date_harvesting") val harvestingEndDateStr: String?,

    @SerialName("IdCulture")
    @JvmField @ColumnInfo(name = "culture_id") val cultureId: String,
    @SerialName("IdVariety")
    @JvmField @ColumnInfo(name = "variety_id") val varietyId: String,
    @SerialName("IndexNdvi")
    @JvmField @ColumnInfo(name = "cropfield_index_ndvi") val indexNdvi: Double,

    @Transient
    @JvmField @ColumnInfo(name = "cropfield_shape") var polygon: ArrayList<Array<GeoCoord>> = ArrayList(),
    @Transient
    @JvmField @ColumnInfo(name = "cropfield_shape_color") val shapeColor: Int? = 0,
    @SerialName("AhoPoints")
    @JvmField @ColumnInfo(name = "cropfield_aho_points") val ahoPoints: Array<GeoCoord>,
    @SerialName("IdLayer")
    @JvmField @ColumnInfo(name = "cropfield_layer_id") val layerId: String,
    @SerialName("Productivity")
    @JvmField @ColumnInfo(name = "cropfield_productivity") val productivity: Double,
    @SerialName("FactProductivity")
    @JvmField @ColumnInfo(name = "cropfield_fact_productivity") val factProductivity: Double,
    @SerialName("IdRegion")
    @JvmField @ColumnInfo(name = "cropfield_region_id") val regionId: Int?,
    @Transient
    public override @ColumnInfo(name = "cropfield_center_point") var centerPoint: LatLng? = null,
    @Transient
    @JvmField
    @ColumnInfo(name = "cropfield_boundaries") var boundaries: LatLngBounds? = null,
    @Transient
    @JvmField @ColumnInfo(name = "cropfield_is_new") var isNew: String? = "0",
    @Transient
    @JvmField @ColumnInfo(name = "cropfield_is_edit") var isEdit: String? = "0",
    @SerialName("IdSeed")
    @JvmField @ColumnInfo(name = "seed_id") val seedId: String?,
    @SerialName("FixedId")
    @JvmField @ColumnInfo(name = "fixed_id") val fixedId: String,
    @SerialName("Current")
    @JvmField val current: Boolean,
    @SerialName("CutRate")
    @JvmField @ColumnInfo(name = "cut_rate") val cutRate: Double? = null,

    @Transient
    override @ColumnInfo(name = "sync_status", defaultValue = "0") var syncStatus: Int = 0,
    @Transient
    override @ColumnInfo(name = "sync_error") var syncError: String? = null,
    @SerialName("Irrigation")
    @JvmField val irrigation: Boolean?,
    @SerialName("ReclamationMode")
    @JvmField @ColumnInfo(name = "reclamation_mode") val reclamationMode: Int?,
    @SerialName("FactProductivityFromWeighing")
    @JvmField @ColumnInfo(name = "fact_productivity_from_weighing") val factProductivityFromWeighing: Double?,
    @SerialName("Comment")
    @JvmField var comment: String?,
    @SerialName("IsDelete")
    @JvmField @ColumnInfo(name = "is_deleted", defaultValue = "0") val isDeleted: Boolean,
    @SerialName("IsNotActive")
    @JvmField @ColumnInfo(name = "is_not_active", defaultValue = "0") val isNotActive: Boolean,
    @SerialName("TechmapIds")
    @JvmField @ColumnInfo(name = "techmap_ids", defaultValue = "''") val techmapIds: List<String>?

    ) : DrawableShape(), SyncableObject, Parcelable {

    // Serialized, but excluded from Room by @Ignore, so it is never written to or read from the
    // cropfield table.
    @SerialName("IdModified")
    @JvmField @Ignore var modifiedId: Long = 0

    // GeoJSON text. When it is not blank, the init block parses its "coordinates" array into
    // polygon, and prepareGeoJsonString rebuilds it from polygon.
    @SerialName("GeometryGeoJson")
    override @Ignore var geojsonStr: String = ""

    @SerialName("Shape")
    @Ignore val shape: Array<GeoCoord> = arrayOf()


    // The init block adds the polygon list object itself as the only element. Later changes to
    // polygon therefore show here without re-adding, such as rings added by the Parcel constructor
    // or the contents replaced by setShape.
    @Transient
    override @Ignore var multipolygon = ArrayList<ArrayList<Array<GeoCoord>>>()
    // Refilled by initCenterAndBoundaries so that it holds just the current boundaries value.
    @Transient
    override @Ignore var boundariesList = mutableListOf<LatLngBounds>()
    @Transient    @JvmField @Ignore var layerName: String? = ""
    @Transient    @JvmField @Ignore var varietyName: String? = ""
    // The default of 1.0 stays whenever boundaries is null, because initWidthAndHeightInMeters
    // then does nothing.
    @Transient    override @Ignore var widthInMeters = 1.0f
    @Transient    override @Ignore var heightInMeters = 1.0f
    // Cache of the outer ring as LatLng values. It is built by getShapeAsList and reset to null by
    // setShape.
    @Transient    private @Ignore var shapeAsList: MutableList<LatLng>? = null
    // Thumbnail built on first read with culture colors (isSeedBitmap false) and kept until
    // setShape sets it back to null. Seed-colored bitmaps from createBitmap(true) are never cached
    // here.
    @Transient
    @Ignore var bitmap: Bitmap? = null
        get() {
            if (field == null) {
                field = createBitmap(false)
            }
            return field
        }
        private set
    init {
        // Each entry of the GeoJSON "coordinates" array becomes one ring, in order, so the first
        // entry becomes the outer border. Entries that are not arrays are skipped.
        if (geojsonStr.isNotBlank()) {
            val coordinatesArray = JSONObject(geojsonStr).optJSONArray("coordinates")
            if (coordinatesArray != null) {
                val len = coordinatesArray.length()
                for (i in 0 until len) {
                    val pols = coordinatesArray.optJSONArray(i)
                    if (pols != null) {
                        polygon.add(shapeFromGeoJson(pols))
                    }
                }
            }
        }
        // Fills centerPoint and boundaries only when they are still null, so values passed into
        // the primary constructor are kept.
        initCenterAndBoundaries(false)
        multipolygon.add(polygon)
        // 1 - new object, 2 - edited object
        if (isNew == "1") {
            syncStatus = 1
        }
        // This check runs after the isNew check, so when both flags are "1" the status ends as 2.
        // The Parcel constructor sets the flags only in its body, so init sees the "0" defaults
        // and leaves the parcelled syncStatus alone.
        if (isEdit == "1") {
            syncStatus = 2
        }
    }

    // Creates a new local field from a drawn outline. It uses fresh random ids and the current
    // user's client and year, sets isNew "1" and syncStatus 1, and stores the given area as both
    // square and factSquare.
    constructor(name: String, layerId: String, shape: Array<GeoCoord>, square: Double) : this(
        cropfieldId = UUID.randomUUID().toString(),
        clientId = AgrohistoryApp.currentUser.clientId,
        year = AgrohistoryApp.currentUser.currentYear,
        featureId = UUID.randomUUID().toString(),
        name = name,
        square = square,
        factSquare = square,
        sowingStartDateStr = null,
        sowingEndDateStr = null,
        harvestingStartDateStr = null,
        harvestingEndDateStr = null,
        cultureId = "00000000-0000-0000-0000-000000000000",
        varietyId = "00000000-0000-0000-0000-000000000000",
        indexNdvi = 0.0,
        polygon = arrayListOf(shape),
        shapeColor = 0,
        ahoPoints = emptyArray(),
        layerId = layerId,
        productivity = 0.0,
        factProductivity = 0.0,
        regionId = null,
        isNew = "1",
        seedId = null,
        fixedId = UUID.randomUUID().toString(),
        current = true,
        cutRate = null,
        syncStatus = 1,
        irrigation = null,
        reclamationMode = null,
        factProductivityFromWeighing = null,
        comment = null,
        isDeleted = false,
        isNotActive = false,
        techmapIds = emptyList()
    ) {
        // Runs after init. It recomputes the center and bounds from the outer ring, or clears both
        // when the given ring has no points.
        if (polygon[0].isNotEmpty()) {
            centerPoint = getCenter(polygon)
            boundaries = getShapeBoundaries(polygon[0])
        } else {
            centerPoint = null
            boundaries = null
        }

        // Depends on the boundaries set just above; when they are null, the sizes stay at 1.0.
        initWidthAndHeightInMeters()
        layerName = AgrohistoryApp.currentUser.getLayerNameById(layerId)
    }

    // Reads fields in exactly the order writeToParcel writes them. A change on one side must be
    // mirrored on the other, or every later value is read from the wrong offset. Nullable numbers
    // come back through readValue as boxed objects cast with as?, so a written null stays null.
    private constructor(parcel: Parcel) : this(
        cropfieldId = parcel.readString()!!,
        clientId = parcel.readString()!!,
        year = parcel.readInt(),
        featureId = parcel.readString()!!,
        name = parcel.readString()!!,
        square = parcel.readValue(Double::class.java.classLoader) as? Double,
        factSquare = parcel.readValue(Double::class.java.classLoader) as? Double,
        sowingStartDateStr = parcel.readString(),
        sowingEndDateStr = parcel.readString(),
        harvestingStartDateStr = parcel.readString(),
        harvestingEndDateStr = parcel.readString(),
        cultureId = parcel.readString()!!,
        varietyId = parcel.readString()!!,
        indexNdvi = parcel.readDouble(),
        polygon = ArrayList(),
        shapeColor = parcel.readInt(),
        ahoPoints = parcel.createTypedArray(GeoCoord.CREATOR) ?: emptyArray(),
        layerId = parcel.readString()!!,
        productivity = parcel.readDouble(),
        factProductivity = parcel.readDouble(),
        regionId = parcel.readValue(Int::class.java.classLoader) as? Int,
        seedId = parcel.readString(),
        fixedId = parcel.readString()!!,
        current = parcel.readInt().toBoolean(),
        cutRate = parcel.readValue(Double::class.java.classLoader) as? Double,
        syncStatus = parcel.readInt(),
        syncError = parcel.readString(),
        irrigation = (parcel.readValue(Int::class.java.classLoader) as? Int)?.toBoolean(),
        reclamationMode = parcel.readValue(Int::class.java.classLoader) as? Int,
        factProductivityFromWeighing = parcel.readValue(Double::class.java.classLoader) as? Double,
        comment = parcel.readString(),
        isDeleted = parcel.readInt().toBoolean(),
        isNotActive = parcel.readInt().toBoolean(),
        techmapIds = parcel.readSerializableList<String>() ?: emptyList()
    ) {
        // Rings are added only after init has run with an empty polygon, so init computed no
        // center or bounds. Both are read from the parcel just below instead.
        val polygonSize = parcel.readInt()
        for (i in 0 until polygonSize) {
            parcel.createTypedArray(GeoCoord.CREATOR)?.let {
                polygon.add(it)
            }
        }
        centerPoint = parcel.readParcelable(LatLng::class.java.classLoader)
        boundaries = parcel.readParcelable(LatLngBounds::class.java.classLoader)
        widthInMeters = parcel.readFloat()
        heightInMeters = parcel.readFloat()
        layerName = parcel.readString()
        // This value must still be read so that the following reads stay aligned with
        // writeToParcel.
        parcel.readString() // unused slot, kept for the parcel layout
        varietyName = parcel.readString()
        // Assigned after init, so these flags do not override the syncStatus already read from the
        // parcel.
        isNew = parcel.readString()
        isEdit = parcel.readString()
    }

    // Maps a raw query row by column position, so the query must return columns in this order.
    // clientId and year come from the current user, not the row. Because isNew is passed into the
    // primary constructor, init sets syncStatus to 1 when column 11 holds 1, replacing column 28.
    // Column 36 is split on ", " with empty pieces dropped: "a, b" gives [a, b] and empty text
    // gives an empty list.
    constructor(cursor: Cursor) : this(
        cropfieldId = ABase.readGUID(cursor, 0)!!,
        clientId = AgrohistoryApp.currentUser.clientId,
        year = AgrohistoryApp.currentUser.currentYear,
        featureId = ABase.readGUID(cursor, 1)!!,
        name = cursor.getString(2),
        square = if (cursor.isNull(3)) null else cursor.getDouble(3),
        factSquare = if (cursor.isNull(4)) null else cursor.getDouble(4),
        sowingStartDateStr = cursor.getString(5),
        cultureId = ABase.readGUID(cursor, 6)!!,
        varietyId = ABase.readGUID(cursor, 8)!!,
        indexNdvi = cursor.getDouble(10),
        isNew = cursor.getInt(11).toString(),
        polygon = loadPolygonFromDb(cursor.getString(12)),
        shapeColor = cursor.getInt(13),
        ahoPoints = try {
            // Column 14 uses the same ring format as the shape column. Only its first ring is kept
            // as ahoPoints, and any parse failure yields an empty array.
            val shapes = loadPolygonFromDb(cursor.getString(14))
            if (shapes.isEmpty()) {
                emptyArray()
            } else {
                shapes[0]
            }
        } catch (e: Exception) {
            e.printStackTrace()
            emptyArray()
        },
        layerId = ABase.readGUID(cursor, 15)!!,
        productivity = cursor.getDouble(18),
        factProductivity = cursor.getDouble(19),
        regionId = if (cursor.isNull(20)) null else cursor.getInt(20),
        seedId = ABase.readGUID(cursor, 21),
        sowingEndDateStr = cursor.getString(22),
        harvestingStartDateStr = cursor.getString(23),
        harvestingEndDateStr = cursor.getString(24),
        fixedId = ABase.readGUID(cursor, 25)!!,
        current = cursor.getInt(26).toBoolean(),
        cutRate = if (cursor.isNull(27)) null else cursor.getDouble(27),
        syncStatus = cursor.getInt(28),
        syncError = if (cursor.isNull(29)) null else cursor.getString(29),
        irrigation = (if (cursor.isNull(30)) null else cursor.getInt(30))?.toBoolean(),
        reclamationMode = if (cursor.isNull(31)) null else cursor.getInt(31),
        factProductivityFromWeighing = if (cursor.isNull(32)) null else cursor.getDouble(32),
        comment = if (cursor.isNull(33)) null else cursor.getString(33),
        isDeleted = cursor.getInt(34).toBoolean(),
        isNotActive = cursor.getInt(35).toBoolean(),
        techmapIds = cursor.getString(36).split(", ").filterNot { it.isEmpty() }
    ) {
        // Column 9 is read here rather than in the delegation list because varietyName is a body
        // property.
        varietyName = cursor.getString(9)
        // Column 16 holds a JSON array of lat/lng objects as written by saveLatLngToJson. Its
        // first point replaces the center that init may have computed; a null column or an empty
        // array keeps that center.
        cursor.getString(16)?.let {
            val points = jsonToLatLngArray(it)
            centerPoint = if (points.isNotEmpty()) points[0] else null
        }
        // Column 17 holds [southwest, northeast] as written by saveBoundsToJson. With fewer than
        // two points, the bounds computed in init stay.
        val bounds = jsonToLatLngArray(cursor.getString(17))
        if (bounds.size >= 2) {
            boundaries = LatLngBounds(bounds[0], bounds[1])
        }
        initWidthAndHeightInMeters()
        layerName = AgrohistoryApp.currentUser.getLayerNameById(layerId)
    }




    // Struck through when the field is marked deleted, and plain otherwise.
    val formattedName:  CharSequence
        get() = if (isDeleted) name.strikeTrough() else name

    override val title
        get() = name


    // Takes the name from culture, which falls back to a default CultureWithColor when the id is
    // not in the cache.
    val cultureName: CharSequence
        get() {
            return culture.formattedName
        }



    // Builds the culture label and adds the variety in quotes unless varietyName is null or "-";
    // for example, culture Wheat and variety Alpha give Wheat "Alpha". A non-empty label selects
    // the resource that includes the culture, otherwise the one with name and layer only. Both
    // resources receive the dark and light text colors as HTML hex.
    fun getFieldNameWithLayerAndCulture(): CharSequence {
        val spb = SpannableStringBuilder(cultureName)
        if (spb.isNotEmpty() && varietyName != null && varietyName!= "-") spb.append(" \"").append(varietyName).append("\"")
        val res = if (spb.isNotEmpty()) {
            AgrohistoryApp.getTextRes(R.string.field_no_with_layer_and_culture, name, layerName, spb,
                    colorToHtmlHex(AgrohistoryApp.getColorRes(R.color.textColorDark)),
                    colorToHtmlHex(AgrohistoryApp.getColorRes(R.color.textColorLight))
            )

        } else {
            AgrohistoryApp.getTextRes(R.string.field_no_with_layer,
                    name, layerName,
                    colorToHtmlHex(AgrohistoryApp.getColorRes(R.color.textColorDark)),
                    colorToHtmlHex(AgrohistoryApp.getColorRes(R.color.textColorLight))
            )
        }
        return res
    }

    // Returns null when there is no id list. Otherwise it loads every id from the database,
    // dropping ids with no row and techmaps marked deleted. Each call queries the DAO again.
    private fun getTechmaps(): List<Techmap>? {
        if (techmapIds == null) return null
        val techmaps = techmapIds.mapNotNull {
            AppDb.instance.DAO().loadTechmap(it)
        }.filterNot { it.isDeleted }
        return techmaps
    }

    // With overwriteExisting false, only missing values are computed, so stored or parcelled
    // values survive; setShape passes true. Nothing happens while polygon is empty.
    private fun initCenterAndBoundaries(overwriteExisting: Boolean) {
        if (polygon.isNotEmpty()) {
            if (centerPoint == null || overwriteExisting) {
                this.centerPoint = getCenter(this.polygon)
            }

            if (boundaries == null || overwriteExisting) {
                this.boundaries = getShapeBoundaries(this.polygon[0])
            }
            // Swaps corners whose longitudes are inverted. For example, southwest (10, 20) and
            // northeast (12, 15) become southwest (10, 15) and northeast (12, 20); the second
            // check does the same for latitudes.
            boundaries?.let { b ->
                if (b.southwest.longitude > b.northeast.longitude) {
                    boundaries = LatLngBounds(
                            LatLng(b.southwest.latitude, b.northeast.longitude),
                            LatLng(b.northeast.latitude, b.southwest.longitude))
                }

                if (b.southwest.latitude > b.northeast.latitude) {
                    boundaries = LatLngBounds(
                            LatLng(b.northeast.latitude, b.southwest.longitude),
                            LatLng(b.southwest.latitude, b.northeast.longitude))
                }
                // After this block, boundariesList holds exactly one entry, the current
                // boundaries.
                boundariesList.clear()
                boundariesList.add(boundaries!!)
            }
        }
    }


    // Replaces the geometry with newShape, outer ring first, and rebuilds everything derived from
    // it.
    fun setShape(newShape: List<List<GeoCoord>>) {
        // Deletes the file held in mapImageFile, if one is set, before the geometry changes.
        mapImageFile?.delete()

        polygon.clear()
        polygon.addAll(newShape.map { it.toTypedArray() })

        // recalc area
        var fullShapeArea = 0.0
        // Sums computeArea, which returns square meters, over every ring in newShape; dividing by
        // 10000 gives hectares. For example, a 200 m by 500 m rectangle gives 100000 square meters
        // and a square of 10.0. Both square and factSquare receive this value.
        newShape.forEach {p ->
            val coords: List<LatLng> = p.map { it.toLatLng() }
            fullShapeArea += SphericalUtil.computeArea(coords)
        }
        square = fullShapeArea / 10000
        factSquare = square

        // Order matters here, because the sizes in meters are measured from the boundaries
        // computed on this line.
        initCenterAndBoundaries(true)
        initWidthAndHeightInMeters()
        // Clearing both caches makes getShapeAsList and the bitmap getter rebuild from the new
        // rings on their next use.
        shapeAsList = null

        bitmap = null
    }

    // Width is the distance along the northern edge from west to east, and height is the distance
    // along the eastern meridian from north to south. Both are in meters, from
    // Location.distanceBetween, which writes its result into element 0. With null boundaries, both
    // sizes keep their previous values.
    private fun initWidthAndHeightInMeters() {
        boundaries?.let {
            val shapeWidth = FloatArray(1)
            Location.distanceBetween(it.northeast.latitude, it.southwest.longitude, it.northeast.latitude, it.northeast.longitude, shapeWidth)


            shapeWidth[0].let {
                widthInMeters = it
            }
            val shapeHeight = FloatArray(1)
            Location.distanceBetween(it.northeast.latitude, it.northeast.longitude,it.southwest.latitude, it.northeast.longitude, shapeHeight)

            shapeHeight[0].let {
                heightInMeters = it
            }
        }
    }

    // Looked up in the shared cache on every read. An unknown cultureId yields a default
    // CultureWithColor rather than null.
    val culture: CultureWithColor
        get() {
            return AgrohistoryApp.objectsCache.culturesData[cultureId]
                    ?: CultureWithColor()
        }

    // Null when seedId is null or not cached. For seed bitmaps, preparePainters then falls back to
    // colorWithTransparency(0, 0).
    private val seed: SeedFullNameWithColor?
        get() {
            return AgrohistoryApp.objectsCache.seedsData[seedId]
        }

    val fillColor: Int
        get() {
            val c = culture
            return colorWithTransparency(c.areaColor, c.areaTransparent)
        }

    // Flattens the whole object, geometry included, through writeToParcel, and restoreFromBytes
    // reverses it. The parcel is recycled once the bytes are taken.
    val bytes: ByteArray
        get() {
            val parcel = Parcel.obtain()
            writeToParcel(parcel, 0)
            val res = parcel.marshall()
            parcel.recycle()
            return res
        }

    override fun deleteFromDb() {
        // pass
    }

    override val guid: String get() {
        return cropfieldId
    }

    override fun getObjectId(): String {
        return cropfieldId
    }

    // True only when the outer ring has at least three points, the fewest that can enclose an
    // area.
    fun shapeIsTruePolygon(): Boolean {
        return polygon.isNotEmpty() && polygon[0].size >= 3
    }

    // Returns the cached list when it has points; otherwise converts the outer ring and caches the
    // result. With no outer points, it returns a new empty list and caches nothing.
    fun getShapeAsList(): List<LatLng> {
        if (shapeAsList != null && shapeAsList!!.isNotEmpty()) {
            return shapeAsList!!
        }

        if (polygon.isNotEmpty() && polygon[0].isNotEmpty()) {
            shapeAsList = ArrayList(polygon[0].size)
            polygon[0].forEach { p ->
                shapeAsList?.add(LatLng(p.latitude, p.longitude))
            }
            return shapeAsList!!
        }

        return ArrayList()
    }

    // Log text with the ids, the name, the size of the outer ring and the number of further rings.
    override fun toString(): String {
        val shapeSize = if (polygon.isNotEmpty()) {
            polygon[0].size
        } else {
            0
        }

        return "$cropfieldId ($featureId) поле $name" +
                ", shape.size=$shapeSize" +
                ", holes count=${polygon.size - 1}"
    }

    override fun describeContents(): Int {
        return 0
    }

    // The field order here defines the parcel layout and must match the Parcel constructor line by
    // line. A null shapeColor is written as 0, so it comes back as 0 rather than null. Geometry
    // follows the scalar fields: first the ring count, then each ring as a typed array, then
    // center, bounds and sizes.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(cropfieldId)
        dest.writeString(clientId)
        dest.writeInt(year)
        dest.writeString(featureId)
        dest.writeString(name)
        dest.writeValue(square)
        dest.writeValue(factSquare)
        dest.writeString(sowingStartDateStr)
        dest.writeString(sowingEndDateStr)
        dest.writeString(harvestingStartDateStr)
        dest.writeString(harvestingEndDateStr)
        dest.writeString(cultureId)
        dest.writeString(varietyId)
        dest.writeDouble(indexNdvi)
        dest.writeInt(shapeColor ?: 0)
        dest.writeTypedArray(ahoPoints, flags)
        dest.writeString(layerId)
        dest.writeDouble(productivity)
        dest.writeDouble(factProductivity)
        dest.writeValue(regionId)
        dest.writeString(seedId)
        dest.writeString(fixedId)
        dest.writeInt(current.toInt())
        dest.writeValue(cutRate)
        dest.writeInt(syncStatus)
        dest.writeString(syncError)
        // Written as a boxed Int or null so that the reader can tell null apart from false.
        dest.writeValue(irrigation?.toInt())
        dest.writeValue(reclamationMode)
        dest.writeValue(factProductivityFromWeighing)
        dest.writeString(comment)
        dest.writeInt(isDeleted.toInt())
        dest.writeInt(isNotActive.toInt())
        dest.writeSerializableList(techmapIds)

        dest.writeInt(polygon.size)
        polygon.forEach {
            dest.writeTypedArray(it, flags)
        }
        dest.writeParcelable(centerPoint, flags)
        dest.writeParcelable(boundaries, flags)
        dest.writeFloat(widthInMeters)
        dest.writeFloat(heightInMeters)
        dest.writeString(layerName)
        dest.writeString("") // unused slot, kept for the parcel layout
        dest.writeString(varietyName)
        dest.writeString(isNew)
        dest.writeString(isEdit)
    }

    // Sets up the paints: fill comes from the seed when isSeedBitmap is true, otherwise from the
    // culture, and stroke always comes from the culture. Area style 1 sets a repeating hatch
    // image, tinted with the fill color, as the shader; any other style clears the shader. A null
    // paint is left untouched.
    private fun preparePainters(fillPaint: Paint?, strokePaint: Paint?, isSeedBitmap: Boolean) {
        fillPaint?.let { fp ->
            if (isSeedBitmap) {
                val s = seed
                if (s != null) {
                    fp.color = colorWithTransparency(s.areaColor, s.areaTransparent)
                    if (s.areaStyle == 1) {
                        // The final let is not a safe call, so a missing drawable assigns a null
                        // shader instead of skipping the assignment.
                        fp.shader = AppCompatResources.getDrawable(
                                AgrohistoryApp.context,
                                R.drawable.ic_hatch
                        )
                                ?.mutate()
                                ?.apply {
                                    setTint(fp.color)
                                }
                                ?.toBitmap()
                                .let {
                                    if (it != null) {
                                        BitmapShader(
                                                it,
                                                Shader.TileMode.REPEAT,
                                                Shader.TileMode.REPEAT
                                        )
                                    } else {
                                        null
                                    }
                                }

                    } else {
                        fp.shader = null
                    }

                } else {
                    // With no seed, the fill gets the color from colorWithTransparency(0, 0) and
                    // no hatch.
                    fp.color = colorWithTransparency(0, 0)
                    fp.shader = null
                }
            } else {
                val c = culture
                fp.color = colorWithTransparency(c.areaColor, c.areaTransparent)
                if (c.areaStyle == 1) {
                    fp.shader = AppCompatResources.getDrawable(
                            AgrohistoryApp.context,
                            R.drawable.ic_hatch
                    )
                            ?.mutate()
                            ?.apply {
                                setTint(fp.color)
                            }
                            ?.toBitmap()
                            .let {
                                if (it != null) {
                                    BitmapShader(
                                            it,
                                            Shader.TileMode.REPEAT,
                                            Shader.TileMode.REPEAT
                                    )
                                } else {
                                    null
                                }
                            }

                } else {
                    fp.shader = null
                }
            }
        }
        strokePaint?.let {
            val c = culture
            // The OR with 0xff000000 sets the alpha byte to opaque, whatever the culture's line
            // color holds. The width is doubled, so a lineWidth of 1.5 draws at 3.0.
            it.color = c.lineColor or 0xff000000.toInt()
            it.strokeWidth = c.lineWidth * 2.0f

            // Style 1 draws an even dash of 15 on and 15 off, and style 2 alternates a 15 dash
            // with short 3-unit gaps and dots. Any other value draws a solid line.
            it.pathEffect = when (c.lineStyle) {
                1 -> DashPathEffect(floatArrayOf(15f, 15f), 0f)
                2 -> DashPathEffect(floatArrayOf(15f, 3f, 3f, 3f), 0f)
                else -> null
            }
        }
    }

    // Draws the outer ring with the fill and then the stroke, then each hole with holePaint and
    // the stroke, so hole outlines sit on top. It returns at once when there are no rings or both
    // fill and stroke are null. A null holePaint still lets hole outlines be stroked.
    override fun drawShape(canvas: Canvas, fillPaint: Paint?, strokePaint: Paint?, holePaint: Paint?, scale: Int, offsetX: Int, offsetY: Int, isSeedBitmap: Boolean) {
        if (polygon.isEmpty() || fillPaint == null && strokePaint == null) return
        preparePainters(fillPaint, strokePaint, isSeedBitmap)
        val shape = polygon[0]

        if (fillPaint != null) {
            draw(shape, canvas, fillPaint, scale, offsetX, offsetY)
        }

        if (strokePaint != null) {
            draw(shape, canvas, strokePaint, scale, offsetX, offsetY)
        }

        for (i in 1 until polygon.size) {
            val h = polygon[i]

            if (holePaint != null) {
                draw(h, canvas, holePaint, scale, offsetX, offsetY)
            }
            if (strokePaint != null) {
                draw(h, canvas, strokePaint, scale, offsetX, offsetY)
            }
        }
    }

    // Renders a thumbnail whose longer side is 48 dp and keeps the field's width-to-height ratio
    // in meters. For example, if 48 dp is 144 px, a field 300 m wide and 100 m high gives 144 x
    // 48, and equal sides give 144 x 144.
    fun createBitmap(isSeedBitmap: Boolean): Bitmap {
        val w = U.dp2px(48f).roundToInt()
        boundaries?.let { b ->
            val dx = b.northeast.longitude - b.southwest.longitude
            val dy = b.northeast.latitude - b.southwest.latitude
            // A zero size in either direction gives no usable ratio, so a blank square is
            // returned.
            if (widthInMeters == 0.0f || heightInMeters == 0.0f) {
                return Bitmap.createBitmap(w, w, Bitmap.Config.ARGB_8888)
            }

            var mapW = if (widthInMeters > heightInMeters) {
                w
            } else {
                (w * (widthInMeters / heightInMeters)).roundToInt()
            }

            var mapH = if (heightInMeters > widthInMeters) {
                w
            } else {
                (w * (heightInMeters / widthInMeters)).roundToInt()
            }

            // Very thin fields can round a side down to 0, which Bitmap.createBitmap rejects.
            if (mapW == 0) mapW = 1
            if (mapH == 0) mapH = 1

            val bitmap = Bitmap.createBitmap(mapW, mapH, Bitmap.Config.ARGB_8888)
            val c = Canvas(bitmap)
            val fill = Paint().apply {
                style = Paint.Style.FILL
            }
            val stroke = Paint().apply {
                style = Paint.Style.STROKE
            }
            // DST_IN keeps the destination scaled by the source alpha. With alpha 0 it clears the
            // pixels inside a hole, cutting it out of the fill drawn before.
            val hole = Paint().apply {
                style = Paint.Style.FILL
                alpha = 0
                xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
            }

            preparePainters(fill, stroke, isSeedBitmap)

            if (polygon.isNotEmpty()) {
                var shape = polygon[0]
                // Every ring is mapped with the same bounds, spans and bitmap size, so all rings
                // share one pixel space.
                var points = shapeToPoints(b, shape, mapW, mapH, dx, dy)
                drawImpl(points, c, fill)
                drawImpl(points, c, stroke)

                for (i in 1 until polygon.size) {
                    shape = polygon[i]
                    points = shapeToPoints(b, shape, mapW, mapH, dx, dy)
                    drawImpl(points, c, hole)
                    drawImpl(points, c, stroke)
                }
                return bitmap
            }

            // Reached only when boundaries are set but there are no rings; the code then falls
            // through to the blank square.
            Log.w("Cropfield", this.name + ": polygon is empty!")
        }

        // Also returned when boundaries is null.
        return Bitmap.createBitmap(w, w, Bitmap.Config.ARGB_8888)
    }

    // Writes polygon into geojsonStr as a GeoJSON Feature with Polygon geometry. Each ring becomes
    // an array of [longitude, latitude] pairs, the order GeoJSON uses.
    fun prepareGeoJsonString() {
        fun shapeToJsonArray(shape: Array<GeoCoord>): String {
            val sb = StringBuilder()
            sb.append("[")
            shape.forEach {
                sb.append("[")
                    .append(it.longitude)
                    .append(",")
                    .append(it.latitude)
                    .append("],")
            }

            // Closes the ring by repeating the first point when the last one differs, so points A,
            // B, C become [A, B, C, A]; a ring already ending in A is left as it is. Each ring
            // must hold at least one point for shape[0] to exist.
            if (!shape[0].equalsTo(shape[shape.size - 1])) {
                sb.append("[")
                        .append(shape[0].longitude)
                        .append(",")
                        .append(shape[0].latitude)
                        .append("],")
            }

            // Drops the trailing comma left after the last point.
            sb.setLength(sb.length - 1)
            sb.append("]")
            return sb.toString()
        }

        val sb = StringBuilder()
        sb.append("{")
            .append("\"type\":\"Feature\",")
            .append("\"properties\":{},")
            .append("\"geometry\":{")
            .append("\"type\":\"Polygon\",")
            .append("\"coordinates\":[")
        polygon.forEach {
            sb.append(shapeToJsonArray(it)).append(",")
        }
        // Drops the comma after the last ring before closing coordinates, geometry and feature.
        sb.setLength(sb.length - 1)
        geojsonStr = sb.append("]}}").toString()
    }

    override fun getBoundaries() = if (boundaries != null) listOf(boundaries!!) else emptyList()

    // Rings after the first are holes, and an empty polygon counts as having no holes.
    override val holesCount: Int
        get() {
            return if (polygon.isEmpty()) {
                0
            } else {
                polygon.size - 1
            }
        }

    // With a non-zero square, both factSquare and square are shown rounded to whole numbers, so
    // 12.4 and 12.6 give 12 and 13. Otherwise only factSquare is shown, with null shown as 0.
    override val subtitle: String
        get()  {
            val res: String = if (square != null && square != 0.0) {
                AgrohistoryApp.getStringRes(R.string.square_with_accounting,
                        (factSquare ?: 0.0).roundToInt(), square!!.roundToInt())
            } else {
                AgrohistoryApp.getStringRes(R.string.square,
                        (factSquare ?: 0.0).roundToInt())
            }
            return res
        }

    override val shapeBitmap: Bitmap?
        get() {
            return bitmap
        }

    override val titlePosition: LatLng?
        get() {
            return centerPoint
        }

    // Returns null when the field's layer is missing or does not deny operations without
    // technology, meaning there is no restriction. When restricted but no live techmaps exist,
    // both lists are empty, so nothing is allowed. Otherwise it merges every techmap's groups and
    // subtypes, keeping the first of each id in order: groups [A, B] and [B, C] give [A, B, C].
    val allowedAgroperGroupsAndSubtypes: Pair<List<AgroperGroup>, List<AgroperSubtype>>? get() {
        val layer = AppDb.instance.DAO().loadBindingLayer(layerId)
        if (layer == null || !layer.denyOperationsCreationWithoutTechnology) return null
        val techmaps = getTechmaps()
        if (techmaps == null || techmaps.isEmpty()) return emptyList<AgroperGroup>() to emptyList<AgroperSubtype>()
        val allowedSubtypes: MutableList<AgroperSubtype> = mutableListOf()
        val allowedGroups: MutableList<AgroperGroup> = mutableListOf()
        // getTechmaps is called a second time here, which queries the database again.
        getTechmaps()?.forEach { tm ->
            val (groups, subtypes) = tm.getAllowedAgroperGroupsAndSubtypes()
            allowedGroups.addAll(groups)
            allowedSubtypes.addAll(subtypes)
        }
        val groupIds = mutableSetOf<String>()
        val uniqueGroups: MutableList<AgroperGroup> = mutableListOf()
        allowedGroups.forEach {
            if (groupIds.add(it.id)) { uniqueGroups.add(it) }
        }
        val subtypeIds = mutableSetOf<String>()
        val uniqueSubtypes: MutableList<AgroperSubtype> = mutableListOf()
        allowedSubtypes.forEach {
            if (subtypeIds.add(it.id)) { uniqueSubtypes.add(it) }
        }
        return uniqueGroups to uniqueSubtypes
    }

    // Returns null when the layer is missing or unrestricted. Otherwise it concatenates each
    // techmap's subtypes for the group without removing duplicates; an empty list means none are
    // allowed.
    fun getAgroperSubtypesForGroup(groupId: String): List<AgroperSubtype>? {
        val allowedSubtypes = mutableListOf<AgroperSubtype>()
        val layer = AppDb.instance.DAO().loadBindingLayer(layerId)
        if (layer == null || !layer.denyOperationsCreationWithoutTechnology) return null
        getTechmaps()?.forEach { tm ->
            allowedSubtypes.addAll(tm.getSubtypesForGroup(groupId))
        }
        return allowedSubtypes
    }

    /**
     * @return -1 if no linked techmap provides data for the group,
     * otherwise - the sum of the number of series for the specified group
     * of the agroper in all linked techmaps
     */
    fun getSeriesCountForGroup(groupId: String): Int {
        // Techmaps that return -1 are ignored, and the first real count turns the starting -1 into
        // 0 before adding. Results -1, 2, 3 give 5, and a single 0 gives 0 rather than -1.
        var count = -1
        getTechmaps()?.forEach { tm ->
            val c = tm.getSeriesCountForGroup(groupId)
            if (c != -1) {
                if (count == -1) count = 0
                count += c
            }
        }
        return count
    }

    /**
     * @return -1 if no linked techmap provides data for the subtype,
     * otherwise - the sum of the number of series for the specified subtype
     * of the agroper in all linked techmaps
     */
    fun getSeriesCountForSubtype(subtypeId: String): Int {
        // Uses the same accumulation as the group count, so results -1, 0, 4 give 4.
        var count = -1
        getTechmaps()?.forEach { tm ->
            val c = tm.getSeriesCountForSubtype(subtypeId)
            if (c != -1) {
                if (count == -1) count = 0
                count += c
            }
        }
        return count
    }

    // After the SyncableObject default has run, stores this object's resulting syncStatus and
    // syncError through the DAO.
    override fun setSyncStatus(status: Int, error: String?) {
        super<SyncableObject>.setSyncStatus(status, error)
        AppDb.instance.DAO().setCropfieldSyncStatus(cropfieldId, syncStatus, syncError)
    }

    // Two fields are equal when their id, geojsonStr and ahoPoints contents match; all other
    // columns are ignored.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Cropfield

        if (cropfieldId != other.cropfieldId) return false
        if (geojsonStr != other.geojsonStr) return false
        if (!ahoPoints.contentEquals(other.ahoPoints)) return false

        return true
    }

    // Uses only the id, so equal objects always have equal hashes, since equals also requires
    // matching ids.
    override fun hashCode(): Int {
        return cropfieldId.hashCode()
    }

    companion object {

        @JvmField val CREATOR: Parcelable.Creator<Cropfield> = object : Parcelable.Creator<Cropfield> {
            override fun createFromParcel(p: Parcel) = Cropfield(p)
            override fun newArray(size: Int) = arrayOfNulls<Cropfield>(size)
        }

        /**
         * setDataPosition(0) is needed because unmarshall leaves the position at the end of the
         * data.
         */
        fun restoreFromBytes(bytes: ByteArray): Cropfield {
            val parcel = Parcel.obtain()
            parcel.unmarshall(bytes, 0, bytes.size)
            parcel.setDataPosition(0)
            val res = Cropfield(parcel)
            parcel.recycle()
            return res
        }

        /**
         * A folder per user, year and layer, taken from the current user at the moment of reading.
         */
        val filledBasePath: String
            get() {
                val cu = AgrohistoryApp.currentUser
                return "${AgrohistoryApp.getImagesFolder("tiles/cropfields_filled")}/${cu.userId}/${cu.currentYear}/${cu.currentLayerId}"
            }
        val strokeBasePath: String
            get() {
                val cu = AgrohistoryApp.currentUser
                return "${AgrohistoryApp.getImagesFolder("tiles/cropfields_stroke")}/${cu.userId}/${cu.currentYear}/${cu.currentLayerId}"
            }

        /**
         * Removes the filled and stroke tile trees for the current user, year and layer only,
         * leaving other folders in place. Failures are printed and reported to Crashlytics, never
         * thrown.
         */
        fun deleteBitmaps() {
            try {
                File(filledBasePath).deleteRecursively()
                File(strokeBasePath).deleteRecursively()
            } catch (e: Exception) {
                e.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }

        /**
         * Allowed when the PageCropFields right exists with a value of 1 or more; a missing right
         * denies access.
         */
        fun pageEnabled(): Boolean {
            val r = AgrohistoryApp.currentUser.rights["PageCropFields"]
            return r != null && r.value >= 1
        }

        /**
         * Checks thresholds on the Fields right: 4 for adding, 8 for editing and 16 for deleting.
         * A missing right denies each action.
         */
        fun addingEnabled(): Boolean {
            val r = AgrohistoryApp.currentUser.rights["Fields"]
            return r != null && r.value >= 4
        }

        fun editingEnabled(): Boolean {
            val r = AgrohistoryApp.currentUser.rights["Fields"]
            return r != null && r.value >= 8
        }

        fun deletingEnabled(): Boolean {
            val r = AgrohistoryApp.currentUser.rights["Fields"]
            return r != null && r.value >= 16
        }

        /**
         * Parses a JSON array of lat/lng objects. 999.0 is the default when a key is missing, so
         * entries that lack either key, or are not objects, are skipped:
         * [{"lat":1,"lng":2},{"lat":3}] gives one point. Null, empty or unparsable text gives an
         * empty array.
         */
        fun jsonToLatLngArray(json: String?): Array<LatLng> {
            val res = ArrayList<LatLng>()
            if (json == null || json.isEmpty()) return res.toTypedArray()
            try {
                val ja = JSONArray(json)
                val len = ja.length()
                for (i in 0 until len) {
                    val jo = ja.optJSONObject(i)
                    if (jo != null) {
                        val lat = jo.optDouble("lat", 999.0)
                        val lng = jo.optDouble("lng", 999.0)
                        if (lat != 999.0 && lng != 999.0) {
                            res.add(LatLng(lat, lng))
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return res.toTypedArray()
        }

        /**
         * Reads text written by saveShapeToDbString and passes consecutive pairs to GeoCoord in
         * the order they were written. The trailing comma leaves an empty last piece, which the
         * size - 1 bound skips: "1.0,2.0,3.0,4.0," splits into five pieces and yields two points.
         * An odd count drops the last value, empty text gives no points, and non-numeric pieces
         * throw NumberFormatException.
         */
        fun loadShapeFromDb(shapeStr: String): Array<GeoCoord> {
            // leading commas are skipped
            val split = shapeStr.dropWhile { it == ',' }.split(",")
            val res = ArrayList<GeoCoord>(split.size / 2)
            var i = 0
            while (i < split.size - 1) {
                res.add(GeoCoord(split[i].toDouble(), split[i+1].toDouble()))
                i += 2
            }
            return res.toTypedArray()
        }

        /**
         * Rings are separated by |. The empty piece after the trailing | is dropped, as is any
         * other empty ring, so "a|b|" gives two rings.
         */
        fun loadPolygonFromDb(polygonStr: String): ArrayList<Array<GeoCoord>> {
            val res = ArrayList<Array<GeoCoord>>()
            polygonStr.split("|").forEach {
                val shape = loadShapeFromDb(it)
                if (shape.isNotEmpty()) {
                    res.add(shape)
                }
            }
            return res
        }

        /**
         * Writes latitude and then longitude for each point, each followed by a comma.
         */
        fun saveShapeToDbString(shape: Array<GeoCoord>): String {
            val sb = StringBuilder()
            shape.forEach {
                sb.append(it.latitude).append(",").append(it.longitude).append(",")
            }
            return sb.toString()
        }

        /**
         * Appends | after every ring, including the last, which matches what loadPolygonFromDb
         * expects.
         */
        fun savePolygonToDbString(polygon: List<Array<GeoCoord>>): String {
            val sb = StringBuilder()
            polygon.forEach {
                sb.append(saveShapeToDbString(it)).append("|")
            }
            return sb.toString()
        }

        /**
         * Skips null entries, and null or empty input gives "[]".
         */
        @Throws(JSONException::class)
        fun saveLatLngToJson(sh: Array<LatLng?>?): String {
            val res = JSONArray()
            if (sh != null && sh.isNotEmpty()) {
                sh.forEach {
                    if (it != null) {
                        res.put(JSONObject().apply {
                            this.put("lat", it.latitude)
                            this.put("lng", it.longitude)
                        })
                    }
                }
            }
            return res.toString()
        }

        /**
         * Writes southwest first and northeast second, the order the Cursor constructor reads back
         * as bounds[0] and bounds[1]. Null bounds give "[]".
         */
        @Throws(JSONException::class)
        fun saveBoundsToJson(bounds: LatLngBounds?): String {
            val res = JSONArray()
            if (bounds != null) {
                res.put(JSONObject().apply {
                    this.put("lat", bounds.southwest.latitude)
                    this.put("lng", bounds.southwest.longitude)
                })
                res.put(JSONObject().apply {
                    this.put("lat", bounds.northeast.latitude)
                    this.put("lng", bounds.northeast.longitude)
                })
            }
            return res.toString()
        }
    }

}
