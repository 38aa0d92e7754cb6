/*
 * Shows machine movement on the map in one of two modes: tracks for a chosen time interval, or
 * recent machine positions. The constructors set the starting state from machines, suboperations,
 * a positions LiveData or a saved Bundle. initialize() must run first, since it stores the
 * MapManager and binds the interval panel that the other methods use. downloadData() then fetches
 * tracks or positions on the IO dispatcher and hands them to the MapsurfaceTrack layer. The
 * running download job is kept in the companion object, so at most one download runs across all
 * instances. saveState() and the Bundle constructor form a round trip that keeps ids, mode,
 * interval and the parkings flag.
 */
package ru.beltarel.agrohistory.frg.map.mapmode

import android.content.res.ColorStateList
import android.location.Location
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem.SHOW_AS_ACTION_NEVER
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.lang.ref.WeakReference
import java.sql.Timestamp
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.frg.map.MapFragmentAdv
import ru.beltarel.agrohistory.frg.map.engine.MapManager
import ru.beltarel.agrohistory.frg.map.engine.MapProvider
import ru.beltarel.agrohistory.frg.map.mapsurface.Mapsurface.Type.MAP_LAYER_DISTANCE
import ru.beltarel.agrohistory.frg.map.mapsurface.Mapsurface.Type.MAP_LAYER_TRACKS
import ru.beltarel.agrohistory.frg.map.mapsurface.MapsurfaceDistance
import ru.beltarel.agrohistory.frg.map.mapsurface.MapsurfaceTrack
import ru.beltarel.agrohistory.frg.map.mapsurface.MapsurfaceTrack.TrackSurfaceMode.MODE_SHOW_POSITIONS
import ru.beltarel.agrohistory.frg.map.mapsurface.MapsurfaceTrack.TrackSurfaceMode.MODE_SHOW_TRACKS
import ru.beltarel.agrohistory.net.ServerSync
import ru.beltarel.agrohistory.obj.Machine
import ru.beltarel.agrohistory.obj.MachinePosition
import ru.beltarel.agrohistory.obj.MachineWithPosition
import ru.beltarel.agrohistory.obj.SubOperation
import ru.beltarel.agrohistory.obj.Track
import ru.beltarel.agrohistory.util.DateDialog
import ru.beltarel.agrohistory.util.TimeDialog
import ru.beltarel.agrohistory.util.showTapTargetOnce

class MapModeTrack(val machines: List<Machine>) : MapMode {
    /**
     * Machines are taken from the suboperations, with null machines dropped and duplicates merged
     * by id. The interval runs from the earliest start to the latest end, with epoch seconds times
     * 1000 giving milliseconds. For example, suboperations running 08:00 to 10:00 and 09:00 to
     * 12:00 give 08:00 to 12:00. intervalIsFixed then stops the user from editing that interval.
     */
    constructor(suboperations: Collection<SubOperation>) : this(suboperations.mapNotNull { it.machine }.distinctBy { m -> m.id }) {
        this.suboperations = suboperations.toList()
        startTime = Calendar.getInstance()
        startTime.timeInMillis = suboperations.minOf { it.dateStart.toEpochSecond() * 1000L }
        endTime = Calendar.getInstance()
        endTime.timeInMillis = suboperations.maxOf { it.dateEnd.toEpochSecond() * 1000L }
        intervalIsFixed = true
    }

    /**
     * Positions mode starts with no machines of its own; the machines come from the LiveData, and
     * getSubtitle counts them from that data instead of from machines.
     */
    constructor(machinesWithPosition: LiveData<Array<MachineWithPosition>>) : this(emptyList<Machine>()) {
        machinesWithPositionLive = machinesWithPosition
        mode = MODE_SHOW_POSITIONS
    }

