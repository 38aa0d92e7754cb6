/*
 * Turns a function into an Observer that passes each value to it.
 */
package ru.beltarel.agrohistory.frg.directory.stocks.remanings

import androidx.lifecycle.Observer

class ObserverAdapter<T>(private val function: (T) -> Unit) : Observer<T> {
    /**
     * Adapters that wrap equal functions compare equal and have matching hashes.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is ObserverAdapter<*>) return false
        return function == other.function
    }

    override fun hashCode(): Int = function.hashCode()
    override fun onChanged(value: T) {
        function(value)
    }
}
