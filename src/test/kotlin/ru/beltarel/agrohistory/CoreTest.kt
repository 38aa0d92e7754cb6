package ru.beltarel.agrohistory

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import android.widget.Spinner
import com.google.android.material.navigation.NavigationView
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonArray
import java.time.Duration
import java.time.LocalDate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import ru.beltarel.agrohistory.AppTestBase.count
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.db.DbHelper
import ru.beltarel.agrohistory.db.ITable
import ru.beltarel.agrohistory.db.T
import ru.beltarel.agrohistory.frg.cropfield.CropfieldCardFragment
import ru.beltarel.agrohistory.frg.fitoanalyze.task.FitanTaskFragment
import ru.beltarel.agrohistory.frg.map.mapsurface.Mapsurface

/** The database file of a client (migration, logout), the main screen's drawer and year, push messages. */
@RunWith(RobolectricTestRunner::class)
class CoreTest {
    @After
    fun after() = AppTestBase.finish()

    private val client = "10000000-0000-4000-8000-000000000001"

    @Test
    fun anOldSingleUserDatabaseMovesToTheClientsFileAndMigratesTo243() {
        val app = RuntimeEnvironment.getApplication()
        // the single-user file of the legacy DbHelper at its last version, 137: the tables of T (TableDef) and those
        // that T no longer lists but the later steps convert (photos, geotiffs, samples), with a photo in it
        val createTable = AppDb.Companion::class.java
            .getDeclaredMethod("createTable", SupportSQLiteDatabase::class.java, ITable::class.java).apply { isAccessible = true }
        FrameworkSQLiteOpenHelperFactory().create(SupportSQLiteOpenHelper.Configuration.builder(app).name("AgroHistory")
            .callback(object : SupportSQLiteOpenHelper.Callback(137) {
                override fun onCreate(db: SupportSQLiteDatabase) {
                    T.values().forEach { createTable.invoke(AppDb.Companion, db, it) }
                    db.execSQL("create table image (image_id text not null primary key, image_uri text, image_description text)")
                    db.execSQL("create table fitan_image (fitan_image_list_id text not null, fitan_image_id text not null, fitan_id text, primary key (fitan_image_list_id, fitan_image_id))")
                    db.execSQL("create table apiimage (apiimage_id text not null primary key, feature_id text, apiimage_dt text, image_id text, apiimage_size integer not null default 0, user_layer_id text not null default '')")
                    db.execSQL("create table sampling (sampling_id text not null primary key)")
                    db.execSQL("insert into image values ('img1', '/photos/old.jpg', 'Старое фото')")
                }
                override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) {}
            }).build()).apply { writableDatabase.version }.close()
        val legacy = app.getDatabasePath("AgroHistory")

        val s = AppTestBase.loginAndSync(fullSync = false)