    /**
     * Machines and suboperations are stored as ids and loaded again from the database, so an id
     * with no row is dropped. An unknown mode ordinal falls back to tracks mode. A LiveData cannot
     * go into a Bundle, so positions mode takes it again from the app-wide cache. Missing times
     * stay uninitialized, and initialize() then fills in the default interval.
     */
    constructor(savedState: Bundle) : this(savedState.getStringArray("machines")?.mapNotNull { AppDb.getInstance().DAO().loadSingleMachine(it) } ?: emptyList()) {
        suboperations = savedState.getStringArray("suboperations")?.mapNotNull { AppDb.getInstance().DAO().loadSuboperation(it) }
        val modeOrdinal = savedState.getInt("mode")
        mode = MapsurfaceTrack.TrackSurfaceMode.values().firstOrNull { it.ordinal == modeOrdinal } ?: MODE_SHOW_TRACKS
        displayParkings = savedState.getBoolean("displayParkings")
        if (mode == MODE_SHOW_POSITIONS) {
            machinesWithPositionLive = AgrohistoryApp.objectsCache.machinesWithPositionsList
        }
        if (savedState.containsKey("startTime")) {
            startTime = Calendar.getInstance()
            startTime.timeInMillis = savedState.getLong("startTime")
        }
        if (savedState.containsKey("endTime")) {
            endTime = Calendar.getInstance()
            endTime.timeInMillis = savedState.getLong("endTime")
        }
        intervalIsFixed = savedState.getBoolean("intervalIsFixed")
    }

    companion object {
        val TAG: String = MapModeTrack::class.java.simpleName

        /**
         * This job lives in the companion object, so its handle is shared by every MapModeTrack; a
         * non-null value blocks any new download until the job clears it.
         */
        private var downloadAndDisplayTask: Job? = null
    }

    private lateinit var mapFragment: WeakReference<MapFragmentAdv>
    private lateinit var parentManager: MapManager
    private var suboperations: List<SubOperation>? = null
    var mode = MODE_SHOW_TRACKS
        private set
    private var displayParkings: Boolean = false
    private var machinesWithPositionLive: LiveData<Array<MachineWithPosition>>? = null
    /**
     * Entries without a position are dropped first, which is why the later position!! calls do not
     * fail. Only positions at or after startTime reach the layer, and the camera moves to the
     * bounds it returns. The subtitle is refreshed because its count depends on this list.
     */
    private val machinesWithPositionObserver = Observer<Array<MachineWithPosition>> { res ->
        machinesWithPosition = res.filter{ it.position != null }
        val bounds = tracksMapLayer?.setMachines(machinesWithPosition?.filter{ it.position!!.timestamp.time >= startTime.timeInMillis } ?: listOf())
        parentManager.animateCamera(bounds)
        AgrohistoryApp.mainActivity?.setSubtitle(getSubtitle())
    }
    private var machinesWithPosition: List<MachineWithPosition>? = null
    private val tracks = ArrayList<Track>()
    private lateinit var startTime: Calendar
    private lateinit var endTime: Calendar
    private var intervalIsFixed = false
    private var tvDateBeg: TextView? = null
    private var tvDateEnd: TextView? = null
    private var tvTimeBeg: TextView? = null
    private var tvTimeEnd: TextView? = null
    private var ivDownload: ImageView? = null
    private var pbTrackDownloading: ProgressBar? = null
    private var panTrackParams: View? = null
    private var map: WeakReference<MapProvider> = WeakReference(null)
    /**
     * The layer is looked up on every access and is null when it has not been added or has been
     * removed, so every caller uses safe calls.
     */
    private val tracksMapLayer get() = parentManager.getLayer(MAP_LAYER_TRACKS) as MapsurfaceTrack?

