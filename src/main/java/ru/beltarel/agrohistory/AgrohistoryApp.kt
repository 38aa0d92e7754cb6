/*
 * Sets up process-wide state when the app starts and exposes it to the rest of the code through
 * static accessors. On startup it opens the preferences file, picks the document and image
 * folders, starts a rotating logcat capture, reads install and version info, and tracks whether
 * the app is in the foreground. The companion object holds no state of its own. Each accessor
 * reads or writes a field of the single instance, which onCreate assigns first, so any accessor
 * called before onCreate fails on the uninitialized lateinit. Screen size is captured only when a
 * main activity is registered.
 */
package ru.beltarel.agrohistory

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.os.AsyncTask
import android.os.Build
import android.os.Environment
import android.util.Log
import android.util.TypedValue

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.microsoft.aad.adal.AuthenticationContext

import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference

import jonathanfinerty.once.Once

import ru.beltarel.agrohistory.commons.CachedViewFragment
import ru.beltarel.agrohistory.commons.CurrentUser
import ru.beltarel.agrohistory.commons.getText
import ru.beltarel.agrohistory.frg.map.GeotiffActivity
import ru.beltarel.agrohistory.frg.map.MapTypeDialog
import ru.beltarel.agrohistory.frg.map.SamplingsDrawer
import ru.beltarel.agrohistory.frg.map.engine.MapManager
import ru.beltarel.agrohistory.obj.ObjectsCache
import ru.beltarel.agrohistory.util.IconCash
import ru.beltarel.agrohistory.util.U

open class AgrohistoryApp : Application() {

    /**
     * Child logcat process writing to log.txt in the documents folder. On API 26 and above, the
     * watchdog thread in onCreate replaces it when it exits or the process id changes.
     */
    lateinit var logcatProcess: Process
    /**
     * Process id passed to logcat via --pid. It stays 0 until onCreate reads it, and the watchdog
     * updates it if the id changes.
     */
    var myPid = 0
    /**
     * Becomes true only through setInitialized. No code shown here resets it.
     */
    var isInitialized = false
    lateinit var appVersion: String
    /**
     * True when the first-install time equals the last-update time, or when the package lookup
     * fails.
     */
    var isFirstInstall = false
    var adfsCheckNeeded = false
    /**
     * Starts true and is flipped by the process lifecycle observer registered in onCreate.
     */
    var isBackground = true
    /**
     * Name of the private SharedPreferences file opened in onCreate.
     */
    val PREF_NAME = "ru.beltarel.agrohistory.prefs"

    private lateinit var prefs: SharedPreferences
    /**
     * Kept as a field because SharedPreferences holds registered listeners only weakly, so a local
     * lambda could be collected and stop logging.
     */
    private lateinit var prefsListener: SharedPreferences.OnSharedPreferenceChangeListener

    private lateinit var objectsCache: ObjectsCache
    /**
     * Weak references let registration avoid keeping fragments alive. Entries are never removed,
     * and cleared references are skipped by resetFragmentsViews.
     */
    private lateinit var fragments: ArrayList<WeakReference<CachedViewFragment>>
    private lateinit var documentsFolder: File
    private lateinit var imagesFolder: File

    private var currentUser: CurrentUser? = null
    private var geotiffActivity: GeotiffActivity? = null
    private var samplingsDrawer: SamplingsDrawer? = null
    /**
     * Left uninitialized until setMapManager runs. Callers check mapManagerIsReady before reading
     * it.
     */
    private lateinit var mapManager: MapManager
    private var mapTypeDialog: MapTypeDialog? = null
    private var newFcmToken: String? = null
    private var mAuthContext: AuthenticationContext? = null
    private var loginTask: AsyncTask<*, *, *>? = null
    private var serverSyncTask: AsyncTask<*, *, *>? = null
    private var agroperSyncTask_Invisible: AsyncTask<*, *, *>? = null
    /**
     * Stays null until setMainActivity receives a non-null activity. Until then, screenWidth and
     * screenHeight report 0.
     */
    private var sizeScreen: Point? = null
    /**
     * Accumulates "value; " entries from setValidationFlagValue, which mirrors them into a
     * Crashlytics custom key.
     */
    private var currentExecuteValidation: String = ""
    private var mainActivity: MainActivity? = null

