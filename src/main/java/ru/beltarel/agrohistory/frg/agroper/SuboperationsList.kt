/*
 * Renders a scrollable list of sub-operations in Compose. Each row shows a plan/fact icon, the
 * date range, the performer, the areas, any named inputs and a trailing chevron. Tapping a row
 * hands that row's SubOperation to the caller's callback. SuboperationsList builds the lazy column
 * and, when the list is empty, adds a centered message through TextView. SuboperationListItem
 * draws one row using colors and strings read from resources. Nothing is stored between
 * recompositions; every value shown comes from the SubOperation passed in.
 */
package ru.beltarel.agrohistory.frg.agroper

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.commons.HtmlText
import ru.beltarel.agrohistory.commons.spannableStringToAnnotatedString
import ru.beltarel.agrohistory.obj.SubOperation
import ru.beltarel.agrohistory.util.toStrNoTrailingZeroes
import ru.beltarel.agrohistory.util.twoColoredParamValuePlain
import ru.beltarel.agrohistory.util.colorToHtmlHex

@Composable
fun SuboperationsList(
    suboperations: List<SubOperation>,
    type: Int? = null,
    onItemClicked: (SubOperation) -> Unit,
) {
    LazyColumn(modifier = Modifier.fillMaxSize()) {
        // Rows are fetched by index. Every row, including the last, is followed by a divider inset
        // 48dp from the start edge.
        items(suboperations.size) { index ->
            SuboperationListItem(suboperation = suboperations[index], onItemClicked)
            Divider(startIndent = 48.dp)
        }
    }
    // The empty-state text is emitted next to the LazyColumn, not inside it. A type of 0 picks the
    // plan message and 1 the fact message; null or any other value shows nothing, even for an
    // empty list.
    if (suboperations.isEmpty()) {
        when (type) {
            0 -> TextView(stringResource(R.string.no_plan_sub_operation))
            1 -> TextView(stringResource(R.string.no_fact_sub_operation))
        }
    }
}

@Composable
fun TextView(text: String) {
    Column(Modifier.fillMaxWidth().fillMaxHeight(), verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally) {
        // The gray shadow has zero offset and zero blur radius, so it sits exactly under the
        // glyphs.
        val style = TextStyle(
            fontSize = 26.sp,
            fontWeight = FontWeight.Normal,
            fontStyle = FontStyle.Normal,
            letterSpacing = 2.sp,
            shadow = Shadow(Color.Gray, Offset.Zero, 0f),
            textAlign = TextAlign.Center
        )

        Text(text, modifier = Modifier.padding(20.dp), style = style)
    }
}

@Composable
fun SuboperationListItem(suboperation: SubOperation, onItemClicked: (SubOperation) -> Unit) {
    // Because padding comes before clickable, the outer 8dp ring is not part of the tappable area.
    val modifier =
        Modifier.fillMaxWidth().padding(8.dp).clickable(
            enabled = true, onClick = { onItemClicked(suboperation) })
    Row(modifier, verticalAlignment = Alignment.CenterVertically) {
        Column(
            Modifier.width(IntrinsicSize.Max).padding(end = 8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // A plan_type of 1 selects the checkmark icon; every other value, including 0, selects
            // the calendar icon.
            Image(
                painter = painterResource(
                    if (suboperation.plan_type == 1) R.drawable.checkmark_circle
                    else R.drawable.calendar_circle),
                contentDescription = "Type")
        }
        // weight(1f) gives this text column all the width left between the icon column and the
        // chevron.
        Column(
            Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Both resource colors are converted to hex strings so they can be passed as format
            // arguments into the HTML string resource below.
            val colorString = colorToHtmlHex(colorResource(R.color.textColorLight).toArgb())
            val materialColorString = colorToHtmlHex(colorResource(R.color.textColorDark).toArgb())
            Text(
                text = suboperation.startEndString,
                color = colorResource(R.color.textColorDark),
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold
            )
            suboperation.performerName?.let { performerName ->
                Text(
                    text = spannableStringToAnnotatedString(performerName),
                    color = colorResource(R.color.textColorLight),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }
            // The arguments are passed in the order computed area, manual area, dark color, light
            // color, and the string resource decides where each one appears. Both areas go through
            // toStrNoTrailingZeroes with the pattern "%.2f".
            HtmlText(
                stringResource(
                    R.string.suboperation_list_two_square,
                    suboperation.suboperation_square.toStrNoTrailingZeroes("%.2f"),
                    suboperation.squareManual.toStrNoTrailingZeroes("%.2f"),
                    materialColorString,
                    colorString), fontSize = 14.sp)
            // The machine, seed, fertilizer and protection names are non-null strings shown only
            // when non-empty. toolName and performerName are nullable and are shown whenever they
            // are non-null, even if empty.
            if (suboperation.machineName.isNotEmpty())
                Text(twoColoredParamValuePlain(stringResource(R.string.machine), suboperation.machineName))
            suboperation.toolName?.let { toolName ->
                Text(twoColoredParamValuePlain(stringResource(R.string.tool), toolName))
            }
            if (suboperation.seedName.isNotEmpty())
                Text(twoColoredParamValuePlain(stringResource(R.string.seeds), suboperation.seedName))
            if (suboperation.fertilizersName.isNotEmpty())
                Text(twoColoredParamValuePlain(stringResource(R.string.fertilizers), suboperation.fertilizersName))
            if (suboperation.pppName.isNotEmpty())
                Text(twoColoredParamValuePlain(stringResource(R.string.soil_protections), suboperation.pppName))
        }
        // The chevron is tinted with the iconColor resource and separated from the text column by
        // 8dp.
        Image(
            painter = painterResource(R.drawable.baseline_chevron_right_24),
            contentDescription = "view",
            modifier = Modifier.padding(start = 8.dp),
            colorFilter = ColorFilter.tint(colorResource(id = R.color.iconColor))
        )
    }
}
