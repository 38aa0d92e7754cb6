/*
 * Shows the weather for one field in three blocks: current conditions, three hourly slots and
 * three daily slots, all filled from a stored Meteo record for the feature id passed as an
 * argument. The view model reads that id from its SavedStateHandle, looks up the cropfield for the
 * title and exposes the stored record as LiveData. Each emission refills the views. If nothing is
 * stored, or the record was synced more than three hours ago, sync() downloads fresh data on the
 * IO dispatcher. sync() does not touch the weather views itself, so new values appear only through
 * later LiveData emissions.
 */
package ru.beltarel.agrohistory.frg.cropfield

import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.PictureDrawable
import android.net.Uri
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope

import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.net.UnknownHostException
import java.time.Duration
import java.time.Period
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.concurrent.CancellationException

import kotlin.math.roundToInt

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.internal.http2.StreamResetException

import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.GlideApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.net.ServerSync
import ru.beltarel.agrohistory.net.SyncMeteo
import ru.beltarel.agrohistory.obj.Meteo
import ru.beltarel.agrohistory.util.SvgSoftwareLayerSetter
import ru.beltarel.agrohistory.util.toDateString

class CropfieldForecastFragment : Fragment() {

    companion object {
        private const val TAG = "CropfieldForecastFragment"
        private const val ARG_FEATURE_ID = "cropfield_id"

        @JvmStatic
        fun newInstance(featureId: String) = CropfieldForecastFragment().apply {
            arguments = Bundle().also {
                // The view model reads this same "cropfield_id" key from its SavedStateHandle,
                // which viewModels() seeds from the fragment arguments, so both literals must stay
                // equal.
                it.putString("cropfield_id", featureId)
            }
        }
    }

    /**
     * Scoped to this fragment, so the LiveData and the cropfield lookup survive configuration
     * changes.
     */
    internal val vm: CropfieldForecastFragmentViewModel by viewModels()

