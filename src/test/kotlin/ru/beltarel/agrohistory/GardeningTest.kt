/*
 * Robolectric UI tests for gardening mode, which is switched on by writing the "gardening"
 * preference before login. The first test opens the sections list, clicks its first row into
 * CropfieldCardFragment, checks the shown parameter rows and four of their values, then follows a
 * card action to the rows list. The second seeds crop, variety, tree and extra section records
 * into the server's farm data and syncs. It then narrows the section list with the first
 * searchable spinner of its filter panel, merges a server-side change into a section, syncs again
 * and checks the list size. Each test ends with AppTestBase.finish in tearDown.
 */
package ru.beltarel.agrohistory

import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.beltarel.agrohistory.AppTestBase.count
import ru.beltarel.agrohistory.Screens.cardAction
import ru.beltarel.agrohistory.Screens.nav
import ru.beltarel.agrohistory.Screens.shows
import ru.beltarel.agrohistory.Screens.str
import ru.beltarel.agrohistory.Screens.waitFor
import ru.beltarel.agrohistory.Screens.waitFragment
import ru.beltarel.agrohistory.frg.cropfield.CropfieldCardFragment
import ru.beltarel.agrohistory.frg.gardening.GardeningRowListFragment
import ru.beltarel.agrohistory.frg.gardening.GardeningSectionListFragment

/** Gardening (the farm type switched to gardening): the sections list (nav_sections_list), a section's card, its rows. */
@RunWith(RobolectricTestRunner::class)
class GardeningTest {
    /**
     * JUnit calls this after each test, whether the test passed or failed.
     */
    @After
    fun tearDown() = AppTestBase.finish()

    @Test
    fun theSectionListOpensASectionsCardAndItsRows() {
        // commit() writes the flag synchronously before login, so the main screen that
        // Screens.login builds already reads gardening as true.
        AgrohistoryApp.prefs.edit().putBoolean("gardening", true).commit()
        val main = Screens.login().main
        nav(main, R.id.nav_sections_list)
        // waitFragment only guarantees the fragment is shown; the following waitFor holds the test
        // until the section's text is on screen, so getChildAt(0) below has a laid-out row to
        // click.
        val list = waitFragment<GardeningSectionListFragment>(main)
        waitFor { shows(main, "Квартал 7") }
        val rv = list.requireView().findViewById<RecyclerView>(R.id.lvGardeningSections)
        rv.getChildAt(0).performClick()
        val card = waitFragment<CropfieldCardFragment>(main)
        // A non-empty actions list is taken as the sign that the card has loaded its section
        // before its info views are read.
        waitFor { card.view?.findViewById<android.widget.ListView>(R.id.lvCropfieldActions)?.adapter?.isEmpty == false }
        // the section's parameters, each with its title and value, and no crop rows
        val info = card.binding.cropfieldInfo
        // Each visible title view's parent counts as one parameter row; hidden titles are dropped,
        // so only shown parameters count toward the expected 10.
        val rows = Screens.views(info.root).filter { it.id == R.id.tvValueLayoutTitle && it.isShown }.map { it.parent as android.view.View }
        assertEquals(10, rows.size)
        // take(2) takes the first two TextViews of each row, its title and its value, and requires
        // both to be non-blank.
        for (r in rows) assertTrue(Screens.views(r).filterIsInstance<android.widget.TextView>().take(2).all { it.text.isNotBlank() })
        assertTrue(!info.gridCrop.isShown)
        // Four named parameters are compared in order, and the first one is the localized yes
        // string rather than a literal.
        assertEquals(listOf(str(R.string.yes), "20", "1", "250"), listOf(info.layoutAntiHailMesh, info.layoutFactSquare,
            info.layoutRowsCount, info.layoutTreeHolesCount).map { it.tvValueLayoutValue.text.toString() })
        // cardAction finds the card's action by its label text; that label leads to
        // GardeningRowListFragment.
        cardAction(card, str(R.string.gardening_field_card_rows))
        waitFragment<GardeningRowListFragment>(main)
        waitFor { shows(main, "Ряд 12") }
        assertTrue(shows(main, "Ряд 12"))
    }

