package ru.beltarel.agrohistory.frg

import android.os.Bundle
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import ru.beltarel.agrohistory.MainActivity
import ru.beltarel.agrohistory.commons.BackButtonListener
import ru.beltarel.agrohistory.databinding.FragmentAddItemFromDirBinding
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.obj.Remaining
import ru.beltarel.agrohistory.obj.Stock

class AddItemFromDirFragment : Fragment(), BackButtonListener {

    internal val vm: AddItemFromDirFragmentViewModel by viewModels()

    private var _binding: FragmentAddItemFromDirBinding? = null
    /**
     * Throws while _binding is null, which is always the case before onCreateView, so read it only
     * while the view exists.
     */
    internal val binding get() = _binding!!

    private lateinit var ma: MainActivity

    private var watcherAmount: TextWatcher? = null
    private var watcherAmountPerSquare: TextWatcher? = null

    private var watcherInventoryNorm: TextWatcher? = null
    private var watcherInventorySquare: TextWatcher? = null
    private var watcherInventorySquarePercent: TextWatcher? = null

    private lateinit var contractsObserver: MyLifecycleObserver

    /**
     * Loaded on first use, not at construction; reading the remaining map below triggers it and
     * then one DAO query per stock.
     */
    private val _stocks: Array<Stock> by lazy { loadStocks() }
    // Remainings of every stock, keyed by stock id
    private val _remainingMap: Map<String, List<Remaining>> by lazy { _stocks.associate { it.id to AppDb.getInstance().DAO().loadRemainingByStockIdAsync(it.id) }}


    companion object {
        internal val TAG: String = AddItemFromDirFragment::class.java.simpleName
        const val RESULT_ITEM_REQUEST_KEY = "dirItemResult"
        const val RESULT_INVENTORY_REQUEST_KEY = "inventoryItemResult"
    }

    // ============================== Overrides ==============================
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Copies the item's images into a new list so that changes to vm.images leave the item's
        // own list untouched.
        vm.dirItem?.let { vm.images = arrayListOf(*it.images.toTypedArray()) }

        setHasOptionsMenu(true)

        contractsObserver = MyLifecycleObserver(requireActivity().activityResultRegistry)
        lifecycle.addObserver(contractsObserver)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        _binding = FragmentAddItemFromDirBinding.inflate(inflater, container, false)
        return binding.root
    }

}
