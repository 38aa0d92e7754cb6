package ru.beltarel.agrohistory.obj

import android.net.Uri
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.util.ImageInfo
import ru.beltarel.agrohistory.util.U

abstract class EntityWithSimpleImage {

    abstract var photoRemotePath :String?

    val remotePhoto by lazy {
        // Evaluated once per instance, so later changes to photoRemotePath are not reflected, and
        // a null path stays null.
        val path = photoRemotePath ?: return@lazy null
        OneImage(U.generateNewGUID(), path, "", "", id)
    }

    abstract val id: String

    val localPhoto by lazy {
        imageFile?.let { ImageInfo(it, 0, Uri.parse(it.localPath)) }
    }

    /**
     * Queried once per instance, and only the first file record for this id is used.
     */
    private val imageFile by lazy {
        AppDb.getInstance().DAO().loadFileInfoList(id).firstOrNull()
    }

    val localImageFileExists: Boolean
        get() {
            val localImagePhysical = imageFile
            return (localImagePhysical?.fileExists() == true)
        }

}
