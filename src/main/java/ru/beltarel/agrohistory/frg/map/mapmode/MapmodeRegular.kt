/*
 * Runs the map's regular browsing mode: it adds the search, map layer, filters and measurement
 * menu items and reacts to filter changes and search queries. The MapManager must call initialize
 * before createOptionsMenu, because initialize sets parentManager and looks up the search view
 * that the menu configures. A search query fills lvCropfieldsFiltered with either paged gardening
 * sections or a cropfield list from a view model, depending on AgrohistoryApp.isGardening().
 * Tapping a result collapses the search and focuses the map on that shape. cancel undoes what
 * initialize and the menu turned on: the buttons, the distance layer and the filters.
 */
package ru.beltarel.agrohistory.frg.map.mapmode

import android.location.Location
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.liveData
import java.lang.ref.WeakReference
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.MainActivity
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.commons.CropfieldListViewModel
import ru.beltarel.agrohistory.commons.adapters.CultureFilterSpinnerAdapter
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.frg.cropfield.CropfieldListAdapter
import ru.beltarel.agrohistory.frg.gardening.GardeningSectionPagingAdapter
import ru.beltarel.agrohistory.frg.gardening.GardeningVarietyFilterSpinnerAdapter
import ru.beltarel.agrohistory.frg.map.MapFragmentAdv
import ru.beltarel.agrohistory.frg.map.MapTypeDialog
import ru.beltarel.agrohistory.frg.map.engine.MapManager
import ru.beltarel.agrohistory.frg.map.engine.MapProvider
import ru.beltarel.agrohistory.frg.map.mapsurface.Mapsurface
import ru.beltarel.agrohistory.frg.map.mapsurface.MapsurfaceDistance
import ru.beltarel.agrohistory.obj.Fitoanalyze
import ru.beltarel.agrohistory.obj.GardeningSection
import ru.beltarel.agrohistory.obj.Writeoff
import ru.beltarel.agrohistory.util.U

class MapmodeRegular : MapMode {

    /**
     * Both references are weak, so this mode does not keep the fragment or map from being
     * collected; initialize and updateMap replace them, and every use must handle get() returning
     * null.
     */
    private var mapFragment: WeakReference<MapFragmentAdv>
    private var map: WeakReference<MapProvider>
    private var svSearch: SearchView? = null
    private var ma: MainActivity? = null

    /**
     * Set only in initialize; menu and search callbacks read it, so calling them before initialize
     * throws UninitializedPropertyAccessException.
     */
    lateinit var parentManager: MapManager

    /**
     * Created in initialize when the cropfield cache is already loaded; otherwise the first
     * non-gardening query creates it.
     */
    var cropfieldListAdapter: CropfieldListAdapter? = null
    var gardeningSectionListAdapter: GardeningSectionPagingAdapter? = null
        private set
    /**
     * Holds a closure that detaches the LiveData observer of the previous gardening query, so an
     * older pager stops feeding data once a newer query replaces it.
     */
    private var gardeningSearchObserverRemoval: (() -> Unit)? = null

    constructor() : super() {
        mapFragment = WeakReference(null)
        map = WeakReference(null)
    }

    override fun initialize(manager: MapManager) {
        super.initialize(manager)
        parentManager = manager
        mapFragment = manager.mapFragment
        // Wraps the manager's current map object in a new weak reference; if the manager has no
        // map this holds null.
        map = WeakReference(manager.map?.get())
        ma = AgrohistoryApp.getMainActivity()

        // If the fragment is gone or detached, setup stops here: parentManager and ma are set, but
        // svSearch, the buttons and the filter listener are not.
        if(mapFragment.get() == null || (mapFragment.get()?.isAdded == false)) return
        mapFragment.get()?.apply {
            // The add button shows when either Fitoanalyze or Writeoff allows adding, and stays
            // hidden only when neither does.
            butMapAddObject?.visibility = if(Fitoanalyze.addingEnabled() || Writeoff.addingEnabled()) View.VISIBLE else View.GONE
            butCulturesDiagram?.visibility = View.VISIBLE
        }
        if (AgrohistoryApp.objectsCache.cropfieldListLoaded()) {
            cropfieldListAdapter = CropfieldListAdapter {
                onCropfieldListItemClick(it)
            }
        }

        svSearch = ma?.findViewById(R.id.search)
        mapFragment.get()?.lvCropfieldsFiltered?.visibility = View.INVISIBLE
        mapFragment.get()?.lvCropfieldsFiltered?.adapter = null

        // Apply the selected filters to the map whenever they change
        mapFragment.get()?.filters?.setOnFilterChanged {
            // The fragment is looked up again at callback time, because the weak reference may
            // have been cleared since setup.
            val adv = mapFragment.get() ?: return@setOnFilterChanged
            // Only filter slot 0 is read, which is the slot the filters menu item fills with
            // putFilterAdapter(0, ...).
            val filterResults = adv.filters.getFilterResults(0)
            manager.applyFilters(listOf(*filterResults))
        }
    }

