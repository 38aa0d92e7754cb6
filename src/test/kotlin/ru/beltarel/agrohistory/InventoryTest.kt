/*
 * Robolectric UI tests for write-offs and consignments; each logs in with Screens.login and drives
 * fragments reached from the drawer, a field card or the QR scanner. Helpers keep the tests short:
 * openList opens the inventory list on a tab with its start date at the beginning of the year,
 * editWriteoff opens the listed write-off in edit mode, ok confirms the showing dialog, popupPick
 * chooses a popup item, and count reads one integer from the local database. Results are checked
 * in two places: local tables through SQL, and the server's farm collections, polled with waitFor
 * until the sent records arrive.
 */
package ru.beltarel.agrohistory

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.beltarel.agrohistory.Screens.fragment
import ru.beltarel.agrohistory.Screens.nav
import ru.beltarel.agrohistory.Screens.settle
import ru.beltarel.agrohistory.Screens.str
import ru.beltarel.agrohistory.Screens.waitFor
import ru.beltarel.agrohistory.Screens.waitFragment
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.frg.inventory.ConsignmentAddFragment
import ru.beltarel.agrohistory.frg.inventory.InventoryListFragment
import ru.beltarel.agrohistory.frg.inventory.QrScannerFragment
import ru.beltarel.agrohistory.frg.inventory.WriteoffAddFragment
import ru.beltarel.agrohistory.frg.inventory.WriteoffListFragment

/** Write-offs and consignments from the drawer, against the stand-in's data. */
@RunWith(RobolectricTestRunner::class)
class InventoryTest {
    @After
    fun tearDown() = AppTestBase.finish()

    /**
     * Runs raw SQL on the app database and returns the first column of the first row; the query
     * must yield at least one row, since getInt is read straight after moveToFirst.
     */
    private fun count(sql: String): Int =
        AppDb.getInstance().openHelper.readableDatabase.query(sql).use { it.moveToFirst(); it.getInt(0) }

    private fun ok() {
        // Presses the positive button of whichever AlertDialog class is showing, AndroidX or
        // framework, and fails the test when neither is.
        when (val d = AppTestBase.dialog()) {
            is androidx.appcompat.app.AlertDialog -> d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
            is android.app.AlertDialog -> d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
            else -> error("no dialog: $d")
        }
        settle()
    }

    /** The inventory list from the drawer, on tab [tab], its dates from the start of the year, once its one row shows. */
    private fun openList(main: MainActivity, tab: Int): RecyclerView {
        nav(main, R.id.nav_writeoffs)
        val list = waitFragment<InventoryListFragment>(main)
        // The start date is set to midnight of day one of the current year in the system zone,
        // before a tab is selected, so the list covers records dated earlier this year.
        androidx.lifecycle.ViewModelProvider(list)[InventoryListFragment.InventoryListFragmentViewModel::class.java].startDate =
            java.time.LocalDate.now().withDayOfYear(1).atStartOfDay(java.time.ZoneId.systemDefault()).toOffsetDateTime()
        // Callers use tab 0 for write-offs and tab 1 for consignments.
        list.requireView().findViewById<TabLayout>(R.id.tabInventoryTypes).getTabAt(tab)!!.select()
        val rv = list.requireView().findViewById<RecyclerView>(R.id.rvInventoryList)
        // Both counts must be 1, meaning the adapter holds the one row and that row is laid out,
        // so callers can click getChildAt(0).
        waitFor { rv.adapter?.itemCount == 1 && rv.childCount == 1 }
        return rv
    }

