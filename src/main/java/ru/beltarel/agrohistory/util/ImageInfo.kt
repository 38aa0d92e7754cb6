/*
 * Wraps a stored FileInfo record with a local image source (Uri, Bitmap, resource id or File) and
 * tracks whether that image is available, showing changes through a state property. The secondary
 * constructor runs initState to check the local file or content entry. It then subscribes on the
 * UI thread to the record's database LiveData, so a dbStatus change re-runs the same check. Every
 * state change made through the setter clears the error for most states, calls onStateChanged and
 * posts the value to stateLiveData. downloadFullImage logs in, fetches the image with Glide and
 * writes it to the local file, or restores the previous state on failure.
 */
package ru.beltarel.agrohistory.util

import android.content.ContentResolver
import android.graphics.Bitmap
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import android.util.Base64
import android.util.Log
import android.webkit.MimeTypeMap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.File
import java.io.RandomAccessFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.net.ServerSync
import ru.beltarel.agrohistory.obj.FileInfo

/**
 * Only the secondary constructor runs initState and starts database observation; the primary and
 * parcel constructors take the given state as is. As a data class, equals and hashCode cover all
 * five primary parameters, including _state and error.
 */
data class ImageInfo(
        @JvmField val persistent: FileInfo,
        @JvmField val source: Int, //SOURCE_URI, SOURCE_BITMAP, SOURCE_RESOURCE, SOURCE_CAMERA
        @JvmField var image: Any?, //Uri | Bitmap | ResourceId | File
        private var _state: Int, //state managed by local state machine
        @JvmField var error: String
) : Parcelable {
    /**
     * The source constant fixes the runtime type of image and the parcel layout, so SOURCE_*
     * values must match the casts in initState, sourceFileName, sourceFileUri and writeToParcel.
     */
    companion object {
        const val SOURCE_URI = 0
        const val SOURCE_BITMAP = 1
        const val SOURCE_RESOURCE = 2
        const val SOURCE_CAMERA = 3 //image is a File
        /**
         * STATE_NOT_FOUND and STATE_THUMBNAIL are the only states that keep the error text when
         * set through the state setter.
         */
        const val STATE_OK = 0
        const val STATE_NOT_FOUND = 1
        const val STATE_DOWNLOADING = 2
        const val STATE_THUMBNAIL = 3 //thumbnail is stored locally
        const val STATE_DOWNLOADING_FULL = 4

        const val STATE_PROCESSING = 5

        @JvmField
        val CREATOR: Parcelable.Creator<ImageInfo> = object : Parcelable.Creator<ImageInfo> {
            // The source is read first because the private constructor needs it to choose how to
            // read image; this mirrors writeToParcel, which writes source before everything else.
            override fun createFromParcel(parcel: Parcel): ImageInfo {
                val source = parcel.readInt()
                return ImageInfo(source, parcel)
            }

            override fun newArray(size: Int): Array<ImageInfo?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Starts with the state at construction time; later values arrive through a main-looper post,
     * so they may lag behind state.
     */
    val stateLiveData: LiveData<Int> = MutableLiveData(state)

    /**
     * Invoked synchronously on whichever thread sets state, before the LiveData update is posted.
     */
    var onStateChanged: ((state:Int)->Unit)? = null

    private var persistentLive: LiveData<FileInfo>? = null

    /**
     * Reacts only when dbStatus differs from the held copy. _state is reset to STATE_OK first
     * because initState only moves the state down from OK, and the final assignment to state sends
     * the notifications.
     */
    private val persistentObserver = Observer<FileInfo?> { changedMedia ->
        if (changedMedia != null) {
            if(persistent.dbStatus != changedMedia.dbStatus) {
                persistent.dbStatus = changedMedia.dbStatus
                persistent.localPath = changedMedia.localPath
                if(source == SOURCE_URI) {
                    // A URI source is re-pointed at the new local path, so initState checks the
                    // fresh location.
                    image = Uri.parse(changedMedia.localPath)
                }
                this._state = STATE_OK
                initState()
                state = _state
            }
        }
    }

    /**
     * Computed once on first access; a later change to image by the observer does not change the
     * cached path.
     */
    val thumbnail100Path: String? by lazy { absoluteSourceFileUri?.path?.let { ImageUtil.getThumbFileName(it, 100) } }

    /**
     * Set only by the secondary constructor and not written to the parcel, so parcel-restored
     * instances use false.
     */
    private var directRemotePath = false

    var state: Int
        get() = _state
        set(value) {
            _state = value
            if (value != STATE_NOT_FOUND && value != STATE_THUMBNAIL) {
                error = ""
            }
            if(onStateChanged!=null) onStateChanged!!(value)
            // setValue must run on the main thread, so each change is posted; values still reach
            // observers in posting order.
            Handler(Looper.getMainLooper())
                    .post {
                        (stateLiveData as MutableLiveData<Int>).value = value
                    }
        }

    constructor(_persistent: FileInfo, _source: Int, _image: Any?, remotePathIsDirect: Boolean = false) : this(_persistent, _source, _image, STATE_OK, "") {
        directRemotePath = remotePathIsDirect
        initState()
        // Observation starts only if a main activity with a current fragment view lifecycle
        // exists; it ends with that lifecycle or with stopObservingDb.
        AgrohistoryApp.mainActivity?.runOnUiThread {
            AgrohistoryApp.mainActivity?.currentFragment?.viewLifecycleOwner?.let { owner ->
                persistentLive = AppDb.instance.DAO().loadFileInfoLive(persistent.id)
                persistentLive?.observe(owner, persistentObserver)
            }
        }
    }

    /**
     * Reads persistent, image by source type, state and error in the same order writeToParcel
     * writes them after source.
     */
    private constructor(source: Int,inParcel: Parcel) : this(inParcel.readSerializable() as FileInfo, source, when (source) {
        SOURCE_URI -> inParcel.readParcelable(Uri::class.java.classLoader)
        SOURCE_BITMAP -> inParcel.readParcelable(Bitmap::class.java.classLoader)
        SOURCE_RESOURCE -> inParcel.readInt()
        SOURCE_CAMERA-> inParcel.readSerializable() //as File
        else -> null
    },
            inParcel.readInt(), //state
            inParcel.readString() ?: "" //error
    )

    private fun initState() {
        if (source == SOURCE_URI) {
            var uri1 = image as Uri
            // A URI with no scheme or the "NOT CACHED" scheme is checked as a plain file path;
            // image itself is left unchanged.
            if (uri1.scheme == null || uri1.scheme == "NOT CACHED") uri1 = uri1.buildUpon().scheme("file").build()

            // A dbStatus of 3 gives STATE_PROCESSING and skips every existence check.
            if (persistent.dbStatus == 3){
                _state = STATE_PROCESSING
            }
            else {
                // Content URIs count as missing if the query returns no cursor or no first row, or
                // if access is denied. This branch goes through the setter and notifies, while the
                // file branch sets _state silently.
                if (uri1.scheme.equals("content", true)) {
                    try {
                        AgrohistoryApp.context.contentResolver.query(uri1, null, null, null, null).use { cursor ->
                            if (cursor == null || !cursor.moveToFirst()) {
                                state = STATE_NOT_FOUND
                            }
                        }
                    } catch (se: SecurityException) {
                        se.printStackTrace()
                        FirebaseCrashlytics.getInstance().recordException(se)
                        state = STATE_NOT_FOUND
                    }
                } else {
                    val rootImage = uri1.path
                    // Example: if /dir/a.jpg is gone but the 100-size thumbnail name that
                    // ImageUtil builds for it exists, the state becomes STATE_THUMBNAIL; if
                    // neither exists it stays STATE_NOT_FOUND.
                    val thumbnailPath = if (rootImage != null) ImageUtil.getThumbFileName(rootImage, 100) else null
                    if (rootImage == null || !File(rootImage).exists()) {
                        _state = STATE_NOT_FOUND
                        if (thumbnailPath != null && File(thumbnailPath).exists()) _state = STATE_THUMBNAIL
                    }
                }
            }
        }
        if (source == SOURCE_CAMERA) {
            val file = image as File
            if (!file.exists()) {
                _state = STATE_NOT_FOUND
            }
        }
    }

    fun stopObservingDb() {
        persistentLive?.removeObserver(persistentObserver)
    }


    val sourceFileName: String?
        get() {
            return when (source) {
                SOURCE_URI -> (image as Uri).path
                SOURCE_BITMAP -> ""
                SOURCE_RESOURCE -> ""
                SOURCE_CAMERA -> (image as File).absolutePath
                else -> ""
            }
        }

    val sourceFileUri: Uri?
        get() {
            // Bitmap and resource sources give Uri.EMPTY rather than null; null comes only from a
            // URI source whose image is null.
            var result: Uri? = Uri.EMPTY
            when (source) {
                SOURCE_URI -> result = image as Uri?
                SOURCE_CAMERA -> result = Uri.fromFile(image as File)
            }
            return result
        }

    val absoluteSourceFileUri: Uri?
        get() {
            val uri = sourceFileUri
            return if (uri == null) null else {
                // A scheme-less URI gets "file" added, matching the normalisation in initState.
                if (uri.scheme == null) uri.buildUpon().scheme("file").build() else uri
            }
        }

    private val sourceFileExt: String?
        get() {
            val uri = sourceFileUri
            var extension: String?
            extension = if (uri!!.scheme != null && uri.scheme == ContentResolver.SCHEME_CONTENT) {
                val mime = MimeTypeMap.getSingleton()
                mime.getExtensionFromMimeType(AgrohistoryApp.context.contentResolver.getType(uri))
            } else if (uri.path != null) {
                MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(File(uri.path!!)).toString())
            } else {
                ""
            }
            return extension
        }

    fun containsVideo(): Boolean {
        return ImageUtil.isVideoFile(sourceFileExt ?: "")
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes source, persistent, image, state and error in that order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(source)
        dest.writeSerializable(persistent)
        when (source) {
            SOURCE_URI -> dest.writeParcelable(image as Uri?, 0)
            SOURCE_BITMAP -> dest.writeParcelable(image as Bitmap?, 0)
            SOURCE_RESOURCE -> dest.writeInt(image as Int)
            SOURCE_CAMERA -> dest.writeSerializable(image as File?)
        }
        dest.writeInt(state)
        dest.writeString(error)
    }

    /**
     * Includes STATE_DOWNLOADING_FULL because a thumbnail is still shown while the full image
     * loads.
     */
    fun eligibleForGallery() = state == STATE_OK || state == STATE_THUMBNAIL || state == STATE_DOWNLOADING_FULL

    fun downloadFullImage() {
        val oldState = state
        // From NOT_FOUND nothing is displayable, so the state becomes DOWNLOADING. Otherwise it
        // becomes DOWNLOADING_FULL, and getBestAvailableFileUri keeps serving the thumbnail.
        state = if(oldState == STATE_NOT_FOUND) STATE_DOWNLOADING else STATE_DOWNLOADING_FULL
        AgrohistoryApp.mainActivity?.currentFragment?.lifecycleScope?.launch{
            withContext(Dispatchers.IO){
                // Login runs on the IO dispatcher; the result is then read from ServerSync back on
                // the fragment's scope.
                AgrohistoryApp.currentUser.tryLogin(true)
            }
            if (!ServerSync.isLoggedIn()) {
                error = AgrohistoryApp.getStringRes(R.string.auth_or_login_error)
                state=oldState
                return@launch
            }
            if (source == SOURCE_URI && image != null) {
                var remoteUrl: String? = ""
                // A remotePath containing "://" is used as a full URL after every "/Photos/" is
                // removed, and the rewritten path is saved back into persistent.
                val shouldBack2Slash = persistent.remotePath?.contains("://") == true
                lateinit var localFile: File
                if(shouldBack2Slash){
                    val back2Slash = persistent.remotePath?.replace("/Photos/", "")
                    persistent.remotePath = back2Slash
                    localFile = File(persistent.localPath)
                    remoteUrl = back2Slash!!
                }else if (directRemotePath && persistent.remotePath != null) {
                    localFile = File(persistent.localPath)
                    remoteUrl = AgrohistoryApp.serverAddr + persistent.remotePath
                } else {
                    // Otherwise the name is taken from image. Example: image "/data/x/a.jpg" gives
                    // a URL ending "/api/ImagesStore/a.jpg" and writes back to that same path.
                    localFile = File(image.toString())
                    remoteUrl = AgrohistoryApp.serverAddr + "/api/ImagesStore/" + localFile.name
                }
                Log.i("ImageInfo", "Downloading media: $remoteUrl")
                // preload downloads into Glide's own file. Both listener callbacks return true, so
                // state is handled only here.
                Glide.with(AgrohistoryApp.context)
                        .asFile()
                        .load(GlideUrl(remoteUrl, ServerSync.getSessionHeaders().build()))
                        .addListener(object : RequestListener<File> {
                            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<File?>, isFirstResource: Boolean): Boolean {
                                if (e != null) {
                                    FirebaseCrashlytics.getInstance().recordException(e)
                                    error = e.message ?: "?"
                                }
                                state = oldState
                                return true
                            }

                            override fun onResourceReady(resource: File, model: Any, target: Target<File?>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                                try {
                                    // Full URLs and direct paths are copied byte for byte; the
                                    // ImagesStore endpoint returns base64 that is decoded first.
                                    if(persistent.remotePath != null && (persistent.remotePath!!.contains("://") || directRemotePath)) U.copyFile(resource, localFile)
                                    else { //downloaded content is base64-encoded
                                        // The whole response is read into memory, with its length
                                        // cast to Int.
                                        val buffer = ByteArray(resource.length().toInt())
                                        @Suppress("BlockingMethodInNonBlockingContext")
                                        RandomAccessFile(resource, "r").use { raf ->
                                            raf.readFully(buffer)
                                            U.saveBinaryDataToFile(Base64.decode(buffer, Base64.DEFAULT), localFile)
                                        }
                                    }
                                    state = STATE_OK
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    FirebaseCrashlytics.getInstance().recordException(e)
                                    error = e.message ?: "?"
                                    state = oldState
                                }
                                // Glide's temporary file is deleted whether or not saving
                                // succeeded.
                                resource.delete()
                                return true
                            }
                        }).preload()
            } else {
                // Only URI sources with an image can be downloaded; all others go straight back to
                // the old state.
                state = oldState
            }
        } ?: run { state = oldState }
    }

    fun getBestAvailableFileUri(): Uri? {
        // Returns the full file only in STATE_OK, the thumbnail while only that is local, and null
        // for missing, downloading or processing states.
        return if (state == STATE_OK) absoluteSourceFileUri else if (state == STATE_THUMBNAIL || state == STATE_DOWNLOADING_FULL) {
            thumbnail100Path?.let { Uri.fromFile(File(it)) }
        } else {
            null
        }
    }
}
