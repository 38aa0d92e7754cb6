/*
 * Draws the standard dropdown arrow icon, which changes with the current value of the shared
 * expanded state.
 */
package ru.beltarel.agrohistory.util

import androidx.compose.material.ExposedDropdownMenuDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun SpinnerTrailingIcon(expandedState: MutableState<Boolean>) {
    ExposedDropdownMenuDefaults.TrailingIcon(expanded = expandedState.value)
}
