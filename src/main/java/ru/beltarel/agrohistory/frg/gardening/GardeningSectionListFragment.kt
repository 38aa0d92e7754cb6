/*
 * Shows a paged, searchable list of gardening sections and opens a crop field card when a row is
 * tapped. Each call to loadData builds a new Pager over the DAO query. The query gets the current
 * user's ids and layer, the variety chosen in the filter panel, and the search text kept in the
 * view model. The resulting LiveData is observed on the view lifecycle and fed into the paging
 * adapter. onCreateOptionsMenu wires the activity's shared search view and the menu items, and it
 * reads the filter panel that onViewCreated initialises.
 */
package ru.beltarel.agrohistory.frg.gardening

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.liveData
import androidx.recyclerview.widget.DividerItemDecoration
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.commons.FiltersPanel
import ru.beltarel.agrohistory.databinding.FragmentGardeningSectionListBinding
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.frg.cropfield.CropfieldCardFragment
import ru.beltarel.agrohistory.obj.GardeningSection

class GardeningSectionListFragment : Fragment() {
    companion object {
        @JvmStatic
        fun newInstance(): GardeningSectionListFragment {
            return GardeningSectionListFragment()
        }
    }

    class GardeningSectionListFragmentViewModel(private val state: SavedStateHandle) : ViewModel() {
        /**
         * Restored from the SavedStateHandle, or an empty string when nothing was saved. The
         * setter writes every change back, so the search text survives the fragment being
         * recreated.
         */
        var filter: String = state["filter"] ?: ""
            set(value) {
                field = value
                state["filter"] = value
            }
    }

    private var _binding: FragmentGardeningSectionListBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; any access outside that window throws.
     */
    private val binding get() = _binding!!

    private val vm: GardeningSectionListFragmentViewModel by viewModels()
    /**
     * A tap opens the crop field card for the section's id through the main activity. If no main
     * activity is registered, the tap does nothing.
     */
    private val sectionsListAdapter = GardeningSectionPagingAdapter() {
        val frg = CropfieldCardFragment.newInstance(it.id)
        AgrohistoryApp.mainActivity?.setCurrentFragment(frg, true, null)
    }

    /* Фильтры */
    private lateinit var filters: FiltersPanel
    /**
     * The search view belongs to the activity and is looked up by id, so it can be null and every
     * use goes through safe calls.
     */
    private var svSearch: SearchView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu would not be called for this fragment.
        setHasOptionsMenu(true)
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentGardeningSectionListBinding.inflate(inflater, container, false)
        val root = binding.root
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.title = AgrohistoryApp.getStringRes(R.string.gardening_sections_list)
        svSearch = activity?.findViewById(R.id.search)

        val divider = DividerItemDecoration(activity, DividerItemDecoration.VERTICAL)
        AgrohistoryApp.getDrawableRes(R.drawable.list_divider_left16)?.let { divider.setDrawable(it) }
        binding.lvGardeningSections.addItemDecoration(divider)
        binding.lvGardeningSections.adapter = sectionsListAdapter

        /* Строим панель фильтров */
        filters = FiltersPanel(view.findViewById<ViewGroup>(R.id.sectionsListFiltersLayout))
        // Any change in the panel's selection reloads the list.
        filters.setOnFilterChanged { loadData() }

        /* Загружаем данные */
        loadData()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        /* Поиск */
        svSearch?.queryHint = AgrohistoryApp.getStringRes(R.string.search_gardening_section)
        // Shown only when a saved non-blank query exists; otherwise it stays hidden until the
        // search menu item is clicked.
        svSearch?.visibility = if (vm.filter.isNotBlank()) View.VISIBLE else View.GONE
        svSearch?.isIconified = !vm.filter.isNotEmpty()
        svSearch?.setQuery(vm.filter, false)
        svSearch?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                // Submitting is handled as a text change. Returning false leaves the search view's
                // default handling in place.
                onQueryTextChange(query)
                return false
            }
            override fun onQueryTextChange(newText: String): Boolean {
                vm.filter = newText
                loadData()
                return false
            }
        })

        /* Строим меню */
        menu.clear()

        val searchItem = menu.add(AgrohistoryApp.getStringRes(R.string.search))
        searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM or MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW)
        searchItem.setIcon(R.mipmap.action_search)
        searchItem.setOnMenuItemClickListener {
            svSearch?.visibility = View.VISIBLE
            svSearch?.isIconified = false
            true
        }

        /* Фильтры */
        val mFilter = menu.add(AgrohistoryApp.getStringRes(R.string.filters))
        mFilter.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        mFilter.setIcon(if (filters.isActive()) R.drawable.ic_filter_on else R.drawable.ic_filter_off)
        mFilter.setOnMenuItemClickListener {
            // Active panel: it is hidden and cleared, then the list is reloaded without the
            // filter. Inactive panel: it is filled and shown, but not reloaded, so the list
            // changes only once a variety is picked.
            if (filters.isActive()) {
                filters.hide()
                filters.clear()
                it.setIcon(R.drawable.ic_filter_off)
                loadData()
            } else {
                // Cached varieties are sorted by name, with null entries placed first and replaced
                // by the empty variety. toMutableSet then drops duplicates and keeps the sorted
                // order.
                val gardeningVarieties = AgrohistoryApp.objectsCache.activeGardeningVarieties.sortedBy { it?.name }.map { it ?: GardeningSection.emptyVariety }.toMutableSet()
                filters.putFilterAdapter(0, GardeningVarietyFilterSpinnerAdapter.createInstance(gardeningVarieties))
                filters.show()
                it.setIcon(R.drawable.ic_filter_on)
            }
            true
        }
    }

    private fun loadData() {
        // Pages hold 50 rows. The search text "rose" becomes the LIKE pattern "%rose%", while
        // blank text gives "%", which matches every name. Filter results are joined with ", ".
        val pager = Pager(
            PagingConfig(pageSize = 50),
            pagingSourceFactory =
            { AppDb.getInstance().DAO().loadGardeningSectionsPaged(
                AgrohistoryApp.currentUser.clientId, AgrohistoryApp.currentUser.userId, AgrohistoryApp.currentUser.currentLayerAsSqlLike,
                filters.getFilterResults(0).joinToString(),
                if (vm.filter.isNotBlank()) "%${vm.filter}%" else "%"
            ) })
        // The observer is bound to the view lifecycle, and each emission replaces the adapter's
        // contents.
        pager.liveData.observe(viewLifecycleOwner) {
            sectionsListAdapter.submitData(viewLifecycleOwner.lifecycle, it)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the fragment does not keep the destroyed view hierarchy alive.
        _binding = null
    }
}
