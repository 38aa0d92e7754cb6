/*
 * Shared Compose building blocks for entity screens: a clickable labelled checkbox, helpers that
 * color a name/value pair through formatted string resources, a pie chart, a saveable snapshot
 * list with a collapsible lazy column built on it, bridges to classic Views (a date range layout
 * and a searchable spinner), icon-led entity rows and a horizontal image strip that opens the
 * gallery. EntityFieldRowWithLabel, EntityTextRow and EntityTextFieldRow all build on
 * EntityFieldRow. EntityFieldRow puts either a tinted icon or an empty 40 dp box before the
 * content. EntityTextFieldRow uses its mode to choose between the read-only EntityTextRow and an
 * editable TextField. Each image in the strip observes its own state LiveData and shows a progress
 * spinner over the picture for some states.
 */
package ru.beltarel.agrohistory.util

import androidx.annotation.ColorRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredHeight
import androidx.compose.foundation.layout.size
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Checkbox
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.commons.annotatedStringResource
import androidx.annotation.StringRes
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.toMutableStateList
import androidx.compose.runtime.saveable.listSaver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import android.view.View
import android.widget.TextView
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.viewinterop.AndroidView
import java.time.LocalDate
import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.ui.unit.sp
import ru.beltarel.agrohistory.commons.spannableStringToAnnotatedString
import android.view.ContextThemeWrapper
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.ui.text.input.KeyboardType
import gr.caltalor.michaelprimez.searchablespinner.SearchableSpinner
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.layout.ContentScale
import com.bumptech.glide.integration.compose.GlideImage
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.frg.GalleryFragment

/**
 * Edge size of a Material icon, kept as a plain Float rather than a Dp.
 */
const val MaterialIconDimension = 24f

/**
 * The whole row is the touch target: a tap anywhere reports the inverted value through
 * onCheckedChange, and the checked state itself lives with the caller.
 */
