/*
 * A no-argument function that steps a cursor one row per call, so it can drive generateSequence.
 */
package ru.beltarel.agrohistory.db

import android.database.Cursor

internal class CursorNextOrNull(
    private val cursor: Cursor
) : () -> Cursor? {
    override fun invoke(): Cursor? {
        // The same cursor instance is returned each time; callers read the row before the next
        // call.
        return if (cursor.moveToNext()) {
            cursor
        } else null
    }
}
