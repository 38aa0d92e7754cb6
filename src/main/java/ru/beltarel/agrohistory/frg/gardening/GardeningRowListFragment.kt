/*
 * Shows a paged list of the rows of one section. The section id arrives in the fragment arguments,
 * and onCreate copies it into a view model backed by SavedStateHandle. onViewCreated then reads
 * that id twice: once to observe the section record that sets the activity title, and once to
 * build a Pager over the rows query. Pages flow from the DAO through the Pager's LiveData into
 * GardeningRowPagingAdapter, and both observers are tied to the view lifecycle. The binding exists
 * only between onCreateView and onDestroyView.
 */
package ru.beltarel.agrohistory.frg.gardening

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
import ru.beltarel.agrohistory.databinding.FragmentGardeningRowListBinding
import ru.beltarel.agrohistory.db.AppDb

private const val ARG_SECTION_ID = "section_id"

class GardeningRowListFragment : Fragment() {
    /**
     * Each property setter writes its value back into SavedStateHandle, so after process
     * recreation the getters start from the saved value rather than the default.
     */
    class GardeningRowListFragmentViewModel(private val state: SavedStateHandle) : ViewModel() {
        var sectionId = state.get<String>("sectionId") ?: "00000000-0000-0000-0000-000000000000"
            set(value: String) {
                field = value
                state["sectionId"] = field
            }

        var filter = state.get<String>("filter") ?: ""
            set(value) {
                field = value
                state["filter"] = value
            }
    }

    private val vm: GardeningRowListFragmentViewModel by viewModels()

    // Связываемые объекты (View Binding)
    private var _binding: FragmentGardeningRowListBinding? = null
    /**
     * Throws when used outside the onCreateView to onDestroyView window, because _binding is null
     * there.
     */
    private val binding get() = _binding!!

    /**
     * Created with the fragment rather than the view, so the same adapter is reattached when the
     * view is recreated.
     */
    private val rowsListAdapter = GardeningRowPagingAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Arguments overwrite the saved id on every onCreate, and a missing key falls back to
            // the fixed default id rather than to null.
            vm.sectionId = it.getString(ARG_SECTION_ID) ?: "00000000-0000-0000-0000-000000000000"
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentGardeningRowListBinding.inflate(inflater, container, false)

        return binding.root
    }

    /**
     * Настраивает список рядов, заголовок по номеру участка и запускает загрузку данных.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.lvGardeningRows.addItemDecoration(
            DividerItemDecoration(
                activity,
                DividerItemDecoration.VERTICAL
            ).apply {
                AgrohistoryApp.getDrawableRes(R.drawable.list_divider_left16)
                    ?.let { this.setDrawable(it) }
            })

        // The title is recomputed each time the section record emits, with its number formatted
        // into the gardening_rows_list string.
        AppDb.getInstance().DAO().loadGardeningSectionAsync(vm.sectionId).observe(
            viewLifecycleOwner
        ) {
            (activity as Activity?)?.setTitle(
                AgrohistoryApp.getStringRes(
                    R.string.gardening_rows_list, (it.number)
                )
            )
        }
        binding.lvGardeningRows.adapter = rowsListAdapter
        loadData()
    }

    /**
     * Загружаем данные в список из БД
     */
    private fun loadData() {
        // Each call builds a new Pager, so this must run once per view. Rows load on demand in
        // pages of 50, and the factory lambda is invoked again with vm.sectionId whenever the
        // PagingSource is invalidated.
        Pager(
            PagingConfig(pageSize = 50)
        ) {
            AppDb.getInstance().DAO()
                .loadGardeningRowsPaged(vm.sectionId)
        }.liveData.observe(viewLifecycleOwner) {
            // Passing the view Lifecycle lets the adapter pause collection while the view is
            // inactive, and each new PagingData replaces the previous one.
            rowsListAdapter.submitData(viewLifecycleOwner.lifecycle, it)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Очищаем ссылку
        _binding = null
    }

    companion object {
        /**
         * Используйте этот метод , чтобы создать новый экземпляр
         * этого фрагмента передав требуемые параметры.
         *
         * @param sectionId Идентификатор участка.
         * @return Новый экземпляр фрагмента GardeningRowListFragment.
         */
        @JvmStatic
        fun newInstance(sectionId: String) =
            GardeningRowListFragment().apply {
                // The id travels in arguments so it survives fragment recreation and onCreate can
                // copy it into the view model.
                arguments = Bundle().apply {
                    putString(ARG_SECTION_ID, sectionId)
                }
            }
    }
}
