package ru.beltarel.agrohistory.frg.fitoanalyze

import androidx.lifecycle.Observer

/**
 * Adapts a lambda to Observer, so equal wrappers can remove each other.
 */
internal class FitAnListObserver<T>(
    private val function: (T) -> Unit
) : Observer<T> {
    override fun onChanged(value: T) {
        function(value)
    }

    // Two adapters are equal when they wrap the same function
    override fun equals(other: Any?): Boolean =
        other is FitAnListObserver<*> && function == other.function

    /**
     * Hash follows the wrapped function, consistent with equals.
     */
    override fun hashCode(): Int = function.hashCode()
}
