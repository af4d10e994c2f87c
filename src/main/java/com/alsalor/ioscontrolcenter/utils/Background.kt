package com.alsalor.ioscontrolcenter.utils

/**
 * Panel backdrop styles. i is the entry's position in R.array.background, the value stored under
 * PreferenceKeys.getBackgroundPositionKey().
 */
enum class Background(val i: Int) {
    TRANSPERENT(0), DEFAULT_BACKGROUND(1), SCREEN_BLUR_BEHIND(2)
}
