/*
 * Sorts AgroperSubtype objects by the string form of getName, passing withType through to it.
 */
package ru.beltarel.agrohistory.frg.agroper

import java.util.Comparator
import ru.beltarel.agrohistory.obj.AgroperSubtype

class SubtypeNameComparator(private val withType: Boolean) : Comparator<Any> {
    /**
     * compareValues on strings is case-sensitive, so "B" sorts before "a"; both arguments must be
     * non-null AgroperSubtype.
     */
    override fun compare(o1: Any?, o2: Any?): Int = compareValues(
        (o1 as AgroperSubtype).getName(withType).toString(),
        (o2 as AgroperSubtype).getName(withType).toString()
    )
}
