/*
 * Creates a new Compose state holding the date seven days before today, read from the system
 * default time zone.
 */
package ru.beltarel.agrohistory.frg.agroper

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import java.time.LocalDate

internal object DateStartInitializer : () -> MutableState<LocalDate> {
    override fun invoke(): MutableState<LocalDate> {
        return mutableStateOf(LocalDate.now().minusDays(7))
    }
}
