package ru.beltarel.agrohistory

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.startup.AppInitializer
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.db.DbHelper
import ru.beltarel.agrohistory.db.UsersDb
import ru.beltarel.agrohistory.standin.StandInServer

/**
 * Shared steps of the area tests (run with RobolectricTestRunner): the stand-in farm server on a free port, the app
 * launched as a phone's launcher would, the server set through the login screen's own field, a password login and
 * the first full sync. Usage: `val s = AppTestBase.loginAndSync()` -> s.server (StandInServer), s.main (MainActivity);
 * `AppTestBase.runUntil { ... }` runs the app (main looper, background threads) until a condition holds; call
 * AppTestBase.finish() in @After (stops the stand-in, resets the app's singletons).
 */
object AppTestBase {
    class Session(val server: StandInServer, val main: MainActivity)

    /** The activities started so far, the one on screen last. */
    val activities = ArrayList<Activity>()
    val current: Activity get() = activities.last()
    private var server: StandInServer? = null

    /** The dialog on screen, of the activity on screen (android.app and androidx dialogs alike). */
    fun dialog(): Dialog? = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.activity() == current }

    /** The message of the dialog on screen (an alert's text), if any. */
    fun dialogMessage(): String? = dialog()?.findViewById<TextView>(android.R.id.message)?.takeIf { it.isShown }?.text?.toString()

    /**
     * Starts the stand-in, launches the app, sets the server, logs in with [user]/[password] and runs the app until
     * MainActivity shows and the sync has finished. [fullSync] marks the database for a full resync first
     * (DbHelper.needResync, as after a schema upgrade), so the login runs the foreground ServerSyncTask. [server]: a
     * stand-in started (and its data changed) beforehand.
     */
    fun loginAndSync(user: String = "agronom", password: String = "agro123", fullSync: Boolean = true,
                     server: StandInServer = startServer()): Session {
        val login = launch()
        setServer(login, server.url)
        DbHelper.needResync = fullSync
        login(login, user, password)
        runUntil(300_000) {
            dialogMessage()?.let { error("dialog: $it") }
            current is MainActivity && !syncRunning()
        }
        return Session(server, current as MainActivity)
    }

    fun startServer(): StandInServer = StandInServer.start(port = 0).also { server = it }

    /** The stand-in, holding beside its data a seed whose variety the app has not got, without a reproduction. */
    fun startServerWithASeedWithoutItsVarietyOrReproduction(): StandInServer = startServer().also { server ->
        server.farm.put(server.farm.collection("seeds"), com.google.gson.JsonParser.parseString("""{
            "Id": "44000000-0000-4000-8000-000000000009", "IdVariety": "43000000-0000-4000-8000-000000000009",
            "Reproduction": null, "UnitType": "Kilogram", "Code1C": null, "IsDelete": false,
            "IdStyle": "00000000-0000-0000-0000-000000000000"}""").asJsonObject)
    }

    /** The rows of [table] in the app's database that match [where]. */
    fun count(table: String, where: String = "1"): Int =
        AppDb.getInstance().openHelper.readableDatabase.query("select count(*) from $table where $where").use { it.moveToFirst(); it.getInt(0) }

    /** After each test: stops the stand-in and drops the app's singletons (see [resetStatics]). */
    fun finish() {
        // the syncs the test started finish before the stand-in stops (on a closed database they'd end the JVM)
        runCatching { Screens.waitWorkDone() }
        server?.stop()
        server = null
        resetStatics()
    }

    /** Launches the app as a phone's launcher would; returns the login screen. */
    fun launch(): LoginActivity {
        ShadowLog.stream = System.getProperty("app.log")?.let { java.io.PrintStream(java.io.FileOutputStream(it, true), true) } ?: System.out
        activities.clear()
        val app = RuntimeEnvironment.getApplication()
        // the user has granted what the app asks for (the system's permission dialog isn't there)
        shadowOf(app).grantPermissions(*app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!)
        start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        runUntil { current is LoginActivity && dialog() == null }
        return current as LoginActivity
    }

    /** Sets the server address through the login screen's server field: tvServer -> dialog -> OK. */
    fun setServer(login: LoginActivity, url: String) {
        login.findViewById<android.view.View>(R.id.tvServer).performClick()
        runUntil { dialog() is AlertDialog }
        val dialog = dialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.etCropfieldName).setText(url)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        runUntil { dialog() == null }  // the server's ApiDetails check (progress dialog) has finished
    }

    /** Types [user] and [password] into the login screen and taps btnLogin. */
    fun login(login: LoginActivity, user: String, password: String) {
        login.findViewById<EditText>(R.id.edLogin).setText(user)
        login.findViewById<EditText>(R.id.edPassword).setText(password)
        login.findViewById<android.view.View>(R.id.btnLogin).performClick()
    }

    /** A login task, foreground sync or background sync (WorkManager) is running. */
    fun syncRunning(): Boolean =
        AgrohistoryApp.loginTask != null || AgrohistoryApp.serverSyncTask != null ||
            WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfosForUniqueWork("background_sync")
                .get().any { !it.state.isFinished }

    /**
     * Runs the main looper and lets background threads (AsyncTask, coroutines, WorkManager) work until [done] holds,
     * starting the activities the app starts (one that finishes in onCreate isn't started, as on a phone).
     */
    fun runUntil(timeoutMs: Long = 60_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            for (a in activities.toList()) shadowOf(a).nextStartedActivity?.let { start(it) }
            activities.removeAll { it.isFinishing && activities.size > 1 }
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out on ${current.javaClass.simpleName}, dialog: ${dialog()}" }
            Thread.sleep(20)
        }
    }

    fun start(intent: Intent) {
        if (intent.component?.packageName != RuntimeEnvironment.getApplication().packageName) return  // another app's screen
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        val controller = Robolectric.buildActivity(cls, intent).create()
        if (!controller.get().isFinishing) controller.start().postCreate(null).resume().visible()
        activities.add(controller.get())
    }

    /**
     * Singletons outlive a test in Robolectric's class loader and would hold the previous test's files; WorkManager
     * would refuse the next test's initialization.
     */
    private fun resetStatics() {
        AppDb.closeInstance()
        DbHelper.closeInstance()
        UsersDb::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        for (name in listOf("sDefaultInstance", "sDelegatedInstance"))
            WorkManagerImpl::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        // androidx.startup remembers what it initialized: the next test's app starts as a new process does
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        // the media downloads' session cookie, kept until a logout (the next test logs in to another stand-in)
        ru.beltarel.agrohistory.net.ServerSync::class.java.getDeclaredField("glideHeaders").apply { isAccessible = true }.set(null, null)
    }
}

/** The activity a dialog belongs to (its window shows only while that activity is on screen). */
internal fun Dialog.activity(): Activity? {
    var c = context
    while (c is ContextWrapper) {
        if (c is Activity) return c
        c = c.baseContext
    }
    return null
}
