/*
 * Keeps one composable lambda that draws a white filled Add icon, stored in an object so every
 * caller reuses the same instance.
 */
package ru.beltarel.agrohistory.frg.agroper

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal object ComposableSingletonsAgroperListFragment {
    val addIcon: @Composable () -> Unit = {
        Icon(
            Icons.Filled.Add,
            contentDescription = "",
            tint = Color.White
        )
    }
}
