/*
 * Robolectric tests that drive the phyto-analysis task screens through the Screens helpers and
 * check both the app's database and the test server's farm collections. Each test logs in with
 * phyto-analysis sync switched on, opens a screen and waits on it with waitFragment, waitFor and
 * settle before acting. Server-side checks wait for sync with long timeouts. The task id, the task
 * title, the performer and the field names and ids asserted here are those the server's data
 * already holds.
 */
package ru.beltarel.agrohistory

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.beltarel.agrohistory.Screens.nav
import ru.beltarel.agrohistory.Screens.str
import ru.beltarel.agrohistory.frg.fitoanalyze.FitAnAddFragment
import ru.beltarel.agrohistory.Screens.settle
import ru.beltarel.agrohistory.Screens.waitFor
import ru.beltarel.agrohistory.Screens.waitFragment
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.frg.fitoanalyze.task.FitanTaskAddFragment
import ru.beltarel.agrohistory.frg.fitoanalyze.task.FitanTaskFragment
import ru.beltarel.agrohistory.frg.fitoanalyze.task.FitanTaskListFragment

/** Phyto-analysis tasks from the drawer, against the stand-in's data. */
@RunWith(RobolectricTestRunner::class)
class TasksTest {
    /**
     * Runs after every test, so that each test starts from a fresh app.
     */
    @After
    fun tearDown() = AppTestBase.finish()

    /** Logs in with "receive phyto-analyses" switched on in the settings (off by default: nothing is downloaded). */
    private fun login() = Screens.login(switches = listOf(AgrohistoryApp.Settings.DO_SYNC_FITAN))

    /**
     * The task the server already holds: the list row, the card's title and the push message all
     * refer to it.
     */
    private val taskId = "75000000-0000-4000-8000-000000000001"

    @Test
    fun taskListShowsMyTaskItsCardStartsItAndAnAnalysisForItClosesIt() {
        val s = login()
        val main = s.main
        nav(main, R.id.nav_my_tasks)
        val list = waitFragment<FitanTaskListFragment>(main)
        val rv = list.requireView().findViewById<RecyclerView>(R.id.rvFitanTasks)
        // the range as the date dialog sets it: from the start of the year
        androidx.lifecycle.ViewModelProvider(list)[FitanTaskListFragment.FitanTaskListFragmentViewModel::class.java].startDate =
            java.time.LocalDate.now().withDayOfYear(1).atStartOfDay(java.time.ZoneId.systemDefault())
        // Reloads after the start date is set, so that the query uses the widened range.
        list.reloadData()
        // Waits first for the adapter to have rows, then for the RecyclerView to lay out a child
        // that can be clicked.
        waitFor { (rv.adapter?.itemCount ?: 0) > 0 }
        waitFor { rv.childCount > 0 }
        rv.getChildAt(0).performClick()
        val card = waitFragment<FitanTaskFragment>(main)
        settle()
        assertTrue(Screens.shows(main, "Осмотреть подсолнечник"))
        card.requireView().findViewById<View>(R.id.fabStartTask).performClick()
        settle()
        // Confirms the dialog that starting the task opens.
        Screens.positive()
        // Status 1 (started) is written locally at once; the server only gets it through sync,
        // hence the 120 s wait below.
        assertEquals(1, AppDb.getInstance().DAO().loadFitanTask(taskId)!!.getStatus())
        val coll = s.server.farm.collection("inspectiontasks/v2")
        waitFor(120_000) { s.server.farm.get(coll, taskId)!!.get("Status").asInt == 1 }
        // a running task: a phyto-analysis is created for it, which closes the task
        card.requireView().findViewById<View>(R.id.fabCreateFitan).performClick()
        val add = waitFragment<FitAnAddFragment>(main)
        settle()
        val params = add.requireView().findViewById<RecyclerView>(R.id.fitanParamsList)
        // Measures and lays the list out at a fixed 1080×4000, so that its parameter rows exist as
        // views that can be edited.
        params.measure(0, 0); params.layout(0, 0, 1080, 4000)
        settle()
        // Only the first parameter field is filled, with 120.
        Screens.views(params).filterIsInstance<android.widget.EditText>().first().setText("120")
        Screens.menu(main, str(R.string.done))
        // Confirms up to three dialogs that may follow saving; dialog() gives null when none is
        // open.
        repeat(3) { AppTestBase.dialog()?.let { Screens.positive() } }
        // Status 2 is what the created analysis should set, per the comment above.
        waitFor(120_000) { s.server.farm.get(coll, taskId)!!.get("Status").asInt == 2 }
        val fitans = s.server.farm.all(s.server.farm.collection("inspections/v2"))
        // TaskId may be missing or JSON null on other analyses, which takeIf skips.
        assertTrue("$fitans", fitans.any { it.get("TaskId")?.takeIf { t -> !t.isJsonNull }?.asString == taskId })
    }

    @Test
    fun aPushMessageAboutATaskOpensItsCard() {
        val main = login().main
        // the notification's tap starts the login screen with the message (AgrohistoryFirebaseMessagingService)
        AppTestBase.start(android.content.Intent(main, LoginActivity::class.java)
            .setAction(AgrohistoryFirebaseMessagingService.ACTION_START_FROM_NOTIFICATION)
            .putExtra("messageType", 3).putExtra("entityId", taskId))
        // A new MainActivity instance, not the logged-in one, must open with the task's card.
        waitFor(60_000) { (AppTestBase.current as? MainActivity)?.let { it !== main && Screens.fragment(it) is FitanTaskFragment } == true }
        waitFor { Screens.shows(AppTestBase.current as MainActivity, "Осмотреть подсолнечник") }
    }

    @Test
    fun newTaskIsRefusedWithoutPerformersThenSavedAndSent() {
        val s = login()
        val main = s.main
        nav(main, R.id.nav_my_tasks)
        val list = waitFragment<FitanTaskListFragment>(main)
        list.requireView().findViewById<View>(R.id.fabAddTask).performClick()
        val add = waitFragment<FitanTaskAddFragment>(main)
        settle()
        // Saving with no performer chosen must be refused with a toast and no navigation.
        Screens.menu(main, str(R.string.done))
        assertEquals(str(R.string.fitan_task_need_select_performers), Screens.lastToast())
        val v = add.requireView()
        Screens.check(v.findViewById(R.id.spnTaskPerformer), "Смирнова")
        Screens.check(v.findViewById(R.id.spinTaskFields), "Поле 1")
        Screens.pick(v.findViewById(R.id.spinTaskTemplate), "Осмотр посевов")
        v.findViewById<android.widget.EditText>(R.id.edtTaskDescription).setText("Проверить всходы")
        Screens.menu(main, str(R.string.done))
        waitFragment<FitanTaskListFragment>(main)
        // Leaves out the task the server already held, so that only the new one is counted.
        val sent = { s.server.farm.all(s.server.farm.collection("inspectiontasks/v2")).filter { it.get("Id").asString != taskId } }
        waitFor(120_000) { sent().size == 1 }
        val task = sent().single()
        assertEquals("Проверить всходы", task.get("Description").asString)
        // The ids the server's data gives the performer "Смирнова" and the field "Поле 1" chosen
        // above.
        assertEquals("20000000-0000-4000-8000-000000000002", task.get("PerformingUser").asString)
        assertEquals("51000000-0000-4000-8000-000000000001", task.get("FieldId").asString)
    }
}
