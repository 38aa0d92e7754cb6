/*
 * Gives an entity one photo: remotePhoto is built from photoRemotePath, and localPhoto from the
 * first file record stored under getId(). Each is computed lazily, once per instance, and
 * @delegate:Ignore keeps it out of Room.
 */
package ru.beltarel.agrohistory.obj

import android.net.Uri
import androidx.room.Ignore
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.util.ImageInfo
import ru.beltarel.agrohistory.util.U

abstract class EntityWithSimpleImage {

    abstract var photoRemotePath :String?

    @delegate:Ignore val remotePhoto by lazy {
        // A null path gives a null remotePhoto, and later changes to the path are not picked up.
        val path = photoRemotePath ?: return@lazy null
        OneImage(U.generateNewGUID(), path, "", "", getId())
    }

    abstract fun getId(): String

    @delegate:Ignore val localPhoto by lazy {
        imageFile?.let { ImageInfo(it, 0, Uri.parse(it.localPath)) }
    }

    /**
     * Runs one database query on first access, and localPhoto and localImageFileExists both reuse
     * its result.
     */
    @delegate:Ignore private val imageFile by lazy {
        AppDb.getInstance().DAO().loadFileInfoList(getId()).firstOrNull()
    }

    val localImageFileExists: Boolean
        get() {
            val localImagePhysical = imageFile
            return (localImagePhysical?.fileExists() == true)
        }

}
