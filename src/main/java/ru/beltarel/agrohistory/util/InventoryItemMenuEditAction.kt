/*
 * Binds one inventory item to an edit callback as a no-argument action that forwards that item.
 */
package ru.beltarel.agrohistory.util

import ru.beltarel.agrohistory.obj.RecommendationInventoryItem

internal class InventoryItemMenuEditAction(
    private val onEdit: (RecommendationInventoryItem) -> Unit,
    private val item: RecommendationInventoryItem
) : () -> Unit {
    override fun invoke() = onEdit(item)
}
