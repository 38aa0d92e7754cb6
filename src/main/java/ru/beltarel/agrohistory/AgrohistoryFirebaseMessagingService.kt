/*
 * Shows push messages as notifications and forwards new tokens to AgrohistoryApp.
 * onMessageReceived drops a message that lacks an integer MessageType or whose kind's preference
 * is off. Otherwise it builds an intent to LoginActivity carrying the action, messageType and
 * EntityId, wraps it in a PendingIntent and posts the notification. The message type serves as
 * both the notification id and the PendingIntent request code.
 */
package ru.beltarel.agrohistory

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import ru.beltarel.agrohistory.obj.FcmNotification

/**
 * Push messages: a message is shown as a notification when its kind is switched on in the settings; a tap starts
 * LoginActivity with ACTION_START_FROM_NOTIFICATION and the message's messageType and entityId, which MainActivity
 * opens after the sync.
 */
class AgrohistoryFirebaseMessagingService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        AgrohistoryApp.setNewFcmToken(token)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        val data = message.data
        // A message with no MessageType, or with a non-integer one such as "x", is dropped
        // silently.
        val messageType = data["MessageType"]?.toIntOrNull() ?: return
        // Types not listed here, unknown ones included, fall under the agro-operation preference.
        val pref = when (messageType) {
            FcmNotification.CREATE_TASK, FcmNotification.UPDATE_TASK -> AgrohistoryApp.Settings.FITAN_TASK_NOTIFY
            FcmNotification.FIELD_GEOMETRY_CHANGE -> AgrohistoryApp.Settings.GEOMETRY_CHANGE_NOTIFY
            else -> AgrohistoryApp.Settings.AGROPER_NOTIFY_PREF
        }
        // A preference that was never written counts as switched on.
        if (!AgrohistoryApp.prefs.getBoolean(pref, true)) return

        val intent = Intent(this, LoginActivity::class.java)
            .setAction(ACTION_START_FROM_NOTIFICATION)
            .putExtra("messageType", messageType)
            .putExtra("entityId", data["EntityId"])
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from Android O; creating an existing channel again leaves the user's
        // settings for it unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT))
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.logo)
            .setContentTitle(message.notification?.title ?: getString(R.string.app_name))
            .setContentText(message.notification?.body ?: data["FieldName"])
            .setAutoCancel(true)
            .setContentIntent(PendingIntent.getActivity(this, messageType, intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
            .build()
        // Two messages of the same type share one notification slot, and FLAG_UPDATE_CURRENT also
        // rewrites the shared PendingIntent's extras, so a tap opens the latest entityId of that
        // type.
        manager.notify(messageType, notification)
    }

    companion object {
        private const val CHANNEL_ID = "push_messages"

        @JvmStatic
        val ACTION_START_FROM_NOTIFICATION = "StartOnNotification"
    }
}
