/*
 * Turns an item-level key function into an index-based one via items[index].
 */
package ru.beltarel.agrohistory.util

class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Item?>
) : (Int) -> Any? {

    override fun invoke(p1: Int): Any? = key(items[p1])
}
