/*
 * Shows agricultural operations (Agroper) in a fragment that hosts a Compose UI. A view model
 * backed by saved state picks the data source, which can be one cropfield, one recommendation, or
 * a date range with an optional cropfield filter. reloadData sets a paged Flow that the
 * composables render row by row. It also hands a LiveData of the full list back through a
 * callback, and the fragment observes that LiveData into agropersList. The fragment calls
 * reloadData when the view is created, when the filter menu button clears a selection and when the
 * filter panel reports checked items. The grouped-by-subtype list is drawn only while agropersFlow
 * is still null.
 */
package ru.beltarel.agrohistory.frg.agroper

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Devices
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.compose.saveable
import androidx.paging.LoadState
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.compose.collectAsLazyPagingItems
import com.google.accompanist.themeadapter.appcompat.AppCompatTheme
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.commons.FiltersPanel
import ru.beltarel.agrohistory.commons.HtmlText
import ru.beltarel.agrohistory.commons.SearchableSpinnerAdapter
import ru.beltarel.agrohistory.commons.annotatedStringResource
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.obj.Agroper
import ru.beltarel.agrohistory.util.CollapsableLazyColumn
import ru.beltarel.agrohistory.util.CollapsableSection
import ru.beltarel.agrohistory.util.DateRange
import ru.beltarel.agrohistory.util.LabelledCheckBox
import ru.beltarel.agrohistory.util.PieChart
import ru.beltarel.agrohistory.util.twoColoredParamValuePlain
import ru.beltarel.agrohistory.util.twoColoredValues
import ru.beltarel.agrohistory.util.formatDateRange
import ru.beltarel.agrohistory.util.toIsoString
import ru.beltarel.agrohistory.util.toStrNoTrailingZeroes
import ru.beltarel.agrohistory.util.colorToHtmlHex

/**
 * Holds no state of its own: every value the screen needs lives in the view model, so state
 * survives view re-creation and configuration changes.
 */
