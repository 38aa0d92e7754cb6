/*
 * Holds one photo record serialized under capitalized keys, with fileName, ownerId and isVideo
 * left out. Construction cleans the comment and derives fileName from filePath, and toFileInfo
 * builds a FileInfo from those cleaned values.
 */
package ru.beltarel.agrohistory.obj

import java.io.File
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import ru.beltarel.agrohistory.util.U

@Serializable
data class OneImage(
    @SerialName("Id") override val imageId: String,
    @SerialName("FileName") override var filePath: String?,
    @Transient override var fileName: String = "no-photo",

    @SerialName("Comment") override var comment: String? = null,
    @Transient override var ownerId: String = "00000000-0000-0000-0000-000000000000",
    @SerialName("PhotoType") var photoType: Int = PHOTO_TYPE_FITAN,
    @SerialName("TypedRelation") var typedRelation: String? = null

) : MediaFile(), java.io.Serializable {

    @Transient
    override val isVideo: Boolean = false
    init {
        // A literal "null" text comment is stored as empty.
        if (comment == "null") comment = ""
        // The file name is always derived from the path; a name without an extension means there is no photo
        fileName = U.extractFileName(filePath)
        // Both fields reset together, so an extracted name such as "IMG_01" gives filePath "" and
        // fileName "no-photo".
        if (!fileName.contains(".") || fileName.contains("no-photo")) {
            filePath = ""
            fileName = "no-photo"
        }
    }

    override fun toFileInfo(mediaSubFolder: String): FileInfo {
        // Only non-zero types use typedRelation: type 1 with typedRelation null falls back to
        // ownerId.
        val relationId = if (photoType != PHOTO_TYPE_FITAN) (typedRelation ?: ownerId) else ownerId
        return FileInfo(imageId, relationId,
            File(fullMediaPath(mediaSubFolder), fileName).absolutePath,
            filePath, 2, comment, -1, null)
    }

    companion object {
        /**
         * Type 0 is the photoType default, used when PhotoType is absent.
         */
        const val PHOTO_TYPE_FITAN: Int = 0
        const val PHOTO_TYPE_DISEASE: Int = 1
        const val PHOTO_TYPE_VERMIN: Int = 2
        const val PHOTO_TYPE_WEED: Int = 3

    }
}
