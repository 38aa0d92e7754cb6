/*
 * Function object whose invocation simply runs the wrapped add callback.
 */
package ru.beltarel.agrohistory.frg.directory

private class AddClickAction(private val onAddClick : () -> Unit) : () -> Unit {
    override fun invoke() {
        onAddClick()
    }
}
