/*
 * Serves as the shared base for WorkManager coroutine workers that can show an ongoing
 * notification while they run. Whoever builds a work request takes its input from inputData(),
 * which stores the current user's essential context. doWork() first moves the worker to the
 * foreground with a notification built from the subclass's id, title and message. It then restores
 * that user from the input if none is set. A title set through setNotificationTitle() before
 * doWork() runs replaces the subclass's title.
 */
package ru.beltarel.agrohistory.commons

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ForegroundInfo
import androidx.work.WorkerParameters
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.util.getSerializable
import ru.beltarel.agrohistory.util.putSerializable

/**
 * Базовый класс для отображения продолжительных фоновых задач через [WorkManager]
 */
abstract class BaseForegroundWorker(appContext: Context, workerParams: WorkerParameters) :
    CoroutineWorker(appContext, workerParams) {

    companion object {
        /**
         * Key under which inputData() stores the serialized user context and from which doWork()
         * reads it back.
         */
        const val KEY_CURRENT_USER = "current_user"

        @JvmStatic
        protected fun inputData(): Data {
            // Records the user that is current when the request's data is built, not when the
            // worker later runs.
            return Data.Builder()
                .putSerializable(
                    KEY_CURRENT_USER,
                    AgrohistoryApp.getCurrentUser().essentialUserContext
                )
                .build()
        }
    }

    private val notificationManager: NotificationManager =
        appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * Stays null until setNotificationTitle() is called; while it is null, getNotificationTitle()
     * supplies both the title and the ticker.
     */
    private var notificationTitle: String? = null
    private val channelId = "agrohistory.background_work_channel"

    override suspend fun doWork(): Result {
        // On Android 12 and above, when the app is in the background, setForeground() is skipped
        // and the work runs with no notification. In every other case, the worker is moved to the
        // foreground before any work is done.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && AgrohistoryApp.isInBackground()) { // работа в фоновом режиме
            Log.i("BaseForegroundWorker", "BACKGROUND MODE")
        } else {
            Log.i("BaseForegroundWorker", "FOREGROUND MODE")
            val foregroundInfo = createForegroundInfo()
            setForeground(foregroundInfo)
        }

        // The user is restored only when the app has no current user and the input holds a
        // context. An existing user is never replaced, and a missing key leaves the state
        // unchanged.
        val context =
            inputData.getSerializable<CurrentUser.EssentialUserContext>(KEY_CURRENT_USER)
        if (!AgrohistoryApp.currentUserIsSet() && context != null) {
            CurrentUser.fromEssentialContext(context)
            AgrohistoryApp.setInitialized()
        }

        return Result.success()
    }

    private fun createForegroundInfo(): ForegroundInfo {
        // Notification channels exist only from API 26, so the channel is created only there; on
        // older versions NotificationCompat ignores the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) createChannel()
        val notification = NotificationCompat.Builder(applicationContext, channelId)
            .setContentTitle(notificationTitle ?: getNotificationTitle())
            .setTicker(notificationTitle ?: getNotificationTitle())
            .setContentText(getNotificationMessage())
            .setSmallIcon(R.drawable.logo)
            .setOngoing(true)
            .build()
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // if API level is lower than 29, we just don't specify service type using the 3 argument constructor of ForegroundInfo
            ForegroundInfo(getNotificationId(), notification, 1)
        } else {
            ForegroundInfo(getNotificationId(), notification)
        }
    }

    private fun createChannel() {
        val notificationChannel = NotificationChannel(
            channelId,
            AgrohistoryApp.getStringRes(R.string.background_work_notifications),
            NotificationManager.IMPORTANCE_LOW
        ).apply {
            description = AgrohistoryApp.getStringRes(R.string.background_work_notifications)
        }
        notificationManager.createNotificationChannel(notificationChannel)
    }

    protected abstract fun getNotificationId(): Int
    protected abstract fun getNotificationMessage(): String
    protected abstract fun getNotificationTitle(): String

    fun setNotificationTitle(title: String) {
        this.notificationTitle = title
    }
}
