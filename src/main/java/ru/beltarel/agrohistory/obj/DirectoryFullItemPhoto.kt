/*
 * Describes a photo entry read from server JSON and turns it into FileInfo records stored under a
 * local images subfolder. The full image and its thumbnail both take their local path from
 * U.extractFileName(path), and only the thumbnail is downloaded here, through ServerSync.
 */
package ru.beltarel.agrohistory.obj

import java.io.File

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.net.ServerSync
import ru.beltarel.agrohistory.util.ImageUtil
import ru.beltarel.agrohistory.util.U

@Serializable
data class DirectoryFullItemPhoto(
    @SerialName("Id")
    val id: String,
    @SerialName("Preview")
    val preview: String?,
    @SerialName("Path")
    val path: String,
    @SerialName("CopyrightText")
    val copyrightText: String?,
    @SerialName("CopyrightLink")
    val copyrightLink: String?
) {
    fun toFileInfo(ownerId: String, localSubfolder: String): FileInfo {
        return FileInfo(
            id,
            ownerId,
            File(AgrohistoryApp.getImagesFolder(localSubfolder), U.extractFileName(path)).absolutePath,
            path, 2, null, 0L, null, copyrightText, copyrightLink
        )
    }

    suspend fun downloadThumbnail(localSubfolder: String, callback: U.OnDownloadProgress) {
        // Any exception from building the record or downloading is printed and swallowed, so
        // callers see no failure.
        try {
            val thumbFileInfo = toThumbnailFileInfo(localSubfolder)
            ServerSync.downloadFromStorage(thumbFileInfo, callback)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The remote source is preview, which may be null, the owner id is empty, and the local path
     * comes from ImageUtil.getThumbFileName applied to the full image path.
     */
    private fun toThumbnailFileInfo(localSubfolder: String): FileInfo {
        return FileInfo(
            id,
            "",
            ImageUtil.getThumbFileName(
                File(
                    AgrohistoryApp.getImagesFolder(localSubfolder),
                    U.extractFileName(path)
                ).absolutePath, 100, false
            ),
            preview,
            2, null, 0L, null
        )
    }
}
