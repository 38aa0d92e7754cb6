/*
 * Robolectric tests that drive the operations screens the way a user would, through the Screens
 * helpers, and then check the results in the local database and on the server. Each test logs in,
 * which returns a session holding the main activity and the server. It then navigates by drawer
 * item, field card action or list row, edits views, and confirms with a menu item. Results are
 * polled with waitFor: first through AppDb's DAO, then in the server's farm collections. Refusals
 * are checked by reading the last toast and confirming that the same card fragment is still
 * current. The ids and labels used here must match the data the server holds at login.
 */
package ru.beltarel.agrohistory

import android.view.View
import android.widget.EditText
import android.widget.ExpandableListView
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import gr.caltalor.michaelprimez.searchablespinner.SearchableSpinner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.beltarel.agrohistory.Screens.cardAction
import ru.beltarel.agrohistory.Screens.fragment
import ru.beltarel.agrohistory.Screens.menu
import ru.beltarel.agrohistory.Screens.menuItem
import ru.beltarel.agrohistory.Screens.nav
import ru.beltarel.agrohistory.Screens.openFieldCard
import ru.beltarel.agrohistory.Screens.shows
import ru.beltarel.agrohistory.Screens.str
import ru.beltarel.agrohistory.Screens.waitFor
import ru.beltarel.agrohistory.Screens.waitFragment
import ru.beltarel.agrohistory.commons.SearchableSpinnerAdapter
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.frg.AddItemFromDirFragment
import ru.beltarel.agrohistory.frg.CommentsFragment
import ru.beltarel.agrohistory.frg.SyncStateFragment
import ru.beltarel.agrohistory.frg.agroper.AgroperCardFragment
import ru.beltarel.agrohistory.frg.agroper.AgroperListFragment
import ru.beltarel.agrohistory.frg.agroper.AgroperSuboperationsMineListFragment
import ru.beltarel.agrohistory.frg.agroper.CropfieldAgroperSuboperationCardFragment
import ru.beltarel.agrohistory.frg.fitoanalyze.FitAnListFragment
import ru.beltarel.agrohistory.frg.fitoanalyze.RecommendationFragment
import ru.beltarel.agrohistory.standin.StandInServer
import ru.beltarel.agrohistory.util.toDateString

/** The operations list (drawer and a field's card), the operation card: view, add, edit, its save refusals. */
@RunWith(RobolectricTestRunner::class)
class OperationsTest {
    /**
     * Id of the field named "Поле 1 у дороги": the operations added on that field's card are
     * loaded by it, and its notes are sent with it as CropFieldId.
     */
    private val field1 = "50000000-0000-4000-8000-000000000001"
    /**
     * Id of the operation listed as "Sowing" on field 1's card; openSowing waits until the opened
     * card reports this id.
     */
    private val sowing = "60000000-0000-4000-8000-000000000001"

    /**
     * JUnit runs this after every test, including failed ones, so no test inherits the previous
     * test's activity.
     */
    @After
    fun tearDown() = AppTestBase.finish()

    /** Logs in with the settings' switch "sync operations" on (the app pulls operations only then). */
    private fun login(user: String = "agronom", password: String = "agro123") =
        Screens.login(user, password, switches = listOf("do_sync_agroper"))

    /**
     * Reads the server's agroperation document with this id as a JSON object. Callers use ?. and
     * poll, because the document or its fields may not have arrived yet.
     */
    private fun serverOperation(server: StandInServer, id: String) =
        server.farm.get(server.farm.collection("agroperation"), id)

    /** Field 1's card -> Operations -> the seeded sowing's card (view mode). */
    private fun openSowing(main: MainActivity): AgroperCardFragment {
        val card = openFieldCard(main, "Поле 1 у дороги")
        // The label is formatted with a count of 1 and cut before the "1", so cardAction matches
        // on the label's prefix whatever count the card shows.
        cardAction(card, str(R.string.cropfield_card_operations, 1).substringBefore("1"))
        waitFragment<AgroperListFragment>(main)
        waitFor { shows(main, "Sowing") }
        Screens.tapText(main, "Sowing")
        val op = waitFragment<AgroperCardFragment>(main)
        // The card appears before its data is bound, so this waits until it holds the sowing's id
        // rather than returning an empty card.
        waitFor { op.getAgroperId() == sowing }
        return op
    }