    @Test
    fun consignmentKeptWhileItHasWriteoffs_writeoffApprovedThenDeleted_thenConsignmentDeleted() {
        val s = Screens.login()
        val main = s.main
        openList(main, 1).getChildAt(0).performClick()
        waitFragment<ConsignmentAddFragment>(main)
        // delete and edit are refused while a write-off uses the consignment
        Screens.menu(main, str(R.string.delete))
        // The expected text is the resource formatted with an empty argument, so startsWith
        // ignores the consignment-specific tail; the full message serves as the assertion's
        // failure text.
        assertTrue(AppTestBase.dialogMessage().toString(), AppTestBase.dialogMessage()!!.startsWith(str(R.string.consignment_delete_impossible, "")))
        ok()
        Screens.menu(main, str(R.string.edit))
        assertTrue(AppTestBase.dialogMessage().toString(), AppTestBase.dialogMessage()!!.startsWith(str(R.string.consignment_edit_impossible, "")))
        ok()
        // The bit tested with & 4 must still be clear here; the delete at the end of the test is
        // what sets it.
        assertEquals(0, count("select sync_status & 4 from consignment"))

        // its write-offs: one, opened read-only, approved (sent), then deleted
        main.findViewById<View>(R.id.fabShowConsignmentWriteoffs).performClick()
        val wl = waitFragment<WriteoffListFragment>(main)
        val rv = wl.requireView().findViewById<RecyclerView>(R.id.rvWriteoffList)
        waitFor { rv.childCount == 1 }
        rv.getChildAt(0).performClick()
        val wo = waitFragment<WriteoffAddFragment>(main)
        // Clicking the approved checkbox sends the write-off; single() also fails if the server
        // holds more than one write-off, and the wait uses a 60_000 timeout.
        wo.requireView().findViewById<View>(R.id.cbWriteoffApproved).performClick()
        val writeoffs = s.server.farm.collection("inventory/writeoffs")
        waitFor(60_000) { s.server.farm.all(writeoffs).single().get("IsApproved").asBoolean }
        Screens.menu(main, str(R.string.delete))
        ok()
        // The deleted write-off's row stays in the table with the 4 bit set, and the app goes back
        // to the consignment form.
        assertEquals(4, count("select sync_status & 4 from writeoff"))

        // with no write-offs left the consignment goes
        waitFragment<ConsignmentAddFragment>(main)
        // With no write-off left the delete now goes through, and the consignment row gets the
        // same 4 bit.
        Screens.menu(main, str(R.string.delete))
        ok()
        assertEquals(4, count("select sync_status & 4 from consignment"))
    }

    /**
     * Reads the form's mode from its view model: editWriteoff waits for 2 after the edit menu, and
     * the save test waits for 1 after done.
     */
    private fun mode(f: WriteoffAddFragment) =
        androidx.lifecycle.ViewModelProvider(f)[WriteoffAddFragment.WriteoffAddFragmentViewModel::class.java].mode

    /** Opens the synced write-off from the write-offs tab, then its edit form. */
    private fun editWriteoff(main: MainActivity): WriteoffAddFragment {
        openList(main, 0).getChildAt(0).performClick()
        waitFragment<WriteoffAddFragment>(main)
        Screens.menu(main, str(R.string.edit))
        // The current fragment is looked up anew rather than reusing the one waitFragment
        // returned, and it must be resumed in mode 2.
        waitFor { (fragment(main) as? WriteoffAddFragment)?.let { it.isResumed && mode(it) == 2 } == true }
        val edit = fragment(main) as WriteoffAddFragment
        // Waits until the synced write-off's single combination is loaded into the items adapter
        // before callers touch its views.
        waitFor { edit.itemsAdapter?.combinations?.size == 1 }
        return edit
    }

    @Test
    fun writeoffEditKeepsItsResourcesRefusesAnAmountOverTheStockAndIsSent() {
        val s = Screens.login()
        val main = s.main
        val edit = editWriteoff(main)
        // Expanding group 0 inflates the combination's resource rows, so the amount field can then
        // be found anywhere in the window.
        edit.requireView().findViewById<android.widget.ExpandableListView>(R.id.lvWriteoffItems).expandGroup(0)
        settle()
        val amount = Screens.views(main.window.decorView).filterIsInstance<android.widget.EditText>()
            .first { it.id == R.id.etvCombinationResourceAmount }
        // the consignment holds 12000 of the seeds: more is not taken
        amount.text.append("0")
        // Appending a 0 to the shown 2000 would give 20000, which is above the 12000 held, so the
        // field keeps 2000.
        assertEquals("2000", amount.text.toString())
        // 3000 is within the 12000 stock and is accepted.
        amount.setText("3000")
        assertEquals("3000", amount.text.toString())
        edit.requireView().findViewById<android.widget.EditText>(R.id.edtWriteoffNote).setText("Пересчитано")
        Screens.menu(main, str(R.string.done))
        // After done the form returns to mode 1; the database must then hold one resource row with
        // amount 3000, and the server's single write-off must carry the new note.
        waitFor { (fragment(main) as? WriteoffAddFragment)?.let { it.isResumed && mode(it) == 1 } == true }
        assertEquals(1, count("select count(*) from writeoff_combination_resource where amount = 3000"))
        val writeoffs = s.server.farm.collection("inventory/writeoffs")
        waitFor(60_000) { s.server.farm.all(writeoffs).single().get("Note").asString == "Пересчитано" }
    }