    private var tvSyncing : TextView? = null
    private var tvSyncTime : TextView? = null
    private var layoutSyncTime : LinearLayout? = null
    private var imgSync : ImageView? = null
    private var tvCurrentTemperature : TextView? = null
    private var tvCurrentWind : TextView? = null
    private var tvCurrentPrecipitation : TextView? = null
    private var imgCurrent : ImageView? = null
    /**
     * Each slot array holds three views, and index i is the i-th slot from the left of the layout;
     * fillFromMeteo writes into these arrays by slot index.
     */
    private lateinit var tvHourlyTime : Array<TextView>
    private lateinit var tvHourlyTemperature : Array<TextView>
    private lateinit var tvHourlyWind : Array<TextView>
    private lateinit var tvHourlyPrecipitation : Array<TextView>
    private lateinit var imgHourly : Array<ImageView>
    private lateinit var tvForecastTime : Array<TextView>
    private lateinit var tvForecastTemperature : Array<TextView>
    private lateinit var tvForecastWind : Array<TextView>
    private lateinit var tvForecastPrecipitation : Array<TextView>
    private lateinit var imgForecast : Array<ImageView>

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Falls back to "?" when the cropfield was not found in the objects cache.
        activity?.title = AgrohistoryApp.getStringRes(R.string.field_no, vm.cropfield?.name ?: "?")
        val view = inflater.inflate(R.layout.fragment_cropfield_forecast, container, false)
        tvSyncing = view.findViewById(R.id.tvSyncing)
        tvSyncing?.visibility = View.GONE
        imgSync = view.findViewById(R.id.imgSync)
        imgSync?.setOnClickListener { sync() }
        (imgSync?.drawable as AnimationDrawable).stop()
        layoutSyncTime = view.findViewById(R.id.layoutSyncTime)
        tvSyncTime = view.findViewById(R.id.tvSyncTime)
        tvSyncTime?.visibility = View.GONE
        val drawableWind = AgrohistoryApp.getDrawableRes(R.drawable.ic_wind)
        val drawablePrecipitation = AgrohistoryApp.getDrawableRes(R.drawable.ic_precipitation)
        tvCurrentTemperature = view.findViewById(R.id.tvCurrentTemperature)
        tvCurrentWind = view.findViewById(R.id.tvCurrentWind)
        tvCurrentWind?.setCompoundDrawablesWithIntrinsicBounds(drawableWind, null, null, null)
        tvCurrentPrecipitation = view.findViewById(R.id.tvCurrentPrecipitation)
        tvCurrentPrecipitation?.setCompoundDrawablesWithIntrinsicBounds(drawablePrecipitation, null, null, null)
        imgCurrent = view.findViewById(R.id.imgCurrent)
        tvHourlyTime = arrayOf(
            view.findViewById(R.id.tvHourlyTime1),
            view.findViewById(R.id.tvHourlyTime2),
            view.findViewById(R.id.tvHourlyTime3)
        )
        tvHourlyTemperature = arrayOf(
            view.findViewById(R.id.tvHourlyTemperature1),
            view.findViewById(R.id.tvHourlyTemperature2),
            view.findViewById(R.id.tvHourlyTemperature3)
        )
        tvHourlyWind = arrayOf(
            view.findViewById(R.id.tvHourlyWind1),
            view.findViewById(R.id.tvHourlyWind2),
            view.findViewById(R.id.tvHourlyWind3)
        )
        tvHourlyPrecipitation = arrayOf(
            view.findViewById(R.id.tvHourlyPrecipitation1),
            view.findViewById(R.id.tvHourlyPrecipitation2),
            view.findViewById(R.id.tvHourlyPrecipitation3)
        )
        imgHourly = arrayOf(
            view.findViewById(R.id.imgHourly1),
            view.findViewById(R.id.imgHourly2),
            view.findViewById(R.id.imgHourly3)
        )
        tvForecastTime = arrayOf(
            view.findViewById(R.id.tvForecastTime1),
            view.findViewById(R.id.tvForecastTime2),
            view.findViewById(R.id.tvForecastTime3)
        )
        tvForecastTemperature = arrayOf(
            view.findViewById(R.id.tvForecastTemperature1),
            view.findViewById(R.id.tvForecastTemperature2),
            view.findViewById(R.id.tvForecastTemperature3)
        )
        tvForecastWind = arrayOf(
            view.findViewById(R.id.tvForecastWind1),
            view.findViewById(R.id.tvForecastWind2),
            view.findViewById(R.id.tvForecastWind3)
        )
        tvForecastPrecipitation = arrayOf(
            view.findViewById(R.id.tvForecastPrecipitation1),
            view.findViewById(R.id.tvForecastPrecipitation2),
            view.findViewById(R.id.tvForecastPrecipitation3)
        )
        imgForecast = arrayOf(
            view.findViewById(R.id.imgForecast1),
            view.findViewById(R.id.imgForecast2),
            view.findViewById(R.id.imgForecast3)
        )
        // Icon height is 50 dp at 240 dpi or lower, otherwise 70 dp, converted to pixels; for
        // example, 50 dp at 240 dpi (density 1.5) gives 75 px, and 70 dp at 480 dpi gives 210 px.
        val iconSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (if(AgrohistoryApp.context.resources.displayMetrics.densityDpi <= 240) 50f else 70f),
            AgrohistoryApp.context.resources.displayMetrics
        ).roundToInt()
        for(i in 0 until 3) {
            imgHourly[i].layoutParams.height = iconSize
            tvHourlyWind[i].setCompoundDrawablesWithIntrinsicBounds(drawableWind, null, null, null)
            tvHourlyPrecipitation[i].setCompoundDrawablesWithIntrinsicBounds(drawablePrecipitation, null, null, null)
            imgForecast[i].layoutParams.height = iconSize
            tvForecastWind[i].setCompoundDrawablesWithIntrinsicBounds(drawableWind, null, null, null)
            tvForecastPrecipitation[i].setCompoundDrawablesWithIntrinsicBounds(drawablePrecipitation, null, null, null)
        }
        // Bound to the view lifecycle; 3 * 60 * 60 = 10800 seconds, so data synced more than three
        // hours ago triggers a download.
        vm.meteoLive.observe(viewLifecycleOwner) {
            if(it != null) fillFromMeteo(it)
            if(
                it == null
                ||
                Duration.between(
                    it.syncTime,
                    ZonedDateTime.now()
                ).seconds > 3 * 60 * 60
            ) sync()
        }
        return view
    }

    private fun sync() {
        // Runs in the fragment's lifecycle scope. The sync time and button are hidden and the
        // syncing label is shown while the download runs on the IO dispatcher. The views are
        // switched back after it ends, whether or not it failed.
        lifecycleScope.launch{
            layoutSyncTime?.visibility = View.GONE
            imgSync?.visibility = View.GONE
            tvSyncing?.visibility = View.VISIBLE
            try {
                withContext(Dispatchers.IO) {
                    SyncMeteo(vm.featureId).run(ServerSync.createForFutureExecution())
                }
            } catch (e: Exception) {
                // Unknown host, stream reset and cancellation count as a lost connection and only
                // show a toast; any other exception also shows a toast and is printed and sent to
                // Crashlytics.
                if (e is UnknownHostException || e is StreamResetException || e is CancellationException) {
                    // Toasts are shown only while the fragment is at least STARTED, so nothing
                    // pops up after the user has left the screen.
                    if(lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                        Toast.makeText(
                            requireContext(),
                            R.string.no_server_connection,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    if(lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                        Toast.makeText(requireContext(), R.string.download_error, Toast.LENGTH_SHORT)
                            .show()
                    }
                    e.printStackTrace()
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            }
            tvSyncing?.visibility = View.GONE
            layoutSyncTime?.visibility = View.VISIBLE
            imgSync?.visibility = View.VISIBLE
            (imgSync?.drawable as AnimationDrawable).stop()
        }
    }

    /**
     * Returns the first value rounded to the nearest integer, for example [12.6, 14.0] becomes
     * "13", or "?" when the array is null or empty.
     */
    private fun temperatureFromArray(temperature: DoubleArray?): String {
        if(temperature == null) return "?"
        if(temperature.isEmpty()) return "?"
        return temperature[0].roundToInt().toString()
    }

    private fun fillFromMeteo(meteo: Meteo) {
        // dh holds whole minutes since the last sync.
        val dh = Duration.between(
            meteo.syncTime,
            ZonedDateTime.now()
        ).seconds / 60L
        // Under 5 minutes the text is "right now". Under an hour, one of three minute strings is
        // chosen: form 1 for a last digit of 1, form 2 for 2 to 4, form 3 otherwise and for 11 to
        // 20. For example, 21 minutes uses form 1, 23 uses form 2, and 12 uses form 3. From 1 to
        // 23 hours the same rule picks an hour string. From 24 hours on, the text is the sync date
        // as "dd MMM".
        val dateText = when {
            dh < 5 -> AgrohistoryApp.getStringRes(R.string.right_now)
            dh < 60 -> {
                val mm = dh % 10
                if(mm in 1..4 && (dh > 20 || dh < 11)) {
                    if (mm == 1L) AgrohistoryApp.getStringRes(R.string.minutes_ago_1, dh)
                    else AgrohistoryApp.getStringRes(R.string.minutes_ago_2, dh)
                } else AgrohistoryApp.getStringRes(R.string.minutes_ago_3, dh)
            }
            else -> {
                val dh2 = dh / 60L
                if(dh2 < 24) {
                    val hh = dh2 % 10
                    if(hh in 1..4 && (dh2 > 20 || dh2 < 11)) {
                        if (hh == 1L) AgrohistoryApp.getStringRes(R.string.hours_ago_1, dh2)
                        else AgrohistoryApp.getStringRes(R.string.hours_ago_2, dh2)
                    } else AgrohistoryApp.getStringRes(R.string.hours_ago_3, dh2)
                } else DateTimeFormatter.ofPattern("dd MMM").format(meteo.syncTime)
            }
        }
        tvSyncTime?.text = dateText
        tvSyncTime?.visibility = View.VISIBLE
        tvCurrentTemperature?.text = AgrohistoryApp.getStringRes(R.string.temperature_c, temperatureFromArray(meteo.current.temperature))
        tvCurrentWind?.text = AgrohistoryApp.getStringRes(R.string.wind_speed, meteo.current.wind_speed.roundToInt())
        tvCurrentPrecipitation?.text = AgrohistoryApp.getStringRes(R.string.precipitation, meteo.current.precipitation.roundToInt())
        // One Glide request builder that decodes into PictureDrawable is reused for the current,
        // hourly and daily icons.
        val request = GlideApp.with(this)
            .`as`(PictureDrawable::class.java)
            .listener(SvgSoftwareLayerSetter())
        request
            .load(Uri.parse(meteo.current.iconUrl))
            .into(imgCurrent!!)
        // Hourly slots are taken at least two hours apart from each other
        var secondsT = 7200L
        // Each hourly item is taken only if it lies more than secondsT ahead, and the threshold
        // then grows by two hours. With the time now 10:00 and hourly items on the hour, 13:00
        // fills slot 0, 15:00 fills slot 1 and 17:00 fills slot 2.
        var j = 0
        for (item in meteo.hourly) {
            try {
                val time = ZonedDateTime.parse(item.time)
                if(Duration.between(ZonedDateTime.now(), time).seconds > secondsT) {
                    secondsT += 7200L
                    tvHourlyTime[j].text = DateTimeFormatter.ofPattern("HH:00").format(time)
                    request
                        .load(Uri.parse(item.iconUrl))
                        .into(imgHourly[j])
                    tvHourlyTemperature[j].text = AgrohistoryApp.getStringRes(R.string.temperature_c, temperatureFromArray(item.temperature))
                    tvHourlyWind[j].text = AgrohistoryApp.getStringRes(R.string.wind_speed, item.wind_speed.roundToInt())
                    tvHourlyPrecipitation[j].text = AgrohistoryApp.getStringRes(R.string.precipitation, item.precipitation.roundToInt())
                    ++j
                }
                // Stops after three slots are filled. An item that fails to parse is logged and
                // skipped without using up a slot.
                if(j >= 3) break
            }  catch (e: Exception) {
                e.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
        // Daily forecast for the next three days, starting tomorrow
        j = 0
        for (item in meteo.forecast) {
            try {
                val time = ZonedDateTime.parse(item.time)
                // days is the days component of the calendar period from today to the item's date,
                // so tomorrow maps to slot 0 and three days ahead maps to slot 2; today and later
                // dates are skipped.
                val days = Period.between(ZonedDateTime.now().toLocalDate(), time.toLocalDate()).days
                if(days < 1 || days >= 4) continue
                val i = days - 1
                tvForecastTime[i].text = time.toDateString()
                request
                    .load(Uri.parse(item.iconUrl))
                    .into(imgForecast[i])
                tvForecastTemperature[i].text = AgrohistoryApp.getStringRes(R.string.temperature_range_c,
                    temperatureFromArray(item.temperatureLow),
                    temperatureFromArray(item.temperatureHigh)
                )
                tvForecastWind[i].text = AgrohistoryApp.getStringRes(R.string.wind_speed, item.wind_speed.roundToInt())
                tvForecastPrecipitation[i].text = AgrohistoryApp.getStringRes(R.string.precipitation, item.precipitation.roundToInt())
                ++j
                // j counts the items written; two items on the same date write to the same slot,
                // and the second one overwrites the first.
                if(j >= 3) break
            } catch (e: Exception) {
                e.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
    }

    /**
     * Holds per-screen data that is built once from the saved-state arguments.
     */
    class CropfieldForecastFragmentViewModel(private val state: SavedStateHandle) : ViewModel() {
        /**
         * Falls back to the all-zero UUID string when no argument was given.
         */
        val featureId = state.get<String>("cropfield_id") ?: "00000000-0000-0000-0000-000000000000"
        /**
         * Looked up once when the view model is created and may be null; the title handles that
         * with "?".
         */
        val cropfield = AgrohistoryApp.getObjectsCache().getCropfieldByFeatureId(featureId)
        val meteoLive = AppDb.getInstance().DAO().loadMeteoAsync(featureId)
    }
}
