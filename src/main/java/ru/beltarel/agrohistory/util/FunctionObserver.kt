/*
 * Wraps a function as an Observer that forwards each changed value; two wrappers of the same
 * function are equal and hash alike.
 */
package ru.beltarel.agrohistory.util

import androidx.lifecycle.Observer

internal class FunctionObserver(private val function: (value: Any?) -> Unit)
    : Observer<Any?> {
    override fun equals(other: Any?): Boolean {
        return if (other is FunctionObserver) function == other.function else false
    }

    override fun hashCode(): Int {
        return function.hashCode()
    }

    override fun onChanged(value: Any?) {
        function.invoke(value)
    }
}
