/*
 * Shows the label text only when one is given; null shows nothing.
 */
package ru.beltarel.agrohistory.util

import androidx.compose.material.Text
import androidx.compose.runtime.Composable

@Composable
internal fun SpinnerLabel(label: String?) {
    if (label != null) {
        Text(text = label)
    }
}
