package com.alsalor.ioscontrolcenter.utils

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import com.gun0912.tedpermission.PermissionListener
import com.gun0912.tedpermission.TedPermissionActivity

object PermissionUtils {
    /**
     * Calls listener.onPermissionGranted() at once when every permission is already held (always
     * below API 23, where they are granted at install). Otherwise the permission activity asks for
     * them and reports the result to listener.
     */
    fun requestPermission(context: Context, listener: PermissionListener, vararg permissions: String) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
            permissions.all { context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }
        ) {
            listener.onPermissionGranted()
            return
        }
        TedPermissionActivity.start(context, listener, *permissions)
    }
}
