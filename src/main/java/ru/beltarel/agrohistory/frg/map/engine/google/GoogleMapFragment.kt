/*
 * Hosts a Google map as a MapViewProvider fragment. It inflates a layout that holds a nested
 * SupportMapFragment and obtains the map asynchronously. Once the map has finished loading, it
 * wraps the map in a GoogleMapProvider and passes that to onMapLoaded. The callback must be
 * assigned before loading completes, or nothing is delivered. The wrapper also reads the info
 * window container from the app-wide map manager and the saved map type from preferences.
 */
package ru.beltarel.agrohistory.frg.map.engine.google

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.SupportMapFragment
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.databinding.FragmentGoogleMapBinding
import ru.beltarel.agrohistory.frg.map.engine.MapProvider
import ru.beltarel.agrohistory.frg.map.engine.MapViewProvider

class GoogleMapFragment() : Fragment(), MapViewProvider {

    private var _binding: FragmentGoogleMapBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; any access outside that span throws.
     */
    private val binding get() = _binding!!

    override fun getFragment() = this

    /**
     * Receives the ready provider only after both getMapAsync and the map-loaded callback have
     * fired.
     */
    override var onMapLoaded: ((mapProvider: MapProvider) -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = FragmentGoogleMapBinding.inflate(inflater)
        return binding.root
    }

    @SuppressLint("PotentialBehaviorOverride")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val mapFragment =
            childFragmentManager.findFragmentById(R.id.googleMap) as SupportMapFragment
        mapFragment.getMapAsync { googleMap ->
            googleMap?.setOnMapLoadedCallback {
                // Requires the app-wide map manager to still hold its map fragment; a cleared
                // reference throws here.
                val infoWindowContainer =
                    AgrohistoryApp.mapManager.mapFragment.get()!!.infoWindowContainer
                val googleMapProvider = GoogleMapProvider(googleMap, infoWindowContainer)
                // Uses map type 0 when no preference has been stored.
                googleMapProvider.setMapType(AgrohistoryApp.prefs.getInt("map_type", 0))
                onMapLoaded?.invoke(googleMapProvider)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view hierarchy is not kept alive while the fragment
        // itself survives.
        _binding = null
    }
}
