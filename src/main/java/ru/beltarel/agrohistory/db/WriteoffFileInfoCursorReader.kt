/*
 * Reads writeoff file rows from a cursor into FileInfo objects, one row for each call, and returns
 * null after the last row.
 */
package ru.beltarel.agrohistory.db

import android.database.Cursor

import ru.beltarel.agrohistory.obj.FileInfo

internal class WriteoffFileInfoCursorReader(
    private val cursor: Cursor
) : () -> FileInfo? {
    override fun invoke(): FileInfo? {
        // Columns are read by position, so the query must list id, url, MIME type, local name,
        // local version, local MD5, server and description in that order.
        if (cursor.moveToNext()) {
            val fileId = cursor.getString(0)
            val fileUrl = cursor.getString(1)
            val fileMimeType = cursor.getString(2)
            // Only columns 3, 5 and 7 are checked for SQL NULL; the version and server columns are
            // read as numbers directly.
            val localFileName =
                if (cursor.isNull(3)) null
                else cursor.getString(3)
            val localFileVersion = cursor.getInt(4)
            val localFileMd5 =
                if (cursor.isNull(5)) null
                else cursor.getString(5)
            val server = cursor.getLong(6)
            val fileDescr =
                if (cursor.isNull(7)) null
                else cursor.getString(7)
            return FileInfo(
                fileId,
                fileUrl,
                fileMimeType,
                localFileName,
                localFileVersion,
                localFileMd5,
                server,
                fileDescr
            )
        } else return null
    }
}
