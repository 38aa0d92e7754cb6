/*
 * Exercises the phyto-analysis, control-act and recommendation screens under Robolectric, after a
 * login that switches on the analysis sync. Results are checked in three places: the screens, the
 * local database through count's raw SQL, and the server's farm collections. waitFor polls the
 * collections with long timeouts because sending runs asynchronously. Several tests first widen
 * the list's range to the whole year through list.vm.startDate and refreshDate so both seeded
 * analyses show. openField1AnalysisPhotos opens an analysis's media list and tapMedia clicks one
 * item in it, which is how both gallery tests begin.
 */
package ru.beltarel.agrohistory

import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import gr.caltalor.michaelprimez.searchablespinner.SearchableSpinner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.beltarel.agrohistory.Screens.menu
import ru.beltarel.agrohistory.Screens.nav
import ru.beltarel.agrohistory.Screens.pick
import ru.beltarel.agrohistory.Screens.settle
import ru.beltarel.agrohistory.Screens.str
import ru.beltarel.agrohistory.Screens.waitFor
import ru.beltarel.agrohistory.Screens.waitFragment
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.frg.GalleryFragment
import ru.beltarel.agrohistory.frg.MagnifierFragment
import ru.beltarel.agrohistory.frg.MagnifierView
import ru.beltarel.agrohistory.frg.VideoFragment
import ru.beltarel.agrohistory.util.ImageRecyclerViewAdapter
import ru.beltarel.agrohistory.frg.fitoanalyze.FitAnAddFragment
import ru.beltarel.agrohistory.frg.fitoanalyze.FitAnListFragment
import ru.beltarel.agrohistory.frg.fitoanalyze.RecommendationFragment
import ru.beltarel.agrohistory.frg.inventory.QrScannerFragment
import ru.beltarel.agrohistory.commons.adapters.CropfieldSpinnerAdapter
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull

/** Phyto-analyses, control acts and recommendations from the drawer and a field card, against the stand-in's data. */
@RunWith(RobolectricTestRunner::class)
class FitoTest {
    /**
     * JUnit runs this after every test.
     */
    @After
    fun tearDown() = AppTestBase.finish()

    /** Logs in with "receive phyto-analyses" switched on in the settings (off by default: nothing is downloaded). */
    private fun login() = Screens.login(switches = listOf(AgrohistoryApp.Settings.DO_SYNC_FITAN))

    /**
     * Runs the SQL on Room's readable database and returns the first column of the first row; use
     * closes the cursor. A count(*) query always yields one row, so moveToFirst has a row to land
     * on.
     */
    private fun count(sql: String): Int =
        AppDb.getInstance().openHelper.readableDatabase.query(sql).use { it.moveToFirst(); it.getInt(0) }

    @Test
    fun analysesListShowsTheSyncedOnesDeletesRestoresOpensAndEditsOne() {
        val s = login()
        val main = s.main
        // Two analyses are stored after the login's sync.
        assertEquals(2, count("select count(*) from fitan"))
        nav(main, R.id.nav_fitoanalyzes)
        val list = waitFragment<FitAnListFragment>(main)
        val rv = list.requireView().findViewById<RecyclerView>(R.id.rvCropfieldFitAnList)
        // the range as the date dialog sets it: the whole year
        list.vm.startDate = java.time.LocalDate.now().withDayOfYear(1)
        // refreshDate reloads the list with the new start date.
        list.refreshDate()
        // Both the adapter's count and the laid-out children are awaited, so getChildAt(0) below
        // is not null.
        waitFor { (rv.adapter?.itemCount ?: 0) == 2 && rv.childCount > 0 }
        // delete a row (marked with sync bit 4, the row offers restore), then restore it
        rv.getChildAt(0).findViewById<android.view.View>(R.id.ivDeleteFitan).performClick()
        // settle lets the confirmation dialog appear before positive confirms it.
        settle()
        Screens.positive()
        // The bit with mask 4 of sync_status marks deletion; exactly one row must carry it.
        waitFor { count("select count(*) from fitan where (sync_status & 4) != 0") == 1 }
        // The deleted row then offers restore.
        waitFor { rv.getChildAt(0).findViewById<android.view.View>(R.id.ivRestoreFitan).isShown }
        rv.getChildAt(0).findViewById<android.view.View>(R.id.ivRestoreFitan).performClick()
        // Restoring clears the bit on every row.
        waitFor { count("select count(*) from fitan where (sync_status & 4) != 0") == 0 }
        // a row opens the analysis for viewing
        waitFor { !rv.getChildAt(0).findViewById<android.view.View>(R.id.ivRestoreFitan).isShown }
        // A plain click on the row opens the analysis for viewing.
        rv.getChildAt(0).performClick()
        val card = waitFragment<FitAnAddFragment>(main)
        settle()
        // viewing: the author may edit it (edit mode opens in a new screen)
        Screens.menu(main, str(R.string.edit))
        // Edit opens a new FitAnAddFragment, so it must be a different instance from the viewing
        // one, and resumed.
        waitFor { Screens.fragment(main).let { it is FitAnAddFragment && it !== card && it.isResumed } }
        settle()
        // a new value saved in edit mode reaches the stand-in
        val params = Screens.fragment(main)!!.requireView().findViewById<RecyclerView>(R.id.fitanParamsList)
        // An explicit measure and layout at 1080×4000 px makes the RecyclerView bind its rows, so
        // the parameter EditTexts exist to be found.
        params.measure(0, 0); params.layout(0, 0, 1080, 4000)
        settle()
        // The first parameter's input gets "450".
        Screens.views(params).filterIsInstance<EditText>().first().setText("450")
        menu(main, str(R.string.done))
        // A confirmation dialog, if one is shown, is accepted.
        AppTestBase.dialog()?.let { Screens.positive() }
        val coll = s.server.farm.collection("inspections/v2")
        // For up to 120 s, the server's inspections/v2 documents are searched for "450" in their
        // CustomParameterResults JSON.
        waitFor(120_000) { s.server.farm.all(coll).any { it.getAsJsonArray("CustomParameterResults").toString().contains("\"450\"") } }
    }

