package ru.beltarel.agrohistory

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.model.LatLng
import com.mapbox.common.HttpRequest
import com.mapbox.common.HttpResponse
import com.mapbox.common.HttpServiceFactory
import com.mapbox.geojson.Point
import com.mapbox.maps.MapView
import com.mapbox.maps.extension.style.sources.generated.RasterSource
import com.mapbox.maps.plugin.gestures.gestures
import com.mapbox.maps.plugin.annotation.annotations
import com.mapbox.maps.plugin.annotation.generated.PointAnnotation
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotation
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationManager
import java.lang.ref.WeakReference
import java.time.Duration
import android.os.Looper
import org.robolectric.Shadows.shadowOf
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import androidx.work.Configuration
import androidx.work.WorkManager
import android.view.View
import android.widget.CheckBox
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.robolectric.annotation.GraphicsMode
import ru.beltarel.agrohistory.frg.cadaster.CadasterListFragment
import ru.beltarel.agrohistory.frg.cropfield.CropfieldDialog
import ru.beltarel.agrohistory.frg.croppile.CropPileFragment
import ru.beltarel.agrohistory.frg.croppile.CropPileListFragment
import ru.beltarel.agrohistory.frg.directory.DirectoriesMenuFragment
import ru.beltarel.agrohistory.frg.directory.DirectoryListFragment
import ru.beltarel.agrohistory.frg.directory.stocks.StockDetailsFragment
import ru.beltarel.agrohistory.frg.machine.MachineListFragment
import ru.beltarel.agrohistory.frg.fitoanalyze.FitAnListFragment
import ru.beltarel.agrohistory.frg.fitoanalyze.task.FitanTaskFragment
import ru.beltarel.agrohistory.frg.fitoanalyze.task.FitanTaskListFragment
import ru.beltarel.agrohistory.frg.quality.QualityEvaluationAddFragment
import ru.beltarel.agrohistory.frg.quality.QualityEvaluationListFragment
import ru.beltarel.agrohistory.frg.map.MapFragmentAdv
import ru.beltarel.agrohistory.frg.GeotiffDownloadFragment
import ru.beltarel.agrohistory.db.AppDb
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import ru.beltarel.agrohistory.frg.map.MapTypeDialog
import ru.beltarel.agrohistory.frg.map.engine.mapbox.MapboxMapFragment
import ru.beltarel.agrohistory.frg.map.engine.mapbox.MapboxMapManager
import ru.beltarel.agrohistory.frg.map.engine.mapbox.MapboxMapProvider
import ru.beltarel.agrohistory.frg.map.mapmode.MapMode
import ru.beltarel.agrohistory.frg.map.mapmode.MapmodePickLocation
import ru.beltarel.agrohistory.frg.map.mapmode.MapmodeRegular
import ru.beltarel.agrohistory.frg.map.mapmode.MapmodeSelectArea
import ru.beltarel.agrohistory.frg.map.mapsurface.Mapsurface
import ru.beltarel.agrohistory.obj.GeoCoord
import com.github.nyukhalov.polylabel.Polylabel
import com.google.maps.android.PolyUtil
import com.mapbox.services.commons.geojson.Polygon
import com.mapbox.services.commons.models.Position

