/*
 * Ties one Agroper to a callback, turning a no-argument click into a call that carries that item.
 */
package ru.beltarel.agrohistory.frg.agroper

import ru.beltarel.agrohistory.obj.Agroper

internal class AgroperItemClick(
    private val onItemClicked: (Agroper) -> Unit,
    private val agroper: Agroper
) : () -> Unit {
    override fun invoke() {
        onItemClicked(agroper)
    }
}
