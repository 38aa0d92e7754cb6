/*
 * Shows one crop pile in one of three modes (0 new, 1 view, 2 edit) as a Compose screen inside a
 * ComposeView, with all state held in CropPileViewModel. In view mode the rows observe
 * vm.cropPileLive; in the other modes they read and write the view model's text and selection
 * fields, and valid numbers are also copied into vm.cropPile. A MenuProvider tied to the view
 * lifecycle adds Done (modes 0 and 2) or Delete and Edit (mode 1), which call the view model or
 * open another instance of this fragment. In mode 0, onResume starts location updates. Each fix
 * refreshes vm.coordinates and may start a cropfield lookup whose outcome reaches
 * setAutodetectedField. onPause removes the updates again.
 */
package ru.beltarel.agrohistory.frg.croppile

import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Divider
import androidx.compose.material.FloatingActionButton
import androidx.compose.material.Icon
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.accompanist.themeadapter.appcompat.AppCompatTheme
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.Priority
import kotlinx.coroutines.Job
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.MainActivity
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.commons.CropfieldAtLocationFinder
import ru.beltarel.agrohistory.commons.DecimalFormatter
import ru.beltarel.agrohistory.frg.fitoanalyze.FitAnAddFragment
import ru.beltarel.agrohistory.frg.fitoanalyze.FitAnListFragment
import ru.beltarel.agrohistory.frg.map.DrawableShape
import ru.beltarel.agrohistory.obj.CropPile
import ru.beltarel.agrohistory.obj.Cropfield
import ru.beltarel.agrohistory.obj.GeoCoordWithId
import ru.beltarel.agrohistory.obj.getStatusColor
import ru.beltarel.agrohistory.util.EntityFieldRow
import ru.beltarel.agrohistory.util.EntityTextFieldRow
import ru.beltarel.agrohistory.util.EntityTextRow
import ru.beltarel.agrohistory.util.fromLocalizedString
import ru.beltarel.agrohistory.util.toLocalizedString

/**
 * Holds no screen state of its own beyond the last fix and the lookup job; the rest lives in vm,
 * so it is shared by the menu, the location callback and every composable row.
 */
class CropPileFragment : Fragment() {

