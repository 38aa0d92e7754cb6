/*
 * Lists quality evaluations in a date range, either for one crop field or for the current user's
 * client, user and layer. onCreate copies the crop field argument into a ViewModel that keeps the
 * start date, end date and id in SavedStateHandle. Every date change goes through refreshDate,
 * which builds a new Pager over a DAO query and submits its data to the adapter, after dropping
 * the observer of the previous Pager. A load-state listener swaps the list for an "add" hint when
 * a finished load has no rows. onDestroyView removes that listener and releases the binding.
 */
package ru.beltarel.agrohistory.frg.quality

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.paging.CombinedLoadStates
import androidx.paging.LoadState
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.liveData
import androidx.recyclerview.widget.DividerItemDecoration
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.databinding.FragmentQualityEvaluationListBinding
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.util.DateDialog

/**
 * Holds the same key that newInstance and onCreate spell out as literals; all three must match.
 */
private const val ARG_CROPFIELD_ID = "cropfield_id"

class QualityEvaluationListFragment : Fragment(){

    private var _binding: FragmentQualityEvaluationListBinding? = null

    /**
     * Valid only between onCreateView and onDestroyView; any access outside that window throws.
     */
    private val binding get() = _binding!!

    private val vm: QualityEvaluationListFragmentViewModel by viewModels()

    /**
     * Created with the fragment, so it outlives each view; that is why the load-state listener
     * must be removed when the view goes.
     */
    private val qualityEvaluationListAdapter = QualityEvaluationListAdapter()

    /**
     * Kept so onDestroyView can remove this exact lambda. Otherwise the longer-lived adapter would
     * keep calling into a view that has been destroyed.
     */
    private var loadStateListener: ((CombinedLoadStates) -> Unit)? = null

    /**
     * Stored only so its observers can be removed when a new Pager replaces it, so a star
     * projection is enough.
     */
    private var pagerLiveData: LiveData<*>? = null

