/*
 * Creates a new Compose boolean state, starting as false, on each invocation.
 */
package ru.beltarel.agrohistory.frg.directory

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

    object DirectoryItemFragmentParamRowExpanded : () -> MutableState<Boolean> {
        override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
    }
