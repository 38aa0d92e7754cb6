/*
 * A WorkManager worker that triggers ServerSync.runInBackground using the input Data it was
 * enqueued with. prepareInputData builds that Data from the current cookie jar and the current
 * user's essential context, stored under the keys "cookies" and "current_user".
 */
package ru.beltarel.agrohistory.net

import android.content.Context
import android.util.Log

import androidx.work.Data
import androidx.work.Worker
import androidx.work.WorkerParameters

import java.io.Serializable

import kotlin.jvm.JvmStatic

import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.util.putSerializable

class PeriodicSyncWorker
    (appContext: Context, workerParams: WorkerParameters) : Worker(appContext, workerParams) {
    override fun doWork(): Result {
        Log.i("PeriodicSyncWorker", "Periodic auto-synchronization started")
        ServerSync.runInBackground(getInputData())
        // Success is reported whenever runInBackground returns, so WorkManager does not retry
        // based on the sync outcome.
        return Result.success()
    }

    companion object {
        @JvmStatic
        fun prepareInputData(): Data {
            // The Serializable casts throw ClassCastException if either object does not implement
            // Serializable.
            return Data.Builder()
                .putSerializable("cookies", ServerSync.getCookieJar() as Serializable)
                .putSerializable("current_user", AgrohistoryApp.getCurrentUser().essentialUserContext as Serializable)
                .build()
        }
    }
}
