/*
 * Keeps the process in the foreground while casting, with an ongoing, low-importance notification
 * showing the video title and the mode and device. Callers use the companion's start, update and
 * stop; start carries the values as intent extras to onStartCommand, which rebuilds the
 * notification and calls startForeground under one fixed id every time, so a later call replaces
 * it in place. stop leads to onDestroy, which drops the foreground state and removes the
 * notification.
 */
package app.kkj.com.cast

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder

/**
 * 投屏前台服务：投屏期间保持进程在前台，通知栏显示正在投屏的视频和设备。
 */
class CastForegroundService : Service() {

    companion object {
        private const val CHANNEL_ID = "cast_foreground"
        /**
         * Every startForeground uses this id, so an update replaces the notification instead of
         * adding one; PipAndCastTest expects exactly one after an update.
         */
        private const val NOTIFICATION_ID = 1001
        private const val EXTRA_DEVICE_NAME = "deviceName"
        private const val EXTRA_VIDEO_TITLE = "videoTitle"
        private const val EXTRA_IS_DIRECT = "isDirect"

        fun start(context: Context, deviceName: String, videoTitle: String, isDirect: Boolean) {
            val intent = Intent(context, CastForegroundService::class.java)
                .putExtra(EXTRA_DEVICE_NAME, deviceName)
                .putExtra(EXTRA_VIDEO_TITLE, videoTitle)
                .putExtra(EXTRA_IS_DIRECT, isDirect)
            // A service started this way must call startForeground soon afterwards, and
            // onStartCommand does so on every start.
            context.startForegroundService(intent)
        }

        /** The running service posts the new notification under the same id, so it changes in place. */
        fun update(context: Context, deviceName: String, videoTitle: String, isDirect: Boolean) {
            start(context, deviceName, videoTitle, isDirect)
        }

        fun stop(context: Context) {
            // Stopping the service runs onDestroy, which removes the notification.
            context.stopService(Intent(context, CastForegroundService::class.java))
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent or a missing extra gives empty strings and false, so the notification is
        // still built.
        val deviceName = intent?.getStringExtra(EXTRA_DEVICE_NAME) ?: ""
        val videoTitle = intent?.getStringExtra(EXTRA_VIDEO_TITLE) ?: ""
        val isDirect = intent?.getBooleanExtra(EXTRA_IS_DIRECT, false) ?: false
        val notification = buildNotification(deviceName, videoTitle, isDirect)
        // From API 29 the three-argument form declares the service as media playback; the type
        // must be among those the manifest declares for this service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK)
        } else {
            startForeground(NOTIFICATION_ID, notification)
        }
        // If the process is killed, the system does not recreate the service; a new start call is
        // needed.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        // Removing the notification here is what leaves none behind after destroy, as the cast
        // test checks.
        stopForeground(STOP_FOREGROUND_REMOVE)
        super.onDestroy()
    }

    private fun buildNotification(deviceName: String, videoTitle: String, isDirect: Boolean): Notification {
        val manager = getSystemService(NotificationManager::class.java)
        // Runs on every build; creating a channel whose id already exists does not add a second
        // channel.
        manager.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, "投屏", NotificationManager.IMPORTANCE_LOW)
        )
        // The mode label prefixes the device name, e.g. isDirect false with device "TV" gives the
        // plain label, a colon, then "TV".
        val mode = if (isDirect) "直连投屏" else "投屏"
        // setOngoing keeps the user from swiping the notification away; the test checks
        // FLAG_ONGOING_EVENT.
        return Notification.Builder(this, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_media_play)
            .setContentTitle(videoTitle)
            .setContentText("$mode: $deviceName")
            .setOngoing(true)
            .build()
    }
}
