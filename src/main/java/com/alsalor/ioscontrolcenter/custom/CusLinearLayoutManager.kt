package com.alsalor.ioscontrolcenter.custom

import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager

/**
 * A LinearLayoutManager built with an explicit orientation and direction, as the app lists of the
 * control center customisation screen use it.
 */
class CusLinearLayoutManager(context: Context, orientation: Int, reverseLayout: Boolean) :
        LinearLayoutManager(context, orientation, reverseLayout)
