/*
 * Drives the directories screens under Robolectric against a server from AppTestBase. The screens
 * covered are the menu with its counts, the stocks directory, a stock's details with its
 * remainings, a remaining's edit screen, and a disease's card. openStocks reaches the stocks list
 * and filters it through the activity's SearchView, and ok confirms whichever AlertDialog is up.
 * Tests check results in the local database via AppDb's DAO and in the server's collections. Tests
 * that need different server data start the server themselves and change it before logging in, so
 * the first sync downloads the changed records.
 */
package ru.beltarel.agrohistory

import android.content.DialogInterface
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.beltarel.agrohistory.Screens.nav
import ru.beltarel.agrohistory.Screens.settle
import ru.beltarel.agrohistory.Screens.shows
import ru.beltarel.agrohistory.Screens.str
import ru.beltarel.agrohistory.Screens.tapText
import ru.beltarel.agrohistory.Screens.views
import ru.beltarel.agrohistory.Screens.waitFor
import ru.beltarel.agrohistory.Screens.waitFragment
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.frg.directory.DirectoriesMenuFragment
import ru.beltarel.agrohistory.frg.directory.DirectoryItemFragment
import ru.beltarel.agrohistory.frg.directory.DirectoryListFragment
import ru.beltarel.agrohistory.frg.directory.stocks.StockDetailsFragment
import ru.beltarel.agrohistory.frg.directory.stocks.remanings.EditRemainingFragment

/** The directories menu, a directory, an item card, stock details and remainings, against the stand-in's data. */
@RunWith(RobolectricTestRunner::class)
class DirectoriesTest {
    @After
    fun tearDown() = AppTestBase.finish()

    /**
     * The app may show either the AndroidX or the platform AlertDialog, so both get their positive
     * button pressed. Any other dialog, or none, fails with what was found.
     */
    private fun ok() {
        when (val d = AppTestBase.dialog()) {
            is androidx.appcompat.app.AlertDialog -> d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            is android.app.AlertDialog -> d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            else -> error("no dialog: $d")
        }
        // Lets pending work run so the click's effects land before the caller's next step.
        settle()
    }

    /**
     * Leaves the stocks directory open with its list filtered by the given text.
     */
    private fun openStocks(main: MainActivity, filter: String) {
        nav(main, R.id.nav_directories)
        waitFragment<DirectoriesMenuFragment>(main)
        // The menu label takes a count, so it is formatted with 0 and cut before the "0" to get
        // the part shown whatever the count. For a format like "Stocks (%d)" this yields "Stocks
        // (".
        val label = str(R.string.stocks, 0).substringBefore("0")
        waitFor { shows(main, label) }
        tapText(main, label)
        waitFragment<DirectoryListFragment>(main)
        // the activity's SearchView filters the directory by name
        Screens.menu(main, str(R.string.search))
        // The query is set without submitting; the test relies on the text change alone to filter
        // the list.
        main.findViewById<SearchView>(R.id.search).setQuery(filter, false)
        settle()
    }

