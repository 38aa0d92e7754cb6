/*
 * Item key function that returns null for any item.
 */
package ru.beltarel.agrohistory.util

object DefaultItemKey : (Any?) -> Any? {

    override fun invoke(item: Any?): Any? = null
}
