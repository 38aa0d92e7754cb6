/*
 * Hosts the osmdroid map view in a fragment and hands an OsmMapProvider built around it to the
 * onMapLoaded callback. The provider is created in onViewCreated and receives the fragment's
 * resume, pause and detach calls. It is dropped together with the view, so between onDestroyView
 * and the next onViewCreated these forwarded calls do nothing.
 */
package ru.beltarel.agrohistory.frg.map.engine.osm

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import ru.beltarel.agrohistory.databinding.FragmentOsmMapBinding
import ru.beltarel.agrohistory.frg.map.engine.MapProvider
import ru.beltarel.agrohistory.frg.map.engine.MapViewProvider

class OsmMapFragment : Fragment(), MapViewProvider {
    private var _binding: FragmentOsmMapBinding? = null
    override var onMapLoaded: ((MapProvider) -> Unit)? = null
    private var osmMapProvider: OsmMapProvider? = null

    /**
     * Valid only between onCreateView and onDestroyView; reading it at any other time throws.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentOsmMapBinding.inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        osmMapProvider = OsmMapProvider(binding.osmMap)
        // The callback runs on a later main-thread pass, not inside onViewCreated; if
        // onDestroyView has cleared the provider by then, it does not run.
        Handler(Looper.getMainLooper()).post {
            osmMapProvider?.let { onMapLoaded?.invoke(it) }
        }
    }

    override fun onResume() {
        super.onResume()
        osmMapProvider?.onResume()
    }

    override fun onPause() {
        super.onPause()
        osmMapProvider?.onPause()
    }

    override fun onDetach() {
        super.onDetach()
        osmMapProvider?.onDetach()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
        // The provider is detached here as well as in onDetach, so it is released as soon as the
        // view goes even if the fragment stays attached.
        osmMapProvider?.onDetach()
        osmMapProvider = null
    }

    override fun getFragment(): Fragment = this
}
