package com.alsalor.ioscontrolcenter.utils

import android.content.Context
import android.media.AudioManager
import android.os.SystemClock
import android.view.KeyEvent

/**
 * Controls whichever app currently holds the media session by sending media key presses.
 */
class AudioService(context: Context) {
    private val audioManager =
        context.applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    fun isMusicPlaying(): Boolean {
        return audioManager.isMusicActive
    }

    fun playAudio() {
        sendMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY)
    }

    fun pauseAudio() {
        sendMediaKey(KeyEvent.KEYCODE_MEDIA_PAUSE)
    }

    fun nextAudio() {
        sendMediaKey(KeyEvent.KEYCODE_MEDIA_NEXT)
    }

    fun prevAudio() {
        sendMediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS)
    }

    /**
     * A full key press: a down event followed by an up event.
     */
    private fun sendMediaKey(keyCode: Int) {
        val now = SystemClock.uptimeMillis()
        audioManager.dispatchMediaKeyEvent(KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0))
        audioManager.dispatchMediaKeyEvent(KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0))
    }
}
