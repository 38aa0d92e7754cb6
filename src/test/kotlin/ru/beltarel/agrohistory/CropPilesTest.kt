package ru.beltarel.agrohistory

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.beltarel.agrohistory.Screens.fragment
import ru.beltarel.agrohistory.Screens.menu
import ru.beltarel.agrohistory.Screens.menuItem
import ru.beltarel.agrohistory.Screens.nav
import ru.beltarel.agrohistory.Screens.shows
import ru.beltarel.agrohistory.Screens.str
import ru.beltarel.agrohistory.Screens.waitFor
import ru.beltarel.agrohistory.Screens.waitFragment
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.frg.croppile.CropPileFragment
import ru.beltarel.agrohistory.frg.croppile.CropPileListFragment

/** The crop pile list (nav_crop_piles), a pile's card: view, edit (saved and sent), add refused without a field. */
@RunWith(RobolectricTestRunner::class)
class CropPilesTest {
    private val pile = "90000000-0000-4000-8000-000000000001"

    @After
    fun after() = AppTestBase.finish()


    /** Logs in with the settings' switch "sync crop piles" on (piles are downloaded only then). */
    private fun login(user: String = "agronom", password: String = "agro123") =
        Screens.login(user, password, switches = listOf("do_sync_crop_piles")).also { Screens.waitWorkDone() }

    private fun openPile(main: MainActivity): CropPileFragment {
        nav(main, R.id.nav_crop_piles)
        waitFragment<CropPileListFragment>(main)
        waitFor { shows(main, "Поле 1 у дороги/1") }
        Screens.tapText(main, "Поле 1 у дороги/1")
        val card = waitFragment<CropPileFragment>(main)
        waitFor { shows(main, "Бурт у края поля") }
        return card
    }

    @Test
    fun aPileOpensFromTheListAndIsDeleted() {
        val main = login().main
        openPile(main)
        menu(main, str(R.string.delete))
        (AppTestBase.dialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { fragment(main) is CropPileListFragment && fragment(main)!!.isResumed }
        // marked for deletion (sent with the next sync) and gone from the list
        assertTrue(AppDb.getInstance().DAO().loadCropPile(pile)!!.syncStatus and 4 != 0)
        waitFor { shows(main, str(R.string.no_crop_piles)) }
    }

    @Test
    fun editingAPileSavesAndSendsIt() {
        val s = login()
        val main = s.main
        openPile(main)
        menu(main, str(R.string.edit))
        waitFor { fragment(main) is CropPileFragment && fragment(main)!!.isResumed && Screens.shows(main, str(R.string.note)) }
        Screens.typeInto(main, str(R.string.note), "Бурт укрыт")
        menu(main, str(R.string.done))
        waitFor { AppDb.getInstance().DAO().loadCropPile(pile)?.comment == "Бурт укрыт" }
        assertEquals(str(R.string.crop_pile_saved), Screens.lastToast())
        waitFor { s.server.farm.get(s.server.farm.collection("croppiles"), pile)?.get("Comment")?.asString == "Бурт укрыт" }
    }

    @Test
    fun aNewPileIsRefusedWithoutAField() {
        val main = login().main
        nav(main, R.id.nav_crop_piles)
        waitFragment<CropPileListFragment>(main)
        Screens.tapDescription(main, "")
        waitFragment<CropPileFragment>(main)
        menu(main, str(R.string.done))
        assertEquals(str(R.string.crop_pile_field_needed), Screens.lastToast())
        assertTrue(fragment(main) is CropPileFragment)
    }

    @Test
    fun aViewerCannotEditAPile() {
        val main = login("viewer", "view123").main
        openPile(main)
        assertNull(menuItem(main, str(R.string.edit)))
    }
}
