/*
 * Drives the app's cropfield screens under Robolectric, logging in through Screens against the
 * server from AppTestBase and checking the UI, the local Room rows the screens write, and the
 * server's farm collections. openList navigates the drawer to the field list and waits until the
 * first seeded field's name is on screen. openCard builds on openList: it clicks that field's row
 * and waits until the card's action list is filled. Tests then read, edit, add or annotate fields,
 * press the floating sync button and poll the server with waitFor until the change arrives. after
 * calls AppTestBase.finish once each test ends.
 */
package ru.beltarel.agrohistory

import android.app.AlertDialog
import android.content.DialogInterface
import android.widget.EditText
import android.widget.ListView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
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
import ru.beltarel.agrohistory.frg.CommentsFragment
import ru.beltarel.agrohistory.frg.agroper.AgroperListFragment
import ru.beltarel.agrohistory.frg.cropfield.CropfieldCardFragment
import ru.beltarel.agrohistory.frg.cropfield.CropfieldChartsFragment
import ru.beltarel.agrohistory.frg.cropfield.CropfieldForecastFragment
import ru.beltarel.agrohistory.frg.cropfield.CropfieldListFragment
import ru.beltarel.agrohistory.frg.cropfield.TechmapListFragment
import ru.beltarel.agrohistory.frg.croprotation.CropRotationListFragment
import ru.beltarel.agrohistory.obj.GeoCoord
import ru.beltarel.agrohistory.util.toLocalizedString

/** The cropfield list (nav_field_list), a field's card with its actions and edit, and adding a field. */
@RunWith(RobolectricTestRunner::class)
class FieldsTest {
    /**
     * Id of "Поле 1 у дороги": the card opened on that name is the row loadCropfield(field1) reads
     * back, and the server's cropfields document with this id receives its new name.
     */
    private val field1 = "50000000-0000-4000-8000-000000000001"

    /**
     * JUnit runs this after every test, whether the test passed or failed.
     */
    @After
    fun after() = AppTestBase.finish()

    private fun openList(main: MainActivity): CropfieldListFragment {
        nav(main, R.id.nav_field_list)
        val list = waitFragment<CropfieldListFragment>(main)
        // Waiting for the name, not only for the fragment, makes sure the list's data has loaded
        // before callers read its adapter or rows.
        waitFor { shows(main, "Поле 1 у дороги") }
        return list
    }

    private fun openCard(main: MainActivity): CropfieldCardFragment {
        val list = openList(main)
        val rv = list.requireView().findViewById<RecyclerView>(R.id.lvFieldsList)
        // Only laid-out children are searched, so the field must be among the rows on screen;
        // first throws NoSuchElementException if no row shows the name.
        val row = (0 until rv.childCount).map { rv.getChildAt(it) }
            .first { Screens.views(it).any { v -> v is android.widget.TextView && v.text.contains("Поле 1 у дороги") } }
        row.performClick()
        val card = waitFragment<CropfieldCardFragment>(main)
        // The card is returned only once its actions adapter has items, since callers look actions
        // up right away.
        waitFor { card.view?.findViewById<ListView>(R.id.lvCropfieldActions)?.adapter?.isEmpty == false }
        return card
    }

    @Test
    fun fieldListShowsTheSeededFields() {
        val main = Screens.login().main
        val list = openList(main)
        // the rows below the first are off screen: the list's adapter holds them
        assertEquals(listOf("Поле 1 у дороги", "Поле 2 за лесополосой", "Поле 3 у пруда"),
            list.cropfieldListAdapter.currentList!!.map { it.name }.sorted())
    }

    @Test
    fun aUserAllowedOneFeatureSeesOnlyItsField() {
        // This test starts its own server so the seed can be changed before the login downloads
        // it.
        val server = AppTestBase.startServer()
        val fields = server.farm.collection("cropfields")
        // numeric feature ids: field 2's "12" lies inside the allowed "123" of field 1
        for ((id, feature) in listOf(field1 to "123", "50000000-0000-4000-8000-000000000002" to "12"))
            // Each listed cropfield document is read, given its IdFeature and written back. With
            // "12" inside "123", only a comparison of whole ids keeps field 2 out.
            server.farm.put(fields, server.farm.get(fields, id)!!.apply { addProperty("IdFeature", feature) })
        // The agronom account is allowed only feature "123", and only for the current year, which
        // the JSON takes from LocalDate.now.
        server.farm.account("agronom")!!.add("Features", com.google.gson.JsonParser.parseString(
            "[{\"Year\": ${java.time.LocalDate.now().year}, \"Features\": [\"123\"]}]"))
        val list = openList(Screens.login(server = server).main)
        // Only field 1 is left in the adapter.
        assertEquals(listOf("Поле 1 у дороги"), list.cropfieldListAdapter.currentList!!.map { it.name })
    }

