/*
 * Each call returns a new observable Compose string state that starts out empty.
 */
package ru.beltarel.agrohistory.frg.agroper

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object CommentInitializer : () -> MutableState<String> {
  override operator fun invoke(): MutableState<String> = mutableStateOf<String>(
    value = ""
  )
}
