/*
 * Adapts a lambda into a lifecycle Observer that passes each value straight to it.
 */
package ru.beltarel.agrohistory.frg.agroper

import androidx.lifecycle.Observer

class FunctionObserver<T>(private val function: (T) -> Unit) : Observer<T> {

    override fun onChanged(value: T) {
        function(value)
    }

    /**
     * Equality follows the wrapped lambda, so two wrappers of one lambda count as the same
     * observer.
     */
    override fun equals(other: Any?): Boolean {
        return other is FunctionObserver<*> && function == other.function
    }

    override fun hashCode(): Int {
        return function.hashCode()
    }

}