    @Test
    fun aFieldsOperationOpensInItsCardAndIsApproved() {
        val s = login()
        val main = s.main
        val op = openSowing(main)
        // Mode 1 is what an opened existing operation reports; other tests see 0 on a new card and
        // 2 after Edit.
        assertEquals(1, op.currentMode())
        waitFor { shows(main, str(R.string.agroper_tab_plan)) }
        assertTrue(shows(main, str(R.string.agroper_tab_fact)))

        // the agronom may approve: the status is stored and sent at once
        val approval = op.requireView().findViewById<android.widget.Spinner>(R.id.spnAgroperApprovalStatus)
        assertTrue(approval.isShown && approval.isEnabled)
        // Selecting position 1 is expected to be stored as approvalStatus 1 locally and as
        // ApprovalStatus 1 on the server, with no Done step.
        approval.setSelection(1)
        waitFor { AppDb.getInstance().DAO().loadAgroper(sowing)?.approvalStatus == 1 }
        waitFor { serverOperation(s.server, sowing)?.get("ApprovalStatus")?.asInt == 1 }
    }

    @Test
    fun theDrawersOperationsListOpensAndAddsAnOperation() {
        val s = login()
        val main = s.main
        nav(main, R.id.nav_operations)
        waitFragment<AgroperListFragment>(main)
        Screens.tapDescription(main, "")
        val card = waitFragment<AgroperCardFragment>(main)
        // A card opened from the list's add button starts in mode 0, the new-operation mode.
        assertEquals(0, card.currentMode())
        // no field chosen: refused
        menu(main, str(R.string.done))
        // The field check runs before any save, so the card must still be current afterwards.
        assertEquals(str(R.string.select_field), Screens.lastToast())
        assertTrue(fragment(main) is AgroperCardFragment)
    }

    @Test
    fun aNewOperationForAFieldNeedsASubtypeThenIsSavedAndSent() {
        val s = login()
        val main = s.main
        val card = openFieldCard(main, "Поле 1 у дороги")
        cardAction(card, str(R.string.cropfield_card_operations, 1).substringBefore("1"))
        waitFragment<AgroperListFragment>(main)
        Screens.tapDescription(main, "")
        val op = waitFragment<AgroperCardFragment>(main)
        assertEquals(0, op.currentMode())
        menu(main, str(R.string.done))
        // With a field set from the field's card, the next refusal is the missing subtype.
        assertEquals(str(R.string.agroper_subtype_not_selected, 5), Screens.lastToast())
        assertTrue(fragment(main) is AgroperCardFragment)

        val info = op.requireView()
        // the type row is a recommendation's only
        assertTrue(info.findViewById<View>(R.id.spnAgroperGroup).isShown && !info.findViewById<View>(R.id.spnAgroperType).isShown)
        Screens.pick(info.findViewById(R.id.spnAgroperSubtype), "Top dressing")
        info.findViewById<EditText>(R.id.edtAgroperComment).setText("Подкормка азотом")
        menu(main, str(R.string.done))
        // saved: the card shows the new operation (mode 1)
        waitFor { (fragment(main) as? AgroperCardFragment)?.currentMode() == 1 }
        // The field also holds the sowing, so the new row is found by its comment; the !! below
        // fails the test if nothing was stored.
        val saved = AppDb.getInstance().DAO().loadAgropersForCropfield(field1).firstOrNull { it.comment == "Подкормка азотом" }
        assertEquals("48000000-0000-4000-8000-000000000002", saved!!.subtypeId)
        waitFor { serverOperation(s.server, saved.agroperId)?.get("Comment")?.asString == "Подкормка азотом" }

        // the drawer's list (today's operations) shows it; its filter offers the fields with operations in the dates
        nav(main, R.id.nav_operations)
        waitFragment<AgroperListFragment>(main)
        waitFor { shows(main, "Top dressing") }
        // The sowing is not in the list's default date range, so only the new operation shows.
        assertTrue(!shows(main, "Sowing"))
        menu(main, str(R.string.filters))
        // A lambda rather than a captured view, because the filter dialog's spinner exists only
        // after the menu opens and has to be looked up again on each poll.
        val filter = { Screens.views(main.window.decorView).filterIsInstance<SearchableSpinner>().firstOrNull { it.id == R.id.spinner } }
        waitFor { filter() != null }
        // Reads every adapter item's searchableString; items of other types are dropped by the
        // safe cast and mapNotNull.
        val offered = filter()!!.adapter.let { a -> (0 until a.count).mapNotNull { (a.getItem(it) as? SearchableSpinnerAdapter.SearchableSpinnerItem<*>)?.searchableString } }
        // Only field 1 has an operation in the default range, so it is the only field offered.
        assertEquals(listOf("Поле 1 у дороги"), offered)
    }

