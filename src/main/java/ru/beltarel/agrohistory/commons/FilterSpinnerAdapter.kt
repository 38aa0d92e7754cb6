/*
 * Adds a mutable isActive flag to the adapters that implement it.
 */
package ru.beltarel.agrohistory.commons

interface FilterSpinnerAdapter {
    var isActive: Boolean
}
