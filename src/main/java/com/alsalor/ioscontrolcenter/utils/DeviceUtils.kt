/*
 * Reads device settings and radio states, and changes brightness, volume, ringer mode, auto-rotate
 * and screen timeout. The three system-setting writers go through putSystemInt, and the ringer
 * writer, plus the volume writer while Do Not Disturb is on, go through
 * hasNotificationPolicyAccess. Each of these helpers checks a grant and, when it is missing, calls
 * openGrantScreen before the setter returns false. No state is kept: each call looks up its system
 * service from the context it is given.
 */
package com.alsalor.ioscontrolcenter.utils

import android.app.NotificationManager
import android.bluetooth.BluetoothAdapter
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.media.AudioManager
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings

/**
 * Reads and changes device state. A setter that needs a grant the app lacks opens that grant's
 * system screen as a new task and returns false; it returns true when the change was made.
 */
object DeviceUtils {

    /**
     * Installed apps with a launcher entry, one per package, sorted by label.
     */
    fun getListApplicationInfo(context: Context): List<ApplicationInfo> {
        val pm = context.packageManager
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        // An app with two launcher activities matches twice, so distinctBy keeps only its first
        // entry. The label sort is case-sensitive, so a label "Zoom" comes before "alarm".
        return pm.queryIntentActivities(intent, 0).map { it.activityInfo.applicationInfo }
            .distinctBy { it.packageName }
            .sortedBy { it.loadLabel(pm).toString() }
    }

    fun getBrightnessValue(context: Context): Int {
        // 128 is returned when the setting is missing or not an integer.
        return Settings.System.getInt(context.contentResolver, Settings.System.SCREEN_BRIGHTNESS, 128)
    }

    fun setSystemBrightness(context: Context, value: Int): Boolean {
        return putSystemInt(context, Settings.System.SCREEN_BRIGHTNESS, value)
    }

    fun getStreamVolume(context: Context, stream: Int): Int {
        // stream is one of AudioManager.STREAM_*.
        return audioManager(context).getStreamVolume(stream)
    }

    /**
     * While Do Not Disturb is on, changing a volume needs notification policy access.
     */
    fun setStreamVolume(context: Context, stream: Int, volume: Int): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Any filter other than INTERRUPTION_FILTER_ALL means Do Not Disturb is on in some
            // form. Only then is the grant checked, so with it off no settings screen opens.
            if (notificationManager.currentInterruptionFilter != NotificationManager.INTERRUPTION_FILTER_ALL &&
                !hasNotificationPolicyAccess(context)) return false
        }
        // Flags 0 change the volume without showing the system volume panel.
        audioManager(context).setStreamVolume(stream, volume, 0)
        return true
    }

    fun isAirPlaneMode(context: Context): Boolean {
        // Any nonzero value counts as on. A missing setting counts as off.
        return Settings.Global.getInt(context.contentResolver, Settings.Global.AIRPLANE_MODE_ON, 0) != 0
    }

    fun isSilentMode(context: Context): Boolean {
        // RINGER_MODE_VIBRATE gives false; only full silence counts.
        return audioManager(context).ringerMode == AudioManager.RINGER_MODE_SILENT
    }

    /**
     * ringerMode is one of AudioManager.RINGER_MODE_*; changing it needs notification policy access.
     */
    fun setDeviceAudioMode(context: Context, ringerMode: Int): Boolean {
        // Without the grant the ringer mode is left unchanged.
        if (!hasNotificationPolicyAccess(context)) return false
        audioManager(context).ringerMode = ringerMode
        return true
    }

    fun isWifiEnable(context: Context): Boolean {
        return (context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager).isWifiEnabled
    }

    fun isSyncEnable(): Boolean {
        // This is the device-wide auto-sync switch, not any single account's.
        return ContentResolver.getMasterSyncAutomatically()
    }

    fun isBluetoothEnable(): Boolean {
        // A device without Bluetooth has no default adapter and reports false.
        return BluetoothAdapter.getDefaultAdapter()?.isEnabled ?: false
    }

    fun getCurrentAutoRotateState(context: Context): Boolean {
        // Only 1 counts as on, and a missing setting counts as off.
        return Settings.System.getInt(context.contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0) == 1
    }

    fun setAutoRotate(context: Context, enabled: Boolean): Boolean {
        return putSystemInt(context, Settings.System.ACCELEROMETER_ROTATION, if (enabled) 1 else 0)
    }

    fun setScreenTimeout(context: Context, ms: Int): Boolean {
        // ms is in milliseconds; for example, 30000 is thirty seconds.
        return putSystemInt(context, Settings.System.SCREEN_OFF_TIMEOUT, ms)
    }

    /**
     * Writing system settings needs the "modify system settings" grant from API 23.
     */
    private fun putSystemInt(context: Context, name: String, value: Int): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(context)) {
            // The package URI opens this app's own grant page rather than the list of all apps.
            openGrantScreen(context, Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + context.packageName)))
            return false
        }
        // putInt returns whether the value was stored, and that becomes the setter's result.
        return Settings.System.putInt(context.contentResolver, name, value)
    }

    private fun hasNotificationPolicyAccess(context: Context): Boolean {
        // Before API 23 there is no such grant to hold, so access counts as granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (notificationManager.isNotificationPolicyAccessGranted) return true
        openGrantScreen(context, Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS))
        return false
    }

    private fun openGrantScreen(context: Context, intent: Intent) {
        // Callers may pass a Service or the application context, which can start an activity only
        // as a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    private fun audioManager(context: Context): AudioManager {
        // A fresh lookup on each call; nothing is cached.
        return context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    }
}