    @Test
    fun analysesFiltersOffHidesAndClearsThePanel() {
        val main = login().main
        nav(main, R.id.nav_fitoanalyzes)
        val list = waitFragment<FitAnListFragment>(main)
        val rv = list.requireView().findViewById<RecyclerView>(R.id.rvCropfieldFitAnList)
        val panel = list.requireView().findViewById<android.view.ViewGroup>(R.id.viewFitanFilters)
        list.vm.startDate = java.time.LocalDate.now().withDayOfYear(1)
        list.refreshDate()
        waitFor { rv.adapter?.itemCount == 2 }
        menu(main, str(R.string.filters))
        // The field filter is the panel's SearchableSpinner backed by CropfieldSpinnerAdapter. It
        // is written as a lambda so each poll searches again.
        val filter = { Screens.views(panel).filterIsInstance<SearchableSpinner>().firstOrNull { it.adapter is CropfieldSpinnerAdapter } }
        waitFor { filter() != null }
        // "Поле 1" ticked in the field filter's list, applied by the list's button
        filter()!!.revealEdit()
        settle()
        val rows = Screens.find<android.widget.ListView>(AppTestBase.dialog()!!.window!!.decorView)!!
        // The row is matched through its item's toString.
        val pos = (0 until rows.adapter.count).first { rows.adapter.getItem(it).toString().contains("Поле 1") }
        // The checkbox of a freshly built row view is clicked.
        Screens.find<android.widget.CheckBox>(rows.adapter.getView(pos, null, rows))!!.performClick()
        // positive applies the ticked selection.
        Screens.positive()
        // Only one analysis belongs to "Поле 1".
        waitFor { rv.adapter?.itemCount == 1 }
        // Tapping filters a second time turns them off. The list must be back to two, and the
        // panel hidden and emptied.
        menu(main, str(R.string.filters))
        waitFor { rv.adapter?.itemCount == 2 }
        assertTrue(!panel.isShown && panel.childCount == 0)
    }

    @Test
    fun newAnalysisShowsItsInfoTabAfterTheTemplate() {
        val main = login().main
        nav(main, R.id.nav_fitoanalyzes)
        waitFragment<FitAnListFragment>(main).requireView().findViewById<android.view.View>(R.id.fabAddFitan).performClick()
        val v = waitFragment<FitAnAddFragment>(main).requireView()
        settle()
        // pick chooses the template by its text.
        pick(v.findViewById<SearchableSpinner>(R.id.spnTemplateSelect), "Осмотр посевов")
        v.findViewById<android.view.View>(R.id.tvSelectTemplateOk).performClick()
        settle()
        // After the template's OK, the info tab's field spinner is shown.
        assertTrue(v.findViewById<android.view.View>(R.id.spinCropfield).isShown)
    }

