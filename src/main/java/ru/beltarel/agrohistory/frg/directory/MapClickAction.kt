/*
 * Function object whose invocation simply runs the wrapped map callback.
 */
package ru.beltarel.agrohistory.frg.directory

private class MapClickAction(private val onMapClick : () -> Unit) : () -> Unit {
    override fun invoke() {
        onMapClick()
    }
}
