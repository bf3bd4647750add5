/*
 * Holds one application-wide SoundPool, built on first access, that plays at most three streams at
 * once, tagged with the legacy music stream type.
 */
package com.obvetix.wms.base

import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool

object SoundPlayer {

    val soundPool: SoundPool by lazy {
        SoundPool.Builder().setMaxStreams(3).setAudioAttributes(
            AudioAttributes.Builder().setLegacyStreamType(AudioManager.STREAM_MUSIC).build()
        ).build()
    }

    fun playError() {
    }

    fun play() {
    }

    fun play(name: String) {
    }

    fun play(type: Int) {
    }
}
