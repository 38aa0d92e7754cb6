/*
 * Shows one arrow marker for the user's position, created at initialPosition on show and removed
 * on hide. moveMarker turns the arrow toward the direction of travel, then slides it to the new
 * location. The slide is a one-second linear animation run on the main looper. No polygons are
 * drawn.
 */
package ru.beltarel.agrohistory.frg.map.mapsurface

import android.location.Location
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.animation.LinearInterpolator

import androidx.core.graphics.drawable.toBitmap

import com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor

import java.lang.ref.WeakReference

import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.frg.map.engine.MapManager
import ru.beltarel.agrohistory.frg.map.engine.MapMarker
import ru.beltarel.agrohistory.frg.map.engine.MapPolygonOptions
import ru.beltarel.agrohistory.frg.map.engine.MapProvider
import ru.beltarel.agrohistory.obj.GeoCoord

class MapsurfaceNavigation(
    manager: MapManager,
    map: WeakReference<MapProvider>,
    private val initialPosition: GeoCoord
) :
    Mapsurface(manager, map) {
    companion object {
        const val Z_INDEX = 40f
    }

    /**
     * Null until show succeeds and again after hide; moveMarker does nothing while it is null.
     */
    private var arrowMarker: MapMarker? = null

    override fun getZIndex(): Float =
        Z_INDEX

    override fun createPolygonOptions(shape: List<GeoCoord>): MapPolygonOptions? {
        return null
    }

    override fun clearData() {
        super.clearData()
    }

    override fun hide() {
        super.hide()
        arrowMarker?.let {
            map.get()?.let { mapProvider ->
                mapProvider.removeMarker(
                    it
                )
            }
        }
        arrowMarker = null
    }

    override fun show() {
        valid = true
        super.show()
        // This guard keeps repeated show calls from adding a second arrow.
        if (arrowMarker == null) {
            map.get()?.let { mapProvider ->
                mapProvider.createMarkerOptions()
                    .icon(AgrohistoryApp.getDrawableRes(R.drawable.arrow)?.toBitmap())
                    .anchor(IconAnchor.CENTER)
                    .position(initialPosition)
                        .let {
                            mapProvider.addMarker(it)
                        }.let {
                            arrowMarker = it
                        }
            }
        }
    }

    fun moveMarker(priorLocation: Location?, currentLocation: Location) {
        // Rotation changes only after moving more than 1 m from the prior fix, so small jitter
        // while standing still does not spin the arrow. A null prior location gives distance 0 and
        // leaves the rotation as it was.
        if ((priorLocation?.distanceTo(currentLocation) ?: 0F) > 1F) {
            arrowMarker?.setRotation(priorLocation?.bearingTo(currentLocation)?.toDouble() ?: 0.0)
        }
        arrowMarker?.let { animateMarker(it, currentLocation) }
    }

    private fun animateMarker(marker: MapMarker, location: Location) {
        // Each frame computes t as elapsed milliseconds divided by 1000, capped at 1, and blends
        // the start and target linearly. For example, at 250 ms t is 0.25, so the longitude is
        // 0.25 of the target plus 0.75 of the start. Frames are reposted every 16 ms until t
        // reaches 1.
        val handler = Handler(Looper.getMainLooper())
        val start = SystemClock.uptimeMillis()
        // The start is read when the call begins, so a new move during an animation starts from
        // wherever the marker is at that moment.
        val startPosition = marker.position
        val interpolator = LinearInterpolator()
        handler.post(object : Runnable {
            override fun run() {
                val elapsed = SystemClock.uptimeMillis() - start
                var t = interpolator.getInterpolation(elapsed.toFloat() / 1000L)
                if (t > 1.0) {
                    t = 1f
                }
                val lng = t * location.longitude + (1 - t) * startPosition.longitude
                val lat = t * location.latitude + (1 - t) * startPosition.latitude
                val position = GeoCoord(lat, lng)
                marker.position = position
                if (t < 1.0) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16)
                }
            }
        })
    }
}