        val db = AppDb.getInstance().openHelper
        assertEquals("AgroHistory-$client", db.databaseName)
        assertFalse(legacy.exists())
        assertEquals(243, db.readableDatabase.version)
        // the migration asked for a full resync, which filled the tables from the stand-in
        assertEquals(s.server.farm.all(s.server.farm.collection("crops")).size, count("culture"))
        assertTrue(count("cropfield") >= 3)
        // the old photo became a file row
        assertEquals(1, count("file", "file_id = 'img1' and file_local_path = '/photos/old.jpg'"))
    }

    @Test
    fun logoutClosesTheDatabaseAndTheNextUsersClientOpensItsOwnFile() {
        // the map on the engine the start uses, its field names shown; a background thread's crash ends a phone's app
        AgrohistoryApp.prefs.edit().putInt("map_source", 1).commit()
        val crashes = ArrayList<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes.add(e) }
        val s = AppTestBase.loginAndSync()
        Screens.waitFor { AgrohistoryApp.mapManager.hasLayer(Mapsurface.Type.MAP_LAYER_FIELD_NAMES) }
        val first = AppDb.getInstance()
        assertEquals("AgroHistory-$client", first.openHelper.databaseName)

        // Settings -> logout -> yes
        Screens.nav(s.main, R.id.nav_settings)
        val settings = Screens.waitFragment<SettingsFragment>(s.main)
        settings.requireView().findViewById<android.view.View>(R.id.imgLogout).performClick()
        Screens.waitFor { AppTestBase.dialog() != null }
        (AppTestBase.dialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        Screens.waitFor { AppTestBase.current is LoginActivity }
        assertFalse(first.isOpen)
        assertFalse(AgrohistoryApp.currentUserIsSet())
        Thread.setDefaultUncaughtExceptionHandler(handler)
        assertEquals(emptyList<Throwable>(), crashes)

        // a user of another client logs in on the same device
        val other = "10000000-0000-4000-8000-000000000002"
        s.server.farm.accounts.add(s.server.farm.account("agronom")!!.deepCopy().apply {
            addProperty("Id", "20000000-0000-4000-8000-000000000009")
            addProperty("Login", "second")
            addProperty("Password", "second123")
            addProperty("ClientId", other)
        })
        AppTestBase.login(AppTestBase.current as LoginActivity, "second", "second123")
        AppTestBase.runUntil(300_000) { AppTestBase.current is MainActivity && !AppTestBase.syncRunning() }
        assertEquals("second", AgrohistoryApp.currentUser.userLogin)
        assertEquals("AgroHistory-$other", AppDb.getInstance().openHelper.databaseName)
        assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("AgroHistory-$client").exists())
    }

    @Test
    fun theDrawerHidesPagesWithoutRightsAndTheYearSpinnerSetsTheYear() {
        val server = AppTestBase.startServer()
        // the read-only viewer without the pages of crop piles and machines (monitoring)
        val rights = server.farm.account("viewer")!!.getAsJsonArray("Rights")
        rights.filter { it.asJsonObject.get("Key").asString in listOf("PageCropPiles", "PageMonitoring") }.forEach { rights.remove(it) }
        val main = AppTestBase.loginAndSync("viewer", "view123", server = server).main
        // Updater finds no update: nothing but the main screen is shown
        assertNull(AppTestBase.dialog())
        assertTrue(AppTestBase.current === main)

        val menu = Screens.find<NavigationView>(main.window.decorView)!!.menu
        assertFalse(menu.findItem(R.id.nav_crop_piles).isVisible)
        assertFalse(menu.findItem(R.id.nav_machines).isVisible)
        assertTrue(menu.findItem(R.id.nav_field_list).isVisible)
        assertTrue(menu.findItem(R.id.nav_fitoanalyzes).isVisible)

        val year = LocalDate.now().year
        val cache = AgrohistoryApp.objectsCache
        assertTrue(cache.getCropfieldsWithStyleSimple().isNotEmpty())
        val spinner = menu.findItem(R.id.nav_year).actionView!!.findViewById<Spinner>(R.id.spnSelectYear)
        assertEquals(year, spinner.selectedItem)
        spinner.setSelection((0 until spinner.count).first { spinner.getItemAtPosition(it) == year - 1 })
        Screens.settle()
        assertEquals(year - 1, AgrohistoryApp.currentUser.currentYear)
        assertTrue(cache.getCropfieldsWithStyleSimple().isEmpty())  // the farm's fields are of this year
        spinner.setSelection((0 until spinner.count).first { spinner.getItemAtPosition(it) == year })
        Screens.settle()
        assertEquals(year, AgrohistoryApp.currentUser.currentYear)
        assertTrue(cache.getCropfieldsWithStyleSimple().isNotEmpty())
    }

    @Test
    fun aPushMessageAboutANewTaskBringsItInAndOpensIt() {
        // tasks are synced with the phyto-analyses switched on
        AgrohistoryApp.prefs.edit().putBoolean(AgrohistoryApp.Settings.DO_SYNC_FITAN, true).apply()
        val s = AppTestBase.loginAndSync()
        val tasks = s.server.farm.collection("inspectiontasks/v2")
        val taskId = "75000000-0000-4000-8000-000000000099"
        s.server.farm.put(tasks, s.server.farm.all(tasks).first().apply {
            addProperty("Id", taskId)
            addProperty("Description", "Проверить посевы после града")
            add("CustomParameterIds", JsonArray())
        })
        val app = RuntimeEnvironment.getApplication()
        val manager = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        fun notifications() = manager.allNotifications.filter { it.channelId == "push_messages" }
        val service = Robolectric.buildService(AgrohistoryFirebaseMessagingService::class.java).create().get()
        fun push() = service.onMessageReceived(RemoteMessage.Builder("app@fcm.googleapis.com")
            .setData(mapOf("MessageType" to "3", "EntityId" to taskId, "TargetUserId" to AgrohistoryApp.currentUser.userId)).build())

        // task notifications switched off in the settings: nothing is shown
        AgrohistoryApp.prefs.edit().putBoolean(AgrohistoryApp.Settings.FITAN_TASK_NOTIFY, false).apply()
        push()
        assertEquals(0, notifications().size)

        AgrohistoryApp.prefs.edit().putBoolean(AgrohistoryApp.Settings.FITAN_TASK_NOTIFY, true).apply()
        push()
        val notification = notifications().single()
        // the user taps it (the app starts anew): the login screen syncs operations and tasks, then the main screen
        // opens the task
        DbHelper.needResync = false
        AppTestBase.start(shadowOf(notification.contentIntent).savedIntent)
        Screens.waitFor(120_000) { AppTestBase.current !== s.main && AppTestBase.current is MainActivity && !AppTestBase.syncRunning() }
        val main = AppTestBase.current as MainActivity
        val card = Screens.waitFragment<FitanTaskFragment>(main)
        assertEquals(taskId, card.requireArguments().getString("fitanTask"))
        assertEquals(1, count("fitan_task", "task_id = '$taskId'"))
    }

    @Test
    fun aFieldCardAskedForByANotificationWhileTheAppIsInTheBackgroundShowsWhenTheUserComesBack() {
        val s = AppTestBase.loginAndSync()
        val main = s.main
        val featureId = AppDb.getInstance().openHelper.readableDatabase.query("select feature_id from cropfield limit 1")
            .use { it.moveToFirst(); it.getString(0) }
        // the main screen taken through its lifecycle as the system does
        @Suppress("UNCHECKED_CAST")
        val screen = ActivityController::class.java.getDeclaredConstructor(Activity::class.java, Intent::class.java)
            .apply { isAccessible = true }.newInstance(main, main.intent) as ActivityController<MainActivity>
        // a field's notification reaches the running main screen, which opens the card 2 s after it resumes
        screen.pause().newIntent(Intent(main, MainActivity::class.java)
            .setAction(AgrohistoryFirebaseMessagingService.ACTION_START_FROM_NOTIFICATION)
            .putExtra("messageType", 5).putExtra("entityId", featureId)).resume()
        // the user switches to another app at once, so the card is asked for while the main screen is stopped
        screen.pause().stop()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // and comes back to the app
        screen.restart().resume()
        val card = Screens.waitFragment<CropfieldCardFragment>(main)
        assertEquals(featureId, card.requireArguments().getString("feature_id"))
    }
}
