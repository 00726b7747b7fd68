/*
 * Wraps a SoundPool of up to six streams for game sound effects, keyed by raw resource id.
 * loadSound must run before playSound for a resource. Playing follows the stored sound setting,
 * which starts as on. stopSound stops the last stream played for a resource. After release the
 * pool is no longer touched.
 */
package com.talveno.android.utils

import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool

import com.talveno.android.data.LocalDataManager
import com.talveno.android.data.LocalDataManagerHawkImpl

class GameSoundManager(val context: Context) {

    private var soundPool: SoundPool? = null

    /**
     * The first map links a resource id to its SoundPool sample id, and the second to its most
     * recent stream id. Replaying a resource overwrites its stream entry, so its earlier streams
     * can no longer be stopped.
     */
    private var soundsIdMap: HashMap<Int, Int>
    private var soundStreamsMap: HashMap<Int, Int>

    private var localDataManager: LocalDataManager

    init {
        val audioAttributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_GAME)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build()
        soundPool = SoundPool.Builder()
            .setMaxStreams(6)
            .setAudioAttributes(audioAttributes)
            .build()
        soundsIdMap = HashMap()
        soundStreamsMap = HashMap()
        localDataManager = LocalDataManagerHawkImpl(context)

        if (!localDataManager.containsObject("keySettingsSound")) {
            localDataManager.saveObject("keySettingsSound", true)
        }
    }

    fun loadSound(soundResId: Int) {
        val soundId = soundPool?.load(context, soundResId, 1)
        if (soundId != null) {
            soundsIdMap[soundResId] = soundId
        }
    }

    fun playSound(soundResId: Int, loop: Int) {
        if (!soundsIdMap.containsKey(soundResId)) return

        if (localDataManager.getObject("keySettingsSound", Boolean::class.java, false)) {
            val streamId =
                soundPool?.play(soundsIdMap[soundResId]!!, 1f, 1f, 1, loop, 1f)
            if (streamId != null) {
                soundStreamsMap[soundResId] = streamId
            }
        }
    }

    fun stopSound(soundResId: Int) {
        if (!soundStreamsMap.containsKey(soundResId)) return
        soundPool?.stop(soundStreamsMap[soundResId]!!)
        soundStreamsMap.remove(soundResId)
    }

    fun release() {
        soundPool?.release()
        soundPool = null
    }
}
