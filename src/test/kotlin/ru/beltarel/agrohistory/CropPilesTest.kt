/*
 * Drives the crop pile screens under Robolectric against a server from AppTestBase. Logging in
 * turns on crop pile sync and waits for the background work, so the downloaded piles are in place
 * before any screen is opened. openPile walks from the drawer through the list to the pile's card.
 * Each test then acts through the card's toolbar menu and checks three things: the local row via
 * AppDb's DAO, the last toast, and the record in the server's croppiles collection.
 * AppTestBase.finish runs after every test.
 */
package ru.beltarel.agrohistory

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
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

/** The crop pile list (nav_crop_piles), a pile's card: view, edit (saved and sent), add (saved and sent; refused without a field). */
@RunWith(RobolectricTestRunner::class)
class CropPilesTest {
    /**
     * The pile the list shows as "Поле 1 у дороги/1"; this id keys both its local row and its
     * server record, so edits can be checked on each side.
     */
    private val pile = "90000000-0000-4000-8000-000000000001"
    /**
     * The field id a new pile is expected to carry when the reported device position lies inside
     * field 1.
     */
    private val field1 = "50000000-0000-4000-8000-000000000001"

    @After
    fun after() = AppTestBase.finish()


    /** Logs in with the settings' switch "sync crop piles" on (piles are downloaded only then). */
    private fun login(user: String = "agronom", password: String = "agro123") =
        Screens.login(user, password, switches = listOf("do_sync_crop_piles")).also { Screens.waitWorkDone() }