    override fun initialize(manager: MapManager) {
        super.initialize(manager)
        parentManager = manager
        mapFragment = manager.mapFragment
        updateMap()

        // Default interval when none was given: the last 3 hours for tracks, the last hour for positions
        if (!this::startTime.isInitialized) {
            startTime = Calendar.getInstance()
            startTime.timeInMillis = System.currentTimeMillis() - if (mode == MODE_SHOW_TRACKS) (3600000 * 3) else 3600000
        }
        if (!this::endTime.isInitialized) {
            endTime = Calendar.getInstance()
            endTime.timeInMillis = System.currentTimeMillis()
        }

        // When the fragment is gone, the method returns here, so no views are bound, nothing is
        // observed and no automatic download starts.
        val view = mapFragment.get()?.rootView ?: return
        panTrackParams = view.findViewById(R.id.panTrackParams)
        panTrackParams?.visibility = View.VISIBLE
        tvDateBeg = view.findViewById(R.id.textViewDateBeg)
        tvTimeBeg = view.findViewById(R.id.textViewTimeBeg)
        tvDateEnd = view.findViewById(R.id.textViewDateEnd)
        tvTimeEnd = view.findViewById(R.id.textViewTimeEnd)
        // A fixed interval gets no click listeners at all, and setTextViewsAvailability also
        // disables those views.
        if (!intervalIsFixed) {
            tvDateBeg?.setOnClickListener { showDateDialog(startTime, 0, endTime.timeInMillis) }
            tvTimeBeg?.setOnClickListener { showTimeDialog(startTime, 0, endTime.timeInMillis) }
            tvDateEnd?.setOnClickListener { showDateDialog(endTime, startTime.timeInMillis, 0) }
            tvTimeEnd?.setOnClickListener { showTimeDialog(endTime, startTime.timeInMillis, 0) }
        }
        ivDownload = view.findViewById(R.id.ivTrackDownload)
        // The button is only enabled in tracks mode; positions mode downloads by itself on start
        // and after each dialog change.
        ivDownload?.isEnabled = mode == MODE_SHOW_TRACKS
        ivDownload?.setOnClickListener {
            // Old tracks are cleared only when no download is running, so a second tap during a
            // download neither wipes the list nor starts a second job.
            if (downloadAndDisplayTask == null) tracks.clear()
            downloadData()
        }
        pbTrackDownloading = view.findViewById(R.id.pbTrackDownloading)
        AgrohistoryApp.mainActivity?.setSubtitle(getSubtitle())
        updateTextViews()

        if (mode == MODE_SHOW_TRACKS) {
            ivDownload?.let { showTapTargetOnce(it, R.string.track_load_title, R.string.track_load_message, "trackLoadInfo") }
        }
        // The observer is tied to the fragment's view lifecycle and is also removed explicitly in
        // cancel().
        machinesWithPositionLive?.observe(mapFragment.get()!!.viewLifecycleOwner, machinesWithPositionObserver)
        // Free track intervals wait for the download tap, while positions mode and suboperation
        // intervals load at once.
        if (mode == MODE_SHOW_POSITIONS || intervalIsFixed) {
            downloadData()
        }
    }

    /**
     * In positions mode the end fields are disabled and shown in the light color, because the
     * dialogs always reset endTime to the current time there.
     */
    private fun setTextViewsAvailability() {
        tvDateBeg?.isEnabled = !intervalIsFixed
        tvTimeBeg?.isEnabled = !intervalIsFixed
        tvDateEnd?.isEnabled = !intervalIsFixed && (mode == MODE_SHOW_TRACKS)
        tvTimeEnd?.isEnabled = !intervalIsFixed && (mode == MODE_SHOW_TRACKS)
        tvDateEnd?.setTextColor(AgrohistoryApp.getColorRes(if (mode == MODE_SHOW_TRACKS) R.color.textColorDark else R.color.textColorLight))
        tvTimeEnd?.setTextColor(AgrohistoryApp.getColorRes(if (mode == MODE_SHOW_TRACKS) R.color.textColorDark else R.color.textColorLight))
    }