@Composable
fun LabelledCheckBox(
    checked: Boolean, onCheckedChange: (Boolean) -> Unit, label: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {

    Row(modifier = modifier
        .then(
            when {
                // When disabled, no clickable modifier is added, so taps on the row do nothing and
                // only the Checkbox's own disabled look remains.
                !enabled -> Modifier
                else -> {
                    val indication = ripple(
                        color = MaterialTheme.colors.primary
                    )
                    // Remembered so the ripple's press state survives recompositions instead of
                    // starting over with a new source each frame.
                    val interactionSource = remember { MutableInteractionSource() }
                    Modifier.clickable(interactionSource, indication) { onCheckedChange(!checked) }
                }
            }
        )
        .clip(MaterialTheme.shapes.small)
        .requiredHeight(ButtonDefaults.MinHeight)
        .padding(4.dp)
        ,
        horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically
    ) {
        // A null callback makes the Checkbox non-interactive on its own, so a tap reaches only the
        // row's clickable and toggles once, not twice.
        Checkbox(checked = checked, onCheckedChange = null, enabled = enabled)
        Spacer(modifier = Modifier.size(6.dp))
        Text(text = label)
    }
}

/**
 * Each color goes into the string resource as six-digit RGB hex text; a null color resource
 * falls back to light for the name and dark for the value.
 */
@Composable
fun twoColoredParamValuePlain(param: String, @ColorRes param1: Int?, value: String, @ColorRes param2: Int?): AnnotatedString =
    annotatedStringResource(R.string.two_colored_param_value, false,
        param, value,
        colorToHtmlHex(colorResource(param1 ?: R.color.textColorLight).toArgb()),
        colorToHtmlHex(colorResource(param2 ?: R.color.textColorDark).toArgb())
    )

/**
 * CharSequence overload: a null field is shown as "?", and the colors are always the theme
 * defaults, light for the name and dark for the value.
 */
@Composable
fun twoColoredParamValuePlain(param: CharSequence, field: CharSequence?): AnnotatedString =
    annotatedStringResource(R.string.two_colored_param_value, false, param, field ?: "?",
        colorToHtmlHex(colorResource(R.color.textColorLight).toArgb()),
        colorToHtmlHex(colorResource(R.color.textColorDark).toArgb()))

/**
 * Same scheme as the name/value overload but fills the two_colored_values template; both color
 * resources default to null, so callers may omit them.
 */
@Composable
fun twoColoredValues(value1: String, @ColorRes param1: Int? = null, value2: String, @ColorRes param2: Int? = null): AnnotatedString =
    annotatedStringResource(R.string.two_colored_values, false, value1, value2,
        colorToHtmlHex(colorResource(param1 ?: R.color.textColorLight).toArgb()),
        colorToHtmlHex(colorResource(param2 ?: R.color.textColorDark).toArgb())
    )

/**
 * Takes any string resource with the same four arguments; a non-null color string is passed
 * through untouched, so it must already be in the hex form colorToHtmlHex produces.
 */
@Composable
fun twoColoredValues(
    @StringRes id: Int,
    value1: CharSequence,
    lightColor: String? = null,
    value2: CharSequence,
    darkColor: String? = null
): AnnotatedString = annotatedStringResource(
    id, false, value1, value2,
    lightColor ?: colorToHtmlHex(colorResource(R.color.textColorLight).toArgb()),
    darkColor ?: colorToHtmlHex(colorResource(R.color.textColorDark).toArgb())
)

/**
 * Each value becomes a slice sized by its share of the total; colors is indexed by the same
 * position, so it needs at least as many entries as values. An empty list draws nothing.
 */
@Composable
fun PieChart(
    values: List<Float> = listOf(100f),
    colors: List<Color> = listOf(colorResource(R.color.iconColor)),
    size: Dp = 32.dp,
) {
    // Example: values [1, 3] give a sum of 4, percents [25, 75] and sweep angles [90, 270], which
    // together make the full 360 degrees.
    val sumOfFloat = values.sum()
    val percents = values.map {
        it * 100 / sumOfFloat
    }
    val sweepAngles = percents.map {
        360 * it / 100
    }
    Canvas(modifier = Modifier.size(size)) {
        // Canvas angle 0 points to 3 o'clock and grows clockwise, so -90 starts the first slice at
        // 12 o'clock.
        var angle = -90f
        for (i in sweepAngles.indices) {
            drawArc(
                color = colors[i],
                startAngle = angle,
                sweepAngle = sweepAngles[i],
                useCenter = true
            )
            // Each slice begins where the previous one ended, so the slices tile the circle
            // without gaps.
            angle += sweepAngles[i]
        }
    }
}

/**
 * Keeps a SnapshotStateList across recreation by saving it as a plain list and rebuilding a state
 * list on restore; when any of inputs changes, init runs again. The items must be storable by the
 * saveable registry.
 */
@Composable
fun <T> rememberMutableStateListOf(
    vararg inputs: Any?,
    init: () -> SnapshotStateList<T>
): SnapshotStateList<T> = rememberSaveable(
    *inputs,
    saver = listSaver<SnapshotStateList<T>, T>(
        save = { stateList -> stateList.map { item -> item } },
        restore = { savedList -> savedList.toMutableStateList() }
    ),
    init = { init() }
)

/**
 * Shows one clickable header per section and that section's rows only while it is expanded;
 * collapse flags are matched to sections by index.
 */
@Composable
fun <T> CollapsableLazyColumn(
    modifier: Modifier = Modifier,
    sections: List<CollapsableSection<T>>,
    onRowCompose: @Composable (T) -> Unit
) {
    // every section starts collapsed
    val collapsedState = rememberMutableStateListOf(sections) {
        sections.map { _ -> true }.toMutableStateList()
    }
    LazyColumn(modifier) {
        sections.forEachIndexed { i, s ->
            val isCollapsed = collapsedState[i]
            // Header keys depend only on position, e.g. the third section's header is "header_2",
            // so reordering sections keeps keys tied to slots, not titles.
            item(key = "header_$i") {
                Text(
                    text = s.title,
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { collapsedState[i] = !isCollapsed }
                )
            }
            if (!isCollapsed) {
                // Row items get no keys, so Compose tracks them by position within the list.
                items(s.items) { row ->
                    onRowCompose(row)
                }
            }
        }
    }
}

/**
 * Converts using the current screen density; for example 84 px at density 2.0 gives 42 dp.
 */
@Composable
fun pxToDp(px: Int): Dp {
    with(LocalDensity.current) {
        return px.toDp()
    }
}

/**
 * Hosts the date_range XML layout; taps on either date open a DateDialog, and the picked date goes
 * back through the matching callback, so the caller owns both dates.
 */
@Composable
fun DateRange(
    startDate: LocalDate,
    endDate: LocalDate,
    onStartDateChanged: (LocalDate) -> Unit,
    onEndDateChanged: (LocalDate) -> Unit
) {
    // The factory inflates once; update runs on first composition and again whenever the dates or
    // callbacks change, so the click listeners are rebound and capture the current values.
    AndroidView(factory = { context -> View.inflate(context, R.layout.date_range, null) }, update = { view ->
        val tvDateBeg = view.findViewById<TextView>(R.id.textViewDateBeg)
        val tvDateEnd = view.findViewById<TextView>(R.id.textViewDateEnd)
        tvDateBeg.setOnClickListener {
            // Each dialog is handed the other endpoint's epoch millis, which ties the start picker
            // to the current end date and the end picker to the current start date.
            DateDialog(
                view.context,
                startDate,
                0L,
                endDate.toEpochMilli()
            ) { (onStartDateChanged(it)) }
        }

        tvDateEnd.setOnClickListener {
            DateDialog(view.context, endDate, startDate.toEpochMilli(), 0L) {
                (onEndDateChanged(it))
            }
        }
        tvDateBeg.text = startDate.toDateString()
        tvDateEnd.text = endDate.toDateString()
    })
}


/**
 * Row of at least 56 dp height whose content follows a leading slot; the slot holds the icon or,
 * without one, an empty 40 dp box.
 */
@Composable
fun EntityFieldRow(imageResource: Int?, content: @Composable RowScope.() -> Unit) {
    Row(
        modifier = Modifier
            .defaultMinSize(minHeight = 56.dp)
            .wrapContentHeight(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        if (imageResource != null) {
            // The icon is always tinted with iconColor whatever its own colors, and its empty
            // description leaves it out of accessibility readouts.
            Image(
                painter = painterResource(id = imageResource),
                contentDescription = "",
                modifier = Modifier.padding(end = 16.dp),
                colorFilter = ColorFilter.tint(colorResource(R.color.iconColor))
            )
        } else {
            Box(
                Modifier.size(40.dp)
            )
        }
        content()
    }
}

// Labelled field row: a small caption above arbitrary column content.
@Composable
fun EntityFieldRowWithLabel(
    @DrawableRes imageResource: Int?, label: String, labelPadding: Dp = 0.dp,
    content: @Composable ColumnScope.() -> Unit
) {
    EntityFieldRow(imageResource) {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
        ) {
            // Caption in the dark text color at 12 sp, shifted right by labelPadding; the caller's
            // content is stacked below it in the same column.
            Text(
                text = label,
                modifier = Modifier.padding(start = labelPadding),
                color = colorResource(id = R.color.textColorDark),
                fontSize = 12.sp
            )
            content()
        }
    }
}

/**
 * Read-only field: a light 12 sp label over the value. A null value shows as empty text, and
 * spannable styling is carried over by converting it to an AnnotatedString.
 */
@Composable
fun EntityTextRow(
    label: String, value: CharSequence?, @DrawableRes imageResource: Int? = null, paddingStart: Dp = 0.dp,
    textColor: Color =  colorResource(id = R.color.textColorDark)
) {
    EntityFieldRow(imageResource = imageResource) {
        Column(
            modifier = Modifier.padding(start = paddingStart),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = label, color = colorResource(id = R.color.textColorLight),
                fontSize = 12.sp
            )
            Text(
                text = (value ?: "").spannableStringToAnnotatedString(), modifier = Modifier
                    .padding(end = 16.dp),
                color = textColor
            )
        }
    }
}

