/*
 * Shared integer codes for the new, view and edit modes.
 */
package ru.beltarel.agrohistory.util

open class Editable {
    companion object {
        const val MODE_NEW = 0
        const val MODE_VIEW = 1
        const val MODE_EDIT = 2
    }
}
