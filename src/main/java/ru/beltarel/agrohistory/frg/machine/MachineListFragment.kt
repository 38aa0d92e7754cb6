/*
 * Shows the machine list either as a flat list or grouped by type, and opens the map with a track
 * of either the selected machines or all machines that have positions. onViewCreated wires the two
 * map buttons and the group-by-type checkbox, whose state is saved in the current user's settings,
 * then refreshMachines loads the cached machines and builds both adapters over them and the shared
 * select-all checkbox. switchMode shows one of the two list views and calls setActive on its
 * adapter. The activity's search view is set up in onCreateOptionsMenu, passes its text to both
 * adapters' filters, and is hidden again in onDestroyView.
 */
package ru.beltarel.agrohistory.frg.machine

import android.os.Bundle
import android.text.TextUtils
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
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.MainActivity
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.databinding.FragmentMachineListBinding
import ru.beltarel.agrohistory.frg.map.MapState
import ru.beltarel.agrohistory.frg.map.mapmode.MapModeTrack

class MachineListFragment : Fragment()
{

    /**
     * Both adapters stay null until the machine-list callback runs, so the calls on them before
     * that do nothing, and showTrack shows its toast.
     */
    private var machineListAdapter: MachineListAdapter? = null
    private var machinesByTypeAdapter: MachinesByTypeAdapter? = null

    private var ma: MainActivity? = null
    private var svSearch: SearchView? = null
    /**
     * Keeps the last query across menu re-creation so the search view can be restored with the
     * same text and visibility.
     */
    private var searchText: String? = null

    private var _binding: FragmentMachineListBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View
    {
        // Set Toolbar title
        ma = activity as MainActivity?
        ma?.title = ma?.getString(R.string.machines_list)

        _binding = FragmentMachineListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)

        // The search view belongs to the activity layout, not this fragment's binding, so it
        // outlives this view.
        svSearch = ma?.findViewById(R.id.search)
        binding.fabMachineTrackShow.setOnClickListener {
            showTrack()
        }
        binding.fabShowMachinesOnMap.setOnClickListener {
            showOnMap()
        }

        binding.cbSelectAllMachines.state = 0
        // Restores the saved grouping choice, defaulting to the flat list.
        binding.cbMachinesGroupByType.isChecked = AgrohistoryApp.currentUser.getSettingsItem("machines_list_group_by_type", false)
        // Set after the restore above, so restoring does not trigger it; the initial mode is
        // applied later in refreshMachines.
        binding.cbMachinesGroupByType.setOnCheckedChangeListener { _, isChecked ->
            switchMode(isChecked)
            AgrohistoryApp.currentUser.setSettingsItem("machines_list_group_by_type", isChecked)
        }

        refreshMachines()
    }

    private fun showTrack()
    {
        // A track needs at least one selected machine from the flat adapter; with none selected,
        // or before data loads, only a toast is shown.
        if (machineListAdapter?.getSelectedMachines() != null && !machineListAdapter!!.getSelectedMachines().isEmpty()) {
            // The map state is captured before doChangeMode and handed to setCurrentFragment
            // together with the map fragment.
            val mapState: MapState = AgrohistoryApp.mapManager.state
            AgrohistoryApp.mapManager.doChangeMode(MapModeTrack(machineListAdapter!!.getSelectedMachines()))
            ma?.setCurrentFragment(AgrohistoryApp.mapManager.mapFragment.get(), true, mapState)
        } else {
            Toast.makeText(ma, AgrohistoryApp.getStringRes(R.string.select_machine_first), Toast.LENGTH_LONG).show()
        }
    }

    private fun showOnMap()
    {
        val mapState: MapState = AgrohistoryApp.mapManager.state
        // Ignores the selection and uses every cached machine with a position.
        AgrohistoryApp.mapManager.doChangeMode(MapModeTrack(AgrohistoryApp.objectsCache.machinesWithPositionsList))
        ma?.setCurrentFragment(AgrohistoryApp.mapManager.mapFragment.get(), true, mapState)
    }

    private fun switchMode(
        isGroup: Boolean
    )
    {
        // Exactly one of the two views is visible at a time.
        binding.lvMachinesList.isVisible = !isGroup
        binding.lvMachinesByType.isVisible = isGroup

        if (isGroup) {
            machinesByTypeAdapter?.setActive()
        } else {
            machineListAdapter?.setActive()
        }
    }

    private fun refreshMachines()
    {
        AgrohistoryApp.objectsCache.getMachinesList(viewLifecycleOwner) { data ->

          machineListAdapter = MachineListAdapter(
              requireContext(),
              data!!.filterNotNull().toCollection(java.util.ArrayList()),
              binding.cbSelectAllMachines
          )
          // Built from the flat adapter's getData result rather than from data directly.
          machinesByTypeAdapter = MachinesByTypeAdapter(
              requireContext(),
              machineListAdapter!!.getData(),
              binding.cbSelectAllMachines
          )

          binding.lvMachinesList.adapter = machineListAdapter
          binding.lvMachinesByType.setAdapter(machinesByTypeAdapter)
          // Applies the checkbox state now that the adapters exist; a switchMode call made before
          // this point would find both adapters null.
          switchMode(binding.cbMachinesGroupByType.isChecked)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater)
    {
        super.onCreateOptionsMenu(menu, inflater)

        svSearch?.queryHint = AgrohistoryApp.getStringRes(R.string.search_machine)
        // Visible only while a query is in progress; otherwise hidden until the search menu item
        // is tapped.
        svSearch?.visibility = if (!searchText.isNullOrEmpty()) View.VISIBLE else View.GONE
        svSearch?.isIconified = TextUtils.isEmpty(searchText)
        svSearch?.setQuery(searchText, false)

        svSearch?.setOnQueryTextListener(object: SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean
            {
                // Submitting filters exactly as typing does.
                onQueryTextChange(query)
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean
            {
                // Both adapters are filtered so the other view matches when the grouping is
                // toggled.
                machineListAdapter?.filter?.filter(newText)
                machinesByTypeAdapter?.filter?.filter(newText)
                searchText = newText
                return false
            }
        })


        // Removes any existing items so only the search item remains.
        menu.clear()
        val list: MenuItem = menu.add(AgrohistoryApp.getStringRes(R.string.search))
        list.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM or MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        list.setIcon(R.mipmap.action_search)
        list.setOnMenuItemClickListener {
            svSearch?.visibility = View.VISIBLE
            svSearch?.isIconified = false
            return@setOnMenuItemClickListener true
        }
    }

    override fun onDestroyView()
    {
        // Reset here because the activity-owned search view stays on screen after this fragment's
        // view is gone.
        svSearch?.isIconified = true
        svSearch?.visibility = View.GONE

        super.onDestroyView()
        _binding = null
    }
}
