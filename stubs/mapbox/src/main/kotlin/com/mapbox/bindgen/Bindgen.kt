// Stand-in for com.mapbox.bindgen of the Mapbox Maps SDK v10 (not served by the registry): results and values.
package com.mapbox.bindgen

class Expected<E, V> internal constructor(val error: E?, val value: V?)

object ExpectedFactory {
    @JvmStatic
    fun <E, V> createValue(value: V): Expected<E, V> = Expected(null, value)

    @JvmStatic
    fun <E, V> createError(error: E): Expected<E, V> = Expected(error, null)
}

class Value(val contents: Any?) {
    companion object {
        @JvmStatic
        fun nullValue() = Value(null)
    }
}