    @Test
    fun recommendationIsRefusedWithoutFieldsThenSavedAndSent() {
        val s = login()
        val main = s.main
        nav(main, R.id.nav_fitoanalyzes)
        val list = waitFragment<FitAnListFragment>(main)
        // Tab index 1, the second tab, shows the recommendations.
        list.requireView().findViewById<com.google.android.material.tabs.TabLayout>(R.id.tabs).getTabAt(1)!!.select()
        settle()
        // the tab's add button
        Screens.views(list.requireView().findViewById(R.id.recommendationsList)).filterIsInstance<RootForTest>()
            .flatMap { Screens.semantics(it) }.first { it.config.getOrNull(SemanticsActions.OnClick) != null }
            .config[SemanticsActions.OnClick].action!!.invoke()
        // The Compose roots inside recommendationsList were searched and the first semantics node
        // with an OnClick action was invoked; that click opens this screen.
        val rec = waitFragment<RecommendationFragment>(main)
        settle()
        // Done with no field chosen must be refused.
        menu(main, str(R.string.done))
        assertEquals(str(R.string.recommendation_fields_needed), Screens.lastToast())
        val v = rec.requireView()
        // Screens.check ticks "Поле 1" in the field spinner.
        Screens.check(Screens.views(v).filterIsInstance<SearchableSpinner>().first { it.adapter is CropfieldSpinnerAdapter }, "Поле 1")
        // The first plain Spinner in the screen is set to its item at index 1.
        Screens.find<android.widget.Spinner>(v)!!.setSelection(1)
        settle()
        menu(main, str(R.string.done))
        // beside the seeded one
        waitFor { count("select count(*) from recommendation") == 2 }
        val coll = s.server.farm.collection("inspectionrecommendations")
        // Excluding the seeded document's id leaves only what the app sent.
        val sent = { s.server.farm.all(coll).filter { it.get("Id").asString != "78000000-0000-4000-8000-000000000001" } }
        waitFor(120_000) { sent().size == 1 }
        // The sent recommendation's first FieldIds entry is the same id that a later test finds as
        // the FieldId of "Поле 1".
        assertEquals("51000000-0000-4000-8000-000000000001", sent().single().getAsJsonArray("FieldIds")[0].asString)
    }

    @Test
    fun controlActIsAddedFromATemplateAndSentAndAFieldsAnalysesOpen() {
        val s = login()
        val main = s.main
        nav(main, R.id.nav_control_acts)
        val list = waitFragment<FitAnListFragment>(main)
        // The control-acts entry reuses FitAnListFragment, and the title tells this mode apart.
        assertEquals(str(R.string.menuControlActs), main.title.toString())
        // a control act: its name and template, a required parameter, saved and sent
        list.requireView().findViewById<android.view.View>(R.id.fabAddFitan).performClick()
        val add = waitFragment<FitAnAddFragment>(main)
        settle()
        pick(add.requireView().findViewById<SearchableSpinner>(R.id.spnTemplateSelect), "Осмотр посевов")
        // A control act gets its name before the template's OK.
        add.requireView().findViewById<EditText>(R.id.edtControlActName).setText("Акт 1")
        add.requireView().findViewById<android.view.View>(R.id.tvSelectTemplateOk).performClick()
        settle()
        val params = add.requireView().findViewById<RecyclerView>(R.id.fitanParamsList)
        params.measure(0, 0); params.layout(0, 0, 1080, 4000)
        settle()
        // "7" goes into the required parameter.
        Screens.views(params).filterIsInstance<EditText>().first().setText("7")
        menu(main, str(R.string.done))
        AppTestBase.dialog()?.let { Screens.positive() }
        // The local row may take up to 60 s.
        waitFor(60_000) { count("select count(*) from control_act") == 1 }
        val coll = s.server.farm.collection("controlacts")
        // The server's controlacts collection must hold exactly one document within 120 s.
        waitFor(120_000) { s.server.farm.all(coll).size == 1 }
        assertEquals("Акт 1", s.server.farm.all(coll).single().get("Name").asString)
        // a field's card lists that field's analyses
        val card = Screens.openFieldCard(main, "Поле 1")
        // The card's analyses action carries the count 1.
        Screens.cardAction(card, str(R.string.cropfield_card_fitoanalyzes_with_count, 1))
        val fieldList = waitFragment<FitAnListFragment>(main)
        // The field's own list shows one analysis.
        waitFor { (fieldList.requireView().findViewById<RecyclerView>(R.id.rvCropfieldFitAnList).adapter?.itemCount ?: 0) == 1 }
    }

