package ru.beltarel.agrohistory

import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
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
    @After
    fun tearDown() = AppTestBase.finish()

    @Test
    fun theSectionListOpensASectionsCardAndItsRows() {
        AgrohistoryApp.prefs.edit().putBoolean("gardening", true).commit()
        val main = Screens.login().main
        nav(main, R.id.nav_sections_list)
        val list = waitFragment<GardeningSectionListFragment>(main)
        waitFor { shows(main, "Квартал 7") }
        val rv = list.requireView().findViewById<RecyclerView>(R.id.lvGardeningSections)
        rv.getChildAt(0).performClick()
        val card = waitFragment<CropfieldCardFragment>(main)
        waitFor { card.view?.findViewById<android.widget.ListView>(R.id.lvCropfieldActions)?.adapter?.isEmpty == false }
        // the section's parameters, each with its title and value, and no crop rows
        val info = card.binding.cropfieldInfo
        val rows = Screens.views(info.root).filter { it.id == R.id.tvValueLayoutTitle && it.isShown }.map { it.parent as android.view.View }
        assertEquals(10, rows.size)
        for (r in rows) assertTrue(Screens.views(r).filterIsInstance<android.widget.TextView>().take(2).all { it.text.isNotBlank() })
        assertTrue(!info.gridCrop.isShown)
        assertEquals(listOf(str(R.string.yes), "20", "1", "250"), listOf(info.layoutAntiHailMesh, info.layoutFactSquare,
            info.layoutRowsCount, info.layoutTreeHolesCount).map { it.tvValueLayoutValue.text.toString() })
        cardAction(card, str(R.string.gardening_field_card_rows))
        waitFragment<GardeningRowListFragment>(main)
        waitFor { shows(main, "Ряд 12") }
        assertTrue(shows(main, "Ряд 12"))
    }
}
