package ru.beltarel.agrohistory.obj

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore

object FilePath {
    /**
     * The file system path of a file: or content: Uri, or null where the provider gives none.
     */
    @JvmStatic
    fun getPath(context: Context, uri: Uri): String? = when (uri.scheme) {
        ContentResolver.SCHEME_FILE -> uri.path
        ContentResolver.SCHEME_CONTENT -> try {
            context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use {
                if (it.moveToFirst()) it.getString(0) else null
            }
        } catch (e: Exception) {
            null
        }
        else -> null
    }
}
