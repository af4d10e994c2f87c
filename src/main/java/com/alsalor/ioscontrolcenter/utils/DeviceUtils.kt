package com.alsalor.ioscontrolcenter.utils

import android.app.NotificationManager
import android.bluetooth.BluetoothAdapter
import android.content.ActivityNotFoundException
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.media.AudioManager
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings

import java.text.Collator

/**
 * Reads and changes device state. The setters that need a grant the app lacks open that grant's
 * system screen as a new task and return false; they return true when the change was made.
 */
object DeviceUtils {
    private const val DEFAULT_BRIGHTNESS = 128
    private const val MAX_BRIGHTNESS = 255

    /**
     * Installed apps with a launcher entry, one per package, sorted by label.
     */
    fun getListApplicationInfo(context: Context): List<ApplicationInfo> {
        val pm = context.packageManager
        val intent = Intent(Intent.ACTION_MAIN)
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        val byPackage = LinkedHashMap<String, ApplicationInfo>()
        for (resolveInfo in pm.queryIntentActivities(intent, 0)) {
            val applicationInfo = resolveInfo.activityInfo?.applicationInfo ?: continue
            if (!byPackage.containsKey(applicationInfo.packageName)) {
                byPackage[applicationInfo.packageName] = applicationInfo
            }
        }
        val collator = Collator.getInstance()
        return byPackage.values
            .map { it to it.loadLabel(pm).toString() }
            .sortedWith(Comparator { a, b -> collator.compare(a.second, b.second) })
            .map { it.first }
    }

    fun getBrightnessValue(context: Context): Int {
        return Settings.System.getInt(
            context.contentResolver, Settings.System.SCREEN_BRIGHTNESS, DEFAULT_BRIGHTNESS
        )
    }

    /**
     * Sets the screen brightness (0..255, clamped). Automatic brightness is switched to manual so
     * the value takes effect.
     */
    fun setSystemBrightness(context: Context, value: Int): Boolean {
        if (!canWriteSettings(context)) return false
        val resolver = context.contentResolver
        return try {
            Settings.System.putInt(
                resolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL
            )
            Settings.System.putInt(
                resolver, Settings.System.SCREEN_BRIGHTNESS, value.coerceIn(0, MAX_BRIGHTNESS)
            )
        } catch (e: SecurityException) {
            false
        } catch (e: IllegalArgumentException) {
            false
        }
    }

    fun getStreamVolume(context: Context, stream: Int): Int {
        return audioManager(context).getStreamVolume(stream)
    }

    /**
     * Sets the stream's volume index, clamped to its range. While Do Not Disturb is on, this needs
     * notification policy access from API 23.
     */
    fun setStreamVolume(context: Context, stream: Int, volume: Int): Boolean {
        if (isDoNotDisturbOn(context) && !hasNotificationPolicyAccess(context)) return false
        val audioManager = audioManager(context)
        return try {
            val max = audioManager.getStreamMaxVolume(stream)
            audioManager.setStreamVolume(stream, volume.coerceIn(0, max), 0)
            true
        } catch (e: SecurityException) {
            false
        }
    }

    fun isAirPlaneMode(context: Context): Boolean {
        return Settings.Global.getInt(context.contentResolver, Settings.Global.AIRPLANE_MODE_ON, 0) != 0
    }

    fun isSilentMode(context: Context): Boolean {
        return audioManager(context).ringerMode == AudioManager.RINGER_MODE_SILENT
    }

    /**
     * ringerMode is one of AudioManager.RINGER_MODE_*. Needs notification policy access from
     * API 23.
     */
    fun setDeviceAudioMode(context: Context, ringerMode: Int): Boolean {
        if (!hasNotificationPolicyAccess(context)) return false
        return try {
            audioManager(context).ringerMode = ringerMode
            true
        } catch (e: SecurityException) {
            false
        }
    }

    fun isWifiEnable(context: Context): Boolean {
        val wifiManager =
            context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
        return wifiManager?.isWifiEnabled ?: false
    }

    fun isSyncEnable(): Boolean {
        return ContentResolver.getMasterSyncAutomatically()
    }

    /**
     * False when the device has no Bluetooth adapter.
     */
    @Suppress("DEPRECATION")
    fun isBluetoothEnable(): Boolean {
        val adapter = BluetoothAdapter.getDefaultAdapter() ?: return false
        return try {
            adapter.isEnabled
        } catch (e: SecurityException) {
            false
        }
    }

    fun getCurrentAutoRotateState(context: Context): Boolean {
        return Settings.System.getInt(
            context.contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0
        ) == 1
    }

    fun setAutoRotate(context: Context, enabled: Boolean): Boolean {
        return putSystemInt(context, Settings.System.ACCELEROMETER_ROTATION, if (enabled) 1 else 0)
    }

    /**
     * ms is the screen-off timeout in milliseconds, e.g. 15000 for 15 s.
     */
    fun setScreenTimeout(context: Context, ms: Int): Boolean {
        return putSystemInt(context, Settings.System.SCREEN_OFF_TIMEOUT, ms)
    }

    private fun putSystemInt(context: Context, name: String, value: Int): Boolean {
        if (!canWriteSettings(context)) return false
        return try {
            Settings.System.putInt(context.contentResolver, name, value)
        } catch (e: SecurityException) {
            false
        } catch (e: IllegalArgumentException) {
            false
        }
    }

    private fun audioManager(context: Context): AudioManager {
        return context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    }

    /**
     * Writing system settings needs the "modify system settings" grant from API 23. Without it,
     * that grant's screen is opened and false is returned.
     */
    private fun canWriteSettings(context: Context): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true
        if (Settings.System.canWrite(context)) return true
        val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
        intent.data = Uri.parse("package:" + context.packageName)
        openGrantScreen(context, intent)
        return false
    }

    /**
     * Changing the ringer mode, or a volume during Do Not Disturb, needs notification policy
     * access from API 23. Without it, that grant's screen is opened and false is returned.
     */
    private fun hasNotificationPolicyAccess(context: Context): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (notificationManager.isNotificationPolicyAccessGranted) return true
        openGrantScreen(context, Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS))
        return false
    }

    /**
     * Do Not Disturb is on when the filter is anything but "all"; an unknown filter is not taken
     * as Do Not Disturb.
     */
    private fun isDoNotDisturbOn(context: Context): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val filter = notificationManager.currentInterruptionFilter
        return filter != NotificationManager.INTERRUPTION_FILTER_ALL &&
                filter != NotificationManager.INTERRUPTION_FILTER_UNKNOWN
    }

    private fun openGrantScreen(context: Context, intent: Intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }
}
