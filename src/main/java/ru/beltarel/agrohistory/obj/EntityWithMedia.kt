package ru.beltarel.agrohistory.obj

import android.util.Log
import java.io.File
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.commons.CompoundGuid
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.net.ServerSync
import ru.beltarel.agrohistory.util.ImageInfo
import ru.beltarel.agrohistory.util.U

/**
 * An entity that carries photos and videos: as the server lists them (photos, videos) and as files on this device
 * (images). Entities made of others override the two lists to gather their parts' media.
 */
interface EntityWithMedia {
    fun getId(): CompoundGuid
    var photos: ArrayList<OneImage>?
    var videos: ArrayList<OneVideo>?
    var images: ArrayList<ImageInfo>

    fun getAllLocalMedia(): List<ImageInfo> = images

    fun getAllJsonMedia(): List<MediaFile> = (photos ?: listOf<MediaFile>()) + (videos ?: listOf())

    // Deletes the local files and file records of media that the newer copy of this entity no longer lists
    fun deleteDisappearedMediaFiles(newer: EntityWithMedia) {
        val kept = newer.getAllJsonMedia().map { it.imageId }
        for (m in getAllJsonMedia()) {
            if (m.imageId in kept) continue
            AppDb.getInstance().DAO().loadFileInfo(m.imageId)?.let { File(it.localPath).delete() }
            AppDb.getInstance().DAO().deleteFileInfo(m.imageId)
        }
    }

    /**
     * Sends the local media that await sync (file rows in status 0; with ignoreRestartedState = false also
     * those a restart left in processing, status 3) to the storage under their owner, and marks them synced.
     * removeFiles deletes the sent local file (its thumbnails stay).
     * @return true when any upload failed, and the last error text
     */
    suspend fun sendImagesData(callback: U.OnDownloadProgress?, removeFiles: Boolean = false,
                               ignoreRestartedState: Boolean = true): Pair<Boolean, String> {
        var failed = false
        var lastError = ""
        for (info in images) {
            val fi = info.persistent
            if (fi.dbStatus != FileInfo.DB_STATUS_AWAITING_SYNC &&
                (ignoreRestartedState || fi.dbStatus != FileInfo.DB_STATUS_PROCESSING)) continue
            if (callback?.isCancelled == true) break
            val file = File(fi.localPath)
            val (result, error) = ServerSync.sendToStorage(file, AgrohistoryApp.currentUser.clientId, fi.owner, file.name)
            if (result == null) {
                Log.w("EntityWithMedia", "sendImagesData: ${fi.id} not sent: $error")
                failed = true
                lastError = error
                continue
            }
            fi.dbStatus = FileInfo.DB_STATUS_SYNCED
            AppDb.getInstance().DAO().setFileInfoStatus(fi.id, FileInfo.DB_STATUS_SYNCED)
            if (removeFiles) file.delete()
        }
        return Pair(failed, lastError)
    }
}