    /** Recommendations (from 1 Jan) -> the seeded one -> Add an operation: the operation types offered, its type 3 chosen, the subtypes narrowed to it. */
    @Test
    fun anOperationFromTheRecommendationGetsItsTypeAndItsSubtypes() {
        // Uses the default user and only the fitoanalyze sync switch; this test needs no operation
        // sync.
        val main = Screens.login(switches = listOf(AgrohistoryApp.Settings.DO_SYNC_FITAN)).main
        nav(main, R.id.nav_fitoanalyzes)
        val list = waitFragment<FitAnListFragment>(main)
        list.requireView().findViewById<com.google.android.material.tabs.TabLayout>(R.id.tabs).getTabAt(1)!!.select()
        // The start date is set on the view model before refreshDate, so that the reload uses the
        // first day of the current year.
        list.vm.startDate = java.time.LocalDate.now().withDayOfYear(1)
        list.refreshDate()
        waitFor { shows(main, "Обработка СЗР") }
        Screens.tapText(main, "Обработка СЗР")
        waitFragment<RecommendationFragment>(main)
        waitFor { shows(main, str(R.string.recommendation_agroper_add)) }
        Screens.tapText(main, str(R.string.recommendation_agroper_add))
        val op = waitFragment<AgroperCardFragment>(main)
        // Polls until the card's view exists and holds the type spinner, because requireView would
        // throw earlier.
        waitFor { op.view?.findViewById<android.widget.Spinner>(R.id.spnAgroperType) != null }
        val type = op.requireView().findViewById<android.widget.Spinner>(R.id.spnAgroperType)
        assertEquals(listOf("Внесение удобрений", "Обработка СЗР", "Посев"), (0 until type.count).map { type.adapter.getItem(it).toString() })
        assertEquals("Обработка СЗР", type.selectedItem.toString())
        // a recommendation's operation shows the type row, not the group's
        assertTrue(type.isShown && !op.requireView().findViewById<View>(R.id.spnAgroperGroup).isShown)
        val subtypes = op.requireView().findViewById<SearchableSpinner>(R.id.spnAgroperSubtype).adapter
        // Only subtypes of the chosen type remain in the subtype adapter.
        assertEquals(listOf("Spraying"), (0 until subtypes.count).mapNotNull { (subtypes.getItem(it) as? SearchableSpinnerAdapter.SearchableSpinnerItem<*>)?.searchableString })
    }

    /** The drawer's list over the whole year shows both fields' operations; its field filter leaves the chosen field's. */
    @Test
    fun theOperationsListFilterShowsOnlyTheChosenFieldsOperations() {
        val main = login().main
        nav(main, R.id.nav_operations)
        val list = waitFragment<AgroperListFragment>(main)
        // Opens the range's date dialog, sets the current year with a zero-based month, confirms
        // with OK and lets the list reload before the next step.
        fun setDate(id: Int, month: Int, day: Int) {
            Screens.views(list.requireView()).first { it.id == id }.performClick()
            val dialog = AppTestBase.dialog()!!
            dialog.findViewById<android.widget.DatePicker>(R.id.datePicker).updateDate(java.time.LocalDate.now().year, month, day)
            dialog.findViewById<View>(R.id.butOK).performClick()
            Screens.settle()
        }
        // Month 0, day 1 to month 11, day 31 covers the whole current year, so both fields'
        // operations appear.
        setDate(R.id.textViewDateBeg, 0, 1)
        setDate(R.id.textViewDateEnd, 11, 31)
        waitFor { shows(main, "Sowing") && shows(main, "Spraying") }
        menu(main, str(R.string.filters))
        val filter = { Screens.views(main.window.decorView).filterIsInstance<SearchableSpinner>().firstOrNull { it.id == R.id.spinner } }
        waitFor { filter() != null }
        // Ticking field 2 in the filter leaves only its spraying.
        Screens.check(filter()!!, "Поле 2 за лесополосой")
        waitFor { shows(main, "Spraying") && !shows(main, "Sowing") }
    }

