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
}