    @Test
    fun addAnalysisFromTemplateRefusesEmptyRequiredParamThenSavesAndSends() {
        val s = login()
        val main = s.main
        nav(main, R.id.nav_fitoanalyzes)
        val list = waitFragment<FitAnListFragment>(main)
        list.requireView().findViewById<android.view.View>(R.id.fabAddFitan).performClick()
        var add = waitFragment<FitAnAddFragment>(main)
        settle()
        // the template first
        pick(add.requireView().findViewById<SearchableSpinner>(R.id.spnTemplateSelect), "Осмотр посевов")
        add.requireView().findViewById<android.view.View>(R.id.tvSelectTemplateOk).performClick()
        settle()
        // a QR code: the scanner hands its result back (no camera here)
        add.requireView().findViewById<android.view.View>(R.id.floatButtonQr).performClick()
        val qr = waitFragment<QrScannerFragment>(main)
        // The scanner's listener is called directly with a code string.
        qr.scanningResultListener.onScanned("QR-FITAN-1")
        // After the scan, the add screen is looked up again instead of reusing the old reference.
        add = waitFragment<FitAnAddFragment>(main)
        settle()
        val v = add.requireView()
        // the field
        pick(v.findViewById<SearchableSpinner>(R.id.spinCropfield), "Поле 1")
        // a required parameter left empty is refused
        menu(main, str(R.string.done))
        // Any confirmation dialog is accepted. The dialog shown after it is read for the warning.
        AppTestBase.dialog()?.let { Screens.positive() }
        settle()
        // All texts of the current dialog window are collected and put into the assertion's
        // message.
        val shown = AppTestBase.dialog()?.let { Screens.views(it.window!!.decorView).filterIsInstance<android.widget.TextView>().map { t -> t.text.toString() } }
        assertTrue("$shown", shown!!.any { it.contains(str(R.string.warning_required_parameters_empty)) })
        // The warning is closed before the save is tried again.
        AppTestBase.dialog()!!.dismiss()
        settle()
        // Still two rows: nothing was saved.
        assertEquals(2, count("select count(*) from fitan"))
        // fill it on the params tab and save
        val params = v.findViewById<RecyclerView>(R.id.fitanParamsList)
        params.measure(0, 0); params.layout(0, 0, 1080, 4000)
        settle()
        Screens.views(params).filterIsInstance<EditText>().first().setText("380")
        menu(main, str(R.string.done))
        AppTestBase.dialog()?.let { Screens.positive() }
        // Saving adds a third local row.
        waitFor(60_000) { count("select count(*) from fitan") == 3 }
        val coll = s.server.farm.collection("inspections/v2")
        // The server holds the two seeded analyses plus the new one.
        waitFor(120_000) { s.server.farm.all(coll).size == 3 }
        // The new document is the one whose Id is not among the two seeded ids.
        val sent = s.server.farm.all(coll).first { it.get("Id").asString !in setOf("76000000-0000-4000-8000-000000000001", "76000000-0000-4000-8000-000000000002") }
        assertEquals("51000000-0000-4000-8000-000000000001", sent.get("FieldId").asString)
        // The scanned code must be in QrCodes.
        assertTrue("$sent", sent.get("QrCodes").toString().contains("QR-FITAN-1"))
        // The first custom parameter result must carry "380".
        assertEquals("380", sent.getAsJsonArray("CustomParameterResults")[0].asJsonObject.get("Result").asString)
    }

    /** The drawer's analyses (the whole year), the one of field 1 opened: its photos list once filled. */
    private fun openField1AnalysisPhotos(main: MainActivity): RecyclerView {
        nav(main, R.id.nav_fitoanalyzes)
        val list = waitFragment<FitAnListFragment>(main)
        val rv = list.requireView().findViewById<RecyclerView>(R.id.rvCropfieldFitAnList)
        list.vm.startDate = java.time.LocalDate.now().withDayOfYear(1)
        list.refreshDate()
        // Both rows must be laid out so the search below sees them.
        waitFor { (rv.adapter?.itemCount ?: 0) == 2 && rv.childCount == 2 }
        (0 until rv.childCount).map { rv.getChildAt(it) }
            .first { v -> Screens.views(v).any { it is android.widget.TextView && it.text.contains("Поле 1") } }.performClick()
        val card = waitFragment<FitAnAddFragment>(main)
        val pics = card.requireView().findViewById<RecyclerView>(R.id.rvFitanPics)
        // The number of file records stored locally for that analysis id.
        val count = { AppDb.getInstance().DAO().loadFileInfoList("76000000-0000-4000-8000-000000000001").size }
        // Waits for a non-empty media list whose size matches that count, so every stored item is
        // bound.
        waitFor { (pics.adapter?.itemCount ?: 0) > 0 && pics.adapter!!.itemCount == count() }
        return pics
    }

