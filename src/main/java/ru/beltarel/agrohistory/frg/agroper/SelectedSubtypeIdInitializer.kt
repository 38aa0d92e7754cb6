/*
 * Each call returns a fresh observable Compose state holding a nullable string, initially null.
 */
package ru.beltarel.agrohistory.frg.agroper

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object SelectedSubtypeIdInitializer : () -> MutableState<String?> {
  override operator fun invoke(): MutableState<String?> = mutableStateOf<String?>(
    value = null
  )
}