    @Test
    fun remainingIsWrittenOffIntoACurrentOperationOfTheChosenFieldAndSubtype() {
        // Starts its own server to read the agroperation collection at the end, and logs in with
        // operation sync on so the field's operations are downloaded.
        val server = AppTestBase.startServer()
        val ops = server.farm.collection("agroperation")
        val main = Screens.login(server = server, switches = listOf("do_sync_agroper")).main
        openStocks(main, "Центр")
        waitFor { shows(main, "Центральный склад ТМЦ") }
        tapText(main, "Центральный склад ТМЦ")
        val stock = waitFragment<StockDetailsFragment>(main)
        val rv = stock.requireView().findViewById<RecyclerView>(R.id.res_list)
        // The stock holds three remainings, and the target sits at position 2, which may be off
        // screen.
        waitFor { rv.adapter?.itemCount == 3 }
        rv.scrollToPosition(2)
        // Only attached rows can be searched, hence the scroll and the wait for the text. The
        // click goes to the row whose subtree has a TextView containing the name.
        waitFor { shows(main, "Раундап") }
        (0 until rv.childCount).map { rv.getChildAt(it) }
            .first { views(it).any { v -> v is TextView && v.text.contains("Раундап") } }.performClick()
        val v = waitFragment<EditRemainingFragment>(main).requireView()
        // Switches the edit screen to write-off, which brings up the field, subtype and operation
        // pickers.
        v.findViewById<android.view.View>(R.id.fub_write_off).performClick()
        val operation = v.findViewById<gr.caltalor.michaelprimez.searchablespinner.SearchableSpinner>(R.id.spn_operation)
        // Field first, then subtype: the operation picker's choices depend on both.
        Screens.pick(v.findViewById(R.id.spn_field), "Поле 2")
        Screens.pick(v.findViewById(R.id.spn_subtype), "Spraying")
        // the picker opens with the field's spraying in progress only
        assertTrue(operation.isEnabled)
        // Exactly one operation is expected to qualify for field 2 and this subtype.
        assertEquals(1, operation.adapter.count)
        Screens.pick(operation, "Spraying")
        // With 2 typed, the check below expects one suboperation entry of amount 2.0.
        v.findViewById<EditText>(R.id.remaining_count_ga).setText("2")
        Screens.menu(main, str(R.string.done))
        // stored in the operation's suboperation, then sent
        assertEquals(listOf(2.0), AppDb.getInstance().DAO().loadSuboperationSoilProtectionsFull("61000000-0000-4000-8000-000000000002").map { it.amount })
        // The timeout is raised to 120 s for the upload. Success means the operation's
        // SubOperations text comes to contain the given id.
        waitFor(120_000) { server.farm.get(ops, "60000000-0000-4000-8000-000000000002")!!.getAsJsonArray("SubOperations").toString().contains("46000000-0000-4000-8000-000000000001") }
    }

    @Test
    fun aRemainingsQuantityTypedWithADecimalCommaIsStoredAndSent() {
        // A plain login with no sync switches.
        val s = Screens.login()
        val main = s.main
        openStocks(main, "Центр")
        waitFor { shows(main, "Центральный склад ТМЦ") }
        tapText(main, "Центральный склад ТМЦ")
        val rv = waitFragment<StockDetailsFragment>(main).requireView().findViewById<RecyclerView>(R.id.res_list)
        waitFor { rv.adapter?.itemCount == 3 && shows(main, "Аммиачная селитра") }
        (0 until rv.childCount).map { rv.getChildAt(it) }
            .first { views(it).any { v -> v is TextView && v.text.contains("Аммиачная селитра") } }.performClick()
        // a Russian user's decimal separator
        waitFragment<EditRemainingFragment>(main).requireView().findViewById<EditText>(R.id.quantity_res).setText("7500,5")
        // "7500,5" must reach the server as 7500.5, matched on StockItemId and the exact Quantity.
        Screens.menu(main, str(R.string.done))
        val remainings = s.server.farm.collection("v2/stocks/remainings")
        waitFor {
            s.server.farm.all(remainings).any { it.get("StockItemId").asString == "45000000-0000-4000-8000-000000000001" && it.get("Quantity").asDouble == 7500.5 }
        }
    }

    @Test
    fun aStocksFractionalCapacityIsKeptWhenItIsEdited() {
        val server = AppTestBase.startServer()
        val stocks = server.farm.collection("v2/stocks")
        // Gives the stock a fractional capacity of 500.5 before login. Editing only the name must
        // then send it back unchanged.
        server.farm.put(stocks, server.farm.get(stocks, "80000000-0000-4000-8000-000000000001")!!.apply { addProperty("TotalStorageCapacity", 500.5) })
        val main = Screens.login(server = server).main
        openStocks(main, "Центр")
        waitFor { shows(main, "Центральный склад ТМЦ") }
        tapText(main, "Центральный склад ТМЦ")
        waitFragment<StockDetailsFragment>(main)
        waitFor { shows(main, "Аммиачная селитра") }
        Screens.menu(main, str(R.string.edit))
        Screens.fragment(main)!!.requireView().findViewById<EditText>(R.id.stock_edit_name).setText("Центральный склад")
        Screens.menu(main, str(R.string.done))
        // A lambda, so each call reads the server's current record.
        val sent = { server.farm.get(stocks, "80000000-0000-4000-8000-000000000001")!! }
        waitFor { sent().get("Name").asString == "Центральный склад" }
        // A delta of 0.0 means a rounded 500.0 or 501.0 fails.
        assertEquals(500.5, sent().get("TotalStorageCapacity").asDouble, 0.0)
    }

