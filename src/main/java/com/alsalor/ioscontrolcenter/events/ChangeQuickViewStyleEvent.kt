package com.alsalor.ioscontrolcenter.events

/**
 * style: 0 = easy touch bubble, 1 = line swipe bar.
 */
class ChangeQuickViewStyleEvent(val style: Int)
