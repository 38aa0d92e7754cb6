/*
 * Shows one crop field, or in gardening mode one garden section, as a card, and lets the user edit
 * the field. A database LiveData feeds the bound layout, and each loaded shape gets an action list
 * adapter and a map thumbnail. The arguments reach the view model through its SavedStateHandle and
 * choose whether the field is looked up by cropfield id or by feature id, optionally after a
 * background fetch from the server. A menu item toggles edit mode, where spinners and bounded date
 * pickers fill working values; a second tap writes them to the database, refreshes the cache and
 * map, and posts a fragment result. Back leaves edit mode without saving.
 */
package ru.beltarel.agrohistory.frg.cropfield

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.setFragmentResultListener
import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.firebase.crashlytics.FirebaseCrashlytics
import gr.caltalor.michaelprimez.searchablespinner.interfaces.OnItemSelectedListener
import java.io.File
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.GlideApp
import ru.beltarel.agrohistory.MainActivity
import ru.beltarel.agrohistory.commons.BackButtonListener
import ru.beltarel.agrohistory.commons.DecimalKeyListener
import ru.beltarel.agrohistory.commons.adapters.CultureSpinnerAdapter
import ru.beltarel.agrohistory.commons.adapters.LayerSpinnerAdapter
import ru.beltarel.agrohistory.commons.adapters.ResourceSpinnerAdapter
import ru.beltarel.agrohistory.commons.adapters.VarietySpinnerAdapter
import ru.beltarel.agrohistory.databinding.FragmentCropfieldCardBinding
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.frg.map.DrawableShape
import ru.beltarel.agrohistory.frg.map.MapFragmentAdv
import ru.beltarel.agrohistory.frg.map.mapmode.MapmodeSelectArea
import ru.beltarel.agrohistory.frg.map.mapmode.MapmodeShowField
import ru.beltarel.agrohistory.net.BackgroundSyncer
import ru.beltarel.agrohistory.net.ServerSync
import ru.beltarel.agrohistory.net.SyncCropfields
import ru.beltarel.agrohistory.obj.Cropfield
import ru.beltarel.agrohistory.obj.CropfieldWithStyleSimple
import ru.beltarel.agrohistory.util.DateDialog
import ru.beltarel.agrohistory.util.fillLayersSpinner
import ru.beltarel.agrohistory.util.fromLocalizedString
import ru.beltarel.agrohistory.util.toDateString
import ru.beltarel.agrohistory.util.toMutableLiveData
import ru.beltarel.agrohistory.R

/**
 * Implements BackButtonListener so the host can let the card consume back presses while it is
 * editing.
 */
class CropfieldCardFragment : Fragment(), BackButtonListener {

    /**
     * Holds the launch arguments across view recreation. The default viewModels() factory seeds
     * the handle with the fragment arguments, so the keys read here must match the ones the
     * factory methods below write.
     */
    class CropfieldCardFragmentViewModel(
        private val state: SavedStateHandle
    ) : ViewModel() {
        /**
         * Falls back to a fixed id when only a feature id was passed. onViewCreated compares
         * against that same literal to decide on the lookup by feature id.
         */
        val cropfieldId = state.get<String>("cropfield_id") ?: "00000000-0000-0000-0000-000000000000"
        val featureId = state.get<String>("feature_id") ?: "00000000-0000-0000-0000-000000000000"
        /**
         * Mutable so onViewCreated can clear it once it has handled the fetch. The change lives
         * only in this view model and is not written back to the handle.
         */
        var syncRequired = state.get<Boolean>("sync_required") ?: false
    }

    companion object {
        private const val TAG = "CropfieldCardFragment"
        /**
         * Key of the fragment result posted after edits are written. Its bundle is empty, so
         * listeners learn only that something changed.
         */
        const val RESULT_CROPFIELD_CHANGED = "result_cropfield_changed"
        private const val ARG_FEATURE_ID = "feature_id"
        private const val ARG_SYNC_REQUIRED = "sync_required"
        private const val ARG_CROPFIELD_ID  = "cropfield_id"

        /**
         * Opens the card by cropfield id. The view model then uses its default feature id and no
         * sync.
         */
        @JvmStatic
        fun newInstance(cropfieldId: String) =
            CropfieldCardFragment().apply {
                arguments = bundleOf(
                    "cropfield_id" to cropfieldId
                )
            }

        /**
         * Opens the card by map feature id and passes no cropfield id, so the field is looked up
         * by feature. syncRequired asks for a background fetch of that feature first.
         */
        @JvmStatic
        fun newInstanceWithFeatureId(featureId: String, syncRequired: Boolean) =
            CropfieldCardFragment().apply {
                arguments = bundleOf(
                    "feature_id" to featureId,
                    "sync_required" to syncRequired
                )
            }
    }

    private var _binding: FragmentCropfieldCardBinding? = null
    // This property is only valid between onCreateView and
    // onDestroyView.
    internal val binding get() = _binding!!

    /**
     * Scoped to the fragment, so the ids and the cleared sync flag survive view recreation.
     */
    private val vm: CropfieldCardFragmentViewModel by viewModels()
    /**
     * Cast from the activity in onViewCreated. The action list adapters are built with ma!!, so
     * they assume the host is a MainActivity.
     */
    internal var ma: MainActivity? = null