// Mode 1 shows the value as read-only text; any other mode shows an editable field.
@Composable
fun EntityTextFieldRow(
    mode: Int,
    label: String,
    value: String?,
    keyboardType: KeyboardType = KeyboardType.Text,
    imageResource: Int?,
    onValueChanged: (String) -> Unit
) {
    // The read-only branch ignores keyboardType and onValueChanged, and uses EntityTextRow's
    // default padding and text color.
    if (mode == 1) {
        EntityTextRow(
            label,
            value,
            imageResource,
        )
    } else {
        EntityFieldRow(imageResource) {
            // Fully controlled: each keystroke goes to onValueChanged, and the field shows only
            // the value passed back in, so the caller must store the new text for typing to
            // appear; null shows as empty.
            TextField(
                value = value ?: "",
                onValueChange = { onValueChanged(it) },
                modifier = Modifier
                    .align(Alignment.CenterVertically)
                    .padding(end = 16.dp)
                    .fillMaxWidth(),
                label = { Text(label) },
                keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
                colors = TextFieldDefaults.textFieldColors(
                    backgroundColor = Color.Transparent,
                    cursorColor = colorResource(id = R.color.colorAccent),
                    focusedIndicatorColor = colorResource(id = R.color.colorAccent),
                    unfocusedLabelColor = colorResource(id = R.color.textColorLight),
                    focusedLabelColor = colorResource(id = R.color.colorAccent),
                )
            )
        }
    }
}