    @Test
    fun menuCountsDiseaseCardStockSearchRemainingEditAndStockEditAddDelete() {
        val s = Screens.login()
        val main = s.main
        val stocks = s.server.farm.collection("v2/stocks")
        // A record with no IsDeleted counts as live, because the filter only drops those with
        // IsDeleted true.
        fun stockNames() = s.server.farm.all(stocks).filter { it.get("IsDeleted")?.asBoolean != true }.map { it.get("Name").asString }

        nav(main, R.id.nav_directories)
        waitFragment<DirectoriesMenuFragment>(main)
        // The menu labels carry counts: 2 stocks and 1 disease.
        waitFor { shows(main, str(R.string.stocks, 2)) && shows(main, str(R.string.diseases, 1)) }

        // the stocks directory, searched by name, opens the stock's remainings
        openStocks(main, "Центр")
        waitFor { shows(main, "Центральный склад ТМЦ") }
        // The "Центр" filter must hide the other stock.
        assertFalse(shows(main, "Зерносклад №1"))
        tapText(main, "Центральный склад ТМЦ")
        waitFragment<StockDetailsFragment>(main)
        // Resolves the list from whatever fragment is current, so it stays correct after
        // navigating back and gives null while another screen is on top.
        fun rv() = (Screens.fragment(main) as? StockDetailsFragment)?.view?.findViewById<RecyclerView>(R.id.res_list)
        waitFor { rv()?.adapter?.itemCount == 3 && shows(main, "Аммиачная селитра") }

        // Clicks the attached row containing the name and returns the edit fragment that opens.
        fun openRemaining(name: String): EditRemainingFragment {
            val list = rv()!!
            (0 until list.childCount).map { list.getChildAt(it) }
                .first { views(it).any { v -> v is TextView && v.text.contains(name) } }.performClick()
            return waitFragment<EditRemainingFragment>(main)
        }
        // writing a remaining off into an operation needs the operation
        openRemaining("Элита").requireView().findViewById<android.view.View>(R.id.fub_write_off).performClick()
        // Write-off with no operation chosen is refused with remaining_error_operation, and the
        // screen stays open.
        Screens.menu(main, str(R.string.done))
        assertEquals(str(R.string.remaining_error_operation), Screens.lastToast())
        // Goes back and waits for the list again before another row can be opened.
        main.onBackPressed()
        waitFragment<StockDetailsFragment>(main)
        waitFor { rv()?.adapter?.itemCount == 3 && shows(main, "Аммиачная селитра") }

        // a remaining's new quantity is stored and sent
        val edit = openRemaining("Аммиачная селитра")
        // The quantity 7500 is checked on the server as 7500.0 for that StockItemId.
        edit.requireView().findViewById<EditText>(R.id.quantity_res).setText("7500")
        Screens.menu(main, str(R.string.done))
        val remainings = s.server.farm.collection("v2/stocks/remainings")
        waitFor {
            s.server.farm.all(remainings).any { it.get("StockItemId").asString == "45000000-0000-4000-8000-000000000001" && it.get("Quantity").asDouble == 7500.0 }
        }

        // editing the stock renames it here and on the server
        waitFragment<StockDetailsFragment>(main)
        // Saving the remaining returned to the stock's details, where Edit renames the stock.
        Screens.menu(main, str(R.string.edit))
        Screens.fragment(main)!!.requireView().findViewById<EditText>(R.id.stock_edit_name).setText("Центральный склад")
        Screens.menu(main, str(R.string.done))
        waitFor { "Центральный склад" in stockNames() }

        // a new stock needs a name, then reaches the server
        waitFragment<DirectoryListFragment>(main)
        // A successful stock save returns to the directory list, where the add button opens an
        // empty stock.
        Screens.tapDescription(main, str(R.string.add_item))
        val add = waitFragment<StockDetailsFragment>(main)
        Screens.menu(main, str(R.string.done))
        // An empty name is refused with stock_emty_name; after a name is set, the same Done
        // succeeds.
        assertEquals(str(R.string.stock_emty_name), Screens.lastToast())
        add.requireView().findViewById<EditText>(R.id.stock_edit_name).setText("Склад ГСМ")
        Screens.menu(main, str(R.string.done))
        waitFor { "Склад ГСМ" in stockNames() }

        // deleting a stock removes it from the server
        waitFragment<DirectoryListFragment>(main)
        waitFor { shows(main, "Центральный склад") }
        tapText(main, "Центральный склад")
        waitFragment<StockDetailsFragment>(main)
        Screens.menu(main, str(R.string.delete))
        // Delete asks for confirmation; ok presses the positive button.
        ok()
        waitFor { "Центральный склад" !in stockNames() }

        // a disease's card shows its parameters
        waitFragment<DirectoryListFragment>(main)
        // From the stocks list, back leads to the directories menu for the disease check.
        main.onBackPressed()
        waitFragment<DirectoriesMenuFragment>(main)
        waitFor { shows(main, str(R.string.diseases, 1)) }
        tapText(main, str(R.string.diseases, 1))
        waitFragment<DirectoryListFragment>(main)
        waitFor { shows(main, "Бурая ржавчина пшеницы") }
        tapText(main, "Бурая ржавчина пшеницы")
        waitFragment<DirectoryItemFragment>(main)
        waitFor { shows(main, "Puccinia recondita") }
    }

