/*
 * Shows GeoTIFF images of crop fields as ground overlays on the map for one chosen day, and drives
 * a date label, back and forward arrows, a type spinner and a popup calendar around that day.
 * Choosing a date goes through setDate, which saves it to user settings, recolors the label, fills
 * the per-day cache for the month and calls drawAllGeotiffs to replace the overlays. geotiffCache,
 * which is guarded by synchronizing on the instance, and existingDates are read by the calendar
 * decorators, the arrows and the draw job, so loadExistingDates runs again whenever the type, the
 * map mode or the server data change. Opening the calendar asks the server for the month's image
 * list through LoadImagesCallback, which drops the cached days and redraws the calendar marks when
 * new images arrive. With aho set, the same flow works on subtypes of type 8 and uses its own
 * settings keys.
 */
package ru.beltarel.agrohistory.frg.map.mapsurface

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Handler
import android.os.Looper
import android.text.TextPaint
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView

import androidx.lifecycle.lifecycleScope

import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.DayViewFacade
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import com.prolificinteractive.materialcalendarview.spans.DotSpan

import java.lang.ref.WeakReference
import java.time.LocalDate
import java.util.Calendar
import java.util.Collections
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.LinkedList

import kotlin.math.roundToInt

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import org.threeten.bp.format.DateTimeFormatter

import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.commons.CalendarDialog
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.frg.GeotiffDownloadFragment
import ru.beltarel.agrohistory.frg.map.MapFragmentAdv
import ru.beltarel.agrohistory.frg.map.engine.MapGroundOverlay
import ru.beltarel.agrohistory.frg.map.engine.MapManager
import ru.beltarel.agrohistory.frg.map.engine.MapProvider
import ru.beltarel.agrohistory.frg.map.mapmode.MapMode
import ru.beltarel.agrohistory.net.GeotiffDownloader
import ru.beltarel.agrohistory.net.ServerSync
import ru.beltarel.agrohistory.net.SyncGeotiff
import ru.beltarel.agrohistory.obj.Cropfield
import ru.beltarel.agrohistory.obj.GeoCoord
import ru.beltarel.agrohistory.obj.Geotiff
import ru.beltarel.agrohistory.obj.GeotiffBunch
import ru.beltarel.agrohistory.obj.MapLegendUnit
import ru.beltarel.agrohistory.util.Alerts
import ru.beltarel.agrohistory.util.U
import ru.beltarel.agrohistory.util.toJavaTimeLocalDate

// material-calendarview 1.4.3 (the version served) counts months from 0 and has no LocalDate:
// these two convert its CalendarDay to and from the threetenbp LocalDate used here.
private val CalendarDay.localDate: org.threeten.bp.LocalDate
    get() = org.threeten.bp.LocalDate.of(year, month + 1, day)

private fun calendarDayOf(date: org.threeten.bp.LocalDate): CalendarDay =
    CalendarDay.from(date.year, date.monthValue - 1, date.dayOfMonth)

/**
 * With aho true, the surface lists subtypes of geotiff type 8 instead of geotiff types, and stores
 * its date, type and visibility under the "_aho" settings keys.
 */
