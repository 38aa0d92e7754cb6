/*
 * Lets a component be told, through one call, to load its data again.
 */
package ru.beltarel.agrohistory.commons

interface DataReloadable {
    fun reloadData()
}
