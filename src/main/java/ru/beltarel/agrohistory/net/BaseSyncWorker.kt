/*
 * Readies the shared ServerSync state before a sync worker runs. A subclass calls super.doWork()
 * first. It builds its input through inputData(), which adds the current cookie jar to the base
 * worker input so that a later run can restore the session.
 */
package ru.beltarel.agrohistory.net

import android.content.Context
import android.util.Patterns
import androidx.work.Data
import androidx.work.WorkerParameters
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.commons.BaseForegroundWorker
import ru.beltarel.agrohistory.util.getSerializable
import ru.beltarel.agrohistory.util.putSerializable

abstract class BaseSyncWorker(appContext: Context,
                              workerParams: WorkerParameters): BaseForegroundWorker(appContext, workerParams) {

    override suspend fun doWork(): Result {

        super.doWork()

        if(runAttemptCount >= 10)
            return Result.failure()

        val cookies = inputData.getSerializable(KEY_COOKIES) as ServerSync.Companion.SessionCookieJar?
        if(!ServerSync.isLoggedIn() && cookies?.isLoggedIn() == true)
            ServerSync.setCookieJar(cookies)

        if(!ServerSync.retrofitIsReady()) {
            val serverAddr = AgrohistoryApp.serverAddr
            // An address that fails the WEB_URL match leaves Retrofit uninitialised, and the
            // method still returns success.
            if (Patterns.WEB_URL.matcher(serverAddr).matches())
                ServerSync.initRetrofit(serverAddr)
        }

        return Result.success()

    }

    companion object {

        const val KEY_COOKIES = "cookies"

        @JvmStatic
        protected fun inputData() = Data.Builder()
            .putAll(BaseForegroundWorker.inputData())
            .putSerializable(KEY_COOKIES, ServerSync.getCookieJar())
            .build()

    }

}
