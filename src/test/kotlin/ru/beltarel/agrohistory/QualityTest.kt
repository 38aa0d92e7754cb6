/*
 * Drives the quality evaluation screens under Robolectric; each test logs in through Screens,
 * opens the evaluation list from the drawer and waits for a fragment to be resumed before touching
 * its views. One test checks that the add form refuses to save without an operation. One fills the
 * form, attaches four gallery photos and checks the saved rows. One seeds an inspection on the
 * server before login and checks that it opens read-only. Database checks go through count, which
 * reads the first column of the first result row.
 */
package ru.beltarel.agrohistory

import android.view.View
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.beltarel.agrohistory.Screens.nav
import ru.beltarel.agrohistory.Screens.str
import ru.beltarel.agrohistory.Screens.waitFragment
import ru.beltarel.agrohistory.frg.quality.QualityEvaluationAddFragment
import ru.beltarel.agrohistory.frg.quality.QualityEvaluationListFragment

/** Quality evaluations from the drawer, against the stand-in's data. */
@RunWith(RobolectricTestRunner::class)
class QualityTest {
    /**
     * Runs after every test, including a failed one, so AppTestBase.finish always ends the test's
     * session before the next test starts.
     */
    @After
    fun tearDown() = AppTestBase.finish()

    @Test
    fun listThenAddRefusesWithoutOperation() {
        val main = Screens.login().main
        nav(main, R.id.nav_quality_evaluation)
        val list = waitFragment<QualityEvaluationListFragment>(main)
        assertEquals(str(R.string.quality_evaluation_list_title), main.title.toString())
        list.requireView().findViewById<View>(R.id.fabAddQualityEvaluation).performClick()
        waitFragment<QualityEvaluationAddFragment>(main)
        // Done is tapped with no field or operation chosen, so the only expected result is the
        // toast checked next.
        Screens.menu(main, str(R.string.done))
        assertEquals(str(R.string.qe_agroper_not_selected), Screens.lastToast())
    }

    /**
     * Returns column 0 of the first row, so it serves both count(*) and a single-value select such
     * as evaluation_result; the query must yield a row, and use closes the cursor.
     */
    private fun count(sql: String): Int =
        ru.beltarel.agrohistory.db.AppDb.getInstance().openHelper.readableDatabase.query(sql).use { it.moveToFirst(); it.getInt(0) }

    @Test
    fun addedEvaluationIsSavedWithItsResultAndPhotos() {
        // The switch is set before login because operations are downloaded only when it is on, and
        // the operation spinner needs them.
        val main = Screens.login(switches = listOf("do_sync_agroper")).main
        nav(main, R.id.nav_quality_evaluation)
        waitFragment<QualityEvaluationListFragment>(main).requireView().findViewById<View>(R.id.fabAddQualityEvaluation).performClick()
        val v = waitFragment<QualityEvaluationAddFragment>(main).requireView()
        Screens.pick(v.findViewById(R.id.spnCropfieldSelect), "Поле 1")
        v.findViewById<View>(R.id.tvSelectFieldOk).performClick()
        Screens.settle()
        // Position 1 is the first entry after position 0.
        v.findViewById<android.widget.Spinner>(R.id.spnOperationSelection).setSelection(1)
        // Criterion rows appear only after an operation is chosen, so the test waits for their
        // spinner rather than reading the views at once.
        Screens.waitFor { Screens.views(v).any { it.id == R.id.spnCriterionOptions } }
        Screens.settle()
        Screens.views(v).filterIsInstance<android.widget.EditText>().first { it.id == R.id.etCriterionValue }.setText("5")
        // "Плохо" alone is shown red (not acceptable); "Хорошо" is picked
        val options = Screens.views(v).filterIsInstance<android.widget.Spinner>().first { it.id == R.id.spnCriterionOptions }
        val red = AgrohistoryApp.getColorRes(android.R.color.holo_red_light)
        // Positions start at 1 to skip position 0; three options are expected, and only the third
        // is drawn in holo_red_light.
        assertEquals(listOf(false, false, true), (1 until options.count).map { (options.adapter.getDropDownView(it, null, options) as android.widget.TextView).currentTextColor == red })
        options.setSelection((0 until options.count).first { options.adapter.getItem(it) == "Хорошо" })
        // four photos from the gallery
        val png = java.io.File(main.cacheDir, "qe.png")
        // An 8x8 ARGB PNG in the cache directory is handed back as the gallery choice in every
        // round.
        png.outputStream().use { android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
        repeat(4) {
            v.findViewById<View>(R.id.tvAddPhotos).performClick()
            val popup = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu()
            // The popup's listener is called directly with the gallery item, which starts an
            // activity for a result.
            org.robolectric.Shadows.shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(R.id.mediaActionAddGalleryPhoto))
            Screens.settle(300)
            val shadow = org.robolectric.Shadows.shadowOf(main)
            // The started intent is answered with RESULT_OK and the PNG's file Uri, as a gallery
            // app would.
            shadow.receiveResult(shadow.nextStartedActivityForResult.intent, android.app.Activity.RESULT_OK, android.content.Intent().setData(android.net.Uri.fromFile(png)))
            Screens.settle(300)
        }
        Screens.menu(main, str(R.string.done))
        // The save is waited for until exactly one evaluation row exists, and only then are its
        // result and files read.
        Screens.waitFor { count("select count(*) from quality_evaluation") == 1 }
        assertEquals(ru.beltarel.agrohistory.obj.QualityEvaluation.EVALUATION_RESULT_ACCEPTABLE, count("select evaluation_result from quality_evaluation"))
        // Files are matched to the evaluation by file_owner equal to its id; four rounds give four
        // rows.
        assertEquals(4, count("select count(*) from file f join quality_evaluation q on f.file_owner = q.id"))
    }

