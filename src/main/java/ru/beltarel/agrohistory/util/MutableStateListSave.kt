package ru.beltarel.agrohistory.util

import androidx.compose.runtime.saveable.SaverScope
import androidx.compose.runtime.snapshots.SnapshotStateList

/** Saves a SnapshotStateList as a plain list, checking only the first element for saveability. */
internal fun <T : Any> saveMutableStateList(
    scope: SaverScope,
    stateList: SnapshotStateList<T>
): List<T> {
    // An empty list skips the check and is saved as an empty list.
    if(stateList.isNotEmpty()) {
        val first = stateList.first()
        if (!scope.canBeSaved(first)) {
            throw IllegalStateException("${first::class} cannot be saved. By default only " +
                    "types which can be stored in the Bundle class can be saved.")
        }
    }
    // Copies into a plain list rather than returning the live snapshot list.
    return stateList.toList()
}