/**
 * The spinner is created once, themed through a ContextThemeWrapper with EntitySpinnerStyle; the
 * update lambda is remembered per (update, enabled), so AndroidView gets a new one only when
 * either changes.
 */
@Composable
fun SearchableSpinnerComposable(
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    update: (SearchableSpinner) -> Unit = {},
) = AndroidView(
    factory = { context ->
        SearchableSpinner(ContextThemeWrapper(context, R.style.EntitySpinnerStyle))
    },
    modifier = modifier,
    update = remember(update, enabled) {
        { view ->
            update(view)
            // Set after the caller's update so the enabled parameter always wins over anything
            // update changed.
            view.isEnabled = enabled
        }
    }
)

/**
 * Nothing at all is emitted for an empty list, not even the padding. Tapping an image opens a
 * GalleryFragment holding the whole list and positioned on the tapped image.
 */
@Composable
fun HorizontalImagesList(images: List<ImageInfo>, height: Dp) {
    if (images.isEmpty()) return
    
    Row(
        Modifier
            .padding(16.dp)
            .horizontalScroll(rememberScrollState())
            .height(height),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.Top
    ) {
        images.forEach {
            HorizontalImagesListItem(it, height) {
                val galleryFrg = GalleryFragment()
                // The fragment gets its own ArrayList copy of the images.
                galleryFrg.setImages(ArrayList(images))
                galleryFrg.setCurrentItem(it)
                // With no mainActivity, the safe call skips navigation and the tap does nothing.
                AgrohistoryApp.mainActivity?.setCurrentFragment(galleryFrg, true, null)
            }
        }
    }
}

@Composable
private fun HorizontalImagesListItem(info: ImageInfo, height: Dp, onItemClicked: (ImageInfo) -> Unit) {
    // Observing the LiveData makes the item recompose on each state change, which also reads
    // getBestAvailableFileUri again and can show a newer file.
    val state = info.stateLiveData.observeAsState()
    val path = info.getBestAvailableFileUri()
    // Items without any available file are skipped entirely and take no space in the row.
    if (path != null) {
        Box(Modifier.height(height).clickable { onItemClicked.invoke(info) }) {
            GlideImage(
                model = path,
                contentDescription = "",
                modifier = Modifier
                    .clip(RoundedCornerShape(8.dp))
                    .fillMaxHeight(),
                contentScale = ContentScale.FillHeight
            )
            // The spinner is drawn centered over the image only while the state is 2 or 4.
            if (state.value == 2 || state.value == 4) {
                CircularProgressIndicator(Modifier.size(32.dp).align(Alignment.Center), color = colorResource(id = R.color.colorAccent))
            }
        }
    }
}
