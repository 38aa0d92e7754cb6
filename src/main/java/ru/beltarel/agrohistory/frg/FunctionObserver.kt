/*
 * Wraps a one-argument Kotlin function as a LiveData Observer. Equality and hash code follow the
 * wrapped function, so two wrappers of the same function count as the same observer.
 */
package ru.beltarel.agrohistory.frg

import androidx.lifecycle.Observer

import kotlin.jvm.internal.FunctionAdapter

internal class FunctionObserver(private val function: Function1<Any?, Unit>) : Observer<Any>, FunctionAdapter {
    override fun onChanged(value: Any) {
        function(value)
    }

    override fun getFunctionDelegate(): Function<*> =
        function

    override fun equals(other: Any?): Boolean =
        if (other is Observer<*> && other is FunctionAdapter) getFunctionDelegate() == other.functionDelegate else false

    override fun hashCode(): Int = getFunctionDelegate().hashCode()
}
