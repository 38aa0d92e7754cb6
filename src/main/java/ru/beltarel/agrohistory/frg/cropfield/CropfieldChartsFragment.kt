/*
 * Shows the charts screen for one field: a tab strip bound to a pager whose pages come from
 * CropfieldChartsAdapter. The cropfield is normally assigned before the view exists. It is kept in
 * the property and handed to the adapter when onViewCreated builds one, or forwarded at once if an
 * adapter already exists. The binding and the adapter live only from view creation until
 * onDestroyView.
 */
package ru.beltarel.agrohistory.frg.cropfield

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayoutMediator
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.databinding.FragmentCropfieldChartsBinding
import ru.beltarel.agrohistory.obj.Cropfield

class CropfieldChartsFragment : Fragment() {
    private var _binding: FragmentCropfieldChartsBinding? = null
    private val binding get() = _binding!!
    private var adapter: CropfieldChartsAdapter? = null

    var cropfield: Cropfield? = null
        set(value) {
            field = value
            // Before onViewCreated the adapter is null, so the value is only stored.
            adapter?.cropfield = value
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The title is set when the view is created and shows "?" when the name expression is
        // null.
        val fieldName = cropfield?.formattedName ?: "?"
        activity?.title = AgrohistoryApp.getTextRes(R.string.charts_for_field, fieldName)
        _binding = FragmentCropfieldChartsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A fresh adapter is created for each view, because the pager restores its saved state
        // only into an adapter that holds no fragments yet.
        if (adapter == null) {
            adapter = CropfieldChartsAdapter(this)
            adapter?.cropfield = cropfield
        }
        binding.pagerCharts.adapter = adapter
        // Tab titles follow the page order used by createFragment: NDVI, then temperature, then
        // precipitation.
        TabLayoutMediator(binding.tabCharts, binding.pagerCharts) { tab, position ->
            tab.text = when(position) {
                0 -> AgrohistoryApp.getStringRes(R.string.chart_title_ndvi)
                1 -> AgrohistoryApp.getStringRes(R.string.chart_title_temperature)
                2 -> AgrohistoryApp.getStringRes(R.string.chart_title_precipitation)
                else -> "?"
            }
        }.attach()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
        // Clearing the adapter lets the next onViewCreated build a new one bound to the new view's
        // lifecycle owner.
        adapter = null
    }

}
