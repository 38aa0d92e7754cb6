package ru.beltarel.agrohistory.util

import androidx.annotation.StringRes
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.toMutableStateList
import androidx.compose.runtime.saveable.listSaver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.commons.annotatedStringResource

@Composable
fun twoColoredValues(
    @StringRes id: Int,
    value1: CharSequence,
    lightColor: String? = null,
    value2: CharSequence,
    darkColor: String? = null
): AnnotatedString = annotatedStringResource(
    id, false, value1, value2,
    lightColor ?: colorResource(R.color.textColorLight).toArgb().toString(16),
    darkColor ?: colorResource(R.color.textColorDark).toArgb().toString(16)
)

@Composable
fun PieChart(
    values: List<Float> = listOf(100f),
    colors: List<Color> = listOf(colorResource(R.color.iconColor)),
    size: Dp = 32.dp,
) {
    val sumOfFloat = values.sum()
    // Values [1, 3] give 25% and 75%, then sweeps of 90 and 270 degrees. An all-zero list divides
    // by zero.
    val percents = values.map {
        it * 100 / sumOfFloat
    }
    val sweepAngles = percents.map {
        360 * it / 100
    }
    Canvas(modifier = Modifier.size(size)) {
        // Starts the first slice at twelve o'clock. Each arc starts where the previous one ended.
        var angle = -90f
        // colors needs at least as many entries as values.
        for (i in sweepAngles.indices) {
            drawArc(
                color = colors[i],
                startAngle = angle,
                sweepAngle = sweepAngles[i],
                useCenter = true
            )
            angle += sweepAngles[i]
        }
    }
}

/**
 * Keeps the list across recreation by saving its items, so each item must be storable in saved
 * state. Any change to inputs drops the saved list and runs init again.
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

@Composable
fun <T> CollapsableLazyColumn(
    modifier: Modifier = Modifier,
    sections: List<CollapsableSection<T>>,
    onRowCompose: @Composable (T) -> Unit
) {
    // every section starts collapsed
    val collapsedState = rememberMutableStateListOf(sections) {
        // One flag per section, true meaning collapsed. Since the state is keyed on sections, a
        // new list starts fully collapsed again.
        sections.map { _ -> true }.toMutableStateList()
    }
    LazyColumn(modifier) {
        sections.forEachIndexed { i, s ->
            val isCollapsed = collapsedState[i]
            item(key = "header_$i") {
                Text(
                    text = s.title,
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { collapsedState[i] = !isCollapsed }
                )
            }
            // Collapsed sections show only their header.
            if (!isCollapsed) {
                items(s.items) { row ->
                    onRowCompose(row)
                }
            }
        }
    }
}
