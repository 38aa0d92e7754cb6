/*
 * Orders Layer objects by handing their layerName values, cast unchecked to T, to the wrapped
 * comparator.
 */
package ru.beltarel.agrohistory.commons

import ru.beltarel.agrohistory.obj.Layer

class LayerNameComparator<T>(private val comparator: Comparator<in T>) : Comparator<Layer> {
    override fun compare(o1: Layer, o2: Layer): Int {
        @Suppress("UNCHECKED_CAST")
        return comparator.compare(o1.layerName as T, o2.layerName as T)
    }
}
