/*
 * Base for map image and video files: subclasses supply the fields and a FileInfo, while this
 * class normalizes names and downloads missing files from server storage. initProperties reads
 * filePath and comment, so they must be set before it runs; loadData then skips the download when
 * filePath is null or the file already exists in the local media subfolder.
 */
package ru.beltarel.agrohistory.obj

import android.util.Log
import java.io.File
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.net.ServerSync
import ru.beltarel.agrohistory.util.U

/**
 * Map media file base class used for graphic or video files
 */
abstract class MediaFile {
    abstract var filePath: String?
    abstract var fileName: String
    abstract var comment: String?
    abstract var ownerId: String

    abstract val imageId: String
    abstract val isVideo: Boolean

    protected fun initProperties(){
        // A comment stored as the text "null" becomes empty.
        if (comment == "null") comment = ""
        fileName = U.extractFileName(filePath)
        // A name with no extension or containing "no-photo" marks a missing image: filePath is
        // cleared, so loadData returns early.
        if (!fileName.contains(".") || fileName.contains("no-photo")) {
            filePath=null
            fileName = "no-photo"
        }
    }

    /**
     * Download the media file from server storage
     */
    private suspend fun loadDataImpl(
        callback: U.OnDownloadProgress?,
        mediaSubFolder: String
    ) {
        val fi = toFileInfo(mediaSubFolder)
        val relPath = fi.remotePath!!
        // For a remote path holding a scheme, a leading "/Photos/" segment is stripped before the
        // download.
        if (relPath.contains("://")) {
            fi.remotePath = fi.remotePath!!.removePrefix("/Photos/")
        }

        val byteDown = ServerSync.downloadFromStorage(fi, callback).toLong()
        //  Проверяем признак отмены
        if (callback?.isCancelled == true) {
            Log.i(TAG, "Image load interrupted")
            return
        }
        if (byteDown > 0L)
            Log.i(TAG, "Image loaded: $imageId ($fileName) ${byteDown} bytes")
        else
            Log.w(TAG, "Image load error $imageId ($fileName)")
    }

    suspend fun loadData(
        callback: U.OnDownloadProgress?,
        mediaSubFolder: String
    ) {
        if (filePath == null || imageFileExists(mediaSubFolder)) return
        loadDataImpl(callback, mediaSubFolder)
    }

    abstract fun toFileInfo(mediaSubFolder: String) :FileInfo

    // Check if local file exists
    fun imageFileExists(mediaSubFolder: String) :Boolean{
        return File(fullMediaPath(mediaSubFolder), fileName).exists()
    }

    companion object{
        val TAG: String = MediaFile::class.java.simpleName
        // Полный путь к папке медиа-файлов
        fun fullMediaPath(mediaSubFolder: String) :String{
            return AgrohistoryApp.getImagesFolder(mediaSubFolder).absolutePath
        }
    }
}
