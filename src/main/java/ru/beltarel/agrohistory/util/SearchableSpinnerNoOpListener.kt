/*
 * A shared listener that accepts a SearchableSpinner and ignores it.
 */
package ru.beltarel.agrohistory.util

import gr.caltalor.michaelprimez.searchablespinner.SearchableSpinner

internal object SearchableSpinnerNoOpListener : (SearchableSpinner) -> Unit {
    override fun invoke(spinner: SearchableSpinner) = Unit
}
