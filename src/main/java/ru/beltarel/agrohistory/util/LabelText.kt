/*
 * Composable that shows a fixed label string, captured at construction, as plain Text.
 */
package ru.beltarel.agrohistory.util

import androidx.compose.material.Text
import androidx.compose.runtime.Composable

internal class LabelText(private val label: String) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        Text(text = label)
    }
}
