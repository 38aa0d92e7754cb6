/*
 * Creates a new Compose state holding a nullable string, initially null, on each invocation.
 */
package ru.beltarel.agrohistory.frg.directory

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

    object DirectoryItemFragmentInstructionRowSelectedStage2 : () -> MutableState<String?> {
        override fun invoke(): MutableState<String?> = mutableStateOf<String?>(null)
    }
