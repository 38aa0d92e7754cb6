package ru.beltarel.agrohistory

import android.view.KeyEvent
import android.view.View
import android.widget.SeekBar
import androidx.appcompat.widget.SwitchCompat
import androidx.work.WorkManager
import com.google.android.material.navigation.NavigationView
import gr.caltalor.michaelprimez.searchablespinner.SearchableSpinner
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.obj.MediaFile
import ru.beltarel.agrohistory.standin.StandInServer
import ru.beltarel.agrohistory.util.reportIsInProgress

/** The settings screen (sync gates, manual sync, layer picker, farm type, sliders) and the background sync. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @After
    fun after() = AppTestBase.finish()

    private fun count(table: String, where: String = "1"): Int =
        AppDb.getInstance().openHelper.readableDatabase.query("select count(*) from $table where $where").use { it.moveToFirst(); it.getInt(0) }

    /** A new culture on the stand-in, as the farm's office would add it. */
    private fun addCulture(server: StandInServer, id: String, name: String) {
        val crops = server.farm.collection("crops")
        server.farm.put(crops, server.farm.get(crops, "40000000-0000-4000-8000-000000000001")!!.apply {
            addProperty("Id", id)
            addProperty("Name", name)
            add("Stages", com.google.gson.JsonArray())
        })
    }

    private fun openSettings(main: MainActivity): View {
        Screens.nav(main, R.id.nav_settings)
        return Screens.waitFragment<SettingsFragment>(main).requireView()
    }

    @Test
    fun syncSwitchesGateWhatTheManualSyncBringsInAndTheLayerPickerSetsTheLayer() {
        val s = AppTestBase.loginAndSync()
        // crop piles and the cadastre are synced only when switched on
        assertEquals(0, count("crop_pile"))
        assertEquals(0, count("cadaster"))
        val view = openSettings(s.main)
        // every header, switch and caption shown says what it is
        val blank = Screens.views(view).filter { it is android.widget.TextView && it.isShown && it.text.isBlank() }
        assertEquals(emptyList<String>(), blank.map { view.resources.getResourceEntryName(it.id) })
        view.findViewById<SwitchCompat>(R.id.swSyncCropPiles).performClick()
        view.findViewById<SwitchCompat>(R.id.swSyncCadaster).performClick()
        addCulture(s.server, "40000000-0000-4000-8000-000000000077", "Ячмень яровой")

        view.findViewById<View>(R.id.imgSync).performClick()
        Screens.waitFor(120_000) { !AppTestBase.syncRunning() && count("culture", "culture_name = 'Ячмень яровой'") == 1 }
        assertEquals(s.server.farm.all(s.server.farm.collection("croppiles")).size, count("crop_pile"))
        assertEquals(s.server.farm.all(s.server.farm.collection("cadaster/v2")).size, count("cadaster"))

        // the layer picker makes the chosen layer the current one (subtitle of the main screen)
        Screens.pick(view.findViewById<SearchableSpinner>(R.id.spinLayer), "Отделение №2")
        assertEquals("30000000-0000-4000-8000-000000000002", AgrohistoryApp.currentUser.currentLayerId)
        assertTrue(s.main.supportActionBar!!.subtitle.toString().contains("Отделение №2"))

        // the farm type switch turns the drawer to gardening: sections instead of fields
        view.findViewById<SwitchCompat>(R.id.swFarmType).performClick()
        Screens.settle()
        assertTrue(AgrohistoryApp.isGardening)
        val menu = Screens.find<NavigationView>(s.main.window.decorView)!!.menu
        assertTrue(menu.findItem(R.id.nav_sections_list).isVisible)
        assertFalse(menu.findItem(R.id.nav_field_list).isVisible)
    }

    @Test
    fun theSlidersTakeEffectOnLeavingTheSettings() {
        val s = AppTestBase.loginAndSync()
        val wm = WorkManager.getInstance(RuntimeEnvironment.getApplication())
        fun periodic() = wm.getWorkInfosForUniqueWork("periodic_sync_runner").get().single { !it.state.isFinished }
        assertEquals(TimeUnit.HOURS.toMillis(24), periodic().periodicityInfo!!.repeatIntervalMillis)

        // a phyto-analysis photo deleted on the device 5 days ago: kept for 7 days (the default), for 3 after the change
        val photo = File(MediaFile.fullMediaPath("fitan"), "old.jpg").apply {
            parentFile!!.mkdirs()
            writeBytes(ByteArray(10))
            setLastModified(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(5))
        }
        AppDb.getInstance().openHelper.writableDatabase.execSQL(
            "insert into file (file_id, file_owner, file_local_path, file_status, file_size) values (?, ?, ?, 2, 10)",
            arrayOf("old-photo", "00000000-0000-0000-0000-000000000000", photo.absolutePath))

        val view = openSettings(s.main)
        // the user drags the sliders to "every hour" (index 1) and "3 days" (index 0)
        moveSlider(view.findViewById(R.id.sliderSyncPeriod), 1)
        moveSlider(view.findViewById(R.id.sliderStoreMediaPeriod), 0)
        assertEquals(1, AgrohistoryApp.prefs.getInt("auto_sync_period", 4))
        assertEquals(0, AgrohistoryApp.prefs.getInt("store_media_period", 1))
        addCulture(s.server, "40000000-0000-4000-8000-000000000078", "Овёс")
        assertTrue(photo.exists())

        // leaving the settings cleans the media storage and reschedules the periodic sync, whose first run syncs in
        // the background
        Screens.nav(s.main, R.id.nav_map)
        Screens.waitFor(120_000) { !AppTestBase.syncRunning() && count("culture", "culture_name = 'Овёс'") == 1 && !photo.exists() }
        assertEquals(TimeUnit.HOURS.toMillis(1), periodic().periodicityInfo!!.repeatIntervalMillis)
    }

    /** Moves a SeekBar as a user does (fromUser = true): with the arrow key, one step at a time. */
    private fun moveSlider(slider: SeekBar, progress: Int) {
        repeat(slider.max) {
            if (slider.progress > progress) slider.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT))
        }
        Screens.settle(100)
    }

    @Test
    fun aSecondTapOnCreateReportWhileTheReportIsMadeStartsNoSecondOne() {
        val s = AppTestBase.loginAndSync()
        val report = openSettings(s.main).findViewById<View>(R.id.btnCreateReport)
        val toasts = ShadowToast.shownToastCount()
        report.performClick()
        report.performClick()
        // one report is started (its toast), the second tap finds it running
        assertEquals(1, ShadowToast.shownToastCount() - toasts)
        Screens.waitFor { !reportIsInProgress }
    }
}