    /** Picks [itemId] in the popup menu that the last click opened. */
    private fun popupPick(itemId: Int) {
        // Robolectric keeps the last shown PopupMenu, and calling its click listener directly
        // replaces a tap on the item.
        val popup = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu()
        org.robolectric.Shadows.shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(itemId))
        settle()
    }

    @Test
    fun writeoffAddedWithCombinationResourceAndConsumptionIsSavedAndSent() {
        val s = Screens.login()
        val main = s.main
        nav(main, R.id.nav_writeoffs)
        waitFragment<InventoryListFragment>(main).requireView().findViewById<View>(R.id.fabAddWriteoff).performClick()
        val add = waitFragment<WriteoffAddFragment>(main)
        settle()
        // Type 0 is chosen because the test that selects type 1 shows that type 1 needs a field,
        // and this form has none.
        add.requireView().findViewById<android.widget.Spinner>(R.id.spnWriteoffType).setSelection(0)
        settle()
        fun <V : View> view(id: Int) = Screens.views(add.requireView()).first { it.id == id } as V
        // a combination (with its consumption), a fertilizer in it, the amounts
        view<View>(R.id.ivAddGroupItem).performClick()
        settle()
        // Each step creates views that the next one looks up: the group gives its name and menu,
        // the menu adds the material row, and its type menu makes fertilizers available in the
        // material spinner.
        view<android.widget.EditText>(R.id.etvCombinationName).setText("Смесь 1")
        view<android.widget.EditText>(R.id.etvCombinationAmount).setText("10")
        view<View>(R.id.imgCombinationMenu).performClick()
        popupPick(R.id.combinationActionAddMaterial)
        view<View>(R.id.ivCombinationResourceType).performClick()
        popupPick(R.id.add_fertilizer)
        Screens.pick(view(R.id.spnCombinationResourceMaterial), "Аммиачная селитра")
        view<android.widget.EditText>(R.id.etvCombinationResourceAmount).setText("50")
        view<android.widget.EditText>(R.id.etvConsumptionAmount).setText("10")
        Screens.menu(main, str(R.string.done))
        // Two write-offs are expected, the one already synced and the new one.
        waitFor { count("select count(*) from writeoff") == 2 }
        assertEquals(1, count("select count(*) from writeoff_combination_resource where amount = 50"))
        assertEquals(1, count("select count(*) from writeoff_consumption where amount = 10"))
        val writeoffs = s.server.farm.collection("inventory/writeoffs")
        waitFor(60_000) { s.server.farm.all(writeoffs).size == 2 }
        // The sent record is found by its combination name; the first resource of its first
        // combination must have Amount 50, and Usages must hold exactly one entry for the
        // consumption.
        val sent = s.server.farm.all(writeoffs).single { it.toString().contains("Смесь 1") }
        assertEquals(50.0, sent.getAsJsonArray("Combinations")[0].asJsonObject.getAsJsonArray("Resources")[0].asJsonObject.get("Amount").asDouble, 0.0)
        assertEquals(1, sent.getAsJsonArray("Usages").size())
    }

    @Test
    fun writeoffWithoutMediaIsRefusedWhenTheUserMustAttachIt() {
        val server = AppTestBase.startServer()
        // The flag is set on the agronom account before login, so it is in place for the user who
        // logs in.
        server.farm.accounts.first { it.get("Login").asString == "agronom" }.addProperty("WriteoffMediaRequired", true)
        val main = Screens.login(server = server).main
        editWriteoff(main)
        Screens.menu(main, str(R.string.done))
        // Saving is refused with the media warning, and no write-off row has a sync_status other
        // than 0.
        assertEquals(str(R.string.warning_resource_media), Screens.lastToast())
        assertEquals(0, count("select count(*) from writeoff where sync_status != 0"))
    }

    @Test
    fun consignmentAddedByHandNeedsItemsWithTypeMaterialAndAmountThenIsSent() {
        val s = Screens.login()
        val main = s.main
        openList(main, 1)
        main.findViewById<View>(R.id.fabAddConsignment).performClick()
        waitFragment<ConsignmentAddFragment>(main)
        // Each press of done is checked against the next missing requirement in turn: items, then
        // their type, material and amount; only after all four is the save accepted.
        Screens.menu(main, str(R.string.done))
        assertEquals(str(R.string.consignment_needs_items), Screens.lastToast())
        main.findViewById<View>(R.id.fabAddConsignmentItem).performClick()
        settle()
        Screens.menu(main, str(R.string.done))
        assertEquals(str(R.string.consignment_needs_items_types), Screens.lastToast())
        // the item's type from its menu, then its material and amount
        main.findViewById<View>(R.id.ivConsignmentItemType).performClick()
        val popup = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu()
        org.robolectric.Shadows.shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(R.id.add_fertilizer))
        settle()
        Screens.menu(main, str(R.string.done))
        assertEquals(str(R.string.consignment_needs_items_resources), Screens.lastToast())
        Screens.pick(main.findViewById(R.id.spnConsignmentItemMaterial), "Аммиачная селитра")
        Screens.menu(main, str(R.string.done))
        assertEquals(str(R.string.consignment_needs_items_amount), Screens.lastToast())
        main.findViewById<android.widget.EditText>(R.id.etvConsignmentItemAmount).setText("500")
        Screens.menu(main, str(R.string.done))
        // Two consignments, first locally and then on the server: the one already there plus this
        // new one.
        waitFor { count("select count(*) from consignment") == 2 }
        val coll = s.server.farm.collection("inventory/consignments")
        waitFor(60_000) { s.server.farm.all(coll).size == 2 }
    }

    @Test
    fun fieldCardOpensTheFieldsWriteoffsAndQualityEvaluations() {
        val main = Screens.login().main
        val card = Screens.openFieldCard(main, "Поле 1 у дороги")
        // The card's action labels carry counts, one write-off and zero quality evaluations for
        // this field, so each label is matched with its number.
        Screens.cardAction(card, str(R.string.writeoffs_with_count, 1))
        val list = waitFragment<InventoryListFragment>(main)
        val rv = list.requireView().findViewById<RecyclerView>(R.id.rvInventoryList)
        waitFor { rv.adapter?.itemCount == 1 && rv.childCount == 1 }
        // Back returns to the field card, and its actions are waited for again before the next
        // action is picked.
        main.onBackPressed()
        waitFragment<ru.beltarel.agrohistory.frg.cropfield.CropfieldCardFragment>(main)
        waitFor { card.view?.findViewById<android.widget.ListView>(R.id.lvCropfieldActions)?.adapter?.isEmpty == false }
        Screens.cardAction(card, str(R.string.cropfield_card_quality_evaluation, 0))
        waitFragment<ru.beltarel.agrohistory.frg.quality.QualityEvaluationListFragment>(main)
    }

    @Test
    fun writeoffOfTypeFieldWithoutFieldIsRefused() {
        val main = Screens.login().main
        nav(main, R.id.nav_writeoffs)
        val list = waitFragment<InventoryListFragment>(main)
        list.requireView().findViewById<View>(R.id.fabAddWriteoff).performClick()
        val add = waitFragment<WriteoffAddFragment>(main)
        settle()
        val type = add.requireView().findViewById<android.widget.Spinner>(R.id.spnWriteoffType)
        // Type index 1 requires a field; saving without one shows the empty-field warning, and the
        // table keeps only its one existing write-off.
        type.setSelection(1)
        settle()
        Screens.menu(main, str(R.string.done))
        assertEquals(str(R.string.warning_empty_field), Screens.lastToast())
        assertEquals(1, count("select count(*) from writeoff"))
    }

    @Test
    fun newWriteoffLetsTheUserChooseItsType() {
        val main = Screens.login().main
        nav(main, R.id.nav_writeoffs)
        waitFragment<InventoryListFragment>(main).requireView().findViewById<View>(R.id.fabAddWriteoff).performClick()
        val add = waitFragment<WriteoffAddFragment>(main)
        settle()
        assertTrue(add.requireView().findViewById<android.widget.Spinner>(R.id.spnWriteoffType).isEnabled)
    }

    @Test
    fun scannedConsignmentQrCreatesTheConsignmentAndSendsIt() {
        val s = Screens.login()
        val main = s.main
        nav(main, R.id.nav_writeoffs)
        val list = waitFragment<InventoryListFragment>(main)
        list.requireView().findViewById<View>(R.id.fabScanConsignmentQr).performClick()
        val scanner = waitFragment<QrScannerFragment>(main)
        // no camera here: the analyzer's result is handed to the scanner's listener
        scanner.scanningResultListener.onScanned(
            "QR-77#2025-06-10T09:00:00#Центральный склад ТМЦ#СК-1#Зерносклад №1#СК-2&Семена пшеницы#3#44-EXT#кг#0#1500")
        // The scanned text creates a second local consignment, which is then sent; the server must
        // hold two within the 120_000 timeout.
        waitFor { count("select count(*) from consignment") == 2 }
        val coll = s.server.farm.collection("inventory/consignments")
        waitFor(120_000) { s.server.farm.all(coll).size == 2 }
        // the server numbers it, and the next sync keeps it under that number
        Screens.waitWorkDone()
        main.findViewById<View>(R.id.floatButtonSync).performClick()
        waitFor(120_000) { count("select count(*) from consignment where cons_number_qr = 'QR-77' and cons_number > 0") == 1 }
    }

    @Test
    fun scannedConsignmentIsSentWithTheMillisecondsOfItsDate() {
        val s = Screens.login()
        val main = s.main
        nav(main, R.id.nav_writeoffs)
        waitFragment<InventoryListFragment>(main).requireView().findViewById<View>(R.id.fabScanConsignmentQr).performClick()
        // This scan's time has a fractional part of .050 seconds.
        waitFragment<QrScannerFragment>(main).scanningResultListener.onScanned(
            "QR-78#2025-06-10T09:00:00.050#Центральный склад ТМЦ#СК-1#Зерносклад №1#СК-2&Семена пшеницы#3#44-EXT#кг#0#1500")
        val coll = s.server.farm.collection("inventory/consignments")
        waitFor(120_000) { s.server.farm.all(coll).size == 2 }
        val sent = s.server.farm.all(coll).single { it.toString().contains("QR-78") }
        // 0.050 s is 50 ms, which is 50_000_000 ns, so the server's Date string must parse to that
        // nano value.
        assertEquals(50_000_000, java.time.OffsetDateTime.parse(sent.get("Date").asString).nano)
    }

    @Test
    fun consignmentItemOfSeedsListsASeedWithoutItsVarietyOrReproduction() {
        // The server is built with a seed record that has neither variety nor reproduction, before
        // login, so the first sync loads it.
        val server = AppTestBase.startServerWithASeedWithoutItsVarietyOrReproduction()
        val main = Screens.login(server = server).main
        openList(main, 1)
        main.findViewById<View>(R.id.fabAddConsignment).performClick()
        waitFragment<ConsignmentAddFragment>(main)
        main.findViewById<View>(R.id.fabAddConsignmentItem).performClick()
        settle()
        main.findViewById<View>(R.id.ivConsignmentItemType).performClick()
        val popup = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu()
        // No assertion follows; the test's check is that the material spinner offers the exact
        // label picked below.
        org.robolectric.Shadows.shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(R.id.add_seeds))
        settle()
        // the seeds' list holds it, its missing culture and variety shown as "?"
        Screens.pick(main.findViewById(R.id.spnConsignmentItemMaterial), " - ? «?»")
    }
}
