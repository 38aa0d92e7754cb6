package ru.beltarel.agrohistory.util

/**
 * A titled group of items shown as a collapsable section
 */
data class CollapsableSection<T>(val title: String, val items: List<T>)
