/*
 * Puts one marker for each fitoanalysis at the centre of its polygon and builds each marker's info
 * window on demand. show() fills the "Fitans" markers collection, sets the info-window click to
 * open the analysis form, and installs a view provider that reloads the analysis from the database
 * by marker id every time a window is built. The detailedView flag decides whether a window shows
 * only the state line or also scale, plants, stalks, depth and the disease, weed and vermin
 * counts. hide() and clearData() clear the collection, and the surface draws no polygons.
 */
package ru.beltarel.agrohistory.frg.map.mapsurface

import android.view.LayoutInflater
import android.view.View
import androidx.core.graphics.drawable.toBitmap
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor
import java.lang.ref.WeakReference
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.databinding.FitanInfoWindowBinding
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.frg.fitoanalyze.FitAnAddFragment
import ru.beltarel.agrohistory.frg.map.engine.MapManager
import ru.beltarel.agrohistory.frg.map.engine.MapPolygonOptions
import ru.beltarel.agrohistory.frg.map.engine.MapProvider
import ru.beltarel.agrohistory.frg.map.engine.MarkersCollection
import ru.beltarel.agrohistory.obj.FitanLite
import ru.beltarel.agrohistory.obj.Fitoanalyze
import ru.beltarel.agrohistory.obj.GeoCoord
import ru.beltarel.agrohistory.util.ImageUtil
import ru.beltarel.agrohistory.util.U

/**
 * fitoanalyzes is kept for the surface's lifetime and read on every show(); isDetailedView only
 * sets the starting value of detailedView.
 */
class MapsurfaceFitans(manager: MapManager, map: WeakReference<MapProvider>, private val fitoanalyzes: List<FitanLite>, isDetailedView: Boolean) : Mapsurface(manager, map) {
    companion object {
        const val Z_INDEX = 70F
    }

    /**
     * Taken once in init from the map provider under the name "Fitans"; init dereferences the weak
     * reference with !!, so the map must still exist when the surface is constructed.
     */
    private val markersCollection: MarkersCollection

    var detailedView: Boolean = isDetailedView
        set(value) {
            field = value
            // The view provider reads detailedView when it builds a window, so invalidating makes
            // the windows pick up the new level of detail.
            markersCollection.invalidateInfoWindow()
        }

    init {
        markersCollection = map.get()!!.getMarkersCollection("Fitans")
    }

    override fun clearData() {
        super.clearData()
        // A failure while clearing is recorded to Crashlytics and swallowed, so hide() still
        // finishes after clearData().
        try {
            markersCollection.clear()
        } catch (e: java.lang.Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            e.printStackTrace()
        }
    }

    override fun hide() {
        super.hide()

        // Markers are cleared on hide because show() adds them again from fitoanalyzes.
        clearData()
    }

