/*
 * Shows a cancelable dialog for choosing the map source (Google or Mapbox) and the base map type,
 * for switching overlay layers on and off through the global map manager, and for importing KML or
 * GeoJSON files as custom layers. Everything is wired in init, which ends by calling show().
 * show() stores the dialog in AgrohistoryApp.mapTypeDialog and dismiss() clears it. The
 * file-picker callback belongs to no dialog instance, so it reaches the open dialog through that
 * global to update progress and add a checkbox. An import goes from the chooser contract, to a
 * copy in the documents "layers" folder, to loadCustomMapLayer (KML first, then GeoJSON), then
 * onto the map, into the database and into the map manager.
 */
package ru.beltarel.agrohistory.frg.map

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import android.util.Log
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.PopupMenu
import android.widget.Toast
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.maps.GoogleMap
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.maps.android.data.Layer
import com.google.maps.android.data.geojson.GeoJsonLayer
import com.google.maps.android.data.kml.KmlLayer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.future.future
import org.json.JSONException
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParserException
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.lang.ref.WeakReference
import java.util.concurrent.CompletableFuture
import kotlin.math.roundToInt
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.databinding.FragmentMapTypeDialogBinding
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.frg.map.engine.MapProvider
import ru.beltarel.agrohistory.frg.map.engine.google.GoogleMapManager
import ru.beltarel.agrohistory.frg.map.engine.google.GoogleMapProvider
import ru.beltarel.agrohistory.frg.map.engine.mapbox.MapboxMapManager
import ru.beltarel.agrohistory.frg.map.mapsurface.Mapsurface
import ru.beltarel.agrohistory.obj.CustomMapLayer
import ru.beltarel.agrohistory.util.Alerts
import ru.beltarel.agrohistory.util.U

/**
 * activity supplies the dialog context and the lifecycleScope used by the cadaster toggle. map is
 * read for map type changes and to decide whether custom-layer controls exist. withMapSource
 * decides whether the source radio buttons are visible.
 */
