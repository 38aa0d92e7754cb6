/*
 * Shows a form where the user picks one entry from a directory (seeds, fertilizers, soil
 * protection, inventory, diseases, vermin, weeds or damages), fills in the measurements for that
 * kind, and sends the built object back through the fragment result API. Arguments packed by
 * newInstance are copied into a SavedStateHandle-backed view model in onCreate, and every later
 * step reads them from there. onViewCreated uses the directory type to pick which panels are
 * visible, links the amount fields through text watchers so that each recalculates the others, and
 * fills the spinners. The Done menu item calls reportResult, which validates and posts the result,
 * and then goes back. Photos come from camera and gallery launchers registered by a lifecycle
 * observer in onCreate, so that registration must happen before addPhoto can run.
 */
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
import android.annotation.SuppressLint
import android.text.Editable
import android.text.InputFilter
import android.widget.AdapterView
import android.widget.PopupMenu
import gr.caltalor.michaelprimez.searchablespinner.interfaces.OnItemSelectedListener
import java.text.NumberFormat
import java.util.Locale
import kotlin.math.roundToInt
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.commons.DecimalKeyListener
import ru.beltarel.agrohistory.commons.ImageListAdapter
import ru.beltarel.agrohistory.commons.InputFilterMax
import ru.beltarel.agrohistory.commons.OnFocusChangeListenerMin
import ru.beltarel.agrohistory.commons.adapters.CultureSpinnerAdapter
import ru.beltarel.agrohistory.commons.adapters.DirectoryItemSpinnerAdapter
import ru.beltarel.agrohistory.commons.adapters.VarietySpinnerAdapter
import ru.beltarel.agrohistory.obj.Directory
import ru.beltarel.agrohistory.obj.DirectorySeedItem
import ru.beltarel.agrohistory.obj.FitoanalyzeDiseaseItem
import ru.beltarel.agrohistory.obj.FitoanalyzeVerminItem
import ru.beltarel.agrohistory.obj.FitoanalyzeWeedItem
import ru.beltarel.agrohistory.obj.GardeningDamageItem
import ru.beltarel.agrohistory.obj.GardeningDiseaseItem
import ru.beltarel.agrohistory.obj.GardeningVerminItem
import ru.beltarel.agrohistory.obj.GardeningWeedItem
import ru.beltarel.agrohistory.util.U
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.widget.Toast
import ru.beltarel.agrohistory.util.PhotoPicker
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import ru.beltarel.agrohistory.frg.gardening.GardeningDiseaseSpinnerAdapter
import ru.beltarel.agrohistory.obj.DirectoryItem
import ru.beltarel.agrohistory.obj.FertilizerFull
import ru.beltarel.agrohistory.obj.FitoanalyzeResultItem
import ru.beltarel.agrohistory.obj.GardeningDiseaseBase
import ru.beltarel.agrohistory.obj.InventoryRequestItem
import ru.beltarel.agrohistory.obj.SoilProtectionFull
import ru.beltarel.agrohistory.obj.SuboperationSeed
import android.widget.ArrayAdapter
import android.widget.Spinner
import ru.beltarel.agrohistory.util.SpinnerUtil
import android.net.Uri
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import java.io.File
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import ru.beltarel.agrohistory.obj.FileInfo
import ru.beltarel.agrohistory.obj.OperationResourceItem
import ru.beltarel.agrohistory.util.ImageInfo

/**
 * Also serves as a BackButtonListener; onBackButtonPressed returns false in every case.
 */
class AddItemFromDirFragment : Fragment(), BackButtonListener {

    /**
     * Every setter on this view model also writes to its SavedStateHandle, so values survive
     * recreation; that is why onCreate copies arguments only on a fresh start.
     */
    internal val vm: AddItemFromDirFragmentViewModel by viewModels()

    private var _binding: FragmentAddItemFromDirBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView, because onDestroyView sets the backing
     * field back to null; any watcher or listener that runs outside that window throws on the
     * non-null assertion.
     */
    internal val binding get() = _binding!!

    /**
     * Set in onViewCreated to the same activity as mainActivity, so it is null before then;
     * initSpinner asserts it non-null and therefore must run only after onViewCreated has assigned
     * it.
     */
    private var ma: MainActivity? = null

    /**
     * The two fertilizer amount watchers are kept in fields so each can be detached while the
     * other field is written. Without this, writing the total would fire the per-area watcher,
     * which would rewrite the total, and so on.
     */
    private var watcherAmount: TextWatcher? = null
    private var watcherAmountPerSquare: TextWatcher? = null

    /**
     * Square and percent rewrite each other, so these watchers are also kept in fields and
     * detached around each programmatic setText; the norm watcher writes only to a plain text view
     * and needs no detaching.
     */
    private var watcherInventoryNorm: TextWatcher? = null
    private var watcherInventorySquare: TextWatcher? = null
    private var watcherInventorySquarePercent: TextWatcher? = null

    /**
     * Created in onCreate; addPhoto reads its launchers, so it must not be called before onCreate
     * has run.
     */
    private lateinit var contractsObserver: MyLifecycleObserver

    /**
     * Built on first use by AddItemFromDirFragmentStocks; every stock lookup by id below searches
     * this array.
     */
    private val _stocks: Array<Stock> by lazy { AddItemFromDirFragmentStocks() }
    // Remainings of every stock, keyed by stock id
    private val _remainingMap: Map<String, List<Remaining>> by lazy { _stocks.associate { it.id to AppDb.getInstance().DAO().loadRemainingByStockIdAsync(it.id) }}


    /**
     * Holds the same reference as ma; both are null until onViewCreated and only the title calls
     * go through this one.
     */
    private var mainActivity: MainActivity? = null

