/*
 * Puts one round badge per crop field on the map, showing how many of the given tasks belong to
 * that field. show() groups nothing itself; it reads the tasks grouped by field id, finds each
 * field in the object cache, draws a count icon at the field's title position and registers a
 * click listener. A click opens the task directly when the field has one task, or a dialog listing
 * them when it has several. hide() goes through clearData(), which empties the marker collection,
 * so each show() rebuilds the markers.
 */
package ru.beltarel.agrohistory.frg.map.mapsurface

import android.app.AlertDialog
import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.maps.android.ui.IconGenerator
import com.google.maps.android.ui.SquareTextView
import com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor
import java.lang.ref.WeakReference
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.frg.fitoanalyze.task.FitanTaskFragment
import ru.beltarel.agrohistory.frg.fitoanalyze.task.FitanTasksAdapter
import ru.beltarel.agrohistory.frg.map.engine.MapManager
import ru.beltarel.agrohistory.frg.map.engine.MapPolygonOptions
import ru.beltarel.agrohistory.frg.map.engine.MapProvider
import ru.beltarel.agrohistory.frg.map.engine.MarkersCollection
import ru.beltarel.agrohistory.frg.map.mapmode.MapModeTasks
import ru.beltarel.agrohistory.obj.FitanTask
import ru.beltarel.agrohistory.obj.GeoCoord

class MapsurfaceFitanTasks(manager: MapManager, map: WeakReference<MapProvider>, tasks: List<FitanTask>) : Mapsurface(manager, map) {

    companion object {
        private const val TAG = "MapsurfaceFitanTasks"

        /**
         * Two ovals stacked: a translucent white outer disk and an opaque red inner disk inset by
         * 3 dp on every side. At density 2.0 the inset is 6 px, leaving a 6 px white halo.
         * mainActivity must be set, as the !! throws otherwise.
         */
        private fun makeClusterBackground(): LayerDrawable {
            val backgroundOuter = ShapeDrawable(OvalShape())
            val backgroundInner = ShapeDrawable(OvalShape())
            backgroundOuter.paint.color = 0x80FFFFFF.toInt()
            backgroundInner.paint.color = 0xFFEA4335.toInt()
            val background = LayerDrawable(arrayOf<Drawable>(backgroundOuter, backgroundInner))
            val density = AgrohistoryApp.mainActivity!!.resources.displayMetrics.density
            val strokeWidth = (3 * density).toInt()
            background.setLayerInset(1, strokeWidth, strokeWidth, strokeWidth, strokeWidth)
            return background
        }

        /**
         * IconGenerator looks up the child with id R.id.amu_text to set the label, so this id must
         * stay. Padding is 12 dp; at density 3.0 that is 36 px on each side.
         */
        private fun makeSquareTextView(context: Context?): SquareTextView {
            val mTextView = SquareTextView(context)
            mTextView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            mTextView.id = R.id.amu_text
            val density = AgrohistoryApp.mainActivity!!.resources.displayMetrics.density
            val padding = (12 * density).toInt()
            mTextView.setPadding(padding, padding, padding, padding)
            return mTextView
        }

        const val Z_INDEX = 70.0f

    }

    /**
     * Keys are field ids that also serve as feature ids for the cache lookup and as marker ids.
     */
    private var tasksPerField = tasks.groupBy { it.fieldId }
    /**
     * The map must still be alive when this surface is built, or the !! throws.
     */
    private val markersCollection: MarkersCollection = map.get()!!.getMarkersCollection("FitanTasks")

    override fun show() {
        valid = true
        super.show()
        val activity = AgrohistoryApp.mainActivity
        val iconGenerator = IconGenerator(activity)
        iconGenerator.setContentView(if (activity != null) makeSquareTextView(activity) else null)
        iconGenerator.setTextAppearance(R.style.amu_ClusterIcon_TextAppearance)
        iconGenerator.setBackground(makeClusterBackground())

        tasksPerField.keys.forEach { fieldId ->
            val field = AgrohistoryApp.objectsCache.getCropfieldByFeatureId(fieldId)
            // Fields missing from the cache are logged and skipped, so their tasks get no marker.
            if (field == null) {
                Log.w(MapModeTasks.TAG, "No cropfield found for feature_id $fieldId")
                return@forEach
            }
            val anchor = field.titlePosition
            // A field without a title position also gets no marker.
            if (anchor != null) {
                // Marker shows the number of tasks for the field
                val icon = iconGenerator.makeIcon((tasksPerField[fieldId]?.size ?: "?").toString())
                // The marker id is the field's feature id, which the click listener uses to find
                // the field again. If the map reference is gone, options stay null and nothing is
                // added.
                val options = map.get()?.createMarkerOptions()
                    ?.icon(icon)
                    ?.position(GeoCoord.fromLatLng(anchor))
                    ?.alpha(0.8)?.zIndex(getZIndex())?.anchor(IconAnchor.CENTER)
                    ?.id(field.featureId)
                if (options != null) {
                    markersCollection.addMarker(options)
                }
            }
        }

        // With no tasks no markers exist, so no listener is set.
        if (tasksPerField.isNotEmpty()) {
            markersCollection.setOnMarkerClickListener { marker ->
                val cropfield = AgrohistoryApp.objectsCache.getCropfieldByFeatureId(marker.id)
                // Returning false leaves a click on an unknown field unhandled; all other paths
                // return true.
                if (cropfield == null)
                    return@setOnMarkerClickListener false
                val tasks = tasksPerField[cropfield.featureId]
                if (tasks != null && tasks.isNotEmpty()) {
                    // Example: a field with 1 task opens that task's fragment; with 3 tasks a
                    // dialog lists all 3.
                    if (tasks.size == 1) {
                        AgrohistoryApp.mainActivity?.setCurrentFragment(FitanTaskFragment.newInstance(tasks[0].id), true, null)
                    } else {
                        val view = LayoutInflater.from(AgrohistoryApp.mainActivity).inflate(R.layout.fitan_task_info_window, null, false)
                        val adapter = FitanTasksAdapter(tasks, 0, true)
                        val rv = view.findViewById<RecyclerView>(R.id.rvFitanTasksByField)
                        rv.addItemDecoration(DividerItemDecoration(AgrohistoryApp.mainActivity, DividerItemDecoration.VERTICAL))
                        rv.adapter = adapter
                        // The dialog uses the activity captured at the start of show(), not the
                        // current one.
                        val dialog = AlertDialog.Builder(activity).setTitle(
                                AgrohistoryApp.getStringRes(R.string.fitan_tasks_for_field, cropfield.name))
                                .setView(view)
                                .setNegativeButton(R.string.button_close) { dialogInner, _ -> dialogInner.cancel() }.show()
                        // Set after show() returns so the callback can close this dialog when any
                        // row is picked.
                        adapter.onItemSelected = { dialog.dismiss() }
                    }
                }
                true
            }
        }
    }

    /**
     * Returning null means this surface draws no polygons.
     */
    override fun createPolygonOptions(shape: List<GeoCoord>): MapPolygonOptions? = null

    override fun getZIndex(): Float =
        Z_INDEX

    /**
     * Markers are dropped on hide, so a later show() starts from an empty collection.
     */
    override fun hide() {
        super.hide()
        clearData()
    }

    override fun clearData() {
        super.clearData()
        // Errors while clearing are reported to Crashlytics and swallowed, so hiding never fails
        // on them.
        try {
            markersCollection.clear()
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            e.printStackTrace()
        }
    }
}
