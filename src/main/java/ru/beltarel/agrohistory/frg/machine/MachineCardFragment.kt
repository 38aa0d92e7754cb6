/*
 * Shows the details of one machine: its photo, type, manufacturer, model and number, and a button
 * that opens the map with that machine's track. setMachine must be called before the fragment is
 * shown, because onCreateView returns no view when no machine has been set. The view binding
 * exists only between onCreateView and onDestroyView. The track button switches the shared map
 * manager into track mode and then makes the map fragment the current one.
 */
package ru.beltarel.agrohistory.frg.machine

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.GlideApp
import ru.beltarel.agrohistory.MainActivity
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.databinding.FragmentMachineCardBinding
import ru.beltarel.agrohistory.frg.map.mapmode.MapModeTrack
import ru.beltarel.agrohistory.obj.Machine

class MachineCardFragment : Fragment() {

    /**
     * Set only through setMachine; every view field below is filled from it.
     */
    private var machine: Machine? = null

    private var _binding: FragmentMachineCardBinding? = null
    /**
     * Throws if read before onCreateView inflates the layout or after onDestroyView clears it.
     */
    private val binding get() = _binding!!
    private var ma : MainActivity? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // With no view returned, Android skips onViewCreated, so the non-null uses of machine
        // there are not reached.
        if (machine == null) {
            return null
        }

        ma = AgrohistoryApp.mainActivity
        ma?.setTitle(machine!!.typeName)

        _binding = FragmentMachineCardBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val mainActivity = AgrohistoryApp.mainActivity

        if (mainActivity != null) {
            GlideApp.with(mainActivity)
                .load(machine?.photo?.absoluteSourceFileUri)
                .placeholder(R.drawable.no_photos)
                .into(binding.imageViewMachineCard as ImageView)
        }
        view.findViewById<TextView>(R.id.txtMachineType).text = machine?.typeName
        view.findViewById<TextView>(R.id.txtMachineManufacturer).text = machine?.manufacturer
        view.findViewById<TextView>(R.id.txtMachineModel).text = machine?.model
        view.findViewById<TextView>(R.id.txtMachineNomber).text = machine?.number

        // Captures the map manager's state before the mode change and passes that earlier state
        // along with the map fragment.
        binding.machineInfo.fabMachineTrackShow.setOnClickListener {
            val machines = ArrayList<Machine>()
            // Track mode takes a list, so the single machine is wrapped in a one-item list.
            machines.add(machine!!)
            val state = AgrohistoryApp.mapManager.state
            AgrohistoryApp.mapManager.doChangeMode(MapModeTrack(machines))
            if (ma != null) {
                ma!!.setCurrentFragment(AgrohistoryApp.mapManager.mapFragment.get() as Fragment, true, state)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the binding so the fragment does not hold the destroyed view hierarchy.
        _binding = null
    }

    fun setMachine(machine: Machine?) {
        this.machine = machine
    }
}
