package com.alsalor.ioscontrolcenter.utils

import android.content.Context
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Build

/**
 * Switches the torch of the first camera that has a flash. CameraManager.setTorchMode exists from
 * API 23; on older devices, and on devices without a flash, both calls do nothing.
 */
class CameraController(context: Context) {
    private val cameraManager =
        context.applicationContext.getSystemService(Context.CAMERA_SERVICE) as CameraManager

    fun onFlashLight() {
        setTorch(true)
    }

    fun offFlashLight() {
        setTorch(false)
    }

    private fun setTorch(enabled: Boolean) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return
        try {
            val cameraId = findFlashCameraId(cameraManager) ?: return
            cameraManager.setTorchMode(cameraId, enabled)
        } catch (e: CameraAccessException) {
            e.printStackTrace()
        }
    }

    private fun findFlashCameraId(manager: CameraManager): String? {
        for (id in manager.cameraIdList) {
            val hasFlash = manager.getCameraCharacteristics(id)
                .get(CameraCharacteristics.FLASH_INFO_AVAILABLE)
            if (hasFlash == true) {
                return id
            }
        }
        return null
    }
}