    /**
     * Last row emitted by the cropfield LiveData. The date dialogs open on its saved dates, and
     * onBackButtonPressed restores the working dates from it.
     */
    private var cropfield: CropfieldWithStyleSimple? = null
    /**
     * Shape shown on the card: the garden section in gardening mode, otherwise the cached
     * Cropfield for the loaded row. Edit and save code casts it to Cropfield, so those paths do
     * nothing for a section. While it is null, the edit menu item does nothing.
     */
    var fieldObj : DrawableShape? = null
        private set

    /**
     * Toggled by the edit menu item and reset by the back button. binding.editMode is kept in step
     * with it.
     */
    private var editMode = false
    /**
     * Working copies of the four dates. They are seeded from the loaded row, changed by the date
     * dialogs, read by getDateRangeDialog for bounds and written out by saveEdited.
     */
    private var sowingStart: LocalDate? = null
    private var sowingEnd: LocalDate? = null
    private var harvestingStart: LocalDate? = null
    private var harvestingEnd: LocalDate? = null
    /**
     * Cultures LiveData observed while editing. It is stored so switchToViewMode can remove its
     * observer, after which database changes no longer rebuild the spinners.
     */
    private var culturesLiv: LiveData<*>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The options menu, and with it edit mode, exists only outside gardening mode.
        setHasOptionsMenu(!AgrohistoryApp.isGardening)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentCropfieldCardBinding.inflate(inflater, container, false)
        val root = binding.root

        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Lets LiveData bound in the layout update with the view's lifecycle.
        binding.lifecycleOwner = viewLifecycleOwner
        ma = activity as MainActivity?

        binding.mode = if (AgrohistoryApp.isGardening)
            1
            else
            0

        if (AgrohistoryApp.isGardening) {
            // Gardening mode loads the section by vm.cropfieldId only; the feature id plays no
            // part here.
            val sectionLiv =
                AppDb.getInstance().DAO().loadGardeningSectionAsync(vm.cropfieldId)
            binding.section = sectionLiv.toMutableLiveData()
            // Each emission sets the title to the section number and stores the section in
            // fieldObj. Only a non-null section also rebuilds the action list, with the section
            // passed as the last adapter argument, and loads its image.
            sectionLiv.observe(viewLifecycleOwner) {
                activity?.setTitle(AgrohistoryApp.getStringRes(R.string.section_no, it?.number))
                fieldObj = it
                it?.let { field ->
                    binding.lvCropfieldActions.adapter =
                        CropfieldCardListAdapter(ma!!, null, field)
                    loadAndDisplayFieldImage(field)
                }
            }
        } else {
            // Picks the lookup key. A cropfield id other than the default wins; otherwise the
            // feature id from newInstanceWithFeatureId is used.
            val cropfieldLiv =
                if (vm.cropfieldId != "00000000-0000-0000-0000-000000000000")
                    AppDb.getInstance().DAO()
                        .loadCropfieldWithStyleSimpleAsync(vm.cropfieldId)
                else
                    AppDb.getInstance().DAO()
                        .loadCropfieldWithStyleSimpleByFeatureIdAsync(vm.featureId)
            binding.cropfield = cropfieldLiv.toMutableLiveData()
            // Null rows are skipped, so the card keeps what it shows until a non-null row arrives.
            cropfieldLiv.observe(viewLifecycleOwner) {
                it ?: return@observe
                displayCropfield(it)

            }
        }

        // Runs at most once per view model, because the flag is cleared after this block whether
        // or not a fetch was queued.
        if (vm.syncRequired) {
            // No fetch is queued while any background sync, or an earlier fetch_cropfield job, is
            // active.
            if (!BackgroundSyncer.isActive() && !BackgroundSyncer.isActive("fetch_cropfield")) {
                // The job runs ServerSync with a single SyncCropfields for the feature id. It
                // reports false on any exception and true otherwise.
                BackgroundSyncer.enqueueSync({
                    try {
                        ServerSync.run(
                            null,
                            arrayListOf(SyncCropfields(vm.featureId))
                        )
                    } catch (e: Exception) {
                        return@enqueueSync false
                    }
                    true
                }, "fetch_cropfield", lifecycleScope, 1, null) { result ->
                    if (!result) {
                        // The failure branch moves to the main thread before it touches the
                        // binding and shows the fetch error.
                        MainScope().launch(Dispatchers.Main) {
                            reloadAfterSync()
                            showFetchError(this@CropfieldCardFragment)
                        }
                    }
                }
            }
            vm.syncRequired = false
        }

        // Navigation starts only once a shape has been loaded; before that the tap does nothing.
        binding.layoutFieldImage.tvNavigateToField.setOnClickListener {
            fieldObj?.let {
                launchNavigation(it)
            }
        }
        // Asks for confirmation, then puts the map into area selection on the current shape,
        // listens for the chosen area and brings the map fragment to the front.
        binding.layoutFieldImage.tvEditFieldShape.setOnClickListener {
            AlertDialog.Builder(requireContext())
                .setTitle(R.string.warning)
                .setMessage(R.string.edit_field_contour_question)
                .setPositiveButton(R.string.yes) { di, _ ->
                    val prevState = AgrohistoryApp.mapManager.state
                    AgrohistoryApp.mapManager.doChangeMode(
                        MapmodeSelectArea(fieldObj, true)
                    )
                    // PointsResultListener receives the area picked on the map under the
                    // selected_area result key.
                    val map = AgrohistoryApp.mapManager.mapFragment.get() as MapFragmentAdv?
                    map?.setFragmentResultListener(
                        "selected_area",
                        PointsResultListener(this@CropfieldCardFragment)
                    )
                    di.dismiss()
                    ma?.setCurrentFragment(
                        AgrohistoryApp.mapManager.mapFragment.get() as Fragment,
                        true,
                        prevState
                    )
                }
                .setNegativeButton(R.string.no) { di, _ ->
                    di.dismiss()
                }
                .show()
        }