    /**
     * Resetting the download icon and its accent tint undoes the done or error icon set by
     * downloadData, so after an interval edit the button shows that new data can be loaded.
     */
    private fun updateTextViews() {
        val sdf_date = SimpleDateFormat(AgrohistoryApp.getStringRes(R.string.date_format_no_year), Locale.getDefault())
        val sdf_time = SimpleDateFormat(AgrohistoryApp.getStringRes(R.string.time_format_sokr), Locale.getDefault())
        tvDateBeg?.text = sdf_date.format(startTime.time)
        tvTimeBeg?.text = sdf_time.format(startTime.time)
        tvDateEnd?.text = sdf_date.format(endTime.time)
        tvTimeEnd?.text = sdf_time.format(endTime.time)
        ivDownload?.setImageResource(R.drawable.ic_file_download_black_24dp)
        ivDownload?.imageTintList = ColorStateList.valueOf(AgrohistoryApp.getColorRes(R.color.colorAccent))
        setTextViewsAvailability()
    }

    override fun display() {
        AgrohistoryApp.mainActivity?.setSubtitle(getSubtitle())
        // The layer is created with the current mode, and parkings are shown again if they were
        // turned on before.
        parentManager.addLayer(MAP_LAYER_TRACKS, mode)
        if (displayParkings) { tracksMapLayer?.displayParkings() }
    }

    override fun updateMap() {
        // If the manager has no map yet, the previous reference is kept.
        map = parentManager.map ?: return
    }

    override fun createOptionsMenu(menu: Menu) {
        var item = menu.add(AgrohistoryApp.getStringRes(R.string.show_parkings))
        item.isCheckable = true
        item.isChecked = displayParkings
        // The checkbox state is the single source for displayParkings, which display() and
        // downloadData read to show parkings again after the layer is rebuilt.
        item.setOnMenuItemClickListener {
            it.isChecked = !it.isChecked
            if (it.isChecked) tracksMapLayer?.displayParkings() else tracksMapLayer?.hideParkings()
            displayParkings = it.isChecked
            false
        }
        val optMeasureDistance = menu.add(AgrohistoryApp.getStringRes(R.string.measure_distance))
        val optMeasureSquare = menu.add(AgrohistoryApp.getStringRes(R.string.measure_square))
        item = menu.add(AgrohistoryApp.getStringRes(R.string.cancel))
        optMeasureDistance.setShowAsAction(SHOW_AS_ACTION_NEVER)
        // Any existing distance layer is removed first so only one measurement runs at a time.
        // Track clicks are turned off so taps go to the measurement. Returning false leaves the
        // click unconsumed.
        optMeasureDistance.setOnMenuItemClickListener {
            if (parentManager.hasLayer(MAP_LAYER_DISTANCE)) { parentManager.removeLayer(MAP_LAYER_DISTANCE) }
            tracksMapLayer?.setTracksClickable(false)
            parentManager.addLayer(MAP_LAYER_DISTANCE, MapsurfaceDistance.Mode.MODE_DISTANCE)
            optMeasureSquare.isVisible = false
            optMeasureDistance.isVisible = false
            item.isVisible = true
            false
        }
        optMeasureSquare.setShowAsAction(SHOW_AS_ACTION_NEVER)
        optMeasureSquare.setOnMenuItemClickListener {
            if (parentManager.hasLayer(MAP_LAYER_DISTANCE)) { parentManager.removeLayer(MAP_LAYER_DISTANCE) }
            tracksMapLayer?.setTracksClickable(false)
            parentManager.addLayer(MAP_LAYER_DISTANCE, MapsurfaceDistance.Mode.MODE_SQUARE)
            optMeasureSquare.isVisible = false
            optMeasureDistance.isVisible = false
            item.isVisible = true
            false
        }
        item.setShowAsAction(SHOW_AS_ACTION_NEVER)
        // Cancel undoes a measurement: it removes the layer, makes tracks clickable again and
        // swaps the menu items back. It starts hidden and appears only while a measurement is
        // running.
        item.setOnMenuItemClickListener {
            parentManager.removeLayer(MAP_LAYER_DISTANCE)
            tracksMapLayer?.setTracksClickable(true)
            optMeasureSquare.isVisible = true
            optMeasureDistance.isVisible = true
            item.isVisible = false
            false
        }
        item.isVisible = false
    }