    @Test
    fun fieldCardOpensWithItsActions() {
        // the settings' switch "sync operations" on: the field's operation is downloaded
        AgrohistoryApp.prefs.edit().putBoolean("do_sync_agroper", true).commit()
        val main = Screens.login().main
        // Sync work is awaited before the card opens, so the operations label already carries the
        // count 1.
        Screens.waitWorkDone()
        val card = openCard(main)
        assertTrue(main.title.toString().contains("Поле 1 у дороги"))
        val actions = card.requireView().findViewById<ListView>(R.id.lvCropfieldActions)
        // Each action's label, built from the string resources with its count, is paired with the
        // fragment class its click must open. This list gives the order in which actions are
        // checked.
        val expected = listOf<Pair<String, Class<out Fragment>>>(
            str(R.string.cropfield_card_operations, 1).toString() to AgroperListFragment::class.java,
            str(R.string.cropfield_card_forecast) to CropfieldForecastFragment::class.java,
            str(R.string.cropfield_card_charts) to CropfieldChartsFragment::class.java,
            str(R.string.techmaps_menu_name) to TechmapListFragment::class.java,
            str(R.string.croprotation) to CropRotationListFragment::class.java,
            str(R.string.field_notes_with_count, 0) to CommentsFragment::class.java,
        )
        for ((name, cls) in expected) {
            // The action is found by its label among all adapter items; if it is absent, error
            // fails the test and lists every label present.
            val pos = (0 until actions.adapter.count).firstOrNull {
                (actions.adapter.getItem(it) as ru.beltarel.agrohistory.frg.cropfield.CropfieldCardListAdapter.CardActionItem).actionName == name
            } ?: error("no action $name in ${(0 until actions.adapter.count).map { (actions.adapter.getItem(it) as ru.beltarel.agrohistory.frg.cropfield.CropfieldCardListAdapter.CardActionItem).actionName }}")
            // getView builds a fresh row for the position and clicks it, so the row need not be on
            // screen.
            actions.adapter.getView(pos, null, actions).performClick()
            // The new screen must be of the expected class and resumed before its content is
            // checked.
            waitFor { cls.isInstance(fragment(main)) && fragment(main)!!.isResumed }
            // the forecast fetches the field's weather (SyncMeteo) and shows it; the charts have their three tabs
            if (cls == CropfieldForecastFragment::class.java) {
                // Waits until the temperature string is formatted with "13".
                waitFor { shows(main, str(R.string.temperature_c, "13")) }
                // its three coming hours and three next days: time, temperature, wind and precipitation, none blank
                val slots = Screens.views(fragment(main)!!.requireView()).filterIsInstance<android.widget.TextView>().filter { it.id != android.view.View.NO_ID }
                    .map { main.resources.getResourceEntryName(it.id) to it.text }.filter { it.first.matches(Regex("tv(Hourly|Forecast).*")) }
                // Three hourly and three daily slots with four values each give 3×4 + 3×4 = 24
                // text views whose id names start with tvHourly or tvForecast.
                assertEquals(24, slots.size)
                // Comparing with an empty list makes a failure name the blank views.
                assertEquals(emptyList<String>(), slots.filter { it.second.isBlank() }.map { it.first })
            }
            // last year's crop of the field, from the crop rotation sync
            if (cls == CropRotationListFragment::class.java) waitFor { shows(main, "Подсолнечник") }
            if (cls == CropfieldChartsFragment::class.java) {
                val charts = fragment(main)!!.requireView()
                // The tab count is checked at once; the NDVI chart's entries are awaited after it.
                assertEquals(3, charts.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tabCharts).tabCount)
                // the NDVI page draws the field's synced NDVI values
                waitFor { Screens.find<com.github.mikephil.charting.charts.CombinedChart>(charts)?.data?.dataSets?.firstOrNull()?.entries?.size == 2 }
            }
            // Back returns to the card. The loop waits until the card is resumed again so the next
            // action's click reaches it.
            main.onBackPressed()
            waitFor { fragment(main) is CropfieldCardFragment && fragment(main)!!.isResumed }
        }
    }

    @Test
    fun techmapsOfAFieldShowTheirResourcesAndOperations() {
        val main = Screens.login().main
        val card = Screens.openFieldCard(main, "Поле 1 у дороги")
        Screens.cardAction(card, str(R.string.techmaps_menu_name))
        waitFragment<TechmapListFragment>(main)
        // field 1's techmap (synced with its operations, units and resources): a seed and a fertilizer in the
        // sowing, the plant protection without resources
        waitFor { shows(main, str(R.string.fertilizers_with_count, 1)) }
        // One seed and no soil protection, with counts as the string resources format them.
        assertTrue(shows(main, str(R.string.seeds_multi, 1)) && shows(main, str(R.string.soil_protections_with_count, 0)))
        // One operation carries no resources.
        assertTrue(shows(main, str(R.string.techmap_operations_without_resources, 1)))
        // Tapping the fertilizer header opens its list, where the seeded fertilizer's name must
        // show.
        Screens.tapText(main, str(R.string.fertilizers_with_count, 1))
        waitFor { shows(main, "Аммиачная селитра") }
        // its operation with the norm and the amount for this field (the techmap's area is the field's)
        Screens.tapText(main, str(R.string.agroper))
        waitFor { shows(main, "Посевные работы") }
        // 150 × 117.6 = 17640: the norm times field 1's area (117.6, shown on its card) gives the
        // amount. Both numbers must sit in one text.
        assertTrue(Screens.texts(main).any { it.contains("150") && it.contains("17640") })
    }

    @Test
    fun theCardShowsTheFieldAndAnEditOfItsNameKeepsTheRestAndIsSent() {
        val s = Screens.login()
        val main = s.main
        val card = openCard(main)
        // The card's info block, read through the fragment's binding.
        val info = card.binding.cropfieldInfo
        // every parameter of the field with its title and value (the name row only while editing), no gardening rows
        val rows = Screens.views(info.root).filter { it.id == R.id.tvValueLayoutTitle && it.isShown }.map { it.parent as android.view.View }
        // Field 1 shows 12 visible rows.
        assertEquals(12, rows.size)
        // The first two text views of each row, its title and value, must not be blank.
        for (r in rows) assertTrue(Screens.views(r).filterIsInstance<android.widget.TextView>().take(2).all { it.text.isNotBlank() })
        assertTrue(!info.gridGardening.isShown)
        // The value is the assertion's message, so a failure names the missing text. The area goes
        // through toLocalizedString.
        for (v in listOf("Пшеница озимая", "Алексеич", "Элита", "Отделение №1", 117.6.toLocalizedString())) assertTrue(v, shows(main, v))
        // Snapshot taken before editing, to compare the values the edit must not touch.
        val before = AppDb.getInstance().DAO().loadCropfield(field1)!!
        val edit = str(R.string.edit)
        // The same menu item enters edit mode, and pressed again it saves.
        menu(main, edit)
        val name = info.layoutCropName.etvValueLayoutValue
        name.setText("Поле 1 переименованное")
        menu(main, edit)
        // The save runs asynchronously, so the DAO is polled until the new name is stored.
        waitFor { AppDb.getInstance().DAO().loadCropfield(field1)?.name == "Поле 1 переименованное" }
        val saved = AppDb.getInstance().DAO().loadCropfield(field1)!!
        assertEquals(listOf(before.cultureId, before.varietyId, before.seedId, before.square), listOf(saved.cultureId, saved.varietyId, saved.seedId, saved.square))
        // Kotlin's infix and binds tighter than !=, so this checks that the bit with mask 2 of
        // syncStatus is set.
        assertTrue(saved.syncStatus and 2 != 0)
        assertEquals(str(R.string.cropfield_changed), Screens.lastToast())
        // a name left empty keeps the field's name
        menu(main, edit)
        // An empty name is saved: the stored name must stay the last saved one.
        name.setText("")
        menu(main, edit)
        assertEquals("Поле 1 переименованное", AppDb.getInstance().DAO().loadCropfield(field1)!!.name)
        // The floating sync button sends local changes. The server's cropfields document for
        // field1 must end up with the new name.
        main.findViewById<android.view.View>(R.id.floatButtonSync).performClick()
        waitFor { s.server.farm.get(s.server.farm.collection("cropfields"), field1)?.get("Name")?.asString == "Поле 1 переименованное" }
    }

    /** An edit left by back, then a second edit saved: the field keeps its sowing dates. */
    @Test
    fun anEditLeftByBackThenSavedKeepsTheSowingDates() {
        val main = Screens.login().main
        val card = openCard(main)
        val before = AppDb.getInstance().DAO().loadCropfield(field1)!!
        // The start date must exist, or the equality check below would pass on two nulls.
        assertNotNull(before.sowingStartDateStr)
        val edit = str(R.string.edit)
        menu(main, edit)
        // Back while editing leaves edit mode but stays on the same card instance, which the
        // identity check confirms.
        main.onBackPressed()
        Screens.settle()
        assertTrue(fragment(main) === card)
        menu(main, edit)
        card.binding.cropfieldInfo.layoutCropName.etvValueLayoutValue.setText("Поле 1 переименованное")
        menu(main, edit)
        waitFor { AppDb.getInstance().DAO().loadCropfield(field1)?.name == "Поле 1 переименованное" }
        val saved = AppDb.getInstance().DAO().loadCropfield(field1)!!
        // Both sowing dates must survive a save that follows an abandoned edit.
        assertEquals(listOf(before.sowingStartDateStr, before.sowingEndDateStr), listOf(saved.sowingStartDateStr, saved.sowingEndDateStr))
    }

    @Test
    fun aViewerCannotAddOrEditFields() {
        // The viewer account is used.
        val main = Screens.login("viewer", "view123").main
        val card = openCard(main)
        // This role gets no edit menu item at all.
        assertNull(menuItem(main, str(R.string.edit)))
        main.onBackPressed()
        val list = waitFragment<CropfieldListFragment>(main)
        // The add button exists in the layout but is not shown.
        assertTrue(!list.requireView().findViewById<android.view.View>(R.id.fabAddCropfield).isShown)
        assertNotNull(card)
    }

    @Test
    fun addingAFieldAsksANameThenTakesItsAreaFromTheMap() {
        val s = Screens.login()
        val main = s.main
        val list = openList(main)
        list.requireView().findViewById<android.view.View>(R.id.fabAddCropfield).performClick()
        // The add button opens an AlertDialog. Its positive button validates the input without
        // closing the dialog.
        waitFor { AppTestBase.dialog() is AlertDialog }
        val dialog = AppTestBase.dialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Screens.settle(300)
        // With an empty name a toast appears and the dialog stays open.
        assertEquals(str(R.string.field_name_required), Screens.lastToast())
        assertTrue(dialog.isShowing)

        dialog.findViewById<EditText>(R.id.etCropfieldName).setText("Новое поле")
        // "all layers" is current: the new field's layer must be picked
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Screens.settle(300)
        // With a name but no layer picked, the layer toast appears.
        assertEquals(str(R.string.layer_required), Screens.lastToast())
        // revealEdit opens the spinner's searchable list in a dialog, read below through
        // AppTestBase.dialog's window.
        dialog.findViewById<gr.caltalor.michaelprimez.searchablespinner.SearchableSpinner>(R.id.spnCropfieldLayer).revealEdit()
        Screens.settle(300)
        val layers = Screens.find<ListView>(AppTestBase.dialog()!!.window!!.decorView)!!
        // The layer is found by its searchable string containing "Отделение №1".
        val pos = (0 until layers.adapter.count).first {
            (layers.adapter.getItem(it) as ru.beltarel.agrohistory.commons.adapters.LayerSpinnerAdapter.LayerSpinnerItem).getSearchableString().contains("Отделение №1")
        }
        // performItemClick chooses the row with its real position and id.
        layers.performItemClick(layers.adapter.getView(pos, null, layers), pos, layers.adapter.getItemId(pos))
        Screens.settle()
        // With both a name and a layer, the positive button leads to the map fragment held by
        // mapManager.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val map = AgrohistoryApp.mapManager.mapFragment.get()!!
        waitFor { fragment(main) === map }
        // (the map's culture diagram offers its two squares: fact and accounting)
        assertEquals(2, map.requireView().findViewById<com.google.android.material.tabs.TabLayout>(R.id.tabLayoutCultures).tabCount)
        // what the area selection mode reports when the user closes the contour
        val points = arrayListOf(GeoCoord(50.62, 36.60), GeoCoord(50.62, 36.61), GeoCoord(50.63, 36.61), GeoCoord(50.63, 36.60))
        // The points are delivered under the "selected_area" key through the map's parent fragment
        // manager.
        map.parentFragmentManager.setFragmentResult("selected_area", bundleOf("points" to points))
        // The new field is looked up among the current user's clientId rows.
        waitFor { AppDb.getInstance().DAO().loadCropfieldsForSync(AgrohistoryApp.currentUser.clientId).any { it.name == "Новое поле" } }
        val added = AppDb.getInstance().DAO().loadCropfieldsForSync(AgrohistoryApp.currentUser.clientId).first { it.name == "Новое поле" }
        // 0.01° of latitude (about 1.11 km) by 0.01° of longitude at 50.6° N (about 0.71 km) is
        // about 0.785 km², or about 78 ha. The 70–90 bounds fit an area in hectares.
        assertTrue(added.square!! > 70 && added.square!! < 90)
        assertEquals(str(R.string.cropfield_added, "Новое поле"), Screens.lastToast())
        // the next sync (the sync button) sends it
        main.findViewById<android.view.View>(R.id.floatButtonSync).performClick()
        // The server's cropfields collection must receive a document with the new name.
        waitFor { s.server.farm.all(s.server.farm.collection("cropfields")).any { it.get("Name")?.asString == "Новое поле" } }
    }

    @Test
    fun aFieldNoteNeedsATitleThenIsSavedAndSent() {
        val s = Screens.login()
        val main = s.main
        val card = Screens.openFieldCard(main, "Поле 1 у дороги")
        // The notes label is cut before its count digit, so only its text part goes to cardAction.
        Screens.cardAction(card, str(R.string.field_notes_with_count, 0).substringBefore("0"))
        val notes = waitFragment<CommentsFragment>(main).requireView()
        notes.findViewById<EditText>(R.id.etWriteComment).setText("Видны очаги полегания")
        // A comment without a title is refused with a toast.
        notes.findViewById<android.view.View>(R.id.ivSendComment).performClick()
        Screens.settle(300)
        assertEquals(str(R.string.field_note_title_required), Screens.lastToast())

        notes.findViewById<EditText>(R.id.etTitle).setText("Полегание")
        notes.findViewById<android.view.View>(R.id.ivSendComment).performClick()
        // Once it has a title, the note shows in the list.
        waitFor { shows(main, "Видны очаги полегания") }
        // find may return null, and then the condition stays false.
        waitFor { s.server.farm.find("FieldNotes")?.let { c -> s.server.farm.all(c).any { it.toString().contains("Видны очаги полегания") } } == true }
    }

    @Test
    fun fieldListOfOneCultureShowsWithASeedWithoutItsVarietyOrReproduction() {
        // This server's seed has a seed lacking its variety and reproduction.
        val server = AppTestBase.startServerWithASeedWithoutItsVarietyOrReproduction()
        val main = Screens.login(server = server).main
        val list = openList(main)
        // one culture filtered: the rows' pictures take their seeds' colours
        menu(main, str(R.string.filters))
        // Written as a lambda so each call searches the window again for the spinner with id
        // spinner, which appears only after the menu tap.
        val filter = { Screens.views(main.window.decorView).filterIsInstance<gr.caltalor.michaelprimez.searchablespinner.SearchableSpinner>().firstOrNull { it.id == R.id.spinner } }
        waitFor { filter() != null }
        // its list applies on OK
        filter()!!.revealEdit()
        Screens.settle(300)
        val dialog = AppTestBase.dialog() as AlertDialog
        val cultures = Screens.find<ListView>(dialog.window!!.decorView)!!
        // The safe cast as? skips items of other types.
        val wheat = (0 until cultures.adapter.count).first {
            (cultures.adapter.getItem(it) as? ru.beltarel.agrohistory.commons.SearchableSpinnerAdapter.SearchableSpinnerItem<*>)?.searchableString?.contains("Пшеница озимая") == true }
        // The checkbox in a freshly built row view for the wheat item is clicked.
        Screens.find<android.widget.CheckBox>(cultures.adapter.getView(wheat, null, cultures))!!.performClick()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // With one culture filtered, the adapter must be in isSeed mode and hold only field 1.
        waitFor { list.cropfieldListAdapter.isSeed && list.cropfieldListAdapter.currentList!!.map { it.name } == listOf("Поле 1 у дороги") }
        val rv = list.requireView().findViewById<RecyclerView>(R.id.lvFieldsList)
        // A single row is laid out.
        waitFor { rv.childCount == 1 && shows(main, "Поле 1 у дороги") }
    }
}
