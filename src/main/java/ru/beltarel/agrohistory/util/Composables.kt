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
import androidx.compose.material.ripple.rememberRipple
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

const val MaterialIconDimension = 24f

@Composable
fun LabelledCheckBox(
    checked: Boolean, onCheckedChange: (Boolean) -> Unit, label: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {

    Row(modifier = modifier
        .then(
            when {
                // When disabled the row gets no clickable, so it shows no ripple and never calls
                // onCheckedChange.
                !enabled -> Modifier
                else -> {
                    val indication = rememberRipple(
                        color = MaterialTheme.colors.primary
                    )
                    val interactionSource = remember { MutableInteractionSource() }
                    // The new value is always the inverse of the checked value passed in, so the
                    // caller must store it and pass it back.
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
        // The checkbox gets no handler of its own, so a tap anywhere in the row, box included,
        // toggles once through the row's clickable and never twice.
        Checkbox(checked = checked, onCheckedChange = null, enabled = enabled)
        Spacer(modifier = Modifier.size(6.dp))
        Text(text = label)
    }
}

/**
 * Each color goes into the string resource as the ARGB Int in base-16 text; a null color resource
 * falls back to light for the name and dark for the value.
 */
@Composable
fun twoColoredParamValuePlain(param: String, @ColorRes param1: Int?, value: String, @ColorRes param2: Int?): AnnotatedString =
    annotatedStringResource(R.string.two_colored_param_value, false,
        param, value,
        colorResource(param1 ?: R.color.textColorLight).toArgb().toString(16),
        colorResource(param2 ?: R.color.textColorDark).toArgb().toString(16)
    )

/**
 * A null field is shown as "?".
 */
@Composable
fun twoColoredParamValuePlain(param: CharSequence, field: CharSequence?): AnnotatedString =
    annotatedStringResource(R.string.two_colored_param_value, false, param, field ?: "?",
        colorResource(R.color.textColorLight).toArgb().toString(16),
        colorResource(R.color.textColorDark).toArgb().toString(16))

@Composable
fun twoColoredValues(value1: String, @ColorRes param1: Int? = null, value2: String, @ColorRes param2: Int? = null): AnnotatedString =
    annotatedStringResource(R.string.two_colored_values, false, value1, value2,
        colorResource(param1 ?: R.color.textColorLight).toArgb().toString(16),
        colorResource(param2 ?: R.color.textColorDark).toArgb().toString(16)
    )
