/*
 * Each call returns a fresh observable Compose boolean state, initially false, for use as a state
 * factory.
 */
package ru.beltarel.agrohistory.frg.agroper

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object ParamsCopiedFromAgroperInitializer : () -> MutableState<Boolean> {
  override operator fun invoke(): MutableState<Boolean> = mutableStateOf<Boolean>(
    value = false
  )
}