    override fun onCreate() {
        super.onCreate()
        // Must come first, because setDocumentsFolder, setImagesFolder and getDocumentsFolder
        // below all dereference instance.
        instance = this
        prefs = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        objectsCache = ObjectsCache()
        fragments = ArrayList()

        FragmentManager.enableDebugLogging(true)
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)

        // With external storage mounted, documents and pictures get separate app-specific folders.
        // Otherwise both share filesDir.
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            // getExternalFilesDir can return null. filesDir is then used for that folder instead.
            (getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) ?: filesDir).let {
                createFolder(it)
                setDocumentsFolder(it)
            }
            (getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: filesDir).let {
                createFolder(it)
                setImagesFolder(it)
            }
        } else {
            // Both folders point at the same internal directory, so images and documents are
            // stored side by side.
            filesDir.let {
                createFolder(it)
                setImagesFolder(it)
                setDocumentsFolder(it)
            }
        }

        try {
            myPid = android.os.Process.myPid()
            // Captures only this process's lines at Info level and above into log.txt. The file
            // rotates at 1024 KB and keeps up to 10 rotated files. This must run after the folder
            // setup, because the path comes from getDocumentsFolder.
            logcatProcess = Runtime.getRuntime().exec("logcat --pid=$myPid -f ${getDocumentsFolder()}/log.txt -r 1024 -n 10 *:I")
            // Process.isAlive needs API 26, so on older versions logcat is started once and never
            // restarted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Restarts logcat once a minute if it died or the process id changed
                Thread {
                    // The loop never exits and the thread is never stopped. Each pass is wrapped
                    // in try/catch so that one failed restart does not end the watchdog.
                    while (true) {
                        try {
                            Thread.sleep(60000)
                            if (!logcatProcess.isAlive) {
                                logcatProcess = Runtime.getRuntime().exec("logcat --pid=$myPid -f ${getDocumentsFolder()}/log.txt -r 1024 -n 10 *:I")
                                Log.w("AgrohistoryApp", "================ LOGCAT PROCESS WAS KILLED. RESTARTING... ================")
                            }
                            val pid = android.os.Process.myPid()
                            // If the process id differs, the old logcat is destroyed and a new one
                            // is started with the current id, so capture follows the running
                            // process.
                            if (pid != myPid) {
                                logcatProcess.destroy()
                                myPid = android.os.Process.myPid()
                                logcatProcess = Runtime.getRuntime().exec("logcat --pid=$myPid -f ${getDocumentsFolder()}/log.txt -r 1024 -n 10 *:I")
                                Log.w("AgrohistoryApp", "================ PROCESS PID CHANGED. RESTARTING LOGCAT... ================")
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }.start()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        Once.initialise(this)

        // This fallback stays in effect if the package lookup throws.
        appVersion = "unknown"
        try {
            val info = packageManager.getPackageInfo(packageName, 0)
            val startVersion = info.firstInstallTime
            val updateVersion = packageManager.getPackageInfo(packageName, 0).lastUpdateTime
            // Equal timestamps mean no update has been installed since the first install. For
            // example, an install followed by an update at a later time gives different values, so
            // the result is false.
            isFirstInstall = startVersion == updateVersion
            val version = info.versionName
            appVersion = version
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            isFirstInstall = true
        }

        U.setLanguage(baseContext)

        // Logs every preference change with its new value, read from prefs.all. The password key
        // is masked as "***". A null key, which Android passes when the preferences are cleared on
        // newer versions, is not logged.
        prefsListener = SharedPreferences.OnSharedPreferenceChangeListener { sharedPreferences, key ->
            val newValue = prefs.all[key]
            if (key != null) {
                val loggedValue = if (key == Settings.PASSWORD_PREF) "***" else newValue
                Log.i(TAG, "Pref changed: $key. New value: $loggedValue")
            }
        }
        prefs.registerOnSharedPreferenceChangeListener(prefsListener)

        Log.i(TAG, "Application created. Version: $appVersion")

        // ProcessLifecycleOwner reports onStart when the first activity starts and onStop after
        // the last one stops. That pair drives isBackground for isInBackground().
        ProcessLifecycleOwner.get().lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) {
                isBackground = false
                Log.i(TAG, "Application onStart()")
            }
            override fun onStop(owner: LifecycleOwner) {
                isBackground = true
                Log.i(TAG, "Application onStop()")
            }
        })
    }

    /**
     * Android calls onTerminate only in emulated processes, not on production devices, so this log
     * line rarely appears.
     */
    override fun onTerminate() {
        Log.i(TAG, "Application destroyed")
        super.onTerminate()
    }

    /**
     * Keys under which settings are stored in the preferences file opened in onCreate.
     */
    object Settings {
        /**
         * Exposed to Java as a plain static field. getServerAddr falls back to it when no server
         * preference is stored.
         */
        @JvmField
        var SERVER_ADDR = "https://server.example"

        const val PREF_SERVER = "server"
        const val USER_PREF = "user"
        const val PASSWORD_PREF = "password"
        const val AGROPER_NOTIFY_PREF = "notify"
        const val FITAN_TASK_NOTIFY = "fitan_task_notify"
        const val MAP_TYPE = "map_type"
        const val MAP_SOURCE = "map_source"
        const val GEOMETRY_CHANGE_NOTIFY = "geometry_change_notify"
        const val DOMAIN_AUTH = "domain_auth"
        const val ADFS_PATH = "adfs_path"
        const val ADFS_API_ENDPOINT = "adfs_api_endpoint"
        const val ADFS_SCOPE = "adfs_scope"
        const val STORE_MEDIA_PERIOD = "store_media_period"
        const val SYNC_NEEDED = "sync_needed"
        const val GARDENING = "gardening"
        const val LAST_SYNC_ERROR = "last_sync_error"
        const val LAST_SUCCESSFUL_SYNC_TIME = "last_successful_sync_time"
        const val AUTO_SYNC_PERIOD = "auto_sync_period"
        const val IS_SHOW_CADASTER = "is_show_cadaster"

        const val DO_SYNC_AGROPER = "do_sync_agroper"
        const val DO_SYNC_CADASTER = "do_sync_cadaster"
        const val DO_SYNC_CONTROL_ACTS = "do_sync_control_acts"
        const val DO_SYNC_CROP_PILES = "do_sync_crop_piles"
        const val DO_SYNC_FITAN = "fitan_sync_date"
    }

    companion object {

        private const val TAG = "AgrohistoryApp"

        /**
         * Assigned in onCreate. Every companion member dereferences it, so use before that point
         * throws UninitializedPropertyAccessException.
         */
        private lateinit var instance: AgrohistoryApp

        /**
         * Forwards to the instance field of the same name, so the flag lives with the application
         * object.
         */
        var adfsCheckNeeded: Boolean
            get() = instance.adfsCheckNeeded
            set(value) {
                instance.adfsCheckNeeded = value
            }

        val appVersion: String
            get() {
                return instance.appVersion
            }

        /**
         * Re-read from preferences on every access, defaulting to false, so changes take effect
         * immediately.
         */
        @JvmStatic
        val isDomainAuth: Boolean
            get() {
                return getPrefs().getBoolean(Settings.DOMAIN_AUTH, false)
            }

        /**
         * The distinct JVM name keeps this function from clashing with the getter generated for
         * the property above.
         */
        @JvmName("isDomainAuthFun")
        fun isDomainAuth(): Boolean = isDomainAuth

        @JvmStatic
        val isGardening: Boolean
            get() {
                return getPrefs().getBoolean(Settings.GARDENING, false)
            }

        @JvmName("isGardeningFun")
        fun isGardening(): Boolean = isGardening

        @JvmStatic
        val context: Context
            get() {
                return instance.applicationContext
            }

        @JvmName("contextFun")
        fun getContext(): Context = context

        val isFirstInstall: Boolean
            get() = instance.isFirstInstall

        val isInitialized: Boolean
            get() = instance.isInitialized

        @JvmStatic
        fun setInitialized() {
            instance.isInitialized = true
        }

        @JvmStatic
        val mainActivity: MainActivity?
            get() = getMainActivity()

        @JvmName("mainActivityFun")
        fun getMainActivity(): MainActivity? {
            return instance.mainActivity
        }

        /**
         * Passing null only drops the activity reference and keeps the last screen size. A
         * non-null activity records the default display size and sets the icon cache size. On API
         * 26 and above it also registers recursive fragment lifecycle callbacks on the activity.
         */
        @JvmStatic
        fun setMainActivity(mainActivity: MainActivity?) {
            instance.mainActivity = mainActivity
            if (mainActivity == null) return
            val wm = mainActivity.windowManager
            val display = wm.defaultDisplay
            instance.sizeScreen = Point()
            display.getSize(instance.sizeScreen)

            IconCash.setCashSize(8192)

            if (Build.VERSION.SDK_INT >= 26) {
                mainActivity.supportFragmentManager.registerFragmentLifecycleCallbacks(
                        object : FragmentManager.FragmentLifecycleCallbacks() {}, true)
            }
        }

        /**
         * An empty value resets the accumulated string, but the Crashlytics key keeps its old text
         * until the next append. For example, "a" then "b" yields "a; b; ", and after "" the next
         * "c" yields "c; ".
         */
        @JvmStatic
        fun setValidationFlagValue(value: String) {
            if (value.isEmpty()) {
                instance.currentExecuteValidation = ""
                return
            }

            instance.currentExecuteValidation += "$value; "
            FirebaseCrashlytics.getInstance().setCustomKey("validation", instance.currentExecuteValidation)
        }

        /**
         * Returns 0 until a main activity has been registered.
         */
        @JvmStatic
        val screenWidth: Int
            get() = if (instance.sizeScreen == null) 0 else instance.sizeScreen!!.x

        @JvmStatic
        val screenHeight: Int
            get() = if (instance.sizeScreen == null) 0 else instance.sizeScreen!!.y

        @JvmStatic
        fun getGeotiffActivity(): GeotiffActivity? {
            return instance.geotiffActivity
        }

        @JvmStatic
        fun setGeotiffActivity(geotiffActivity: GeotiffActivity?) {
            instance.geotiffActivity = geotiffActivity
        }

        @JvmStatic
        fun getSamplingsDrawer(): SamplingsDrawer? {
            return instance.samplingsDrawer
        }

        @JvmStatic
        fun setSamplingsDrawer(samplingsDrawer: SamplingsDrawer?) {
            instance.samplingsDrawer = samplingsDrawer
        }

        /**
         * Checks the lateinit through a property reference, so callers can test before calling
         * getMapManager, which would throw.
         */
        @JvmStatic
        fun mapManagerIsReady(): Boolean {
            return instance::mapManager.isInitialized
        }

        @JvmStatic
        var mapManager: MapManager
            get() = getMapManager()
            @JvmName("mapManagerSet") set(value) = setMapManager(value)

        @JvmName("mapManagerFun")
        fun getMapManager(): MapManager {
            return instance.mapManager
        }

        @JvmStatic
        fun setMapManager(mapManager: MapManager) {
            instance.mapManager = mapManager
        }

        /**
         * The subfolder is created on every call under the canonical images path. The mkdirs
         * result is not checked, so the returned File may not exist.
         */
        @JvmStatic
        fun getImagesFolder(subFolder: String): File {
            return File(instance.imagesFolder.canonicalPath, subFolder).also { it.mkdirs() }
        }

        fun setImagesFolder(rootFolder: File) {
            instance.imagesFolder = rootFolder
        }

        @JvmStatic
        fun getDocumentsFolder(): File {
            return instance.documentsFolder
        }

        fun setDocumentsFolder(rootFolder: File) {
            instance.documentsFolder = rootFolder
            instance.documentsFolder = rootFolder
        }

        /**
         * Call this before currentUser or getCurrentUser, which use !! and throw when no user is
         * set.
         */
        fun currentUserIsSet(): Boolean {
            return instance.currentUser != null
        }

        @JvmStatic
        val currentUser: CurrentUser
            get() = getCurrentUser()

        @JvmName("currentUserFun")
        fun getCurrentUser(): CurrentUser {
            return instance.currentUser!!
        }

        /**
         * The user is stored before the Crashlytics calls, so a failure there is only printed and
         * does not undo the assignment.
         */
        @JvmStatic
        fun setCurrentUser(currentUser: CurrentUser) {
            instance.currentUser = currentUser
            Log.i(TAG, "Current user is ${currentUser.userLogin}")
            try {
                FirebaseCrashlytics.getInstance().setUserId(instance.currentUser!!.userId)
                FirebaseCrashlytics.getInstance().setCustomKey("user_login", instance.currentUser!!.userLogin)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        /**
         * Only the stored user is cleared. The Crashlytics user id and login key are not changed
         * here.
         */
        @JvmStatic
        fun clearCurrentUser() {
            instance.currentUser = null
            Log.i(TAG, "Current user is cleared")
        }

        @JvmStatic
        var authContext: AuthenticationContext?
            get() {
                return instance.mAuthContext
            }
            set(value) {
                instance.mAuthContext = value
            }

        /**
         * The task fields only hold references. Nothing here starts, cancels or clears them.
         */
        @JvmStatic
        fun getLoginTask(): AsyncTask<*, *, *>? {
            return instance.loginTask
        }

        @JvmStatic
        fun setLoginTask(loginTask: AsyncTask<*, *, *>?) {
            instance.loginTask = loginTask
        }

        @JvmStatic
        fun getServerSyncTask(): AsyncTask<*, *, *>? {
            return instance.serverSyncTask
        }

        fun setServerSyncTask(serverSyncTask: AsyncTask<*, *, *>?) {
            instance.serverSyncTask = serverSyncTask
        }

        @JvmStatic
        fun getAgroperSyncTask_Invisible(): AsyncTask<*, *, *>? {
            return instance.agroperSyncTask_Invisible
        }

        @JvmStatic
        fun setAgroperSyncTask_Invisible(agroperSyncTask_Invisible: AsyncTask<*, *, *>?) {
            instance.agroperSyncTask_Invisible = agroperSyncTask_Invisible
        }

        @JvmStatic
        val prefs: SharedPreferences
            get() = getPrefs()

        @JvmName("prefsFun")
        fun getPrefs(): SharedPreferences {
            return instance.prefs
        }

        @JvmStatic
        val objectsCache: ObjectsCache
            get() = getObjectsCache()

        @JvmName("objectsCacheFun")
        fun getObjectsCache(): ObjectsCache {
            return instance.objectsCache
        }

        /**
         * Creates missing parent directories too. The mkdirs result is ignored.
         */
        fun createFolder(folder: File) {
            if (!folder.exists()) {
                folder.mkdirs()
            }
        }

        /**
         * Compares the orientation the activity requested, not the current configuration. It
         * returns false with no main activity or for any other orientation constant.
         */
        fun isLandscape(): Boolean {
            return instance.mainActivity?.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }

        /**
         * Checks Wi-Fi first, then mobile, then whichever network is active, and returns true on
         * the first connected one. It returns false if the connectivity service is unavailable.
         */
        fun hasConnection(context: Context): Boolean {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                    ?: return false
            val wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
            if (wifiNetwork != null && wifiNetwork.isConnected) {
                return true
            }

            val mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
            if (mobileNetwork != null && mobileNetwork.isConnected) {
                return true
            }

            val activeNetwork = cm.activeNetworkInfo
            return if (activeNetwork != null && activeNetwork.isConnected) {
                true
            } else false
        }

        /**
         * The same fragment can be added more than once, and each copy is then reset separately.
         */
        @JvmStatic
        fun addFragment(fragment: CachedViewFragment) {
            instance.fragments.add(WeakReference(fragment))
        }

        @JvmStatic
        fun resetFragmentsViews() {
            instance.fragments.forEach { it.get()?.resetCachedView() }
        }

        @JvmStatic
        fun getStringRes(resId: Int, vararg formatArgs: Any?): String {
            return instance.getString(resId, *formatArgs)
        }

        @JvmStatic
        fun getTextRes(resId: Int, vararg formatArgs: Any?): CharSequence {
            return instance.resources.getText(resId, *formatArgs)
        }

        @JvmStatic
        fun getStringArrayRes(resId: Int): Array<String> {
            return instance.resources.getStringArray(resId)
        }

        @JvmStatic
        fun getIntArrayRes(resId: Int): IntArray {
            return instance.resources.getIntArray(resId)
        }

        @JvmStatic
        fun getColorRes(resId: Int): Int {
            return ResourcesCompat.getColor(instance.resources, resId, instance.theme)
        }

        fun getColorStateListRes(resId: Int): ColorStateList? {
            return ContextCompat.getColorStateList(instance.applicationContext, resId)
        }

        @JvmStatic
        fun getDrawableRes(resId: Int): Drawable? {
            return ResourcesCompat.getDrawable(instance.resources, resId, instance.theme)
        }

        fun getNewFcmToken(): String? {
            return instance.newFcmToken
        }

        @JvmStatic
        fun setNewFcmToken(newFcmToken: String?) {
            instance.newFcmToken = newFcmToken
        }

        fun setMapTypeDialog(dialog: MapTypeDialog?) {
            instance.mapTypeDialog = dialog
        }

        fun getMapTypeDialog(): MapTypeDialog? {
            return instance.mapTypeDialog
        }

        @JvmStatic
        fun getBackgroundColor(): Int {
            val typedValue = TypedValue()
            instance.theme.resolveAttribute(android.R.attr.windowBackground, typedValue, true)
            return typedValue.data
        }

        /**
         * The stored value is trimmed on read; for example, " host " becomes "host". The default
         * is used only when the key is absent, so a stored empty string comes back empty.
         */
        @JvmStatic
        fun getServerAddr(): String {
            return getPrefs().getString(
                    Settings.PREF_SERVER,
                    Settings.SERVER_ADDR
            )?.trim() ?: Settings.SERVER_ADDR
        }

        /**
         * The address is stored untrimmed, and getServerAddr trims it on read. apply() writes
         * asynchronously, but the in-memory value is visible at once.
         */
        @JvmStatic
        fun setServerAddr(addr: String) {
            getPrefs().edit().putString(Settings.PREF_SERVER, addr).apply()
        }

        /**
         * Reflects the last lifecycle event from ProcessLifecycleOwner. It is true until the first
         * onStart arrives.
         */
        fun isInBackground(): Boolean {
            return instance.isBackground
        }

        // Kotlin callers read and write these as properties; Java keeps the get/set functions.
        var loginTask: AsyncTask<*, *, *>?
            @JvmName("loginTaskGet") get() = getLoginTask()
            @JvmName("loginTaskSet") set(value) = setLoginTask(value)
        /**
         * Read-only as a property. Writes go through setServerSyncTask.
         */
        val serverSyncTask: AsyncTask<*, *, *>?
            @JvmName("serverSyncTaskGet") get() = getServerSyncTask()
        var samplingsDrawer: SamplingsDrawer?
            @JvmName("samplingsDrawerGet") get() = getSamplingsDrawer()
            @JvmName("samplingsDrawerSet") set(value) = setSamplingsDrawer(value)
        var mapTypeDialog: MapTypeDialog?
            @JvmName("mapTypeDialogGet") get() = getMapTypeDialog()
            @JvmName("mapTypeDialogSet") set(value) = setMapTypeDialog(value)
        var serverAddr: String
            @JvmName("serverAddrGet") get() = getServerAddr()
            @JvmName("serverAddrSet") set(value) = setServerAddr(value)
        /**
         * Read-only view of the folder chosen in onCreate. It is changed only through
         * setDocumentsFolder.
         */
        val documentsFolder: File
            @JvmName("documentsFolderGet") get() = getDocumentsFolder()
    }
}
