/*
 * Lets a property be declared with `by`, so reading and writing it go straight to the wrapped
 * Compose MutableState value.
 */
package ru.beltarel.agrohistory.util

import androidx.compose.runtime.MutableState

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class StateDelegate<T>(private val mutableState: MutableState<T>)
    : ReadWriteProperty<Any?, T> {
    override fun getValue(thisRef: Any?, property: KProperty<*>): T = mutableState.value
    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        mutableState.value = value
    }
}
