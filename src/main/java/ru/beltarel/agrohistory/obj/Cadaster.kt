/*
 * Describes a cadastral plot that is read from JSON, stored in Room with one row per plot and
 * user, and sent through Java serialization. In each of these paths, init or readObject rebuilds
 * the transient shape fields from geojsonStr. drawShape then paints the resulting multipolygon
 * onto a canvas. The companion object finds and clears the tile folder for the current user's
 * current layer.
 */
package ru.beltarel.agrohistory.obj

import androidx.room.Entity
import androidx.room.ColumnInfo
import androidx.room.Ignore

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.json.JsonObject
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.frg.map.DrawableShape
import java.io.File

/**
 * The composite key lets the same plot id appear once for each user. userId is not read from JSON;
 * it defaults to whoever is the current user when the object is built.
 */
@Serializable
@Entity(tableName = "cadaster", primaryKeys = ["cadaster_id", "cadaster_user_id"])
data class Cadaster(
    @SerialName("Id")
    @ColumnInfo(name = "cadaster_id") val id:String, 
    @Transient 
    @ColumnInfo(name = "cadaster_user_id") val userId: String = AgrohistoryApp.currentUser.userId, 
    @SerialName("Name")
    @ColumnInfo(name = "cadaster_name") val name:String,
    @SerialName("Square")
    @JvmField @ColumnInfo(name = "cadaster_square") val square: Double,
    @Transient
    @ColumnInfo(name = "cadaster_shape") var shapeStr: String = "",
    @Transient
    public override @ColumnInfo(name = "cadaster_geojson") var geojsonStr:String = "",
    @Transient
    @ColumnInfo(name = "cadaster_layers") var layers:List<String> = emptyList(),
    @SerialName("IsDelete")
    @ColumnInfo(name = "is_deleted", defaultValue = "0") val isDelete:Boolean,
):DrawableShape(), java.io.Serializable {
    /**
     * Filled from the "LayersIds" JSON key and copied into layers in init. It is kept out of Room
     * and out of Java serialization.
     */
    @kotlin.jvm.Transient
    @SerialName("LayersIds")
    private @Ignore var _layers:List<String>? = null
    /**
     * Filled from "GeoJson" and turned into geojsonStr in init. When a row is loaded from Room
     * this stays null, so the stored column string is used instead.
     */
    @kotlin.jvm.Transient
    @SerialName("GeoJson")
    private @Ignore var _geojson: JsonObject? = null
    @kotlin.jvm.Transient
    @SerialName("IdModified")
    @Ignore var modifiedId: Long = 0
    @kotlin.jvm.Transient
    @Transient
    override lateinit @Ignore var multipolygon: ArrayList<ArrayList<Array<GeoCoord>>>
    @kotlin.jvm.Transient
    @Transient
    override @Ignore var boundariesList: MutableList<LatLngBounds> = ArrayList()
    @kotlin.jvm.Transient
    @Transient
    override @Ignore var centerPoint: LatLng? = null
    @Transient
    override @Ignore var widthInMeters: Float = 1F
    @Transient
    override @Ignore var heightInMeters: Float = 1F
    /**
     * The order matters: geojsonStr has to be set before parseGeojsonStr runs, otherwise a plot
     * read from JSON would be parsed from an empty string.
     */
    init {
        _geojson?.let { geojsonStr = it.toString() }
        parseGeojsonStr()
        _layers?.let { layers = it }
    }

    /**
     * Java deserialization (a MapState read back from its parcel) skips the initializers and init,
     * so the transient shape fields are rebuilt here from geojsonStr.
     */
    private fun readObject(input: java.io.ObjectInputStream) {
        input.defaultReadObject()
        // The field is transient, so defaultReadObject leaves it without the ArrayList from its
        // initializer. It is recreated here before parsing.
        boundariesList = ArrayList()
        parseGeojsonStr()
    }

    companion object{
        fun getTileBasePath():String{
            val currentUser = AgrohistoryApp.currentUser
            // For example, this gives <images>/tiles/cadasters/<userId>/<currentLayerId>.
            return "${AgrohistoryApp.getImagesFolder("tiles/cadasters")}/${currentUser.userId}/${currentUser.currentLayerId}"
        }
        fun deleteBitmaps(){
            // This removes only the folder for the current user and layer. Tiles for other layers
            // are kept.
            File(getTileBasePath()).deleteRecursively()
        }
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
        // Полупрозрачный красный
        fillPaint?.color = 0x55FF0000
        strokePaint?.color = Color.RED
        // Empty polygons are skipped, so reading obj[0] below cannot go out of range.
        for(obj in multipolygon.filter { it.isNotEmpty() }){
            // Отрисовка внешнего полигона
            val geoExternalPolygon = obj[0]
            fillPaint?.let{
                draw(geoExternalPolygon,canvas, it,
                    scale, offsetX, offsetY)
            }
            strokePaint?.let{
                draw(geoExternalPolygon,canvas, it,
                    scale, offsetX, offsetY)
            }
            // Отрисовка внутренних полигонов
            for (i in 1..<obj.size){
                val internalPolygon = obj[i]
                holePaint?.let{
                    draw(internalPolygon, canvas, it, scale, offsetX, offsetY)
                }
                strokePaint?.let{
                    draw(internalPolygon, canvas, it, scale, offsetX, offsetY)
                }
            }
        }
    }
    override val title: String get() {
        return name
    }

    override val subtitle: String get() {
        return ""
    }

    override val shapeBitmap: Bitmap? get() {
        return null
    }

    override val guid: String get() {
        return id
    }
    fun getLayersNames(): String{
        // берем имена не больше, чем по 3 слоя
        return layers.joinToString(", ", limit = 3, truncated = "…") {
            AgrohistoryApp.currentUser.getLayerNameById(it) ?: ""
        }
    }

}