    @Test
    fun editingAnOperationSavesAndSendsIt() {
        val s = login()
        val main = s.main
        openSowing(main)
        menu(main, str(R.string.edit))
        val op = waitFragment<AgroperCardFragment>(main)
        // The Edit menu item reopens the card in mode 2.
        assertEquals(2, op.currentMode())
        waitFor { op.view?.findViewById<EditText>(R.id.edtAgroperComment) != null }
        op.requireView().findViewById<EditText>(R.id.edtAgroperComment).setText("Посев пшеницы, пересев")
        val year = java.time.LocalDate.now().year
        fun endDate(day: Int) {
            // The end-date view opens a DatePickerDialog; months count from zero, so 3 here is
            // month 4 in the LocalDate used for the expected toast.
            op.requireView().findViewById<View>(R.id.tvAgroperEndDateView).performClick()
            (AppTestBase.dialog() as android.app.DatePickerDialog).updateDate(year, 3, day)
            Screens.positive()
        }
        // an end (10 Apr) before the start (20 Apr) is refused with the two dates
        endDate(10)
        menu(main, str(R.string.done))
        // Expected dates go through the app's toDateString, so the toast text matches its format;
        // !! because that call returns a nullable value.
        val date = { day: Int -> java.time.LocalDate.of(year, 4, day).toDateString()!! }
        // The start day 20 comes from the stored sowing; the end day 10 is before it, so Done is
        // refused and nothing is saved.
        assertEquals(str(R.string.agroper_end_before_start, date(20), date(10)), Screens.lastToast())
        assertTrue(fragment(main) is AgroperCardFragment)
        // 27 Apr: saved and sent, the operation's times of day (08:00, 18:00) kept
        endDate(27)
        menu(main, str(R.string.done))
        waitFor { AppDb.getInstance().DAO().loadAgroper(sowing)?.comment == "Посев пшеницы, пересев" }
        val saved = AppDb.getInstance().DAO().loadAgroper(sowing)!!
        // Only the end day changed, so the stored strings keep each date's time of day.
        assertEquals(listOf("$year-04-20T08:00:00", "$year-04-27T18:00:00"), listOf(saved.dateStartStr, saved.dateEndStr))
        waitFor { serverOperation(s.server, sowing)?.get("DateEnd")?.asString == "$year-04-27T18:00:00" }
    }

    @Test
    fun aViewerCannotEditAnOperation() {
        val main = login("viewer", "view123").main
        openSowing(main)
        // A null result means the viewer's card has no Edit item at all.
        assertNull(menuItem(main, str(R.string.edit)))
    }

    /** After the operation's edit, My operations (from 1 Jan) -> the sowing's work -> Delete -> OK: gone from the list, sent. */
    @Test
    fun aSuboperationDeletedInMyOperationsLeavesTheListAndIsSent() {
        val s = login()
        val main = s.main
        openSowing(main)
        // Opening Edit and saving without changes, then waiting for syncStatus 0, settles the
        // operation before the My operations list reads it.
        menu(main, str(R.string.edit))
        waitFor { (fragment(main) as? AgroperCardFragment)?.view?.findViewById<EditText>(R.id.edtAgroperComment) != null }
        menu(main, str(R.string.done))
        waitFor { AppDb.getInstance().DAO().loadAgroper(sowing)?.syncStatus == 0 }
        nav(main, R.id.nav_operations_mine)
        val list = waitFragment<AgroperSuboperationsMineListFragment>(main)
        // Moves the list's start date to the first day of the current year, so the sowing's work
        // falls inside the range.
        Screens.views(list.requireView()).first { it.id == R.id.textViewDateBeg }.performClick()
        AppTestBase.dialog()!!.findViewById<android.widget.DatePicker>(R.id.datePicker).updateDate(java.time.LocalDate.now().year, 0, 1)
        AppTestBase.dialog()!!.findViewById<View>(R.id.butOK).performClick()
        // Counts Compose semantics nodes in every Compose root of the window whose content
        // description contains "Type"; each list row has one.
        val rows = { Screens.views(main.window.decorView).filterIsInstance<androidx.compose.ui.node.RootForTest>().flatMap { Screens.semantics(it) }
            .count { it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains("Type") == true } }
        // the spraying's work, then the sowing's (the last row)
        waitFor { rows() == 2 }
        Screens.tapDescription(main, "Type")
        waitFor { menuItem(main, str(R.string.delete)) != null }
        menu(main, str(R.string.delete))
        // the stand-in answers the delete only after the list is seen without the row
        synchronized(s.server.farm) {
            Screens.positive()
            waitFor { fragment(main) is AgroperSuboperationsMineListFragment && rows() == 1 }
        }
        // Once the lock is released, the server handles the delete and its copy of the sowing ends
        // with an empty SubOperations array.
        waitFor { serverOperation(s.server, sowing)?.getAsJsonArray("SubOperations")?.size() == 0 }
    }

