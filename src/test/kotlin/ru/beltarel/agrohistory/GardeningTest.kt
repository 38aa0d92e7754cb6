package ru.beltarel.agrohistory

import androidx.recyclerview.widget.RecyclerView
import org.junit.After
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
        cardAction(card, str(R.string.gardening_field_card_rows))
        waitFragment<GardeningRowListFragment>(main)
        waitFor { shows(main, "Ряд 12") }
        assertTrue(shows(main, "Ряд 12"))
    }
}