class MapsurfaceGeotiff(
    manager: MapManager,
    map: WeakReference<MapProvider>,
    private val aho: Boolean = false
) : Mapsurface(manager, map) {

    // Panel holding the date label, the arrows, the legend and the type spinner; show() makes it
    // visible and hide() sets it to GONE.
    var panGeotiffParams: View

    private val calendarDialog: CalendarDialog
    private val geotiffCalendar: MaterialCalendarView
    // Set once prepareCalendar has run, so the decorators and listeners are added only on the
    // first opening of the calendar.
    private var calendarPrepared = false


    private val tvGeotiffDate: TextView
    private val ivLegend: ImageView


    private val ivDateBackward: ImageView
    private val ivDateForward: ImageView
    // Cursor into existingDates for the arrow buttons. A ListIterator sits between elements, so
    // which element counts as current depends on existingDateIteratorDirection.
    private var existingDateIterator: ListIterator<CalendarDay>?=null
    // Tells whether the current date was reached by next() (cursor after it) or by previous()
    // (cursor before it). The arrow handlers use it to skip the extra step that would otherwise
    // return the same date again.
    private var existingDateIteratorDirection: Int=0 //1-forward (next), -1-backward (previous)

    // Days that have at least one image of the selected type in the local database, filled by
    // loadExistingDates. Days not in it are disabled in the calendar.
    private val existingDates = LinkedList<CalendarDay>()
    // Day whose images are drawn. Its month is 0-based, as in CalendarDay.
    private var date: CalendarDay

    // Holds the unfiltered bunch for each day. Single-field filtering is applied on each read in
    // geotiffsCached, so switching fields does not need a cache reset.
    private val geotiffCache = HashMap<LocalDate, GeotiffBunch>() //key is date without time
    // Overlays now on the map, keyed as localId + "_" + featureId. It is only changed inside
    // overlaysAccessMutex, so a clear and a redraw never interleave.
    private val groundOverlays = LinkedHashMap<String, MapGroundOverlay>()

    // Most recent redraw launched by drawAllGeotiffs. It is cancelled and joined before the next
    // one starts.
    private var bitmapDrawJob: Job? = null

    // Geotiff type id, or the subtype id of type 8 when aho is set. It stays 0 if the DAO returns
    // no types.
    private var selectedGeotiffType = 0

    private val overlaysAccessMutex = Mutex()

    init {
        // Needs the manager's fragment to be a live MapFragmentAdv; otherwise the !! or the cast
        // throws while the surface is being built.
        val mapFragment: MapFragmentAdv = manager.mapFragment.get()!! as MapFragmentAdv
        val rootView = mapFragment.rootView
        panGeotiffParams = rootView.findViewById(R.id.panGeotiffParams)


        val ctx = AgrohistoryApp.mainActivity!!
        calendarDialog = CalendarDialog(ctx)
        geotiffCalendar = calendarDialog.getCalendarView()


        tvGeotiffDate = rootView.findViewById(R.id.tvGeotiffDate)
        ivLegend = rootView.findViewById(R.id.ivLegend)

        ivDateBackward = rootView.findViewById(R.id.ivGeotiffDateBackward)
        ivDateForward = rootView.findViewById(R.id.ivGeotiffDateForward)


        geotiffCalendar.setTitleMonths(AgrohistoryApp.context.resources.getStringArray(R.array.months_labels))
        geotiffCalendar.setWeekDayLabels(AgrohistoryApp.context.resources.getStringArray(R.array.weekdays_labels))

        // The fallback date is January 1 of the user's working year when that year is not the
        // calendar year, otherwise today. For example, with a working year of 2019 the fallback is
        // CalendarDay.from(2019, 0, 1), which is January 1 because months count from 0.
        val current_date = if (AgrohistoryApp.currentUser.currentYear != Calendar.getInstance()
                .get(Calendar.YEAR)
        ) {
            CalendarDay.from(AgrohistoryApp.currentUser.currentYear, 0, 1)
        } else {
            CalendarDay.today()
        }

        // The saved setting is an ISO yyyy-MM-dd string, written by setDate and by the
        // date-changed listener. A value that does not parse makes LocalDate.parse throw here.
        date = calendarDayOf(
            org.threeten.bp.LocalDate.parse(
                AgrohistoryApp.currentUser.getSettingsItem(
                    if (aho) "geotiff_aho_date" else "geotiff_date",
                    current_date.localDate.toString()
                )
            )
        )

        geotiffCalendar.setCurrentDate(date)

        tvGeotiffDate.setOnClickListener { dateClickListener() }

        initGeotiffTypeList(panGeotiffParams);

        // Builds existingDates and the arrow iterator before the arrow listeners below can use
        // them.
        loadExistingDates()

        // Steps to the previous existing date. If the last move was forward, the cursor sits after
        // the current date, so one previous() first returns that same date and is discarded.
        // Example: dates [A, B, C], current B reached forward: previous() gives B, then previous()
        // gives A.
        ivDateBackward.setOnClickListener {
            existingDateIterator?.let {
                if (!it.hasPrevious()) return@setOnClickListener
                if (existingDateIteratorDirection==1) {
                    it.previous()
                }
                if (!it.hasPrevious()) return@setOnClickListener
                existingDateIteratorDirection = -1
                val prevDate = it.previous()
                updateDateArrowsVisibility()
                geotiffCalendar.currentDate = prevDate
                setDate(prevDate)
            }
        }

        // Mirror of the backward handler: after a backward move the cursor sits before the current
        // date, so one next() is discarded first. Example: [A, B, C], current B reached backward:
        // next() gives B, then next() gives C.
        ivDateForward.setOnClickListener {
            existingDateIterator?.let {
                if (!it.hasNext()) return@setOnClickListener
                if (existingDateIteratorDirection==-1) {
                    it.next()
                }
                if (!it.hasNext()) return@setOnClickListener
                existingDateIteratorDirection = 1
                val nextDate = it.next()
                updateDateArrowsVisibility()
                geotiffCalendar.currentDate = nextDate
                setDate(nextDate)
            }
        }
        // Marks the surface as usable for the Mapsurface base class once all views and listeners
        // are bound.
        valid = true
    }


    override fun show() {
        super.show()
        AgrohistoryApp.currentUser.setSettingsItem(
            if (aho) "show_geotiff_aho" else "show_geotiff", true
        )
        panGeotiffParams.visibility = View.VISIBLE

        manager.setFieldsColorVisibility(false)

        val mapFragment: MapFragmentAdv?  = manager.mapFragment.get() as? MapFragmentAdv
        // The cache is cleared and reloaded for the current day on the IO dispatcher because
        // geotiffsCached may query the database. View work is posted back to Main.
        mapFragment?.lifecycleScope?.launch(Dispatchers.IO) {
            synchronized(this@MapsurfaceGeotiff) { geotiffCache.clear() }

            // A day with no downloaded files clears overlays and the legend. Otherwise the
            // calendar marks are refreshed and the day is redrawn.
            if (geotiffsCached(date).noFilesExist()) {
                launch(Dispatchers.Main) { clearData() }
            } else {
                launch(Dispatchers.Main) {
                    geotiffCalendar.invalidateDecorators()
                    setDate(date)
                    updateExistingDateIterator()
                }
            }

        }


    }

    override fun hide() {
        panGeotiffParams.visibility = View.GONE

        // Removes overlays, the legend and the cache, so the next show() starts from the database
        // again.
        clearData()

        manager.setFieldsColorVisibility(true)

        //Saving state
        if (AgrohistoryApp.currentUserIsSet()) {

            AgrohistoryApp.currentUser.setSettingsItem(
                if (aho) "show_geotiff_aho" else "show_geotiff", false
            )
        }

        super.hide()
    }

    override fun clearData() {
        super.clearData()

        val mapFragment: MapFragmentAdv?  = manager.mapFragment.get() as? MapFragmentAdv
        // Overlay removal is launched on Main under the same mutex as drawAllGeotiffs, so it waits
        // for a running redraw to release the lock rather than clearing the map halfway through
        // it.
        mapFragment?.lifecycleScope?.launch(Dispatchers.Main) {
            overlaysAccessMutex.withLock {
                clearGroundOverlays()
            }
        }

        clearLegend()

        synchronized(this) { geotiffCache.clear() }
        // Closes the calendar popup and redraws its marks from the now empty cache.
        if (calendarDialog.isShowing) {
            calendarDialog.dismiss()
        }
        geotiffCalendar.invalidateDecorators()
    }

    override fun changeMapMode(mode: MapMode) {
        // The date list depends on single-field mode and the current field, so it is rebuilt
        // before the base class switches mode.
        loadExistingDates()

        super.changeMapMode(mode)
    }

    // Run once, from dateClickListener. The disabler greys out days without images, and the three
    // colorers add a red, yellow or green dot depending on how many of the day's files are present
    // locally.
    private fun prepareCalendar() {
        geotiffCalendar.addDecorator(GeotiffCalendarDayDecoratorDisabler())
        geotiffCalendar.addDecorator(GeotiffCalendarDayDecoratorColorer(Color.RED))
        geotiffCalendar.addDecorator(GeotiffCalendarDayDecoratorColorer(Color.YELLOW))
        geotiffCalendar.addDecorator(GeotiffCalendarDayDecoratorColorer(Color.GREEN))

        // Picking a day whose files are not all local still selects it, then opens the download
        // screen filtered to that single day, the selected type (8 when aho) and, in single-field
        // mode, the current field. A fully local day is applied only when selected is true. In
        // both cases the day is saved and the popup closed.
        geotiffCalendar.setOnDateChangedListener { _, date, selected ->
            val geotiffs = geotiffsCached(date)
            if (!geotiffs.allFilesExist()) {

                setDate(date)
                updateExistingDateIterator()

                val geotiffDownloadFragment = GeotiffDownloadFragment()
                val geotiffFilter = SyncGeotiff.GeotiffFilter()
                geotiffFilter.geotiffType = if (aho) 8 else selectedGeotiffType
                // Converts the 0-based CalendarDay month to the 1-based java.time month, for
                // example month 5 becomes June.
                geotiffFilter.startDate = LocalDate.of(date.year, date.month + 1, date.day)
                geotiffFilter.endDate = LocalDate.of(date.year, date.month + 1, date.day)
                if (manager.isSingleFieldMode && manager.currField is Cropfield) {
                    geotiffFilter.featureId = (manager.currField as Cropfield).featureId
                }
                geotiffDownloadFragment.setFilter(geotiffFilter, false)

                AgrohistoryApp.mainActivity?.setCurrentFragment(
                    geotiffDownloadFragment, true, manager.state
                )
            } else if (selected) {
                setDate(date)
                updateExistingDateIterator()
            }

            AgrohistoryApp.currentUser.setSettingsItem(
                if (aho) "geotiff_aho_date" else "geotiff_date", date.localDate.toString()
            )


            if (calendarDialog.isShowing) {
                calendarDialog.dismiss()
            }
        }

        // Paging the calendar asks the server for the image list from the given day to one day
        // before the same day a month later. For example, June 1 gives June 1 to June 30.
        geotiffCalendar.setOnMonthChangedListener { _, date ->
            val dateStart = LocalDate.of(date.year, date.month + 1, date.day)
            val dateEnd = dateStart.plusMonths(1).minusDays(1)
            loadImagesData(dateStart, dateEnd)
        }
    }

    private fun clearGroundOverlays() {

        // Each overlay is removed through the current map provider. If the provider is gone, the
        // entries are still dropped from the map of keys.
        groundOverlays.forEach { overlayEntry ->
            map.get()?.removeGroundOverlay(overlayEntry.value)
        }
        Log.i(TAG, "Removed ${groundOverlays.size} overlays")
        groundOverlays.clear()
    }

    // Called only from the draw job while it holds overlaysAccessMutex. It skips a geotiff when
    // its field is not in the objects cache, when it has no file record or no local path, or when
    // the field has no boundaries. The image is stretched over the field's bounding box at this
    // surface's z-index.
    private fun drawGeotiff(geotiff: Geotiff) {

        val cropfield = AgrohistoryApp.objectsCache.getCropfieldByFeatureId(geotiff.featureId) ?: return

        val fileInfo = AppDb.getInstance().DAO().loadFileInfo(geotiff.localId) ?: return
        if (fileInfo.localPath == null) return

        val southwest = cropfield.boundaries?.southwest ?: return
        val northeast = cropfield.boundaries?.northeast ?: return

        val overlay = map.get()?.addGroundOverlay(
            geotiff.localId, fileInfo.localPath!!,
            GeoCoord.fromLatLng(southwest), GeoCoord.fromLatLng(northeast),
            getZIndex().toDouble()
        )
        // The overlay is recorded only when the provider returned one, so clearGroundOverlays
        // never tries to remove a null.
        if (overlay!= null)
            groundOverlays[geotiff.localId + "_" + geotiff.featureId] = overlay

    }

    private fun drawAllGeotiffs() {
        val mapFragment: MapFragmentAdv?  = manager.mapFragment.get() as? MapFragmentAdv
        // The outer coroutine waits for any running redraw to finish cancelling before starting a
        // new one. That way two jobs never add overlays for different days at the same time.
        mapFragment?.lifecycleScope?.launch {
            if (bitmapDrawJob?.isActive == true) bitmapDrawJob?.cancelAndJoin()

            val mapFragment2: MapFragmentAdv?  = manager.mapFragment.get() as? MapFragmentAdv
            bitmapDrawJob = mapFragment2?.lifecycleScope?.launch {
                // Clears and redraws under the mutex. isActive is checked between geotiffs, so a
                // cancelled job stops adding overlays and the next job clears the ones it already
                // added.
                overlaysAccessMutex.withLock {
                    clearGroundOverlays()
                    val geotiffs = geotiffsCached(date)
                    for (geotiff in geotiffs.getExistingGeotiffs()) {
                        if (!isActive) break
                        drawGeotiff(geotiff)
                    }
                    Log.i(TAG, "Added ${groundOverlays.size} overlays")
                }
            }
        }
    }

    // Colors the date label by how many of the day's files exist locally. The when picks the first
    // branch that matches, and leaves the color unchanged if none does.
    fun setTextColor(date: CalendarDay) {
        val geotiffs = geotiffsCached(date)
        when {
            geotiffs.someFilesExist() -> {
                tvGeotiffDate.setTextColor(AgrohistoryApp.getColorRes(R.color.colorAccent))
            }
            geotiffs.allFilesExist() -> {
                tvGeotiffDate.setTextColor(AgrohistoryApp.getColorRes(R.color.colorPrimary))
            }
            geotiffs.noFilesExist() || geotiffs.isEmpty -> {
                tvGeotiffDate.setTextColor(AgrohistoryApp.getColorRes(R.color.textColorLight))
            }
        }
    }

    // Central entry for changing the day. The arrows, the calendar, show() and the type spinner
    // all call it. It persists the date, updates the label, warms the cache and redraws.
    private fun setDate(date: CalendarDay) {
        this.date = date

        AgrohistoryApp.currentUser.setSettingsItem(
            if (aho) "geotiff_aho_date" else "geotiff_date", date.localDate.toString()
        )

        setTextColor(date)

        tvGeotiffDate.text = date.localDate.format(
            DateTimeFormatter.ofPattern(
                AgrohistoryApp.getStringRes(
                    R.string.date_format
                )
            )
        )

        // Fill the cache for every existing date of the month
        val mapFragment: MapFragmentAdv?  = manager.mapFragment.get() as? MapFragmentAdv
        mapFragment?.lifecycleScope?.launch(Dispatchers.Default) {
            // Steps back to the first of the month. For example, day 15 gives minusDays(14).
            var currentDate = date.localDate.minusDays(date.day.toLong() - 1) //first month day

            // Last day of the month. For example, Feb 1 plus one month minus one day gives Feb 28,
            // or Feb 29 in a leap year.
            val monthLast = currentDate.plusMonths(1).minusDays(1)
            // Only days listed in existingDates are loaded, so the calendar decorators later find
            // them in the cache instead of querying the database.
            while (currentDate.isBefore(monthLast) || currentDate.isEqual(monthLast)) {
                val calendarDay = calendarDayOf(currentDate)
                if (existingDates.contains(calendarDay)) {

                    geotiffsCached(calendarDayOf(currentDate))
                }
                currentDate = currentDate.plusDays(1)
            }
        }
        drawAllGeotiffs()

    }

    fun loadLegend(bunch: GeotiffBunch): ArrayList<MapLegendUnit> {
        val legendUnitArray = ArrayList<MapLegendUnit>()

        return legendUnitArray
    }

    private fun clearLegend() {
        ivLegend.setImageBitmap(null)
    }

    // Draws the legend into a bitmap. The width is 40 * 1.5 + 10 = 70 px and each entry adds a row
    // of 20 px plus 10 px of padding, so three entries give a height of 70. An empty list just
    // clears the image.
    private fun drawLegend(legend: ArrayList<MapLegendUnit>) {
        if (legend.size==0) {
            clearLegend()
            return
        }

        val rect = 40
        val rectTitleRatio = 1.5
        val pad = 10
        val padRect = 5

        val bgWidth = (rect * rectTitleRatio + pad).toInt()
        val bgHeight = (rect / 2 * legend.size + pad).toInt()

        val bitmap = Bitmap.createBitmap(bgWidth, bgHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        val paint = TextPaint()
        paint.isAntiAlias = true
        paint.textSize = 10F
        paint.color = Color.BLACK

        val bgPaint = Paint()
        bgPaint.color = Color.WHITE
        bgPaint.setShadowLayer(5F, 10F, 10F, Color.GRAY)

        canvas.drawRect(0F, 0F, bgWidth.toFloat(), bgHeight.toFloat(), bgPaint)

        var top = padRect
        for (element in legend) {
            val rectPaint = Paint()
            // A color string that Color.parseColor cannot read is drawn as a blue swatch instead
            // of stopping the legend.
            try {
                val value = Color.parseColor(element.Color)
                rectPaint.color = value
            } catch (easy: Exception) {
                easy.printStackTrace()
                rectPaint.color = Color.BLUE
            }
            canvas.drawRect(
                padRect.toFloat(), top.toFloat(), rect.toFloat(), (top + rect / 2).toFloat(), rectPaint
            )
            // The text baseline sits half a row plus 2.5 px below the row top: top + 10 + 2.5.
            canvas.drawText(
                element.Value,
                rect + padRect.toFloat(),
                top + rect / 2 / 2.0F + padRect / 2.0F,
                paint
            )
            top += rect / 2
        }

        ivLegend.setImageBitmap(bitmap)
    }

    // Always reads the database, with no cache. The day is keyed with a 1-based month, and the
    // query uses the user's client id and current layer pattern. With aho set, type 8 is passed
    // together with the selected subtype.
    private fun geotiffsFromDb(day: CalendarDay): GeotiffBunch {

        val bunch = GeotiffBunch(LocalDate.of(day.year, day.month + 1, day.day))

        if (aho) {
            bunch.addGeotiffs(
                AppDb.getInstance().DAO().loadGeotiffsForDate(
                    day.localDate.toString(), 8, selectedGeotiffType, //GeotiffType AHO=8
                    AgrohistoryApp.currentUser.clientId,
                    AgrohistoryApp.currentUser.currentLayerAsSqlLike
                )
            )
        } else {
            bunch.addGeotiffs(
                AppDb.getInstance().DAO().loadGeotiffsForDate(
                    day.localDate.toString(), selectedGeotiffType,
                    AgrohistoryApp.currentUser.clientId,
                    AgrohistoryApp.currentUser.currentLayerAsSqlLike
                )
            )
        }

        return bunch
    }

    // Returns the day's bunch from the cache, loading and storing it on a miss. Synchronizing on
    // the instance lets the IO, Default and Main callers share the map. In single-field mode, only
    // the returned copy is filtered to the current field, and the cached bunch stays complete.
    private fun geotiffsCached(day: CalendarDay): GeotiffBunch {
        synchronized(this) {

            val date = LocalDate.of(day.year, day.month + 1, day.day)

            var bunch = geotiffCache[date]
            if (bunch == null) {
                bunch = geotiffsFromDb(day)
            }
            if (geotiffCache[date] == null) {
                geotiffCache[date] = bunch
            }

            //Filter by featureId in single field mode
            if (manager.isSingleFieldMode && manager.currField is Cropfield) {
                bunch = bunch!!.filterByFeatureId((manager.currField as Cropfield).featureId)
            }

            return bunch
        }

    }

    //Update dates from server
    private inner class LoadImagesCallback(
        private val startDate: LocalDate, private val endDate: LocalDate
    ) : ServerSync.SyncCallbackExt {
        private var newGeotiffs = 0
        private var cancelled = false

        /**
         * Drops each cached day from startDate to endDate, both included, so the next read reloads
         * it from the database.
         */
        private fun clearCache() {
            var currDate = startDate
            while (!currDate.isAfter(endDate)) {
                geotiffCache.remove(currDate)
                currDate = currDate.plusDays(1L)
            }
        }

        override fun progress(bytesDone: Long) {}

        override fun setTotalBytes(bytesTotal: Long) {}
        override fun getTotalBytes(): Long {
            return 0
        }

        override fun syncStageChanged(stageIndex: Int) {}

        override fun isCancelled(): Boolean {
            return cancelled
        }

        override fun cancel() {
            cancelled = true
            if (newGeotiffs > 0) applyResults()
        }

        /**
         * Sets the calendar status to 0 with an OK text on success or to 2 with an error text on
         * failure, but only while the activity is alive. Status 1 is the syncing state set before
         * the request.
         */
        override fun done(error: String?) {
            val activity = AgrohistoryApp.mainActivity
            if (error == null || error.isEmpty()) {
                if (activity != null && !activity.isDestroyed) {
                    calendarDialog.setSyncStatus(
                        0,
                        AgrohistoryApp.getStringRes(R.string.geotiff_calendar_sync_ok)
                    )
                }
            } else {
                if (activity != null && !activity.isDestroyed) {
                    if (error != "_") //"_" suppresses the error message
                        Alerts.showErrorInfoMessage(
                            AgrohistoryApp.getStringRes(R.string.images_info_not_found) + ": " + error,
                            activity
                        )
                    calendarDialog.setSyncStatus(
                        2,
                        AgrohistoryApp.getStringRes(R.string.geotiff_calendar_sync_error)
                    )
                }
            }
            if (newGeotiffs > 0) {

                Log.i(TAG, "New geotiffs: $newGeotiffs")

                applyResults()

            } else {
                Log.i(TAG, "No new geotiffs")
            }
        }

        /**
         * Reloads the date list from the database, then redraws the calendar marks and the label
         * color. The cleared days are refetched when the decorators ask for them.
         */
        private fun applyResults() {
            clearCache()

            loadExistingDates()

            geotiffCalendar.invalidateDecorators()
            setTextColor(date)
        }

        override fun setResult(result: Any?) {
            // A null result counts as zero new geotiffs.
            newGeotiffs = (result as Int?) ?: 0
        }
    }



    // A second click closes the popup. Otherwise the popup opens 16 dp from the left and just
    // below the panel, using its on-screen top plus its height. It then adds the decorators after
    // 1 s, once only, and starts the month's server request after 1.5 s.
    private fun dateClickListener() {
        if (calendarDialog.isShowing) {
            calendarDialog.dismiss()
            return
        }

        val xy = IntArray(2)
        panGeotiffParams.getLocationOnScreen(xy)

        val x = U.dp2px(16F).roundToInt()
        val y = xy[1] + panGeotiffParams.height
        calendarDialog.setPosition(y, x)
        calendarDialog.show()
        calendarDialog.setSyncStatus(
            1, AgrohistoryApp.getStringRes(R.string.geotiff_calendar_syncing)
        )

        Handler(Looper.getMainLooper()).postDelayed({
            if (!calendarPrepared) {
                prepareCalendar()
                calendarPrepared = true;
            }
        }, 1000)


        Handler(Looper.getMainLooper()).postDelayed({
            val date = geotiffCalendar.currentDate.localDate.toJavaTimeLocalDate()
            // First day of the month shown in the calendar. For example, the 20th gives
            // minusDays(19).
            val dateStart = date.minusDays(date.dayOfMonth.toLong() - 1) //first month day
            val dateEnd = dateStart.plusMonths(1).minusDays(1)
            loadImagesData(dateStart, dateEnd)
        }, 1500)
    }

    // Fills the spinner from the database. With aho off it lists every type except 8; with aho on
    // it lists the subtypes of type 8. An empty list leaves the spinner unset and
    // selectedGeotiffType at 0.
    private fun initGeotiffTypeList(panGeotiffParams: View) {

        val spnGeotiffType: Spinner = panGeotiffParams.findViewById(R.id.spnGeotiffType)

        val geotiffTypes = if (!aho)
            AppDb.getInstance().DAO().loadGeotiffTypes(AgrohistoryApp.currentUser.clientId)
                .filter { geotiffSubtype -> //Exclude AHO type
                    geotiffSubtype.type != 8
                }
        else AppDb.getInstance().DAO().loadGeotiffSubtypesForType(
            AgrohistoryApp.currentUser.clientId, 8
        )

        if (geotiffTypes.isEmpty()) return

        // The old listener is detached while the adapter and the saved selection are set, and the
        // new one is attached only afterwards.
        spnGeotiffType.onItemSelectedListener = null

        val aa = ArrayAdapter<String>(
            AgrohistoryApp.context,
            R.layout.spinner_item_narrow,
            if (aho) geotiffTypes.map { it.subtypeName }
            else geotiffTypes.map { it.typeName })
        aa.setDropDownViewResource(R.layout.spinner_item)
        spnGeotiffType.adapter = aa

        selectedGeotiffType =
            AgrohistoryApp.currentUser.getSettingsItem(if (aho) "geotiff_aho_type" else "geotiff_type", 0)

        var typeIndex = geotiffTypes.indexOfFirst {
            (if (aho) it.subtype else it.type) == selectedGeotiffType
        }

        // A saved id that is no longer in the list falls back to the first entry, and the line
        // after replaces the saved id with that entry's id.
        if (typeIndex == -1) typeIndex = 0

        spnGeotiffType.setSelection(typeIndex, false)

        selectedGeotiffType = if (aho) geotiffTypes[typeIndex].subtype else geotiffTypes[typeIndex].type

        spnGeotiffType.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            // A new type makes every cached bunch and the date list stale. Both are rebuilt before
            // the current day is redrawn with the new type.
            override fun onItemSelected(
                parent: AdapterView<*>?, view: View, position: Int, id: Long
            ) {
                selectedGeotiffType = if (aho) geotiffTypes[position].subtype
                else geotiffTypes[position].type

                AgrohistoryApp.currentUser.setSettingsItem(
                    if (aho) "geotiff_aho_type" else "geotiff_type", selectedGeotiffType
                )

                if (calendarDialog.isShowing) {
                    calendarDialog.dismiss()
                }

                geotiffCache.clear()
                loadExistingDates()
                geotiffCalendar.invalidateDecorators()
                setDate(date)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }

    // Loads the days that have images of the selected type (or subtype of type 8), limited to the
    // current field in single-field mode and otherwise to the client and layer. It then places the
    // arrow iterator on the first listed day on or after the current date.
    private fun loadExistingDates() {
        val dateStrings: List<String> =
            if (!aho) {
                if (manager.isSingleFieldMode && manager.currField is Cropfield) {
                    AppDb.getInstance().DAO().loadGeotiffTypeExistingDates(
                        selectedGeotiffType,
                        (manager.currField as Cropfield).featureId
                    )
                } else {
                    AppDb.getInstance().DAO().loadGeotiffTypeExistingDates(
                        AgrohistoryApp.currentUser.clientId, selectedGeotiffType,
                        AgrohistoryApp.currentUser.currentLayerAsSqlLike
                    )
                }
            } else {
                //AHO Histogram
                if (manager.isSingleFieldMode && manager.currField is Cropfield) {
                    AppDb.getInstance().DAO().loadGeotiffSubtypeExistingDates(
                        8, selectedGeotiffType,
                        (manager.currField as Cropfield).featureId
                    )
                } else AppDb.getInstance().DAO().loadGeotiffSubtypeExistingDates(
                    AgrohistoryApp.currentUser.clientId, 8, selectedGeotiffType,
                    AgrohistoryApp.currentUser.currentLayerAsSqlLike
                )
            }
        existingDates.clear()
        existingDateIterator = null
        if (dateStrings.isNotEmpty()) {

            var dateIteratorIndex = -1
            dateStrings.forEach { dateStr ->
                val year = dateStr.substring(0, 4).toInt()
                val month = dateStr.substring(5, 7).toInt()
                val day = dateStr.substring(8, 10).toInt()
                val calendarDay = calendarDayOf(org.threeten.bp.LocalDate.of(year, month, day))
                existingDates.add(calendarDay)
                if (dateIteratorIndex==-1) {
                    if (date==calendarDay || date.isBefore(calendarDay)) {
                        dateIteratorIndex = existingDates.size - 1
                    }
                }
            }


            // If no listed day is on or after the current date, or only the last one is, the
            // cursor goes past the last day with direction 1, so only the back arrow shows.
            if (dateIteratorIndex==-1 || dateIteratorIndex==existingDates.size - 1) {
                existingDateIterator = existingDates.listIterator((existingDates.size - 1))
                existingDateIteratorDirection = 1
                existingDateIterator!!.next()
            } else {
                // Otherwise the cursor sits before the found day with direction -1. For example,
                // with [Mar 1, Mar 10, Mar 20] and date Mar 5 it sits before Mar 10, so back gives
                // Mar 1.
                existingDateIterator = existingDates.listIterator(dateIteratorIndex)
                existingDateIteratorDirection = -1
            }

        }
        // An empty list still gets an iterator, so both arrows hide and the click handlers find
        // nothing to step to.
        if (existingDateIterator==null) {
           existingDateIterator = Collections.emptyListIterator<CalendarDay>()
        }

        updateDateArrowsVisibility()
    }

    private fun updateDateArrowsVisibility() {
        // An arrow is shown only when the iterator can move that way. INVISIBLE keeps its place in
        // the layout.
        ivDateBackward.visibility = if (existingDateIterator?.hasPrevious()==true) View.VISIBLE else View.INVISIBLE
        ivDateForward.visibility = if (existingDateIterator?.hasNext()==true) View.VISIBLE else View.INVISIBLE
    }

    private inner class GeotiffCalendarDayDecoratorColorer(private val color: Int) :
        DayViewDecorator {

        override fun decorate(view: DayViewFacade) {
            view.addSpan(DotSpan(7F, color))
        }

        /**
         * Dots only days in existingDates. Each instance answers for its own color: green for all
         * files local, red for none, yellow for some.
         */
        override fun shouldDecorate(day: CalendarDay): Boolean {
            if (existingDates.contains(day)) {
                val bunch = geotiffsCached(day)
                return when (color) {
                    Color.GREEN -> bunch.allFilesExist()
                    Color.RED -> bunch.noFilesExist()
                    Color.YELLOW -> bunch.someFilesExist()
                    else -> false
                }
            }
            return false
        }
    }


    private inner class GeotiffCalendarDayDecoratorDisabler : DayViewDecorator {

        override fun decorate(view: DayViewFacade) {
            view.setDaysDisabled(true)
        }

        override fun shouldDecorate(day: CalendarDay): Boolean {
            return !existingDates.contains(day)
        }
    }

    override fun getZIndex(): Float {
        return Z_INDEX
    }

    private fun loadImagesData(startDate: LocalDate, endDate: LocalDate) {
        val geotiffFilter = SyncGeotiff.GeotiffFilter()
        geotiffFilter.geotiffType = if (aho) 8 else selectedGeotiffType
        geotiffFilter.startDate = startDate
        geotiffFilter.endDate = endDate

        if (manager.isSingleFieldMode && manager.currField is Cropfield) {
            geotiffFilter.featureId = (manager.currField as Cropfield).featureId
        }

        calendarDialog.setSyncStatus(
            1,
            AgrohistoryApp.getStringRes(R.string.geotiff_calendar_syncing)
        )

        GeotiffDownloader.downloadGeotiffsInfo(
            geotiffFilter, LoadImagesCallback(startDate, endDate)
        )
    }


    // Places the cursor on the current date after a calendar pick. It scans forward, counting the
    // elements passed. For example, with [A, B, C] and date B it stops at n = 2, steps back before
    // B and sets direction -1. If the match is the last day, or nothing matches, n equals the
    // size, so the cursor stays at the end with direction 1.
    private fun updateExistingDateIterator() {
        var n = 0
        existingDateIterator = existingDates.listIterator()
        while (existingDateIterator?.hasNext()==true) {
            n++;
            if (date.localDate.isEqual(existingDateIterator?.next()!!.localDate)) break;
        }
        if (n>0) {
            if (n != existingDates.size) {
                existingDateIterator?.previous()
                existingDateIteratorDirection = -1
            } else {
                existingDateIteratorDirection = 1
            }
        }
        updateDateArrowsVisibility()
    }


    companion object {
        private const val TAG = "MapsurfaceGeotiff"
        /**
         * Depth passed to addGroundOverlay for every geotiff overlay and returned by getZIndex.
         */
        const val Z_INDEX = 5F

    }
}