    /** Taps the first photo (or video) of the list (one item fills the screen's width: scrolled to it first). */
    private fun tapMedia(pics: RecyclerView, video: Boolean) {
        // Picks the index of the first video or the first non-video item in the adapter's images,
        // as video asks.
        val i = (pics.adapter as ImageRecyclerViewAdapter).images.indexOfFirst { it.containsVideo() == video }
        // The list scrolls first and then waits for a view holder, since a screen-wide item may be
        // off screen.
        pics.scrollToPosition(i)
        waitFor { pics.findViewHolderForAdapterPosition(i) != null }
        pics.findViewHolderForAdapterPosition(i)!!.itemView.performClick()
    }

    /** An analysis's photo (its thumbnail synced) opens in the gallery, which fetches the full image; the magnifier shows it. */
    @Test
    fun mediaGalleryShowsAnAnalysisPhotoFetchesTheFullImageAndOpensTheMagnifier() {
        val s = login()
        val main = s.main
        // the analysis of field 1 has a photo; only its thumbnail came with the sync
        val photo = java.io.File(AgrohistoryApp.getImagesFolder("fitan"), "field1_wheat.png")
        // The full image is not stored before the gallery opens.
        assertTrue(!photo.exists())
        tapMedia(openField1AnalysisPhotos(main), video = false)
        val gallery = waitFragment<GalleryFragment>(main)
        // the full image is fetched from the stand-in and shown
        waitFor { photo.exists() }
        // The bytes stored on the server under a key ending in this file name must equal the
        // downloaded file.
        val stored = s.server.farm.files.entries.first { it.key.endsWith("/field1_wheat.png") }.value
        assertTrue(stored.contentEquals(photo.readBytes()))
        val pager = Screens.find<androidx.viewpager.widget.ViewPager>(gallery.requireView())!!
        // Some ImageView in the pager must have a drawable.
        waitFor { Screens.views(pager).any { it is android.widget.ImageView && it.drawable != null } }
        // the magnifier opens on it
        menu(main, str(R.string.magnifier_mode))
        val magnifier = waitFragment<MagnifierFragment>(main)
        // The magnifier's view must get a drawable.
        waitFor { magnifier.requireView().findViewById<MagnifierView>(R.id.imgMagnify).drawable != null }
    }

    /** An analysis's video: the gallery offers its download (only the thumbnail is here), fetches it and plays it on the video screen. */
    @Test
    fun mediaVideoOfAnAnalysisIsFetchedInTheGalleryAndPlays() {
        val s = login()
        val main = s.main
        val clip = java.io.File(AgrohistoryApp.getImagesFolder("fitan"), "field1_clip.mp4")
        tapMedia(openField1AnalysisPhotos(main), video = true)
        val v = waitFragment<GalleryFragment>(main).requireView()
        // Only the thumbnail is stored locally, so the download layout is shown.
        waitFor { v.findViewById<android.view.View>(R.id.imageDownloadLayout).isShown }
        // The clip is not on disk before the download.
        assertTrue(!clip.exists())
        v.findViewById<android.view.View>(R.id.ivImageDownload).performClick()
        // The play button shows once the clip has been fetched.
        waitFor { v.findViewById<android.view.View>(R.id.ivPlayVideo).isShown }
        val stored = s.server.farm.files.entries.first { it.key.endsWith("/field1_clip.mp4") }.value
        // The downloaded bytes must equal those stored on the server.
        assertTrue(stored.contentEquals(clip.readBytes()))
        // the phone's decoder gives the clip's size (Robolectric has none)
        val clipUri = android.net.Uri.parse("file:" + clip.path)
        // The DataSource built from this uri is the key under which Robolectric's
        // ShadowMediaMetadataRetriever stores the metadata added below.
        val source = org.robolectric.shadows.util.DataSource.toDataSource(AgrohistoryApp.context, clipUri)
        // Width 320, height 240 and bitrate 100000 are registered, so the retriever returns them
        // for the clip.
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(source, android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320")
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(source, android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240")
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(source, android.media.MediaMetadataRetriever.METADATA_KEY_BITRATE, "100000")
        v.findViewById<android.view.View>(R.id.ivPlayVideo).performClick()
        val video = waitFragment<VideoFragment>(main)
        val player = org.robolectric.Shadows.shadowOf(video.requireView().findViewById<android.widget.VideoView>(R.id.videoView))
        // Waits until the shadowed VideoView reaches START.
        waitFor { player.currentVideoState == org.robolectric.shadows.ShadowVideoView.START }
        // The player must have been given the clip's file uri.
        assertEquals(clipUri.toString(), player.videoURIString)
    }
}
