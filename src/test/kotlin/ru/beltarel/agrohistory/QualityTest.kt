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

/** Quality evaluations from the drawer (issue 9), against the stand-in's data. */
@RunWith(RobolectricTestRunner::class)
class QualityTest {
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
        Screens.menu(main, str(R.string.done))
        assertEquals(str(R.string.qe_agroper_not_selected), Screens.lastToast())
    }

    @Test
    fun syncedEvaluationOpensReadOnlyWithItsCriteria() {
        val server = AppTestBase.startServer()
        server.farm.put(server.farm.collection("workquality/inspections"), com.google.gson.JsonParser.parseString("""{
            "Id": "94000000-0000-4000-8000-000000000001", "InspectorId": "20000000-0000-4000-8000-000000000001",
            "InspectionDate": "${java.time.LocalDate.now()}T00:10:00", "OperationId": "60000000-0000-4000-8000-000000000001",
            "Criteria": [{"CriterionId": "91000000-0000-4000-8000-000000000001", "Value": "5"},
                         {"CriterionId": "91000000-0000-4000-8000-000000000002", "Value": "4.5"}],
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
        Screens.waitFor { Screens.views(qe.requireView()).count { it.id == R.id.etCriterionValue } == 2 }
        val values = Screens.views(qe.requireView()).filterIsInstance<android.widget.EditText>()
        assertEquals(listOf("5", "4.5"), values.filter { it.id == R.id.etCriterionValue }.map { it.text.toString().replace(',', '.') })
        val comment = values.single { it.id == R.id.edtQeComment }
        assertEquals("Проверено", comment.text.toString())
        // read-only: no input and no save
        assertEquals(listOf(false, false, false), (values.filter { it.id == R.id.etCriterionValue } + comment).map { it.isEnabled })
        assertEquals(null, Screens.menuItem(main, str(R.string.done)))
    }
}
