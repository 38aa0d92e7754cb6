/*
 * Wraps a function as a LiveData Observer whose equality follows the wrapped function, so two
 * wrappers of one function match.
 */
package ru.beltarel.agrohistory.frg.agroper

import androidx.lifecycle.Observer
import kotlin.Function
import kotlin.jvm.internal.FunctionAdapter

internal class LiveDataObserverAdapter(private val function: (Any?) -> Unit) : Observer<Any?>, FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> =
        function

    override fun onChanged(value: Any?) {
        function(value)
    }

    /**
     * Only observers that also expose a function delegate can be equal, and only when both
     * delegates are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other is Observer<*> && other is FunctionAdapter) {
            return getFunctionDelegate() == other.functionDelegate
        }
        return false
    }

    override fun hashCode(): Int = getFunctionDelegate().hashCode()
}
