/*
 * Turns a plain list back into an observable Compose snapshot list, the reverse of
 * saveMutableStateList.
 */
package ru.beltarel.agrohistory.util

import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.toMutableStateList

internal fun <T : Any> restoreMutableStateList(list: List<T>): SnapshotStateList<T> = list.toMutableStateList()
