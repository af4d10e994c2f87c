package com.alsalor.ioscontrolcenter.utils

import android.app.ActivityManager
import android.content.Context

import kotlin.math.roundToInt

object Utils {
    /**
     * Converts density-independent pixels to pixels for this screen, rounded. For example, 12 dp
     * on a density 3.0 screen gives 36 px.
     */
    fun dp2px(context: Context, dp: Float): Int {
        return (dp * context.resources.displayMetrics.density).roundToInt()
    }

    fun dp2px(context: Context, dp: Int): Int {
        return dp2px(context, dp.toFloat())
    }

    /**
     * True when a service of the given class is running. From Android O on, getRunningServices
     * still reports the caller's own services, which is all this is used for.
     */
    @Suppress("DEPRECATION")
    fun isMyServiceRunning(context: Context, serviceClass: Class<*>): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return manager.getRunningServices(Int.MAX_VALUE).any { it.service.className == serviceClass.name }
    }
}