    override fun getTitle(): CharSequence {
        return if (mode == MODE_SHOW_TRACKS) AgrohistoryApp.getStringRes(R.string.track) else AgrohistoryApp.getStringRes(R.string.machines_monitoring)
    }

    override fun getSubtitle(): CharSequence {
        // Positions mode counts with the same startTime filter as the observer, so the subtitle
        // matches the number of markers drawn.
        val machCount = if (mode == MODE_SHOW_TRACKS) machines.size else (machinesWithPosition?.filter{ it.position!!.timestamp.time >= startTime.timeInMillis }?.size ?: 0)
        return when {
            machCount == 0 -> ""
            mode == MODE_SHOW_TRACKS && machCount == 1 -> machines[0].formattedName
            // Picks between two plural resources. A last-two-digit value of 10..20 is checked
            // first, so 12 to 14 and 112 to 114 take machines_count2 even though their last digit is
            // 2..4. For example, 3 and 22 give count1, while 12, 21 and 25 give count2.
            machCount % 100 in 10..20 -> AgrohistoryApp.getStringRes(R.string.machines_count2, machCount)
            machCount % 10 in 2..4 -> AgrohistoryApp.getStringRes(R.string.machines_count1, machCount)
            else -> AgrohistoryApp.getStringRes(R.string.machines_count2, machCount)
        }
    }

    /**
     * A zero for min or max means that side has no limit; the start is capped at the end, and the
     * end must not come before the start. Only year, month and day are copied, so the time of day
     * is kept and the result is clamped afterwards. For example, with the end at the 5th 10:00,
     * picking the 6th for a start of 09:00 gives the 6th 09:00, which is over max and becomes the
     * 5th 10:00.
     */
    private fun showDateDialog(date: Calendar, min: Long, max: Long) {
        DateDialog(AgrohistoryApp.mainActivity, date, min, max) {
            date[Calendar.YEAR] = it[Calendar.YEAR]
            date[Calendar.MONTH] = it[Calendar.MONTH]
            date[Calendar.DAY_OF_MONTH] = it[Calendar.DAY_OF_MONTH]
            if (min > 0 && date.timeInMillis < min) { date.timeInMillis = min }
            if (max > 0 && date.timeInMillis > max) { date.timeInMillis = max }
            if (mode == MODE_SHOW_POSITIONS) { endTime.timeInMillis = System.currentTimeMillis() }
            updateTextViews()
            if (mode == MODE_SHOW_POSITIONS) { downloadData() }
        }
    }

    /**
     * Hour and minute are copied and seconds set to zero before the same clamping as
     * showDateDialog. In positions mode the end moves to now and positions are fetched at once.
     */
    private fun showTimeDialog(date: Calendar, min: Long, max: Long) {
        TimeDialog(AgrohistoryApp.mainActivity, date, mode == MODE_SHOW_TRACKS) {
            date[Calendar.HOUR_OF_DAY] = it[Calendar.HOUR_OF_DAY]
            date[Calendar.MINUTE] = it[Calendar.MINUTE]
            date[Calendar.SECOND] = 0
            if (min > 0 && date.timeInMillis < min) { date.timeInMillis = min }
            if (max > 0 && date.timeInMillis > max) { date.timeInMillis = max }
            if (mode == MODE_SHOW_POSITIONS) { endTime.timeInMillis = System.currentTimeMillis() }
            updateTextViews()
            if (mode == MODE_SHOW_POSITIONS) { downloadData() }
        }
    }

    /**
     * Clearing the shared job handle after cancelling lets the next downloadData call start
     * without waiting for the cancelled coroutine to finish.
     */
    override fun cancel() {
        super.cancel()
        panTrackParams?.visibility = View.GONE
        parentManager.removeLayer(MAP_LAYER_DISTANCE)
        parentManager.removeLayer(MAP_LAYER_TRACKS)
        machinesWithPositionLive?.removeObserver(machinesWithPositionObserver)
        AgrohistoryApp.mainActivity?.setDefaultSubtitle()
        downloadAndDisplayTask?.cancel()
        downloadAndDisplayTask = null
    }

