package ru.beltarel.agrohistory.util

import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.layout.padding
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.commons.spannableStringToAnnotatedString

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
            // labelPadding indents only the caption, not the content below it.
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
 * Caption above a value line. The caption uses textColorLight here, unlike the dark caption of
 * EntityFieldRowWithLabel.
 */
@Composable
fun EntityTextRow(
    label: String, value: CharSequence?, @DrawableRes imageResource: Int? = null, paddingStart: Dp = 0.dp,
    textColor: Color =  colorResource(id = R.color.textColorDark)
) {
    EntityFieldRow(imageResource = imageResource) {
        // paddingStart indents both caption and value.
        Column(
            modifier = Modifier.padding(start = paddingStart),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = label, color = colorResource(id = R.color.textColorLight),
                fontSize = 12.sp
            )
            // A null value renders as an empty line, so the caption still shows. The 16dp end
            // padding keeps long values off the trailing edge.
            Text(
                text = (value ?: "").spannableStringToAnnotatedString(), modifier = Modifier
                    .padding(end = 16.dp),
                color = textColor
            )
        }
    }
}
