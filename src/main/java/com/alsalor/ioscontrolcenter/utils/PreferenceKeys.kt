/*
 * Supplies the string keys that PreferenceUtils reads and writes. A value is found again only
 * under the exact string it was saved with, so changing a returned string makes values already
 * saved on a device unreachable.
 */
package com.alsalor.ioscontrolcenter.utils

/**
 * Keys of the app's preferences. Each function returns its own distinct key.
 */
object PreferenceKeys {
    /**
     * Holds a package name, as ChooseAppActivity saves it.
     */
    fun getDefaultMusicPlayerKey(): String = "PREF_DEFAULT_MUSIC_PLAYER"

    fun getLanguageCodePositionKey(): String = "PREF_LANGUAGE_CODE_POSITION"

    fun getLanguageCodekey(): String = "PREF_LANGUAGE_CODE"

    fun getBackgroundPositionKey(): String = "PREF_BACKGROUND_POSITION"

    fun getColorBarPositionKey(): String = "PREF_COLOR_BAR_POSITION"

    fun getAlphaBarPositionKey(): String = "PREF_ALPHA_BAR_POSITION"

    fun getDefaultEasyTouchSizeKey(): String = "PREF_EASY_TOUCH_SIZE"

    fun getDefaultEasyTouchColorKey(): String = "PREF_EASY_TOUCH_COLOR"

    /**
     * Holds the same style code that ChangeQuickViewStyleEvent carries.
     */
    fun getQuickViewStylekey(): String = "PREF_QUICK_VIEW_STYLE"

    fun getSwipeViewPosition(): String = "PREF_SWIPE_VIEW_POSITION"

    fun getTimeOpenAppKey(): String = "PREF_TIME_OPEN_APP"

    fun getRatedKey(): String = "PREF_RATED"

    fun getEnabledRunBackgroundKey(): String = "PREF_ENABLED_RUN_BACKGROUND"

    fun getVibrateKey(): String = "PREF_VIBRATE"

    fun getShowNotificationKey(): String = "PREF_SHOW_NOTIFICATION"

    fun getTouchViewPosXKey(): String = "PREF_TOUCH_VIEW_POS_X"

    fun getTouchViewPosYKey(): String = "PREF_TOUCH_VIEW_POS_Y"

    /**
     * The shortcut slots' apps, stored as a JSON array by PreferenceUtils.saveListApp.
     */
    fun getListAppKey(): String = "PREF_LIST_APP"
}
