/*
 * Hosts a Mapbox map view in a fragment and hands it out once it is usable. The view binding is
 * inflated in onCreateView. onViewCreated then loads the style picked by the stored "map_type"
 * preference. Only when that style finishes loading is the map wrapped in a MapboxMapProvider and
 * passed to onMapLoaded, so the callback must be assigned before then. onDestroyView drops the
 * binding.
 */
package ru.beltarel.agrohistory.frg.map.engine.mapbox

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.style
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.databinding.FragmentMapboxMapBinding
import ru.beltarel.agrohistory.frg.map.engine.MapProvider
import ru.beltarel.agrohistory.frg.map.engine.MapViewProvider

class MapboxMapFragment : Fragment(), MapViewProvider{
    private var _binding: FragmentMapboxMapBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding get() = _binding!!

    override var onMapLoaded: ((MapProvider) -> Unit)? = null
    override fun getFragment() = this

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentMapboxMapBinding.inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val mapView = binding.mapboxMap
        val mapboxMap = mapView.getMapboxMap()

        val mapType = AgrohistoryApp.prefs.getInt("map_type", 0)
        val mapStyle = MapboxMapProvider.mapTypeToMapboxStyle(mapType)
        val style = style(styleUri = mapStyle) {

        }

        mapboxMap.loadStyle(style, Style.OnStyleLoaded {
            onMapLoaded?.invoke(MapboxMapProvider(
                mapboxMap,
                mapView
            ))
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
