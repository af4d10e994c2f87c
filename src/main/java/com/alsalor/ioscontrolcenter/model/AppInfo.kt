package com.alsalor.ioscontrolcenter.model

/**
 * An app shown in one of the panel's shortcut slots: its label and its package name.
 */
data class AppInfo(val name: String, val packageName: String)
