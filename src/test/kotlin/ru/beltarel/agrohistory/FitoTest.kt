package ru.beltarel.agrohistory

import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import gr.caltalor.michaelprimez.searchablespinner.SearchableSpinner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import ru.beltarel.agrohistory.Screens.fragment
import ru.beltarel.agrohistory.Screens.menu
import ru.beltarel.agrohistory.Screens.nav
import ru.beltarel.agrohistory.Screens.pick
import ru.beltarel.agrohistory.Screens.settle
import ru.beltarel.agrohistory.Screens.str
import ru.beltarel.agrohistory.Screens.waitFor
import ru.beltarel.agrohistory.Screens.waitFragment
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.frg.fitoanalyze.FitAnAddFragment
import ru.beltarel.agrohistory.frg.fitoanalyze.FitAnListFragment
import ru.beltarel.agrohistory.frg.fitoanalyze.RecommendationFragment
import ru.beltarel.agrohistory.frg.inventory.QrScannerFragment
import ru.beltarel.agrohistory.commons.adapters.CropfieldSpinnerAdapter
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull

/** Phyto-analyses and control acts from the drawer (issue 8), against the stand-in's data. */
@RunWith(RobolectricTestRunner::class)
class FitoTest {
    @After
    fun tearDown() = AppTestBase.finish()

    /** Logs in with "receive phyto-analyses" switched on in the settings (off by default: nothing is downloaded). */
    private fun login(): AppTestBase.Session {
        System.setProperty("app.log", "/tmp/fito-app.log")
        Thread.setDefaultUncaughtExceptionHandler { t, e -> System.err.println("UNCAUGHT in $t"); e.printStackTrace(); java.io.PrintStream(java.io.FileOutputStream("/tmp/fito-app.log", true), true).use { e.printStackTrace(it) } }
        AgrohistoryApp.prefs.edit().putBoolean("fitan_sync_date", true).commit()
        return Screens.login()
    }

    private fun count(sql: String): Int =
        AppDb.getInstance().openHelper.readableDatabase.query(sql).use { it.moveToFirst(); it.getInt(0) }

    @Test
    fun recommendationIsRefusedWithoutFieldsThenSavedAndSent() {
        val s = login()
        val main = s.main
        nav(main, R.id.nav_fitoanalyzes)
        val list = waitFragment<FitAnListFragment>(main)
        list.requireView().findViewById<com.google.android.material.tabs.TabLayout>(R.id.tabs).getTabAt(1)!!.select()
        settle()
        // the tab's add button
        Screens.views(list.requireView().findViewById(R.id.recommendationsList)).filterIsInstance<RootForTest>()
            .flatMap { Screens.semantics(it) }.first { it.config.getOrNull(SemanticsActions.OnClick) != null }
            .config[SemanticsActions.OnClick].action!!.invoke()
        val rec = waitFragment<RecommendationFragment>(main)
        settle()
        menu(main, str(R.string.done))
        assertEquals(str(R.string.recommendation_fields_needed), Screens.lastToast())
        val v = rec.requireView()
        Screens.check(Screens.views(v).filterIsInstance<SearchableSpinner>().first { it.adapter is CropfieldSpinnerAdapter }, "Поле 1")
        Screens.find<android.widget.Spinner>(v)!!.setSelection(1)
        settle()
        menu(main, str(R.string.done))
        waitFor { count("select count(*) from recommendation") == 1 }
        val coll = s.server.farm.collection("inspectionrecommendations")
        waitFor(120_000) { s.server.farm.all(coll).size == 1 }
        assertEquals("51000000-0000-4000-8000-000000000001", s.server.farm.all(coll).single().getAsJsonArray("FieldIds")[0].asString)
    }