    @Test
    fun instructionsOfDiseasesAndPestsFromTheServerAreStoredWithTheirItem() {
        val server = AppTestBase.startServer()
        // One instruction is given, as JSON text, to both a disease and a pest record.
        val instruction = """{"VegetationPhaseName": "Кущение", "SoilProtectionName": "Раундап", "CropName": "Пшеница озимая",
            "UtilMin": "1", "UtilMax": "2", "UtilUnit": "л/га", "WaitingPeriod": "30", "UtilFrequency": "1",
            "ManualLabourStartTerm": "7", "MechanizedLabourStartTerm": "3", "Description": "Опрыскивание"}"""
        val diseases = server.farm.collection("plantdiseases")
        val disease = server.farm.get(diseases, "93000000-0000-4000-8000-000000000001")!!
        // Instructions is added to the existing disease record, which is then put back.
        disease.add("Instructions", com.google.gson.JsonParser.parseString("[$instruction]"))
        server.farm.put(diseases, disease)
        // A new record in vermins with the same instruction and its own id.
        server.farm.put(server.farm.collection("vermins"), com.google.gson.JsonParser.parseString("""{
            "Id": "94000000-0000-4000-8000-000000000001", "Name": "Хлебная жужелица", "LatinName": "Zabrus tenebrioides",
            "Description": null, "IsWarmBlooded": false, "Appearance": null, "AccumulatedTemp": null, "AirHumidity": null,
            "OptimumTemp": null, "MinTemp": null, "Regions": null, "AdditionalInfo": null, "SoilProtectionIds": null,
            "IsDeleted": false, "Photos": [], "Instructions": [$instruction]}""").asJsonObject)
        // The assertions follow the login directly; the instructions are expected to be stored by
        // the time it returns.
        Screens.login(server = server)

        val dao = AppDb.getInstance().DAO()
        // The same DAO method is queried with the disease id and then with the pest id. Each must
        // give one instruction naming Раундап.
        assertEquals(listOf("Раундап"), dao.loadDiseaseFullInstructions("93000000-0000-4000-8000-000000000001").map { it.soilProtectionName })
        assertEquals(listOf("Раундап"), dao.loadDiseaseFullInstructions("94000000-0000-4000-8000-000000000001").map { it.soilProtectionName })
    }
}