    override fun updateMap() {
        // Called when the manager swaps its map, so the map layer dialog gets the current
        // instance.
        map = WeakReference(parentManager.map?.get())
    }

    override fun clear() {
    }

    override fun createOptionsMenu(menu: Menu) {
        svSearch?.apply {
            queryHint = if (AgrohistoryApp.isGardening()) AgrohistoryApp.getStringRes(R.string.search_gardening_section) else AgrohistoryApp.getStringRes(R.string.search_field)
            // The search view starts hidden with an empty query; passing false means the reset
            // does not count as a submit.
            visibility = View.GONE
            setQuery("", false)
            setOnQueryTextListener(object : SearchView.OnQueryTextListener {

                // Created lazily on the first non-gardening query and reused for later queries of
                // this listener; each createOptionsMenu call makes a new listener and so a new
                // cache.
                var viewModel: CropfieldListViewModel? = null

                override fun onQueryTextSubmit(query: String): Boolean {
                    // Submit is handled like a text change; returning false leaves the
                    // SearchView's default submit handling in place.
                    onQueryTextChange(query)
                    return false
                }

                override fun onQueryTextChange(newText: String): Boolean {
                    parentManager.mapFragment.get()?.let {

                        // A blank query detaches the adapter and hides the list instead of
                        // querying.
                        if(newText.isBlank()) {
                            it.lvCropfieldsFiltered?.adapter = null
                            it.lvCropfieldsFiltered?.visibility = View.INVISIBLE
                            return false
                        }

                        if(AgrohistoryApp.isGardening()) {
                                // The previous query's observer is removed before a new pager is
                                // built for this text.
                                gardeningSearchObserverRemoval?.invoke()
                                val sectionAdapter = GardeningSectionPagingAdapter { section ->
                                        onGardeningSectionListItemClick(section)
                                    }
                                gardeningSectionListAdapter = sectionAdapter
                                // Pages load 50 rows at a time. The text is wrapped for a
                                // substring LIKE match, so "ap" becomes "%ap%". The culture filter
                                // is passed as one string joined with ", ".
                                val sectionsLiveData = Pager(PagingConfig(50)) {
                                    AppDb.getInstance().DAO().loadGardeningSectionsPaged(
                                        AgrohistoryApp.getCurrentUser().clientId, AgrohistoryApp.getCurrentUser()
                                            .userId, AgrohistoryApp.getCurrentUser().currentLayerAsSqlLike,
                                        parentManager.culturesFilter.joinToString(), "%$newText%"
                                    )
                                }.liveData
                                // Each PagingData is sent to the adapter against the fragment
                                // view's lifecycle, so updates stop when that view is destroyed.
                                sectionsLiveData.observe(it.viewLifecycleOwner, Observer { data ->
                                    sectionAdapter.submitData(it.viewLifecycleOwner.lifecycle, data)
                                })
                                // The owner is captured now, so the removal closure detaches from
                                // this owner even if the fragment later gets a new view lifecycle.
                                val sectionsOwner = it.viewLifecycleOwner
                                gardeningSearchObserverRemoval = { sectionsLiveData.removeObservers(sectionsOwner) }
                                it.lvCropfieldsFiltered?.adapter = gardeningSectionListAdapter
                                it.lvCropfieldsFiltered?.visibility = View.VISIBLE
                                // 12 dp is converted to pixels; the elevation lifts the result
                                // list above the map.
                                it.lvCropfieldsFiltered?.elevation = U.dp2px(12f)
                        }
                        else {

                            // The view model is scoped to the map fragment, so it survives
                            // configuration changes together with that fragment.
                            if (viewModel == null) viewModel = ViewModelProvider(
                                parentManager.mapFragment.get()!!,
                                CropfieldListViewModel.Factory()
                            ).get(
                                CropfieldListViewModel::class.java
                            )

                            // Until the cropfield cache is loaded the query is consumed, but no
                            // list is shown.
                            if (!AgrohistoryApp.objectsCache.cropfieldListLoaded()) return true
                            if (cropfieldListAdapter == null) {
                                cropfieldListAdapter = CropfieldListAdapter { cropfieldId ->
                                    onCropfieldListItemClick(cropfieldId)
                                }
                            }
                            it.lvCropfieldsFiltered.adapter = cropfieldListAdapter
                            // viewLifecycleOwner throws when the fragment has no view, so the
                            // cropfield list is observed only while a view exists.
                            if (it.view != null) {
                                viewModel?.getCropfieldsList(it.viewLifecycleOwner, parentManager.culturesFilter, newText)?.observe(it.viewLifecycleOwner, Observer { list ->
                                    cropfieldListAdapter?.submitList(list)
                                })
                            }
                            it.lvCropfieldsFiltered?.visibility = View.VISIBLE
                            it.lvCropfieldsFiltered.elevation = U.dp2px(12f)
                        }
                    } ?: return true
                    return true
                }
            })
        }

        //Adding search menu item
        menu.add(AgrohistoryApp.getStringRes(R.string.search)).apply {
            setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW or MenuItem.SHOW_AS_ACTION_ALWAYS)
            setIcon(R.mipmap.action_search)
            setOnMenuItemClickListener {
                // Reveals the search view, expands it with isIconified = false and shows the
                // result list area.
                svSearch?.visibility = View.VISIBLE
                svSearch?.isIconified = false
                parentManager.mapFragment.get()?.lvCropfieldsFiltered?.visibility = View.VISIBLE
                true
            }
        }