    /** The sowing's planned work: its card (read-only), edited (saved, sent), deleted (sent, gone here and there). */
    @Test
    fun aSuboperationIsViewedEditedAndDeleted() {
        val s = login()
        val main = s.main
        val subop = "61000000-0000-4000-8000-000000000001"
        // Finds the work by its Id in the server's SubOperations, or null when it is absent; this
        // serves for both the edit check and the delete check.
        fun serverSubop() = serverOperation(s.server, sowing)?.getAsJsonArray("SubOperations")
            ?.map { it.asJsonObject }?.firstOrNull { it.get("Id").asString == subop }
        openSowing(main)
        Screens.tapText(main, str(R.string.agroper_tab_plan))
        Screens.tapDescription(main, "Type")
        waitFragment<CropfieldAgroperSuboperationCardFragment>(main)
        // Edit appears only after the card has loaded, so the test waits for both the content and
        // the menu item.
        waitFor { shows(main, "Sowing") && menuItem(main, str(R.string.edit)) != null }

        menu(main, str(R.string.edit))
        val edit = waitFragment<CropfieldAgroperSuboperationCardFragment>(main)
        waitFor { edit.view?.findViewById<EditText>(R.id.edtSuboperationComment)?.isShown == true }
        edit.requireView().findViewById<EditText>(R.id.edtSuboperationComment).setText("Сеялка 2")

        // the work's group (0 seeds, 1 fertilizers, 2 plant protection): its add opens the directory's form
        fun addFromDirectory(group: Int): View {
            // The card is looked up again on each call, so that after returning from the directory
            // form the current instance is used.
            val lv = waitFragment<CropfieldAgroperSuboperationCardFragment>(main).requireView().findViewById<ExpandableListView>(R.id.lvFertilizers)
            // getGroupView builds the group's header without it being on screen (convertView
            // null); clicking its add icon opens the directory form.
            lv.expandableListAdapter.getGroupView(group, false, null, lv).findViewById<View>(R.id.ivAddGroupItem).performClick()
            return waitFragment<AddItemFromDirFragment>(main).requireView()
        }

        // a fertilizer from the directory: none chosen is refused, the chosen one comes back to the work
        val add = addFromDirectory(1)
        menu(main, str(R.string.done))
        assertEquals(str(R.string.fertilizer_not_selected), Screens.lastToast())
        // After the refusal the form stays open, so the same view is filled in and submitted
        // again.
        Screens.pick(add.findViewById(R.id.spinDiseaseVerminWeedDirectory), "Аммиачная селитра")
        add.findViewById<EditText>(R.id.editTextFertilizerAmountPerSquare).setText("50")
        menu(main, str(R.string.done))
        // seeds from the directory (the seeds stand in its rows): Алексеич (Элита), 215 per ha
        val seeds = addFromDirectory(0)
        Screens.pick(seeds.findViewById(R.id.spinDiseaseVerminWeedDirectory), "Алексеич (Элита)")
        // the seed form has none of the disease, pest or weed rows
        assertTrue(listOf(R.id.panDiseaseSpread, R.id.panVerminBoundaryUnit, R.id.panVerminBoundaryValue, R.id.panWeedRateUnit, R.id.panWeedRateValue, R.id.stock_overdraft)
            .none { seeds.findViewById<View>(it).isShown })
        seeds.findViewById<EditText>(R.id.editTextFertilizerAmountPerSquare).setText("215")
        menu(main, str(R.string.done))
        // a plant protection at a rate per tonne (its rate's unit: ha or t)
        val ppp = addFromDirectory(2)
        Screens.pick(ppp.findViewById(R.id.spinDiseaseVerminWeedDirectory), "Раундап")
        // Picks the position whose item equals the ton label; first throws if no such unit is
        // offered.
        ppp.findViewById<android.widget.Spinner>(R.id.spnSquareUnit).run { setSelection((0 until count).first { getItemAtPosition(it) == str(R.string.unit_ton) }) }
        ppp.findViewById<EditText>(R.id.editTextFertilizerAmountPerSquare).setText("2")
        menu(main, str(R.string.done))
        // Done on the directory form returns to the work's card; the second Done saves the whole
        // work.
        waitFragment<CropfieldAgroperSuboperationCardFragment>(main)
        menu(main, str(R.string.done))
        waitFor {
            AppDb.getInstance().DAO().loadAgroper(sowing)?.suboperations?.firstOrNull { it.suboperation_id == subop }?.let {
                // The typed amounts "50" and "215" are expected back as 50.0 and 215.0 in the
                // stored resources.
                it.comment == "Сеялка 2" && it.resources.fertilizersList.any { f -> f.amount == 50.0 } && it.resources.seedsList.any { f -> f.amount == 215.0 }
            } == true
        }
        waitFor {
            // On the server: one fertilizer, exactly the chosen seed, and the ton choice arriving
            // as unit 1 of the single plant protection.
            serverSubop()?.let { it.get("Comment")?.asString == "Сеялка 2" && it.getAsJsonArray("Fertilizers")?.size() == 1 &&
                it.getAsJsonArray("Seeds")?.map { s -> s.asJsonObject.get("IdSeed").asString } == listOf("44000000-0000-4000-8000-000000000001") &&
                it.getAsJsonArray("SoilProtections")?.map { p -> p.asJsonObject.get("UnitSoilProtection").asInt } == listOf(1) } == true
        }

        // the Plan tab's row names the seeds
        main.onBackPressed()
        waitFor { shows(main, "Seeds Алексеич (Элита)") && shows(main, "Fertilizers Аммиачная селитра") }
        // The row must show names, not a Kotlin data class's toString text.
        assertTrue(!shows(main, "SuboperationSeed("))

        // back on the read-only card: delete, confirmed
        Screens.tapDescription(main, "Type")
        waitFragment<CropfieldAgroperSuboperationCardFragment>(main)
        waitFor { menuItem(main, str(R.string.delete)) != null }
        menu(main, str(R.string.delete))
        // Confirms the delete dialog; the server drops the work first, and the local copy is then
        // checked for it.
        Screens.positive()
        waitFor { serverSubop() == null }
        waitFor { AppDb.getInstance().DAO().loadAgroper(sowing)?.suboperations?.none { it.suboperation_id == subop } == true }
    }


