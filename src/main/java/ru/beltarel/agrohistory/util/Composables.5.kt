package ru.beltarel.agrohistory.util

import android.view.ContextThemeWrapper
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import gr.caltalor.michaelprimez.searchablespinner.SearchableSpinner
import ru.beltarel.agrohistory.R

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
    if (mode == 1) {
        EntityTextRow(
            label,
            value,
            imageResource,
        )
    } else {
        EntityFieldRow(imageResource) {
            // A null value is shown as an empty field. Edits are passed to the caller and not
            // stored here.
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
 * The factory runs once per view and wraps the context in EntitySpinnerStyle so the spinner takes
 * that theme. Update is remembered against both update and enabled, so a change to either gives a
 * new lambda and the view is updated again.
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
            // Runs after the caller's update, so the enabled flag always wins over any enabled
            // state that update sets on the view.
            view.isEnabled = enabled
        }
    }
)
