package com.alsalor.ioscontrolcenter.events

/**
 * Posted after the swipe bar's edge is saved; subscribers read the new value from preferences.
 */
class ChangeSwipeViewPositionEvent
