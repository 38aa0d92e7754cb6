/*
 * Each call returns a new observable Compose integer state that starts at 0.
 */
package ru.beltarel.agrohistory.frg.agroper

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object ApprovalStatusInitializer : () -> MutableState<Int> {
  override operator fun invoke(): MutableState<Int> = mutableStateOf<Int>(
    value = 0
  )
}