    companion object {
        @JvmStatic
        fun newInstance(cropfieldId: String?) = QualityEvaluationListFragment().apply {
            arguments = Bundle().apply {
                putString(
                    "cropfield_id",
                    cropfieldId
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs on every creation, including after process recreation, so the argument value
        // overrides the id restored by the ViewModel.
        arguments?.let {
            vm.cropfieldId = it.getString("cropfield_id")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding =
            FragmentQualityEvaluationListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With a field id, the title includes the field name from the objects cache, or "?" when
        // the field is not cached; without an id, the generic title is used.
        activity?.title = vm.cropfieldId?.let {
            AgrohistoryApp.getStringRes(
                R.string.quality_evaluation_list_title_cropfield,
                AgrohistoryApp.objectsCache.getCropfield(it)?.name ?: "?"
            )
        } ?: AgrohistoryApp.getStringRes(R.string.quality_evaluation_list_title)

        binding.qualityEvaluationDateRange.textViewDateBeg.setOnClickListener { showDateDialogBeg() }
        binding.qualityEvaluationDateRange.textViewDateEnd.setOnClickListener { showDateDialogEnd() }

        binding.tvAddQualityEvaluationHint.text =
            AgrohistoryApp.getStringRes(R.string.qe_not_found) + AgrohistoryApp.getStringRes(R.string.add_qe_hint)
        // Initial guess from the adapter's current count. After a view recreation the adapter may
        // still hold items, which hides the hint until the listener reports.
        binding.tvAddQualityEvaluationHint.visibility =
            if (qualityEvaluationListAdapter.itemCount < 1) View.VISIBLE else View.GONE

        binding.fabAddQualityEvaluation.setOnClickListener {
            AgrohistoryApp.mainActivity?.setCurrentFragment(
                QualityEvaluationAddFragment.newInstance(
                    0, null, vm.cropfieldId
                ),
                true,
                null
            )
        }

        val dividerItemDecoration = DividerItemDecoration(
            activity,
            DividerItemDecoration.VERTICAL
        )
        val drawable =
            AgrohistoryApp.getDrawableRes(R.drawable.list_divider_left16)
        drawable?.let { dividerItemDecoration.setDrawable(it) }
        binding.rvQualityEvaluationList.addItemDecoration(dividerItemDecoration)

        if (binding.rvQualityEvaluationList.adapter == null) {
            binding.rvQualityEvaluationList.adapter = qualityEvaluationListAdapter
        }

        qualityEvaluationListAdapter.snapshot()

        // The hint shows only when the source refresh has finished, appending has hit the end, and
        // there are no items. While a refresh is loading, the list stays visible.
        val listener: (CombinedLoadStates) -> Unit = { state ->
            if (
                state.source.refresh is LoadState.NotLoading
                && state.append.endOfPaginationReached
                && qualityEvaluationListAdapter.itemCount < 1
            ) {
                binding.rvQualityEvaluationList.visibility = View.GONE
                binding.tvAddQualityEvaluationHint.visibility = View.VISIBLE
            } else {
                binding.rvQualityEvaluationList.visibility = View.VISIBLE
                binding.tvAddQualityEvaluationHint.visibility = View.GONE
            }
        }
        loadStateListener = listener
        qualityEvaluationListAdapter.addLoadStateListener(listener)

        // Loads data for the current range and fills both date labels, so each new view gets its
        // own Pager observed on its own lifecycle.
        refreshDate()

    }

    private fun showDateDialogBeg() {
        DateDialog(
            activity,
            vm.startDate.toLocalDate()
        ) { date ->
            vm.startDate = date.atStartOfDay(ZoneId.systemDefault())
            // The start date is stored as local midnight. If the end date is now earlier, it moves
            // to 23:59:59 of the new start day, making a one-day range.
            if (vm.endDate < vm.startDate) {
                vm.endDate = vm.startDate.plusDays(1).minusSeconds(1)
            }
            refreshDate()
        }
    }

    private fun showDateDialogEnd() {
        DateDialog(
            activity,
            vm.endDate.toLocalDate()
        ) { date ->
            vm.endDate = date.atStartOfDay(ZoneId.systemDefault()).plusDays(1).minusSeconds(1)
            if (vm.startDate > vm.endDate) {
                // A start after the new end is reset to midnight of the chosen end day, again a
                // one-day range.
                vm.startDate = date.atStartOfDay(ZoneId.systemDefault())
            }
            refreshDate()
        }
    }

    private fun refreshDate() {
        reloadData()
        binding.qualityEvaluationDateRange.textViewDateBeg.text =
            vm.startDate.format(DateTimeFormatter.ofPattern(AgrohistoryApp.getStringRes(R.string.date_format)))
        binding.qualityEvaluationDateRange.textViewDateEnd.text =
            vm.endDate.format(DateTimeFormatter.ofPattern(AgrohistoryApp.getStringRes(R.string.date_format)))
    }

    private fun reloadData() {
        val currentUserLayerId =
            if (AgrohistoryApp.currentUser.particularLayerSelected()) AgrohistoryApp.currentUser.currentLayerId
            else "%"

        // The factory lambda reads vm each time Paging asks for a new source. The start is passed
        // as a date only (yyyy-MM-dd); the end is passed as a local date-time without zone
        // (yyyy-MM-ddTHH:mm:ss).
        val pager = Pager(PagingConfig(
                pageSize = 50
            )
            ) {
                // The crop-field query filters only by field and dates. Otherwise client, user and
                // layer ids are passed, with "%" as the layer id when no particular layer is
                // selected.
                vm.cropfieldId?.let {
                    AppDb.getInstance().DAO().loadQualityEvaluationVisualDataForCropfield(
                        it, vm.startDate.toLocalDate().format(DateTimeFormatter.ISO_LOCAL_DATE),
                        vm.endDate.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME)
                    )
                } ?: AppDb.getInstance().DAO().loadQualityEvaluationVisualData(
                    AgrohistoryApp.currentUser.clientId,
                    AgrohistoryApp.currentUser.userId,
                    currentUserLayerId,
                    vm.startDate.toLocalDate().format(DateTimeFormatter.ISO_LOCAL_DATE),
                    vm.endDate.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME)
                )
            }.liveData

        // Dropping the old observer stops the earlier range's data from being submitted after the
        // new range's data.
        pagerLiveData?.removeObservers(viewLifecycleOwner)
        pagerLiveData = pager
        pager.observe(viewLifecycleOwner) {
            qualityEvaluationListAdapter.submitData(viewLifecycleOwner.lifecycle, it)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The listener goes before the binding is nulled, because the adapter can still report
        // load states after the view is gone.
        loadStateListener?.let { qualityEvaluationListAdapter.removeLoadStateListener(it) }
        loadStateListener = null
        _binding = null
    }

    class QualityEvaluationListFragmentViewModel(private val state: SavedStateHandle) : ViewModel() {

        /**
         * Defaults to midnight seven days before today, and the end defaults to 23:59:59 today, so
         * the first range spans eight calendar days. Each setter writes through to
         * SavedStateHandle.
         */
        var startDate: ZonedDateTime = state.get<ZonedDateTime>("startDate") ?: LocalDate.now()
                .let { it.atStartOfDay(ZoneId.systemDefault()).minusDays(7) }
            set(value) {
                field = value
                state.set("startDate", value)
            }

        var endDate: ZonedDateTime = state.get<ZonedDateTime>("endDate") ?: LocalDate.now()
                .let { it.atStartOfDay(ZoneId.systemDefault()).plusDays(1).minusSeconds(1) }
            set(value) {
                field = value
                state.set("endDate", value)
            }

        /**
         * Restored from saved state, but onCreate overwrites it whenever the fragment has
         * arguments.
         */
        var cropfieldId: String? = state.get<String>("cropfieldId")
            set(value) {
                field = value
                state.set("cropfieldId", value)
            }
    }
}