    @Test
    fun syncedEvaluationOpensReadOnlyWithItsCriteria() {
        val server = AppTestBase.startServer()
        // The inspection is stored before login so the sync downloads it; its date is today at
        // 00:10, and it has two criteria with values 5 and 2.
        server.farm.put(server.farm.collection("workquality/inspections"), com.google.gson.JsonParser.parseString("""{
            "Id": "94000000-0000-4000-8000-000000000001", "InspectorId": "20000000-0000-4000-8000-000000000001",
            "InspectionDate": "${java.time.LocalDate.now()}T00:10:00", "OperationId": "60000000-0000-4000-8000-000000000001",
            "Criteria": [{"CriterionId": "91000000-0000-4000-8000-000000000001", "Value": "5"},
                         {"CriterionId": "91000000-0000-4000-8000-000000000002", "Value": "2"}],
            "Comment": "Проверено", "Photos": [], "Videos": [], "IsDeleted": false}""").asJsonObject)
        // the settings' switch "sync operations" on: operations and evaluations are downloaded
        ru.beltarel.agrohistory.AgrohistoryApp.prefs.edit().putBoolean("do_sync_agroper", true).commit()
        val main = Screens.login(server = server).main
        nav(main, R.id.nav_quality_evaluation)
        val list = waitFragment<QualityEvaluationListFragment>(main)
        val rv = list.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvQualityEvaluationList)
        Screens.waitFor { rv.childCount == 1 }
        rv.getChildAt(0).performClick()
        val qe = waitFragment<QualityEvaluationAddFragment>(main)
        Screens.waitFor { Screens.views(qe.requireView()).any { it.id == R.id.spnCriterionOptions } }
        val values = Screens.views(qe.requireView()).filterIsInstance<android.widget.EditText>()
        // Only one of the two criteria is typed in, so a single value field holding 5 is expected.
        assertEquals(listOf("5"), values.filter { it.id == R.id.etCriterionValue }.map { it.text.toString() })
        // "Равномерность посева" picks from its options: option 2 shown
        val options = Screens.views(qe.requireView()).filterIsInstance<android.widget.Spinner>().single { it.id == R.id.spnCriterionOptions }
        // Position 0 holds null, so a value of 2 selects "Удовлетворительно".
        assertEquals(listOf(null, "Хорошо", "Удовлетворительно", "Плохо"), (0 until options.count).map { options.adapter.getItem(it) })
        assertEquals("Удовлетворительно", options.selectedItem)
        val comment = values.single { it.id == R.id.edtQeComment }
        assertEquals("Проверено", comment.text.toString())
        // read-only: no input and no save
        assertEquals(listOf(false, false, false), (values.filter { it.id == R.id.etCriterionValue } + comment + options).map { it.isEnabled })
        // A read-only evaluation shows no Done item, so menuItem finds nothing.
        assertEquals(null, Screens.menuItem(main, str(R.string.done)))
    }
}