/**
 * The map's jobs through the Mapbox engine (pref map_source 1) and its stand-in: under Robolectric there are no
 * Google Play services to give a Google map. The farm's field 1 is the square 36.6..36.615 E, 50.6..50.61 N.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MapTest {
    private val field1Id = "50000000-0000-4000-8000-000000000001"
    private val insideField1 = Point.fromLngLat(36.6075, 50.605)
    private val outsideFields = Point.fromLngLat(36.5, 50.5)

    private lateinit var main: MainActivity

    @After
    fun tearDown() {
        // A camera move calls the manager back 500 ms later from a timer thread (MapboxMapProvider): that runs within
        // this test, whose user is still logged in, not in the next test's new app (no user yet: the names layer would
        // load the map areas on a thread of its own, fail there, and Crashlytics' handler would end the JVM).
        Thread.sleep(1000)
        shadowOf(Looper.getMainLooper()).idle()
        // the manager shows nothing more, as after a logout (MainActivity's logout clears it)
        if (AgrohistoryApp.mapManagerIsReady()) AgrohistoryApp.mapManager.clear()
        AppTestBase.finish()
    }

    /** Logs in with the Mapbox engine chosen and runs until the map's regular mode shows the fields. */
    private fun openMap(): MapboxMapProvider {
        AgrohistoryApp.prefs.edit().putInt("map_source", 1).commit()
        // androidx.startup initializes WorkManager once per JVM; AppTestBase.finish drops it after each test
        val app = RuntimeEnvironment.getApplication()
        runCatching { WorkManager.getInstance(app) }.onFailure { WorkManager.initialize(app, Configuration.Builder().build()) }
        main = AppTestBase.loginAndSync().main
        AppTestBase.runUntil { map() != null && AgrohistoryApp.mapManager.mapmode == MapMode.Mode.MAP_MODE_REGULAR }
        // the fields are loaded for the map (in the background) and their layer is drawn again
        AppTestBase.runUntil { AgrohistoryApp.objectsCache.cropfieldsBounds != null }
        settle()
        settle()
        return map()!!
    }

    /** Runs what the app has queued, with the main looper's clock moved on (delayed re-adds, camera idle). */
    private fun settle() {
        AppTestBase.runUntil { true }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        AppTestBase.runUntil { true }
    }

    private fun mapFragment(): MapFragmentAdv? =
        main.supportFragmentManager.fragments.firstOrNull { it is MapFragmentAdv } as MapFragmentAdv?

    private fun map(): MapboxMapProvider? = mapFragment()?.map as MapboxMapProvider?

    private fun mapView(): MapView {
        val engine: Fragment = mapFragment()!!.childFragmentManager.findFragmentByTag("map_fragment")!!
        assertTrue(engine is MapboxMapFragment)
        return engine.requireView() as MapView
    }

    private fun styleLayerIds(): List<String> = map()!!.map.style!!.styleLayers.map { it.id }

    private fun tap(point: Point) {
        mapView().gestures.performClick(point)
        settle()
    }

    /** Asks the engine's HTTP service for the tile of the given raster source that holds the point, as Mapbox does. */
    private fun tileAt(sourceId: String, point: Point, zoom: Int): Bitmap {
        val source = map()!!.map.style!!.getStyleSource(sourceId) as RasterSource
        val n = 1 shl zoom
        val x = ((point.longitude() + 180) / 360 * n).toInt()
        val latRad = Math.toRadians(point.latitude())
        val y = ((1 - Math.log(Math.tan(latRad) + 1 / Math.cos(latRad)) / Math.PI) / 2 * n).toInt()
        val url = source.tileSet!!.tiles[0].replace("{z}", "$zoom").replace("{x}", "$x").replace("{y}", "$y")
        var response: HttpResponse? = null
        HttpServiceFactory.getInstance().request(HttpRequest(url)) { response = it }
        val data = response!!.result.value!!.data
        return BitmapFactory.decodeByteArray(data, 0, data.size)
    }

    /** The annotation manager of the engine's markers collection [collection] (MapboxMapProvider.getMarkersCollection). */
    private fun markers(collection: String): PointAnnotationManager = mapView().annotations.annotationManagers
        .first { it.config?.layerId == "agrohistory-markers-layer$collection" } as PointAnnotationManager

    private fun hasColour(b: Bitmap): Boolean {
        for (x in 0 until b.width step 4) for (y in 0 until b.height step 4) if (b.getPixel(x, y) ushr 24 != 0) return true
        return false
    }

    @Test
    fun mapOpensAfterLoginWithTheFieldsLayer() {
        val map = openMap()
        assertTrue(AgrohistoryApp.mapManager is MapboxMapManager)
        assertTrue(AgrohistoryApp.mapManager.hasLayer(Mapsurface.Type.MAP_LAYER_FIELD))
        assertTrue(AgrohistoryApp.mapManager.hasLayer(Mapsurface.Type.MAP_LAYER_FIELD_NAMES))
        assertTrue(styleLayerIds().contains("TYPE_FILLED-layer"))
        // The layer's tiles are drawn from the synced fields: the tile over field 1 has the field, one far away none.
        assertNotNull(AgrohistoryApp.objectsCache.cropfieldsBounds)
        val fieldTile = tileAt("TYPE_FILLED-source", insideField1, 14)
        assertTrue(hasColour(fieldTile))
        // far from the fields the engine gets the plain empty tile
        assertFalse(fieldTile.sameAs(tileAt("TYPE_FILLED-source", Point.fromLngLat(10.0, 10.0), 14)))
        // resetCamera shows the fields; the names layer then labels them
        AgrohistoryApp.mapManager.resetCamera()
        assertTrue(map.zoom > 10)
        assertTrue(map.screenToBounds().contains(LatLng(50.605, 36.6075)))
    }

    @Test
    fun tappingAFieldOpensItsDialogUnlessMeasuring() {
        openMap()
        tap(outsideFields)
        assertNull(main.supportFragmentManager.findFragmentByTag("cropfield_dialog"))
        tap(insideField1)
        AppTestBase.runUntil { main.supportFragmentManager.findFragmentByTag("cropfield_dialog") != null }
        val dialog = main.supportFragmentManager.findFragmentByTag("cropfield_dialog") as CropfieldDialog
        assertEquals(field1Id, dialog.fieldId)
        dialog.dismiss()
        settle()

        // the menu's "measure area": taps put the measure's points (not the field's dialog); field 1's corners give
        // its 117.7 ha (great-circle edges)
        Screens.menu(main, Screens.str(R.string.measure_square))
        settle()
        for ((lng, lat) in listOf(36.6 to 50.6, 36.615 to 50.6, 36.615 to 50.61, 36.6 to 50.61)) tap(Point.fromLngLat(lng, lat))
        assertNull(main.supportFragmentManager.findFragmentByTag("cropfield_dialog"))
        val measured = mapFragment()!!.requireView().findViewById<TextView>(R.id.textViewValueMeasure).text.toString()
        assertTrue(measured, measured.startsWith("117.7") && measured.endsWith(Screens.str(R.string.unit_ga)))
    }

    @Test
    fun aFieldTappedRightAfterLoginOpensItsDialog() {
        // a login as on a phone: the map shows at once, the fields come with the background sync after it
        AgrohistoryApp.prefs.edit().putInt("map_source", 1).commit()
        val app = RuntimeEnvironment.getApplication()
        runCatching { WorkManager.getInstance(app) }.onFailure { WorkManager.initialize(app, Configuration.Builder().build()) }
        main = AppTestBase.loginAndSync(fullSync = false).main
        Screens.waitFor { map() != null && AgrohistoryApp.prefs.getLong("last_successful_sync_time", -1) > 0 }
        tap(insideField1)
        Screens.waitFor { main.supportFragmentManager.findFragmentByTag("cropfield_dialog") != null }
        assertEquals(field1Id, (main.supportFragmentManager.findFragmentByTag("cropfield_dialog") as CropfieldDialog).fieldId)
    }

    @Test
    fun theCulturesDiagramOpensOnTheFirstTap() {
        openMap()
        val view = mapFragment()!!.requireView()
        val charts = view.findViewById<View>(R.id.cultureCharts)
        assertFalse(charts.isShown)
        view.findViewById<View>(R.id.butCulturesDiagram).performClick()
        settle()
        assertTrue(charts.isShown)
    }

    @Test
    fun layersTurnOffAndOn() {
        openMap()
        val manager = AgrohistoryApp.mapManager
        // through the layers dialog of the regular mode
        val dialog = MapTypeDialog(main as AppCompatActivity, WeakReference(map()), true)
        AppTestBase.runUntil { true }
        val cb = dialog.findViewById<android.widget.CheckBox>(R.id.cbLayerCropfields)
        assertTrue(cb.isChecked)
        cb.performClick()
        assertFalse(manager.hasLayer(Mapsurface.Type.MAP_LAYER_FIELD))
        assertFalse(styleLayerIds().contains("TYPE_FILLED-layer"))
        cb.performClick()
        assertTrue(manager.hasLayer(Mapsurface.Type.MAP_LAYER_FIELD))
        assertTrue(styleLayerIds().contains("TYPE_FILLED-layer"))
        // a layer added and removed in code
        manager.addLayer(Mapsurface.Type.MAP_LAYER_CADASTER)
        assertTrue(styleLayerIds().contains("TYPE_CADASTER-layer"))
        manager.removeLayer(Mapsurface.Type.MAP_LAYER_CADASTER)
        assertFalse(styleLayerIds().contains("TYPE_CADASTER-layer"))

        // the map type: satellite
        dialog.findViewById<android.view.View>(R.id.rbMapSatellite)!!.performClick()
        AppTestBase.runUntil { true }
        assertEquals(1, AgrohistoryApp.prefs.getInt("map_type", 0))
        assertEquals("mapbox://styles/mapbox/satellite-v9", map()!!.map.style!!.styleURI)

        // the engine switch of the dialog: a new Mapbox manager takes the map fragment and loads its map
        dialog.findViewById<android.view.View>(R.id.rbMapSourceMapbox).performClick()
        AppTestBase.runUntil { AgrohistoryApp.mapManager !== manager && AgrohistoryApp.mapManager.map?.get() != null }
        assertTrue(AgrohistoryApp.mapManager is MapboxMapManager)
        assertEquals(1, AgrohistoryApp.prefs.getInt("map_source", 0))
        AppTestBase.runUntil { AgrohistoryApp.mapManager.mapmode == MapMode.Mode.MAP_MODE_REGULAR }
        settle()
        assertTrue(AgrohistoryApp.mapManager.hasLayer(Mapsurface.Type.MAP_LAYER_FIELD))
        assertTrue(styleLayerIds().contains("TYPE_FILLED-layer"))
        dialog.dismiss()
    }

    @Test
    fun filtersShowOnlyTheFieldsOfTheCheckedCulture() {
        openMap()
        val field2 = Point.fromLngLat(36.6275, 50.605)
        val empty = tileAt("TYPE_FILLED-source", Point.fromLngLat(10.0, 10.0), 16)
        // the toolbar's filters button shows the panel with the cultures' filter
        Screens.menu(main, Screens.str(R.string.filters))
        val panel = mapFragment()!!.requireView().findViewById<View>(R.id.mapFiltersLayout)
        assertEquals(View.VISIBLE, panel.visibility)
        val spinner = Screens.find<gr.caltalor.michaelprimez.searchablespinner.SearchableSpinner>(panel)!!
        // field 1's winter wheat ticked in the list, applied by the list's button
        spinner.revealEdit()
        settle()
        val list = Screens.find<ListView>(AppTestBase.dialog()!!.window!!.decorView)!!
        val wheat = (0 until list.adapter.count).first {
            (list.adapter.getItem(it) as ru.beltarel.agrohistory.commons.SearchableSpinnerAdapter.SearchableSpinnerItem<*>).searchableString == "Пшеница озимая"
        }
        Screens.find<CheckBox>(list.adapter.getView(wheat, null, list))!!.performClick()
        Screens.positive()
        assertEquals(listOf("40000000-0000-4000-8000-000000000001"), AgrohistoryApp.mapManager.culturesFilter)
        assertTrue(Screens.shows(main, "Пшеница озимая"))
        // field 1 is drawn; field 2 (sunflower) is neither drawn nor answers a tap
        assertFalse(tileAt("TYPE_FILLED-source", insideField1, 16).sameAs(empty))
        assertTrue(tileAt("TYPE_FILLED-source", field2, 16).sameAs(empty))
        tap(field2)
        assertNull(main.supportFragmentManager.findFragmentByTag("cropfield_dialog"))
        // the button again hides the panel and drops the filter: field 2 is back
        Screens.menu(main, Screens.str(R.string.filters))
        assertEquals(View.GONE, panel.visibility)
        assertTrue(AgrohistoryApp.mapManager.culturesFilter.isEmpty())
        assertFalse(tileAt("TYPE_FILLED-source", field2, 16).sameAs(empty))
    }

    @Test
    fun showFieldAndPickLocationModes() {
        openMap()
        val manager = AgrohistoryApp.mapManager
        val field = AgrohistoryApp.objectsCache.getCropfield(field1Id)!!
        // the field card's picture ("show on map"): the single field is focused
        val card = Screens.openFieldCard(main, "Поле 1 у дороги")
        card.requireView().findViewById<View>(R.id.layoutFieldImage).performClick()
        Screens.waitFor { Screens.fragment(main) is MapFragmentAdv && map() != null }
        settle()
        assertEquals(MapMode.Mode.MAP_MODE_SHOW_FIELD, manager.mapmode)
        assertTrue(manager.isSingleFieldMode)
        assertTrue(map()!!.screenToBounds().contains(LatLng(50.605, 36.6075)))

        // pick a location inside the field: a tap inside moves the marker, Done returns it to the asking screen
        val marker = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)
        manager.doChangeMode(MapmodePickLocation(field, null, marker))
        settle()
        assertEquals(MapMode.Mode.MAP_MODE_PICK_LOCATION, manager.mapmode)
        tap(insideField1)
        assertNull(main.supportFragmentManager.findFragmentByTag("cropfield_dialog"))
        val annotations = mapView().annotations.annotationManagers
            .first { it.config?.layerId == "agrohistory-markers-layerpick_location" }.annotations
            .map { it as PointAnnotation }
        assertEquals(1, annotations.size)
        assertEquals(50.605, annotations[0].point.latitude(), 1e-9)

        // select an area by measure points: three taps and Finish give "selected_area" to the screen that asked
        var area: List<GeoCoord>? = null
        main.supportFragmentManager.setFragmentResultListener(MapmodeSelectArea.SELECTED_AREA_REQUEST_KEY, main) { _, b ->
            @Suppress("DEPRECATION")
            // copied at once, as the app's listeners do: going back afterwards ends the mode, which empties its list
            area = ArrayList(b.getParcelableArrayList<GeoCoord>(MapmodeSelectArea.SELECTED_AREA_RESULT_KEY_POINTS)!!)
        }
        manager.doChangeMode(MapmodeSelectArea(field, false))
        settle()
        assertEquals(MapMode.Mode.MAP_MODE_SELECT_AREA, manager.mapmode)
        tap(Point.fromLngLat(36.601, 50.601))
        tap(Point.fromLngLat(36.610, 50.601))
        tap(Point.fromLngLat(36.610, 50.609))
        mapFragment()!!.butSelectAreaFinish.performClick()
        AppTestBase.runUntil { area != null }
        assertEquals(3, area!!.size)
        assertEquals(50.609, area!![2].latitude, 1e-9)

        // back to the regular mode
        manager.doChangeMode(MapmodeRegular())
        AppTestBase.runUntil { true }
        assertFalse(manager.isSingleFieldMode)
        assertEquals(MapMode.Mode.MAP_MODE_REGULAR, manager.mapmode)
    }

    @Test
    fun aTapInAFieldsHoleOpensNotThatFieldsDialog() {
        openMap()
        // field 1 with a pond in its middle: a tap in the pond is not on the field, a tap beside it is
        val field = AgrohistoryApp.objectsCache.getCropfield(field1Id)!!
        fun ring(w: Double, s: Double, e: Double, n: Double) =
            listOf(GeoCoord(s, w), GeoCoord(s, e), GeoCoord(n, e), GeoCoord(n, w), GeoCoord(s, w))
        field.setShape(listOf(ring(36.6, 50.6, 36.615, 50.61), ring(36.605, 50.603, 36.61, 50.607)))
        tap(insideField1)
        assertNull(main.supportFragmentManager.findFragmentByTag("cropfield_dialog"))
        tap(Point.fromLngLat(36.601, 50.601))
        AppTestBase.runUntil { main.supportFragmentManager.findFragmentByTag("cropfield_dialog") != null }
        assertEquals(field1Id, (main.supportFragmentManager.findFragmentByTag("cropfield_dialog") as CropfieldDialog).fieldId)
    }

    @Test
    fun finishingWhileRecordingAnAreaWithNoNewFixReturnsTheArea() {
        openMap()
        var area: List<GeoCoord>? = null
        main.supportFragmentManager.setFragmentResultListener(MapmodeSelectArea.SELECTED_AREA_REQUEST_KEY, main) { _, b ->
            @Suppress("DEPRECATION")
            area = ArrayList(b.getParcelableArrayList<GeoCoord>(MapmodeSelectArea.SELECTED_AREA_RESULT_KEY_POINTS)!!)
        }
        // three points walked so far; recording goes on with the device standing still (no new fix), then Finish
        AgrohistoryApp.mapManager.doChangeMode(MapmodeSelectArea(listOf(GeoCoord(50.601, 36.601),
            GeoCoord(50.601, 36.61), GeoCoord(50.609, 36.61))))
        settle()
        mapFragment()!!.butSelectAreaStart.performClick()
        settle()
        mapFragment()!!.butSelectAreaFinish.performClick()
        AppTestBase.runUntil(10_000) { area != null }
        assertEquals(50.609, area!![2].latitude, 1e-9)
    }

    @Test
    fun fieldLabelCentreIsThePolylabelPoint() {
        openMap()
        val field = AgrohistoryApp.objectsCache.getCropfield(field1Id)!!
        val centre = field.titlePosition!!
        assertEquals(50.605, centre.latitude, 1e-3)
        assertEquals(36.6075, centre.longitude, 1e-3)
        // an L-shaped field: the label stays inside it
        val d = 0.01
        val l = listOf(listOf(0.0 to 0.0, 2.0 to 0.0, 2.0 to 1.0, 1.0 to 1.0, 1.0 to 2.0, 0.0 to 2.0, 0.0 to 0.0)
            .map { (x, y) -> GeoCoord(50.6 + y * d, 36.6 + x * d) })
        field.setShape(l)
        assertTrue(PolyUtil.containsLocation(field.titlePosition!!, l[0].map { it.toLatLng() }, true))

        // the stand-in itself, at a fine precision: a C shape's label goes to the middle line of its thick back bar
        // (x = 1, 1 <= y <= 3, all 1 from the edges), neither to the centroid (1.67, 2) nor to the box's centre (2, 2)
        val c = listOf(listOf(0 to 0, 4 to 0, 4 to 1, 2 to 1, 2 to 3, 4 to 3, 4 to 4, 0 to 4, 0 to 0)
            .map { (x, y) -> Position.fromCoordinates(x.toDouble(), y.toDouble()) })
        val pole = Polylabel.polylabel(Polygon.fromCoordinates(c), 1e-6).coordinates
        assertEquals(1.0, pole.longitude, 1e-3)
        assertTrue(pole.latitude in 1.0 - 1e-3..3.0 + 1e-3)
    }

    @Test
    fun cropPilesStocksAndCadastresShowOnTheMap() {
        // the settings' switches: crop piles and cadastres are synced (and cadastres shown) only then
        AgrohistoryApp.prefs.edit().putBoolean("do_sync_crop_piles", true)
            .putBoolean("do_sync_cadaster", true).putBoolean("is_show_cadaster", true).commit()
        openMap()
        // a row of the cadastre list: the cadastre alone, in focus; field taps open nothing
        Screens.nav(main, R.id.nav_cadasters)
        val cadasters = Screens.waitFragment<CadasterListFragment>(main)
        val rv = cadasters.requireView().findViewById<RecyclerView>(R.id.lvCadasters)
        Screens.waitFor { rv.childCount == 1 }
        rv.getChildAt(0).performClick()
        Screens.waitFor { Screens.fragment(main) is MapFragmentAdv && map() != null &&
            AgrohistoryApp.mapManager.mapmode == MapMode.Mode.MAP_MODE_CADASTER }
        settle()
        assertEquals("31:15:0000000:101", AgrohistoryApp.mapManager.mapModeTitle)
        assertTrue(AgrohistoryApp.mapManager.isSingleFieldMode)
        assertTrue(map()!!.screenToBounds().contains(LatLng(50.605, 36.6075)))
        tap(insideField1)
        assertNull(main.supportFragmentManager.findFragmentByTag("cropfield_dialog"))

        // the crop pile list's map button (its buttons' icons have no description; the add button comes last): the
        // pile as a marker at its point
        Screens.nav(main, R.id.nav_crop_piles)
        Screens.waitFragment<CropPileListFragment>(main)
        Screens.waitFor { Screens.shows(main, "Поле 1 у дороги/1") }
        val buttons = Screens.views(main.window.decorView).filterIsInstance<RootForTest>().flatMap { Screens.semantics(it) }
            .filter { it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains("") == true }
            .mapNotNull { n -> generateSequence(n) { it.parent }.firstOrNull { it.config.getOrNull(SemanticsActions.OnClick) != null } }
            .distinctBy { it.id }
        buttons[buttons.size - 2].config[SemanticsActions.OnClick].action!!.invoke()
        Screens.waitFor { Screens.fragment(main) is MapFragmentAdv && map() != null }
        settle()
        assertEquals(MapMode.Mode.MAP_MODE_CROP_PILES, AgrohistoryApp.mapManager.mapmode)
        val piles = markers("CropPiles")
        assertEquals(1, piles.annotations.size)
        val pile = piles.annotations[0] as PointAnnotation
        assertEquals(50.6052, pile.point.latitude(), 1e-9)
        // a tap on it opens the pile's card
        piles.performClick(pile)
        Screens.waitFragment<CropPileFragment>(main)

        // the stocks directory's map button: both stocks as markers, a tap opens the stock's details
        Screens.nav(main, R.id.nav_directories)
        Screens.waitFragment<DirectoriesMenuFragment>(main)
        val label = Screens.str(R.string.stocks, 0).substringBefore("0")
        Screens.waitFor { Screens.shows(main, label) }
        Screens.tapText(main, label)
        Screens.waitFragment<DirectoryListFragment>(main)
        Screens.tapDescription(main, Screens.str(R.string.map_contents_description))
        Screens.waitFor { Screens.fragment(main) is MapFragmentAdv && map() != null &&
            AgrohistoryApp.mapManager.mapmode == MapMode.Mode.MAP_MODE_STOCKS }
        settle()
        val stocks = markers("Stocks")
        assertEquals(setOf(50.61, 50.612), stocks.annotations.map { (it as PointAnnotation).point.latitude() }.toSet())
        stocks.performClick(stocks.annotations.first { (it as PointAnnotation).point.latitude() == 50.612 } as PointAnnotation)
        Screens.waitFragment<StockDetailsFragment>(main)
    }

    @Test
    fun aSelectedMachinesTrackIsDownloadedAndDrawn() {
        openMap()
        // the machine list: МТЗ-82 ticked, then the track button
        Screens.nav(main, R.id.nav_machines)
        val list = Screens.waitFragment<MachineListFragment>(main)
        val lv = list.requireView().findViewById<ListView>(R.id.lvMachinesList)
        Screens.waitFor { (lv.adapter?.count ?: 0) == 2 }
        (0 until lv.adapter.count).map { lv.adapter.getView(it, null, lv) }
            .first { it.findViewById<TextView>(R.id.tvMachineModel).text == "МТЗ-82" }
            .findViewById<CheckBox>(R.id.cbMachineSelected).performClick()
        list.requireView().findViewById<View>(R.id.fabMachineTrackShow).performClick()
        Screens.waitFor { Screens.fragment(main) is MapFragmentAdv && map() != null &&
            AgrohistoryApp.mapManager.mapmode == MapMode.Mode.MAP_MODE_TRACK }
        settle()
        // the download button asks the monitoring server for the last 3 hours: the track is drawn as one line
        mapFragment()!!.requireView().findViewById<View>(R.id.ivTrackDownload).performClick()
        fun lines() = mapView().annotations.annotationManagers.filterIsInstance<PolylineAnnotationManager>()
            .flatMap { it.annotations }.map { it as PolylineAnnotation }
        Screens.waitFor { lines().isNotEmpty() }
        assertEquals(listOf(50.601, 50.605, 50.609), lines().single().points.map { it.latitude() })
    }

    @Test
    fun analysesAndTasksShowOnTheMapFromTheirLists() {
        // "receive phyto-analyses" on: analyses on fields 1 and 3, a task on field 2
        AgrohistoryApp.prefs.edit().putBoolean("fitan_sync_date", true).commit()
        openMap()
        // the analyses list's map button: one count badge per field; a tap on field 1's shows its analyses
        Screens.nav(main, R.id.nav_fitoanalyzes)
        val list = Screens.waitFragment<FitAnListFragment>(main)
        list.vm.startDate = java.time.LocalDate.now().withDayOfYear(1)
        list.refreshDate()
        val fab = list.requireView().findViewById<View>(R.id.fabShowFitans)
        Screens.waitFor { fab.isEnabled }
        fab.performClick()
        Screens.waitFor { Screens.fragment(main) is MapFragmentAdv && map() != null &&
            AgrohistoryApp.mapManager.mapmode == MapMode.Mode.MAP_MODE_FITAN_GROUPS }
        settle()
        val groups = markers("FitanGroups")
        assertEquals(2, groups.annotations.size)
        groups.performClick(groups.annotations.map { it as PointAnnotation }.first { it.point.latitude() < 50.61 })
        Screens.waitFor { AgrohistoryApp.mapManager.mapmode == MapMode.Mode.MAP_MODE_FITANS }
        settle()
        assertTrue(AgrohistoryApp.mapManager.isSingleFieldMode)
        val fitans = markers("Fitans").annotations.map { it as PointAnnotation }
        assertEquals(1, fitans.size)
        assertEquals(50.605, fitans[0].point.latitude(), 1e-9)

        // the task list's map button: field 2's badge; a tap on it opens its only task
        Screens.nav(main, R.id.nav_my_tasks)
        val tasks = Screens.waitFragment<FitanTaskListFragment>(main)
        androidx.lifecycle.ViewModelProvider(tasks)[FitanTaskListFragment.FitanTaskListFragmentViewModel::class.java].startDate =
            java.time.LocalDate.now().withDayOfYear(1).atStartOfDay(java.time.ZoneId.systemDefault())
        tasks.reloadData()
        val rv = tasks.requireView().findViewById<RecyclerView>(R.id.rvFitanTasks)
        Screens.waitFor { (rv.adapter?.itemCount ?: 0) > 0 }
        tasks.requireView().findViewById<View>(R.id.fabShowTasks).performClick()
        Screens.waitFor { Screens.fragment(main) is MapFragmentAdv && map() != null &&
            AgrohistoryApp.mapManager.mapmode == MapMode.Mode.MAP_MODE_FITAN_TASKS }
        settle()
        val badges = markers("FitanTasks")
        assertEquals(1, badges.annotations.size)
        badges.performClick(badges.annotations[0] as PointAnnotation)
        Screens.waitFragment<FitanTaskFragment>(main)
    }

    /** The calendar's day cell (the library's package-private DayView) of [day], on the month page on screen. */
    private fun dayCell(calendar: MaterialCalendarView, day: CalendarDay): View? =
        Screens.views(calendar).filter { it.javaClass.simpleName == "DayView" && it.isShown }.firstOrNull {
            it.javaClass.getMethod("getDate").apply { isAccessible = true }.invoke(it) == day
        }

    /** From the map, the layers dialog's GeoTIFF box, the date's calendar, May 15 (field 1's NDVI image) picked. */
    private fun pickGeotiffDate(): CalendarDay {
        openMap()
        val dialog = MapTypeDialog(main as AppCompatActivity, WeakReference(map()), true)
        AppTestBase.runUntil { true }
        dialog.findViewById<CheckBox>(R.id.cbLayerGeotiff).performClick()
        dialog.dismiss()
        assertTrue(AgrohistoryApp.mapManager.hasLayer(Mapsurface.Type.MAP_LAYER_GEOTIFF))
        val pan = mapFragment()!!.requireView().findViewById<View>(R.id.panGeotiffParams)
        assertEquals(View.VISIBLE, pan.visibility)
        assertEquals("NDVI", pan.findViewById<android.widget.Spinner>(R.id.spnGeotiffType).selectedItem)
        mapFragment()!!.requireView().findViewById<View>(R.id.tvGeotiffDate).performClick()
        // the dialog asks for the images of the month on show (1.5 s on) and marks its sync done
        val calendarDialog = AppTestBase.dialog()!!
        Screens.waitFor { calendarDialog.findViewById<View>(R.id.ivGeotiffCalendarSyncDone).visibility == View.VISIBLE }
        val calendar = calendarDialog.findViewById<MaterialCalendarView>(R.id.calendarView)
        // the month pager turned to May: the images of that month are asked for, their day becomes enabled
        val day = CalendarDay.from(java.time.LocalDate.now().year, 4, 15)
        calendar.currentDate = day
        Screens.waitFor { dayCell(calendar, day)?.isEnabled == true }
        assertFalse(dayCell(calendar, CalendarDay.from(day.year, 4, 14))!!.isEnabled)
        dayCell(calendar, day)!!.performClick()
        return day
    }

    @Test
    fun aGeotiffOfAPickedDateIsDownloadedAndShownOnTheField() {
        val day = pickGeotiffDate()
        // its file isn't here yet: the download screen for that day, one row; its button downloads the image
        val screen = Screens.waitFragment<GeotiffDownloadFragment>(main)
        val rv = screen.requireView().findViewById<RecyclerView>(R.id.rvGeotiffsByDate)
        Screens.waitFor { rv.isShown && rv.childCount == 1 }
        assertEquals("15.05.${day.year}", rv.getChildAt(0).findViewById<TextView>(R.id.txtGeotiffDate).text.toString())
        rv.getChildAt(0).findViewById<View>(R.id.ivGeotiffDownload).performClick()
        Screens.waitFor { rv.getChildAt(0)?.findViewById<View>(R.id.ivGeotiffDownloadDone)?.visibility == View.VISIBLE }
        val geotiff = AppDb.getInstance().DAO().loadGeotiff("51000000-0000-4000-8000-000000000001", "93000000-0000-4000-8000-000000000001")!!
        assertTrue(geotiff.fileExists())

        // back on the map the layer shows the picked date, its image over field 1
        main.onBackPressed()
        Screens.waitFor { Screens.fragment(main) is MapFragmentAdv && map() != null }
        settle()
        Screens.waitFor { styleLayerIds().contains(geotiff.localId) }
        val view = mapFragment()!!.requireView()
        assertEquals("15.05.${day.year}", view.findViewById<TextView>(R.id.tvGeotiffDate).text.toString())
        // the date arrows step through the dates that have images: on to May 20 (field 2's, not downloaded), and back
        assertEquals(View.INVISIBLE, view.findViewById<View>(R.id.ivGeotiffDateBackward).visibility)
        view.findViewById<View>(R.id.ivGeotiffDateForward).performClick()
        Screens.waitFor { !styleLayerIds().contains(geotiff.localId) }
        assertEquals("20.05.${day.year}", view.findViewById<TextView>(R.id.tvGeotiffDate).text.toString())
        assertEquals(View.INVISIBLE, view.findViewById<View>(R.id.ivGeotiffDateForward).visibility)
        view.findViewById<View>(R.id.ivGeotiffDateBackward).performClick()
        Screens.waitFor { styleLayerIds().contains(geotiff.localId) }
        assertEquals("15.05.${day.year}", view.findViewById<TextView>(R.id.tvGeotiffDate).text.toString())
    }

    @Test
    fun theGeotiffDownloadScreenListsItsPeriodAndFieldAndDownloadsAll() {
        val day = pickGeotiffDate()
        val screen = Screens.waitFragment<GeotiffDownloadFragment>(main)
        val view = screen.requireView()
        val rv = view.findViewById<RecyclerView>(R.id.rvGeotiffsByDate)
        fun dates() = (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.txtGeotiffDate).text.toString() }
        Screens.waitFor { rv.isShown && rv.childCount == 1 }
        assertEquals(View.GONE, view.findViewById<View>(R.id.layoutDownloadAll).visibility)
        // the period's end moved to May 31: field 2's image of May 20 joins, and "download all" shows for the two
        view.findViewById<View>(R.id.textViewDateEnd).performClick()
        AppTestBase.dialog()!!.findViewById<android.widget.DatePicker>(R.id.datePicker).updateDate(day.year, 4, 31)
        AppTestBase.dialog()!!.findViewById<View>(R.id.butOK).performClick()
        Screens.waitFor { rv.isShown && rv.childCount == 2 }
        assertEquals(listOf("15.05.${day.year}", "20.05.${day.year}"), dates())
        val all = view.findViewById<TextView>(R.id.tvDownloadAll)
        assertTrue(all.isShown)
        all.performClick()
        // both images downloaded: nothing is left, the bar hides
        Screens.waitFor { view.findViewById<View>(R.id.layoutDownloadAll).visibility == View.GONE && (0 until rv.childCount)
            .all { rv.getChildAt(it).findViewById<View>(R.id.ivGeotiffDownloadDone).visibility == View.VISIBLE } }
        assertTrue(AppDb.getInstance().DAO().loadGeotiff("51000000-0000-4000-8000-000000000002", "93000000-0000-4000-8000-000000000002")!!.fileExists())
        // the field chosen: only its image
        Screens.pick(view.findViewById(R.id.spnGeotiffField), "Поле 2 за лесополосой")
        Screens.waitFor { rv.isShown && rv.childCount == 1 }
        assertEquals(listOf("20.05.${day.year}"), dates())
    }

    @Test
    fun aFieldPickedOnTheMapGoesBackToTheQualityEvaluation() {
        openMap()
        Screens.nav(main, R.id.nav_quality_evaluation)
        val list = Screens.waitFragment<QualityEvaluationListFragment>(main)
        list.requireView().findViewById<View>(R.id.fabAddQualityEvaluation).performClick()
        var add = Screens.waitFragment<QualityEvaluationAddFragment>(main)
        settle()
        add.requireView().findViewById<View>(R.id.ivCropfieldSelectPick).performClick()
        Screens.waitFor { Screens.fragment(main) is MapFragmentAdv && map() != null &&
            AgrohistoryApp.mapManager.mapmode == MapMode.Mode.MAP_MODE_PICK_FIELD }
        settle()
        // a tap beside the fields picks nothing; on field 1 it asks, and "choose" returns it
        tap(outsideFields)
        assertNull(AppTestBase.dialog())
        tap(insideField1)
        assertNull(main.supportFragmentManager.findFragmentByTag("cropfield_dialog"))
        Screens.positive()
        add = Screens.waitFragment<QualityEvaluationAddFragment>(main)
        settle()
        // the screen goes on with the picked field: its details instead of the field choice
        Screens.waitFor { Screens.shows(main, "Поле 1 у дороги") }
        assertEquals(View.GONE, add.requireView().findViewById<View>(R.id.layoutQualityEvaluationSelectField).visibility)
        assertEquals(View.VISIBLE, add.requireView().findViewById<View>(R.id.layoutQualityEvaluationParams).visibility)
    }
}
