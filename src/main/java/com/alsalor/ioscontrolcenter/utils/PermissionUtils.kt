package com.alsalor.ioscontrolcenter.utils

import android.content.Context

import com.gun0912.tedpermission.PermissionListener
import com.gun0912.tedpermission.TedPermissionActivity

object PermissionUtils {
    /**
     * Asks for the permissions through the permission activity, which reports the result to
     * listener. Callers check first that a permission is missing.
     */
    fun requestPermission(context: Context, listener: PermissionListener, vararg permissions: String) {
        TedPermissionActivity.start(context, listener, *permissions)
    }
}
