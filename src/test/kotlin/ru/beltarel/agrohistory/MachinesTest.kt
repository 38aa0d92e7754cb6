/*
 * Robolectric tests of the machines list and card and of the cadastre list, each reached from the
 * navigation drawer. Every test logs in through Screens.login, opens a drawer item with nav, then
 * waits with waitFragment and waitFor, because lists and fragments load asynchronously. Assertions
 * read the text on screen, the fragment being shown, and the last toast. tearDown calls
 * AppTestBase.finish after each test.
 */
package ru.beltarel.agrohistory

import android.widget.ListView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.beltarel.agrohistory.Screens.fragment
import ru.beltarel.agrohistory.Screens.nav
import ru.beltarel.agrohistory.Screens.shows
import ru.beltarel.agrohistory.Screens.str
import ru.beltarel.agrohistory.Screens.waitFor
import ru.beltarel.agrohistory.Screens.waitFragment
import ru.beltarel.agrohistory.frg.cadaster.CadasterListFragment
import ru.beltarel.agrohistory.frg.machine.MachineCardFragment
import ru.beltarel.agrohistory.frg.machine.MachineListFragment

/** Machines (nav_machines): the list, a machine's card, the track needing a selection; cadastres (nav_cadasters). */
@RunWith(RobolectricTestRunner::class)
class MachinesTest {
    @After
    fun tearDown() = AppTestBase.finish()

    @Test
    fun theMachineListOpensAMachinesCard() {
        val main = Screens.login().main
        nav(main, R.id.nav_machines)
        val list = waitFragment<MachineListFragment>(main)
        val lv = list.requireView().findViewById<ListView>(R.id.lvMachinesList)
        // The adapter can still be null while the fragment loads, so a missing adapter counts as 0
        // rows.
        waitFor { (lv.adapter?.count ?: 0) == 2 }
        assertTrue(shows(main, "МТЗ-82"))
        assertTrue(shows(main, "Акрос 595"))

        // the track of nothing selected is refused
        list.requireView().findViewById<android.view.View>(R.id.fabMachineTrackShow).performClick()
        // Lets the main looper run for 300 ms so the refusal toast is posted before lastToast
        // reads it.
        Screens.settle(300)
        assertEquals(str(R.string.select_machine_first), Screens.lastToast())

        // Builds row 0's view and clicks it. The test does not depend on row order, so the card's
        // check accepts either machine.
        lv.adapter.getView(0, null, lv).performClick()
        waitFragment<MachineCardFragment>(main)
        waitFor { shows(main, "Акрос 595") || shows(main, "МТЗ-82") }
    }

    @Test
    fun theCadastreListShowsTheSeededCadastres() {
        // the settings' switches "sync cadastres" and "show cadastres", turned on before this login
        AgrohistoryApp.prefs.edit().putBoolean("do_sync_cadaster", true).putBoolean("is_show_cadaster", true).commit()
        // The preferences are committed before login so that the drawer shows the cadastres item
        // checked just below.
        val main = Screens.login().main
        assertTrue(main.findViewById<com.google.android.material.navigation.NavigationView>(R.id.nav_view)
            .menu.findItem(R.id.nav_cadasters).isVisible)
        nav(main, R.id.nav_cadasters)
        waitFragment<CadasterListFragment>(main)
        waitFor { shows(main, "31:15:0000000:101") }
        assertTrue(fragment(main) is CadasterListFragment)
    }
}