    @Test
    fun controlActsListAndAFieldsAnalysesOpen() {
        val main = login().main
        nav(main, R.id.nav_control_acts)
        val list = waitFragment<FitAnListFragment>(main)
        assertEquals(str(R.string.menuControlActs), main.title.toString())
        assertTrue(list.requireView().findViewById<android.view.View>(R.id.rvCropfieldFitAnList) != null)
        // a field's card lists that field's analyses
        val card = Screens.openFieldCard(main, "Поле 1")
        Screens.cardAction(card, str(R.string.cropfield_card_fitoanalyzes_with_count, 1))
        val fieldList = waitFragment<FitAnListFragment>(main)
        waitFor { (fieldList.requireView().findViewById<RecyclerView>(R.id.rvCropfieldFitAnList).adapter?.itemCount ?: 0) == 1 }
    }

    @Test
    fun addAnalysisFromTemplateRefusesEmptyRequiredParamThenSavesAndSends() {
        val s = login()
        val main = s.main
        nav(main, R.id.nav_fitoanalyzes)
        val list = waitFragment<FitAnListFragment>(main)
        list.requireView().findViewById<android.view.View>(R.id.fabAddFitan).performClick()
        var add = waitFragment<FitAnAddFragment>(main)
        settle()
        // the template first
        pick(add.requireView().findViewById<SearchableSpinner>(R.id.spnTemplateSelect), "Осмотр посевов")
        add.requireView().findViewById<android.view.View>(R.id.tvSelectTemplateOk).performClick()
        settle()
        // a QR code: the scanner hands its result back (no camera here)
        add.requireView().findViewById<android.view.View>(R.id.floatButtonQr).performClick()
        val qr = waitFragment<QrScannerFragment>(main)
        qr.scanningResultListener.onScanned("QR-FITAN-1")
        add = waitFragment<FitAnAddFragment>(main)
        settle()
        val v = add.requireView()
        // the field
        pick(v.findViewById<SearchableSpinner>(R.id.spinCropfield), "Поле 1")
        // a required parameter left empty is refused
        menu(main, str(R.string.done))
        AppTestBase.dialog()?.let { Screens.positive() }
        settle()
        val shown = AppTestBase.dialog()?.let { Screens.views(it.window!!.decorView).filterIsInstance<android.widget.TextView>().map { t -> t.text.toString() } }
        println("after first save: $shown")
        assertTrue("$shown", shown!!.any { it.contains(str(R.string.warning_required_parameters_empty)) })
        AppTestBase.dialog()!!.dismiss()
        settle()
        assertEquals(2, count("select count(*) from fitan"))
        // fill it on the params tab and save
        val params = v.findViewById<RecyclerView>(R.id.fitanParamsList)
        params.measure(0, 0); params.layout(0, 0, 1080, 4000)
        settle()
        println("edits: " + Screens.views(params).filterIsInstance<EditText>().map { "${it.id} ${it.isShown} ${it.parent}" })
        Screens.views(params).filterIsInstance<EditText>().first().setText("380")
        menu(main, str(R.string.done))
        println("second: " + AppTestBase.dialog()?.let { Screens.views(it.window!!.decorView).filterIsInstance<android.widget.TextView>().map { t -> t.text.toString() } })
        AppTestBase.dialog()?.let { Screens.positive() }
        println("second2: " + AppTestBase.dialog()?.let { Screens.views(it.window!!.decorView).filterIsInstance<android.widget.TextView>().map { t -> t.text.toString() } })
        waitFor(60_000) { count("select count(*) from fitan") == 3 }
        val coll = s.server.farm.collection("inspections/v2")
        waitFor(120_000) { s.server.farm.all(coll).size == 3 }
        val sent = s.server.farm.all(coll).first { it.get("Id").asString !in setOf("76000000-0000-4000-8000-000000000001", "76000000-0000-4000-8000-000000000002") }
        println("sent: $sent")
        assertEquals("51000000-0000-4000-8000-000000000001", sent.get("FieldId").asString)
        assertTrue("$sent", sent.get("QrCodes").toString().contains("QR-FITAN-1"))
    }
}