class MapTypeDialog(activity: AppCompatActivity, map: WeakReference<MapProvider>,
    withMapSource: Boolean = false) : Dialog(activity) {

    /**
     * Assigned in init before any other member reads it; addCustomLayerButton and
     * setProgressVisibility both depend on it.
     */
    lateinit var binding: FragmentMapTypeDialogBinding

    /**
     * Input pair: first is the MIME type filter, second is the chooser title. The result is the
     * picked Uri, or null when nothing was picked.
     */
    class GetContentWithChooser : ActivityResultContract<Pair<String,String>, Uri?>() {

        /**
         * CATEGORY_OPENABLE limits results to documents that can be opened as a stream. Wrapping
         * the intent in createChooser makes the system show an app list under the given title.
         */
        override fun createIntent(context: Context, input: Pair<String,String>): Intent {
            val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
                type = input.first
                addCategory(Intent.CATEGORY_OPENABLE)
            }
            return Intent.createChooser(intent, input.second)
        }

        override fun parseResult(resultCode: Int, intent: Intent?): Uri? {
            // Returns null both for a cancelled picker and for a missing result intent, so callers
            // handle only one empty case.
            return if (intent == null || resultCode != Activity.RESULT_OK) null
            else intent.data
        }
    }

    /**
     * Receives the picked Uri and runs the whole import. It works only through AgrohistoryApp
     * globals, so every mapTypeDialog?. call is skipped when the dialog has been dismissed in the
     * meantime.
     */
    class CustomLayerFilePicker : ActivityResultCallback<Uri?> {

        @SuppressLint("Range")
        private fun getFileName(uri: Uri): String? {
            // Reads the first row's DISPLAY_NAME column. A null cursor or a cursor with no rows
            // leaves result null.
            val result = AgrohistoryApp.context.contentResolver.query(uri,
                arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
                ?.use { cursor ->
                    return@use if (cursor.moveToFirst()) cursor.getString(0) else null
                }
            // Falls back to the Uri's last path segment when the provider gave no display name.
            return result ?: uri.lastPathSegment
        }

        override fun onActivityResult(result: Uri?) {
            result?.let { uri ->
                val layersDir = File("${AgrohistoryApp.documentsFolder.absolutePath}/layers")
                // Wrapping the name in File(...).name keeps only its last path component. A null
                // name becomes the text "null" through toString().
                val layerFile = File(layersDir, File(getFileName(uri).toString()).name)
                // Requires the target to sit inside layersDir. A name such as ".." resolves to the
                // documents folder itself, which does not start with ".../layers/", so it is
                // rejected before anything is copied.
                if (!layerFile.canonicalPath.startsWith(layersDir.canonicalPath + File.separator)) {
                    val error = AgrohistoryApp.getStringRes(R.string.layer_file_bad)
                    Log.i(TAG, error)
                    Alerts.showErrorInfoMessage(error, AgrohistoryApp.mainActivity)
                    return@let
                }
                // Runs on the main dispatcher in a fresh MainScope, so the job is not tied to the
                // dialog's lifetime.
                MainScope().launch(Dispatchers.Main) {
                    try {
                        // The progress row is shown before the copy starts.
                        AgrohistoryApp.mapTypeDialog?.setProgressVisibility(View.VISIBLE, R.string.loading_layer)
                        // The copy runs on the IO dispatcher so the main thread stays free while
                        // the coroutine suspends.
                        withContext(Dispatchers.IO) {
                            U.copyFile(uri, layerFile)
                        }
                        // If the copy produced no file, the import stops quietly after hiding
                        // progress.
                        if (!layerFile.exists()) {
                            AgrohistoryApp.mapTypeDialog?.setProgressVisibility(View.GONE, null)
                            return@launch
                        }
                        // Returns null for an unparseable file, and also when the current map is
                        // not a GoogleMap.
                        val layer = loadCustomMapLayer(layerFile)

                        AgrohistoryApp.mapTypeDialog?.setProgressVisibility(View.VISIBLE, R.string.displaying_layer)
                        // A rejected file is deleted so it does not stay in the layers folder
                        // without a database record.
                        if (layer == null) {
                            val error = AgrohistoryApp.getStringRes(R.string.layer_file_bad)
                            Log.i(TAG, error)
                            Alerts.showErrorInfoMessage(error, AgrohistoryApp.mainActivity)
                            layerFile.delete()
                            AgrohistoryApp.mapTypeDialog?.setProgressVisibility(View.GONE, null)
                            return@launch
                        }
                        // Only KmlLayer and GeoJsonLayer are attached. Any other Layer subtype
                        // deletes the file and stops before anything is saved.
                        when (layer) {
                            is KmlLayer -> layer.addLayerToMap()
                            is GeoJsonLayer -> layer.addLayerToMap()
                            else -> {
                                layerFile.delete()
                                AgrohistoryApp.mapTypeDialog?.setProgressVisibility(View.GONE, null)
                                return@launch
                            }
                        }
                        // The toast is skipped when there is no main activity.
                        if (AgrohistoryApp.mainActivity != null)
                            Toast.makeText(AgrohistoryApp.mainActivity, R.string.layer_added, Toast.LENGTH_LONG).show()

                        // Save custom map layer into DB
                        val newLayer = CustomMapLayer(layerFile.absolutePath, AgrohistoryApp.currentUser.userId, layerFile.nameWithoutExtension,
                            (System.currentTimeMillis() / 1000).toInt(), if (layer is KmlLayer) 0 else 1)

                        // The record above stores the time in whole seconds as an Int. Its type
                        // code is 0 for KML and 1 for GeoJSON, the same codes addCustomLayerButton
                        // reads to pick the icon.
                        Log.i(TAG, "New custom layer added from ${newLayer.path}")
                        val db = AppDb.getInstance()
                        // Runs on the main dispatcher, after the layer is already on the map.
                        db.DAO().insertCustomMapLayer(newLayer)
                        // Store it in map manager
                        AgrohistoryApp.mapManager.addLayer(layer,newLayer)

                        // Adds a checkbox only if the dialog is still open; otherwise the layer
                        // appears the next time the dialog is built.
                        AgrohistoryApp.mapTypeDialog?.addCustomLayerButton(newLayer)
                    } catch (e: FileNotFoundException) {
                        e.printStackTrace()
                        FirebaseCrashlytics.getInstance().recordException(e)
                        e.message?.let { Log.e(TAG, it) }
                        Alerts.showErrorInfoMessage(e.message, AgrohistoryApp.mainActivity)
                    } catch (e: IOException) {
                        e.printStackTrace()
                        FirebaseCrashlytics.getInstance().recordException(e)
                        val message = AgrohistoryApp.getStringRes(R.string.layer_file_io_error, e.message)
                        Log.e(TAG, message)
                        Alerts.showErrorInfoMessage(message, AgrohistoryApp.mainActivity)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        FirebaseCrashlytics.getInstance().recordException(e)
                        val message = AgrohistoryApp.getStringRes(R.string.layer_error_unknown, e.message)
                        Log.e(TAG, message)
                        Alerts.showErrorInfoMessage(message, AgrohistoryApp.mainActivity)
                    }
                    // Reached after success and after any caught exception. The early returns hide
                    // the progress row themselves.
                    AgrohistoryApp.mapTypeDialog?.setProgressVisibility(View.GONE, null)
                }
            }
        }
    }

    /**
     * Builds a toggle for one stored custom layer and places it just before the add button. The
     * button is removed from flowLayers, the checkbox is added, and the button is added again, so
     * the button always stays last. It is called from init for each saved layer and from the
     * picker after an import.
     */
    fun addCustomLayerButton(layerInfo: CustomMapLayer) {
        Log.i(TAG, "Custom layer ${layerInfo.name} at ${layerInfo.path}")
        // Add a CheckBox for custom map layer
        binding.flowLayers.removeView(binding.btnLayerCustom)
        // Uses the main activity as the checkbox's context.
        val cb = CheckBox(AgrohistoryApp.mainActivity)
        // A generated id gives the new view a unique identity inside the constraint layout and
        // flowLayers.
        cb.id = View.generateViewId()
        val params = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.topMargin = U.dp2px(16f).toInt()
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        cb.layoutParams = params

        // Removing the button drawable hides the check square. The type icon is drawn above the
        // text as the top compound drawable.
        cb.buttonDrawable = null
        // Type 0 (KML) gets the kml icon; every other type gets the json icon.
        if (layerInfo.type == 0)
            cb.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.kml,0,0)
        else
            cb.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.json,0,0)
        cb.gravity = Gravity.CENTER

        var name = layerInfo.name
        // A 20-character name keeps its first 15 characters plus an ellipsis, so 16 characters are
        // shown. Names of 15 characters or fewer are left unchanged.
        if (name.length > 15) {
            name = name.substring(0, 15) + "…"
        }
        cb.text = name
        cb.setTextColor(AgrohistoryApp.getColorStateListRes(R.color.drawer_item_icon))
        // The initial state comes from user settings keyed by the file path, defaulting to false.
        // It is set before the listener, so it does not trigger a layer load.
        cb.isChecked = AgrohistoryApp.currentUser.getSettingsItem(layerInfo.path, false)
        // Checking reloads the file from disk and hands the result to the map manager. Unchecking
        // removes the layer by its record.
        cb.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                MainScope().launch(Dispatchers.Main) {
                    // The progress row stays visible while loadCustomMapLayer suspends.
                    setProgressVisibility(View.VISIBLE, R.string.displaying_layer)
                    val layerFile = File(layerInfo.path)
                    AgrohistoryApp.mapManager.addLayer(MapTypeDialog.loadCustomMapLayer(layerFile), layerInfo)
                    setProgressVisibility(View.GONE, null)
                }
            } else {
                AgrohistoryApp.mapManager.removeLayer(layerInfo)
            }
        }
        // A long press offers a delete action. It removes the layer from the map, deletes the
        // file, deletes the database row and removes the view.
        cb.setOnLongClickListener { v ->
            // Can be removed from there
            val popup = PopupMenu(AgrohistoryApp.context, v)
            popup.menuInflater.inflate(R.menu.custom_layer_actions, popup.menu)
            popup.setOnMenuItemClickListener { item: MenuItem ->
                if (item.itemId == R.id.custom_layer_delete) {
                    // Remove layer from map
                    AgrohistoryApp.mapManager.removeLayer(layerInfo)
                    // Delete layer file
                    File(layerInfo.path).delete()
                    // Remove layer from DB
                    AppDb.getInstance().DAO().deleteCustomMapLayer(layerInfo)
                    // Remove from UI
                    binding.flowLayers.removeView(v)
                    // The view was added both to the root layout and to flowLayers, so it must be
                    // removed from both.
                    val viewGroup = window?.decorView as ViewGroup
                    viewGroup.findViewById<ConstraintLayout>(R.id.mapTypeDialogRootLayout).
                        removeView(v)
                }
                // Returns true for every item, so each menu click counts as handled.
                true
            }
            popup.show()
            // Consuming the long press keeps the following click from toggling the checkbox.
            true
        }
        // The checkbox must be a child of the root ConstraintLayout before flowLayers can arrange
        // it.
        val viewGroup = window?.decorView as ViewGroup
        viewGroup.findViewById<ConstraintLayout>(R.id.mapTypeDialogRootLayout).addView(cb)

        binding.flowLayers.addView(cb)
        // Adding the button again puts it after every custom-layer checkbox.
        binding.flowLayers.addView(binding.btnLayerCustom)
    }

    override fun show() {
        super.show()
        // The global is set only after the window is shown, so background imports update only a
        // dialog that is actually visible.
        AgrohistoryApp.mapTypeDialog = this
    }

    override fun dismiss() {
        // The global is cleared first, so a picker result that arrives later finds null and skips
        // all dialog updates.
        AgrohistoryApp.mapTypeDialog = null
        super.dismiss()
    }

    fun setProgressVisibility(visibility: Int, text: Int?) {
        // The label text changes only when the row is being shown with a resource id. Hiding
        // leaves the last text in place for the next time.
        if ((visibility == View.VISIBLE) && (text != null))
            binding.tvLoadingLayer.text = AgrohistoryApp.getStringRes(text)

        // The progress bar and its label always share one visibility.
        binding.pbLoadingLayer.visibility = visibility
        binding.tvLoadingLayer.visibility = visibility
    }

    /**
     * Only 0 (Google) and 1 (Mapbox) replace the manager. The old manager's map fragment is read
     * first, because the new manager is built with null and knows no fragment.
     */
    private fun applyMapSource(mapSource: Int) {
        val mm = AgrohistoryApp.mapManager
        val oldProvider = mm.mapFragment
        // Set new MapManager according to desired Map source
        when (mapSource) {
            0-> AgrohistoryApp.mapManager = GoogleMapManager(null)
            1-> AgrohistoryApp.mapManager = MapboxMapManager(null)
        }
        // Set new MapManager as current one in MapFragment
        oldProvider.get()?.setMapManager(AgrohistoryApp.mapManager)
        // Store a map source.
        AgrohistoryApp.prefs.edit().putInt("map_source", mapSource).apply()
        // Show button for custom layers only for Google Maps
        binding.btnLayerCustom.visibility = if (mapSource == 0) View.VISIBLE else View.GONE
    }

    /**
     * The codes follow the radio buttons in init: 0 standard, 1 satellite, 2 terrain, 3 hybrid.
     * The preference is saved even when the provider has been collected.
     */
    private fun applyMapType(map: WeakReference<MapProvider>, mapType: Int) {
        var m = map.get()
        if (m != null) m.setMapType(mapType)
        AgrohistoryApp.prefs.edit().putInt("map_type", mapType).apply()
    }

    companion object {
        val TAG: String = MapTypeDialog::class.java.simpleName

        /**
         * Compared with the count of the user's stored layers before the picker opens. With 6
         * layers already saved, a seventh add shows the too-many-layers toast.
         */
        const val MAX_CUSTOM_LAYERS = 6

        // Create Google Maps KmlLayer.
        internal fun createKmlLayer(stream: InputStream): KmlLayer? {
            // Works only when the current map object is a GoogleMap; any other map yields null.
            val thisRef = AgrohistoryApp.mapManager.map?.get()?.map
            if (thisRef != null && thisRef is GoogleMap)
                // The KmlLayer constructor parses the stream, so bad XML surfaces here as an
                // exception.
                return KmlLayer(thisRef, stream, AgrohistoryApp.context)
            return null
        }

        // To be called within coroutine only, to distinguish KML file.
        private suspend fun tryKml(stream: InputStream) = withContext(Dispatchers.IO) {
            try {
                createKmlLayer(stream)
            } catch (e: XmlPullParserException) {
                null
            }
        }

        // To be called within coroutine only, to distinguish GeoJSON file.
        private suspend fun tryGeojson(stream: InputStream): GeoJsonLayer? {
            val stringBuilder = StringBuilder()
            withContext(Dispatchers.IO) {
                // use closes the stream, which is the second stream opened by loadCustomMapLayer.
                BufferedReader(InputStreamReader(stream)).use { br ->
                    var line: String?
                    while (br.readLine().also { line = it } != null) {
                        // readLine drops line terminators. Joining the lines directly still
                        // parses, because line breaks in JSON can only appear as whitespace
                        // between tokens.
                        stringBuilder.append(line)
                    }
                }
            }
            // Parsing and layer construction run on the Default dispatcher.
            return withContext(Dispatchers.Default) {
                try {
                    val layerGeoJson = JSONObject(stringBuilder.toString())
                    val thisRef = AgrohistoryApp.mapManager.map?.get()?.map
                    if (thisRef != null && thisRef is GoogleMap)
                        GeoJsonLayer(thisRef, layerGeoJson)
                    else null
                } catch (e: JSONException) {
                    null
                }
            }
        }

        // Create single Google Maps layer from local file, doesn't attach it to current map.
        // Layer can be KmlLayer, GeoJsonLayer, etc.
        // Return Layer or null if file isn't found or it's bad.
        // To be called within coroutine only.
        suspend fun loadCustomMapLayer(file: File): Layer? {
            // A missing file returns null without a toast or a crash report.
            if (!file.exists()) return null
            try {
                // KML is tried first. use closes this stream whether or not parsing succeeds.
                val layerKml = FileInputStream(file).use { tryKml(it) }
                // The first stream has already been consumed and closed, so GeoJSON needs a
                // freshly opened one.
                return if (layerKml == null) tryGeojson(FileInputStream(file)) else layerKml
            } catch (e: Exception) {
                e.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(e)
                // Toasts need the main thread. The callers in this file all run this function from
                // main-dispatcher coroutines.
                Toast.makeText(AgrohistoryApp.mainActivity, e.localizedMessage, Toast.LENGTH_LONG).show()
            }
            return null
        }

        // Create single Google Maps layer from local file, doesn't attach it to current map. Async version.
        // Layer can be KmlLayer, GeoJsonLayer, etc.
        // If file doesn't exist or it's bad, returns null future result.
        fun loadCustomMapLayerAsync(file: File): CompletableFuture<Layer?> {
            // MainScope runs the coroutine on the main dispatcher. The future completes with null
            // for a missing or bad file and with the Layer otherwise.
            return MainScope().future {
                loadCustomMapLayer(file)
            }
        }
    }

    /**
     * Order matters: the binding is inflated and set as content before any control is read.
     * addCustomLayerButton needs the window's decor view, which exists after setContentView.
     * show() comes last.
     */
    init {
        // The dialog can be closed with back or with a touch outside the window.
        setCancelable(true)
        setCanceledOnTouchOutside(true)

        binding = FragmentMapTypeDialogBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Create correct visibility of elements.
        // Deal with Map source
        binding.tvMapSource.visibility = if (withMapSource) View.VISIBLE else View.GONE
        binding.rbMapSourceGoogle.visibility = if (withMapSource) View.VISIBLE else View.GONE
        // With no saved "map_source", the default 0 checks Google.
        binding.rbMapSourceGoogle.isChecked = AgrohistoryApp.prefs.getInt("map_source", 0) == 0
        binding.rbMapSourceGoogle.setOnClickListener { applyMapSource(0) }

        binding.rbMapSourceMapbox.visibility = if (withMapSource) View.VISIBLE else View.GONE
        binding.rbMapSourceMapbox.isChecked = AgrohistoryApp.prefs.getInt("map_source", 0) == 1
        binding.rbMapSourceMapbox.setOnClickListener { applyMapSource(1) }

        // With no saved "map_type", the default 0 checks the standard map.
        val mapTypeIndex = AgrohistoryApp.prefs.getInt("map_type", 0)
        binding.rbMapStandard.isChecked = (mapTypeIndex == 0)
        binding.rbMapStandard.setOnClickListener {
            applyMapType(map, 0)
        }
        binding.rbMapSatellite.isChecked = (mapTypeIndex == 1)
        binding.rbMapSatellite.setOnClickListener {
            applyMapType(map, 1)
        }
        binding.rbMapTerrain.isChecked = (mapTypeIndex == 2)
        binding.rbMapTerrain.setOnClickListener {
            applyMapType(map, 2)
        }
        binding.rbMapHybrid.isChecked = (mapTypeIndex == 3)
        binding.rbMapHybrid.setOnClickListener {
            applyMapType(map, 3)
        }
        binding.cbLayerCropfields.visibility = if (!AgrohistoryApp.isGardening) View.VISIBLE else View.GONE
        // The initial state reflects what the manager currently shows, not the stored setting.
        // Setting it before the listener avoids adding the layer again.
        binding.cbLayerCropfields.isChecked = AgrohistoryApp.mapManager.hasLayer(Mapsurface.Type.MAP_LAYER_FIELD)
        // The names layer follows both checkboxes. Turning fields off removes names even while
        // cbFieldNames stays checked, so its stored preference is kept. The names checkbox is
        // enabled only while fields are shown.
        binding.cbLayerCropfields.setOnCheckedChangeListener { _, isChecked ->
            AgrohistoryApp.currentUser.setSettingsItem("show_field", isChecked)
            if (isChecked)
                AgrohistoryApp.mapManager.addLayer(Mapsurface.Type.MAP_LAYER_FIELD,
                    AgrohistoryApp.mapManager.fieldsColorVisibility,
                    AgrohistoryApp.mapManager.surroundingsStartZoom)
            else
                AgrohistoryApp.mapManager.removeLayer(Mapsurface.Type.MAP_LAYER_FIELD)

            if (isChecked && binding.cbFieldNames.isChecked)
                AgrohistoryApp.mapManager.addLayer(Mapsurface.Type.MAP_LAYER_FIELD_NAMES)
            else
                AgrohistoryApp.mapManager.removeLayer(Mapsurface.Type.MAP_LAYER_FIELD_NAMES)

            binding.cbFieldNames.isEnabled = isChecked
        }

        // Controls for excerpts from cadaster cards
        binding.cbLayerCadaster.visibility = if (!AgrohistoryApp.isGardening) View.VISIBLE else View.GONE
        // Unlike the field layer, the cadaster checkbox starts from the stored setting rather than
        // from the manager's current layers.
        binding.cbLayerCadaster.isChecked = AgrohistoryApp.currentUser.getSettingsItem("show_cadaster", false)
        binding.cbLayerCadaster.setOnCheckedChangeListener { _, isChecked ->
            AgrohistoryApp.currentUser.setSettingsItem("show_cadaster", isChecked)
            // Layer changes run in the activity's lifecycle coroutine on the main dispatcher. The
            // names checkbox is enabled or disabled immediately, before that coroutine runs.
            activity.lifecycleScope.launch(Dispatchers.Main) {
                if (isChecked)
                    AgrohistoryApp.mapManager.addLayer(Mapsurface.Type.MAP_LAYER_CADASTER)
                else
                    AgrohistoryApp.mapManager.removeLayer(Mapsurface.Type.MAP_LAYER_CADASTER)

                if (isChecked && binding.cbCadasterNames.isChecked)
                    AgrohistoryApp.mapManager.addLayer(Mapsurface.Type.MAP_LAYER_CADASTER_NAMES)
                else
                    AgrohistoryApp.mapManager.removeLayer(Mapsurface.Type.MAP_LAYER_CADASTER_NAMES)
            }
            binding.cbCadasterNames.isEnabled = isChecked
        }

        binding.cbLayerGeotiff.visibility = if (!AgrohistoryApp.isGardening) View.VISIBLE else View.GONE
        binding.cbLayerGeotiff.isChecked = AgrohistoryApp.mapManager.hasLayer(Mapsurface.Type.MAP_LAYER_GEOTIFF)
        // GeoTIFF and Aho are mutually exclusive. If Aho is on and GeoTIFF is checked, unchecking
        // Aho fires its listener, which removes the Aho layer, and then the GeoTIFF layer is
        // added.
        binding.cbLayerGeotiff.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                binding.cbLayerAho.isChecked = false
                AgrohistoryApp.mapManager.addLayer(Mapsurface.Type.MAP_LAYER_GEOTIFF)
            } else {
                AgrohistoryApp.mapManager.removeLayer(Mapsurface.Type.MAP_LAYER_GEOTIFF)
            }
        }

        binding.cbLayerAho.visibility = if (!AgrohistoryApp.isGardening) View.VISIBLE else View.GONE
        binding.cbLayerAho.isChecked = AgrohistoryApp.mapManager.hasLayer(Mapsurface.Type.MAP_LAYER_GEOTIFF_AHO)
        binding.cbLayerAho.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // This mirrors the GeoTIFF listener, so at most one of the two layers is requested
                // at a time.
                binding.cbLayerGeotiff.isChecked = false
                AgrohistoryApp.mapManager.addLayer(Mapsurface.Type.MAP_LAYER_GEOTIFF_AHO)
            } else {
                AgrohistoryApp.mapManager.removeLayer(Mapsurface.Type.MAP_LAYER_GEOTIFF_AHO)
            }
        }

        // Gardening-mode controls appear only when isGardening is true; the crop, cadaster and
        // GeoTIFF controls appear only when it is false.
        binding.cbLayerGardeningFields.visibility = if (AgrohistoryApp.isGardening) View.VISIBLE else View.GONE
        binding.cbLayerGardeningFields.isChecked = AgrohistoryApp.mapManager.hasLayer(Mapsurface.Type.MAP_LAYER_GARDENING_FIELD)
        binding.cbLayerGardeningFields.setOnCheckedChangeListener { _, isChecked ->
            AgrohistoryApp.currentUser.setSettingsItem("show_gardening_field", isChecked)
            if (isChecked)
                AgrohistoryApp.mapManager.addLayer(Mapsurface.Type.MAP_LAYER_GARDENING_FIELD)
            else
                AgrohistoryApp.mapManager.removeLayer(Mapsurface.Type.MAP_LAYER_GARDENING_FIELD)

            if (isChecked && binding.cbGardeningFieldNames.isChecked)
                AgrohistoryApp.mapManager.addLayer(Mapsurface.Type.MAP_LAYER_GARDENING_FIELD_NAMES)
            else
                AgrohistoryApp.mapManager.removeLayer(Mapsurface.Type.MAP_LAYER_GARDENING_FIELD_NAMES)

            binding.cbGardeningFieldNames.isEnabled = isChecked
        }

        binding.cbLayerGardeningSections.visibility = if (AgrohistoryApp.isGardening) View.VISIBLE else View.GONE
        binding.cbLayerGardeningSections.isChecked = AgrohistoryApp.mapManager.hasLayer(Mapsurface.Type.MAP_LAYER_GARDENING_SECTION)
        binding.cbLayerGardeningSections.setOnCheckedChangeListener { _, isChecked ->
            AgrohistoryApp.currentUser.setSettingsItem("show_gardening_section", isChecked)
            if (isChecked)
                AgrohistoryApp.mapManager.addLayer(Mapsurface.Type.MAP_LAYER_GARDENING_SECTION)
            else
                AgrohistoryApp.mapManager.removeLayer(Mapsurface.Type.MAP_LAYER_GARDENING_SECTION)

            if (isChecked && binding.cbGardeningSectionNames.isChecked)
                AgrohistoryApp.mapManager.addLayer(Mapsurface.Type.MAP_LAYER_GARDENING_SECTION_NAMES)
            else
                AgrohistoryApp.mapManager.removeLayer(Mapsurface.Type.MAP_LAYER_GARDENING_SECTION_NAMES)

            binding.cbGardeningSectionNames.isEnabled = isChecked
        }

        // Make visible GARDENER's controls for Rows layers, but deal with labels later
        binding.cbLayerGardeningRows.visibility = if (AgrohistoryApp.isGardening) View.VISIBLE else View.GONE
        binding.cbLayerGardeningRows.isChecked = AgrohistoryApp.mapManager.hasLayer(Mapsurface.Type.MAP_LAYER_GARDENING_ROW)
        // Unlike fields and sections, this listener does not enable or disable the row-names
        // checkbox, which stays hidden.
        binding.cbLayerGardeningRows.setOnCheckedChangeListener { _, isChecked ->
            AgrohistoryApp.currentUser.setSettingsItem("show_gardening_row", isChecked)
            if (isChecked)
                AgrohistoryApp.mapManager.addLayer(Mapsurface.Type.MAP_LAYER_GARDENING_ROW)
            else
                AgrohistoryApp.mapManager.removeLayer(Mapsurface.Type.MAP_LAYER_GARDENING_ROW)

            if (isChecked && binding.cbGardeningRowNames.isChecked)
                AgrohistoryApp.mapManager.addLayer(Mapsurface.Type.MAP_LAYER_GARDENING_ROW_NAMES)
            else
                AgrohistoryApp.mapManager.removeLayer(Mapsurface.Type.MAP_LAYER_GARDENING_ROW_NAMES)
        }

        // Controls for field names labels
        binding.cbFieldNames.visibility = if (!AgrohistoryApp.isGardening) View.VISIBLE else View.GONE
        // Field names default to shown. The checkbox is enabled only if the fields layer was on
        // when the dialog opened.
        binding.cbFieldNames.isChecked = AgrohistoryApp.currentUser.getSettingsItem(
            "show_field_names", true)
        binding.cbFieldNames.isEnabled = binding.cbLayerCropfields.isChecked
        // Each names toggle saves the setting, adds or removes the labels layer and then asks the
        // manager to refresh field names.
        binding.cbFieldNames.setOnCheckedChangeListener { _, isChecked ->
            AgrohistoryApp.currentUser.setSettingsItem("show_field_names", isChecked)
            if (isChecked)
                AgrohistoryApp.mapManager.addLayer(Mapsurface.Type.MAP_LAYER_FIELD_NAMES)
            else
                AgrohistoryApp.mapManager.removeLayer(Mapsurface.Type.MAP_LAYER_FIELD_NAMES)

            AgrohistoryApp.mapManager.updateFieldNames()
        }
        binding.cbCadasterNames.visibility = if (!AgrohistoryApp.isGardening) View.VISIBLE else View.GONE
        binding.cbCadasterNames.isChecked = AgrohistoryApp.currentUser.getSettingsItem(
            "show_cadaster_names", false)
        binding.cbCadasterNames.isEnabled = binding.cbLayerCadaster.isChecked
        binding.cbCadasterNames.setOnCheckedChangeListener { _, isChecked ->
            AgrohistoryApp.currentUser.setSettingsItem("show_cadaster_names", isChecked)
            if (isChecked)
                AgrohistoryApp.mapManager.addLayer(Mapsurface.Type.MAP_LAYER_CADASTER_NAMES)
            else
                AgrohistoryApp.mapManager.removeLayer(Mapsurface.Type.MAP_LAYER_CADASTER_NAMES)

            AgrohistoryApp.mapManager.updateFieldNames()
        }

        // Controls for GARDENER's field names labels
        binding.cbGardeningFieldNames.visibility = if (AgrohistoryApp.isGardening) View.VISIBLE else View.GONE
        binding.cbGardeningFieldNames.isChecked = AgrohistoryApp.currentUser.getSettingsItem(
            "show_gardening_field_names", false)
        binding.cbGardeningFieldNames.isEnabled = binding.cbLayerGardeningFields.isChecked
        binding.cbGardeningFieldNames.setOnCheckedChangeListener { _, isChecked ->
            AgrohistoryApp.currentUser.setSettingsItem("show_gardening_field_names", isChecked)
            if (isChecked)
                AgrohistoryApp.mapManager.addLayer(Mapsurface.Type.MAP_LAYER_GARDENING_FIELD_NAMES)
            else
                AgrohistoryApp.mapManager.removeLayer(Mapsurface.Type.MAP_LAYER_GARDENING_FIELD_NAMES)

            AgrohistoryApp.mapManager.updateFieldNames()
        }

        // Controls for GARDENER's field SECTION names labels
        binding.cbGardeningSectionNames.visibility = if (AgrohistoryApp.isGardening) View.VISIBLE else View.GONE
        binding.cbGardeningSectionNames.isChecked = AgrohistoryApp.currentUser.getSettingsItem(
            "show_gardening_section_names", true)
        binding.cbGardeningSectionNames.isEnabled = binding.cbLayerGardeningSections.isChecked
        binding.cbGardeningSectionNames.setOnCheckedChangeListener { _, isChecked ->
            AgrohistoryApp.currentUser.setSettingsItem("show_gardening_section_names", isChecked)
            if (isChecked)
                AgrohistoryApp.mapManager.addLayer(Mapsurface.Type.MAP_LAYER_GARDENING_SECTION_NAMES)
            else
                AgrohistoryApp.mapManager.removeLayer(Mapsurface.Type.MAP_LAYER_GARDENING_SECTION_NAMES)

            AgrohistoryApp.mapManager.updateFieldNames()
        }

        // Controls for GARDENER's field ROW names labels. NOTE: behind the screen (view.gone)
        binding.cbGardeningRowNames.visibility = View.GONE
        // The row-names checkbox is hidden but still reads and writes its setting, so the stored
        // value survives.
        binding.cbGardeningRowNames.isChecked = AgrohistoryApp.currentUser.getSettingsItem(
            "show_gardening_row_names", false)
        binding.cbGardeningRowNames.isEnabled = binding.cbLayerGardeningRows.isChecked
        binding.cbGardeningRowNames.setOnCheckedChangeListener { _, isChecked ->
            AgrohistoryApp.currentUser.setSettingsItem("show_gardening_row_names", isChecked)
            if (isChecked)
                AgrohistoryApp.mapManager.addLayer(Mapsurface.Type.MAP_LAYER_GARDENING_ROW_NAMES)
            else
                AgrohistoryApp.mapManager.removeLayer(Mapsurface.Type.MAP_LAYER_GARDENING_ROW_NAMES)

            AgrohistoryApp.mapManager.updateFieldNames()
        }

        // Button to add custom layer (KML or GeoJSON) from file
        // Disable Custom Map layer functionality if active map type is Mapbox (not Google)
        binding.btnLayerCustom.visibility = if (map.get() is GoogleMapProvider) View.VISIBLE else View.GONE
        // Counts the user's stored layers on each click. The launch input has the shape
        // GetContentWithChooser takes: any MIME type and a chooser title.
        binding.btnLayerCustom.setOnClickListener {
            // Allow only limited number of custom layers
            val db = AppDb.getInstance()
            val customLayers = db.DAO().loadCustomMapLayers(AgrohistoryApp.currentUser.userId)
            if (customLayers.size < MAX_CUSTOM_LAYERS)
                AgrohistoryApp.mainActivity?.customLayerFilePicker?.launch(Pair("*/*", AgrohistoryApp.getStringRes(R.string.choose_custom_layer_file)))
            else
                Toast.makeText(AgrohistoryApp.mainActivity, R.string.too_many_layers, Toast.LENGTH_LONG).show()
        }

        // Full screen width in portrait, 40% of it in landscape
        val lp = this.window
        // Window size is applied only when a window exists. In landscape, the width is screenWidth
        // / 2.5 rounded, for example 2400 px gives 960 px.
        if (lp != null) {
            if (!AgrohistoryApp.isLandscape())
                lp.setLayout(AgrohistoryApp.screenWidth, WindowManager.LayoutParams.WRAP_CONTENT)
            else
                lp.setLayout((AgrohistoryApp.screenWidth / 2.5f).roundToInt(),
                    WindowManager.LayoutParams.WRAP_CONTENT)
        }

        // Dirty hack: align layer checkboxes exactly under the map type buttons
        setOnShowListener {
            // Runs once the dialog is shown, after measurement, so the radio buttons' left and
            // width are known and can be copied.
            binding.cbLayerCropfields.left = binding.rbMapStandard.left
            binding.cbLayerCropfields.width = binding.rbMapStandard.width
            binding.cbLayerGeotiff.left = binding.rbMapSatellite.left
            binding.cbLayerGeotiff.width = binding.rbMapSatellite.width
        }

        // Load and add custom map layers, if we have different then standard ones.
        // NOTE: custom layers are implemented for Google Maps only. See above.
        if (map.get() is GoogleMapProvider) {
            // Stored custom layers get checkboxes only when the map is a Google provider, matching
            // the add button's visibility.
            val db = AppDb.getInstance()
            val customLayers = db.DAO().loadCustomMapLayers(AgrohistoryApp.currentUser.userId)
            Log.i(TAG, "${customLayers.size} custom layers found")
            for (layer in customLayers)
                addCustomLayerButton(layer)
        }

        // Showing from init means constructing the dialog also displays it and registers it as
        // AgrohistoryApp.mapTypeDialog.
        show()
    }
}
