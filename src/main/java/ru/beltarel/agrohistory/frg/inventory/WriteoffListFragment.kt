/*
 * Shows the write-offs linked to one consignment, taking the consignment id from the arguments
 * that newInstance puts into the fragment. onCreate reads the id and onCreateView inflates the
 * binding. onViewCreated sets the title and divider, and picks the list or the hint. It then
 * observes the DAO's LiveData for the consignment with its write-offs. Each emission either fills
 * the list with a new adapter or, when empty, shows a toast and navigates back.
 */
package ru.beltarel.agrohistory.frg.inventory

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.databinding.FragmentWriteoffListBinding
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.obj.Writeoff

private const val ARG_CONSIGNMENT_ID = "consignment_id"

class WriteoffListFragment : Fragment() {

    private var _binding: FragmentWriteoffListBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, since _binding is null outside
     * that window.
     */
    private val binding get() = _binding!!


    private var consignmentId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            consignmentId = it.getString(ARG_CONSIGNMENT_ID)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        _binding = FragmentWriteoffListBinding.inflate(inflater, container, false)
        return binding.root

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        activity?.title =
            AgrohistoryApp.getStringRes(R.string.consignment_writeoffs)

        val divider = DividerItemDecoration(activity, DividerItemDecoration.VERTICAL)
        AgrohistoryApp.getDrawableRes(R.drawable.list_divider_left16)
            ?.let { divider.setDrawable(it) }
        binding.rvWriteoffList.addItemDecoration(divider)

        // List and hint are mutually exclusive: with reading disabled only the hint is visible and
        // no data is loaded.
        binding.rvWriteoffList.visibility = if (Writeoff.readingEnabled()) View.VISIBLE else View.GONE
        binding.tvWriteoffListHint.visibility = if (Writeoff.readingEnabled()) View.GONE else View.VISIBLE
        // Copied into a local val so the null check below smart-casts; the mutable property cannot
        // be smart-cast.
        val consignId = consignmentId
        if (!Writeoff.readingEnabled() || consignId == null) return

        val withWriteoffsById = AppDb.getInstance().DAO()
            .loadConsignmentWithWriteoffsAsync(consignId)

        // Tied to viewLifecycleOwner so callbacks stop once the view is destroyed and never touch
        // a cleared binding; a null result counts as an empty list.
        withWriteoffsById.observe(viewLifecycleOwner) { withWriteoffs ->

            val writeoffs = withWriteoffs?.actualWriteoffs ?: ArrayList()

            if (writeoffs.isEmpty()) {
                Toast.makeText(context, R.string.no_related_writeoffs, Toast.LENGTH_LONG).show()
                AgrohistoryApp.getMainActivity()?.onBackPressed()
            } else {
                binding.rvWriteoffList.adapter = ConsignmentWriteoffInfoAdapter(writeoffs.toTypedArray())
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view binding so the fragment does not hold views after they are destroyed.
        _binding = null
    }

    companion object {

        @JvmStatic
        fun newInstance(consignmentId: String) =
            WriteoffListFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_CONSIGNMENT_ID, consignmentId)
                }
            }
    }
}
