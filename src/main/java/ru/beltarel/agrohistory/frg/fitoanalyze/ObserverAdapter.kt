/*
 * Adapts a function to a LiveData Observer, where two adapters around the same function count as
 * equal.
 */
package ru.beltarel.agrohistory.frg.fitoanalyze

import androidx.lifecycle.Observer

class ObserverAdapter<T>(
    private val function: (T) -> Unit
) : Observer<T> {
    override fun onChanged(value: T) = function(value)

    override fun equals(other: Any?): Boolean =
        other is ObserverAdapter<*> && function == other.function

    override fun hashCode(): Int = function.hashCode()
}