        //Adding map layer menu item
        menu.add(AgrohistoryApp.getStringRes(R.string.map_layer)).apply {
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            setIcon(R.drawable.ic_menu_map_type)
            setOnMenuItemClickListener {
                if (AgrohistoryApp.getMainActivity() != null) {
                    AgrohistoryApp.getMainActivity()?.let { MapTypeDialog(it as AppCompatActivity, map, true) }
                }
                true
            }
        }

        //Adding filters menu item
        menu.add(AgrohistoryApp.getStringRes(R.string.filters)).apply {
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            // The icon shows the filter state at the time the menu is built; clicks switch it
            // afterwards.
            setIcon(if (mapFragment.get()?.filters?.isActive() == true) R.drawable.ic_filter_on else R.drawable.ic_filter_off)
            setOnMenuItemClickListener { item ->
                val adv = parentManager.mapFragment.get() ?: return@setOnMenuItemClickListener true
                // The item toggles: active filters are hidden, emptied and cleared in the manager,
                // otherwise slot 0 gets an adapter and the panel opens.
                if (adv.filters.isActive()) {
                    adv.filters.hide()
                    adv.filters.clear()
                    parentManager.clearFilters()
                    item.setIcon(R.drawable.ic_filter_off)
                } else {
                    if(AgrohistoryApp.isGardening()) {

                        // In gardening mode the filter opens only when the gardening section layer
                        // is present; otherwise the click is consumed and nothing changes.
                        if(!parentManager.hasLayer(Mapsurface.Type.MAP_LAYER_GARDENING_SECTION)) {
                            return@setOnMenuItemClickListener true
                        }
                        adv.filters.putFilterAdapter(
                            0,
                            GardeningVarietyFilterSpinnerAdapter.createInstance(
                                AgrohistoryApp.objectsCache.activeGardeningVarieties.sortedBy { it?.name }.map {
                                    it ?: GardeningSection.emptyVariety
                                }.toMutableSet()
                            )
                        )
                    }
                    else {
                        adv.filters.putFilterAdapter(
                            0, CultureFilterSpinnerAdapter.createInstance(
                                AgrohistoryApp.objectsCache.activeCultures
                            )
                        )
                    }
                    adv.filters.show()
                    // The cultures diagram is hidden whenever the filter panel opens.
                    adv.hideCulturesDiagram()
                    item.setIcon(R.drawable.ic_filter_on)
                }
                true
            }
        }

