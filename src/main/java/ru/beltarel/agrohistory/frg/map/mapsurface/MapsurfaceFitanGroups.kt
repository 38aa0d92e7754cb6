/*
 * Puts one round badge per crop field on the map, showing how many phytoanalyses belong to that
 * field. The analyses are grouped by feature id once at construction, and show turns each group
 * into a marker placed at the field's title position, with the feature id as the marker id.
 * Tapping a badge uses that id to find the crop field again, switches the map to a mode showing
 * that field's analyses and brings the map fragment to the front. hide only clears the markers.
 */
package ru.beltarel.agrohistory.frg.map.mapsurface

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.util.Log
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.maps.android.ui.IconGenerator
import com.google.maps.android.ui.SquareTextView
import com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor
import java.lang.ref.WeakReference
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.frg.map.engine.MapManager
import ru.beltarel.agrohistory.frg.map.engine.MapPolygonOptions
import ru.beltarel.agrohistory.frg.map.engine.MapProvider
import ru.beltarel.agrohistory.frg.map.engine.MarkersCollection
import ru.beltarel.agrohistory.frg.map.mapmode.MapModeFitans
import ru.beltarel.agrohistory.obj.FitanLite
import ru.beltarel.agrohistory.obj.GeoCoord

class MapsurfaceFitanGroups(manager: MapManager, map: WeakReference<MapProvider>, fitoanalyzes: List<FitanLite>) :
    Mapsurface(manager, map) {

    companion object {
        private const val TAG = "MapsurfaceFitanGroups"

        const val Z_INDEX = 70f

        @Suppress("MagicNumber")
        private fun makeClusterBackground(): LayerDrawable {
            val outerDrawable = ShapeDrawable(OvalShape())
            val innerDrawable = ShapeDrawable(OvalShape())
            outerDrawable.paint.color = -0x7f000001
            innerDrawable.paint.color = -0x15bccb
            val drawable = LayerDrawable(arrayOf<Drawable>(outerDrawable, innerDrawable))
            // Density times 3 gives a ring about 3 dp wide, for example 9 px on a density of 3.0.
            val strokeWidth = (AgrohistoryApp.mainActivity!!.getResources().getDisplayMetrics().density * 3f).toInt()
            drawable.setLayerInset(1, strokeWidth, strokeWidth, strokeWidth, strokeWidth)
            return drawable
        }

        /**
         * Gives the icon generator a square text view whose id is the one the text appearance and
         * makeIcon text are applied to, padded 12 dp on every side.
         */
        private fun makeSquareTextView(context: Context?): SquareTextView {
            val squareTextView = SquareTextView(context)
            val layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            squareTextView.layoutParams = layoutParams
            squareTextView.id = R.id.amu_text
            val twelveDpi =
                (AgrohistoryApp.mainActivity!!.getResources().getDisplayMetrics().density * 12f).toInt()
            squareTextView.setPadding(twelveDpi, twelveDpi, twelveDpi, twelveDpi)
            return squareTextView
        }
    }

    override fun getZIndex() = Z_INDEX

    /**
     * Returning null means this surface supplies no polygon options for any shape, so only the
     * badge markers come from it.
     */
    override fun createPolygonOptions(shape: List<GeoCoord>): MapPolygonOptions? { return null }

    private val markersCollection: MarkersCollection
    private val fitansPerField: Map<String?, List<FitanLite>>

    init {
        markersCollection = map.get()!!.getMarkersCollection("FitanGroups")
        // Analyses with a null featureId form their own group under a null key; show logs a
        // warning for it and places no marker.
        fitansPerField = fitoanalyzes.groupBy { it.featureId }
    }

    override fun clearData() {
        super.clearData()
        // A failure while clearing is reported to Crashlytics and printed, not thrown, so hide can
        // still finish.
        try {
            markersCollection.clear()
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            e.printStackTrace()
        }
    }

    override fun hide() {
        super.hide()
        clearData()
    }

    @Suppress("MagicNumber", "NestedBlockDepth")
    override fun show() {
        // Marked valid before the base show runs, because only show makes this surface usable
        // again after hide.
        valid = true
        super.show()
        val context: Context? = AgrohistoryApp.mainActivity
        val clusterIconGenerator = IconGenerator(context)
        clusterIconGenerator.setContentView(makeSquareTextView(context))
        clusterIconGenerator.setTextAppearance(R.style.amu_ClusterIcon_TextAppearance)
        clusterIconGenerator.setBackground(makeClusterBackground())
        fitansPerField.keys.forEach {
            val cropfield = AgrohistoryApp.objectsCache.getCropfieldByFeatureId(it)
            // A group without a known crop field or feature id is only logged; a field without a
            // title position is skipped silently.
            if (cropfield != null && it != null) {
                val titlePosition = cropfield.titlePosition
                if (titlePosition != null) {
                    markersCollection.addMarker(markersCollection.createMarkerOptions()
                        .icon(clusterIconGenerator.makeIcon(fitansPerField[it]?.size?.toString() ?: "?"))
                        .position(GeoCoord.fromLatLng(titlePosition))
                        .alpha(0.8)
                        .zIndex(getZIndex())
                        .anchor(IconAnchor.CENTER)
                        .id(it))
                }
            } else {
                Log.w(TAG, "No cropfield found for feature_id $it")
            }
        }
        // Returns true only when the crop field is found and the mode has changed; otherwise false
        // leaves the click to default handling.
        markersCollection.setOnMarkerClickListener {
            val manager = AgrohistoryApp.mapManager
            // The menu state is read before the mode change, so the fragment switch below restores
            // the position the user was on.
            val menuPosition = manager.getState()
            val crop = AgrohistoryApp.objectsCache.getCropfieldByFeatureId(it.id)
            if (crop != null) {
                val fitans = fitansPerField[crop.featureId]
                manager.doChangeMode(MapModeFitans(crop, fitans ?: emptyList()))
                (AgrohistoryApp.mainActivity)?.setCurrentFragment(AgrohistoryApp.mapManager.mapFragment.get() as Fragment, true, menuPosition)
                return@setOnMarkerClickListener true
            }
            false
        }
    }
}
