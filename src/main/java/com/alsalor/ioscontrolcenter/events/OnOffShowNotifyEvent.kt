package com.alsalor.ioscontrolcenter.events

/**
 * Posted after the "show notification" switch is saved; subscribers read it from preferences.
 */
class OnOffShowNotifyEvent
