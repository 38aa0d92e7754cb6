/*
 * Each call creates a separate MutableState<String?> that starts at null, the same value
 * InstructionCultureSelect stores for an index outside its list.
 */
package ru.beltarel.agrohistory.frg.directory

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal val InstructionCultureStateFactory: () -> MutableState<String?> = {
    mutableStateOf(null)
}
