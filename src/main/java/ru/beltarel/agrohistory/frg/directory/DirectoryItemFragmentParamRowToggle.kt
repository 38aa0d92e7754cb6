/*
 * Click handler that inverts the given boolean state, so each call flips false to true and back.
 */
package ru.beltarel.agrohistory.frg.directory

import androidx.compose.runtime.MutableState

    internal class DirectoryItemFragmentParamRowToggle(
        private val expanded: MutableState<Boolean>,
    ) : () -> Unit {
        override fun invoke() {
            expanded.value = !expanded.value
        }
    }
