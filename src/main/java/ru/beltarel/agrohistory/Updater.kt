package ru.beltarel.agrohistory

import android.app.Activity
import android.util.Log

/**
 * Stand-in for the self-update that MainActivity starts for installs that don't come from the app store: the
 * update source and its protocol are not part of this code, so it only logs that there is none.
 */
object Updater {
    @JvmStatic
    fun start(activity: Activity) {
        Log.i("Updater", "No update source for ${activity.packageName}")
    }
}