    override fun show() {
        valid = true
        super.show()

        for (f in fitoanalyzes) {
            val shape = f.coordinates
            shape?.let {
                // Analyses with null or empty coordinates get no marker.
                if (it.isNotEmpty()) {
                    val position = U.getCenterOfPolygon(it.toList())

                    // The marker id is the fitanId; the click listener and the view provider both
                    // use it to load the analysis, and BOTTOM anchoring puts the icon's lower edge
                    // on the polygon centre.
                    markersCollection.addMarker(markersCollection.createMarkerOptions()
                            .icon(AgrohistoryApp.getDrawableRes(R.drawable.marker_map_icon)!!.toBitmap())
                            .position(position)
                            .anchor(IconAnchor.BOTTOM)
                            .id(f.fitanId))
                }
            }
        }

        // The listener receives the marker id; if loadFitan finds no analysis for it, nothing
        // opens.
        markersCollection.setOnInfoWindowClickListener {
            AppDb.getInstance().DAO().loadFitan(it)?.let { fitan ->
                AgrohistoryApp.getMainActivity()?.setCurrentFragment(FitAnAddFragment.newInstance(1, fitan, null, null, false, false), true, null)
            }
        }
        markersCollection.setOnMarkerClickListener(null)


        markersCollection.setInfoWindowViewProvider {
            val fitanId = it.id
            val binding = FitanInfoWindowBinding.inflate(LayoutInflater.from(AgrohistoryApp.context))
            // The binding is inflated first; if the analysis is no longer in the database the
            // provider returns null and no window view is given.
            val fitan = AppDb.getInstance().DAO().loadFitan(fitanId) ?: return@setInfoWindowViewProvider null

            // A thrown exception counts as a failed load, and any failed load shows the
            // fitan_large drawable instead.
            val loadedIcon = try {
                ImageUtil.loadThumbnailIntoImageView(fitan.fitanId, binding.imgFitanInfoIcon, 100, false)
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
            if (!loadedIcon) {
                binding.imgFitanInfoIcon.setImageDrawable(AgrohistoryApp.getDrawableRes(R.drawable.fitan_large))
            }

            binding.tvFitanInfoTitle.text = AgrohistoryApp.getStringRes(R.string.fitan_for_date, fitan.dateString)
            // An analysis with no user gets an empty name in this line.
            binding.tvFitanInfoRevealed.text = AgrohistoryApp.getTextRes(R.string.fitan_marker_revealed, fitan.user?.nameAndSurname() ?: "")

            // Every optional line starts hidden, so a line appears only when the code below finds
            // a value for it.
            binding.tvFitanInfoState.visibility = View.GONE
            binding.tvFitanInfoScale.visibility = View.GONE
            binding.tvFitanInfoPlants.visibility = View.GONE
            binding.tvFitanInfoStalks.visibility = View.GONE
            binding.tvFitanInfoDepth.visibility = View.GONE
            binding.tvFitanInfoDiseases.visibility = View.GONE
            binding.tvFitanInfoWeeds.visibility = View.GONE
            binding.tvFitanInfoVermins.visibility = View.GONE

            val parameters = fitan.getParameters(true)

            // State (fixed id 0) is shown in both modes; a blank value still sets the text but
            // leaves the line hidden.
            Fitoanalyze.getParamByFixedId(parameters, 0)?.let { param ->
                param.getValueToDisplay()?.let { value ->
                    binding.tvFitanInfoState.visibility = if (value.isNotBlank()) View.VISIBLE else View.GONE
                    binding.tvFitanInfoState.text = AgrohistoryApp.getStringRes(R.string.fitan_marker_state, value)
                }
            }
            // Detailed mode adds scale, plants, stalks and depth from fixed ids 4, 27, 29 and 26,
            // each shown only when its value is non-blank.
            if (detailedView) {
                Fitoanalyze.getParamByFixedId(parameters, 4)?.let { param ->
                    param.getValueToDisplay()?.let { value ->
                        binding.tvFitanInfoScale.visibility = if (value.isNotBlank()) View.VISIBLE else View.GONE
                        binding.tvFitanInfoScale.text = AgrohistoryApp.getStringRes(R.string.fitan_marker_scale, value)
                    }
                }
                Fitoanalyze.getParamByFixedId(parameters, 27)?.let { param ->
                    param.getValueToDisplay()?.let { value ->
                        binding.tvFitanInfoPlants.visibility = if (value.isNotBlank()) View.VISIBLE else View.GONE
                        binding.tvFitanInfoPlants.text = AgrohistoryApp.getStringRes(R.string.fitan_marker_plants, value)
                    }
                }
                Fitoanalyze.getParamByFixedId(parameters, 29)?.let { param ->
                    param.getValueToDisplay()?.let { value ->
                        binding.tvFitanInfoStalks.visibility = if (value.isNotBlank()) View.VISIBLE else View.GONE
                        binding.tvFitanInfoStalks.text = AgrohistoryApp.getStringRes(R.string.fitan_marker_stalks, value)
                    }
                }
                Fitoanalyze.getParamByFixedId(parameters, 26)?.let { param ->
                    param.getValueToDisplay()?.let { value ->
                        binding.tvFitanInfoDepth.visibility = if (value.isNotBlank()) View.VISIBLE else View.GONE
                        binding.tvFitanInfoDepth.text = AgrohistoryApp.getStringRes(R.string.fitan_marker_depth, value)
                    }
                }
                // The three counts are always visible in detailed mode, so an analysis with no
                // weeds shows a weed count of 0.
                binding.tvFitanInfoDiseases.visibility = View.VISIBLE
                binding.tvFitanInfoDiseases.text = AgrohistoryApp.getStringRes(R.string.fitan_marker_diseases, fitan.diseases.size)
                binding.tvFitanInfoWeeds.visibility = View.VISIBLE
                binding.tvFitanInfoWeeds.text = AgrohistoryApp.getStringRes(R.string.fitan_marker_weeds, fitan.weeds.size)
                binding.tvFitanInfoVermins.visibility = View.VISIBLE
                binding.tvFitanInfoVermins.text = AgrohistoryApp.getStringRes(R.string.fitan_marker_vermins, fitan.vermin.size)
            }
            return@setInfoWindowViewProvider binding.root
        }
    }

    /**
     * Returning null means this surface contributes markers only, never polygons.
     */
    override fun createPolygonOptions(shape: List<GeoCoord>): MapPolygonOptions? {
        return null
    }

    /**
     * 70 is above the 10 and 12 used by the gardening field and row surfaces.
     */
    override fun getZIndex(): Float {
        return Z_INDEX
    }

}