        //Adding measure distance menu item
        menu.add(AgrohistoryApp.getStringRes(R.string.measure_distance)).apply {
            setShowAsAction(0)
            setOnMenuItemClickListener {
                // An existing distance layer is removed before a new one is added, so at most one
                // distance layer exists and it runs in the mode just chosen.
                if (parentManager.hasLayer(Mapsurface.Type.MAP_LAYER_DISTANCE)) parentManager.removeLayer(
                    Mapsurface.Type.MAP_LAYER_DISTANCE
                )
                parentManager.addLayer(
                    Mapsurface.Type.MAP_LAYER_DISTANCE, MapsurfaceDistance.Mode.MODE_DISTANCE
                )
                // Returning false leaves the click unconsumed, so default menu handling still
                // runs.
                return@setOnMenuItemClickListener false
            }
        }

        //Adding measure square menu item
        menu.add(AgrohistoryApp.getStringRes(R.string.measure_square)).apply {
            setShowAsAction(0)
            setOnMenuItemClickListener {
                if (parentManager.hasLayer(Mapsurface.Type.MAP_LAYER_DISTANCE)) parentManager.removeLayer(
                    Mapsurface.Type.MAP_LAYER_DISTANCE
                )
                // Same layer type as distance measuring; only the mode passed to addLayer differs.
                parentManager.addLayer(
                    Mapsurface.Type.MAP_LAYER_DISTANCE, MapsurfaceDistance.Mode.MODE_SQUARE
                )
                return@setOnMenuItemClickListener false
            }
        }

        //Adding cancel menu item
        menu.add(AgrohistoryApp.getStringRes(R.string.cancel)).apply {
            setShowAsAction(0)
            setOnMenuItemClickListener {
                // Removes the measuring layer whichever mode it was started in.
                parentManager.removeLayer(Mapsurface.Type.MAP_LAYER_DISTANCE)
                return@setOnMenuItemClickListener false
            }
        }
    }

    override fun getTitle(): String {
        return AgrohistoryApp.getContext().getString(R.string.menuMap)
    }

    override fun getSubtitle(): String? {
        return null
    }

    override fun locationChanged(newLocation: Location?) {
        // Do nothing
    }

    /**
     * Polygons on the map respond to taps in this mode.
     */
    override fun polygonsClickable(): Boolean {
        return true
    }

    override fun display() {
        // Do nothing
    }

    override fun update() {
        // Do nothing
    }

    override fun onCameraIdle() {
        // Do nothing
    }

    /**
     * Reverses initialize and the menu actions: the buttons are hidden, the measuring layer is
     * removed through the application's map manager, and the filters are hidden and cleared.
     */
    override fun cancel() {
        super.cancel()
        mapFragment.get()?.butMapAddObject?.visibility = View.GONE
        mapFragment.get()?.butCulturesDiagram?.visibility = View.GONE
        AgrohistoryApp.getMapManager().removeLayer(Mapsurface.Type.MAP_LAYER_DISTANCE)
        mapFragment.get()?.filters?.hide()
        mapFragment.get()?.filters?.clear()
        parentManager.clearFilters()
    }

    override fun value(): MapMode.Mode {
        return MapMode.Mode.MAP_MODE_REGULAR
    }

    override fun saveState(bundle: Bundle) {
        TODO("Not yet implemented")
    }

    private fun onCropfieldListItemClick(cropfieldId: String) {
        // The search is collapsed and the list hidden first. The focus then runs on the UI thread
        // through the main activity, so no focus happens when ma is null.
        svSearch?.isIconified = true
        svSearch?.onActionViewCollapsed()
        AgrohistoryApp.getMapManager().mapFragment.get()?.hideSearchList()
        ma?.runOnUiThread {
            // The cropfield is resolved from the cache by id at click time.
            val cropfield = AgrohistoryApp.objectsCache.getCropfield(cropfieldId)
            parentManager.focusToShape(cropfield)
        }
    }

    /**
     * Works like onCropfieldListItemClick, but receives the section object itself, so no cache
     * lookup is needed.
     */
    private fun onGardeningSectionListItemClick(gardeningSection: GardeningSection) {
        svSearch?.isIconified = true
        svSearch?.onActionViewCollapsed()
        AgrohistoryApp.getMapManager().mapFragment.get()?.hideSearchList()
        ma?.runOnUiThread {
            parentManager.focusToShape(gardeningSection)
        }
    }
}
