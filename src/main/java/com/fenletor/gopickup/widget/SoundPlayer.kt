/*
 * Keeps one MediaPlayer for the alert, created on the first start and then reused. startPlayer
 * loops it, stopPlayer pauses it and rewinds it to the beginning, and destroy releases it so that
 * the next start creates a fresh one.
 */
package com.fenletor.gopickup.widget

import android.media.MediaPlayer
import android.provider.Settings

import com.fenletor.gopickup.GoPickUp

/**
 * Process-wide singleton reached through shared: loops the device's default notification sound as
 * the alert. Where the device can't play it, MediaPlayer.create answers null and nothing plays.
 */
class SoundPlayer private constructor() {
    private var _mediaPlayer: MediaPlayer? = null

    companion object {
        val shared: SoundPlayer by lazy { SoundPlayer() }
    }

    fun startPlayer() {
        // A failed create returns before the field is set, so the field stays null and every later
        // start tries to create the player again.
        val player = _mediaPlayer
                ?: MediaPlayer.create(GoPickUp.appContext, Settings.System.DEFAULT_NOTIFICATION_URI)
                ?: return
        _mediaPlayer = player
        player.isLooping = true
        if (!player.isPlaying) player.start()
    }

    fun stopPlayer() {
        val player = _mediaPlayer ?: return
        if (player.isPlaying) {
            player.pause()
            player.seekTo(0)
        }
    }

    fun destroy() {
        _mediaPlayer?.release()
        _mediaPlayer = null
    }
}
