/*
 * Sorts agroper subtypes by the text of their names, with the type included by default. Each
 * argument is cast to AgroperSubtype, so any other element type fails the cast.
 */
package ru.beltarel.agrohistory.frg.directory.stocks.remanings

import ru.beltarel.agrohistory.obj.AgroperSubtype

class SubtypeNameComparator<T>(private val withType: Boolean = true) : Comparator<T> {
    override fun compare(o1: T, o2: T): Int
        = compareValues((o1 as AgroperSubtype).getName(withType).toString(), (o2 as AgroperSubtype).getName(withType).toString())
}
