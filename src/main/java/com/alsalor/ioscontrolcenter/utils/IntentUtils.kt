package com.alsalor.ioscontrolcenter.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.provider.Settings

/**
 * Opens other apps and system screens. Callers include a Service, so every intent is started as a
 * new task.
 */
object IntentUtils {
    fun openUrl(context: Context, url: String) {
        start(context, Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /**
     * Shares "content url" as plain text through the system chooser.
     */
    fun share(context: Context, content: String, url: String) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_TEXT, "$content $url")
        start(context, Intent.createChooser(intent, null))
    }

    /**
     * Does nothing when the package is not installed or has no launcher activity.
     */
    fun openAppFromPackageName(context: Context, packageName: String) {
        val intent = context.packageManager.getLaunchIntentForPackage(packageName) ?: return
        start(context, intent)
    }

    fun openAirPlaneMode(context: Context) {
        start(context, Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS))
    }

    fun openCamera(context: Context) {
        start(context, Intent(MediaStore.ACTION_IMAGE_CAPTURE))
    }

    private fun start(context: Context, intent: Intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
