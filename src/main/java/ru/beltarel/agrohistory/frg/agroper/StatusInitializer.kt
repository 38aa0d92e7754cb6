/*
 * Each call returns a fresh observable Compose integer state, initially 0.
 */
package ru.beltarel.agrohistory.frg.agroper

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object StatusInitializer : () -> MutableState<Int> {
  override operator fun invoke(): MutableState<Int> = mutableStateOf<Int>(
    value = 0
  )
}