    /**
     * A section listed under the variety filter (its trees' variety) stays listed after a sync that brought a change of
     * that section. The stand-in gives the trees only for a chosen layer, so "Отделение №1" is picked first.
     */
    @Test
    fun aSectionChangedOnTheServerStaysUnderItsVarietyFilterAfterTheSync() {
        AgrohistoryApp.prefs.edit().putBoolean("gardening", true).commit()
        val server = AppTestBase.startServer()
        val farm = server.farm
        // Local helper that parses a JSON literal and stores it in the named farm collection, so
        // the next sync can deliver it.
        fun add(coll: String, json: String) = farm.put(farm.collection(coll), com.google.gson.JsonParser.parseString(json).asJsonObject)
        add("gardening/crops", """{"Id": "a4000000-0000-4000-8000-000000000001", "Name": "Яблоня", "Stages": [], "IsDeleted": false}""")
        add("gardening/varieties", """{"Id": "a5000000-0000-4000-8000-000000000001", "Name": "Гала", "CropId": "a4000000-0000-4000-8000-000000000001",
            "CropName": "Яблоня", "StyleId": "41000000-0000-4000-8000-000000000001", "FruitWeightKgAvg": 0.2, "IsDeleted": false}""")
        // VarietyId links this tree to the Гала variety, which is how its section becomes
        // selectable under that variety in the filter below.
        add("gardening/trees", """{"Id": "a6000000-0000-4000-8000-000000000001", "LayerId": "30000000-0000-4000-8000-000000000001",
            "TreeRowId": "a2000000-0000-4000-8000-000000000001", "TreeHoleNumber": "1", "CropId": "a4000000-0000-4000-8000-000000000001",
            "VarietyId": "a5000000-0000-4000-8000-000000000001", "VarietyStyleId": "41000000-0000-4000-8000-000000000001",
            "PlantingDate": "2020-04-01T00:00:00", "UprootingDate": null, "IsDeleted": false}""")
        // a second section, without trees: the filter lists its "not used" variety beside "Гала"
        val sections = farm.collection("gardening/treesections")
        // The first section is copied under a new Id and Number, so the list holds two sections
        // before filtering; the !! fails the test at once if the first section is absent.
        farm.put(sections, farm.get(sections, "a1000000-0000-4000-8000-000000000001")!!.apply {
            addProperty("Id", "a1000000-0000-4000-8000-000000000002")
            addProperty("Number", "Квартал 8")
        })
        val main = Screens.login(server = server).main
        // Local helper: it waits for background work, taps sync, polls with a 120_000 timeout
        // until no sync runs and done() holds, then waits for work again so later steps see the
        // finished state.
        fun sync(done: () -> Boolean) {
            Screens.waitWorkDone()
            main.findViewById<android.view.View>(R.id.floatButtonSync).performClick()
            waitFor(120_000) { !AppTestBase.syncRunning() && done() }
            Screens.waitWorkDone()
        }
        nav(main, R.id.nav_settings)
        // The layer is chosen before the first sync, whose wait condition needs exactly one
        // gardening_tree row locally.
        Screens.pick(waitFragment<ru.beltarel.agrohistory.SettingsFragment>(main).requireView().findViewById(R.id.spinLayer), "Отделение №1")
        sync { count("gardening_tree") == 1 }
        nav(main, R.id.nav_sections_list)
        val list = waitFragment<GardeningSectionListFragment>(main)
        val rv = list.requireView().findViewById<RecyclerView>(R.id.lvGardeningSections)
        // Both sections, the original and the copy, must be listed first, so the later drop to one
        // item shows that the filter acted.
        waitFor { rv.adapter?.itemCount == 2 }
        Screens.menu(main, str(R.string.filters))
        val panel = list.requireView().findViewById<android.view.ViewGroup>(R.id.sectionsListFiltersLayout)
        waitFor { Screens.views(panel).any { it is gr.caltalor.michaelprimez.searchablespinner.SearchableSpinner } }
        // revealEdit on the first searchable spinner in the panel opens its choice dialog, and
        // settle lets that dialog appear before its ListView is read.
        Screens.views(panel).filterIsInstance<gr.caltalor.michaelprimez.searchablespinner.SearchableSpinner>().first().revealEdit()
        Screens.settle()
        val rows = Screens.find<android.widget.ListView>(AppTestBase.dialog()!!.window!!.decorView)!!
        // The item is found by its searchable string rather than by a fixed position, because the
        // list also holds the copy's variety.
        val pos = (0 until rows.adapter.count).first { (rows.adapter.getItem(it) as ru.beltarel.agrohistory.commons.SearchableSpinnerAdapter.SearchableSpinnerItem<*>).searchableString == "Гала" }
        // getView builds the row view for that position, clicking its CheckBox marks Гала, and
        // positive confirms the dialog.
        Screens.find<android.widget.CheckBox>(rows.adapter.getView(pos, null, rows))!!.performClick()
        Screens.positive()
        // Once filtered, only the section that has the Гала tree remains.
        waitFor { rv.adapter?.itemCount == 1 && shows(main, "Квартал 7") }
        // the office changes the section's rootstock; the next sync brings it
        farm.merge(sections, "a1000000-0000-4000-8000-000000000001",
            com.google.gson.JsonObject().apply { addProperty("RootstockType", "М26") })
        // The wait ends only when the merged rootstock value is stored locally, which shows that
        // the second sync applied the server change.
        sync { count("gardening_section", "rootstock_type = 'М26'") == 1 }
        // settle(2000) gives the list time to refresh after the sync; the count must still be 1
        // afterwards.
        Screens.settle(2000)
        assertEquals(1, rv.adapter?.itemCount)
    }
}
