/*
 * Each call returns a new observable Compose boolean state that starts as false.
 */
package ru.beltarel.agrohistory.frg.agroper

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object DontRestoreSelectedFieldInitializer : () -> MutableState<Boolean> {
  override operator fun invoke(): MutableState<Boolean> = mutableStateOf<Boolean>(
    value = false
  )
}
