/*
 * A gardening row that is a Room table row, a kotlinx-serialized record, a Parcelable and a
 * DrawableShape drawn on a map canvas. The init block parses the stored geometry string and loads
 * the row's trees from the objects cache. The lazy varieties and crops are then derived from those
 * trees. The Parcel constructor and writeToParcel must keep the same field order. The companion
 * holds the Parcelable creator, the folder for this row's filled bitmaps (per user, season and
 * layer), and a SQL ordering expression for row numbers.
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
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.frg.map.DrawableShape

/**
 * Rows are removed by cascade when their GardeningSection is deleted. clientId is not serialized
 * and defaults to the current user's client id.
 */
@Serializable
@Entity(tableName = "gardening_row", foreignKeys = [ForeignKey(entity = GardeningSection::class, parentColumns = ["id"], childColumns = ["section_id"], onDelete = ForeignKey.CASCADE)], indices = [Index(value = ["section_id"], name = "idx_gardening_row_section_id")])
data class GardeningRow(@SerialName("Id") @JvmField @PrimaryKey val id: String,
                        @Transient
                        @JvmField @ColumnInfo(name = "client_id") val clientId: String = AgrohistoryApp.currentUser.clientId,
                        @SerialName("LayerId") @JvmField @ColumnInfo(name = "layer_id") val layerId: String,
                        @SerialName("Number") @JvmField val number: String,
                        @SerialName("Geometry") public override @ColumnInfo(name = "geometry") var geojsonStr: String,
                        @SerialName("SquareInGa") @JvmField val square: Double,
                        @SerialName("TreeSectionId") @JvmField @ColumnInfo(name = "section_id") val sectionId: String,
                        @SerialName("TreeHoleCount") @JvmField @ColumnInfo(name = "holes_count") val treeHolesCount: Int,
                        @SerialName("DistanceBetweenTrees") @JvmField @ColumnInfo(name = "trees_spacing") val treesSpacing: Double,
                        @SerialName("IsDeleted") @JvmField @ColumnInfo(name = "is_deleted", defaultValue = "0") val isDeleted: Boolean = false
) : DrawableShape(), Parcelable {

    /**
     * Not stored by Room but serialized as "ModifiedId". The init block runs only while it is 0.
     */
    @SerialName("ModifiedId")
    @JvmField
    @Ignore var modifiedId: Long = 0

    /**
     * drawShape treats each element as a polygon: ring 0 is the outer boundary and any later rings
     * are holes.
     */
    @Transient
    override @Ignore var multipolygon: ArrayList<ArrayList<Array<GeoCoord>>> = arrayListOf()

    @Transient
    override @Ignore var boundariesList: MutableList<LatLngBounds> = arrayListOf()

    @Transient
    override @Ignore var centerPoint: LatLng? = null

    @Transient
    override @Ignore var widthInMeters: Float = 1f

    @Transient
    override @Ignore var heightInMeters: Float = 1f

    /**
     * Filled from the objects cache in init. It must be set before varieties or
     * findPrevalentVariety are first used.
     */
    @Transient
    @Ignore var trees: List<GardeningTree>? = null

    /**
     * Each tree's varietyId is looked up in the cached varieties map, misses are dropped and
     * duplicates removed. The result is empty when trees is null. Being lazy, it ignores later
     * changes to trees.
     */
    @delegate:Ignore val varieties: List<GardeningVarietyWithColor> by lazy {
        trees?.map { AgrohistoryApp.objectsCache.getGardeningVarietiesData()[it.varietyId] }?.filterNotNull()?.distinct()
            ?: listOf()
    }

    /**
     * Takes the distinct crop ids of varieties and loads each crop from the database, skipping
     * nulls. The queries run once, on the thread that first reads this.
     */
    @delegate:Ignore val crops: List<GardeningCrop> by lazy {
        varieties.map { it.cropId }.distinct().mapNotNull { AppDb.getInstance().DAO().loadGardeningCrop(it) }
    }

    /**
     * This runs inside the primary constructor, so it also runs for the Parcel constructor, before
     * that constructor's body.
     */
    init {
        if (modifiedId == 0L) {
            parseGeojsonStr()
            trees = AgrohistoryApp.objectsCache.getGardeningTreesByRow(id)
        }
    }

    /**
     * Counts trees per varietyId and picks the largest count. For example, varieties A, A, B give
     * A=2 and B=1, so A is looked up in the cache. The result is null when trees is null or empty,
     * or when the winning id is not cached.
     */
    fun findPrevalentVariety(): GardeningVarietyWithColor? {
        val commonVarietyId =
            trees?.groupingBy { it.varietyId }?.eachCount()?.maxByOrNull { it.value }?.key
        return commonVarietyId?.let {
            AgrohistoryApp.objectsCache.getGardeningVarietiesData()[commonVarietyId]
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<GardeningRow> =
            object : Parcelable.Creator<GardeningRow> {
                override fun createFromParcel(parcel: Parcel): GardeningRow {
                    return GardeningRow(parcel)
                }

                override fun newArray(size: Int): Array<GardeningRow?> {
                    return arrayOfNulls(size)
                }
            }

        /**
         * Example shape: <images
         * folder>/tiles/gardening_rows_filled/<userId>/<seasonId>/<layerId>. It changes when the
         * current user, season or layer changes.
         */
        fun getFilledBasePath(): String {
            val user = AgrohistoryApp.currentUser
            return "${AgrohistoryApp.getImagesFolder("tiles/gardening_rows_filled")}/${user.userId}/${user.currentSeason.id}/${user.currentLayerId}"
        }

        /**
         * Removes every filled bitmap for the current user, season and layer at once. Failures are
         * printed and reported to Crashlytics instead of being thrown.
         */
        fun deleteBitmaps() {
            try {
                File(getFilledBasePath()).deleteRecursively()
            } catch (e: Exception) {
                e.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }

        // Orders rows numerically by the dash-separated parts of their number
        const val orderBySql = """CAST(substr(number, 0, instr(number, '-')) as REAL),
               CAST(substr(substr(number, instr(number, '-') + 1, length(number)), 0, instr(substr(number, instr(number, '-') + 1, length(number)), '-')) as REAL),
               CAST(substr(substr(number, instr(number, '-') + 1, length(number)), instr(substr(number, instr(number, '-') + 1, length(number)), '-') + 1, length(substr(number, instr(number, '-') + 1, length(number)))) as REAL)"""
    }


    /**
     * Reads the values in the exact order writeToParcel writes them. isDeleted is not written, so
     * it takes its default false. centerPoint and the sizes replace whatever init computed.
     */
    constructor(parcel: Parcel): this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readDouble(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readDouble()
    ) {
        centerPoint = parcel.readParcelable(LatLng::class.java.classLoader)
        widthInMeters = parcel.readFloat()
        heightInMeters = parcel.readFloat()
    }

    /**
     * Each non-empty polygon has its outer ring filled and then outlined. Each hole is then
     * painted with holePaint and outlined. A null paint skips its pass.
     */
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
        // set fill and border colors
        fillPaint?.color = 0x207379fb
        // The fill uses alpha 0x20, so it is translucent. This colour literal is above Int range
        // as a Long, so it needs toInt(), while the fill literal already fits in an Int.
        strokePaint?.color = 0xff7379fb.toInt()
        // Empty polygons are skipped because poly[0] would throw on them.
        multipolygon.filter { it.isNotEmpty() }.forEach { poly ->
            val outerRing = poly[0]
            // show filled polygon
            fillPaint?.let { draw(outerRing, canvas, it, scale, offsetX, offsetY) }
            // show polygon border
            strokePaint?.let { draw(outerRing, canvas, it, scale, offsetX, offsetY) }
            // now iterate through inner rings (holes) and draw them with their border
            for (ringIdx in 1 until poly.size) {
                val itemRing = poly[ringIdx]
                holePaint?.let { draw(itemRing, canvas, it, scale, offsetX, offsetY) }
                strokePaint?.let { draw(itemRing, canvas, it, scale, offsetX, offsetY) }
            }
        }
    }

    /**
     * The order here must match the Parcel constructor. isDeleted, modifiedId, trees and
     * multipolygon are not written.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(clientId)
        parcel.writeString(layerId)
        parcel.writeString(number)
        parcel.writeString(geojsonStr)
        parcel.writeDouble(square)
        parcel.writeString(sectionId)
        parcel.writeInt(treeHolesCount)
        parcel.writeDouble(treesSpacing)
        parcel.writeParcelable(centerPoint, flags)
        parcel.writeFloat(widthInMeters)
        parcel.writeFloat(heightInMeters)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The row id serves as the shape's identifier and its number as the title. There is no
     * subtitle and no bitmap.
     */
    override val guid: String
        get() = id
    override val title: String
        get() = number
    override val subtitle: String
        get() = ""
    override val shapeBitmap: Bitmap?
        get() = null

    /**
     * Compares only the constructor properties, so trees, geometry caches and modifiedId do not
     * affect equality. Doubles go through compareTo, so NaN equals NaN but 0.0 differs from -0.0.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GardeningRow) return false
        if (id != other.id) return false
        if (clientId != other.clientId) return false
        if (layerId != other.layerId) return false
        if (number != other.number) return false
        if (geojsonStr != other.geojsonStr) return false
        if (square.compareTo(other.square) != 0) return false
        if (sectionId != other.sectionId) return false
        if (treeHolesCount != other.treeHolesCount) return false
        if (treesSpacing.compareTo(other.treesSpacing) != 0) return false
        return isDeleted == other.isDeleted
    }

    /**
     * Uses the same properties as equals, combined with a multiplier of 31. Double.hashCode is
     * based on the value's bits, which agrees with compareTo-based equality.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + clientId.hashCode()
        result = 31 * result + layerId.hashCode()
        result = 31 * result + number.hashCode()
        result = 31 * result + geojsonStr.hashCode()
        result = 31 * result + square.hashCode()
        result = 31 * result + sectionId.hashCode()
        result = 31 * result + treeHolesCount.hashCode()
        result = 31 * result + treesSpacing.hashCode()
        result = 31 * result + if (isDeleted) 1 else 0
        return result
    }

    /**
     * Returns just the row number, which is also the display title.
     */
    override fun toString(): String {
        return number
    }


}