    override fun value() = MapMode.Mode.MAP_MODE_TRACK
    override fun update() { }
    override fun polygonsClickable() = false
    override fun onCameraIdle() {
        // Forwards camera idle events so the track layer can react to the new viewport.
        tracksMapLayer?.onCameraIdle()
    }
    override fun locationChanged(newLocation: Location?) { }
    override fun clear() {
        tracksMapLayer?.clearData()
    }

    /**
     * Times are sent at minute precision, so seconds are dropped. HTTP errors are only printed,
     * and other exceptions are also reported to Crashlytics. Either way null comes back, and the
     * caller skips that machine.
     */
    private suspend fun requestSingleTrack(it: Machine, startTime: Timestamp, endTime: Timestamp): Track? {
        try {
            Log.i(TAG, "Downloading track for ${it.formattedName}")
            val format = SimpleDateFormat("yyyyMMdd_HHmm", Locale.getDefault())
            val start = format.format(startTime)
            val end = format.format(endTime)
            val trackData = ServerSync.getWebApi().getMonitoringTrack(it.id, start, end)
            Log.i(TAG, "Downloading track finished. Points count: ${trackData.points.size}, parkings count: ${trackData.parkings.size}")
            return Track(it, trackData.points, trackData.parkings)
        } catch (e: ServerSync.HttpException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        return null
    }
    /**
     * On failure null is returned. downloadData shows this as a monitoring data error with the
     * error icon. JSON errors are also reported to Crashlytics.
     */
    private suspend fun requestMachinesPositions(hoursBack: Int): List<MachinePosition>? {
        try {
            Log.i(TAG, "Downloading machines last positions for $hoursBack hour(s)")
            val positions = ServerSync.getWebApi().getMonitoringLiveData(hoursBack)
            Log.i(TAG, "Downloaded ${positions.size} positions")
            return positions
        } catch (e: JSONException) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }
    /**
     * The coroutine runs on the main thread for view changes and moves the network and database
     * work to IO. isActive is checked between machines, so cancel() stops further requests. Tracks
     * are added to the shared tracks list, which only the download button clears.
     */
    private fun downloadData() {
        if (downloadAndDisplayTask != null) return // Уже выполняется скачивание
        if (mode == MODE_SHOW_POSITIONS) {
            ivDownload?.visibility = View.GONE
        }
        // Without a main activity no job is created, and the handle stays null.
        downloadAndDisplayTask = AgrohistoryApp.mainActivity?.lifecycleScope?.launch(Dispatchers.Main) {
            var positions: List<MachinePosition>? = null
            pbTrackDownloading?.visibility = View.VISIBLE
            withContext(Dispatchers.IO) {
                AgrohistoryApp.getCurrentUser().tryLogin(true)
                // If login fails, tracks stay empty or positions stay null, and the checks below
                // turn that into the matching toast.
                if (!ServerSync.isLoggedIn()) { return@withContext }
                if (mode == MODE_SHOW_TRACKS) {
                    val subs = suboperations
                    if (subs != null) {
                        // Each suboperation is loaded for its own machine and interval
                        for (op in subs) {
                            if (!isActive) break
                            val track = requestSingleTrack(op.machine!!, Timestamp(op.dateStart.toEpochSecond() * 1000L), Timestamp(op.dateEnd.toEpochSecond() * 1000L))
                            if (track != null && isActive) tracks.add(track)
                        }
                    } else {
                        for (mach in machines) {
                            if (!isActive) break
                            val track = requestSingleTrack(mach, Timestamp(startTime.timeInMillis), Timestamp(endTime.timeInMillis))
                            if (track != null && isActive) tracks.add(track)
                        }
                    }
                } else {
                    // The interval is sent as whole hours, rounded to the nearest hour: 14:00 to
                    // 16:40 is about 2.67 hours and sends 3, and the default one-hour interval
                    // sends 1.
                    val hoursBack = ((endTime.timeInMillis - startTime.timeInMillis) / 3600000.0).roundToInt()
                    positions = requestMachinesPositions(hoursBack)
                    // Downloaded positions are written to the database; this method passes nothing
                    // to the map layer in positions mode.
                    positions?.let { AppDb.getInstance().DAO().insertMachinePosition(*it.toTypedArray()) }
                }
            }
            pbTrackDownloading?.visibility = View.GONE
            // A cancelled job resets the handle and the button and leaves the layer alone.
            if (!isActive) { downloadAndDisplayTask = null; ivDownload?.visibility = View.VISIBLE; return@launch }
            // In suboperation mode machines is built from the suboperations, so an empty machines
            // list means there was nothing to request, and this is reported as track not found,
            // not as a download error.
            if (mode == MODE_SHOW_TRACKS && tracks.isEmpty()) {
                if (machines.isEmpty()) {
                    Toast.makeText(AgrohistoryApp.mainActivity, R.string.track_not_found, Toast.LENGTH_LONG).show()
                } else {
                    Toast.makeText(AgrohistoryApp.mainActivity, R.string.track_download_error, Toast.LENGTH_LONG).show()
                }
                downloadAndDisplayTask = null
                ivDownload?.visibility = View.VISIBLE
                return@launch
            }
            ivDownload?.setImageResource(R.drawable.ic_done_black_24dp)
            ivDownload?.imageTintList = ColorStateList.valueOf(AgrohistoryApp.getColorRes(R.color.colorPrimary))
            if (mode == MODE_SHOW_TRACKS) {
                // Tracks may come back with no points; the total point count over all tracks
                // decides whether anything can be drawn.
                if (tracks.fold(0) { t, q -> t + q.points.size } == 0) {
                    Toast.makeText(AgrohistoryApp.mainActivity, R.string.no_track_data, Toast.LENGTH_LONG).show()
                    downloadAndDisplayTask = null
                    ivDownload?.visibility = View.VISIBLE
                    return@launch
                }
            } else {
                if (positions == null) {
                    Toast.makeText(AgrohistoryApp.mainActivity, R.string.monitoring_data_error, Toast.LENGTH_LONG).show()
                    ivDownload?.setImageResource(R.drawable.ic_error_outline_black_24dp)
                    ivDownload?.imageTintList = ColorStateList.valueOf(AgrohistoryApp.getColorRes(R.color.colorAccent))
                }
            }
            // setTracks returns the bounds of the drawn tracks, and the camera moves there only
            // when bounds are given.
            if (mode == MODE_SHOW_TRACKS && isActive) {
                val bounds = tracksMapLayer?.setTracks(tracks)
                if (displayParkings) { tracksMapLayer?.displayParkings() }
                if (bounds != null) { parentManager.animateCamera(bounds) }
                AgrohistoryApp.mainActivity?.setSubtitle(getSubtitle())
            }
            downloadAndDisplayTask = null
            ivDownload?.visibility = View.VISIBLE
        }
        val job = downloadAndDisplayTask
        // The handle is cleared only if it still refers to this job, so a job that ends late
        // cannot clear the handle of a newer download.
        job?.invokeOnCompletion { if (downloadAndDisplayTask === job) downloadAndDisplayTask = null }
    }
    /**
     * Only ids are stored, and the Bundle constructor reloads the objects from the database. The
     * mode is stored as its ordinal, which that constructor maps back.
     */
    override fun saveState(bundle: Bundle) {
        bundle.putStringArray("machines", machines.map{ it.id }.toTypedArray())
        bundle.putStringArray("suboperations", suboperations?.map{ it.suboperation_id }?.toTypedArray())
        bundle.putInt("mode", mode.ordinal)
        bundle.putBoolean("displayParkings", displayParkings)
        bundle.putLong("startTime", startTime.timeInMillis)
        bundle.putLong("endTime", endTime.timeInMillis)
        bundle.putBoolean("intervalIsFixed", intervalIsFixed)
    }
}