    /**
     * Returns the card only after it shows the pile's text "Бурт у края поля", so callers act on a
     * loaded pile rather than on an empty card.
     */
    private fun openPile(main: MainActivity): CropPileFragment {
        nav(main, R.id.nav_crop_piles)
        waitFragment<CropPileListFragment>(main)
        // The list fills after the screen opens, so the row's text is waited for first; tapText
        // only finds rows that are already drawn.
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
        // Delete asks for confirmation, and only the dialog's positive button goes on with it.
        menu(main, str(R.string.delete))
        (AppTestBase.dialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        // The card returns to the list after the confirm; waiting until the list is resumed keeps
        // the checks below from running while the card is still on top.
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
        // Edit reopens the same fragment type, so the wait also requires the note field's label to
        // be shown before typing.
        menu(main, str(R.string.edit))
        waitFor { fragment(main) is CropPileFragment && fragment(main)!!.isResumed && Screens.shows(main, str(R.string.note)) }
        Screens.typeInto(main, str(R.string.note), "Бурт укрыт")
        menu(main, str(R.string.done))
        // The local save is awaited first and the toast is checked next. The server's Comment gets
        // its own wait because the upload runs later.
        waitFor { AppDb.getInstance().DAO().loadCropPile(pile)?.comment == "Бурт укрыт" }
        assertEquals(str(R.string.crop_pile_saved), Screens.lastToast())
        waitFor { s.server.farm.get(s.server.farm.collection("croppiles"), pile)?.get("Comment")?.asString == "Бурт укрыт" }
    }

    @Test
    fun anEditedPilePlacedOnTheMapIsSavedAndSentWithoutTheOldGpsAccuracy() {
        val s = login()
        val main = s.main
        openPile(main)
        menu(main, str(R.string.edit))
        waitFor { fragment(main) is CropPileFragment && fragment(main)!!.isResumed && Screens.shows(main, str(R.string.note)) }
        // the point the map's location pick hands back
        (fragment(main) as CropPileFragment).vm.manualLocation = ru.beltarel.agrohistory.obj.GeoCoord(50.6055, 36.6075)
        menu(main, str(R.string.done))
        waitFor { AppDb.getInstance().DAO().loadCropPile(pile)?.coordinates?.firstOrNull()?.latitude == 50.6055 }
        // After a manual location the saved accuracy is -1, both locally and on the server, rather
        // than the accuracy the pile had before.
        assertEquals(-1, AppDb.getInstance().DAO().loadCropPile(pile)!!.locationAccuracy)
        // Coordinates arrive as a JSON array of points, so its text is searched for the latitude.
        waitFor { s.server.farm.get(s.server.farm.collection("croppiles"), pile)?.get("Coordinates")?.toString()?.contains("50.6055") == true }
        assertEquals(-1, s.server.farm.get(s.server.farm.collection("croppiles"), pile)!!.get("LocationAccuracy").asInt)
    }

    @Test
    fun aNewPileIsRefusedWithoutAField() {
        val main = login().main
        nav(main, R.id.nav_crop_piles)
        waitFragment<CropPileListFragment>(main)
        Screens.tapDescription(main, "")
        waitFragment<CropPileFragment>(main)
        // With no field chosen, saving must show crop_pile_field_needed at once and leave the card
        // on screen.
        menu(main, str(R.string.done))
        assertEquals(str(R.string.crop_pile_field_needed), Screens.lastToast())
        assertTrue(fragment(main) is CropPileFragment)
    }

    @Test
    fun aNewPileAtTheDevicesLocationIsSavedAndSent() {
        val s = login()
        val main = s.main
        nav(main, R.id.nav_crop_piles)
        waitFragment<CropPileListFragment>(main)
        Screens.tapDescription(main, "")
        val card = waitFragment<CropPileFragment>(main)
        // the location service reports the device inside field 1: the field is detected
        val here = android.location.Location("gps").apply { latitude = 50.605; longitude = 36.6075; accuracy = 4f }
        // The location callback is fed one fix by hand; the card finds the field holding that
        // point and shows its name without any manual choice.
        card.vm.locationCallback!!.onLocationResult(com.google.android.gms.location.LocationResult.create(listOf(here)))
        waitFor { shows(main, "Поле 1 у дороги") }
        // not a draft: its sizes and expiration type are required
        val draft = Screens.views(card.requireView()).filterIsInstance<androidx.compose.ui.node.RootForTest>().flatMap { Screens.semantics(it) }
            .first { it.config.getOrNull(SemanticsProperties.ToggleableState) != null }
        // The first Compose node with a toggleable state is the draft switch; invoking its click
        // turns draft off, which makes the later fields required.
        draft.config[SemanticsActions.OnClick].action!!.invoke()
        menu(main, str(R.string.done))
        // A refused save reports only the first missing thing. With no sizes the message is about
        // size, even though the expiration type is also empty.
        assertEquals(str(R.string.crop_pile_size_needed), Screens.lastToast())
        Screens.typeInto(main, str(R.string.length_m), "12")
        Screens.typeInto(main, str(R.string.width_m), "5")
        Screens.typeInto(main, str(R.string.height_m), "3")
        menu(main, str(R.string.done))
        assertEquals(str(R.string.crop_pile_expiration_type_needed), Screens.lastToast())
        // what the expiration type's dropdown item sets (its Compose popup menu does not run under Robolectric here)
        card.vm.expirationType = 1
        // The id is read before saving because a successful save closes the card.
        val id = card.vm.cropPile.id
        menu(main, str(R.string.done))
        waitFor { AppDb.getInstance().DAO().loadCropPile(id) != null }
        val saved = AppDb.getInstance().DAO().loadCropPile(id)!!
        // Compares as one list so a single assert reports every mismatch: field id, sizes 12/5/3
        // parsed as doubles, expiration type 1 and isDraft false.
        assertEquals(listOf(field1, 12.0, 5.0, 3.0, 1, false), listOf(saved.cropFieldId, saved.length, saved.width, saved.height, saved.expirationType, saved.isDraft))
        assertEquals(50.605, saved.coordinates!![0].latitude, 1e-9)
        assertEquals(str(R.string.crop_pile_saved), Screens.lastToast())
        waitFor { fragment(main) is CropPileListFragment }
        waitFor { s.server.farm.get(s.server.farm.collection("croppiles"), id)?.get("CropFieldId")?.asString == field1 }
    }

    @Test
    fun aViewerCannotEditAPile() {
        val main = login("viewer", "view123").main
        openPile(main)
        // For the viewer login, menuItem is expected to find no Edit item at all.
        assertNull(menuItem(main, str(R.string.edit)))
    }

    /** A second pile (on field 2) on the stand-in: the list shows both; its field filter leaves the chosen field's. */
    @Test
    fun theListsFieldFilterShowsOnlyTheChosenFieldsPiles() {
        // This test starts the server itself so it can add a second pile before logging in; the
        // first sync then downloads both piles.
        val server = AppTestBase.startServer()
        val piles = server.farm.collection("croppiles")
        // Copies the existing pile and changes its Id, its CropFieldId and its first coordinate's
        // Id, so the copy is a distinct pile with its own point on field 2.
        server.farm.put(piles, server.farm.get(piles, pile)!!.apply {
            addProperty("Id", "90000000-0000-4000-8000-000000000002")
            addProperty("CropFieldId", "50000000-0000-4000-8000-000000000002")
            getAsJsonArray("Coordinates")[0].asJsonObject.addProperty("Id", "90100000-0000-4000-8000-000000000002")
        })
        val main = Screens.login(server = server, switches = listOf("do_sync_crop_piles")).also { Screens.waitWorkDone() }.main
        nav(main, R.id.nav_crop_piles)
        waitFragment<CropPileListFragment>(main)
        waitFor { shows(main, "Поле 1 у дороги/1") && shows(main, "Поле 2 за лесополосой/1") }
        menu(main, str(R.string.filters))
        // A lambda, so the lookup runs again on each call: the spinner only exists after the
        // filters panel opens, and it is told apart from other SearchableSpinners by its adapter
        // class.
        val fields = { Screens.views(main.window.decorView).filterIsInstance<gr.caltalor.michaelprimez.searchablespinner.SearchableSpinner>()
            .firstOrNull { it.adapter is ru.beltarel.agrohistory.commons.adapters.CropfieldFilterSpinnerAdapter } }
        waitFor { fields() != null }
        Screens.check(fields()!!, "Поле 2 за лесополосой")
        // Both conditions are awaited together: field 2's pile stays listed and field 1's
        // disappears.
        waitFor { shows(main, "Поле 2 за лесополосой/1") && !shows(main, "Поле 1 у дороги/1") }
    }
}
