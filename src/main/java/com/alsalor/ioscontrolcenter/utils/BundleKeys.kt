package com.alsalor.ioscontrolcenter.utils

/**
 * Keys of the extras passed between the app's components.
 */
object BundleKeys {
    /**
     * What the app chooser picks for: 1 = default music player, 2 = a shortcut slot.
     */
    fun getActionChooseAppKey(): String = "BUNDLE_ACTION_CHOOSE_APP"

    /**
     * Index of the shortcut slot being filled.
     */
    fun getPositionKey(): String = "BUNDLE_POSITION"
}
