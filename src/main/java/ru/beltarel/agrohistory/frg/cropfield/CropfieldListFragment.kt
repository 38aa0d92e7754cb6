/*
 * Lists crop fields with filter and search controls, and lets the user add a new field by naming
 * it and then outlining it on the map. The view model holds the list query, the search text and
 * the pending name and layer, so these survive the trip to the map fragment and back. Loading goes
 * through loadData, which observes the view model's LiveData and submits each emission to the
 * adapter. Creation runs in order: the name dialog, a switch to area-select map mode, a
 * "selected_area" result from the map fragment, and finally the save and cache refresh.
 */
package ru.beltarel.agrohistory.frg.cropfield

import android.app.AlertDialog
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResultListener
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.DividerItemDecoration
import com.google.maps.android.SphericalUtil
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.commons.CropfieldListViewModel
import ru.beltarel.agrohistory.commons.DataReloadable
import ru.beltarel.agrohistory.commons.FiltersPanel
import ru.beltarel.agrohistory.commons.adapters.CultureFilterSpinnerAdapter
import ru.beltarel.agrohistory.commons.adapters.LayerSpinnerAdapter
import ru.beltarel.agrohistory.databinding.CropfieldNameDialogBinding
import ru.beltarel.agrohistory.databinding.FragmentCropfieldListBinding
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.frg.map.MapFragmentAdv
import ru.beltarel.agrohistory.frg.map.engine.MapManager
import ru.beltarel.agrohistory.frg.map.mapmode.MapmodeSelectArea
import ru.beltarel.agrohistory.obj.Cropfield
import ru.beltarel.agrohistory.obj.GeoCoord
import ru.beltarel.agrohistory.util.Alerts
import ru.beltarel.agrohistory.util.fillLayersSpinner

class CropfieldListFragment : Fragment(), DataReloadable {

    /**
     * Scoped to this fragment, so the pending new-field name, layer and awaitingSelectArea flag
     * outlive the view while the map fragment is on screen.
     */
    val vm: CropfieldListViewModel by viewModels()
    private var _binding: FragmentCropfieldListBinding? = null
    /**
     * Throws if read before onCreateView sets _binding.
     */
    private val binding get() = _binding!!
    lateinit var cropfieldListAdapter: CropfieldListAdapter
    /**
     * This search view is owned by the main activity and shared with it; it is only looked up
     * here, so each use is null-safe.
     */
    private var svSearch: SearchView? = null
    private lateinit var filters: FiltersPanel

