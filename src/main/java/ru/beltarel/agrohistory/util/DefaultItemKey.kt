package ru.beltarel.agrohistory.util

/**
 * Gives null as the key for every item, null items included.
 */
object DefaultItemKey : (Any?) -> Any? {

    override fun invoke(p1: Any?): Any? = null
}
