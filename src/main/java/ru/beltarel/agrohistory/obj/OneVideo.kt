/*
 * Describes a video media item read from serialized fields Id, FileName, Comment,
 * ThumbnailAvailable and FileSize, while fileName and ownerId are not serialized and take
 * defaults. The init block cleans the comment and derives fileName from filePath, and toFileInfo
 * then builds a FileInfo from the result.
 */
package ru.beltarel.agrohistory.obj

import java.io.File

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

import ru.beltarel.agrohistory.util.U

@Serializable
data class OneVideo(
    @SerialName("Id")
    override val imageId: String,
    @SerialName("FileName")
    override var filePath: String?,
    @Transient
    override var fileName: String = "no-photo",
    @SerialName("Comment")
    override var comment: String?,
    @Transient
    override var ownerId: String = "00000000-0000-0000-0000-000000000000",
    @SerialName("ThumbnailAvailable")
    var thumbnailAvailable: Boolean?,
    @SerialName("FileSize")
    val fileSize: Long
) : MediaFile(), java.io.Serializable
{
    @Transient
    private val TAG = javaClass.simpleName

    @Transient
    override val isVideo: Boolean = true

    init
    {
        // A comment stored as the literal text "null" becomes empty.
        if (comment == "null") comment = ""
        // The stored path wins over any given file name
        fileName = filePath?.let { U.extractFileName(it)} ?: "no-photo"
        // A name without an extension, or containing the placeholder, counts as no file, so the
        // path is dropped and the placeholder restored.
        if (!fileName.contains(".") || fileName.contains("no-photo"))
        {
            filePath = null
            fileName = "no-photo"
        }
    }

    override fun toFileInfo(mediaSubFolder: String) = FileInfo(
        imageId,
        ownerId,
        File(fullMediaPath(mediaSubFolder), fileName).absolutePath,
        filePath,
        2,
        comment,
        fileSize,
        null
    )
}
