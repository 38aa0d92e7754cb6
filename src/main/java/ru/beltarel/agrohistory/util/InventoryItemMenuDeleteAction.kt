/*
 * Binds one inventory item to a delete callback, giving a no-argument action that passes that item
 * on when invoked.
 */
package ru.beltarel.agrohistory.util

import ru.beltarel.agrohistory.obj.RecommendationInventoryItem

internal class InventoryItemMenuDeleteAction(
    private val onDelete: (RecommendationInventoryItem) -> Unit,
    private val item: RecommendationInventoryItem
) : () -> Unit {
    override fun invoke() = onDelete(item)
}