    val vm: CropPileViewModel by viewModels()
    /**
     * Compared with each new fix to decide whether a new field lookup is worth starting; while it
     * is null, every fix qualifies.
     */
    internal var lastLocation: Location? = null
    /**
     * Job of the cropfield lookup currently in flight, kept so that a second lookup is not started
     * while this one is still active.
     */
    private var getCropfieldAtLocationTask: Job? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The title only names the pile outside mode 0, because a new pile has no name yet.
        activity?.title = if (vm.mode == 0) AgrohistoryApp.getStringRes(R.string.crop_pile_title)
        else AgrohistoryApp.getStringRes(R.string.crop_pile_title_with_name, vm.cropPile.name)
        return ComposeView(requireContext()).apply {
            // Dispose of the Composition when the view's LifecycleOwner
            // is destroyed
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                AppCompatTheme {
                    CropPileScreen()
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered with viewLifecycleOwner, so the items are removed when the view is destroyed
        // and not duplicated when it is recreated.
        activity?.addMenuProvider(object : MenuProvider {
            // The created items are kept so onMenuItemSelected can match the clicked item against
            // them; an item that was never created stays null and so never matches.
            var menuDelete: MenuItem? = null
            var menuEdit: MenuItem? = null
            var menuDone: MenuItem? = null

            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                // Modes 0 and 2 only get Done; view mode gets Delete when CropPile allows
                // deleting, and Edit when editing is allowed or the pile is still a draft.
                if (vm.mode != 1) {
                    menuDone = menu.add(R.string.done)?.apply {
                        setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                        setIcon(R.drawable.ic_done_white_24dp)
                    }
                } else {
                    if (CropPile.deletingEnabled()) {
                        menuDelete = menu.add(R.string.delete)?.apply {
                            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                            setIcon(R.drawable.ic_delete_white_24)
                        }
                    }
                    if (CropPile.editingEnabled() || vm.cropPile.isDraft) {
                        menuEdit = menu.add(R.string.edit)?.apply {
                            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                            setIcon(R.drawable.ic_mode_edit_white_24dp)
                        }
                    }
                }
            }

            override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                when (menuItem) {
                    // Only Done reports the selection as handled; the Delete and Edit branches
                    // fall through to return false.
                    menuDone -> {
                        vm.saveCropPile()
                        return true
                    }
                    menuDelete -> {
                        // Deletion and the step back happen only after the user confirms with OK;
                        // Cancel or dismissing the dialog leaves the pile untouched.
                        AlertDialog.Builder(requireContext())
                            .setMessage(R.string.delete_crop_pile_question)
                            .setCancelable(true)
                            .setNegativeButton(android.R.string.cancel, null)
                            .setPositiveButton(android.R.string.ok) { _, _ ->
                                vm.deleteCropPile()
                                AgrohistoryApp.mainActivity?.onBackPressed()
                            }
                            .show()
                    }
                    // Edit opens a fresh instance of this fragment in mode 2 for the same pile.
                    menuEdit -> (activity as MainActivity)
                        .setCurrentFragment(newInstance(2, vm.cropPile), true, null)
                }
                return false
            }
        }, viewLifecycleOwner)
    }

    override fun onResume() {
        super.onResume()
        // Only a new pile follows the device position; view and edit modes never register a
        // callback.
        if (vm.mode == 0) {
            // High accuracy updates at a 10000 ms interval.
            val locationRequest = LocationRequest.Builder(
                Priority.PRIORITY_HIGH_ACCURACY,
                10000
            ).build()
            // Stored in the view model so that vm.removeLocationUpdates in onPause can unregister
            // this same callback.
            vm.locationCallback = object : LocationCallback() {
                override fun onLocationResult(locationResult: LocationResult) {
                    // Fixes that arrive while the fragment is below STARTED are dropped, so no
                    // lookup or state change happens for a hidden screen.
                    if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                        locationResult.lastLocation?.let { newLocation ->
                            if (lastLocation == null || newLocation.distanceTo(lastLocation!!) > 5) {
                                // Skip the lookup while the previous one is still running
                                if (getCropfieldAtLocationTask?.isActive != true) {
                                    getCropfieldAtLocationTask = CropfieldAtLocationFinder.launch(
                                        viewLifecycleOwner.lifecycle, newLocation, null, CropPileFragmentLocationResultHandler(this@CropPileFragment)
                                    )
                                }
                            }
                            // Elvis binds tighter than <=, so this reads (size ?: 0) <= 1. A null,
                            // empty or one-point list is replaced by the current fix, while a list
                            // of, say, 3 points is kept as it is.
                            if (vm.coordinates?.size ?: 0 <= 1) {
                                vm.coordinates =
                                    listOf(GeoCoordWithId(newLocation.latitude, newLocation.longitude))
                                // Accuracy is truncated to whole metres, so 7.8 m is stored as 7.
                                vm.locationAccuracy = newLocation.accuracy.toInt()
                            }
                        }
                    }
                }
            }
            // Registration goes through the app's map manager; nothing is registered if the
            // callback is null.
            vm.locationCallback?.let { AgrohistoryApp.mapManager.requestLocationUpdates(locationRequest, it) }
        }
    }

    /**
     * Stores the id of the field found at the location as vm.detectedFieldId, or null when no
     * field was found, and returns true on every path. A non-null field must be a Cropfield, or
     * the cast throws.
     */
    internal fun setAutodetectedField(field: DrawableShape?, newLocation: Location): Boolean {
        // When both are null, or both name the same cropfield id, the id is left untouched and
        // nothing is written.
        if (field == null && vm.detectedFieldId == null ||
            field != null && vm.detectedFieldId != null && vm.detectedFieldId == (field as Cropfield).cropfieldId)
            return true
        vm.detectedFieldId = (field as Cropfield?)?.cropfieldId
        return true
    }

    override fun onPause() {
        // Updates are removed before the fragment pauses, so no fix reaches the callback while the
        // fragment is paused.
        vm.removeLocationUpdates()
        super.onPause()
    }

    @Composable
    fun CropPileScreen(model: CropPileViewModel = viewModel()) {
        Box(contentAlignment = Alignment.TopStart) {
            val scrollState = rememberScrollState()
            // Only start padding is set here; the rows add their own end padding.
            Column(modifier = Modifier
                .padding(start = 16.dp)
                .verticalScroll(scrollState),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                FieldRow(model)
                Divider()
                if (model.mode != 0) {
                    CultureRow(model)
                    Divider()
                }
                LengthRow(model)
                Divider()
                WidthRow(model)
                Divider()
                HeightRow(model)
                Divider()
                MassRow(model)
                Divider()
                ExpirationTypeRow(model)
                Divider()
                StatusRow(model)
                Divider()
                CommentRow(model)
                if (model.mode == 0) {
                    Divider()
                    DraftRow(model)
                } else {
                    // Modes other than 0 assume cropPileLive is set; a null value throws here.
                    val cropPile = model.cropPileLive!!.observeAsState()
                    if (cropPile.value != null) {
                        // Inspections can only be observed once the pile has loaded, so until then
                        // neither the draft row nor the inspections row is shown.
                        val inspections = cropPile.value!!.inspectionsLive.observeAsState()
                        if (cropPile.value != null && cropPile.value!!.isDraft) {
                            Divider()
                            DraftRow(model)
                        } else if (!inspections.value.isNullOrEmpty()) {
                            Divider()
                            FitansRow(model)
                        }
                    }
                }
            }
            // The add button sits in the Box over the scrolling column, anchored bottom-end, so it
            // stays in place while the rows scroll.
            if (model.mode == 1) {
                val cropPile = model.cropPileLive!!.observeAsState()
                if (cropPile.value != null && !cropPile.value!!.isDraft) {
                    Box(modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .padding(16.dp), contentAlignment = Alignment.TopStart) {
                        // Opens the inspection form in its mode 0 for this pile, passing the
                        // pile's field featureId and the pile itself.
                        FloatingActionButton(modifier = Modifier.size(56.dp),
                            shape = CircleShape,
                            onClick = {
                                (activity as MainActivity).setCurrentFragment(
                                    FitAnAddFragment.newInstance(
                                        0,
                                        null,
                                        null,
                                        cropPile.value?.cropField?.featureId,
                                        true,
                                        false,
                                        cropPile.value
                                    ), true, null)
                            }) {
                            Icon(Icons.Filled.Add, null)
                        }
                    }
                }
            }
        }
    }

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun FieldRow(vm: CropPileViewModel) {
        if (vm.mode != 0) {
            val cropPile = vm.cropPileLive!!.observeAsState()
            Row(modifier = Modifier
                .padding(end = 8.dp)
                .fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically) {
                EntityTextRow(
                    stringResource(R.string.field),
                    cropPile.value?.cropField?.formattedName ?: "?", R.drawable.rectangle_3_group,
                    if (vm.mode != 1) 16.dp else 0.dp
                )
                // Location accuracy -1 means the pile was saved without a location fix
                if (vm.mode == 2 && vm.cropPile.locationAccuracy == -1) {
                    Icon(painterResource(R.drawable.ic_my_location_black_24dp),
                        "",
                        Modifier
                            .size(48.dp)
                            .padding(8.dp)
                            .zIndex(1f)
                            .clickable {
                                // Tapping the icon does nothing while no field has been detected;
                                // otherwise the detected field becomes the selected one.
                                vm.detectedFieldId?.let {
                                    vm.selectedFieldId = it
                                }
                            },
                        tint = colorResource(R.color.colorAccent))
                }
            }
        } else {
            EntityFieldRow(R.drawable.rectangle_3_group) {
                // Keyed on both ids so the shown field is recomputed when either changes; a manual
                // selection wins over the detected field.
                val selectedField by remember(vm.selectedFieldId, vm.detectedFieldId) {
                    mutableStateOf(vm.selectedField ?: vm.detectedField)
                }
                // Unlike the other dropdowns, the open flag of this one is kept in the view model
                // and not in remember.
                ExposedDropdownMenuBox(expanded = vm.expanded,
                    onExpandedChange = { vm.expanded = !vm.expanded }) {
                    TextField(readOnly = true,
                        value = selectedField?.formattedName?.toString() ?: "",
                        onValueChange = {},
                        label = {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                // The location icon in the label marks that a field was detected
                                // at the current position.
                                if (vm.detectedFieldId != null) {
                                    Icon(painterResource(R.drawable.ic_my_location_black_24dp),
                                        "",
                                        Modifier
                                            .size(24.dp)
                                            .padding(end = 4.dp),
                                        tint = colorResource(R.color.colorAccent))
                                }
                                Text(stringResource(R.string.field),
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis) }
                        },
                        trailingIcon = {
                            ExposedDropdownMenuDefaults.TrailingIcon(
                                expanded = vm.expanded
                            )
                        },
                        colors = ExposedDropdownMenuDefaults.textFieldColors(),
                        modifier = Modifier
                            .menuAnchor()
                            .padding(end = 8.dp)
                            .fillMaxWidth())
                    DropdownMenu(expanded = vm.expanded, onDismissRequest = {
                        vm.expanded = false
                    }, modifier = Modifier.fillMaxWidth()) {
                        vm.cropFields.forEach { selectionOption ->
                            DropdownMenuItem(onClick = {
                                if (vm.selectedFieldId != selectionOption.cropfieldId) vm.manualLocation = null
                                vm.selectedFieldId = selectionOption.cropfieldId
                                vm.expanded = false
                                // The pile's place in the picked field is then chosen on the map, as the field spinner does.
                                Handler(Looper.getMainLooper()).post(FieldSpinnerOpenMap(vm))
                            }, text = {
                                Text(selectionOption.formattedName.toString())
                            })
                        }
                    }
                }
            }
        }
    }

    @Composable
    fun CultureRow(vm: CropPileViewModel) {
        // The culture and variety lookups are remembered by their ids and rerun only when those
        // ids change. The text reads "culture (variety)", with "?" for a missing part.
        val cropPile = vm.cropPileLive!!.observeAsState()
        EntityTextRow(stringResource(R.string.culture), TextUtils.concat(
            remember(cropPile.value?.cropId) { vm.getCulture() }?.formattedName ?: "?", " (",
            remember(cropPile.value?.varietyId) { vm.getVariety() }?.formattedName ?: "?", ")"
        ), R.drawable.ic_crop, if (vm.mode != 1) 16.dp else 0.dp)
    }

    @Composable
    fun LengthRow(vm: CropPileViewModel) {
        // One formatter per row, kept across recompositions.
        val numberFormatter =  remember { DecimalFormatter() }
        // View mode shows the stored length and leaves it blank when it is 0 or less; the other
        // modes show the raw text held in vm.length.
        EntityTextFieldRow(vm.mode, stringResource(R.string.length_m),
            if (vm.mode == 1) vm.cropPileLive!!.observeAsState().value?.length
                ?.takeIf { it > 0.0 }?.toLocalizedString() ?: "" else vm.length,
            KeyboardType.Phone, R.drawable.ruler_d) {
            // The raw text is stored first, then parsed. An in-range value is written back in
            // formatted form, copied into vm.cropPile.length, and clears the error. An
            // out-of-range value keeps the raw text and sets an error naming the limit as a whole
            // number, leaving cropPile untouched. Text that parses to null clears both vm.length
            // and the error.
            vm.length = it
            vm.length?.let { text -> Double.fromLocalizedString(text) }?.let { length ->
                if (length in DecimalFormatter.NUMBER_INPUT_MIN..DecimalFormatter.NUMBER_INPUT_MAX) {
                    vm.length = numberFormatter.format(length)
                    vm.cropPile.length = length
                    vm.error = null
                } else vm.error = if (length > DecimalFormatter.NUMBER_INPUT_MAX) AgrohistoryApp.getStringRes(R.string.crop_pile_length_greater_max, DecimalFormatter.NUMBER_INPUT_MAX.toInt()) else AgrohistoryApp.getStringRes(R.string.crop_pile_length_less_min, DecimalFormatter.NUMBER_INPUT_MIN.toInt())
            } ?: run { vm.length = null; vm.error = null }
        }
    }

    @Composable
    fun WidthRow(vm: CropPileViewModel) {
        val numberFormatter =  remember { DecimalFormatter() }
        // Same display rule as LengthRow, applied to the width.
        EntityTextFieldRow(vm.mode, stringResource(R.string.width_m),
            if (vm.mode == 1) vm.cropPileLive!!.observeAsState().value?.width
                ?.takeIf { it > 0.0 }?.toLocalizedString() ?: "" else vm.width,
            KeyboardType.Phone, R.drawable.ruler_h) {
            // Same parse, range check and error handling as LengthRow; only an in-range value
            // reaches vm.cropPile.width.
            vm.width = it
            vm.width?.let { text -> Double.fromLocalizedString(text) }?.let { width ->
                if (width in DecimalFormatter.NUMBER_INPUT_MIN..DecimalFormatter.NUMBER_INPUT_MAX) {
                    vm.width = numberFormatter.format(width)
                    vm.cropPile.width = width
                    vm.error = null
                } else vm.error = if (width > DecimalFormatter.NUMBER_INPUT_MAX) AgrohistoryApp.getStringRes(R.string.crop_pile_width_greater_max, DecimalFormatter.NUMBER_INPUT_MAX.toInt()) else AgrohistoryApp.getStringRes(R.string.crop_pile_width_less_min, DecimalFormatter.NUMBER_INPUT_MIN.toInt())
            } ?: run { vm.width = null; vm.error = null }
        }
    }

    @Composable
    fun HeightRow(vm: CropPileViewModel) {
        val numberFormatter =  remember { DecimalFormatter() }
        // Same display rule as LengthRow, applied to the height.
        EntityTextFieldRow(vm.mode, stringResource(R.string.height_m),
            if (vm.mode == 1) vm.cropPileLive!!.observeAsState().value?.height
                ?.takeIf { it > 0.0 }?.toLocalizedString() ?: "" else vm.height,
            KeyboardType.Phone, R.drawable.ruler_v) {
            // Same parse, range check and error handling as LengthRow; only an in-range value
            // reaches vm.cropPile.height.
            vm.height = it
            vm.height?.let { text -> Double.fromLocalizedString(text) }?.let { height ->
                if (height in DecimalFormatter.NUMBER_INPUT_MIN..DecimalFormatter.NUMBER_INPUT_MAX) {
                    vm.height = numberFormatter.format(height)
                    vm.cropPile.height = height
                    vm.error = null
                } else vm.error = if (height > DecimalFormatter.NUMBER_INPUT_MAX) AgrohistoryApp.getStringRes(R.string.crop_pile_height_greater_max, DecimalFormatter.NUMBER_INPUT_MAX.toInt()) else AgrohistoryApp.getStringRes(R.string.crop_pile_height_less_min, DecimalFormatter.NUMBER_INPUT_MIN.toInt())
            } ?: run { vm.height = null; vm.error = null }
        }
    }

    @Composable
    fun MassRow(vm: CropPileViewModel) {
        // Uses a safe call on cropPileLive, so in mode 0 cropPile may be null without throwing.
        val cropPile = vm.cropPileLive?.observeAsState()
        // Mode 0 takes the mass per cubic metre from the culture of the selected field, or else
        // the detected field, and recomputes it only when either id changes. The other modes take
        // it from the loaded pile's field.
        val cubicMetreMass = if (vm.mode == 0)
            remember(vm.selectedFieldId, vm.detectedFieldId) {
                (vm.selectedField ?: vm.detectedField)?.culture?.cubicMetreMass
            } else cropPile?.value?.cropField?.culture?.cubicMetreMass
        // Modes 0 and 2 parse the typed text, so the mass follows each keystroke and also counts
        // out-of-range text that was left in place.
        val length = if (vm.mode == 1) cropPile?.value?.length else
            vm.length?.let { Double.fromLocalizedString(it) }
        val width = if (vm.mode == 1) cropPile?.value?.width else
            vm.width?.let { Double.fromLocalizedString(it) }
        val height = if (vm.mode == 1) cropPile?.value?.height else
            vm.height?.let { Double.fromLocalizedString(it) }
        // Mass is shown as "?" unless all three sizes and the per-cubic-metre mass are known.
        val cropPileMass = if (length != null && width != null && height != null && cubicMetreMass != null)
            CropPile.calcCropMass(cubicMetreMass, length, width, height) else null
        EntityTextRow(stringResource(R.string.mass_kg),
            cropPileMass?.toLocalizedString() ?: "?", R.drawable.mass,
            if (vm.mode != 1) 16.dp else 0.dp
        )
    }

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun ExpirationTypeRow(vm: CropPileViewModel) {
        // View mode shows the stored expiration type as text; the other modes offer a dropdown
        // over the expiration_types array.
        if (vm.mode == 1) {
            val cropPile = vm.cropPileLive!!.observeAsState()
            EntityTextRow(stringResource(R.string.expiration_type),
                cropPile.value?.expirationTypeStr, null)
        } else {
            val expirationTypes = remember { AgrohistoryApp.getStringArrayRes(R.array.expiration_types) }
            EntityFieldRow(null) {
                // The initial text is taken once, by index, from vm.expirationType (-1, none yet, for a new pile).
                var selectedOptionText by remember { mutableStateOf(expirationTypes.getOrElse(vm.expirationType) { "" }) }
                var expanded by remember { mutableStateOf(false) }
                ExposedDropdownMenuBox(expanded = expanded,
                    onExpandedChange = { expanded = !expanded }) {
                    TextField(readOnly = true,
                        value = selectedOptionText,
                        onValueChange = {},
                        label = {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                // Repeats the detected-field marker from FieldRow in this label.
                                if (vm.detectedFieldId != null) {
                                    Icon(painterResource(R.drawable.ic_my_location_black_24dp),
                                        "",
                                        Modifier
                                            .size(24.dp)
                                            .padding(end = 4.dp),
                                        tint = colorResource(R.color.colorAccent))
                                }
                                Text(stringResource(R.string.expiration_type),
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis) }
                        },
                        trailingIcon = {
                            ExposedDropdownMenuDefaults.TrailingIcon(
                                expanded = expanded
                            )
                        },
                        colors = ExposedDropdownMenuDefaults.textFieldColors(),
                        modifier = Modifier
                            .menuAnchor()
                            .padding(end = 8.dp)
                            .fillMaxWidth())
                    DropdownMenu(expanded = expanded,
                        onDismissRequest = { expanded = false },
                        modifier = Modifier.fillMaxWidth()) {
                        expirationTypes.forEachIndexed { index, selectionOption ->
                            DropdownMenuItem(onClick = {
                                if (vm.expirationType != index) {
                                    vm.cropPile.expirationType = index
                                    vm.expirationType = index
                                    selectedOptionText = selectionOption
                                }
                                expanded = false
                            }, text = {
                                Text(selectionOption)
                            })
                        }
                    }
                }
            }
        }
    }

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun StatusRow(vm: CropPileViewModel) {
        // A pile whose status is 1 shows its status read-only even in modes 0 and 2. An unknown or
        // missing status index is shown as "?".
        if (vm.mode == 1 || vm.cropPile.status == 1) {
            val cropPile = vm.cropPileLive!!.observeAsState()
            EntityTextRow(stringResource(R.string.status),
                stringArrayResource(R.array.crop_pile_statuses)
                    .getOrElse(cropPile.value?.status ?: -1) { "?" }, null,
                if (vm.mode != 1) 16.dp else 0.dp,
                cropPile.value.getStatusColor())
        } else {
            val cropPileStatuses = remember { AgrohistoryApp.getStringArrayRes(R.array.crop_pile_statuses) }
            EntityFieldRow(null) {
                // Indexes the array directly, so vm.status must be a valid index here or this
                // throws.
                var selectedOptionText by remember { mutableStateOf(cropPileStatuses[vm.status]) }
                var expanded by remember { mutableStateOf(false) }
                ExposedDropdownMenuBox(expanded = expanded,
                    onExpandedChange = { expanded = !expanded }) {
                    TextField(readOnly = true,
                        value = selectedOptionText,
                        onValueChange = {},
                        label = { Text(stringResource(R.string.status),
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis) },
                        trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(
                            expanded = expanded
                        ) },
                        colors = ExposedDropdownMenuDefaults.textFieldColors(),
                        modifier = Modifier
                            .menuAnchor()
                            .padding(end = 8.dp)
                            .fillMaxWidth())
                    DropdownMenu(expanded = expanded,
                        onDismissRequest = { expanded = false },
                        modifier = Modifier.fillMaxWidth()) {
                        cropPileStatuses.forEachIndexed { index, selectionOption ->
                            DropdownMenuItem(onClick = {
                                vm.status = index
                                selectedOptionText = selectionOption
                                expanded = false
                            }, text = {
                                Text(selectionOption)
                            })
                        }
                    }
                }
            }
        }
    }

    @Composable
    fun CommentRow(vm: CropPileViewModel) {
        // The note is stored as typed, with no parsing or validation; view mode shows the stored
        // comment.
        EntityTextFieldRow(vm.mode, stringResource(R.string.note),
            if (vm.mode == 1) vm.cropPileLive!!.observeAsState().value?.comment else
                vm.comment, KeyboardType.Text, R.drawable.ic_baseline_edit_note_24) { vm.comment = it }
    }

    @Composable
    fun DraftRow(vm: CropPileViewModel) {
        // View mode shows the stored draft flag, false until the pile has loaded; the other modes
        // show vm.isDraft.
        val isDraft = if (vm.mode == 1) vm.cropPileLive!!.observeAsState().value?.isDraft
            ?: false else vm.isDraft
        EntityFieldRow(null) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(stringResource(R.string.is_draft), maxLines = 1,
                    overflow = TextOverflow.Ellipsis)
                Switch(checked = isDraft,
                    onCheckedChange = { vm.isDraft = it },
                    modifier = Modifier.padding(start = 8.dp))
            }
        }
    }

    @Composable
    fun FitansRow(vm: CropPileViewModel) {
        // Draws nothing outside view mode, and nothing until the pile has loaded.
        if (vm.mode == 1) {
            val cropPile = vm.cropPileLive!!.observeAsState()
            if (cropPile.value == null) return
            val inspections = cropPile.value!!.inspectionsLive.observeAsState()
            EntityFieldRow(R.drawable.binoculars) {
                Text(stringResource(R.string.fitan),
                    modifier = Modifier.clickable {
                        // With inspections the link opens their list for this pile; without them
                        // it opens the form to add the first one.
                        if (!inspections.value.isNullOrEmpty())
                            (activity as MainActivity).setCurrentFragment(FitAnListFragment.newInstance(
                                null, false, cropPile.value
                            ), true, null)
                        else {
                            (activity as MainActivity).setCurrentFragment(FitAnAddFragment.newInstance(
                                0, null, null, cropPile.value?.cropField?.featureId,
                                true, false, cropPile.value
                            ), true, null) } },
                    color = colorResource(R.color.colorAccent),
                    fontWeight = FontWeight.SemiBold,
                    textDecoration = TextDecoration.Underline)
            }
        }
    }

    companion object {
        // mode: 0 - new crop pile, 1 - view, 2 - edit
        fun newInstance(mode: Int, cropPile: CropPile?) = CropPileFragment().apply {
            arguments = Bundle().apply {
                putInt("arg_mode", mode)
                putSerializable("arg_crop_pile", cropPile)
            }
        }
    }
}
