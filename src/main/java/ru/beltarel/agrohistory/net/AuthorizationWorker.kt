/*
 * Makes sure the app has a server login session and returns the session's cookie jar as the job's
 * output. The base worker's doWork runs first. A login is then tried only if ServerSync reports no
 * session. Any exception is printed, sent to Crashlytics and turns into a failure result with no
 * output data.
 */
package ru.beltarel.agrohistory.net

import android.content.Context
import androidx.work.Data
import androidx.work.WorkerParameters
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.Serializable
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.util.putSerializable

class AuthorizationWorker(appContext: Context, workerParams: WorkerParameters) : BaseSyncWorker(appContext, workerParams) {
    companion object {
        /**
         * A new Data object is built on each read, holding only the base worker's input entries.
         */
        val inputData: Data
            get() =
                Data.Builder()
                    .putAll(BaseSyncWorker.inputData())
                    .build()
        val TAG: String = AuthorizationWorker::class.java.simpleName;
    }

    override fun getNotificationTitle(): String = AgrohistoryApp.getStringRes(R.string.server_sync)

    override fun getNotificationMessage(): String = AgrohistoryApp.getStringRes(R.string.authorization)

    override suspend fun doWork(): Result {
        try {
            super.doWork()
            // When already logged in, no login is tried, but the current cookies are still
            // returned.
            if (!ServerSync.isLoggedIn()) {
                AgrohistoryApp.getCurrentUser().tryLogin(true)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            return Result.failure()
        }
        // The cookie jar is stored in the output under the "cookies" key.
        return Result.success(
            Data.Builder()
                .putSerializable("cookies", ServerSync.getCookieJar() as Serializable)
                .build()
        )
    }
    override fun getNotificationId() = 4025
}
