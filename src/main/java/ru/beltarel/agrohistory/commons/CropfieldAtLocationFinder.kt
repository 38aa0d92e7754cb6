/*
 * Finds which crop field or gardening section contains a location, either by testing one given
 * shape or by scanning the shapes in the app's object cache and returning the first match. A point
 * counts as inside only if it lies within a shape's outer ring and in none of its holes. launch()
 * chooses the search by the app's gardening mode and runs it on the IO dispatcher within the
 * lifecycle's scope. It then passes the result, or null, together with the original location to a
 * callback on the main thread.
 */
package ru.beltarel.agrohistory.commons

import android.location.Location
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.maps.android.PolyUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.frg.map.DrawableShape
import ru.beltarel.agrohistory.obj.Cropfield
import ru.beltarel.agrohistory.obj.GardeningSection

class CropfieldAtLocationFinder {
    companion object {
        private fun getCropfieldAtLocation(location: Location, singleField: Cropfield?): Cropfield? {
            return getCropfieldAtLocation(LatLng(location.latitude, location.longitude), singleField)
        }

        /**
         * A null location yields null. Polygon edges are treated as geodesic, which is what the
         * true argument to containsLocation selects.
         */
        fun getCropfieldAtLocation(location: LatLng?, singleField: Cropfield? = null): Cropfield? {
            if (location == null) {
                return null
            }
            try {
                // With singleField set, only that field is tested and its current flag is ignored.
                if (singleField != null) {
                    if (PolyUtil.containsLocation(location, singleField.getShapeAsList(), true) && !inHole(location, singleField)) {
                        return singleField
                    }
                } else {
                    // Only fields marked current are considered, in the order the cache returns
                    // them.
                    for (cf in AgrohistoryApp.getObjectsCache().getCropfieldAllList(null)) {
                        val latLngList = cf.getShapeAsList()
                        if (cf.current && PolyUtil.containsLocation(location, latLngList, true) && !inHole(location, cf)) {
                            return cf
                        }
                    }
                }
            } catch (e: Exception) {
                // Any failure during the test is reported to Crashlytics, and the method then
                // returns null as if nothing were found.
                FirebaseCrashlytics.getInstance().recordException(e)
                e.printStackTrace()
            }
            return null
        }

        // A point in one of a shape's holes (its rings after the first), for example in an enclave
        // field, lies outside the shape.
        private fun inHole(location: LatLng, field: Cropfield) =
            inHole(location, field.polygon.map { ring -> ring.map { it.toLatLng() } })

        private fun inHole(location: LatLng, rings: List<List<LatLng>>) =
            rings.drop(1).any { PolyUtil.containsLocation(location, it, true) }

        fun getGardeningSectionAtLocation(location: LatLng, singleField: GardeningSection? = null): GardeningSection? {
            if (singleField != null) {
                for (latLngList in singleField.shapesToLatLng()) {
                    // The first ring of each shape is tested, less its holes. Unlike the cropfield
                    // search, exceptions here are not caught.
                    if (PolyUtil.containsLocation(location, latLngList[0], true) && !inHole(location, latLngList)) {
                        return singleField
                    }
                }
            } else {
                // Every cached section is scanned with no current-flag filter, along with every
                // shape in each section, so the first section with any matching shape wins.
                for (gardeningSection in AgrohistoryApp.getObjectsCache().getGardeningSections(null)) {
                    for (latLngList in gardeningSection.shapesToLatLng()) {
                        if (PolyUtil.containsLocation(location, latLngList[0], true) && !inHole(location, latLngList)) {
                            return gardeningSection
                        }
                    }
                }
            }
            return null
        }

        private fun getGardeningSectionAtLocation(location: Location, singleField: GardeningSection?): GardeningSection? {
            return getGardeningSectionAtLocation(LatLng(location.latitude, location.longitude), singleField)
        }

        /**
         * singleField must be a GardeningSection in gardening mode and a Cropfield otherwise, or
         * the cast fails inside the search. The returned Job can be cancelled by the caller and is
         * also cancelled when the lifecycle is destroyed.
         */
        fun launch(
            lifecycle: Lifecycle,
            location: Location,
            singleField: DrawableShape? = null,
            foundCallback: ((DrawableShape?, Location) -> Unit)?
        )
                : Job {
            return lifecycle.coroutineScope.launch(Dispatchers.Main) {
                val searchedObject: DrawableShape? =
                    withContext(Dispatchers.IO) {
                        if (AgrohistoryApp.isGardening())
                            getGardeningSectionAtLocation(location, singleField as GardeningSection?)
                        else getCropfieldAtLocation(location, singleField as Cropfield?)
                    }
                // The callback is skipped if the job was cancelled while the search ran, for
                // example because the lifecycle was destroyed.
                if (isActive) {
                    foundCallback?.invoke(searchedObject, location)
                }
            }
        }
    }
}