        // The card starts in view mode. The menu handler and onBackButtonPressed keep this flag in
        // step with editMode.
        binding.editMode = false

        // Both numeric inputs accept decimals through DecimalKeyListener. saveEdited parses them
        // with Double.fromLocalizedString.
        binding.cropfieldInfo.layoutProdFromWeighting.etvValueLayoutValue.inputType =
            InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        binding.cropfieldInfo.layoutProdFromWeighting.etvValueLayoutValue.keyListener =
            DecimalKeyListener(false)
        binding.cropfieldInfo.layoutProdFromWeighting.etvValueLayoutValue.setHintTextColor(
            AgrohistoryApp.getColorRes(R.color.textColorLight))
        binding.cropfieldInfo.layoutCropSquare.etvValueLayoutValue.inputType =
            InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        binding.cropfieldInfo.layoutCropSquare.etvValueLayoutValue.keyListener =
            DecimalKeyListener(false)
        binding.cropfieldInfo.layoutCropSquare.etvValueLayoutValue.setHintTextColor(
            AgrohistoryApp.getColorRes(R.color.textColorLight))

        // Attaches the view-mode click handlers and removes the name row, which only edit mode
        // shows.
        switchToViewMode()
    }

    // Called on the main thread when the background cropfield fetch did not succeed
    private fun reloadAfterSync() {
        // Reassigning the current value makes the LiveData emit again, so bound views rebind from
        // the same row. If no cropfield LiveData is bound, nothing happens.
        _binding?.cropfield?.let { it.value = it.value }
    }

    // Handles the area picked on the map after the contour edit was confirmed
    private fun selectedAreaListener(): (String, Bundle) -> Unit = { _, _ ->
        AgrohistoryApp.mapManager.invalidateCropfields()
    }

    /**
     * Copies the row's dates into the working fields, looks up the drawable shape in the objects
     * cache, rebuilds the action list and image, and updates the title and subtitle. It runs on
     * every emission, so a database change during editing resets any date picks not yet saved.
     */
    private fun displayCropfield(it: CropfieldWithStyleSimple) {
        cropfield = it
        sowingStart = it.sowingStartDate
        sowingEnd = it.sowingEndDate
        harvestingStart = it.harvestingStartDate
        harvestingEnd = it.harvestingEndDate

        fieldObj = AgrohistoryApp.objectsCache.getCropfield(it.cropfieldId)
        // Shape-related views update only once the cache has the field. The adapter gets the shape
        // as a Cropfield, or null if the cached shape is another type.
        fieldObj?.let { field ->
            binding.lvCropfieldActions.adapter =
                CropfieldCardListAdapter(ma!!, field as? Cropfield, null)
            loadAndDisplayFieldImage(field)
        }
        activity?.setTitle(AgrohistoryApp.getStringRes(R.string.cropfield_card_title, it.name))

        (activity as MainActivity?)?.run {
            // The subtitle shows the field's own layer when a particular layer is selected,
            // otherwise the current layer name. The year comes from the cached field and falls
            // back to the user's current year.
            setSubtitle(
                getString(
                    R.string.main_subtitle,
                    if (AgrohistoryApp.currentUser.particularLayerSelected())
                        it.layerName
                    else
                        AgrohistoryApp.currentUser.getCurrentLayerName(
                            requireContext()
                        ),
                    AgrohistoryApp.objectsCache.getCropfield(it.cropfieldId)?.year ?:
                    AgrohistoryApp.currentUser.currentYear
                )
            )
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Cleared first so items added by the activity or by an earlier call do not appear beside
        // the edit item.
        menu.clear()

        // The edit item appears only when cropfield editing is enabled and the app is not in
        // gardening mode.
        if (Cropfield.editingEnabled() && !AgrohistoryApp.isGardening) {
            val editMi = menu.add(R.string.edit)
            editMi.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
            editMi.setIcon(R.drawable.ic_mode_edit_white_24dp)
            editMi.setOnMenuItemClickListener {
                // if there is nothing to edit - not edit
                fieldObj
                    ?: return@setOnMenuItemClickListener true

                // The first tap enters edit mode and shows the done icon. The second tap saves,
                // returns to view mode and restores the edit icon. saveEdited catches its own
                // errors, so the card leaves edit mode even when saving failed.
                editMode = !editMode
                if (editMode) {
                    it.setIcon(R.drawable.ic_done_white_24dp)
                    switchToEditMode()
                }
                else {
                    it.setIcon(R.drawable.ic_mode_edit_white_24dp)
                    saveEdited()
                    switchToViewMode()
                }
                binding.editMode = editMode

                true
            }
        }
    }

    /**
     * Hides the map actions and fills the editing widgets from the current Cropfield. All of this
     * is skipped for a garden section.
     */
    private fun switchToEditMode() {
        // Tapping the image opens the map only in view mode, where switchToViewMode sets the
        // listener again.
        binding.layoutFieldImage.layoutFieldImage.setOnClickListener(null)
        binding.layoutFieldImage.tvNavigateToField.visibility = View.GONE
        binding.layoutFieldImage.tvEditFieldShape.visibility = View.GONE
        (fieldObj as? Cropfield)?.let { field ->
            val layerSpinner = binding.cropfieldInfo.layoutCropLayer.spnInvisibleSpinner
            // The layer spinner starts on the field's layer. Selecting an item copies its layer
            // name into the visible text, or ? when the item has none.
            fillLayersSpinner(layerSpinner, false, field.layerId)
            binding.cropfieldInfo.layoutCropLayer.tvValueLayoutValue.setOnClickListener {
                layerSpinner.revealEdit()
            }
            layerSpinner.setOnItemSelectedListener(object : OnItemSelectedListener {
                override fun onItemSelected(view: View, position: Int, id: Long) {
                    binding.cropfieldInfo.layoutCropLayer.tvValueLayoutValue.setText(
                        (layerSpinner.adapter.getItem(position) as LayerSpinnerAdapter.LayerSpinnerItem?)?.data?.layerName ?: "?"
                    )
                }

                override fun onNothingSelected() {
                }
            })

            // Spinner setup runs inside the observer, so it repeats on every cultures emission
            // until switchToViewMode removes the observer.
            val cultures =
                AppDb.getInstance().DAO().loadCulturesWithColorsAsync(AgrohistoryApp.currentUser.clientId)
            culturesLiv = cultures
            cultures.observe(viewLifecycleOwner) {
                val cultureSpinner = binding.cropfieldInfo.layoutCropCulture.spnInvisibleSpinner
                cultureSpinner.setEmptyView(
                    View.inflate(
                        AgrohistoryApp.mainActivity,
                        R.layout.searchable_spinner_items_not_found, null
                    )
                )
                cultureSpinner.setDialogMode(true)
                cultureSpinner.adapter = CultureSpinnerAdapter.createInstance(it)
                binding.cropfieldInfo.layoutCropCulture.tvValueLayoutValue.setOnClickListener {
                    cultureSpinner.revealEdit()
                }

                // Varieties are loaded for the field's saved culture. indexOfFirst passes -1 to
                // setSelectedItem when the saved variety is not in that list.
                val varietySpinner = binding.cropfieldInfo.layoutCropVariety.spnInvisibleSpinner
                varietySpinner.setEmptyView(
                    View.inflate(
                        AgrohistoryApp.mainActivity,
                        R.layout.searchable_spinner_items_not_found, null
                    )
                )
                varietySpinner.setDialogMode(true)
                val varieties = AppDb.getInstance().DAO().loadVarieties((fieldObj as Cropfield).cultureId)
                varietySpinner.adapter = VarietySpinnerAdapter.createInstance(varieties)
                // The field's own variety and seed start selected, so a save keeps them unless changed.
                varietySpinner.setSelectedItem(varieties.indexOfFirst { v -> v.id == (fieldObj as Cropfield).varietyId })
                binding.cropfieldInfo.layoutCropVariety.tvValueLayoutValue.setOnClickListener {
                    varietySpinner.revealEdit()
                }

                // Each listener is given the spinner one step down the chain: the culture listener
                // gets the variety spinner, and the variety listener gets the seed spinner.
                cultureSpinner.setOnItemSelectedListener(CultureSelectedListener(cultureSpinner, varietySpinner, this@CropfieldCardFragment))

                val seedSpinner = binding.cropfieldInfo.layoutSeeds.spnInvisibleSpinner
                seedSpinner.setEmptyView(
                    View.inflate(
                        AgrohistoryApp.mainActivity,
                        R.layout.searchable_spinner_items_not_found, null
                    )
                )
                seedSpinner.setDialogMode(true)
                // Seeds are filtered by client and by the field's saved variety.
                val seeds = AppDb.getInstance().DAO()
                    .loadSeeds(AgrohistoryApp.currentUser.clientId, (fieldObj as Cropfield).varietyId)
                seedSpinner.adapter = ResourceSpinnerAdapter.createInstance(seeds)
                seedSpinner.setSelectedItem(seeds.indexOfFirst { s -> s.id == (fieldObj as Cropfield).seedId })
                binding.cropfieldInfo.layoutSeeds.tvValueLayoutValue.setOnClickListener {
                    seedSpinner.revealEdit()
                }

                varietySpinner.setOnItemSelectedListener(VarietySelectedListener(varietySpinner, seedSpinner, this@CropfieldCardFragment))

                seedSpinner.setOnItemSelectedListener(SeedSelectedListener(this@CropfieldCardFragment, seedSpinner))

                // The culture is preselected last, after every listener is attached, so the
                // selection reaches CultureSelectedListener with the variety and seed spinners
                // already filled.
                cultureSpinner.setSelectedItem(
                    it.indexOfFirst { c -> c.id == (fieldObj as Cropfield).cultureId })
            }

            // Each date row opens a DateDialog bounded by getDateRangeDialog. The dialog starts on
            // the saved date, else on the lower bound when that lies after now, else on today.
            // Picking a date changes only the text and the working field until saveEdited runs.
            binding.cropfieldInfo.layoutSowingDateFrom.tvValueLayoutValue.setOnClickListener {
                val now = Calendar.getInstance()
                val nowLd = LocalDate.now()
                // Keeps the current time of day but replaces the date. The month becomes
                // Calendar's zero-based form, so monthValue 3 becomes 2.
                now.set(nowLd.year, nowLd.monthValue - 1, nowLd.dayOfMonth)

                val (sowingAfter, sowingBefore) = getDateRangeDialog(DialogType.SOWING_START)

                DateDialog(
                    AgrohistoryApp.mainActivity,
                    cropfield?.sowingStartDate ?:
                        if (sowingAfter > now.timeInMillis) {
                            now.timeInMillis = sowingAfter
                            // Converts the lower bound back to a LocalDate, adding 1 to Calendar's
                            // zero-based month.
                            LocalDate.of(
                                now.get(Calendar.YEAR),
                                now.get(Calendar.MONTH) + 1,
                                now.get(Calendar.DAY_OF_MONTH)
                            )
                        }
                        else
                            LocalDate.now(),
                    sowingAfter,
                    sowingBefore,
                    DateDialog.ResultNew {
                        binding.cropfieldInfo.layoutSowingDateFrom.tvValueLayoutValue.setText(it.toDateString())
                        sowingStart = it
                    }
                )
            }
            // Example: with no saved sowing end and a working sowing start 5 days ahead,
            // sowingAfter lies 5 days past now, so the dialog opens on that day. A start 5 days
            // back leaves it on today.
            binding.cropfieldInfo.layoutSowingDateTo.tvValueLayoutValue.setOnClickListener {
                val now = Calendar.getInstance()
                val nowLd = LocalDate.now()
                now.set(nowLd.year, nowLd.monthValue - 1, nowLd.dayOfMonth)

                val (sowingAfter, sowingBefore) = getDateRangeDialog(DialogType.SOWING_END)

                DateDialog(
                    AgrohistoryApp.mainActivity,
                    cropfield?.sowingEndDate ?:
                        if (sowingAfter > now.timeInMillis) {
                            now.timeInMillis = sowingAfter
                            LocalDate.of(
                                now.get(Calendar.YEAR),
                                now.get(Calendar.MONTH) + 1,
                                now.get(Calendar.DAY_OF_MONTH)
                            )
                        }
                        else
                            LocalDate.now(),
                    sowingAfter,
                    sowingBefore,
                    DateDialog.ResultNew {
                        binding.cropfieldInfo.layoutSowingDateTo.tvValueLayoutValue.setText(it.toDateString())
                        sowingEnd = it
                    }
                )
            }
            // Harvest rows follow the same pattern with the harvesting bounds.
            binding.cropfieldInfo.layoutHarvestingDateFrom.tvValueLayoutValue.setOnClickListener {
                val now = Calendar.getInstance()
                val nowLd = LocalDate.now()
                now.set(nowLd.year, nowLd.monthValue - 1, nowLd.dayOfMonth)

                val (harvestingAfter, harvestingBefore) = getDateRangeDialog(DialogType.HARVESTING_START)

                DateDialog(
                    AgrohistoryApp.mainActivity,
                    cropfield?.harvestingStartDate ?:
                        if (harvestingAfter > now.timeInMillis) {
                            now.timeInMillis = harvestingAfter
                            LocalDate.of(
                                now.get(Calendar.YEAR),
                                now.get(Calendar.MONTH) + 1,
                                now.get(Calendar.DAY_OF_MONTH)
                            )
                        }
                        else
                            LocalDate.now(),
                    harvestingAfter,
                    harvestingBefore,
                    DateDialog.ResultNew {
                        binding.cropfieldInfo.layoutHarvestingDateFrom.tvValueLayoutValue
                            .setText(it.toDateString())
                        harvestingStart = it
                    }
                )
            }
            // Here the lower bound is the working harvest start, or without it the latest known
            // sowing date.
            binding.cropfieldInfo.layoutHarvestingDateTo.tvValueLayoutValue.setOnClickListener {
                val now = Calendar.getInstance()
                val nowLd = LocalDate.now()
                now.set(nowLd.year, nowLd.monthValue - 1, nowLd.dayOfMonth)

                val (harvestingAfter, harvestingBefore) = getDateRangeDialog(DialogType.HARVESTING_END)

                DateDialog(
                    AgrohistoryApp.mainActivity,
                    cropfield?.harvestingEndDate ?:
                        if (harvestingAfter > now.timeInMillis) {
                            now.timeInMillis = harvestingAfter
                            LocalDate.of(
                                now.get(Calendar.YEAR),
                                now.get(Calendar.MONTH) + 1,
                                now.get(Calendar.DAY_OF_MONTH)
                            )
                        }
                        else
                            LocalDate.now(),
                    harvestingAfter,
                    harvestingBefore,
                    DateDialog.ResultNew {
                        binding.cropfieldInfo.layoutHarvestingDateTo.tvValueLayoutValue
                            .setText(it.toDateString())
                        harvestingEnd = it
                    }
                )
            }

            // The name row is inserted as the grid's first child, and switchToViewMode removes it
            // again, so the two calls must alternate.
            binding.cropfieldInfo.gridCrop.addView(binding.cropfieldInfo.layoutCropName.root, 0)
        }
    }

    /**
     * Drops the cultures observer, makes the image open the map showing this field, restores the
     * map actions and removes the name row. Runs at view creation, after saving and on back.
     */
    private fun switchToViewMode() {
        // culturesLiv is null before the first edit, so nothing is removed then.
        culturesLiv?.removeObservers(viewLifecycleOwner)
        binding.layoutFieldImage.layoutFieldImage.setOnClickListener {
            AgrohistoryApp.mapManager.doChangeMode(
                MapmodeShowField(fieldObj)
            )
            val map = AgrohistoryApp.mapManager.mapFragment.get() as MapFragmentAdv?
            map?.hideSearchList()
            ma?.setCurrentFragment(
                AgrohistoryApp.mapManager.mapFragment.get() as Fragment,
                true,
                AgrohistoryApp.mapManager.state
            )
        }
        binding.layoutFieldImage.tvNavigateToField.visibility = View.VISIBLE
        // The contour edit action uses the same editingEnabled check as the menu item.
        binding.layoutFieldImage.tvEditFieldShape.visibility =
            if (Cropfield.editingEnabled()) View.VISIBLE else View.GONE
        binding.cropfieldInfo.gridCrop.removeView(binding.cropfieldInfo.layoutCropName.root)
    }

    /**
     * Returns (notBefore, notAfter) in epoch milliseconds for one date picker, derived from the
     * working dates so that sowing stays before harvesting. 0 marks a side with no limiting date.
     * Each bound keeps the current time of day because Calendar.set changes only the year, month
     * and day.
     */
    private fun getDateRangeDialog(dialogType: DialogType): Pair<Long, Long> {
        val now = Calendar.getInstance()

        return when (dialogType) {
            // Sowing start has no lower bound. Its upper bound is sowing end, else harvesting
            // start, else harvesting end. Example: with sowingEnd and harvestingStart null and
            // harvestingEnd set, the result is (0, harvestingEnd millis).
            DialogType.SOWING_START -> {
                val notBefore: Long
                val notAfter: Long
                if (sowingEnd == null) {
                    if (harvestingStart == null && harvestingEnd == null) {
                        notBefore = 0
                        notAfter = 0
                    } else {
                        notBefore = 0
                        val date = harvestingStart ?: harvestingEnd
                        if (date != null) {
                            now.set(
                                date.year,
                                date.monthValue - 1,
                                date.dayOfMonth
                            )
                        }
                        notAfter = now.timeInMillis
                    }
                }
                else {
                    notBefore = 0
                    now.set(
                        sowingEnd!!.year,
                        sowingEnd!!.monthValue - 1,
                        sowingEnd!!.dayOfMonth
                    )
                    notAfter = now.timeInMillis
                }
                notBefore to notAfter
            }
            // Sowing end is bounded below by sowing start, and above by harvesting start, else
            // harvesting end.
            DialogType.SOWING_END -> {
                val notBefore: Long
                val notAfter: Long
                if (sowingStart != null) {
                    now.set(
                        sowingStart!!.year,
                        sowingStart!!.monthValue - 1,
                        sowingStart!!.dayOfMonth
                    )
                    notBefore = now.timeInMillis
                }
                else
                    notBefore = 0

                if (harvestingStart != null ||
                    harvestingEnd != null) {
                    val date = harvestingStart ?: harvestingEnd
                    if (date != null) {
                        now.set(
                            date.year,
                            date.monthValue - 1,
                            date.dayOfMonth
                        )
                    }
                    notAfter = now.timeInMillis
                }
                else
                    notAfter = 0

                notBefore to notAfter
            }
            // Harvesting start is bounded below by sowing end, else sowing start, and above by
            // harvesting end. Example: with only sowingStart set, the result is (sowingStart
            // millis, 0).
            DialogType.HARVESTING_START -> {
                val notBefore: Long
                val notAfter: Long
                if (sowingEnd != null || sowingStart != null) {
                    val date = sowingEnd ?: sowingStart
                    if (date != null) {
                        now.set(
                            date.year,
                            date.monthValue - 1,
                            date.dayOfMonth
                        )
                    }
                    notBefore = now.timeInMillis
                }
                else
                    notBefore = 0

                if (harvestingEnd != null) {
                    now.set(
                        harvestingEnd!!.year,
                        harvestingEnd!!.monthValue - 1,
                        harvestingEnd!!.dayOfMonth
                    )
                    notAfter = now.timeInMillis
                } else
                    notAfter = 0

                notBefore to notAfter
            }
            // Harvesting end never gets an upper bound. Its lower bound is harvesting start, else
            // sowing end, else sowing start.
            DialogType.HARVESTING_END -> {
                val notBefore: Long
                val notAfter: Long
                if (harvestingStart == null) {
                    if (sowingEnd == null && sowingStart == null) {
                        notBefore = 0
                        notAfter = 0
                    } else {
                        notAfter = 0
                        val date = sowingEnd ?: sowingStart
                        if (date != null) {
                            now.set(
                                date.year,
                                date.monthValue - 1,
                                date.dayOfMonth
                            )
                        }
                        notBefore = now.timeInMillis
                    }
                }
                else {
                    notAfter = 0
                    now.set(
                        harvestingStart!!.year,
                        harvestingStart!!.monthValue - 1,
                        harvestingStart!!.dayOfMonth
                    )
                    notBefore = now.timeInMillis
                }
                notBefore to notAfter
            }
        }
    }

    /**
     * Reads every edit widget and writes the row in one DAO call, then refreshes the cache and map
     * and posts RESULT_CROPFIELD_CHANGED. A blank or whitespace-only name, an unselected layer or
     * an unselected culture keeps the field's current value. Any exception is recorded and
     * swallowed, and no result is posted then.
     */
    private fun saveEdited() {
        try {
            (fieldObj as? Cropfield)?.let { field ->
                val cropName = binding.cropfieldInfo.layoutCropName.etvValueLayoutValue.text?.toString()?.trim()
                    ?.takeIf { it.isNotBlank() } ?: field.name
                val layerSpinner = binding.cropfieldInfo.layoutCropLayer.spnInvisibleSpinner
                // The layer is read through the adapter at selectedPosition, while the other
                // spinners use selectedItem.
                val layerSpinnerItem =
                    layerSpinner.adapter.getItem(layerSpinner.selectedPosition)
                        as? LayerSpinnerAdapter.LayerSpinnerItem
                val layer = layerSpinnerItem?.guid ?: field.layerId
                val cultureSpinner =
                    binding.cropfieldInfo.layoutCropCulture.spnInvisibleSpinner.selectedItem as?
                            CultureSpinnerAdapter.CultureSpinnerItem
                val culture = cultureSpinner?.guid ?: field.cultureId
                val varietySpinner =
                    binding.cropfieldInfo.layoutCropVariety.spnInvisibleSpinner.selectedItem as?
                            VarietySpinnerAdapter.VarietySpinnerItem
                // Unlike layer and culture, a missing variety does not fall back to the field's
                // value; it falls back to the same fixed id the view model uses as its default
                // cropfield id.
                val variety = varietySpinner?.guid ?: "00000000-0000-0000-0000-000000000000"
                val seedSpinner =
                    binding.cropfieldInfo.layoutSeeds.spnInvisibleSpinner.selectedItem as?
                            ResourceSpinnerAdapter.ResourceSpinnerItem
                // The seed stays null when nothing is selected and is passed to the DAO as null.
                val seed = seedSpinner?.guid
                val prodFromWeighting = Double.fromLocalizedString(
                    binding.cropfieldInfo.layoutProdFromWeighting.etvValueLayoutValue.text.toString())
                val cropSquare = Double.fromLocalizedString(
                    binding.cropfieldInfo.layoutCropSquare.etvValueLayoutValue.text.toString())

                // Dates are stored as start-of-day ISO local date-time strings ending in
                // T00:00:00. A null working date is passed as null.
                AppDb.getInstance().DAO().editCropfield(
                    id = field.cropfieldId,
                    name = cropName,
                    layerId = layer,
                    cultureId = culture,
                    varietyId = variety,
                    seedsId = seed,
                    prodFromWeighting = prodFromWeighting,
                    cropSquare = cropSquare,
                    sowingStart = sowingStart?.atStartOfDay()?.format(
                        DateTimeFormatter.ISO_LOCAL_DATE_TIME),
                    sowingEnd = sowingEnd?.atStartOfDay()?.format(
                        DateTimeFormatter.ISO_LOCAL_DATE_TIME),
                    harvestingStart = harvestingStart?.atStartOfDay()?.format(
                        DateTimeFormatter.ISO_LOCAL_DATE_TIME),
                    harvestingEnd = harvestingEnd?.atStartOfDay()?.format(
                        DateTimeFormatter.ISO_LOCAL_DATE_TIME)
                )
                Toast.makeText(
                    ma ?: activity,
                    AgrohistoryApp.getStringRes(R.string.cropfield_changed),
                    Toast.LENGTH_LONG
                ).show()
                // Refreshes the cached shape for this field and invalidates the map's cropfields
                // after the database write.
                AgrohistoryApp.objectsCache.reloadSingleCropfield(field)
                AgrohistoryApp.mapManager.invalidateCropfields()

                setFragmentResult(RESULT_CROPFIELD_CHANGED, bundleOf())
            }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            e.printStackTrace()
        }
    }

    /**
     * Opens a navigation app with the destination set to the shape's title position or, failing
     * that, the first point of its outline.
     */
    private fun launchNavigation(fieldObj: DrawableShape) {
        try {
            // Without a title position, the first point of the first ring of the first polygon is
            // needed. If any of those levels is empty, the user is told and nothing starts.
            if (fieldObj.titlePosition == null &&
                (fieldObj.multipolygon.isEmpty() ||
                        fieldObj.multipolygon[0].isEmpty() ||
                        fieldObj.multipolygon[0][0].isEmpty())) {
                Toast.makeText(activity, R.string.cropfield_has_no_points, Toast.LENGTH_LONG).show()
                return
            }

            val latLng =
                fieldObj.titlePosition ?: fieldObj.multipolygon[0][0][0].toLatLng()
            // The first intent targets one navigator package through its route deep link; the
            // second targets a maps app's navigation URI.
            val uriYandex =
                "yandexnavi://build_route_on_map?lat_to=${latLng.latitude}&lon_to=${latLng.longitude}"
            val intentYandex = Intent(Intent.ACTION_VIEW, Uri.parse(uriYandex))
            intentYandex.setPackage("ru.yandex.yandexnavi")

            val uri = Uri.parse(
                "google.navigation:q=${latLng.latitude},${latLng.longitude}"
            )
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.setPackage("com.google.android.apps.maps")

            // The chooser shows the navigator intent and offers the maps intent as an extra
            // initial choice.
            val chooserIntent = Intent.createChooser(
                intentYandex,
                AgrohistoryApp.getStringRes(R.string.choose_navigation_app)
            )
            chooserIntent.putExtra(
                Intent.EXTRA_INITIAL_INTENTS,
                arrayOf(intent)
            )
            // If queryIntentActivities finds nothing for the chooser, a web maps URL with the
            // destination as daddr is opened instead.
            if (
                AgrohistoryApp.context.packageManager.queryIntentActivities(chooserIntent, 0).size > 0
            ) {
                startActivity(chooserIntent)
            }
            else {
                val uri = "http://maps.google.com/maps?daddr=${latLng.latitude},${latLng.longitude}"
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                Log.i(TAG, "Navigating to $uri")
                startActivity(intent)
            }
        }
        catch (e: Exception) {
            // Any failure, including a failed startActivity, is printed, recorded and shown as a
            // navigation error toast.
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            Toast.makeText(ma, R.string.navigation_start_error, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Shows the shape's map thumbnail. A non-empty cached image file is loaded directly.
     * Otherwise, if the shape has a bounding-box string, a 200x200 satellite static map for that
     * box is downloaded, copied over the cache file and then displayed. Without an image file,
     * nothing is shown.
     */
    private fun loadAndDisplayFieldImage(field: DrawableShape) {
        field.mapImageFile?.let { file ->
            if (file.exists() && file.length() > 0) {
                GlideApp.with(this@CropfieldCardFragment)
                    .load(file)
                    .into(binding.layoutFieldImage.ivFieldMap)
            }
            else {
                field.mapBoxBBoxStr?.let {
                    val url =
                        "https://api.mapbox.com/styles/v1/mapbox/satellite-streets-v11/static/[$it]/200x200?access_token=${AgrohistoryApp.getStringRes(R.string.mapbox_access_token)}"
                    // the access token at the end of the url is cut off before logging
                    Log.i(TAG, url.dropLast(100))
                    // preload() runs the download without a target view; the listener below does
                    // the copy and the display.
                    GlideApp.with(this@CropfieldCardFragment)
                        .asFile()
                        .load(Uri.parse(url))
                        .addListener(object : RequestListener<File> {
                            override fun onLoadFailed(
                                e: GlideException?,
                                model: Any?,
                                target: Target<File>,
                                isFirstResource: Boolean
                            ): Boolean {
                                e?.printStackTrace()
                                // Returning false keeps Glide's default failure handling, and the
                                // image view stays as it was.
                                return false
                            }

                            // Copies the download over the cache file, so later openings take the
                            // direct branch. It displays the file only while a binding exists,
                            // because the callback can arrive after onDestroyView. Returning false
                            // keeps Glide's default handling.
                            override fun onResourceReady(
                                resource: File,
                                model: Any,
                                target: Target<File>?,
                                dataSource: DataSource,
                                isFirstResource: Boolean
                            ): Boolean {
                                resource?.let { downloaded ->
                                    downloaded.copyTo(file, overwrite = true)
                                    _binding?.let { b ->
                                        GlideApp.with(this@CropfieldCardFragment)
                                            .load(file)
                                            .into(b.layoutFieldImage.ivFieldMap)
                                    }
                                }
                                return false
                            }

                        })
                        .preload()
                }
            }
        }
    }

    /**
     * Resets the subtitle that displayCropfield set. The binding is cleared last, after which the
     * binding getter throws.
     */
    override fun onDestroyView() {
        (activity as MainActivity?)?.setDefaultSubtitle()

        super.onDestroyView()
        _binding = null
    }

    /**
     * Consumes back only in edit mode. It leaves edit mode without saving and re-emits the bound
     * LiveData so the widgets show stored values again. It then rebuilds the menu so the edit icon
     * returns and restores the working dates from the last loaded row. Otherwise it returns false
     * and leaves back to the host.
     */
    override fun onBackButtonPressed(): Boolean {
        return if (editMode) {
            editMode = false
            binding.editMode = false
            switchToViewMode()
            binding.cropfield?.let { it.value = it.value }
            binding.section?.let { it.value = it.value }
            AgrohistoryApp.mainActivity?.invalidateOptionsMenu()
            sowingStart = cropfield?.sowingStartDate
            sowingEnd = cropfield?.sowingEndDate
            harvestingStart = cropfield?.harvestingStartDate
            harvestingEnd = cropfield?.harvestingEndDate
            true
        } else
            false
    }

    /**
     * Selects which picker getDateRangeDialog computes bounds for.
     */
    enum class DialogType {
        SOWING_START,
        SOWING_END,
        HARVESTING_START,
        HARVESTING_END
    }
}
