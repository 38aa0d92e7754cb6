/*
 * Creates a new Compose state holding today's date, read from the system default time zone, so
 * each call gives an independent value.
 */
package ru.beltarel.agrohistory.frg.agroper

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import java.time.LocalDate

internal object DateEndInitializer : () -> MutableState<LocalDate> {
    override fun invoke(): MutableState<LocalDate> {
        return mutableStateOf(LocalDate.now())
    }
}