class AgroperListFragment: Fragment() {
    /**
     * The argument keys double as SavedStateHandle keys: the default viewModels() factory seeds
     * the handle with the fragment arguments, and the view model reads these same keys back.
     */
    companion object {
        private const val ARG_CROPFIELD_ID = "cropfield_id"
        private const val ARG_RECOMMENDATION_ID = "recommendation_id"

        /**
         * Either id may be null. With both null, the view model falls through to the date-range
         * query, which is the only mode that gets a filter menu button.
         */
        @JvmStatic
        fun newInstance(cropfieldId: String?, recommendationId: String? = null): AgroperListFragment {
            return AgroperListFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_CROPFIELD_ID, cropfieldId)
                    putString(ARG_RECOMMENDATION_ID, recommendationId)
                }
            }
        }
    }

    /**
     * Scoped to this fragment, so it outlives the view; the fields declared with state.saveable
     * are also restored after process death.
     */
    private val vm: AgroperListFragmentViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call onCreateOptionsMenu is never invoked, and the filter button would not
        // appear.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            // Ties disposal of the composition to the fragment's view lifecycle rather than the
            // fragment's, so a back-stack view teardown frees the Compose tree.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                // The view model and this fragment are passed to AgroperListScreenContent, and the
                // resulting object is invoked to emit the content.
                AppCompatTheme { AgroperListScreenContent(vm, this@AgroperListFragment)() }
            }
        }
    }

    /**
     * Bound to viewLifecycleOwner, so the observer stops when the view is destroyed; each emission
     * replaces agropersList, which is Compose state, so the grouped list recomposes.
     */
    internal fun observeAgroperLiveData(agroperLiveData: LiveData<List<Agroper>>) {
        agroperLiveData.observe(viewLifecycleOwner) { value ->
            vm.agropersList = value
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The title is set on the hosting activity each time the view is created, so returning
        // from another screen restores it.
        activity?.setTitle(AgrohistoryApp.getStringRes(R.string.operations_list))

        // The adapters list is not saved state; after process death filtersIsActive comes back
        // true while adapters is empty, so the cropfield filter is rebuilt here before the panel
        // is shown.
        if (vm.filtersIsActive && vm.adapters.isEmpty()) {
            vm.addCropfieldFilter(viewLifecycleOwner) { liveData -> observeAgroperLiveData(liveData) }
        }

        // reloadData is not a suspend function; it runs inside a coroutine tied to the fragment's
        // lifecycle and only builds the Pager and LiveData objects.
        lifecycleScope.launch {
            vm.reloadData { liveData -> observeAgroperLiveData(liveData) }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Clearing first means the filter item is never added twice when the menu is rebuilt.
        menu.clear()

        // A list bound to one cropfield or one recommendation has nothing to filter, so no filter button is shown.
        if (vm.cropfieldId != null || vm.recommendationId != null) {
            return
        }

        // A single item toggles the filter panel; its icon mirrors filtersIsActive, both when
        // first built and after each click.
        menu.add(R.string.filters).apply {
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            setIcon(if (vm.filtersIsActive) R.drawable.ic_filter_on else R.drawable.ic_filter_off)
            setOnMenuItemClickListener { item ->
                if (vm.filtersIsActive) {
                    // Turning filters off drops any chosen cropfields; a reload happens only when
                    // there was a selection. For example, "12,40" becomes "" and the list reloads,
                    // while an empty selection skips the redundant query.
                    item.setIcon(R.drawable.ic_filter_off)
                    if (vm.filteredCropfields.isNotEmpty()) {
                        vm.filteredCropfields = ""
                        vm.reloadData { liveData -> observeAgroperLiveData(liveData) }
                    }
                } else {
                    // Turning filters on builds the adapters only once; a later toggle reuses the
                    // adapters kept in the view model.
                    if (vm.adapters.isEmpty()) {
                        vm.addCropfieldFilter(viewLifecycleOwner) { liveData -> observeAgroperLiveData(liveData) }
                    }
                    item.setIcon(R.drawable.ic_filter_on)
                }
                // The flip comes after the branch because the branch tests the old value; the
                // composable reads this state, so the Filters panel appears or disappears on the
                // next recomposition.
                vm.filtersIsActive = !vm.filtersIsActive
                true
            }
        }
    }

    /**
     * The filters and lists read vm directly; the model parameter only feeds the date picker, and
     * when model is null the dates default to today.
     */
    @Composable
    fun AgroperListScreen(
        modifier: Modifier = Modifier,
        model: AgroperListFragmentViewModel? = null
    ) {
        AppCompatTheme {
            Column(
                modifier = modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Drawn above the date range only while the menu toggle has filters on.
                if (vm.filtersIsActive) {
                    Filters()
                }
                DateRange(model)
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Top,
                ) {
                    // Once reloadData has run in any mode, agropersFlow is set, so the flat paged
                    // list takes precedence over the grouped one.
                    if (vm.agropersFlow != null) {
                        AgroperList(vm.agropersFlow)
                    } else {
                        AgroperByTypeList(vm.agropersList)
                    }
                }
            }
        }
    }

    /**
     * The panel reports checked results, which are joined into the comma string that reloadData
     * later splits. For example, results 12 and 40 become "12,40" and trigger an immediate reload.
     */
    @Composable
    fun Filters() {
        FiltersPanel(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color(AgrohistoryApp.getColorRes(R.color.textColorLight))),
            filterAdapters = vm.adapters,
            onItemsChecked = { _, results ->
                vm.filteredCropfields = results.joinToString(",")
                vm.reloadData { liveData -> observeAgroperLiveData(liveData) }
            },
        )
    }

    /**
     * Wraps LabelledCheckBox with the group-by-type label; the caller owns the checked state and
     * reacts to changes.
     */
    @Composable
    fun ByTypeCheckBox(modifier: Modifier = Modifier, isChecked: Boolean, onCheckedChange: (Boolean) -> Unit) {
        LabelledCheckBox(isChecked, onCheckedChange, stringResource(R.string.group_by_type), modifier)
    }

    /**
     * Both listeners receive the model and this fragment; with a null model, both ends of the
     * shown range are today.
     */
    @Composable
    fun DateRange(model: AgroperListFragmentViewModel? = null) {
        DateRange(
            startDate = model?.dateStart ?: LocalDate.now(),
            endDate = model?.dateEnd ?: LocalDate.now(),
            onStartDateChanged = DateRangeStartListener(model, this),
            onEndDateChanged = DateRangeEndListener(model, this),
        )
    }

    /**
     * A null flow yields an empty LazyColumn. Each new Flow from reloadData is collected afresh,
     * so paging restarts at the first page.
     */
    @Composable
    fun AgroperList(agropersFlow: Flow<PagingData<Agroper>>?) {
        val lazyAgropers = agropersFlow?.collectAsLazyPagingItems()

        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
        ) {
            if (lazyAgropers != null) {
                // Reading an index through the lazy items is what triggers loading further pages;
                // null entries (placeholders not yet loaded) are skipped rather than drawn.
                items(lazyAgropers.itemCount) { index ->
                    // A click opens the card of the operation.
                    lazyAgropers[index]?.let { agroper ->
                        AgroperListItem(agroper = agroper, onItemClicked = AgroperByTypeItemClick(this@AgroperListFragment))
                    }
                }

                // A failed page append adds one error row after the loaded items, keeping the rows
                // already shown.
                val onAppendState = lazyAgropers.loadState.append

                when (onAppendState) {
                    is LoadState.Error -> {
                        item {
                            AppCompatTheme {
                                Text(
                                    text = onAppendState.error.localizedMessage
                                        ?: AgrohistoryApp.getStringRes(R.string.loading_error),
                                    modifier = Modifier.fillMaxWidth(),
                                    color = colorResource(R.color.failure),
                                    textAlign = TextAlign.Center
                                )
                            }
                        }
                    }
                    else -> {}
                }

                // A failed initial load or refresh also adds a row; the same fallback text is used
                // when the exception has no localized message.
                when (lazyAgropers.loadState.refresh) {
                    is LoadState.Error -> {
                        item {
                            AppCompatTheme {
                                Text(
                                    text = (lazyAgropers.loadState.refresh as LoadState.Error).error.localizedMessage
                                        ?: AgrohistoryApp.getStringRes(R.string.loading_error),
                                    modifier = Modifier.fillMaxWidth(),
                                    color = colorResource(R.color.failure),
                                    textAlign = TextAlign.Center
                                )
                            }
                        }
                    }
                    else -> {}
                }

            }
        }
    }

    /**
     * groupBy keeps the order in which subtypes first appear. A section titled, say, "X (3)" holds
     * the three operations whose subtypeName is X; a null list draws nothing.
     */
    @Composable
    fun AgroperByTypeList(agropers: List<Agroper>?) {
        if (agropers != null) {
            CollapsableLazyColumn(
                modifier = Modifier,
                agropers.groupBy { agroper: Agroper -> agroper.subtypeName }.map { entry: Map.Entry<CharSequence, List<Agroper>> ->
                    CollapsableSection(
                        title = "${entry.key} (${entry.value.size})",
                        items = entry.value
                    )
                }
            ) { agroper ->
                AgroperListItem(agroper = agroper, onItemClicked = AgroperByTypeItemClick(this@AgroperListFragment))
            }
        }
    }

    /**
     * The row has three parts: a narrow status column, a weighted details column that takes the
     * remaining width, and a trailing chevron; the whole row forwards a click to onItemClicked.
     */
    @Composable
    fun AgroperListItem(agroper: Agroper, onItemClicked: (item: Agroper) -> Unit) {
        val contentPadding = 8f
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(contentPadding.dp)
                .clickable { onItemClicked(agroper) },
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(
                modifier = Modifier
                    .width(IntrinsicSize.Max)
                    .padding(end = contentPadding.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // Keyed on the agroper instance, so the percent is read once per item and not on
                // every recomposition.
                val completionPercent = remember(agroper) { agroper.completionPercent }

                // statusId picks the icon: 2 draws a progress pie, 1 a checkmark and any other
                // value a calendar.
                if (agroper.statusId != 2) {
                    Image(
                        painterResource(id = if (agroper.statusId == 1) R.drawable.checkmark_circle else R.drawable.calendar_circle),
                        contentDescription = "status"
                    )
                }
                else {
                    // The pie is split between the completed share and the remainder, so 40 gives
                    // the slices 40 and 60.
                    PieChart(
                        values = listOf(completionPercent.toFloat(), 100f - completionPercent.toFloat()),
                        colors = listOf(colorResource(R.color.colorAccent), colorResource(R.color.textColorLight)),
                        size = 32f.dp,
                    )
                }

                // The percent text is shown for every status except 0.
                if (agroper.statusId != 0) {
                    Text(
                        text = "${completionPercent}%",
                        modifier = Modifier
                            .fillMaxWidth(),
                        color = colorResource(R.color.textColorLight),
                        fontSize = 12.sp,
                        textAlign = TextAlign.Center,
                    )
                }
            }
            Column(
                modifier = Modifier
                    .weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // The colours are turned into hex strings because the string resources below take
                // them as format arguments for inline colouring.
                val textLightAsHex = colorToHtmlHex(colorResource(R.color.textColorLight).toArgb())
                val textDarkAsHex = colorToHtmlHex(colorResource(R.color.textColorDark).toArgb())

                Row(
                    horizontalArrangement = Arrangement.spacedBy(contentPadding.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    Text(
                        text = formatDateRange(agroper.dateStart, agroper.dateEnd),
                        color = colorResource(R.color.textColorDark),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.SemiBold
                    )

                    if (agroper.unscheduled) {
                        Text(
                            text = "(${stringResource(R.string.unscheduled_agroper)})",
                            color = colorResource(R.color.textColorLight),
                            fontSize = 16.sp
                        )
                    }
                }
                // Type and subtype share one line, with the type in the light colour followed by "
                // / " and the subtype in the dark colour.
                Text(
                    text = twoColoredValues(
                        R.string.two_colored_values,
                        "${agroper.typeName} / ",
                        textLightAsHex,
                        agroper.subtypeName,
                        textDarkAsHex
                    ),
                    color = colorResource(R.color.textColorDark),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold
                )
                // A missing cropfield shows "?" in place of the culture name.
                Text(
                    text = twoColoredValues(
                        R.string.two_colored_values,
                        "${agroper.cropfieldName}, ",
                        textDarkAsHex,
                        agroper.cropfield?.cultureName ?: "?",
                        textLightAsHex
                    ),
                    fontSize = 16.sp
                )
                Text(
                    text = twoColoredParamValuePlain(
                        stringResource(R.string.status),
                        agroper.getAgroperStatusName()
                    ),
                    fontSize = 14.sp
                )
                // The arguments go in the order the resource expects: used square, cropfield fact
                // square, used account square and cropfield square, then the two colours. A
                // missing cropfield supplies 0.0 for both of its squares.
                Text(
                    text = annotatedStringResource(
                        R.string.agroper_list_two_square,
                        false,
                        *arrayOf(agroper.usedSquare.toStrNoTrailingZeroes("%.2f"),
                            (agroper.cropfield?.factSquare ?: 0.0).toStrNoTrailingZeroes("%.2f"),
                            agroper.usedAccountSquare.toStrNoTrailingZeroes("%.2f"),
                            (agroper.cropfield?.square ?: 0.0).toStrNoTrailingZeroes("%.2f"),
                            textLightAsHex,
                            textDarkAsHex)
                    ),
                    fontSize = 14.sp
                )
                // Suboperations are counted in two groups: those whose plan_type is not 1 come
                // first, then those equal to 1. For example, five suboperations with two of
                // plan_type 1 give 3 and 2.
                Text(
                    text = annotatedStringResource(
                        R.string.agroper_list_suboperations_count,
                        false,
                        *arrayOf(
                            agroper.suboperations.filter { subop -> subop.plan_type != 1 }.size,
                            agroper.suboperations.filter { subop -> subop.plan_type == 1 }.size,
                            textLightAsHex,
                            textDarkAsHex
                        )
                    ),
                    fontSize = 14.sp
                )

                // When approvalStatus is 0 the line is hidden; otherwise the status name is drawn
                // in the colour Agroper maps to that status, and the hint keeps the default colour
                // because its colour argument is null.
                if (agroper.approvalStatus != 0) {
                    val approvalStatusColor = Agroper.getApprovalStatusColor(agroper.approvalStatus)
                    Text(
                        text = twoColoredValues(
                            R.string.two_colored_values_second_bold,
                            "${stringResource(R.string.agroper_approval_status_hint)}: ",
                            null,
                            agroper.approvalStatusName,
                            colorToHtmlHex(approvalStatusColor)
                        ),
                        fontSize = 14.sp
                    )
                }
            }

            // The chevron is tinted with iconColor, so the drawable's own colour is ignored.
            Image(
                painterResource(id = R.drawable.baseline_chevron_right_24),
                modifier = Modifier.padding(start = contentPadding.dp),
                colorFilter = ColorFilter.tint(colorResource(R.color.iconColor)),
                contentDescription = "view"
            )
        }
    }

    /**
     * Mirrors the layout of AgroperListItem with fixed sample values and no click handling; it is
     * used only by the ListItem preview.
     */
    @Composable
    fun AgroperTestListItem() {
        val contentPadding = 8f
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(contentPadding.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(
                modifier = Modifier
                    .width(IntrinsicSize.Max)
                    .padding(end = contentPadding.dp)
            ) {
                Image(
                    painterResource(id = R.drawable.checkmark_circle_fill),
                    contentDescription = "status"
                )
                // The sample pie has fixed 35/65 slices that are unrelated to the "100 %" text
                // below it.
                PieChart(
                    values = listOf(35f, 65f),
                    colors = listOf(colorResource(R.color.colorAccent), colorResource(R.color.textColorLight)),
                    size = 32f.dp,
                )

                Text(
                    text = "100 %",
                    modifier = Modifier
                        .fillMaxWidth(),
                    color = colorResource(R.color.textColorLight),
                    fontSize = 12.sp,
                    textAlign = TextAlign.Center,
                )
            }
            Column(
                modifier = Modifier.weight(1f),
            ) {
                val textLightAsHex = colorToHtmlHex(colorResource(R.color.textColorLight).toArgb())
                val textDarkAsHex = colorToHtmlHex(colorResource(R.color.textColorDark).toArgb())

                Text(
                    text = formatDateRange(LocalDate.now(), LocalDate.now().plusDays(10)),
                    color = colorResource(R.color.textColorDark),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold
                )
                Text(
                    text = "Внесение/Сев",
                    color = colorResource(R.color.textColorDark),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold
                )
                Text(
                    text = twoColoredValues(R.string.two_colored_values, "Зорька 23", textDarkAsHex, "Пшеница", textLightAsHex),
                    fontSize = 16.sp
                )
                Text(
                    text = twoColoredParamValuePlain(
                        stringResource(R.string.status),
                        "планируется"
                    ),
                    fontSize = 14.sp
                )
                // Unlike the real row, this formats the same resource with stringResource and
                // renders it through HtmlText.
                HtmlText(
                    text = stringResource(
                        R.string.agroper_list_two_square,
                        13.21.toStrNoTrailingZeroes("%.2f"),
                        45.0.toStrNoTrailingZeroes("%.2f"),
                        16.1.toStrNoTrailingZeroes("%.2f"),
                        47.0.toStrNoTrailingZeroes("%.2f"),
                        textLightAsHex,
                        textDarkAsHex
                    ),
                    fontSize = 14.sp
                )
                HtmlText(
                    text = stringResource(
                        R.string.agroper_list_suboperations_count,
                        5, 8, textLightAsHex, textDarkAsHex
                    ),
                    fontSize = 14.sp
                )
            }

            Image(
                painterResource(id = R.drawable.baseline_chevron_right_24),
                modifier = Modifier.padding(start = contentPadding.dp),
                colorFilter = ColorFilter.tint(colorResource(R.color.iconColor)),
                contentDescription = "view"
            )
        }
    }

    /**
     * Renders the full screen at a fixed preview size, with no view model passed in.
     */
    @Preview(name = "Portrait", device = Devices.PIXEL, showSystemUi = true, heightDp = 400, widthDp = 380)
    @Composable
    fun Portrait() {
        AgroperListScreen()
    }

    /**
     * Wrapped in AppCompatTheme, so the sample row picks up the app's theme colours in the
     * preview.
     */
    @Preview(name = "ListItem", showBackground = true)
    @Composable
    fun ListItem() {
        AppCompatTheme {
            AgroperTestListItem()
        }
    }

    /**
     * Reads both ids once at construction; they never change, so the query mode stays fixed for
     * the life of the view model.
     */
    class AgroperListFragmentViewModel(private val state: SavedStateHandle): ViewModel() {
        val cropfieldId = state.get<String?>(ARG_CROPFIELD_ID)
        val recommendationId = state.get<String?>(ARG_RECOMMENDATION_ID)

        /**
         * Both dates start at today and are saved, so a chosen range survives process death.
         */
        var dateStart by state.saveable { mutableStateOf(LocalDate.now())}
        var dateEnd by state.saveable { mutableStateOf(LocalDate.now())}

        /**
         * Cropfield ids joined by commas; an empty string means no explicit filter.
         */
        var filteredCropfields by state.saveable {  mutableStateOf("") }
        var filtersIsActive by state.saveable { mutableStateOf(false) }

        /**
         * This field is not saved; after process death it stays null until reloadData runs.
         * Outside code can read it but only reloadData sets it.
         */
        var agropersFlow: Flow<PagingData<Agroper>>? by mutableStateOf(null)
            private set

        /**
         * Written by the fragment from the LiveData that reloadData hands back, and read by the
         * grouped list.
         */
        var agropersList: List<Agroper>? by mutableStateOf(null)

        /**
         * A snapshot list, so the filter panel recomposes when adapters are added; it is not saved
         * state.
         */
        val adapters = mutableStateListOf<SearchableSpinnerAdapter<*, *>>()

        /**
         * cropfieldId takes priority over recommendationId, and the date range applies only when
         * both are null. Every branch replaces agropersFlow and then passes a fresh LiveData to
         * onDone.
         */
        fun reloadData(onDone: (LiveData<List<Agroper>>) -> Unit) {
            if (cropfieldId != null) {
                // Each call builds a new Pager with 50-row pages; the lambda is a factory, so a
                // new source is created for every load.
                agropersFlow = Pager(PagingConfig(pageSize = 50)) {
                    AppDb.getInstance().DAO().loadAgropersForCropfieldAsyncPaged(cropfieldId)
                }.flow

                onDone(AppDb.getInstance().DAO().loadAgropersForCropfieldAsync(cropfieldId))
            } else if (recommendationId != null) {
                agropersFlow = Pager(PagingConfig(pageSize = 50)) {
                    AppDb.getInstance().DAO().loadRecommendationAgropersAsyncPaged(recommendationId)
                }.flow

                val list = AppDb.getInstance().DAO().loadRecommendationAgropersAsync(recommendationId)

                onDone(list)
            } else {
                // Empty pieces are dropped, so "" gives an empty list and "12,,40" gives 12 and
                // 40.
                var cropfieldsFilter = filteredCropfields.split(",").filter { id -> id.isNotEmpty() }

                // Without an explicit filter, restrict to the cropfields of the user's allowed features
                if (cropfieldsFilter.isEmpty()) {
                    // Allowed features that resolve to no cached cropfield give an empty id, which
                    // the filter below removes; if nothing resolves, the list stays empty and
                    // filterByCropfields is passed as false.
                    cropfieldsFilter = AgrohistoryApp.getCurrentUser().allowedFeaturesAsList.map { fid: String -> AgrohistoryApp.getObjectsCache().getCropfieldByFeatureId(fid)?.cropfieldId.orEmpty() }
                        .filter { id -> id.isNotEmpty() }
                }

                // The dates are turned into ISO strings when the Pager is built, so changing
                // dateStart or dateEnd has no effect on this flow until reloadData runs again.
                agropersFlow = Pager(PagingConfig(pageSize = 50)) {
                    AppDb.getInstance().DAO().loadAgropersForDatesAsyncPaged(
                        userId = AgrohistoryApp.getCurrentUser().userId,
                        year = AgrohistoryApp.getCurrentUser().currentYear,
                        currentLayer = AgrohistoryApp.getCurrentUser().currentLayerAsSqlLike,
                        startDate = dateStart.toIsoString(),
                        endDate = dateEnd.toIsoString(),
                        allowedFeatures = AgrohistoryApp.getCurrentUser().allowedFeatures,
                        cropfieldsFilter = cropfieldsFilter,
                        filterByCropfields = cropfieldsFilter.isNotEmpty()
                    )
                }.flow

                // Takes the same arguments as the paged query, so both sources hold the same set
                // of operations.
                val list = AppDb.getInstance().DAO().loadAgropersForDatesAsync(
                    userId = AgrohistoryApp.getCurrentUser().userId,
                    year = AgrohistoryApp.getCurrentUser().currentYear,
                    currentLayer = AgrohistoryApp.getCurrentUser().currentLayerAsSqlLike,
                    startDate = dateStart.toIsoString(),
                    endDate = dateEnd.toIsoString(),
                    allowedFeatures = AgrohistoryApp.getCurrentUser().allowedFeatures,
                    cropfieldsFilter = cropfieldsFilter,
                    filterByCropfields = cropfieldsFilter.isNotEmpty()
                )

                onDone(list)
            }
        }

        /**
         * The filter query is built with the dates as they are at call time, in ISO yyyy-MM-dd
         * form; the observer keeps reacting to that query's emissions and not to later date
         * changes.
         */
        fun addCropfieldFilter(viewLifecycleOwner: LifecycleOwner, onDataReloaded: (LiveData<List<Agroper>>) -> Unit) {
            val currentCropfieldsAndFields = AppDb.getInstance().DAO().loadActualAgroperFiltersForDates(AgrohistoryApp.getCurrentUser().userId, AgrohistoryApp.getCurrentUser().currentYear,
                dateStart.format(
                    DateTimeFormatter.ISO_DATE
                ), dateEnd.format(
                    DateTimeFormatter.ISO_DATE
                ),
                AgrohistoryApp.getCurrentUser().currentLayerAsSqlLike, AgrohistoryApp.getCurrentUser().allowedFeatures)
            // Each emission of the filter data rebuilds the cropfield filter from the fields it holds.
            currentCropfieldsAndFields.observe(viewLifecycleOwner) { cropfields ->
                CropfieldFilterLoader(viewLifecycleOwner, this, onDataReloaded).invoke(cropfields.map { it.cropfieldId })
            }
        }
    }
}
