/*
 * Turns an item-level content-type function into an index-based one via items[index].
 */
package ru.beltarel.agrohistory.util

class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Item?>
) : (Int) -> Any? {

    override fun invoke(p1: Int): Any? = contentType(items[p1])
}