    /** A field's notes (card action): a note without a title is refused; one with title and text is saved and sent. */
    @Test
    fun aFieldNoteIsWrittenAndSent() {
        val s = login()
        val main = s.main
        val card = openFieldCard(main, "Поле 1 у дороги")
        // The label is formatted with a count of 0 and cut before the "0", as for the operations
        // action.
        cardAction(card, str(R.string.field_notes_with_count, 0).substringBefore("0"))
        val notes = waitFragment<CommentsFragment>(main).requireView()
        notes.findViewById<EditText>(R.id.etWriteComment).setText("Полегание на северном краю")
        notes.findViewById<View>(R.id.ivSendComment).performClick()
        // The text alone is refused; the title is required before sending.
        assertEquals(str(R.string.field_note_title_required), Screens.lastToast())
        notes.findViewById<EditText>(R.id.etTitle).setText("Осмотр")
        notes.findViewById<View>(R.id.ivSendComment).performClick()
        waitFor { shows(main, "Полегание на северном краю") }
        // Scans every FieldNotes document for one carrying this title and field 1's id.
        val sent = { s.server.farm.all(s.server.farm.collection("FieldNotes")).any { it.get("Title")?.asString == "Осмотр" && it.get("CropFieldId")?.asString == field1 } }
        waitFor { sent() }
    }

    /** The sync button starts a background sync; its snackbar's "details" opens the sync state with the sync's parts. */
    @Test
    fun theSyncStateShowsTheBackgroundSync() {
        val main = login().main
        // the periodic sync that the login schedules runs first: its end would dismiss this sync's snackbar
        Screens.waitWorkDone()
        // The floating button starts a sync and shows a snackbar; its action button is actionView.
        main.findViewById<View>(R.id.floatButtonSync).performClick()
        // Looked up again on each poll, because the snackbar is added to the window after the
        // click.
        val snackbar = { Screens.find<com.google.android.material.snackbar.SnackbarContentLayout>(main.window.decorView) }
        waitFor { snackbar() != null }
        snackbar()!!.actionView.performClick()
        waitFragment<SyncStateFragment>(main)
        waitFor { shows(main, str(R.string.sync_cadasters_name)) }
        // The test ends only once the sync reports completion through its toast.
        waitFor { Screens.lastToast() == str(R.string.server_sync_done) }
    }
}
