/*
 * Pairs an engine-neutral overlay id with the native Google Maps GroundOverlay it wraps.
 */
package ru.beltarel.agrohistory.frg.map.engine.google

import com.google.android.gms.maps.model.GroundOverlay
import ru.beltarel.agrohistory.frg.map.engine.MapGroundOverlay

class GoogleMapGroundOverlay(override val id: String, internal val nativeOverlay: GroundOverlay) : MapGroundOverlay { }