    /**
     * Argument keys are the same strings the view model uses as SavedStateHandle keys, so a value
     * stored under one name is read back under the same name in both places.
     */
    companion object {
        internal val TAG: String = AddItemFromDirFragment::class.java.simpleName
        /**
         * reportResult posts with the literal strings "dirItemResult" and "inventoryItemResult",
         * which must stay equal to these two constants for a listener registered with them to
         * receive results.
         */
        const val RESULT_ITEM_REQUEST_KEY = "dirItemResult"
        const val RESULT_INVENTORY_REQUEST_KEY = "inventoryItemResult"
        private const val ARG_DIR_TYPE = "dir_type"
        private const val ARG_DIR_ITEM = "dir_item"
        private const val ARG_SQUARE = "square"
        private const val ARG_CULTURE = "culture"
        private const val ARG_PLAN_TYPE = "dir_plan_type"
        private const val ARG_AGROPER_ID = "dir_agroper_id"
        private const val ARG_SUB_OPERATION_ID = "dir_suboperation_id"
        private const val ARG_DIRS_ID = "dirs_id"
        private const val ARG_WITH_STOCK = "with_stock"
        private const val ARG_INVENTORY_REQUEST_ITEM = "inventory_request_item"
        private const val ARG_IS_INVENTORY_FOR_RECOMMENDATION = "is_inventory_for_recommendation"

        /**
         * Factory for the directory and observation forms. Null arguments are left out of the
         * bundle, so onCreate reads the bundle defaults: a null square becomes 0.0 and a null
         * planType becomes 0, which turns off the stock overdraft checks because they run only
         * when planType is 1.
         */
        @JvmStatic
        fun newInstance(
            dirType: String,
            dirItem: FitoanalyzeResultItem?,
            square: Double?,
            culture: String?,
            planType: Int?,
            agroperId: String?,
            subOperationId: String?,
            dirsId: ArrayList<String>,
            withStock: Boolean = false
        ): AddItemFromDirFragment {
            val fragment = AddItemFromDirFragment()
            val bundle = Bundle()
            bundle.putString(ARG_DIR_TYPE, dirType)
            if (dirItem != null)
                bundle.putParcelable(ARG_DIR_ITEM, dirItem)
            if (square != null)
                bundle.putDouble(ARG_SQUARE, square)
            if (culture != null)
                bundle.putString(ARG_CULTURE, culture)
            if (planType != null)
                bundle.putInt(ARG_PLAN_TYPE, planType)
            if (agroperId != null)
                bundle.putString(ARG_AGROPER_ID, agroperId)
            if (subOperationId != null)
                bundle.putString(ARG_SUB_OPERATION_ID, subOperationId)
            // An empty list is not stored; onCreate then falls back to a new empty list, so the
            // result is the same either way.
            if (dirsId.isNotEmpty())
                bundle.putStringArrayList(ARG_DIRS_ID, dirsId)
            // withStock is always written, so it reads back as false unless set to true here.
            bundle.putBoolean(ARG_WITH_STOCK,withStock)
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Factory for the inventory request form. The field square comes from the request's
         * fieldSquare; without a request nothing sets the square, so it reads back as 0.0 and the
         * percent watcher always yields 0 while the square field has no upper limit.
         */
        @JvmStatic
        fun newInstance(
            dirType: String,
            inventoryRequestItem: InventoryRequestItem?,
            isInventoryForRecommendation: Boolean = false
        ): AddItemFromDirFragment {
            val fragment = AddItemFromDirFragment()
            val bundle = Bundle()
            bundle.putString(ARG_DIR_TYPE, dirType)
            bundle.putBoolean(ARG_IS_INVENTORY_FOR_RECOMMENDATION,isInventoryForRecommendation)
            if (inventoryRequestItem != null) {
                // Stored as Serializable, so onCreate must read it with getSerializable and a
                // cast, not getParcelable.
                bundle.putSerializable(
                    ARG_INVENTORY_REQUEST_ITEM,
                    inventoryRequestItem
                )
                bundle.putDouble(ARG_SQUARE, inventoryRequestItem.fieldSquare)
            }
            fragment.arguments = bundle
            return fragment
        }
    }


    // ============================== Overrides ==============================
    override fun onCreate(savedInstanceState: Bundle?) {
        // Must run first so the fragment's lifecycle and saved state are ready before the view
        // model and the result registry are touched.
        super.onCreate(savedInstanceState)


		// Only on a fresh start: after recreation the view model already holds the values,
		// including any edits, restored from its SavedStateHandle, and copying the arguments again
		// would overwrite them.
		if (savedInstanceState == null) {
			arguments?.let {
				vm.dirType = it.getString(ARG_DIR_TYPE) ?: ""
				vm.dirItem = it.getParcelable(ARG_DIR_ITEM) ?: null
				// getDouble returns 0.0 when the key is absent, so a missing square disables every
				// division by square below.
				vm.square = it.getDouble(ARG_SQUARE)
				vm.culture = it.getString(ARG_CULTURE)
				// getInt returns 0 when the key is absent; only the value 1 turns on stock limit
				// checks and the canSetStockForRemaining rules.
				vm.planType = it.getInt(ARG_PLAN_TYPE)
				vm.agroperId = it.getString(ARG_AGROPER_ID) ?: ""
				vm.subOperationId = it.getString(ARG_SUB_OPERATION_ID) ?: ""
				vm.dirsId = it.getStringArrayList(ARG_DIRS_ID) ?: arrayListOf()
				vm.withStock = it.getBoolean(ARG_WITH_STOCK)
				// The cast yields null when no request was passed, which keeps the form in add
				// mode rather than edit mode.
				vm.inventoryRequestItem = it.getSerializable(ARG_INVENTORY_REQUEST_ITEM) as InventoryRequestItem?
				vm.isInventoryForRecommendation = it.getBoolean(ARG_IS_INVENTORY_FOR_RECOMMENDATION)
			}
		}

        // On a fresh start only, the edited item's photos are copied into a new list in the view
        // model; later additions go to that list and are saved with the view model's state.
        if (savedInstanceState == null) vm.dirItem?.let { vm.images = arrayListOf(*it.images.toTypedArray()) }

        // Needed so onCreateOptionsMenu is called and the Done action appears.
        setHasOptionsMenu(true)

        // Registration happens when the observer receives ON_CREATE, which is before the fragment
        // starts, as the activity result registry requires for lifecycle-bound launchers; after
        // the fragment is destroyed the registry drops these registrations automatically.
        contractsObserver = MyLifecycleObserver(requireActivity().activityResultRegistry)
        // Adding the observer during onCreate still delivers ON_CREATE to it, because the
        // lifecycle moves the new observer up to the current state.
        lifecycle.addObserver(contractsObserver)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        _binding = FragmentAddItemFromDirBinding.inflate(inflater, container, false)
        return binding.root
    }


    // Sets up the views: the title and error text by directory type, the text watchers that recalculate
    // amounts, the spinner listeners that show and fill dependent fields, the initial values and the photo actions.
    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This cast throws if the host is a different activity type, and gives null only when the
        // fragment has no activity.
        mainActivity = activity as MainActivity?
        ma = mainActivity

        // Each known type sets the title and the text that reportResult shows when nothing is
        // selected; for any other type both stay as they were, and errorText keeps its saved
        // value.
        when (vm.dirType) {
            "_seedsFull" -> {
                mainActivity?.setTitle(AgrohistoryApp.getStringRes(R.string.adding_seeds))
                vm.errorText = AgrohistoryApp.getStringRes(R.string.seeds_not_selected)
            }
            "_fertilizersFull" -> {
                mainActivity?.setTitle(AgrohistoryApp.getStringRes(R.string.adding_fertilizer))
                vm.errorText = AgrohistoryApp.getStringRes(R.string.fertilizer_not_selected)
            }
            "_pppFull" -> {
                mainActivity?.setTitle(AgrohistoryApp.getStringRes(R.string.adding_soil_protection))
                vm.errorText = AgrohistoryApp.getStringRes(R.string.soil_protection_not_selected)
            }
            "_inventoryRequest" -> {
                mainActivity?.setTitle(AgrohistoryApp.getStringRes(R.string.add_inventory))
                vm.errorText = AgrohistoryApp.getStringRes(R.string.inventory_not_selected)
            }
            "DiseasesController" -> {
                mainActivity?.setTitle(AgrohistoryApp.getStringRes(R.string.adding_disease))
                vm.errorText = AgrohistoryApp.getStringRes(R.string.disease_not_selected)
            }
            "VerminController" -> {
                mainActivity?.setTitle(AgrohistoryApp.getStringRes(R.string.adding_vermin))
                vm.errorText = AgrohistoryApp.getStringRes(R.string.vermin_not_selected)
            }
            "WeedsController" -> {
                mainActivity?.setTitle(AgrohistoryApp.getStringRes(R.string.adding_weed))
                vm.errorText = AgrohistoryApp.getStringRes(R.string.weed_not_selected)
            }
            "_damages" -> {
                mainActivity?.setTitle(AgrohistoryApp.getStringRes(R.string.adding_damage))
                vm.errorText = AgrohistoryApp.getStringRes(R.string.damage_not_selected)
            }
        }

        // Typing a per-area rate recalculates the total through calculateAndSetTotalAmount, which
        // also refreshes the overdraft warning.
        val squareTextChangedListener = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                calculateAndSetTotalAmount(s)
            }
        }
        watcherAmountPerSquare = squareTextChangedListener

        // Typing a total recalculates the per-area rate as amount / square, for example 50 over a
        // square of 20 gives 2.50, and a square of 0 always gives 0.00.
        val amountTextChangedListener = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                var res = 0.0
                // Parsing follows the device locale, so in a locale with a decimal comma "1,5"
                // reads as 1.5. parse reads only the leading number and throws on text with no
                // number at its start, such as an empty field; that exception is swallowed and the
                // result stays 0.
                val numberFormat = NumberFormat.getInstance(Locale.getDefault())
                numberFormat.isParseIntegerOnly = false

                try {
                    // An exact zero check is enough here because square is either the argument
                    // value or the 0.0 default.
                    if (vm.square == 0.0)
                        res = 0.0
                    else {
                        val amount = numberFormat.parse(s.toString())?.toDouble() ?: 0.0
                        res = amount / vm.square
                    }
                } catch (e: Exception) {
                }

                // Shows the overdraft warning when the amount exceeds what remains in the chosen stock
                run {
                    try {
                        // The chosen stock is read from the searchable spinner's own selected
                        // position; any failure here, including a missing selection, is swallowed
                        // and leaves the warning as it was.
                        val item = binding.spinStockChose.adapter.getItem(binding.spinStockChose.selectedPosition) as StocksSpinnerAdapter.StockSpinnerItem?
                        val stockGuid = item?.guid
                        val selectedStock = _stocks.find { it.id == stockGuid }
                        if (selectedStock != null) {
                            // The check runs only in plan type 1, for stocks flagged
                            // isNotOverDraft, with a stock chosen and a non-empty amount; in every
                            // other case with a known stock the warning is hidden.
                            if (vm.planType == 1 && selectedStock.isNotOverDraft && binding.spinStockChose.selectedItem != null && binding.editTextFertilizerAmount.text.isNotEmpty()) {
                                // Looks up the remainder of the chosen directory entry in the
                                // chosen stock; an empty id is passed when no entry is selected.
                                val rem = AppDb.getInstance().DAO().loadSingleRemaining(
                                    selectedStock.id,
                                    (binding.spinDiseaseVerminWeedDirectory.selectedItem as? DirectoryItemSpinnerAdapter.DirectoryItemSpinnerItem)?.guid ?: ""
                                )
                                // When no remainder record exists the warning keeps its previous
                                // visibility; otherwise it shows only if the typed total is
                                // greater than the stored quantity, for example 120 against 100.
                                if (rem != null)
                                    binding.stockOverdraft.visibility =
                                        if ((numberFormat.parse(s.toString())?.toDouble() ?: 0.0) > rem.quantity) View.VISIBLE else View.GONE
                            } else
                                binding.stockOverdraft.visibility = View.GONE
                        }
                    } catch (e: Exception) {
                    }
                }

                // The per-area watcher is detached while its field is written, so this update does
                // not call calculateAndSetTotalAmount and start a loop between the two fields.
                binding.editTextFertilizerAmountPerSquare.removeTextChangedListener(watcherAmountPerSquare)
                binding.editTextFertilizerAmountPerSquare.setText(String.format(Locale.getDefault(), "%.2f", res))
                binding.editTextFertilizerAmountPerSquare.addTextChangedListener(watcherAmountPerSquare)
            }
        }
        watcherAmount = amountTextChangedListener

        // Amount equals norm times the typed square; for example a norm of 2.5 and a square of 10
        // give 25.00. If either part fails to parse, the amount shows 0.00.
        watcherInventoryNorm = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                var res = 0.0
                val numberFormat = NumberFormat.getInstance(Locale.getDefault())
                numberFormat.isParseIntegerOnly = false

                try {
                    val norm = numberFormat.parse(s.toString())?.toDouble() ?: 0.0
                    res = norm * (numberFormat.parse(binding.edtInventorySquare.text.toString())?.toDouble() ?: 0.0)
                } catch (e: Exception) {
                }

                binding.txtInventoryAmount.setText(String.format(Locale.getDefault(), "%.2f", res))
            }
        }

        // Typing a square recalculates the percent of the field square, rounded to a whole number
        // (7.5 of 30 gives 25), and the amount as square times norm. With a field square of 0 the
        // percent stays 0.
        watcherInventorySquare = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                var res = 0.0
                var percent = 0
                val numberFormat = NumberFormat.getInstance(Locale.getDefault())
                numberFormat.isParseIntegerOnly = false

                try {
                    // The percent is computed before the square and amount, so a parse failure on
                    // the square leaves all three results at 0.
                    if (vm.square != 0.0) percent =
                        ((numberFormat.parse(s.toString())?.toDouble() ?: 0.0) / vm.square * 100).roundToInt()

                    val square = numberFormat.parse(s.toString())?.toDouble() ?: 0.0
                    res = square * (numberFormat.parse(binding.edtInventoryNorm.text.toString())?.toDouble() ?: 0.0)
                } catch (e: Exception) {
                }

                // The percent watcher is detached while the percent is written, so it does not
                // turn the rounded percent back into a square and overwrite what the user typed.
                binding.edtInventorySquarePercent.removeTextChangedListener(watcherInventorySquarePercent)
                binding.edtInventorySquarePercent.setText(String.format(Locale.getDefault(), "%d", percent))
                binding.edtInventorySquarePercent.addTextChangedListener(watcherInventorySquarePercent)

                binding.txtInventoryAmount.setText(String.format(Locale.getDefault(), "%.2f", res))
            }
        }

        // Typing a percent recalculates the square as percent times field square / 100 (25 percent
        // of 30 gives 7.50) and the amount as that square times the norm.
        watcherInventorySquarePercent = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                var res = 0.0
                var square = 0.0
                val numberFormat = NumberFormat.getInstance(Locale.getDefault())
                numberFormat.isParseIntegerOnly = false

                try {
                    square = (numberFormat.parse(s.toString())?.toDouble() ?: 0.0) * vm.square / 100

                    val norm = numberFormat.parse(binding.edtInventoryNorm.text.toString())?.toDouble() ?: 0.0
                    res = square * norm
                } catch (e: Exception) {
                }

                // The square watcher is detached for the same reason, so the square written here
                // does not trigger a fresh percent calculation.
                binding.edtInventorySquare.removeTextChangedListener(watcherInventorySquare)
                binding.edtInventorySquare.setText(String.format(Locale.getDefault(), "%.2f", square))
                binding.edtInventorySquare.addTextChangedListener(watcherInventorySquare)

                binding.txtInventoryAmount.setText(String.format(Locale.getDefault(), "%.2f", res))
            }
        }

        // Watchers are attached only after all five are assigned, because each reads the others'
        // fields when it fires.
        binding.editTextFertilizerAmountPerSquare.addTextChangedListener(watcherAmountPerSquare)
        binding.editTextFertilizerAmount.addTextChangedListener(watcherAmount)
        binding.edtInventoryNorm.addTextChangedListener(watcherInventoryNorm)
        binding.edtInventorySquare.addTextChangedListener(watcherInventorySquare)
        binding.edtInventorySquarePercent.addTextChangedListener(watcherInventorySquarePercent)

        // editTextWeedAmount and edtInventorySquarePercent are not given a key listener here; the
        // weed amount is later parsed with toInt, so it has to hold a whole number.
        binding.editTextFertilizerAmountPerSquare.keyListener = DecimalKeyListener(false)
        binding.editTextFertilizerAmount.keyListener = DecimalKeyListener(false)
        binding.editTextDiseaseSpread.keyListener = DecimalKeyListener(false)
        binding.editTextDiseaseDevelopment.keyListener = DecimalKeyListener(false)
        binding.editTextWeedRateValue.keyListener = DecimalKeyListener(false)
        binding.editTextVerminBoundaryValue.keyListener = DecimalKeyListener(false)
        binding.editTextWeedHeight.keyListener = DecimalKeyListener(false)
        binding.editTextEth.keyListener = DecimalKeyListener(false)
        binding.editTextEpt.keyListener = DecimalKeyListener(false)
        binding.edtInventoryNorm.keyListener = DecimalKeyListener(false)
        binding.edtInventorySquare.keyListener = DecimalKeyListener(false)

        // Position 0 of the spread level spinner is the only one that shows the numeric spread
        // panel; for damages it also shows the spread unit panel.
        binding.spinDiseaseSpreadLevel.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                binding.panDiseaseSpread.visibility = if (position == 0) View.VISIBLE else View.GONE
                if (vm.dirType == "_damages") binding.panDamageSpreadUnit.visibility =
                    if (position == 0) View.VISIBLE else View.GONE
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        // As with the spread level, only position 0 shows the boundary value and unit panels.
        binding.spinVerminBoundary.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                binding.panVerminBoundaryValue.visibility = if (position == 0) View.VISIBLE else View.GONE
                binding.panVerminBoundaryUnit.visibility= if (position == 0) View.VISIBLE else View.GONE
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        // Only weed rate position 0 shows the numeric rate value and its unit.
        binding.spinWeedRate.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                binding.panWeedRateValue.visibility = if (position == 0) View.VISIBLE else View.GONE
                binding.panWeedRateUnit.visibility = if (position == 0) View.VISIBLE else View.GONE
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        // This spinner has a hint row at position 0, so position - 1 is the kind index: 0 for
        // seeds (culture, then variety, then seed), 1 for fertilizers and 2 for soil protection
        // (type, then item). reportResult stores the same index, and the restore step selects kind
        // + 1.
        binding.spinInventoryKind.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The variety spinner shows only for seeds once a culture has been chosen; in the
                // inventory form the item panel stays hidden until the seed path reaches a
                // variety.
                binding.spinInventoryCulture.visibility = if (position - 1 == 0) View.VISIBLE else View.GONE
                binding.spinInventoryVariety.visibility = if (position - 1 == 0 && binding.spinInventoryCulture.selectedPosition != -1) View.VISIBLE else View.GONE
                binding.panDirItem.visibility = if (vm.dirType == "_inventoryRequest" && (position - 1 != 0 || binding.spinInventoryVariety.selectedPosition == -1)) View.GONE else View.VISIBLE
                when (position - 1) {
                    0 -> {
                        // When editing, the request's seed is looked up to preselect its culture;
                        // if the seed or culture is not found the position is -1 and nothing is
                        // selected.
                        vm.inventoryRequestItem?.let {
                            val seed = AppDb.getInstance().DAO().loadSeed(it.inventoryId)
                            val pos = (binding.spinInventoryCulture.adapter as? CultureSpinnerAdapter)?.findItemPositionById(seed?.variety?.cultureId ?: "") ?: -1
                            binding.spinInventoryCulture.setSelectedItem(pos)
                        }
                    }
                    1 -> {
                        // Fertilizer types are loaded for the current client and shown with a hint
                        // row. indexOf returns -1 for an unknown type, and adding 1 maps both the
                        // hint offset and that -1 onto position 0, the hint.
                        val types = AppDb.getInstance().DAO().loadFertilizersTypes(AgrohistoryApp.currentUser.clientId)
                        initSpinner(binding.spinInventoryType, types, AgrohistoryApp.getStringRes(R.string.specify_fertilizer_type))
                        vm.inventoryRequestItem?.let {
                            binding.spinInventoryType.setSelection(types.indexOf(AppDb.getInstance().DAO().loadFertilizer(it.inventoryId)?.type) + 1)
                        }
                    }
                    2 -> {
                        // The same hint offset applies to soil protection types.
                        val types = AppDb.getInstance().DAO().loadSoilProtectionsTypes(AgrohistoryApp.currentUser.clientId)
                        initSpinner(binding.spinInventoryType, types, AgrohistoryApp.getStringRes(R.string.specify_soil_protection_type))
                        vm.inventoryRequestItem?.let {
                            binding.spinInventoryType.setSelection(types.indexOf(AppDb.getInstance().DAO().loadSoilProtection(it.inventoryId)?.type) + 1)
                        }
                    }
                }
                // The type spinner is hidden for the hint row and for seeds, and shown only for
                // fertilizers and soil protection.
                binding.spinInventoryType.visibility = if (position <= 0 || position - 1 == 0) View.GONE else View.VISIBLE
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        // Picking a type rebuilds the item list from the full directory, keeping only ids the
        // database returns for that type and client. When editing, the request's item is
        // preselected; indexOfFirst gives -1 if it is missing, which clears the selection.
        binding.spinInventoryType.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                (binding.spinInventoryType.selectedItem as? String)?.let { type ->
                    if (binding.spinInventoryKind.selectedItemPosition - 1 == 1) {
                        val ids = AppDb.getInstance().DAO().loadFertilizersIdsByType(AgrohistoryApp.currentUser.clientId, type)
                        val items = Directory.getDirectory("_fertilizersFull").filter { ids.contains(it.id) }
                        binding.spinDiseaseVerminWeedDirectory.adapter = DirectoryItemSpinnerAdapter.createInstance(items, AgrohistoryApp.getStringRes(R.string.select_fertilizer))
                        vm.inventoryRequestItem?.let { request ->
                            binding.spinDiseaseVerminWeedDirectory.setSelectedItem(items.indexOfFirst { it.id == request.inventoryId })
                        } ?: run { binding.spinDiseaseVerminWeedDirectory.setSelectedItem(-1) }
                    } else if (binding.spinInventoryKind.selectedItemPosition - 1 == 2) {
                        val ids = AppDb.getInstance().DAO().loadSoilProtectionsIdsByType(AgrohistoryApp.currentUser.clientId, type)
                        val items = Directory.getDirectory("_pppFull").filter { ids.contains(it.id) }
                        binding.spinDiseaseVerminWeedDirectory.adapter = DirectoryItemSpinnerAdapter.createInstance(items, AgrohistoryApp.getStringRes(R.string.select_soil_protection))
                        vm.inventoryRequestItem?.let { request ->
                            binding.spinDiseaseVerminWeedDirectory.setSelectedItem(items.indexOfFirst { it.id == request.inventoryId })
                        } ?: run { binding.spinDiseaseVerminWeedDirectory.setSelectedItem(-1) }
                    }
                }
                // In the inventory form the item panel stays hidden while the type spinner is on
                // its hint row.
                binding.panDirItem.visibility = if (vm.dirType == "_inventoryRequest" && position <= 0) View.GONE else View.VISIBLE
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        // Choosing a culture loads its varieties and, when editing, preselects the variety of the
        // request's seed; without a request the variety selection is cleared.
        binding.spinInventoryCulture.setOnItemSelectedListener(object : OnItemSelectedListener {
            override fun onItemSelected(view: View, position: Int, id: Long) {
                val item = binding.spinInventoryCulture.adapter.getItem(position) as? CultureSpinnerAdapter.CultureSpinnerItem
                val selectedItem = item?.data
                selectedItem?.let {
                    val items = AppDb.getInstance().DAO().loadVarieties(it.id)
                    binding.spinInventoryVariety.adapter = VarietySpinnerAdapter.createInstance(items)
                    vm.inventoryRequestItem?.let { request ->
                        val seed = AppDb.getInstance().DAO().loadSeed(request.inventoryId)
                        binding.spinInventoryVariety.setSelectedItem(items.indexOfFirst { it.id == seed?.varietyId })
                    } ?: run { binding.spinInventoryVariety.setSelectedItem(-1) }
                }
                // The variety spinner is hidden when the chosen row carries no culture data.
                binding.spinInventoryVariety.visibility = if (selectedItem != null) View.VISIBLE else View.GONE
            }

            override fun onNothingSelected() {
            }
        })

        // Choosing a variety keeps only seeds whose seed info points to that variety, then
        // preselects the request's seed or clears the selection.
        binding.spinInventoryVariety.setOnItemSelectedListener(object : OnItemSelectedListener {
            override fun onItemSelected(view: View, position: Int, id: Long) {
                val item = binding.spinInventoryVariety.adapter.getItem(position) as? VarietySpinnerAdapter.VarietySpinnerItem
                val selectedItem = item?.data
                selectedItem?.let {
                    val items = Directory.getDirectory("_seedsFull").filter { (it as? DirectorySeedItem)?.seedInfo?.variety?.id == selectedItem.id }
                    binding.spinDiseaseVerminWeedDirectory.adapter = DirectoryItemSpinnerAdapter.createInstance(items, AgrohistoryApp.getStringRes(R.string.select_seeds))
                    vm.inventoryRequestItem?.let { request ->
                        binding.spinDiseaseVerminWeedDirectory.setSelectedItem(items.indexOfFirst { it.id == request.inventoryId })
                    } ?: run { binding.spinDiseaseVerminWeedDirectory.setSelectedItem(-1) }
                }
                binding.panDirItem.visibility = if (vm.dirType == "_inventoryRequest" && selectedItem == null) View.GONE else View.VISIBLE
            }

            override fun onNothingSelected() {
            }
        })

        // The culture list holds active cultures not marked deleted and opens in dialog mode with
        // no initial selection; the variety spinner gets its adapter only when a culture is
        // chosen.
        binding.spinInventoryCulture.setDialogMode(true)
        binding.spinInventoryCulture.setEmptyView(View.inflate(AgrohistoryApp.mainActivity, R.layout.searchable_spinner_items_not_found, null))
        binding.spinInventoryCulture.setAdapter(CultureSpinnerAdapter.createInstance(AgrohistoryApp.objectsCache.activeCultures.filter { !it.isDeleted }))
        binding.spinInventoryCulture.setSelectedItem(-1)
        binding.spinInventoryVariety.setDialogMode(true)
        binding.spinInventoryVariety.setEmptyView(View.inflate(AgrohistoryApp.mainActivity, R.layout.searchable_spinner_items_not_found, null))

        binding.edtInventoryNorm.onFocusChangeListener = OnFocusChangeListenerMin(0)
        binding.edtInventorySquare.onFocusChangeListener = OnFocusChangeListenerMin(0)
        binding.edtInventorySquarePercent.onFocusChangeListener = OnFocusChangeListenerMin(0)

        // The square is capped at the field square, passed through U.round with 2, but only when
        // the field square is positive; with a square of 0 no cap is set. The percent is always
        // capped at 100.
        if (vm.square > 0.0) binding.edtInventorySquare.filters = arrayOf<InputFilter>(InputFilterMax(U.round(vm.square, 2)))
        binding.edtInventorySquarePercent.filters = arrayOf<InputFilter>(InputFilterMax(100.0))
        // These default kilogram units stay until an inventory item is chosen; the directory
        // listener then replaces them with that item's unit.
        binding.txtInventoryNormUnit.text = AgrohistoryApp.getStringRes(R.string.unit_per_ga, AgrohistoryApp.getStringRes(R.string.unit_kg))
        binding.txtInventoryAmountUnit.text = AgrohistoryApp.getStringRes(R.string.unit_kg)

        // Must run before the stored item is restored below: it sets starting values of 0 that the
        // restore then overwrites, and it gives the vermin stage spinner the adapter whose count
        // the restore checks.
        initDirectoryList(vm.dirType)

        // Adapters are set here so that the stored positions applied just below have something to
        // select.
        initSpinner(binding.spinDiseaseSpreadLevel, AgrohistoryApp.getStringArrayRes(R.array.disease_spread_level))
        initSpinner(binding.spinVerminBoundary, AgrohistoryApp.getStringArrayRes(R.array.vermin_boundary_level))
        initSpinner(binding.spinVerminBoundaryUnit, if (AgrohistoryApp.isGardening()) AgrohistoryApp.getStringArrayRes(R.array.gardening_vermin_boundary_unit) else AgrohistoryApp.getStringArrayRes(R.array.vermin_boundary_unit))
        initSpinner(binding.spinWeedRate, AgrohistoryApp.getStringArrayRes(R.array.weed_rate_level))
        initSpinner(binding.spinWeedRateUnit, AgrohistoryApp.getStringArrayRes(R.array.weed_rate_unit))
        initSpinner(binding.spinWeedStage, AgrohistoryApp.getStringArrayRes(R.array.weed_stage))
        initSpinner(binding.spinDamageSpreadUnit, AgrohistoryApp.getStringArrayRes(R.array.damage_spread_unit))
        initSpinner(binding.spinInventoryKind, AgrohistoryApp.getStringArrayRes(R.array.inventory_kinds), AgrohistoryApp.getStringRes(R.string.specify_inventory_kind))

        (vm.dirItem as? FitoanalyzeDiseaseItem)?.let {
            // Only the first matching type is applied: each block ends in a setText or
            // setSelection call that returns Unit rather than null, so the elvis chain stops
            // there. A null stored field becomes position 0 or 0.00.
            binding.spinDiseaseSpreadLevel.setSelection(it.spreadLevel ?: 0)
            binding.editTextDiseaseSpread.setText(String.format(Locale.getDefault(), "%.2f", it.spread ?: 0.0))
            binding.editTextDiseaseDevelopment.setText(String.format(Locale.getDefault(), "%.2f", it.development ?: 0.0))
        } ?: (vm.dirItem as? GardeningDiseaseItem)?.let {
            binding.spinDiseaseSpreadLevel.setSelection(it.spread ?: 0)
            binding.editTextDiseaseSpread.setText(String.format(Locale.getDefault(), "%.2f", it.spreadValue ?: 0.0))
            binding.editTextDiseaseDevelopment.setText(String.format(Locale.getDefault(), "%.2f", it.development ?: 0.0))
            binding.editTextEth.setText(String.format(Locale.getDefault(), "%.2f", it.eth ?: 0.0))
        } ?: (vm.dirItem as? FitoanalyzeWeedItem)?.let {
            binding.spinWeedRate.setSelection(it.rate ?: 0)
            binding.spinWeedRateUnit.setSelection(it.rateUnitValue ?: 0)
            binding.spinWeedStage.setSelection(it.stage ?: 0)
            binding.editTextWeedRateValue.setText(String.format(Locale.getDefault(), "%.2f", it.rateValue ?: 0.0))
        } ?: (vm.dirItem as? GardeningWeedItem)?.let {
            binding.spinWeedRate.setSelection(it.rate ?: 0)
            binding.spinWeedRateUnit.setSelection(it.rateUnitValue ?: 0)
            binding.editTextWeedRateValue.setText(String.format(Locale.getDefault(), "%.2f", it.rateValue ?: 0.0))
            binding.editTextWeedAmount.setText((it.numberPerSqm ?: 0).toString())
            binding.editTextWeedHeight.setText(String.format(Locale.getDefault(), "%.2f", it.height ?: 0.0))
            binding.editTextEth.setText(String.format(Locale.getDefault(), "%.2f", it.eth ?: 0.0))
        } ?: (vm.dirItem as? FitoanalyzeVerminItem)?.let {
            binding.spinVerminBoundary.setSelection(it.boundary ?: 0)
            binding.spinVerminBoundaryUnit.setSelection(it.boundaryUnitValue ?: 0)
            // A one-entry stage list (the warm-blooded case) is left at its only row instead of
            // being given a stored index that might be out of range.
            if (binding.spinVerminStage.adapter.count > 1) binding.spinVerminStage.setSelection(it.stage ?: 0)
            binding.editTextVerminBoundaryValue.setText(String.format(Locale.getDefault(), "%.2f", it.boundaryValue ?: 0.0))
        } ?: (vm.dirItem as? GardeningVerminItem)?.let {
            binding.spinVerminBoundary.setSelection(it.boundary ?: 0)
            binding.spinVerminBoundaryUnit.setSelection(it.boundaryUnitValue ?: 0)
            if (binding.spinVerminStage.adapter.count > 1) binding.spinVerminStage.setSelection(it.stage ?: 0)
            binding.editTextVerminBoundaryValue.setText(String.format(Locale.getDefault(), "%.2f", it.boundaryValue ?: 0.0))
            binding.editTextEpt.setText(String.format(Locale.getDefault(), "%.2f", it.ept ?: 0.0))
        } ?: (vm.dirItem as? GardeningDamageItem)?.let {
            binding.spinDiseaseSpreadLevel.setSelection(it.spread ?: 0)
            binding.editTextDiseaseSpread.setText(String.format(Locale.getDefault(), "%.2f", it.spreadValue ?: 0.0))
            binding.editTextEth.setText(String.format(Locale.getDefault(), "%.2f", it.eth ?: 0.0))
        }

        vm.inventoryRequestItem?.let {
            // Selecting kind + 1 fires the kind listener, which loads the culture or type spinners
            // for this request; writing the norm and square fires their watchers, which fill in
            // the percent and the amount.
            binding.spinInventoryKind.setSelection(it.kind + 1)
            binding.edtInventoryNorm.setText(String.format(Locale.getDefault(), "%.2f", it.norm))
            binding.edtInventorySquare.setText(String.format(Locale.getDefault(), "%.2f", it.square))
        }

        // Changing the square unit recalculates the total, because for soil protection unit
        // position 1 divides the total by 1000.
        binding.spnSquareUnit.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                calculateAndSetTotalAmount(binding.editTextFertilizerAmountPerSquare.text)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        // Photos are offered only for the four observation types; every other type hides both the
        // header and the list.
        binding.photosLayout.photosHeaderLayout.visibility = if (vm.dirType == "DiseasesController" || vm.dirType == "WeedsController" || vm.dirType == "VerminController" || vm.dirType == "_damages") View.VISIBLE else View.GONE
        binding.photosLayout.rvPhotos.visibility = if (binding.photosLayout.photosHeaderLayout.visibility == View.VISIBLE) View.VISIBLE else View.GONE
        // The adapter is built over the view model's image list, and reportResult later reads the
        // images back from this adapter.
        binding.photosLayout.rvPhotos.adapter = ImageListAdapter(vm.images)
        // The empty placeholder shows only when the photo list is visible and holds no images.
        binding.photosLayout.tvNoPhotos.visibility = if (binding.photosLayout.rvPhotos.visibility == View.VISIBLE && (binding.photosLayout.rvPhotos.adapter?.itemCount ?: 0) == 0) View.VISIBLE else View.GONE
        // Photo source 1 is the camera, 3 the gallery
        binding.photosLayout.tvAddPhotos.setOnClickListener {
            // The keyboard is hidden first so it does not stay over the camera or the popup.
            AgrohistoryApp.mainActivity?.hideSoftKeyboard()
            // When gallery use is turned off for the user, the camera opens at once and no menu is
            // shown.
            if (AgrohistoryApp.currentUser.disablePhotoFromGallery)
                addPhoto(1)
            else {
                val menu = PopupMenu(context, binding.photosLayout.tvAddPhotos)
                menu.menuInflater.inflate(R.menu.media_files_actions, menu.menu)
                // The shared media menu is trimmed to the actions this form supports: the video
                // and delete entries are always hidden.
                menu.menu.findItem(R.id.mediaActionAddCameraVideo)?.isVisible = false
                menu.menu.findItem(R.id.mediaActionDelete)?.isVisible = false
                menu.menu.findItem(R.id.mediaActionAddGalleryPhoto)?.isVisible = !AgrohistoryApp.currentUser.disablePhotoFromGallery
                menu.setOnMenuItemClickListener { item ->
                    when(item.itemId) {
                        R.id.mediaActionAddCameraPhoto -> addPhoto(1)
                        R.id.mediaActionAddGalleryPhoto -> addPhoto(3)
                    }
                    true
                }
                menu.show()
            }
        }
    }


    /**
     * Passes both launchers together with the chosen source. The camera's temporary file is stored
     * in the view model as soon as the launch starts, so the camera callback can find it, even
     * after recreation, through the saved state.
     */
    private fun addPhoto(choice: Int) {

        PhotoPicker.addPhoto(
            0,
            choice,
            contractsObserver.cameraLauncher,
            null,
            contractsObserver.galleryLauncher,
            onLaunched = { file -> vm.tmpMediaFile = file })
    }




    /**
     * Total equals the per-area value times square; for example 2.5 with a square of 40 gives
     * 100.00. For soil protection with square unit position 1 it is divided by 1000, giving 0.10.
     * An empty input clears the total instead of writing 0.00. The overdraft warning is then
     * checked against the computed total.
     */
    private fun calculateAndSetTotalAmount(ed: Editable) {
        val format = NumberFormat.getInstance(Locale.getDefault())
        format.isParseIntegerOnly = false
        var totalAmountValue: Double = 0.0

        try {
            val number = format.parse(ed.toString())
            val perHectareValue = number?.toDouble() ?: 0.0
            totalAmountValue = perHectareValue * vm.square // N * M

            // Дополнительная логика для единиц площади кв. метр
            if (vm.dirType == "_pppFull") {
                // выбрана позиция кв м - разделим на 1000
                if (binding.spnSquareUnit.selectedItemPosition == 1) {
                    // Worked case: a rate of 500 on 2 units of square gives 1000, and dividing by
                    // 1000 shows 1.00.
                    totalAmountValue /= 1000
                }
            }


        } catch (e: Exception) {
            // Если парсинг не удался (например, на неполном вводе), считаем с уже полученным значением
        }

        // Устанавливаем значение, избегая рекурсивного вызова
        binding.editTextFertilizerAmount.removeTextChangedListener(watcherAmount)


        // Empty input gives an empty total, so clearing one field also clears the other.
        binding.editTextFertilizerAmount.setText(if (ed.toString().length == 0) "" else String.format(
            Locale.getDefault(),
            "%.2f",
            totalAmountValue))

        // лимит остаток
        val stk = binding.spinStockChose.adapter.getItem(binding.spinStockChose.selectedPosition) as StocksSpinnerAdapter.StockSpinnerItem?
        var s: String? = stk?.guid
        // With no stock chosen, or a guid not found in the stock array, the warning is left
        // untouched.
        val stock: Stock? = _stocks.find { it.id == s }
        if (stock != null) {
            if ((vm.planType == 1) && (stock.isNotOverDraft) && (binding.spinStockChose.selectedItem != null)) {
                // контроль лимитов включен
                // если введено количество удобрений
                if (binding.editTextFertilizerAmount.text.isNotEmpty()) {
                    // A missing remainder record leaves the warning as it was; when a record
                    // exists, the warning shows only for totals above its quantity.
                    AppDb.getInstance().DAO().loadSingleRemaining(
                        stock.id,(binding.spinDiseaseVerminWeedDirectory.selectedItem as? DirectoryItemSpinnerAdapter.DirectoryItemSpinnerItem)?.guid?:""
                    )?.run {
                        binding.stockOverdraft.setVisibility(if (totalAmountValue > quantity) View.VISIBLE else View.GONE)
                    }
                } else binding.stockOverdraft.setVisibility(View.GONE)
            } else binding.stockOverdraft.setVisibility(View.GONE)
        }

        // Reattached only after both the total and the warning are updated, so the writes above
        // never reach the total watcher.
        binding.editTextFertilizerAmount.addTextChangedListener(watcherAmount)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Clearing removes any items already in the menu, so the Done action is the only one shown
        // while this fragment is active.
        menu.clear()

        val item = menu.add(R.string.done)
        with(item) {
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            setIcon(R.drawable.ic_done_white_24dp)
        }

        // Done is blocked while the overdraft warning is visible for a chosen stock. Otherwise the
        // four observation fields lose focus first, so their focus-change listeners run before the
        // values are read.
        item.setOnMenuItemClickListener {

            // если контроль лимитов включен и ввели сумму большую чем остаток на складе
            if (binding.stockOverdraft.visibility == View.VISIBLE && binding.spinStockChose.selectedItem != null) {
                Toast.makeText(requireContext(), R.string.remaining_error_overdraft, Toast.LENGTH_LONG).show()
            } else {
                binding.editTextDiseaseDevelopment.clearFocus()
                binding.editTextDiseaseSpread.clearFocus()
                binding.editTextWeedRateValue.clearFocus()
                binding.editTextVerminBoundaryValue.clearFocus()

                // Only a successful report leaves the screen; on failure reportResult has already
                // shown a toast and the form stays open.
                if (reportResult()) {
                    ma?.onBackPressed()

                }
            }
            // Returning true marks the click as handled.
            true
        }
    }

    /**
     * Reads the selected directory entry and the form inputs, then sends the built item back
     * through the fragment result API. Returns false if the input is invalid.
     */
    private fun reportResult(): Boolean {
        // A selected position of -1 means no directory entry was chosen.
        if (binding.spinDiseaseVerminWeedDirectory.selectedPosition == -1) {
            Toast.makeText(ma, vm.errorText, Toast.LENGTH_LONG).show()
            return false
        }
        lateinit var item: DirectoryItem
        lateinit var gardeningItem: GardeningDiseaseBase
        // Only one of item and gardeningItem gets a value, chosen by isGardening; each branch
        // below reads one of them, and reading the one left unset throws
        // UninitializedPropertyAccessException.
        if (AgrohistoryApp.isGardening())
        {
            val tempItem = (binding.spinDiseaseVerminWeedDirectory.selectedItem as? GardeningDiseaseSpinnerAdapter.GardeningDiseaseSpinnerItem)
            gardeningItem = tempItem?.data ?: return true
        } else {
            val tempItem = (binding.spinDiseaseVerminWeedDirectory.selectedItem as? DirectoryItemSpinnerAdapter.DirectoryItemSpinnerItem)
            item = tempItem?.data ?: return true
        }
        if (!AgrohistoryApp.isGardening()) {
            // For the four observation types, an entry with an empty directory type is rejected
            // with the same text as no selection; the other types go on.
            if (item.directoryType.isEmpty()) {

                when (vm.dirType) {
                    "_damages" -> {
                        Toast.makeText(ma, vm.errorText, Toast.LENGTH_LONG).show()
                        return false
                    }
                    "VerminController" -> {
                        Toast.makeText(ma, vm.errorText, Toast.LENGTH_LONG).show()
                        return false
                    }
                    "WeedsController" -> {
                        Toast.makeText(ma, vm.errorText, Toast.LENGTH_LONG).show()
                        return false
                    }
                    "DiseasesController" -> {
                        Toast.makeText(ma, vm.errorText, Toast.LENGTH_LONG).show()
                        return false
                    }
                    else -> {}
                }
            }
        }
        // parse throws ParseException on empty or non-numeric text, and toInt throws
        // NumberFormatException; both are caught at the end of this block and reported as a data
        // error.
        try {
            val nf = NumberFormat.getInstance(Locale.getDefault())
            nf.isParseIntegerOnly = false
            when (vm.dirType) {
                "_inventoryRequest" -> {
                    // The norm has its own error message; an empty norm field lands here, since
                    // parse throws on empty text.
                    val norm: Double
                    try {
                        norm = nf.parse(binding.edtInventoryNorm.text.toString())
                            ?.let { it.toDouble() }
                                ?: 0.0
                    } catch (e: Exception) {
                        Toast.makeText(ma, R.string.norm_error, Toast.LENGTH_LONG).show()
                        return false
                    }
                    val square: Double
                    try {
                        // A request for a recommendation takes no square, so its square and amount
                        // are always 0.
                        square = if (!vm.isInventoryForRecommendation) {
                            nf.parse(binding.edtInventorySquare.text.toString())
                                ?.let { it.toDouble() }
                                    ?: 0.0
                        } else {
                            0.0
                        }
                    } catch (e: Exception) {
                        Toast.makeText(ma, R.string.square_error, Toast.LENGTH_LONG).show()
                        return false
                    }

                    // When editing, the request keeps its id and parent id; a new one gets a fresh
                    // id from U.generateNewGUID. The amount is norm times square, for example 2
                    // times 15 gives 30.
                    val result = InventoryRequestItem(
                        vm.inventoryRequestItem?.id ?: U.generateNewGUID(),
                        vm.inventoryRequestItem?.parentRequestId ?: "",
                        binding.spinInventoryKind.selectedItemPosition - 1,
                        item.id,
                        norm,
                        square,
                        norm * square
                    )
                    // Set after construction, since the constructor call above does not pass it.
                    result.fieldSquare = vm.square
                    setFragmentResult(
                        "inventoryItemResult",
                        bundleOf(
                            "result" to result,
                            "resultType" to vm.dirType
                        )
                    )
                    return true
                }
                "_damages" -> {
                    // Built from the gardening entry; the spread level and unit are stored as
                    // spinner positions, and a null parse result is kept as null.
                    val result: FitoanalyzeResultItem = GardeningDamageItem(
                        gardeningItem.id, gardeningItem.name,
                        binding.spinDiseaseSpreadLevel.selectedItemPosition,
                        nf.parse(binding.editTextDiseaseSpread.text.toString())?.toDouble(),
                        binding.spinDamageSpreadUnit.selectedItemPosition,
                        nf.parse(binding.editTextEth.text.toString())?.toDouble()
                    )
                    // A missing adapter adds nothing rather than failing.
                    result.images.addAll((binding.photosLayout.rvPhotos.adapter as? ImageListAdapter)?.images?:ArrayList())
                    // When editing, the result keeps the fitanResultId of the item it replaces.
                    if (vm.dirItem != null) {
                        result.fitanResultId = vm.dirItem!!.fitanResultId
                    }
                    setFragmentResult(
                        "dirItemResult", bundleOf(
                            "result" to result
                        )
                    )
                    return true
                }
                "VerminController" -> {
                    // With a one-entry stage list (the warm-blooded case, holding only the last
                    // stage), the stored stage is the last index of the full array; the longer
                    // list holds every stage but the last, so its positions already match the full
                    // array's indexes.
                    val result: FitoanalyzeResultItem =
                        if (AgrohistoryApp.isGardening()) {
                            GardeningVerminItem(
                                gardeningItem.id, gardeningItem.name,
                                binding.spinVerminBoundary.selectedItemPosition,
                                nf.parse(binding.editTextVerminBoundaryValue.text.toString())?.toDouble(),
                                binding.spinVerminBoundaryUnit.selectedItemPosition,
                                if (binding.spinVerminStage.adapter.count > 1)
                                    binding.spinVerminStage.selectedItemPosition
                                else
                                    AgrohistoryApp.getStringArrayRes(R.array.vermin_stage).lastIndex,
                                nf.parse(binding.editTextEpt.text.toString())?.toDouble()
                            )
                        } else {
                            FitoanalyzeVerminItem(
                                item.id, item.name,
                                binding.spinVerminBoundary.selectedItemPosition,
                                nf.parse(binding.editTextVerminBoundaryValue.text.toString())?.toDouble(),
                                binding.spinVerminBoundaryUnit.selectedItemPosition,
                                if (binding.spinVerminStage.adapter.count > 1)
                                    binding.spinVerminStage.selectedItemPosition
                                else
                                    AgrohistoryApp.getStringArrayRes(R.array.vermin_stage).lastIndex
                            )
                        }
                    result.images.addAll((binding.photosLayout.rvPhotos.adapter as ImageListAdapter?)?.images?:ArrayList())
                    if (vm.dirItem != null) {
                        result.fitanResultId = vm.dirItem!!.fitanResultId
                    }
                    setFragmentResult(
                        "dirItemResult", bundleOf(
                            "result" to result
                        )
                    )
                    return true
                }
                "WeedsController" -> {
                    val result: FitoanalyzeResultItem =
                        if (AgrohistoryApp.isGardening()) {
                            // The weed amount is parsed with toInt, so an empty field or a decimal
                            // such as "1,5" throws NumberFormatException and gives the data error.
                            GardeningWeedItem(
                                gardeningItem.id, gardeningItem.name,
                                binding.spinWeedRate.selectedItemPosition,
                                nf.parse(binding.editTextWeedRateValue.text.toString())?.toDouble(),
                                binding.spinWeedRateUnit.selectedItemPosition,
                                binding.editTextWeedAmount.text.toString().toInt(),
                                nf.parse(binding.editTextWeedHeight.text.toString())?.toDouble(),
                                nf.parse(binding.editTextEth.text.toString())?.toDouble(),
                            )
                        } else {
                            FitoanalyzeWeedItem(
                                item.id, item.name,
                                binding.spinWeedRate.selectedItemPosition,
                                nf.parse(binding.editTextWeedRateValue.text.toString())?.toDouble(),
                                binding.spinWeedRateUnit.selectedItemPosition,
                                binding.spinWeedStage.selectedItemPosition
                            )
                        }
                    result.images.addAll((binding.photosLayout.rvPhotos.adapter as ImageListAdapter?)?.images?:ArrayList())
                    if (vm.dirItem != null) {
                        result.fitanResultId = vm.dirItem!!.fitanResultId
                    }
                    setFragmentResult(
                        "dirItemResult", bundleOf(
                            "result" to result
                        )
                    )
                    return true
                }
                "DiseasesController" -> {
                    // Disease results store the spread level position and the parsed spread and
                    // development values; editTextEth is read only for gardening.
                    val result: FitoanalyzeResultItem =
                        if (AgrohistoryApp.isGardening()) {
                            GardeningDiseaseItem(
                                gardeningItem.id, gardeningItem.name,
                                binding.spinDiseaseSpreadLevel.selectedItemPosition,
                                nf.parse(binding.editTextDiseaseSpread.text.toString())?.toDouble(),
                                0,
                                nf.parse(binding.editTextEth.text.toString())?.toDouble(),
                                nf.parse(binding.editTextDiseaseDevelopment.text.toString())?.toDouble()
                            )
                        } else {
                            FitoanalyzeDiseaseItem(
                                item.id, item.name,
                                binding.spinDiseaseSpreadLevel.selectedItemPosition,
                                nf.parse(binding.editTextDiseaseSpread.text.toString())?.toDouble(),
                                0,
                                nf.parse(binding.editTextDiseaseDevelopment.text.toString())?.toDouble()
                            )
                        }
                    result.images.addAll((binding.photosLayout.rvPhotos.adapter as ImageListAdapter?)?.images?:ArrayList())
                    if (vm.dirItem != null) {
                        result.fitanResultId = vm.dirItem!!.fitanResultId
                    }
                    setFragmentResult(
                        "dirItemResult", bundleOf(
                            "result" to result
                        )
                    )
                    return true
                }
                "_seedsFull",
                "_fertilizersFull",
                "_pppFull"
                -> {
                    // The amount sent is the per-area value, not the total shown in the other
                    // field.
                    val amount: Double
                    try {
                        amount = nf.parse(binding.editTextFertilizerAmountPerSquare.text.toString())
                            ?.let { it.toDouble() }
                                ?: 0.0
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Toast.makeText(ma, R.string.amount_error, Toast.LENGTH_LONG).show()
                        return false
                    }
                    // The stock guid is null when no stock is selected; soil protection also
                    // stores the square unit position so the total can be worked out again later.
                    when (vm.dirType) {
                        "_seedsFull" -> setFragmentResult(
                            "dirItemResult",
                            bundleOf(
                                "result" to
                                        SuboperationSeed(
                                            item.id,
                                            item.name,
                                            amount,
                                            (binding.spinStockChose.selectedItem as StocksSpinnerAdapter.StockSpinnerItem?)?.guid
                                        ),
                                "resultType" to vm.dirType
                            )
                        )
                        "_fertilizersFull" -> setFragmentResult(
                            "dirItemResult",
                            bundleOf(
                                "result" to
                                        FertilizerFull(
                                            item.id,
                                            item.name,
                                            amount,
                                            (binding.spinStockChose.selectedItem as StocksSpinnerAdapter.StockSpinnerItem?)?.guid
                                        ),
                                "resultType" to vm.dirType
                            )
                        )
                        "_pppFull" -> setFragmentResult(
                            "dirItemResult",
                            bundleOf(
                                "result" to
                                        SoilProtectionFull(
                                            item.id,
                                            item.name,
                                            amount,
                                            binding.spnSquareUnit.selectedItemPosition,
                                            (binding.spinStockChose.selectedItem as StocksSpinnerAdapter.StockSpinnerItem?)?.guid
                                        ),
                                "resultType" to vm.dirType
                            )
                        )
                    }
                }
            }
        } catch (e: java.lang.NumberFormatException) {
            // Both catch blocks report one generic data error and keep the form open.
            e.printStackTrace()
            Toast.makeText(ma, R.string.data_error, Toast.LENGTH_LONG).show()
            return false
        } catch (e: java.text.ParseException) {
            e.printStackTrace()
            Toast.makeText(ma, R.string.data_error, Toast.LENGTH_LONG).show()
            return false
        }
        // Only the seed, fertilizer and soil protection branches, and any unknown type, reach this
        // line; every other branch returns from inside the try.
        return true
    }
    /**
     * With a hint, the values are wrapped so the hint takes position 0 and every value moves down
     * by one, which is why callers add or subtract 1.
     */
    private fun initSpinner(spinner: Spinner, values: Array<String>, hint: String? = null) {
        val stringAdapter: ArrayAdapter<*> = ArrayAdapter(
            ma!!,
            R.layout.spinner_item, values
        )

        if (hint != null) {
            val adapter = SpinnerUtil
                .NothingSelectedSpinnerAdapter(
                    stringAdapter,
                    R.layout.spinner_item_middle,
                    spinner.context
                )
            adapter.setHint(hint)
            spinner.adapter = adapter
        } else {
            spinner.adapter = stringAdapter
        }

        // Position 0 is the hint when one is given, and the first value otherwise.
        spinner.setSelection(0)
    }
    /*===== Рабочий блок =============================================================================*/
    // Shows the panels and fills the spinners that fit the chosen directory type.
    private fun initDirectoryList(dirType: String) {
        val dirIsDisease = dirType == "DiseasesController"
        val dirIsWeed = dirType == "WeedsController"
        val dirIsVermin = dirType == "VerminController"
        val dirIsDamages = dirType == "_damages"
        val dirIsFertilizer =
            dirType == "_fertilizersFull" || dirType == "_pppFull" || dirType == "_seedsFull"
        val dirIsInventoryRequest = dirType == "_inventoryRequest"
        // Value panels start hidden even for their own types; the level spinner listeners show
        // them when position 0 is chosen.
        binding.panDiseaseSpreadLevel.visibility =
            if (dirIsDisease || dirIsDamages) View.VISIBLE else View.GONE
        binding.panDiseaseSpread.visibility = View.GONE
        binding.panDiseaseDevelopment.visibility = if (dirIsDisease) View.VISIBLE else View.GONE
        binding.panVerminBoundary.visibility = if (dirIsVermin) View.VISIBLE else View.GONE
        binding.panVerminBoundaryValue.visibility = View.GONE
        binding.panVerminBoundaryUnit.visibility = View.GONE
        binding.panVerminStage.visibility = if (dirIsVermin) View.VISIBLE else View.GONE
        binding.panWeedRate.visibility = if (dirIsWeed) View.VISIBLE else View.GONE
        binding.panWeedRateValue.visibility = View.GONE
        binding.panWeedRateUnit.visibility = View.GONE
        binding.panWeedStage.visibility =
            if (dirIsWeed && !AgrohistoryApp.isGardening) View.VISIBLE else View.GONE
        binding.panWeedHeight.visibility =
            if (dirIsWeed && AgrohistoryApp.isGardening) View.VISIBLE else View.GONE
        binding.panFertilizerAmountPerSquare.visibility =
            if (dirIsFertilizer) View.VISIBLE else View.GONE
        binding.panFertilizerAmount.visibility = if (dirIsFertilizer) View.VISIBLE else View.GONE
        // This is only the starting state; once an entry is chosen, the directory listener also
        // applies canSetStockForRemaining.
        binding.panFertilizerStocks.visibility =
            if (dirIsFertilizer && vm.withStock) View.VISIBLE else View.GONE

        //Gardening
        binding.panDamageSpreadUnit.visibility = View.GONE
        binding.panWeedAmount.visibility =
            if (AgrohistoryApp.isGardening && dirIsWeed) View.VISIBLE else View.GONE
        binding.panWeedHeight.visibility =
            if (AgrohistoryApp.isGardening && dirIsWeed) View.VISIBLE else View.GONE
        binding.panEth.visibility =
            if (AgrohistoryApp.isGardening && (dirIsDisease || dirIsWeed || dirIsDamages)) View.VISIBLE else View.GONE
        binding.panEpt.visibility =
            if (AgrohistoryApp.isGardening && dirIsVermin) View.VISIBLE else View.GONE

        //Inventory
        binding.panInventoryKind.visibility = if (dirIsInventoryRequest) View.VISIBLE else View.GONE
        // The inventory form hides the item panel until the kind, type or variety listeners have
        // built a list for it.
        binding.panDirItem.visibility = if (dirIsInventoryRequest) View.GONE else View.VISIBLE
        binding.spinInventoryCulture.visibility = View.GONE
        binding.spinInventoryVariety.visibility = View.GONE
        binding.spinInventoryType.visibility = View.GONE
        binding.panInventoryNorm.visibility = if (dirIsInventoryRequest) View.VISIBLE else View.GONE
        // A recommendation request hides every square, percent and amount field, matching
        // reportResult, which then sends a square of 0.
        binding.txtInventorySquare.visibility = if (dirIsInventoryRequest && !vm.isInventoryForRecommendation) View.VISIBLE else View.GONE
        binding.edtInventorySquare.visibility = if (dirIsInventoryRequest && !vm.isInventoryForRecommendation) View.VISIBLE else View.GONE
        binding.txtInventorySquareUnit.visibility = if (dirIsInventoryRequest && !vm.isInventoryForRecommendation) View.VISIBLE else View.GONE
        binding.txtInventorySquarePercent.visibility = if (dirIsInventoryRequest && !vm.isInventoryForRecommendation) View.VISIBLE else View.GONE
        binding.edtInventorySquarePercent.visibility = if (dirIsInventoryRequest && !vm.isInventoryForRecommendation) View.VISIBLE else View.GONE
        binding.txtInventorySquarePercentUnit.visibility = if (dirIsInventoryRequest && !vm.isInventoryForRecommendation) View.VISIBLE else View.GONE
        binding.txtInventoryAmountTitle.visibility = if (dirIsInventoryRequest && !vm.isInventoryForRecommendation) View.VISIBLE else View.GONE
        binding.txtInventoryAmount.visibility = if (dirIsInventoryRequest && !vm.isInventoryForRecommendation) View.VISIBLE else View.GONE
        binding.txtInventoryAmountUnit.visibility = if (dirIsInventoryRequest && !vm.isInventoryForRecommendation) View.VISIBLE else View.GONE

        var emptySpinnerMessage = ""
        when (dirType) {
            "DiseasesController" -> {
                emptySpinnerMessage =
                    AgrohistoryApp.getStringRes(R.string.fitan_select_disease)
                // The percent-like fields start at 0 with a cap of 100; values from an item being
                // edited overwrite these in onViewCreated.
                binding.editTextDiseaseDevelopment.setText("0")
                binding.editTextDiseaseDevelopment.onFocusChangeListener =
                    OnFocusChangeListenerMin(0)
                binding.editTextDiseaseDevelopment.filters = arrayOf(
                    InputFilterMax(100.0)
                )
                binding.editTextDiseaseSpread.setText("0")
                binding.editTextDiseaseSpread.onFocusChangeListener = OnFocusChangeListenerMin(0)
                binding.editTextDiseaseSpread.filters = arrayOf(
                    InputFilterMax(100.0)
                )
            }

            "VerminController" -> {
                emptySpinnerMessage =
                    AgrohistoryApp.getStringRes(R.string.fitan_select_vermin)
                binding.editTextVerminBoundaryValue.setText("0")
                binding.editTextVerminBoundaryValue.onFocusChangeListener =
                    OnFocusChangeListenerMin(0)
                binding.editTextEpt.setText("0")
                binding.editTextEpt.onFocusChangeListener = OnFocusChangeListenerMin(0)
                binding.editTextEpt.filters = arrayOf(
                    InputFilterMax(100.0)
                )
            }

            "WeedsController" -> {
                emptySpinnerMessage =
                    AgrohistoryApp.getStringRes(R.string.fitan_select_weed)
                binding.editTextWeedRateValue.setText("0")
                binding.editTextWeedRateValue.onFocusChangeListener =
                    OnFocusChangeListenerMin(0)
                binding.editTextWeedAmount.setText("0")
                binding.editTextWeedAmount.onFocusChangeListener =
                    OnFocusChangeListenerMin(0)
                binding.editTextWeedHeight.setText("0")
                binding.editTextWeedHeight.onFocusChangeListener =
                    OnFocusChangeListenerMin(0)
            }

            "_fertilizersFull" -> {
                emptySpinnerMessage =
                    AgrohistoryApp.getStringRes(R.string.select_fertilizer)
            }

            "_pppFull" -> {
                emptySpinnerMessage =
                    AgrohistoryApp.getStringRes(R.string.select_soil_protection)
            }

            "_seedsFull" -> {
                emptySpinnerMessage = AgrohistoryApp.getStringRes(R.string.select_seeds)
            }

            "_damages" -> {
                emptySpinnerMessage =
                    AgrohistoryApp.getStringRes(R.string.fitan_select_damage)
                binding.editTextDiseaseSpread.setText("0")
                binding.editTextDiseaseSpread.onFocusChangeListener = OnFocusChangeListenerMin(0)
            }
        }

        // Gardening
        binding.editTextEth.setText("0")
        // Every directory type gets this starting value and cap, even where the panel stays
        // hidden.
        binding.editTextEth.onFocusChangeListener = OnFocusChangeListenerMin(0)
        binding.editTextEth.filters = arrayOf(
            InputFilterMax(100.0)
        )

        // Gardening users get entries from the database for their client and this type; everyone
        // else gets the shared directory.
        val list = if ( AgrohistoryApp.isGardening) {
            GardeningDiseaseSpinnerAdapter
                .createInstance(
                    AppDb.getInstance().DAO()
                        .loadGardeningDiseases(
                            AgrohistoryApp.getCurrentUser().clientId,
                            dirType
                        ), emptySpinnerMessage
                )
        } else {
            DirectoryItemSpinnerAdapter
                .createInstance(
                    Directory.getDirectory(dirType)
                        .filter {
                            // When a culture is given, the seed list keeps only entries whose
                            // variety's cultureId equals it; other types and a null culture keep
                            // every entry.
                            return@filter if (dirType == "_seedsFull" && vm.culture != null
                            ) {
                                (it as? DirectorySeedItem)?.seedInfo?.variety?.cultureId == vm.culture
                            } else
                                true
                        }, emptySpinnerMessage
                )
        }


        // The chooser opens as a searchable dialog and shows a not-found view when a search
        // matches nothing.
        binding.spinDiseaseVerminWeedDirectory.setDialogMode(true)
        binding.spinDiseaseVerminWeedDirectory.setEmptyView(
            View.inflate(
                AgrohistoryApp.getMainActivity(),
                R.layout.searchable_spinner_items_not_found, null
            )
        )
        binding.spinDiseaseVerminWeedDirectory.adapter = list
        // Starts with no selection, so reportResult rejects the form until the user picks an
        // entry.
        binding.spinDiseaseVerminWeedDirectory.setSelectedItem(-1)
        binding.spinDiseaseVerminWeedDirectory.setOnItemSelectedListener(object :
            OnItemSelectedListener {
            override fun onItemSelected(view: View, position: Int, id: Long) {
                // The unit labels appear once any entry is chosen; the square unit spinner is
                // shown only for soil protection.
                binding.txtFertilizerUnitPerUnit.visibility = View.VISIBLE
                binding.txtFertilizerUnit.visibility = View.VISIBLE
                binding.spnSquareUnit.visibility =
                    if (dirType == "_pppFull") View.VISIBLE else View.GONE
                // This is null for the gardening adapter, which is not a
                // DirectoryItemSpinnerAdapter, so that case skips the stock and unit setup below.
                val value = (binding.spinDiseaseVerminWeedDirectory.adapter as? DirectoryItemSpinnerAdapter)
                    ?.getItem(position)?.data
                if (value != null) {
                    // Both must agree: the caller asked for stock and the item is not already tied
                    // to a stock elsewhere in the plan.
                    binding.panFertilizerStocks.visibility =
                        if (canSetStockForRemaining(value.id) && vm.withStock) View.VISIBLE else View.GONE
                    // Stocks that still hold a positive remainder of the selected item
                    val stockIds = _remainingMap
                        .map { r ->
                            val remaining = r.value.firstOrNull { r -> r.stockItemId == value.id }
                                ?.let { found ->
                                    if (found.quantity > 0.0) found else null
                                }
                            // A stock with no remainder record for this item, or one with a
                            // quantity of 0 or less, yields null and is dropped by the filter
                            // below.
                            val stockId = remaining?.stockId
                            stockId
                        }
                        .filter { stockId ->
                            return@filter stockId != null
                        }.map { it!! }

                    // The stock chooser is rebuilt for each new entry, passing every stock
                    // together with the ids that still hold some of this entry.
                    binding.spinStockChose.adapter =
                        StocksSpinnerAdapter
                            .createInstance(
                                _stocks
                                    .toList(),
                                AgrohistoryApp.getStringRes(R.string.stock_sing_name),
                                stockIds,
                                requireContext()
                            )
                    // Reads the remainder of the stock currently selected in the new adapter; with
                    // no stock selected an empty id is passed.
                    val remaining = AppDb.getInstance().DAO().loadSingleRemaining(
                        (binding.spinStockChose.selectedItem as StocksSpinnerAdapter.StockSpinnerItem?)?.guid
                            ?: "", value.id
                    )
                    // Shows "0" when no remainder record exists.
                    binding.stockCountValue.setText(
                        remaining?.quantity?.toString() ?: "0"
                    )

                    // Seeds and fertilizers show units per ga, soil protection uses units per
                    // option, and inventory updates its own norm and amount labels.
                    when (dirType) {
                        "_seedsFull" -> {
                            binding.txtFertilizerUnitPerUnit.text = AgrohistoryApp.getStringRes(
                                R.string.unit_per_ga,
                                value.unitName
                            )
                            binding.txtFertilizerUnit.text =
                                AgrohistoryApp.getStringRes(R.string.unit, value.unitName)
                        }
                        "_fertilizersFull" -> {
                            binding.txtFertilizerUnitPerUnit.text = AgrohistoryApp.getStringRes(
                                R.string.unit_per_ga,
                                value.unitName
                            )
                            binding.txtFertilizerUnit.text =
                                AgrohistoryApp.getStringRes(R.string.unit, value.unitName)
                        }
                        "_pppFull" -> {
                            binding.txtFertilizerUnitPerUnit.text = AgrohistoryApp.getStringRes(
                                R.string.unit_per_option,
                                value.unitName
                            )
                            binding.txtFertilizerUnit.text =
                                AgrohistoryApp.getStringRes(R.string.unit, value.unitName)
                        }
                        "_inventoryRequest" -> {
                            binding.txtInventoryNormUnit.text = AgrohistoryApp.getStringRes(
                                R.string.unit_per_ga,
                                value.unitName
                            )
                            binding.txtInventoryAmountUnit.text = value.unitName
                        }
                        "VerminController" -> {
                            // Warm-blooded vermin get only the last stage, the others all but the last
                            initSpinner(
                                binding.spinVerminStage,
                                if (AppDb.getInstance().DAO().loadVerminFullObj(value.name)
                                        ?.isWarmBlooded == true
                                )
                                    arrayOf(
                                        AgrohistoryApp.getStringArrayRes(
                                            R.array.vermin_stage
                                        ).last()
                                    )
                                else
                                    AgrohistoryApp.getStringArrayRes(R.array.vermin_stage)
                                        .let { it.copyOfRange(0, it.lastIndex) }
                            )
                        }
                    }
                }
            }

            override fun onNothingSelected() {
            }
        })
        // Before any entry is chosen, the stock chooser is built with an empty id list; it is
        // rebuilt each time an entry is selected.
        binding.spinStockChose.setDialogMode(true)
        binding.spinStockChose.setEmptyView(
            View.inflate(
                AgrohistoryApp.getMainActivity(),
                R.layout.searchable_spinner_items_not_found, null
            )
        )
        binding.spinStockChose.setClearButtonVisible(true)
        binding.spinStockChose.adapter = StocksSpinnerAdapter
            .createInstance(
                _stocks
                    .toList(),
                AgrohistoryApp.getStringRes(R.string.stock_sing_name),
                listOf(),
                requireContext()
            )
        binding.spinStockChose.updateSelectedView()
        binding.spinStockChose.setOnItemSelectedListener(object :
            OnItemSelectedListener {


            // Choosing a stock shows its remainder of the selected entry and recalculates the
            // total, which also refreshes the overdraft warning.
            override fun onItemSelected(view: View, position: Int, id: Long) {
                val stockId =
                    (binding.spinStockChose.adapter.getItem(position) as StocksSpinnerAdapter.StockSpinnerItem?)?.guid
                val stock = _stocks.find { it.id == stockId }
                if (stock != null) {
                    val remaining = AppDb.getInstance().DAO().loadSingleRemaining(
                        stockId ?: "",
                        (binding.spinDiseaseVerminWeedDirectory.selectedItem as? DirectoryItemSpinnerAdapter.DirectoryItemSpinnerItem)?.guid
                            ?: ""
                    )
                    binding.stockCountValue.setText(
                        remaining?.quantity?.toString() ?: "0"
                    )
                    calculateAndSetTotalAmount(binding.editTextFertilizerAmountPerSquare.text)
                }
            }

            override fun onNothingSelected() {
            }
        })
        // When editing, the stored entry is preselected and the vermin stage list is built the
        // same way the selection listener builds it; with no stored item, or one not found, the
        // full stage list is used.
        val dirItem = vm.dirItem
        if (dirItem != null) {
            val position = list.findItemPositionById(dirItem.entityDirId)
            if (position != -1) {
                binding.spinDiseaseVerminWeedDirectory.setSelectedItem(position)
                val data = (binding.spinDiseaseVerminWeedDirectory.selectedItem as? DirectoryItemSpinnerAdapter.DirectoryItemSpinnerItem)
                    ?.data ?: return
                initSpinner(
                    binding.spinVerminStage,
                    if (AppDb.getInstance().DAO().loadVerminFullObj(data.name)
                            ?.isWarmBlooded == true
                    )
                        arrayOf(
                            AgrohistoryApp.getStringArrayRes(R.array.vermin_stage)
                                .last()
                        )
                    else
                        AgrohistoryApp.getStringArrayRes(R.array.vermin_stage)
                            .let { it.copyOfRange(0, it.lastIndex) }
                )
            } else {
                initSpinner(
                    binding.spinVerminStage,
                    AgrohistoryApp.getStringArrayRes(R.array.vermin_stage)
                )
            }
        } else {
            initSpinner(
                binding.spinVerminStage,
                AgrohistoryApp.getStringArrayRes(R.array.vermin_stage)
            )
        }

    }



	/**
	 * Returns true, if fill-out from stock is allowed for the selected item.
	 * Always allowed, if planType != 1. If planType == 1, not allowed, if
	 * 1) the selected item (selectedDirId) is contained in dirsId, or
	 * 2) the selected item is given with a stock within another planned
	 *    suboperation of the operation agroperId (for resources of type dirType)
	 *
	 * @param selectedDirId -- key of dirs for selected preparation
	 * @return true, if allowed, false -- otherwise
	 */
	private fun canSetStockForRemaining(selectedDirId: String): Boolean {
		// Any plan type other than 1 skips both checks and allows a stock.
		if (vm.planType == 1) {
			// Rule one: an entry whose id is in dirsId gets no stock.
			vm.dirsId
				.takeIf { it.isNotEmpty() }
				?.firstOrNull { selectedDirId == it }
				?.let { return false }

			// Rule two: the operation is loaded and its other planned suboperations (plan_type 1,
			// not this suboperation) are searched for the same entry with a stock already set.
			vm.agroperId
				.takeIf { it.isNotEmpty() }
				?.let { agroperId ->
					AppDb.getInstance().DAO().loadAgroper(agroperId)?.let { agroper ->
						agroper.suboperations
							?.filter { it.plan_type == 1 && it.suboperation_id != vm.subOperationId }
							?.map {
								// Only seeds, fertilizers and soil protection have resource lists;
								// for every other type the list is empty, so rule two never
								// blocks.
								when (vm.dirType) {
									"_seedsFull" -> it.seeds
									"_fertilizersFull" -> it.fertilizers
									"_pppFull" -> it.soilProtections
									else -> emptyList<OperationResourceItem>()
								}
							}
							?.flatMap { it ?: emptyList() }
							?.firstOrNull { it.dirId == selectedDirId && it.stockId != null }
							?.let { return false }
					}
				}
		}

			// Reached when no rule matched; for example, an entry used in another planned
			// suboperation but with no stock set there is still allowed.
			return true
	}


	override fun onDestroyView() {
		super.onDestroyView()
		// Dropping the binding releases the view tree; the fragment and view model can outlive the
		// view, for example on the back stack.
		_binding = null
	}

	override fun onBackButtonPressed(): Boolean {
		return false
	}

	/**
	 * Each property starts from the SavedStateHandle value under its key, and most setters write
	 * back to it. dirsId and withStock have no such setter, so values assigned to them are not
	 * written back and after recreation come from the handle's own initial values.
	 */
	class AddItemFromDirFragmentViewModel(private val state: SavedStateHandle) : ViewModel() {
		/**
		 * The keys match the ARG_ constants in the companion object.
		 */
		var dirType: String = state["dir_type"] ?: ""
			set(value) {
				field = value
				state["dir_type"] = value
			}

		var dirItem: FitoanalyzeResultItem? = state["dir_item"]
			set(value) {
				field = value
				state["dir_item"] = value
			}

		var subOperationId: String = state["dir_suboperation_id"] ?: ""
			set(value) {
				field = value
				state["dir_suboperation_id"] = value
			}

		var dirsId: ArrayList<String> = state["dirs_id"] ?: arrayListOf()

		var planType: Int = state["dir_plan_type"] ?: 0
			set(value) {
				field = value
				state["dir_plan_type"] = value
			}

		var withStock: Boolean = state["with_stock"] ?: false

		var inventoryRequestItem: InventoryRequestItem? = state["inventory_request_item"]
			set(value) {
				field = value
				state["inventory_request_item"] = value
			}

		var square: Double = state["square"] ?: 0.0
			set(value) {
				field = value
				state["square"] = value
			}

		var culture: String? = state["culture"]
			set(value) {
				field = value
				state["culture"] = value
			}

		var isInventoryForRecommendation : Boolean = state["is_inventory_for_recommendation"] ?: false
			set(value) {
				field = value
				state["is_inventory_for_recommendation"] = value
			}

		/**
		 * Set in onViewCreated from the directory type and shown by reportResult when no entry is
		 * chosen.
		 */
		var errorText : String? = state["errorText"]
			set(value) {
				field = value
				state["errorText"] = value
			}

		/**
		 * Saved in the handle so photos added before a configuration change or process recreation
		 * are not lost.
		 */
		var images: ArrayList<ImageInfo> = state["images"] ?: arrayListOf()
			set(value) {
				field = value
				state["images"] = value
			}

		/**
		 * Written when the camera launch starts and read by the camera callback to build the new
		 * image entry.
		 */
		var tmpMediaFile : File? = state["tmpMediaFile"]
			set(value) {
				field = value
				state["tmpMediaFile"] = value
			}

		var agroperId: String = state["dir_agroper_id"] ?: ""
			set(value) {
				field = value
				state["dir_agroper_id"] = value
			}

	}


	/**
	 * A true result means the camera saved a picture to the temporary file; the image entry is
	 * built from that file's path and handed to addCameraImageWhenResumed in a coroutine on the
	 * main dispatcher. A false result calls PhotoPicker.cleanup instead.
	 */
	inner class CameraLauncherResult : ActivityResultCallback<Boolean> {
		override fun onActivityResult(result: Boolean) {
			if (result) {
				val imageInfo = ImageInfo(
					FileInfo(
						U.generateNewGUID(),
						"00000000-0000-0000-0000-000000000000",
						vm.tmpMediaFile?.absolutePath ?: "",
						null,
						4,
						null,
						-1L,
						null
					),
					3,
					File(vm.tmpMediaFile?.absolutePath ?: "")
				)
				MainScope().launch { addCameraImageWhenResumed(this@AddItemFromDirFragment, imageInfo) }
			} else
				PhotoPicker.cleanup()
		}
	}


	/**
	 * GetContent returns null when the user cancels, in which case nothing is added; otherwise the
	 * picked uri is wrapped into an image entry and handed to addGalleryImageWhenResumed on the
	 * main dispatcher.
	 */
	inner class GalleryLauncherResult : ActivityResultCallback<Uri?> {
		override fun onActivityResult(result: Uri?) {
			result?.let { uri ->
				val imageInfo = ImageInfo(
					FileInfo(
						U.generateNewGUID(),
						"00000000-0000-0000-0000-000000000000",
						uri.toString() ?: "",
						null,
						4,
						null,
						-1L,
						null
					),
					0,
					uri
				)
				MainScope().launch { addGalleryImageWhenResumed(this@AddItemFromDirFragment, imageInfo) }
			}
		}
	}


	/**
	 * Registers the camera and gallery launchers when its owner reaches ON_CREATE. Both launchers
	 * are lateinit, so using them before then throws.
	 */
	inner class MyLifecycleObserver(private val registry: ActivityResultRegistry) :
		DefaultLifecycleObserver {
		lateinit var cameraLauncher: ActivityResultLauncher<Uri>
		lateinit var galleryLauncher: ActivityResultLauncher<String>

		override fun onCreate(owner: LifecycleOwner) {
			// The fixed key lets the registry route a result back to a newly created fragment
			// after the activity is recreated.
			cameraLauncher = registry.register(
				"diseaseVerminWeedFragment_camera",
				owner,
				ActivityResultContracts.TakePicture(),
				CameraLauncherResult()
			)
			galleryLauncher = registry.register(
				"diseaseVerminWeedFragment_gallery",
				owner,
				ActivityResultContracts.GetContent(),
				GalleryLauncherResult()
			)
		}
	}

}
