package ru.beltarel.agrohistory.frg.directory

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

    // Observer backed by a function; two adapters are equal when they wrap equal functions
    internal class DirectoryItemFragmentObserver(
        private val function: Function1<Any?, Any?>,
    ) : Observer<Any?>, FunctionAdapter {
        override fun getFunctionDelegate(): Function<*> = function

        override fun onChanged(value: Any?) {
            function(value)
        }

        /**
         * Any Observer that is also a FunctionAdapter with an equal function counts as equal,
         * whatever its class. hashCode matches this.
         */
        override fun equals(other: Any?): Boolean = other is Observer<*> && other is FunctionAdapter && function == other.functionDelegate

        override fun hashCode(): Int = function.hashCode()
    }
