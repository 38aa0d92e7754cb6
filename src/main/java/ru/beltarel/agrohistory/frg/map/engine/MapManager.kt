package ru.beltarel.agrohistory.frg.map.engine

import android.app.Activity
import android.os.Bundle
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.Priority
import com.google.firebase.crashlytics.FirebaseCrashlytics
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.db.AppDb

/**
 * The app-wide map manager (AgrohistoryApp.mapManager). Its body is MapManagerBase; each engine
 * (Google, Mapbox, OSM) supplies the fragment that shows its map.
 */
abstract class MapManager(savedState: Bundle?) : MapManagerBase(savedState) {

    abstract val mapViewProvider: MapViewProvider

    companion object {
        /** Request code of the location settings dialog; MainActivity.onActivityResult reads it. */
        const val REQUEST_CHECK_GPS_SETTINGS = 101

        /**
         * Runs onGpsOn once the device's location setting allows high accuracy; otherwise shows the
         * system dialog to turn it on (result in MainActivity.onActivityResult).
         */
        @JvmStatic
        fun ensureGpsIsOn(activity: Activity, onGpsOn: () -> Unit) {
            val request = LocationSettingsRequest.Builder()
                .addLocationRequest(LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 1000).build())
                .build()
            LocationServices.getSettingsClient(activity).checkLocationSettings(request)
                .addOnSuccessListener { onGpsOn() }
                .addOnFailureListener { e ->
                    if (e is ResolvableApiException) {
                        try {
                            e.startResolutionForResult(activity, REQUEST_CHECK_GPS_SETTINGS)
                        } catch (ex: Exception) {
                            FirebaseCrashlytics.getInstance().recordException(ex)
                        }
                    }
                }
        }

        /** The fields' surroundings (hulls) of the current user and year are built again on next use. */
        @JvmStatic
        fun deleteSurroundingsFromDb() {
            val user = AgrohistoryApp.currentUser
            AppDb.getInstance().DAO().deleteSurroundings(user.userId, user.currentYear)
        }
    }
}
