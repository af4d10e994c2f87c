package com.alsalor.ioscontrolcenter.events

/**
 * Posted after the background choice is saved; subscribers read the new value from preferences.
 */
class ChangeBackgroundEvent