    companion object {
        private const val TAG = "CropfieldListFragment"
    }

    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override
    fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = FragmentCropfieldListBinding.inflate(inflater)
        return binding.root
    }

    override
    fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        AgrohistoryApp.mainActivity?.setTitle(R.string.menuFieldList)
        svSearch = AgrohistoryApp.mainActivity?.findViewById(R.id.search)

        // The click handler registers a "result_cropfield_changed" listener before opening the
        // card, so edits made there reset the cached list; the search view is collapsed so it does
        // not stay expanded over the card.
        cropfieldListAdapter = CropfieldListAdapter {  id ->
            svSearch?.isIconified = true
            val fragment = CropfieldCardFragment.newInstance(id)
            setFragmentResultListener("result_cropfield_changed") { _, _ ->
                vm.resetCropfieldsList()
            }
            AgrohistoryApp.mainActivity?.setCurrentFragment(fragment, true, null)
        }
        binding.cropfieldList.lvFieldsList.adapter = cropfieldListAdapter
        val decorator = DividerItemDecoration(activity, DividerItemDecoration.VERTICAL)
        decorator.setDrawable(AgrohistoryApp.getDrawableRes(R.drawable.list_divider_left16)!!)
        binding.cropfieldList.lvFieldsList.addItemDecoration(decorator)
        // The add button is shown only when Cropfield.addingEnabled() allows it.
        binding.cropfieldList.fabAddCropfield.isVisible = Cropfield.addingEnabled()
        binding.cropfieldList.fabAddCropfield.bringToFront()
        binding.cropfieldList.fabAddCropfield.setOnClickListener { _ ->
                    val dialog = AlertDialog.Builder(context)
                    dialog.setTitle(R.string.new_field_name)
                    val dialogBinding = CropfieldNameDialogBinding.inflate(LayoutInflater.from(context))
                    vm.newCropfieldLayer = AgrohistoryApp.currentUser.currentLayerId
                    // When the current layer id equals this literal GUID, the user must pick a
                    // layer, so the spinner is filled and shown; otherwise it stays hidden and the
                    // current layer is used.
                    if (vm.newCropfieldLayer == "00000000-0000-0000-0000-000000000000") {
                        fillLayersSpinner(dialogBinding.spnCropfieldLayer, false, null)
                        dialogBinding.spnCropfieldLayer.isVisible = true
                    }
                    dialog.setView(dialogBinding.root)
                    dialog.setPositiveButton(R.string.done) { _, _ -> }
                    dialog.setNegativeButton(R.string.cancel) { dialog, _ -> dialog.cancel() }

                    val alertDialog = dialog.create()
                    alertDialog.show()
                    dialogBinding.etCropfieldName.requestFocus()
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                        val pos = dialogBinding.spnCropfieldLayer.selectedPosition
                        // Trims every character up to and including the space, so a name of only
                        // whitespace or control characters counts as empty and is rejected.
                        val name = dialogBinding.etCropfieldName.text.toString().trim { it <= ' ' }
                        if (name.isEmpty()) {
                            Toast.makeText(context, AgrohistoryApp.getStringRes(R.string.field_name_required), Toast.LENGTH_LONG).show()
                            return@setOnClickListener
                        }
                        // A position of -1 means nothing is selected in the spinner; this check
                        // applies only when the layer has to be chosen.
                        if (vm.newCropfieldLayer == "00000000-0000-0000-0000-000000000000" && pos == -1) {
                            Toast.makeText(context, AgrohistoryApp.getStringRes(R.string.layer_required), Toast.LENGTH_LONG).show()
                            return@setOnClickListener
                        }
                        alertDialog.dismiss()

                        vm.newCropfieldName = name
                        if (vm.newCropfieldLayer == "00000000-0000-0000-0000-000000000000") {
                            vm.newCropfieldLayer = (dialogBinding.spnCropfieldLayer.adapter.getItem(pos) as LayerSpinnerAdapter.LayerSpinnerItem).guid
                        }

                        // The map manager's state is captured before the mode change and passed to
                        // the navigation, so it can be restored when going back from the map.
                        val backStackState = AgrohistoryApp.mapManager.state
                        AgrohistoryApp.mapManager.doChangeMode(MapmodeSelectArea())
                        // The listener must be registered before navigating, because the map
                        // fragment sends "selected_area" once the user finishes the outline.
                        setSelectAreaResultListener()
                        AgrohistoryApp.mainActivity?.setCurrentFragment(AgrohistoryApp.mapManager.mapFragment.get(), true, backStackState)
                    }
                }
        // If the view was rebuilt while the map selection was still pending, the listener is
        // registered again on the map fragment so the result is not lost.
        if (vm.awaitingSelectArea) {
            setSelectAreaResultListener()
        }

        filters = view.findViewById<ViewGroup>(R.id.cropfieldListFiltersLayout).let { FiltersPanel(it) }
        filters.setOnFilterChanged { loadData(vm) }
        loadData(vm)
    }

    /**
     * Hides the list and the search view while loading and remembers whether the search view was
     * visible, so the observer can restore it once data arrives.
     */
    private fun loadData(vm: CropfieldListViewModel) {
        binding.cropfieldList.tvCropfieldListLoading.text = AgrohistoryApp.getStringRes(R.string.cropfield_list_loading)
        binding.cropfieldList.tvCropfieldListLoading.isVisible = true
        binding.cropfieldList.lvFieldsList.isVisible = false
        val svVisible = svSearch?.visibility == View.VISIBLE
        svSearch?.isVisible = false
        view?.apply {

            val results = filters.getFilterResults(0, false)
            // The initial query uses an empty search text, whatever is typed in the search view.
            val cropfieldsList = vm.getCropfieldsList(viewLifecycleOwner, listOf(*results), "")
            cropfieldsList.observe(viewLifecycleOwner) { list ->
                binding.cropfieldList.tvCropfieldListLoading.isVisible = false

                // The filter results are read again inside the observer, so the check reflects the
                // filters at delivery time, not at request time. Exactly one result switches the
                // adapter into its isSeed mode.
                val results = filters.getFilterResults(0, false)
                val isSeed = listOf(*results).size == 1
                if (cropfieldListAdapter.isSeed != isSeed) {
                    cropfieldListAdapter.isSeed = isSeed
                    // Changing isSeed does not change the list contents, so submitList would not
                    // re-bind existing rows; this forces every current row to redraw.
                    cropfieldListAdapter.notifyItemRangeChanged(0, cropfieldListAdapter.currentList?.size ?: 0)
                }

                cropfieldListAdapter.submitList(list)
                binding.cropfieldList.lvFieldsList.isVisible = true
                svSearch?.isVisible = svVisible
            }
        }
    }

    private fun setSelectAreaResultListener() {
        // The listener is attached to the map fragment itself, which is where the "selected_area"
        // result is delivered; if no map fragment exists, nothing is registered, but the flag is
        // still set.
        val f = AgrohistoryApp.mapManager.mapFragment.get() as MapFragmentAdv?
        f?.setFragmentResultListener("selected_area") { _, bundle ->
            vm.awaitingSelectArea = false
            // A missing "points" array becomes an empty list, which then fails the three-point
            // check below.
            val geoCoordParcels = bundle.getParcelableArrayList<GeoCoord>("points") ?: emptyList<GeoCoord>()
            createAndSaveCropfield(geoCoordParcels)

        }
        vm.awaitingSelectArea = true
    }

    private fun createAndSaveCropfield(geoCoordParcels: List<GeoCoord>) {
        // A shape needs at least three points to enclose an area; with fewer, nothing is saved.
        if (geoCoordParcels.size < 3) {
            Toast.makeText(context, R.string.new_cropfield_shape_error, Toast.LENGTH_LONG).show()
            return
        }

        val cropfield         = Cropfield(
            name        = vm.newCropfieldName,
            layerId     = vm.newCropfieldLayer,
            shape       = geoCoordParcels.toTypedArray(),
            square      = SphericalUtil.computeArea(geoCoordParcels.map(GeoCoord::toLatLng))/10000
        )

        // The object cache, the stored surroundings and the map layer are refreshed only after the
        // database upsert succeeds.
        if (saveCropfield(cropfield)) {
            val msg = AgrohistoryApp.context.getString(R.string.cropfield_added, cropfield.name)
            Toast.makeText(AgrohistoryApp.context, msg, Toast.LENGTH_LONG).show()
            AgrohistoryApp.objectsCache.addCropfield(cropfield)
            MapManager.deleteSurroundingsFromDb()
            AgrohistoryApp.mapManager.invalidateCropfields()
        }

    }


    @Deprecated("Deprecated in Java")
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        // The search view is set up from vm.filter: it is visible and expanded only when a filter
        // text is stored.
        svSearch?.queryHint = AgrohistoryApp.getStringRes(R.string.search_field)
        svSearch?.isVisible = vm.filter.isNotEmpty()
        svSearch?.isIconified = vm.filter.isEmpty()
        svSearch?.setQuery(vm.filter, false)
        svSearch?.setOnQueryTextListener(object: SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                // A submit is handled as a text change, and returning false leaves the default
                // submit handling in place.
                onQueryTextChange(query)
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                view?.apply {
                    val results = filters.getFilterResults(0, false)
                    // Each change of the text runs a new query with the current filter results and
                    // the typed text, and submits its result straight to the adapter.
                    vm.getCropfieldsList(viewLifecycleOwner, listOf(*results), newText).observe(viewLifecycleOwner) { list -> cropfieldListAdapter.submitList(list) }
                }
                return false
            }
        })

        // Clears the menu first so these two items are not added twice when the menu is rebuilt.
        menu.clear()
        val iSearch = menu.add(AgrohistoryApp.getStringRes(R.string.search))
        iSearch.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM or MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW)
        iSearch.setIcon(R.mipmap.action_search)
        iSearch.setOnMenuItemClickListener {
            svSearch?.isVisible = true
            svSearch?.isIconified = false
            true
        }
        val iHideShow = menu.add(AgrohistoryApp.getStringRes(R.string.filters))
        iHideShow.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        iHideShow.setIcon(if (filters.isActive()) R.drawable.ic_filter_on else R.drawable.ic_filter_off)
        iHideShow.setOnMenuItemClickListener {
            // Turning the filters off also clears them and runs the query again with the stored
            // search text, so the list no longer applies the removed filters.
            if (filters.isActive()) {
                filters.hide()
                filters.clear()
                it.setIcon(R.drawable.ic_filter_off)
                view?.apply {
                    val results = filters.getFilterResults(0, false)
                    vm.getCropfieldsList(viewLifecycleOwner, listOf(*results), vm.filter).observe(viewLifecycleOwner) { list -> cropfieldListAdapter.submitList(list) }
                }
            }
            else {
                filters.putFilterAdapter(0, CultureFilterSpinnerAdapter.createInstance(AgrohistoryApp.objectsCache.activeCultures), null)
                filters.show()
                it.setIcon(R.drawable.ic_filter_on)
            }
            true
        }
    }

    private fun saveCropfield(cropfield: Cropfield): Boolean {

        // A null title position is treated as bad geometry, so an error is shown and the field is
        // not stored.
        if (cropfield.titlePosition == null)  { // проверяем координаты
            Alerts.showErrorInfoMessage(AgrohistoryApp.getStringRes(R.string.cropfields_geometry_bad), AgrohistoryApp.mainActivity)
            return false
        }

        AppDb.getInstance().DAO().upsertCropfield(cropfield)
        Log.i(TAG, "saveCropfield: ok, id: ${cropfield.cropfieldId}, name: ${cropfield.name}")
        return true
    }

    /**
     * Resets the view model's list before loading, so loadData starts a new query instead of
     * reusing the previous list.
     */
    override fun reloadData() {
        vm.resetCropfieldsList()
        loadData(vm)
    }
}
